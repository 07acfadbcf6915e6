/*
 * Parses the premium-info JSON answer for MainActivity. It records whether a premium option
 * exists, queues each feature image for loading, and stores the subscription product ids in
 * AppState and preferences. It then caches the raw response per language when the response lists
 * features, and finally starts the host's PremiumInfoLoader. A null body or any parse error stops
 * processing where it happened, and writes made before that point are kept.
 */
package com.garrivia.japaneserecipes.Activities;

import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PremiumInfoHandler extends AsyncHttpResponseHandler {
    private final MainActivity host;

    PremiumInfoHandler(MainActivity _ptr) {
        this.host = _ptr;
    }

    @Override
    public void onStart() {
        // called before request is started
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (responseBody != null) {
            try {
                JSONObject response = new JSONObject(new String(responseBody));

                // The option counts as available only for a non-empty value other than "none". The
                // flag goes into both AppState and preferences. getString throws when the key is
                // missing, and that skips everything below.
                String oneliner = response.getString("oneliner");
                if (oneliner != null && !oneliner.isEmpty() && !oneliner.equals("none")) {
                    AppState.cookbookPremiumOptionAvailable = true;
                    AppState.prefs.edit().putBoolean("cookbookPremiumOptionAvailable", true).apply();
                } else {
                    AppState.cookbookPremiumOptionAvailable = false;
                    AppState.prefs.edit().putBoolean("cookbookPremiumOptionAvailable", false).apply();
                }

                JSONArray features = response.getJSONArray("features");
                ArrayList<String> imgs = new ArrayList<>();
                ArrayList<String> text = new ArrayList<>();
                ArrayList<String> sub = new ArrayList<>();

                // Each feature must have img, text and sub strings. A missing one throws and ends
                // the whole parse, after image loads for earlier features have already started.
                for (int a = 0; a < features.length(); a++) {
                    JSONObject indFeat = features.getJSONObject(a);
                    imgs.add(indFeat.getString("img"));
                    this.host.imageLoader.loadImage(indFeat.getString("img"), new FeatureImageListener(this));
                    text.add(indFeat.getString("text"));
                    sub.add(indFeat.getString("sub"));
                }

                JSONObject ids = response.getJSONObject("ids");
                // This block has its own catch, so missing ids do not stop the caching and the
                // loader start. If "month" is present but "year" is missing, only the monthly id
                // is updated.
                try {
                    AppState.monthlyId = ids.getString("month");
                    AppState.prefs.edit().putString("monthlyID", ids.getString("month")).apply();
                    AppState.annualId = ids.getString("year");
                    AppState.prefs.edit().putString("annualID", ids.getString("year")).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A response with no features is not written to the cache.
                if (features.length() > 0) {
                    this.host.appState.dataStore.savePremiumInfo(new String(responseBody), AppState.language);
                }

                this.host.new PremiumInfoLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e) {
                e.printStackTrace();
            }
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
