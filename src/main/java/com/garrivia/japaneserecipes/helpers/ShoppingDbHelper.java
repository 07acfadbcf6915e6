/*
 * Defines the shopping table and opens shoppinglist.db through SQLiteOpenHelper, creating the
 * table on first open. Each row is one item for one recipe, and every column is not null.
 */
package com.garrivia.japaneserecipes.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ShoppingDbHelper extends SQLiteOpenHelper {

    public final static String table_shopping_list = "shopping";
    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_LIST = "list";
    public final static String COLUMN_RECIPE = "recipe_name";
    /**
     * Check state is kept as text; ShoppingListDao.addItem writes "0" for a new row.
     */
    public final static String COLUMN_CHECK_BOOL = "check_bool";
    /**
     * Stores the url passed to addItem unchanged.
     */
    public final static String COLUMN_URL = "url";
    private final static String dbName = "shoppinglist.db";

    /**
     * Raising this version makes the next open run onUpgrade, which drops the table and recreates
     * it empty, deleting every shopping item.
     */
    private final static int database_version = 5;
    private final static String createTable = "create table " + table_shopping_list
    		+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_LIST + " text not null, " + COLUMN_RECIPE + " text not null, " +
			COLUMN_CHECK_BOOL + " text not null, " +
			COLUMN_URL + " text not null);";

    public ShoppingDbHelper(Context context) {
        super(context, dbName, null, database_version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        Log.w(ShoppingDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + table_shopping_list);
        onCreate(db);
    }
}
