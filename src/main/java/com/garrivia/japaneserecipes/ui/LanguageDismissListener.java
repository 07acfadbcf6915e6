package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

/**
 * Cancel button of the language no-connection dialog: closes the dialog, then navigates back from
 * the language page.
 */
class LanguageDismissListener implements DialogInterface.OnClickListener {
    final LanguageFragment languageFragment;

    LanguageDismissListener(LanguageFragment cls) {
        languageFragment = cls;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.cancel();
            languageFragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
