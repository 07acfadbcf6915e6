/*
 * Turns a recipes response for GCMIntentService into Recipe objects and saves them to the app
 * database in one call. Each entry needs id, name, ingredients and directions, while img,
 * duration, serves and calorie fall back to empty strings when absent. onFailure and onRetry do
 * nothing.
 */
package com.garrivia.japaneserecipes;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.models.Recipe;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class RecipeListHandler extends AsyncHttpResponseHandler {
    final GCMIntentService service;
    RecipeListHandler(GCMIntentService service) {
        this.service = service;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String data = new String(responseBody);
        ArrayList<Recipe> recipeList = new ArrayList<>();
        // The database is opened before parsing and closed after it, whether or not it failed.
        service.appState.database.open();
        try {
            JSONObject object = new JSONObject(data);
            JSONArray recipes = object.getJSONArray("recipes");

            for (int i = 0; i < recipes.length(); i++) {
                JSONObject recipeJson = recipes.getJSONObject(i);
                Recipe recipe = new Recipe();
                // An entry missing a required field, or whose setter throws, is logged and
                // skipped, and the remaining entries are still added.
                try {
                    recipe.setRecipeCode(recipeJson.getString("id"));
                    recipe.setRecipeName(recipeJson.getString("name"));
                    recipe.setIngredientsJson(recipeJson.getString("ingredients"));
                    recipe.setStepsFromJson(recipeJson.getString("directions"));
                    // Each optional field has its own try, so one missing field does not blank the
                    // others; an entry without serves still keeps its img, duration and calorie.
                    try {
                        recipe.setImageUrl(recipeJson.getString("img"));
                    } catch (Exception ex) {
                        recipe.setImageUrl("");
                        ex.printStackTrace();
                    }
                    try {
                        recipe.setDuration(recipeJson.getString("duration"));
                    } catch (Exception ex) {
                        recipe.setDuration("");
                        ex.printStackTrace();
                    }
                    try {
                        recipe.setServings(recipeJson.getString("serves"));
                    } catch (Exception ex) {
                        recipe.setServings("");
                        ex.printStackTrace();
                    }
                    try {
                        recipe.setCalories(recipeJson.getString("calorie"));
                    } catch (Exception ex) {
                        recipe.setCalories("");
                        ex.printStackTrace();
                    }
                    recipeList.add(recipe);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Saving happens only if the top-level parse succeeded. A missing recipes array skips
            // the save but still reaches the close below.
            service.appState.database.saveRecipes(recipeList);

        } catch (Exception e) {
            e.printStackTrace();
        }
        service.appState.database.close();

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }

    @Override
    public void onRetry(int retryNo) {

    }
}
