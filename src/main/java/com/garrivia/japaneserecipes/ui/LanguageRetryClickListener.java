/*
 * Dialog button handler that re-checks connectivity through AppState and reloads the fragment's
 * language list only when a connection is reported; any exception is printed and swallowed.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.helpers.AppState;

class LanguageRetryClickListener implements DialogInterface.OnClickListener {
    final LanguageFragment fragment;

    LanguageRetryClickListener(LanguageFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (AppState.checkConnection(fragment.getActivity(), true))
                fragment.loadLanguageList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
