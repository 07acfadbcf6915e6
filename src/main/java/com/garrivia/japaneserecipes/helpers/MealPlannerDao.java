/*
 * Stores and reads meal-planner rows in the SQLite table set up by MealPlannerDbHelper. open must
 * run first, since database stays null until then; close releases the helper's connection. Single
 * quotes are removed from text both when written and when looked up, so addPlannerEntry, hasPlan
 * and removePlan compare the same stripped forms. getPlans turns one row per planner title into a
 * MealPlanItem through toPlan.
 */
package com.garrivia.japaneserecipes.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MealPlannerDao {

	// Database fields
	private SQLiteDatabase database;
	private final MealPlannerDbHelper helper;
	private final String[] columns = {
			MealPlannerDbHelper.COLUMN_ID,
			MealPlannerDbHelper.COLUMN_PLANNER_TITLE,
			MealPlannerDbHelper.COLUMN_RECIPE,
			MealPlannerDbHelper.COLUMN_URL,
			MealPlannerDbHelper.COLUMN_IMGURL,
			MealPlannerDbHelper.COLUMN_DATE,
			MealPlannerDbHelper.COLUMN_TIME };

	public MealPlannerDao(Context context) {
		helper = new MealPlannerDbHelper(context);
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Returns false when the row is not stored: an exception is thrown, such as on a null argument,
	 * or the insert is rejected.
	 */
	public Boolean addPlannerEntry(String plannerTitle, String recipeName,
			String recipeCode, String date, String time, String imgUrl) {
		boolean added = true;
		try {
			ContentValues values = new ContentValues();
			// Quotes are removed, not escaped: a title such as Mom's week is stored as Moms week,
			// and later lookups strip the same way to find it.
			plannerTitle = plannerTitle.replace("\'", "");
			recipeName = recipeName.replace("\'", "");
			recipeCode = recipeCode.replace("\'", "");
			date = date.replace("\'", "");
			time = time.replace("\'", "");
			values.put(MealPlannerDbHelper.COLUMN_PLANNER_TITLE, plannerTitle);
			values.put(MealPlannerDbHelper.COLUMN_RECIPE, recipeName);
			// The recipe code goes into the url column, which getPlans reads back as column 3 into
			// recipeCode.
			values.put(MealPlannerDbHelper.COLUMN_URL, recipeCode);
			// imgUrl is not stripped and is not null-checked, so a null value makes the insert
			// fail quietly with -1, and added becomes false.
			values.put(MealPlannerDbHelper.COLUMN_IMGURL, imgUrl);
			values.put(MealPlannerDbHelper.COLUMN_DATE, date);
			values.put(MealPlannerDbHelper.COLUMN_TIME, time);
			// insert reports errors as -1 rather than by throwing.
			long insertId = database.insert(MealPlannerDbHelper.table_meal_planner, null,
					values);
			added = insertId != -1;
			Cursor cursor = database.query(MealPlannerDbHelper.table_meal_planner, columns,
					MealPlannerDbHelper.COLUMN_ID + " = " + insertId, null,
					null, null, null);
			cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			added = false;
		}
		
		return added;
	}

	public void removePlan(String plannerName) {
		// This stripping must match addPlannerEntry or the title would not equal the stored one;
		// every row with that title is deleted, not just one.
		plannerName = plannerName.replace("\'", "");
		database.delete(MealPlannerDbHelper.table_meal_planner, MealPlannerDbHelper.COLUMN_PLANNER_TITLE + " = '" +
				plannerName + "'" , null);
	}
	
	public boolean hasPlan(String plannerName) {
		boolean exists = false;
		plannerName = plannerName.replace("\'", "");
		Cursor cursor = database.rawQuery("Select " + MealPlannerDbHelper.COLUMN_PLANNER_TITLE + " from " +
				MealPlannerDbHelper.table_meal_planner + " where " + MealPlannerDbHelper.COLUMN_PLANNER_TITLE + "="+"'"+plannerName+"'", null);
		cursor.moveToFirst();
		// On an empty result moveToFirst leaves the cursor after the last row, so this branch runs
		// only when at least one row has the title.
		if (!cursor.isAfterLast()) {
			cursor.close();
			exists = true;
		} else {
			cursor.close();
		}
		return exists;
	}

	public List<MealPlanItem> getPlans() {
		List<MealPlanItem> plans = new ArrayList<>();
		// Grouping by title yields one row per planner; SQLite fills the other columns from one
		// row of each group and orders groups by that row's _id, highest first. An empty table
		// gives an empty list.
		Cursor cursor = database.rawQuery("Select " + MealPlannerDbHelper.COLUMN_ID + "," +
				MealPlannerDbHelper.COLUMN_PLANNER_TITLE + "," + MealPlannerDbHelper.COLUMN_RECIPE
				+ "," + MealPlannerDbHelper.COLUMN_URL
				+ "," + MealPlannerDbHelper.COLUMN_IMGURL + "," + MealPlannerDbHelper.COLUMN_DATE
				+ "," + MealPlannerDbHelper.COLUMN_TIME + " from " + MealPlannerDbHelper.table_meal_planner + 
				" group by " + MealPlannerDbHelper.COLUMN_PLANNER_TITLE + " order by " + MealPlannerDbHelper.COLUMN_ID
				+ " desc", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			plans.add(toPlan(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return plans;
	}

	/**
	 * Reads by position, so the indexes must follow the select order in getPlans: 0 _id, 1 title,
	 * 2 recipe, 3 url, 4 imgurl, 5 date, 6 time.
	 */
	private MealPlanItem toPlan(Cursor cursor) {
		MealPlanItem planItem = new MealPlanItem();
		planItem.setId(cursor.getLong(0));
		planItem.setPlannerTitle(cursor.getString(1));
		planItem.setRecipeName(cursor.getString(2));
		planItem.setRecipeCode(cursor.getString(3));
		planItem.setImgUrl(cursor.getString(4));
		planItem.setDate(cursor.getString(5));
		planItem.setTime(cursor.getString(6));
		return planItem;
	}
}
