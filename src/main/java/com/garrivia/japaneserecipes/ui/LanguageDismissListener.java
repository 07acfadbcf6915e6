/*
 * Cancel button of the language page's no-connection dialog: it cancels the dialog and then
 * performs a back press on the activity, so the page is left without the language list being
 * requested.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class LanguageDismissListener implements DialogInterface.OnClickListener {
    final LanguageFragment fragment;

    LanguageDismissListener(LanguageFragment languageFragment) {
        fragment = languageFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.cancel();
            fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
