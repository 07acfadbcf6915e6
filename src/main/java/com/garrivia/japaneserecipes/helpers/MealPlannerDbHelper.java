/*
 * Defines the meal-planner table and opens mealplanner.db through SQLiteOpenHelper, which calls
 * onCreate when the file is new and onUpgrade when database_version is above the stored version.
 * Every column is declared not null, so an insert missing a value is rejected.
 */
package com.garrivia.japaneserecipes.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MealPlannerDbHelper extends SQLiteOpenHelper {

    public final static String table_meal_planner = "mealplanner";
    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_PLANNER_TITLE = "planner_title";
    public final static String COLUMN_RECIPE = "recipe_name";
    public final static String COLUMN_DATE = "date";
    /**
     * Holds the recipe code written by MealPlannerDao.addPlannerEntry.
     */
    public final static String COLUMN_URL = "url";
    public final static String COLUMN_TIME = "time";
	public final static String COLUMN_IMGURL = "imgurl";
    private final static String dbName = "mealplanner.db";

    /**
     * Raising this number makes the next open run onUpgrade, which drops the table and recreates
     * it empty, so all saved plans are lost.
     */
    private final static int database_version = 3;
    private final static String createTable = "create table " + table_meal_planner
    		+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_PLANNER_TITLE + " text not null, " + COLUMN_RECIPE + " text not null, " +
			COLUMN_URL + " text not null, " + COLUMN_IMGURL + " text not null, " + 
			COLUMN_DATE + " date not null, " + COLUMN_TIME + " text not null);";

    public MealPlannerDbHelper(Context context) {
        super(context, dbName, null, database_version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        Log.w(MealPlannerDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + table_meal_planner);
        onCreate(db);
    }
}
