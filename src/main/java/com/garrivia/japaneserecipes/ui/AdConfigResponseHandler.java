/*
 * Parses an ad-configuration JSON response and pushes its values into AppState: online and offline
 * ad counts, a native-ad switch, and a pop-in ad's image, text, deeplink and package. Each field
 * is read in its own try block, so a missing or malformed key keeps that field's default while the
 * other fields still apply. Accepted values are written both to AppState.prefs and to in-memory
 * fields, some static on AppState and some on the fragment's appState instance. The pop-in image
 * is then requested through ImageLoader, and a failed request changes nothing.
 */
package com.garrivia.japaneserecipes.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garrivia.japaneserecipes.helpers.AppState;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for the ad configuration request; it holds the HomeFragment whose appState receives the
 * pop-in ad fields.
 */
class AdConfigResponseHandler extends AsyncHttpResponseHandler {
    final HomeFragment fragment;

    AdConfigResponseHandler(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String response = new String(responseBody);
            try {
                JSONObject obj = new JSONObject(response);
                // Defaults are 11 offline and 6 online. A missing "ads" object or key keeps the
                // default, and so does a value such as "x", because parseInt throws on it.
                int maxAdCountOffline = 11;
                try {
                    maxAdCountOffline = Integer.parseInt(obj.getJSONObject("ads").getString("delayOffline"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    int maxAdCountOnline = 6;
                    try {
                        maxAdCountOnline = Integer.parseInt(obj.getJSONObject("ads").getString("delayNetwork"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Called even when both reads failed, in which case the defaults 6 and 11
                        // are stored.
                        AppState.setAdMaxCounts(maxAdCountOnline, maxAdCountOffline);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // native ad
                    String enableNativeAd = "";
                    try {
                        enableNativeAd = obj.getJSONObject("ads").getString("nativeAd");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the exact strings "true" and "false" change the flag. Any other value,
                    // or a missing key that leaves the empty default, keeps the previous
                    // preference and field.
                    if (enableNativeAd != null && !enableNativeAd.isEmpty()) {
                        if (enableNativeAd.equals("true")) {
                            // The preference persists the choice, while nativeAdEnabled carries it
                            // for the running process; both are set so they agree.
                            AppState.prefs.edit().putBoolean("enableNativeAd", true).apply();
                            AppState.nativeAdEnabled = true;
                        } else if (enableNativeAd.equals("false")) {
                            AppState.prefs.edit().putBoolean("enableNativeAd", false).apply();
                            AppState.nativeAdEnabled = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The pop-in fields start empty, and a JSON error on any one of them leaves only
                // that field empty.
                try {
                    String adImageUrl = "";
                    String adText = "";
                    String adDeeplink = "";
                    String adPackage = "";
                    try {
                        adImageUrl = obj.getJSONObject("popinAd").getString("image");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        adText = obj.getJSONObject("popinAd").getString("text");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        adDeeplink = obj.getJSONObject("popinAd").getString("deeplink");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        adPackage = obj.getJSONObject("popinAd").getString("package");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The pop-in ad is stored only when both the image URL and the deeplink are
                    // non-empty. Text and package may be empty and are still saved along with
                    // them.
                    if (adImageUrl != null && adDeeplink != null && !adImageUrl.isEmpty() && !adDeeplink.isEmpty()) {
                        AppState.prefs
                                .edit()
                                .putString("adDeeplink", adDeeplink)
                                .apply();
                        AppState.prefs
                                .edit()
                                .putString("adImg", adImageUrl)
                                .apply();
                        // Mirrors the saved values onto the fragment's appState so they can be
                        // used without rereading preferences.
                        fragment.appState.adDeeplink = adDeeplink;
                        fragment.appState.adImageUrl = adImageUrl;
                        //package
                        try {
                            AppState.prefs
                                    .edit()
                                    .putString("adPackage", adPackage)
                                    .apply();
                            fragment.appState.adPackage = adPackage;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            AppState.prefs
                                    .edit()
                                    .putString("adText", adText)
                                    .apply();
                            fragment.appState.adText = adText;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // load image for interstitial ad
                        ImageLoader.getInstance().loadImage(fragment.appState.adImageUrl, new ImageLoadingListener() {

                            // All four callbacks do nothing; the image request is fire-and-forget
                            // and its result is not handled here.
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Reached when the body is not valid JSON, in which case no ad setting changes.
                e.printStackTrace();
            }
        } catch (Exception e) {
            // The outermost catch covers the String conversion itself, for example a null body.
            e.printStackTrace();
        }
    }

    /**
     * A failed request leaves all stored ad settings as they were.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }
}
