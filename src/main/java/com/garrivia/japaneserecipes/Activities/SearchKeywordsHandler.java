/*
 * Refreshes the local search keyword list from a server response. When the response's "hversion"
 * differs from the version this handler was built with, the keyword store is cleared and refilled
 * and the new version is saved in preferences. The search box is then reloaded through
 * SearchHistoryLoader.
 */
package com.garrivia.japaneserecipes.Activities;

import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class SearchKeywordsHandler extends AsyncHttpResponseHandler {

    private final MainActivity host;
    private final int version;

    SearchKeywordsHandler(MainActivity _host, int _version) {
        this.host = _host;
        this.version = _version;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        try {
            JSONObject jsonParent = new JSONObject(new String(responseBody));
            // getInt throws when "hversion" is missing or not numeric, so nothing changes.
            int dbversion = jsonParent.getInt("hversion");

            // Any difference triggers a refresh, so a lower server version also replaces the
            // keywords.
            if (dbversion != this.version) {
                // if db version is different from current version
                // we update db
                JSONArray keywords = jsonParent.getJSONArray("keys");

                ArrayList<String> kw = new ArrayList<>();
                for (int a = 0; a < keywords.length(); a++) {
                    kw.add(keywords.getString(a));
                }

                // Clearing before inserting replaces the set rather than merging it, so keywords
                // dropped on the server also disappear locally.
                this.host.appState.keywordStore.clear();
                this.host.appState.keywordStore.insertKeywords(kw);
                // The version is kept only once its keywords are stored, so a failed load is
                // fetched again.
                AppState.prefs.edit().putInt("searchKeywordsVersion", dbversion).apply();
                // With an empty list, the store is left empty and the version is still saved, but
                // the search box keeps its current suggestions.
                if (kw.size() != 0) {
                    this.host.searchBox.clearSearchable();
                    this.host.new SearchHistoryLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }


}
