/*
 * Handles the share prompt's Yes choice: passes 0 to AppState.updateRunLimit, logs the App Share
 * Dialog event with Prompt Yes, then hands the invite text plus AppState.inviteCode to
 * MainActivity.shareWithApps.
 */
package com.garrivia.japaneserecipes.helpers;

import android.app.Activity;
import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;

import java.util.HashMap;
import java.util.Map;

final class ShareDialogYesListener implements DialogInterface.OnClickListener {

	final Activity activity;

	ShareDialogYesListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		AppState.updateRunLimit(0);
		Map<String, String> shareParams = new HashMap<>();
		shareParams.put("Prompt", "Yes");
		FlurryAgent.logEvent("App Share Dialog", shareParams);
		MainActivity.shareWithApps(this.activity,
				activity.getString(R.string.share_url_with_invite) + AppState.inviteCode);
		// Tracking runs last and a failure is only printed, so the share already started is
		// unaffected.
		try {
			AppState.trackEvent("App shared", "App shared", AppState.shareLabel, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
