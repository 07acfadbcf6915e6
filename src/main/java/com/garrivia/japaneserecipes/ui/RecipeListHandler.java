/*
 * Handles the HTTP response for a recipe list request. It parses a JSON object whose "recipes"
 * array holds one entry per recipe, turns each entry into a Recipe, and stores the batch through
 * the fragment's database. The source tag decides what happens next. For "mainRecipe", a
 * successful store starts the fragment's LoadRecipeTask while loadAttempts is below 3, and a
 * failure shows either a no-connection dialog or an error dialog. For any other source, a failure
 * only hides the progress wheel.
 */
package com.garrivia.japaneserecipes.ui;

import android.os.AsyncTask;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class RecipeListHandler extends AsyncHttpResponseHandler {
	final String source;
    final RecipeFragment fragment;
    RecipeListHandler(RecipeFragment fragment, String source){
        this.fragment = fragment;
        this.source = source;

    }
    @Override
    public void onStart() {
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String response = new String(responseBody);
        ArrayList<Recipe> recipes = new ArrayList<Recipe>();
        // The database is opened before parsing so that insertRecipes below can write, and closed
        // after the response is handled, whether or not parsing throws.
        fragment.database.openWritable();
        try{


            JSONObject parts = new JSONObject(response);

            JSONArray recipeArray = parts.getJSONArray("recipes");
            for (int i = 0; i < recipeArray.length(); i++) {
                JSONObject recipe = recipeArray.getJSONObject(i);
                Recipe r = new Recipe();
                // The fields id, name, ingredients and directions are required. If any is missing,
                // getString throws and that recipe is skipped, while the rest of the array is
                // still parsed.
                try{
                    r.setRecipeCode(recipe.getString("id"));
                    r.setRecipeName(recipe.getString("name"));
                    r.setIngredientsJson(recipe.getString("ingredients"));
                    r.setStepsFromJson(recipe.getString("directions"));
                    // Optional fields fall back to an empty string, so an entry without "img" is
                    // still stored, with an empty image URL.
                    try{
                        r.setImageUrl(recipe.getString("img"));
                    }catch(Exception e){
                        r.setImageUrl("");
                        e.printStackTrace();
                    }

                    try{
                        r.setDuration(recipe.getString("duration"));
                    }catch(Exception e){
                        r.setDuration("");
                        e.printStackTrace();
                    }

                    try{
                        r.setServings(recipe.getString("serves"));
                    }catch(Exception e){
                        r.setServings("");
                        e.printStackTrace();
                    }

                    try{
                        r.setCalories(recipe.getString("calorie"));
                    }catch(Exception e){
                        r.setCalories("");
                        e.printStackTrace();
                    }

                    recipes.add(r);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            // All parsed recipes are inserted in one call after the loop. If "recipes" is absent
            // or the body is not JSON, nothing is inserted.
            fragment.database.insertRecipes(recipes);

            // The reload runs only while the fragment's loadAttempts count is 0, 1 or 2.
            if (null != source && source.equals("mainRecipe") && fragment.loadAttempts <3) {
                fragment.new LoadRecipeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }catch(Exception e){
            // The progress wheel is hidden here only when parsing fails; on success this handler
            // leaves the wheel unchanged.
            if(fragment.progressWheel!=null)
                fragment.progressWheel.setVisibility(View.GONE);
            e.printStackTrace();
        }
        fragment.database.close();
    }

    @Override
    public void onRetry(int retryNo) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            if(fragment.progressWheel!=null)
                fragment.progressWheel.setVisibility(View.GONE);
            // Dialogs appear only for the main list, and the network check decides which of the
            // two dialogs is shown.
            if (null != source && source.equals("mainRecipe")) {
                if(!AppState.isNetworkConnected(fragment.getActivity(),true)){
                    //Show no connection dialog
                    fragment.createNoConnectionDialog().show();
                }
                else{
                    //Show error dialog
                    fragment.createErrorDialog().show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
