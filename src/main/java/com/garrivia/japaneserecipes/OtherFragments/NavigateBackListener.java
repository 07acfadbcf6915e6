/*
 * Negative button of WebViewFragment's no-connection dialog: it triggers the host activity's back
 * navigation, and any exception, such as getActivity returning null after detach, is printed
 * instead of thrown.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.content.DialogInterface;

class NavigateBackListener implements DialogInterface.OnClickListener {
    final WebViewFragment fragment;

    NavigateBackListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
