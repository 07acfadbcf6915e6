/*
 * Handles the share prompt's no choice: passes 2 to AppState.updateRunLimit and logs the App Share
 * Dialog event to Flurry with Prompt set to no.
 */
package com.garrivia.japaneserecipes.helpers;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

final class ShareDialogNoListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int id) {
		AppState.updateRunLimit(2);
		Map<String, String> shareParams = new HashMap<>();
		shareParams.put("Prompt", "no");
		FlurryAgent.logEvent("App Share Dialog", shareParams);
    }
}
