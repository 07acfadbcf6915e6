/*
 * Handles a downloaded category for MainActivity. The JSON's recipes go into the category and the
 * recipe store, and the category is listed as offline in the data store. Its recipe codes are then
 * turned into a query; when the device is online, that query fetches the full recipes through the
 * host.
 */
package com.garrivia.japaneserecipes.Activities;

import android.util.Base64;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves a downloaded category for offline use
 */
class RecipeListHandler extends AsyncHttpResponseHandler {
    private final MainActivity host;
    private final RecipeCategory cat;
    /**
     * Only passed on to fetchResponse for the follow-up recipe request.
     */
    private final boolean firstPage;

    RecipeListHandler(MainActivity _host, RecipeCategory _cat, boolean firstPage) {
        this.host = _host;
        this.cat = _cat;
        this.firstPage = firstPage;
    }

    @Override
    public void onStart() {
        // called before request is started
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // A null body makes the String constructor throw. The catch below then returns without
            // saving or notifying.
            JSONObject newCat = new JSONObject(new String(responseBody));
            JSONArray recipes = newCat.getJSONArray("recipes");
            JSONArray recipeCodes = newCat.getJSONArray("recipeCodes");
            try {
                // "topChips" is optional. When present it is stored as JSON text in the category's
                // top chips.
                JSONArray topChips = newCat.getJSONArray("topChips");
                if (topChips != null) {
                    cat.setTopChipsJson(topChips.toString());
                }
            } catch (Exception e) {
                // error getting top chips
            }

            // Set before saveCategoryRecipes, so the category passed in already carries this
            // page's recipes.
            cat.setPageRecipesJson(recipes.toString());

            //save recipes into db first
            this.host.appState.recipeStore.open();
            // The store is opened first and closed only after buildRecipesQuery, because both the
            // save and the query use it.
            this.host.appState.recipeStore.saveCategoryRecipes(cat, "category", AppState.language, 0);
            this.host.appState.dataStore.saveOfflineCategory(cat.getSlug(), cat.getTitle());

            //get recipes codes
            ArrayList<String> codes = new ArrayList<>();
            for (int a = 0; a < recipeCodes.length(); a++) {
                codes.add(recipeCodes.getString(a));
            }

            String recipesQuery = this.host.appState.recipeStore.buildRecipesQuery(codes);
            this.host.appState.recipeStore.close();

            // A null or empty query skips the follow-up request, but the snackbar below still
            // shows.
            if (recipesQuery != null && !recipesQuery.isEmpty()) {
                //only load if network is connected
                if (AppState.isNetworkConnected(host, false)) {
                    // The base address is held Base64-encoded in MainActivity and decoded here.
                    // The recipes query and the host's extra query string are appended to it.
                    String baseURL = new String(Base64.decode(MainActivity.DATA_URL, Base64.DEFAULT));
                    this.host.fetchResponse(baseURL + "?type=recipes&page=" + recipesQuery + this.host.appState
                            .buildQueryStringAmp(), firstPage);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Each step below has its own catch, so a failing snackbar does not stop the tracking
        // event.
        try {
            // The snackbar and the tracking event run only once saving succeeded above.
            this.host.showSnackbar(this.cat.getSlug() + " " + this.host.getString(R.string.downloaded), false, null, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppState.trackEvent("Offline", "Cat made offline", cat.getSlug(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }

    @Override
    public void onRetry(int retryNo) {
        // called when request is retried
    }
}
