package com.garrivia.japaneserecipes;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.helpers.UrlPatterns;

import java.util.regex.Pattern;

/**
 * Keeps a web page's own links in the WebView, hands the app's links (those with a UrlPatterns
 * marker) to MainActivity.openDeepLink, and gives other schemes such as mailto: to the apps that
 * handle them.
 */
public class RecipeWebViewClient extends WebViewClient {

    /**
     * Tried in this order on every link that is not the page's own address; the first match sends
     * the link to openDeepLink.
     */
    static final Pattern[] appLinks = {UrlPatterns.recipePattern, UrlPatterns.categoryPattern,
            UrlPatterns.category2Pattern, UrlPatterns.searchPattern, UrlPatterns.catlistPattern,
            UrlPatterns.referralUrlPattern, UrlPatterns.openUrlPattern, UrlPatterns.sharePattern,
            UrlPatterns.appInvitesPattern, UrlPatterns.openUrl2Pattern, UrlPatterns.imageUploadsPattern,
            UrlPatterns.openUrlExternallyPattern, UrlPatterns.makeOfflinePattern,
            UrlPatterns.deleteOfflinePattern, UrlPatterns.setPreferencePattern};

    FragmentActivity activity;
    String url;
    WebView webView;
    ProgressWheel progressWheel;
    boolean offlineCacheEnabled;
    AppState appState;

    public RecipeWebViewClient(FragmentActivity activity, String url, WebView webView, ProgressWheel progressWheel,
                               boolean offlineCacheEnabled, AppState appState) {
        this.activity = activity;
        this.url = url;
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.offlineCacheEnabled = offlineCacheEnabled;
        this.appState = appState;
        // A page kept for offline reading is served from the WebView's cache while offline.
        if (offlineCacheEnabled && !AppState.isNetworkConnected(activity, true))
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Shown when each page starts loading and hidden when it finishes; INVISIBLE keeps its
        // place in the layout.
        progressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressWheel.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The page's own address, as after a redirect, always loads here.
        if (url.equals(this.url))
            return false;
        for (Pattern pattern : appLinks) {
            // find, not matches: a marker anywhere in the address makes it an app link.
            if (pattern.matcher(url).find()) {
                try {
                    // The page's title names no linked screen: a category is then named by its key,
                    // the name its stored pages and an offline copy are kept under.
                    MainActivity.openDeepLink(url, "",
                            activity.getSupportFragmentManager(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An app link is never loaded in the WebView, even when opening it failed.
                return true;
            }
        }
        // Schemes other than http and https, such as mailto: or tel:, go to the apps that handle
        // them; https also starts with "http" and stays here.
        if (!url.startsWith("http")) {
            AppState.openUrl(url, activity);
            return true;
        }
        // Every other web address loads in this WebView.
        return false;
    }
}
