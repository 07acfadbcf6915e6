/*
 * Handles the fork button on a recipe page by showing one of two non-cancelable dialogs, chosen by
 * AppState.firstFork. On the first fork it starts PreloadImagesTask and offers the tutorial, where
 * Yes goes to ForkTutorialClickListener and No to NativeForkYesListener, and both of them clear
 * the flag. Later forks get a confirmation handled by ContinueForkClickListener and
 * CancelForkClickListener. Each listener receives this object and its dialog.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

final class ForkClickListener implements View.OnClickListener {
    final RecipeFragment fragment;

    ForkClickListener(RecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // first fork: explain forking and offer the tutorial
            if (AppState.firstFork) {
                fragment.new PreloadImagesTask().execute();
                AlertDialog tutorialPrompt = new AlertDialog.Builder(fragment.getActivity()).create();
                tutorialPrompt.setTitle(fragment.getString(R.string.fork_tutorial_promt_title));
                tutorialPrompt.setMessage(fragment.getString(R.string.fork_tutorial_promt));
                // No is the negative button, yet it still starts the fork through
                // NativeForkYesListener; only the tutorial is declined.
                tutorialPrompt.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.share_no), new NativeForkYesListener(this, tutorialPrompt));
                tutorialPrompt.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(R.string.share_yes), new ForkTutorialClickListener(this, tutorialPrompt));

                tutorialPrompt.setIcon(R.drawable.fork2);
                // Because the back key cannot close this prompt, the first-fork flag is cleared
                // only by one of its two buttons.
                tutorialPrompt.setCancelable(false);
                tutorialPrompt.show();

            } else {
                AlertDialog confirmDialog = new AlertDialog.Builder(fragment.getActivity()).create();
                confirmDialog.setTitle(fragment.getString(R.string.fork_promt_title));
                confirmDialog.setMessage(fragment.getString(R.string.fork__promt));
                confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(R.string.continueButton), new ContinueForkClickListener(this, confirmDialog));
                confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.cancel), new CancelForkClickListener(this, confirmDialog));
                confirmDialog.setCancelable(false);
                confirmDialog.setIcon(R.drawable.fork2);
                confirmDialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
