/*
 * Cancel button for the dialog from PremiumFragment.buildErrorDialog: it cancels the dialog first
 * and then performs a back press on the activity, leaving the premium page.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class DismissBackListener implements DialogInterface.OnClickListener {
	final PremiumFragment fragment;

	DismissBackListener(PremiumFragment premiumFragment) {
		fragment = premiumFragment;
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
