/*
 * Continue button of the first-use watch dialog. It clears the first-use flag in both preferences
 * and memory, then shows the adapter's step notifications.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.helpers.AppState;

class WearContinueListener implements DialogInterface.OnClickListener {

    final AndroidWearListener parent;

    WearContinueListener(AndroidWearListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply() writes asynchronously; the static field is also set so the next click in this
        // process already sees false.
        AppState.prefs.edit().putBoolean("firstWearNotification", false).apply();
        AppState.firstWearNotification = false;
        parent.recipeScreen.showWearStepNotifications();
    }
}
