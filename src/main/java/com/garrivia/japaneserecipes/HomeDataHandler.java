/*
 * Handles the home-feed response for GCMIntentService. It parses the JSON and skips all work when
 * the returned version matches the one already held. Otherwise it stores the home block and
 * categories in the app database and asks the service to fetch any listed recipes the database
 * reports as pending. Parsing and storage errors are logged and dropped, and onFailure does
 * nothing, so a failed refresh leaves the stored data unchanged.
 */
package com.garrivia.japaneserecipes;

import android.util.Base64;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.RecipeCategory;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class HomeDataHandler extends AsyncHttpResponseHandler {
    final GCMIntentService service;
    final String currentVersion;
    HomeDataHandler(GCMIntentService service,String currentVersion) {
        this.service = service;
        this.currentVersion = currentVersion;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String data = new String(responseBody);
            ArrayList<RecipeCategory> recipeCategoryList = new ArrayList<>();
            JSONObject object = new JSONObject(data);
            String version = object.getString("version");
            // A null currentVersion forces an update; an equal version string ends the handler
            // before the database is opened.
            if (currentVersion != null) {
                if (version.equals(currentVersion)) {
                    // no need to update
                    return;
                }
            }
            JSONObject home = object.getJSONObject("home");
            JSONArray categories = object.getJSONArray("category");
            JSONArray recipes = object.getJSONArray("recipelist");

            for (int i = 0; i < categories.length(); i++) {
                JSONObject categoryJson = categories.getJSONObject(i);
                RecipeCategory recipeCategory = new RecipeCategory();
                // A category missing any of its three fields is logged and left out, while the
                // other categories are still saved.
                try {
                    recipeCategory.setTitle(categoryJson.getString("category"));
                    recipeCategory.setSlug(categoryJson.getString("name"));
                    recipeCategory.setRecipesJson(categoryJson.getString("recipes"));
                    recipeCategoryList.add(recipeCategory);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // update
            service.appState.database.open();
            service.appState.database.saveHome(home, version, AppState.language);
            service.appState.database.saveCategories(recipeCategoryList);


            ArrayList<String> recipeids = new ArrayList<>();
            for (int i = 0; i < recipes.length(); i++) {
                recipeids.add(recipes.getString(i));
            }

            // getPendingRecipeIds returns one string used as the page parameter, and an empty
            // string means nothing is fetched. The database is closed before fetchUrl is called.
            String ids = service.appState.database.getPendingRecipeIds(recipeids);
            service.appState.database.close();
            if (!ids.isEmpty()) {
                // The request URL is the decoded Base64 constant followed by type=recipes, the
                // pending ids and the app state's suffix.
                String decoded = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                service.fetchUrl(decoded + "?type=recipes&page=" + ids + service.appState.getUrlSuffix());
            }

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
