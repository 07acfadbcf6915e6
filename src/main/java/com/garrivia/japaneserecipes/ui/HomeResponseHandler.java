/*
 * Handles the home-page response. When the server's version differs from the stored one, it saves
 * the home object, categories and home recipe list through recipeStore. It then either reloads,
 * shows the no-connection dialog or offers a refresh snackbar, and requests the next recipe page.
 * The fragment's reloadCount and showRefreshOffer decide which of those three branches runs. An
 * unchanged version does nothing; on failure with allowRetry set, the progress wheel is hidden,
 * and the no-connection dialog appears when the device is offline.
 */
package com.garrivia.japaneserecipes.ui;

import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.util.Base64;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.RecipeCategory;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HomeResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Compared with the response's "version" to decide whether anything is stored.
     */
    final String storedVersion;
    final boolean allowRetry;
    final HomeFragment fragment;

    /**
     * storedVersion may be null, which counts as a new version; allowRetry permits up to two
     * further loads through reloadCount.
     */
    HomeResponseHandler(HomeFragment homeFragment,String storedVersion, boolean allowRetry) {
        this.fragment = homeFragment;
        this.storedVersion = storedVersion;
        this.allowRetry = allowRetry;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONArray array = null;
        String response = new String(responseBody);
        ArrayList<RecipeCategory> categories=new ArrayList<>();
        JSONArray recipeList = null;
        try {
            JSONObject object = new JSONObject(response);
            String latestVersion = object.getString("version");
            // Example: with stored "12" and response "12", the whole block is skipped; with "13",
            // or with a null stored value, everything is saved.
            if (storedVersion == null || !latestVersion.equals(storedVersion)) {
                // save or update categories in db
                try {
                    // A tracking failure is caught so saving still proceeds.
                    AppState.trackEvent("New homepage version", ""+latestVersion, "Language- " + AppState.language + " Country- " + AppState.simCountry, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // "home", "category" and "recipelist" are required, and a missing one throws to
                // the outer catch before the store is opened. "scategory" is optional.
                JSONObject homeObject = object.getJSONObject("home");
                array = object.getJSONArray("category");
                JSONArray areas=null;
                try{
                    areas = object.getJSONArray("scategory");
                }catch (Exception e){e.printStackTrace();}
                recipeList = object.getJSONArray("recipelist");
                // A category entry missing "category", "name" or "recipes" is skipped, and the
                // other entries are still added.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    RecipeCategory category = new RecipeCategory();
                    try {
                        category.setTitle(obj.getString("category"));
                        category.setSlug(obj.getString("name"));
                        category.setRecipesJson(obj.getString("recipes"));
                        categories.add(category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if(areas !=null){
                        // Entries from "scategory" are appended after the main categories into the
                        // same list and saved together with them.
                        for (int i = 0; i < areas.length(); i++) {
                            JSONObject obj = areas.getJSONObject(i);
                            RecipeCategory category = new RecipeCategory();
                            try {
                                category.setTitle(obj.getString("category"));
                                category.setSlug(obj.getString("name"));
                                category.setRecipesJson(obj.getString("recipes"));
                                categories.add(category);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // updating db
                fragment.recipeStore.open();
                // The home object is stored together with its version and the current
                // AppState.language.
                fragment.recipeStore.saveHome(homeObject,latestVersion, AppState.language);
                fragment.recipeStore.saveCategories(categories);
                // save home list
                ArrayList<String> homeRecipes = new ArrayList<>();
                // Each recipe list item is taken as a string, in the order the server sent them.
                for (int i = 0; i < recipeList.length(); i++) {
                    homeRecipes.add(recipeList.getString(i));
                }
                // save to db
                String nextPage = fragment.recipeStore.saveHomeRecipes(homeRecipes);
                // The store is closed before any reload is started.
                fragment.recipeStore.close();
                // reloadCount counts reloads; with allowRetry the chain stops after it reaches
                // 2, for example 0 to 1 to 2, then the next new version shows the dialog.
                if (allowRetry && fragment.reloadCount < 2)
                {
                    // Incremented before the new HomeLoadTask starts, so that task's handler
                    // already sees the updated count.
                    fragment.reloadCount++;
                    // call api again to get version information
                    fragment.new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else if(fragment.reloadCount >= 2)
                {
                    // Reached when reloadCount is 2 or more, whether or not allowRetry is set; it
                    // hides the progress wheel and shows the no-connection dialog.
                    fragment.progressWheel.setVisibility(View.GONE);
                    fragment.createNoConnectionDialog().show();
                }
                // snackbar on new version
                else {
                    // The flag is cleared before showing, so at most one refresh snackbar appears
                    // until showRefreshOffer is set again.
                    if (fragment.showRefreshOffer) {
                        fragment.showRefreshOffer = false; // do not show snackbar multiple times
                        // show an alert
                        try {
                            // The indefinite snackbar stays until it is dismissed. Its refresh
                            // action starts another HomeLoadTask without resetting reloadCount.
                            Snackbar
                                    .make(fragment.rootView, fragment.getString(R.string.new_homeTiles_found), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.refresh_button, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // call api again to get version information
                                            fragment.new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // show rest pages
                if (!nextPage.isEmpty()) {
                    // The base address is decoded from Base64 at run time. The query then adds
                    // type=recipes, the page token and the extra parameters from
                    // buildQueryStringAmp.
                    String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                    url = url + "?type=recipes&page=" + nextPage + fragment.appState.buildQueryStringAmp();
                    // Runs whichever of the three branches above was taken.
                    fragment.loadUrl(url);
                }
            }
        } catch (Exception e) {
            // An error anywhere above is only logged, and no dialog or snackbar appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            // Only the retrying variant touches the UI on failure. The dialog shows only when the
            // device is offline, so a server error while online just hides the wheel.
            if (allowRetry) {
                fragment.progressWheel.setVisibility(View.GONE);
                if (!AppState.isNetworkConnected(fragment.getActivity(), true))
                    fragment.createNoConnectionDialog().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry(int retryNo) {
        // called when request is retried
    }
}
