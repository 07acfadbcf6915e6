/*
 * Parses a page of recipes from the "recipes" JSON array into Recipe objects. It saves them in a
 * single saveRecipes call on the fragment's recipeStore, which it opens before parsing and closes
 * afterward. Recipes with bad required fields are dropped one by one, and a failed request is
 * ignored.
 */
package com.garrivia.japaneserecipes.ui;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.models.Recipe;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class RecipeListResponseHandler extends AsyncHttpResponseHandler {
    final HomeFragment fragment;

    RecipeListResponseHandler(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONArray array = null;
        String response = new String(responseBody);
        ArrayList<Recipe> recipes = new ArrayList<>();
        // The store is opened before parsing and closed after it, even on a top-level parse error.
        fragment.recipeStore.open();
        try {
            JSONObject object = new JSONObject(response);
            array = object.getJSONArray("recipes");
            // "id", "name", "ingredients" and "directions" are required. A recipe missing any of
            // them is skipped, and the rest of the page is kept.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Recipe recipe = new Recipe();
                try {
                    recipe.setRecipeCode(obj.getString("id"));
                    recipe.setRecipeName(obj.getString("name"));
                    recipe.setIngredientsJson(obj.getString("ingredients"));
                    recipe.setStepsFromJson(obj.getString("directions"));
                    try {
                        // "img", "duration", "serves" and "calorie" are optional and default to an
                        // empty string; for example, a recipe without "calorie" is saved with
                        // empty calories.
                        recipe.setImageUrl(obj.getString("img"));
                    } catch (Exception e) {
                        recipe.setImageUrl("");
                        e.printStackTrace();
                    }
                    try {
                        recipe.setDuration(obj.getString("duration"));
                    } catch (Exception e) {
                        recipe.setDuration("");
                        e.printStackTrace();
                    }
                    try {
                        recipe.setServings(obj.getString("serves"));
                    } catch (Exception e) {
                        recipe.setServings("");
                        e.printStackTrace();
                    }
                    try {
                        recipe.setCalories(obj.getString("calorie"));
                    } catch (Exception e) {
                        recipe.setCalories("");
                        e.printStackTrace();
                    }
                    recipes.add(recipe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // save records in db
            fragment.recipeStore.saveRecipes(recipes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.recipeStore.close();
    }

    /**
     * Failure does nothing: no recipes are saved and the store is never opened.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }

    @Override
    public void onRetry(int retryNo) {
        // called when request is retried
    }
}
