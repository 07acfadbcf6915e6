/*
 * Handles the category-list HTTP response for a CategoryListFragment. A successful parse stores
 * the categories array through the owner's database. Then retry and the owner's reloadCount decide
 * between starting another LoadCategoriesTask and hiding the progress wheel to show a dialog.
 * Parse or storage errors and HTTP failures hide the wheel and may show the no-connection dialog.
 */
package com.garrivia.japaneserecipes.ui;

import android.os.AsyncTask;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.helpers.AppState;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

final class CategoriesResponseHandler extends AsyncHttpResponseHandler {
    final CategoryListFragment owner;
    final Boolean retry;

    CategoriesResponseHandler(CategoryListFragment owner, Boolean retry) {
        super();
        this.owner = owner;
        this.retry = retry;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // Decoded with the platform default charset; a body that is not a JSON object, or that
            // lacks a categories array, throws before the store is opened.
            String categ = new String(responseBody);
            JSONObject categResponse = new JSONObject(categ);
            JSONArray categoriesArray = categResponse.getJSONArray("categories");
            // The store is opened only after a successful parse, and the list replaces the one
            // stored before.
            owner.database.open();

            // The whole categories array is stored as one JSON string under the list name.
            owner.database.saveCategoryList(owner.listName, categoriesArray.toString());
            owner.database.close();

            // The reload only runs while reloadCount is 0 or 1, so at most two extra loads are
            // started before the dialogs are shown.
            if (retry && owner.reloadCount < 2) {
              // Example with retry set on each response: a success at count 0 makes it 1 and loads
              // again, one at 1 makes it 2 and loads again, and one at 2 falls to the branch
              // below.
              owner.reloadCount++;
                // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of
                // queueing it on the serial default executor.
                owner.new LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (owner.reloadCount >= 2) {
                owner.progressWheel.setVisibility(View.GONE);

                // Being offline takes precedence; when online with retry false, no dialog is shown
                // and only the wheel is hidden.
                if (!AppState.isNetworkConnected(owner.getActivity(), true)) {
                    owner.createNoConnectionDialog().show();

                } else if(retry){
                    owner.createNoResultsDialog().show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            try {

                owner.progressWheel.setVisibility(View.GONE);
                // Unlike onFailure, the offline dialog here also requires retry to be set.
                if (retry && !AppState.isNetworkConnected(owner.getActivity(), true)) {
                    owner.createNoConnectionDialog().show();

                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

    }

    @Override
    public void onRetry(int retrynumber) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            owner.progressWheel.setVisibility(View.GONE);

            if (!AppState.isNetworkConnected(owner.getActivity(), true)) {
                owner.createNoConnectionDialog().show();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
