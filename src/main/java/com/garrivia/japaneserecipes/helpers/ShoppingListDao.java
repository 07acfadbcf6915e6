/*
 * Stores shopping items in the table set up by ShoppingDbHelper, one row per item and recipe, and
 * reads them back grouped by recipe. open must be called before any other method, because database
 * stays null until then. Recipe names lose single quotes and item text loses quotes and commas
 * before every write or match, so lookups compare the forms addItem stored.
 */
package com.garrivia.japaneserecipes.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListDao {
	
	  // Database fields
	  private SQLiteDatabase database;
	  private final ShoppingDbHelper helper;
	  private final String[] columns = {
			  ShoppingDbHelper.COLUMN_ID,
			  ShoppingDbHelper.COLUMN_LIST,
			  ShoppingDbHelper.COLUMN_RECIPE,
			  ShoppingDbHelper.COLUMN_CHECK_BOOL,
			  ShoppingDbHelper.COLUMN_URL
	  };

	  public ShoppingListDao(Context context) {
		  helper = new ShoppingDbHelper(context);
	  }

	  public void open() {
		  database = helper.getWritableDatabase();
	  }

	  public void close() {
		  helper.close();
	  }


	  public void addItem(String itemList, String recipeName,
			  String url) {
		  try {
			  // The blank check runs on the raw text, so an item made only of quotes or commas
			  // passes it and is stored as an empty string.
			  if(itemList != null && !itemList.isEmpty() && !itemList.equals(" ")) {
				  ContentValues values = new ContentValues();
				  itemList = itemList.replaceAll("\'", "");
				  // A comma inside an item would merge with the separator group_concat uses in
				  // getShoppingItems, so salt, pepper is stored as salt pepper.
				  itemList = itemList.replaceAll(",", "");
				  recipeName = recipeName.replaceAll("\'", "");
				  values.put(ShoppingDbHelper.COLUMN_LIST, itemList);
				  values.put(ShoppingDbHelper.COLUMN_RECIPE,recipeName);
				  values.put(ShoppingDbHelper.COLUMN_CHECK_BOOL, "0");
				  values.put(ShoppingDbHelper.COLUMN_URL,url);
				  long insertId = database.insert(ShoppingDbHelper.table_shopping_list, null,
						  values);
				  Cursor cursor = database.query(ShoppingDbHelper.table_shopping_list, columns,
						  ShoppingDbHelper.COLUMN_ID + " = " + insertId, null,
						  null, null, null);
				  cursor.moveToFirst();
				  toItem(cursor);
				  cursor.close();
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	  }


	  public void removeItem(String recipeName, String itemList) {
		  try {
			  // Uses the same stripping as addItem so the where clause matches the stored text;
			  // every row with that recipe and item is deleted.
			  itemList = itemList.replaceAll("\'", "");
			  itemList = itemList.replaceAll(",", "");
			  recipeName = recipeName.replaceAll("\'", "");
			  database.delete(ShoppingDbHelper.table_shopping_list, ShoppingDbHelper.COLUMN_RECIPE + " = '" +
					  recipeName + "' and " + ShoppingDbHelper.COLUMN_LIST + " = '" + itemList + "'" , null);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	  }

	  /**
	   * String.valueOf turns a null name into the text null, so the call deletes rows with that
	   * name instead of throwing.
	   */
	  public void removeRecipe(String recipeName) {
		  // The name is stripped of quotes as in addItem, and bound as an argument
		  database.delete(ShoppingDbHelper.table_shopping_list, ShoppingDbHelper.COLUMN_RECIPE + " = ?",
				  new String[]{String.valueOf(recipeName).replaceAll("\'", "")});
	  }

	  /**
	   * Sets check_bool to the given text on every row matching the recipe and item; unlike
	   * addItem there is no try, so a null argument throws to the caller.
	   */
	  public void updateCheckBool(String recipeName, String itemList, String checkBool) {
	    	itemList = itemList.replaceAll("\'", "");
	    	itemList = itemList.replaceAll(",", "");
	    	recipeName = recipeName.replaceAll("\'", "");
	    	ContentValues contentValues = new ContentValues();
	    	contentValues.put(ShoppingDbHelper.COLUMN_CHECK_BOOL, checkBool);
	    	database.update(ShoppingDbHelper.table_shopping_list, contentValues,
	    			ShoppingDbHelper.COLUMN_RECIPE + " = '" +
	    					recipeName + "' and " + ShoppingDbHelper.COLUMN_LIST + " = '" + itemList + "'", null);
	  }
	  
	  public boolean hasRecipe(String recipe) {
		  boolean exists = false;
		  recipe = recipe.replaceAll("\'", "");
		  Cursor cursor = database.rawQuery("Select " + ShoppingDbHelper.COLUMN_RECIPE + " from " +
		  		ShoppingDbHelper.table_shopping_list + " where " + ShoppingDbHelper.COLUMN_RECIPE + "="+"'"+recipe+"'", null);
		  cursor.moveToFirst();
		  if (!cursor.isAfterLast()) {
			  cursor.close();
			  exists = true;
		  } else {
			  cursor.close();
		  }
		  
		  return exists;
	  }
	  
	  public boolean hasRecipeInList(String list, String recipe) {
	  	boolean exists = false;
		  // Any exception leaves exists false, so a failed query reads as not present.
		  try {
			  recipe = recipe.replaceAll("\'", "");
			  list = list.replaceAll("\'", "");
			  list = list.replaceAll(",", "");
			  Cursor cursor = database.rawQuery("Select " + ShoppingDbHelper.COLUMN_RECIPE + " from " +
				  		ShoppingDbHelper.table_shopping_list + " where " + ShoppingDbHelper.COLUMN_RECIPE + "="+"'"+recipe+"'" +
							" and " + ShoppingDbHelper.COLUMN_LIST + "="+"'"+list+"'", null);
			  cursor.moveToFirst();
			  if (cursor.getCount() == 0) {
				  cursor.close();
			  } else {
				  cursor.close();
				  exists = true;
			  }
		  } catch (Exception e) {
		  	e.printStackTrace();
		  }

		  return exists;
	  }
	  
	  public List<ShoppingItem> getShoppingItems() {
	    List<ShoppingItem> itemList = new ArrayList<>();

	    // Groups rows by recipe, ordered by the _id SQLite picks for each group, highest first;
	    // group_concat joins item texts and check values with commas, and url comes from one row
	    // of the group.
	    Cursor cursor = database.rawQuery("Select " + ShoppingDbHelper.COLUMN_ID + "," + 
	            "group_concat(" + ShoppingDbHelper.COLUMN_LIST + ")" + " as " + ShoppingDbHelper.COLUMN_LIST + "," + 
	            ShoppingDbHelper.COLUMN_RECIPE + "," + 
	    		"group_concat(" + ShoppingDbHelper.COLUMN_CHECK_BOOL + ")" +
	    		"," + ShoppingDbHelper.COLUMN_URL + " from " + 
	    		ShoppingDbHelper.table_shopping_list + " group by " + 
	    		ShoppingDbHelper.COLUMN_RECIPE + " order by " + ShoppingDbHelper.COLUMN_ID + " desc", null);

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      itemList.add(toItem(cursor));
	      cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	    return itemList;
	  }

	  /**
	   * Reads by position, matching the select order in getShoppingItems and the columns array: 0
	   * _id, 1 list, 2 recipe, 3 check values, 4 url.
	   */
	  private ShoppingItem toItem(Cursor cursor) {
		  ShoppingItem shoppingItem = new ShoppingItem();
		  shoppingItem.setId(cursor.getLong(0));
		  shoppingItem.setList(cursor.getString(1));
		  shoppingItem.setRecipeName(cursor.getString(2));
		  shoppingItem.setCheckBool(cursor.getString(3));
		  shoppingItem.setUrl(cursor.getString(4));
		  return shoppingItem;
	  }
}
