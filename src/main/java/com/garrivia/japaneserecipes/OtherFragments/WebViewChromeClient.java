/*
 * Chrome client that WebViewFragment installs on its web view; it overrides progress updates with
 * an empty body, so page progress drives no view.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {
    final WebViewFragment fragment;

    WebViewChromeClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // progress updates are ignored
    }

}
