/*
 * Handles the response listing recipes related to the fragment's current recipe. It saves the
 * whole JSON object under the current recipe code and starts the adapter's RelatedLoadTask. It
 * then asks the database which of the listed codes are not stored yet. If any are missing, it
 * requests them through loadRecipeList with the tag "relatedRecipe". Exceptions are printed, and a
 * failed request is ignored.
 */
package com.garrivia.japaneserecipes.ui;

import android.os.AsyncTask;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class RelatedRecipesHandler extends AsyncHttpResponseHandler {

    final RecipeFragment fragment;
    RelatedRecipesHandler(RecipeFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onStart() {
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String response = new String(responseBody);

        try{
            JSONObject base = new JSONObject(response);
            // A body without a "recipeCodes" array throws here, before anything is saved.
            JSONArray recipeCodes = base.getJSONArray("recipeCodes");

            fragment.database.openWritable();
            fragment.database.saveRelatedRecipes(fragment.recipe.getRecipeCode(),base);
            fragment.database.close();

            try {
                fragment.adapter.new RelatedLoadTask().

                        executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR
                );
            }catch(Exception ex){
                ex.printStackTrace();
            }

            ArrayList<String> codes = new ArrayList<String>();
            for (int i = 0; i < recipeCodes.length(); i++) {
                codes.add(recipeCodes.getString(i));
            }

            fragment.database.openReadable();
            String missingCodes = fragment.database.getMissingRecipeCodes(codes);
            fragment.database.close();
            // An empty result means every related recipe is already stored, so no request is made.
            // Otherwise, the missingCodes string is placed directly into the page parameter.
            if(!missingCodes.isEmpty()){
                try {
                    String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                    url += "?type=recipes&page="+missingCodes+fragment.appState.getQueryParams();
                    fragment.loadRecipeList(url,"relatedRecipe");
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry(int retryNo) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }
}
