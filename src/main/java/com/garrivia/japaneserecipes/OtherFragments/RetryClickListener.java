/*
 * Retry button of WebViewFragment's no-connection dialog. If the network is down and the page has
 * no offline cache, it builds and shows a new error dialog through errorDialogFor, so the user can
 * retry again. Otherwise it shows the progress wheel and web view and reloads the fragment's url.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.content.DialogInterface;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class RetryClickListener implements DialogInterface.OnClickListener {
    final WebViewFragment fragment;

    RetryClickListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (!AppState.isNetworkConnected(fragment.getActivity(), true) && !fragment.offlineCacheEnabled) {
                WebViewFragment.errorDialogFor(fragment, fragment.getString(R.string.no_internet)).show();
            } else {
                fragment.progressWheel.setVisibility(View.VISIBLE);
                fragment.webView.setVisibility(View.VISIBLE);
                // Reloads the url as finalized in onCreateView, with any query string, referral or
                // feedback changes already applied.
                fragment.webView.loadUrl(fragment.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
