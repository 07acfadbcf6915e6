/*
 * Handles Yes on the first-fork tutorial prompt. It clears the first-fork flag, starts the
 * Tutorial_Slider activity, cancels the prompt and logs the tutorial opening with
 * AppState.language as the label; no fork import is started on this path.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.garrivia.japaneserecipes.OtherFragments.Tutorial_Slider;
import com.garrivia.japaneserecipes.helpers.AppState;

final class ForkTutorialClickListener implements DialogInterface.OnClickListener {
    final ForkClickListener parent;
    final AlertDialog dialog;

    ForkTutorialClickListener(ForkClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {

            // The flag is cleared before anything that can throw, so even if the tutorial fails to
            // start, the next fork press shows the confirmation dialog.
            AppState.setFirstFork(false);

            Intent intentTutorial = new Intent(parent.fragment.getActivity(), Tutorial_Slider.class);
            parent.fragment.startActivity(intentTutorial);
            this.dialog.cancel();

            AppState.trackEvent("Tutorials","Forks tutorials opened from recipe page",AppState.language, false);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
