/*
 * Handles the share prompt's Later choice: passes 1 to AppState.updateRunLimit and logs the App
 * Share Dialog event to Flurry with Prompt set to Later.
 */
package com.garrivia.japaneserecipes.helpers;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

final class ShareDialogLaterListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int id) {
		AppState.updateRunLimit(1);
		Map<String, String> shareParams = new HashMap<>();
		shareParams.put("Prompt", "Later");
		FlurryAgent.logEvent("App Share Dialog", shareParams);
    }
}
