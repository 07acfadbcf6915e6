package com.garrivia.japaneserecipes;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.models.Recipe;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a "recipes" array and saves every entry that has the required fields.
 */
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
        // The database is opened before parsing. close() runs only on success, so a parse error
        // leaves it open.
        service.session.database.open();
        try {
            JSONObject object = new JSONObject(data);
            JSONArray recipes = object.getJSONArray("recipes");

            for (int i = 0; i < recipes.length(); i++) {
                JSONObject e = recipes.getJSONObject(i);
                Recipe recipe = new Recipe();
                // A recipe missing id, name, ingredients or directions is dropped. Missing
                // optional fields become "".
                try {
                    recipe.setId(e.getString("id"));
                    recipe.setName(e.getString("name"));
                    recipe.setIngredients(e.getString("ingredients"));
                    recipe.setDirections(e.getString("directions"));
                    try {
                        recipe.setImage(e.getString("img"));
                    } catch (Exception ex) {
                        recipe.setImage("");
                        ex.printStackTrace();
                    }
                    try {
                        recipe.setDuration(e.getString("duration"));
                    } catch (Exception ex) {
                        recipe.setDuration("");
                        ex.printStackTrace();
                    }
                    try {
                        recipe.setServes(e.getString("serves"));
                    } catch (Exception ex) {
                        recipe.setServes("");
                        ex.printStackTrace();
                    }
                    try {
                        recipe.setCalorie(e.getString("calorie"));
                    } catch (Exception ex) {
                        recipe.setCalorie("");
                        ex.printStackTrace();
                    }
                    recipeList.add(recipe);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Saved in one call after the loop, so entries that failed to parse are not included.
            service.session.database.saveRecipes(recipeList);
            service.session.database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }

    @Override
    public void onRetry(int retryNo) {

    }
}
