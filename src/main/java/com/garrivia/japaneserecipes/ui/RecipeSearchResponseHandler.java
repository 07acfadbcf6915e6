/*
 * RecipeSearchResponseHandler handles the HTTP response for one page of a GridFragment's recipe
 * list, and shares state with that fragment: category, firstPageFetches, progressWheel,
 * loadingMore and hasMoreItems. A success response either redirects to an app deeplink or saves
 * the page's recipes and chips through the fragment's recipeStore. After saving, it loads the page
 * from the store, fetches missing recipes, or shows an empty-state dialog. Any error while
 * handling a success response falls through to empty-state dialogs or turns paging off, and a
 * failed request hides the spinner and clears loadingMore.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the response for one page of a recipe list. When gridEmpty is true, an empty or failed
 * load is explained to the user with a dialog.
 */
class RecipeSearchResponseHandler extends AsyncHttpResponseHandler {
    /**
     * The page number this response belongs to; 0 is the first page.
     */
    final int page;
    final Boolean gridEmpty;
    final GridFragment fragment;

    RecipeSearchResponseHandler(GridFragment fragment, int page, Boolean gridEmpty) {
        this.fragment = fragment;
        this.page = page;
        this.gridEmpty = gridEmpty;
    }

    public void onStart() {
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            // called when response HTTP status is "200 OK"
            String result = new String(response);
            // Starts empty, so a response without a deeplink key takes the normal list path.
            String deeplink ="";

            // Text that is not valid JSON throws here and is handled by the outer catch.
            JSONObject obj = new JSONObject(result);
            try{
                if(obj.has("deeplink")){
                    deeplink = obj.getString("deeplink");
                }
            }catch (Exception e){
                deeplink = "";
                e.printStackTrace();
            }
            // Only links within the app's own domain are followed; any other deeplink is ignored
            // and the list is processed instead.
            if(deeplink!=null && !deeplink.isEmpty() && deeplink.contains("recipes-app.example")){
                // if there is a deeplink
                fragment.getActivity().getSupportFragmentManager().popBackStack();
                MainActivity.openDeepLink(deeplink,"",fragment.getActivity().getSupportFragmentManager(),false);
                try {
                    AppState.trackEvent("Voice assistant", " open deeplink- " + deeplink + "", "Language- " + AppState.language + " Country- " + AppState.simCountry, true);
                }catch (Exception e){e.printStackTrace();}
            }else {
                // A missing "recipes" or "recipeCodes" array throws and goes to the empty-state
                // handling below.
                JSONArray recipes = obj.getJSONArray("recipes");

                JSONArray codes = obj.getJSONArray("recipeCodes");

                try {
                    // The chips are optional: when they are missing, the category keeps its
                    // earlier chips JSON.
                    JSONArray chips = obj.getJSONArray("topChips");
                    if (chips != null)
                        fragment.category.setTopChipsJson(chips.toString());
                } catch (Exception e) {
                }
                fragment.category.setPageRecipesJson(recipes.toString());

                // The store is opened before saving and reading, and is closed after
                // getNextPageCodes.
                fragment.appState.recipeStore.open();
                fragment.appState.recipeStore.saveCategory(fragment.category, fragment.listType, AppState.language, page);
                if (fragment.listType != null && fragment.listType.equals("search")) {
                    try {
                        // The lowercase slug is written to searchStore only when addSearchHistory
                        // returns true.
                        if (((MainActivity) fragment.getActivity()).addSearchHistory(fragment.category.getSlug().toLowerCase()))
                            fragment.appState.searchStore.addSearch(fragment.category.getSlug().toLowerCase(), 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ArrayList<String> recipeCodesList = new ArrayList<String>();
                for (int i = 0; i < codes.length(); i++) {

                    recipeCodesList.add(codes.getString(i));
                }
                // When this string is not empty and the device is online, it becomes the page
                // parameter of the first-page fetch below.
                String nextPageResults = fragment.appState.recipeStore.getNextPageCodes(recipeCodesList);
                fragment.appState.recipeStore.close();
                // A nonzero page loads that page. Page 0 with gridEmpty keeps fetching while
                // firstPageFetches is below 2, e.g. 0 -> 1 -> 2. After that, page-0 calls take the last branch.
                if (page != 0) {
                    fragment.new LoadRecipesTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (gridEmpty && fragment.firstPageFetches < 2) {
                    fragment.firstPageFetches++;
                    fragment.new LoadRecipesTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    if (nextPageResults != null && !nextPageResults.isEmpty() && AppState.isNetworkConnected(fragment.getActivity(), false)) {
                        // The URL is the decoded base address, plus type=recipes, the next-page
                        // codes and the fragment's query string. gridEmpty is passed through, so
                        // that response is handled by these same rules.
                        fragment.fetchMissingRecipes(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=recipes&page=" + nextPageResults + fragment.appState.buildQueryStringAmp(), false, gridEmpty);
                    }
                } else if (fragment.firstPageFetches >= 2) {
                    // Once two first-page fetches have been made, the spinner stops. Being offline
                    // is reported first; otherwise a no-results dialog is shown only for an empty
                    // grid.
                    fragment.progressWheel.setVisibility(View.GONE);
                    if (!AppState.isNetworkConnected(fragment.getActivity(), true)) {
                        fragment.buildNoConnectionDialog().show();
                    } else if (gridEmpty) {
                        fragment.buildNoResultsDialog().show();
                    }
                }
            }// else of deeplink if

        } catch (Exception e) {
            e.printStackTrace();
            // On any processing error, loads into an empty grid explain the empty state according to
            // the list type. Other loads past page 0 stop further paging.
            try{
                fragment.progressWheel.setVisibility(View.GONE);
                if(gridEmpty) {
                    if (!AppState.isNetworkConnected(fragment.getActivity(), true)) {
                        fragment.buildNoConnectionDialog().show();
                    }
                    else if(fragment.listType!=null && (fragment.listType.contains("search") || fragment.listType.equals("category"))){
                        fragment.buildNoResultsDialog().show();
                    }
                    else if(fragment.listType!=null && fragment.listType.equals("favourites")){
                        // Both the OK button and cancelling go through the Back listeners, which
                        // are given this handler.
                        new AlertDialog.Builder(fragment.getActivity()).setCancelable(true)
                                .setTitle(fragment.getString(R.string.fav_empty))
                                .setMessage(fragment.getString(R.string.favtext))
                                .setPositiveButton(fragment.getString(R.string.ok_button), new BackOnClickListener(this)).setOnCancelListener(new BackOnCancelListener(this))
                                .create().show();
                    }
                }else {
                    // Page 0 with a non-empty grid changes nothing here.
                    if(page>0) {
                        // Turns paging off, so the grid stops asking for later pages after a
                        // failed page.
                        fragment.hasMoreItems = false;
                        fragment.loadMoreLayout.setVisibility(View.GONE);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onRetry(int retryNo) {
    }

    /**
     * Hides the spinner, shows the no-connection dialog only when offline, and clears loadingMore
     * so another page can be requested.
     */
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable reason) {
        try {
            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            fragment.progressWheel.setVisibility(View.GONE);
            if (!AppState.isNetworkConnected(fragment.getActivity(), true)) {
                fragment.buildNoConnectionDialog().show();
            }
            fragment.loadingMore=false;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
