/*
 * Retry button of the premium error dialog: it reloads the page only when AppState reports a
 * connection, and otherwise the click does nothing beyond the dialog closing.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.helpers.AppState;

class RetryConnectionListener implements DialogInterface.OnClickListener {
	final PremiumFragment fragment;

	RetryConnectionListener(PremiumFragment premiumFragment) {
		fragment = premiumFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			if (AppState.isNetworkConnected(fragment.getActivity(), true)) {
				fragment.loadPremiumPage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
