package com.garrivia.japaneserecipes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The search keywords the server suggests and the user's past searches, in their own SQLite
 * file.
 */
public class SearchStore extends SQLiteOpenHelper {

    public SearchStore(Context context) {
        super(context, "search.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key, so a keyword inserted twice is kept twice.
        db.execSQL("create table keywords (keyword text not null)");
        // query is the key, so one row per search text.
        db.execSQL("create table searches (query text primary key, type integer, time integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Drops every keyword.
     */
    public void clear() {
        getWritableDatabase().delete("keywords", null, null);
    }

    public void insertKeywords(ArrayList<String> keywords) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction: the whole list is stored or none of it.
        db.beginTransaction();
        try {
            for (String keyword : keywords) {
                ContentValues values = new ContentValues();
                values.put("keyword", keyword);
                db.insert("keywords", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The search box's suggestions: past searches, newest first, then the keywords.
     */
    public ArrayList<String> getSuggestions() {
        ArrayList<String> terms = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // A past search that is also a keyword is listed twice.
        Cursor cursor = db.query("searches", new String[]{"query"}, null, null, null, null, "time desc");
        while (cursor.moveToNext())
            terms.add(cursor.getString(0));
        cursor.close();
        cursor = db.query("keywords", new String[]{"keyword"}, null, null, null, null, null);
        while (cursor.moveToNext())
            terms.add(cursor.getString(0));
        cursor.close();
        return terms;
    }

    /**
     * Records a search with the time it was made; a repeated search keeps one row.
     */
    public void addSearch(String query, int type) {
        ContentValues values = new ContentValues();
        values.put("query", query);
        values.put("type", type);
        values.put("time", System.currentTimeMillis());
        // REPLACE deletes and re-inserts the row, so a repeated search gets the new time and moves
        // to the front of the suggestions.
        getWritableDatabase().insertWithOnConflict("searches", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
