package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

/**
 * Starts a fork. First-time users also get a tutorial prompt; others get a confirmation.
 */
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
                (fragment. new PreloadImagesTask()).execute();
                AlertDialog alert22 = new AlertDialog.Builder(fragment.getActivity()).create();
                alert22.setTitle(fragment.getString(R.string.fork_tutorial_promt_title));
                alert22.setMessage(fragment.getString(R.string.fork_tutorial_promt));
                // The negative "no" button starts the native fork flow instead of cancelling.
                alert22.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.share_no), new NativeForkYesListener(this, alert22));
                alert22.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(R.string.share_yes), new ForkTutorialClickListener(this, alert22));

                alert22.setIcon(R.drawable.fork2);
                // Not cancelable, so the first-fork flag is cleared only by pressing a button.
                alert22.setCancelable(false);
                alert22.show();

            } else {
                AlertDialog alert2 = new AlertDialog.Builder(fragment.getActivity()).create();
                alert2.setTitle(fragment.getString(R.string.fork_promt_title));
                alert2.setMessage(fragment.getString(R.string.fork__promt));
                alert2.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(R.string.continueButton), new ContinueForkClickListener(this, alert2));
                alert2.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.cancel), new CancelForkClickListener(this, alert2));
                alert2.setCancelable(false);
                alert2.setIcon(R.drawable.fork2);
                alert2.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
