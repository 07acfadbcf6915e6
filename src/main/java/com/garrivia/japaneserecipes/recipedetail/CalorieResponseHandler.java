/*
 * Reads a nutrition lookup reply and fills gaps in the recipe held by the owning NutritionTask's
 * adapter: a non-zero calorie value replaces the recipe's own, and servings are set only when the
 * recipe has none. HTTP failures and parse errors leave the recipe as it was.
 */
package com.garrivia.japaneserecipes.recipedetail;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class CalorieResponseHandler extends AsyncHttpResponseHandler {
    final RecipeDetailAdapter.NutritionTask owner;

    CalorieResponseHandler(RecipeDetailAdapter.NutritionTask host) {
        this.owner = host;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] data) {
        try {
            // Only the first element of "list" is read; an absent or empty array throws into the
            // catch below, so nothing is changed.
            JSONObject nutritionObject = new JSONObject(new String(data)).getJSONArray("list").getJSONObject(0);
            String calories = nutritionObject.getString("calorie");
            if (calories != null && !calories.equals("0") && !calories.isEmpty()) {
                this.owner.adapter.recipe.setCalories(calories);
            }
            String time = this.owner.adapter.recipe.getServings();
            // Null, empty and the "-" placeholder all count as missing servings, so a real value
            // already on the recipe is never overwritten.
            if (time == null || time.isEmpty() || time.equals("-")) {
                this.owner.adapter.recipe.setServings(nutritionObject.getString("serving"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
    }
}
