/*
 * Cancel handler for the premium page's offline dialog, which is built cancelable: when the user
 * cancels it instead of pressing a button, the activity performs a back press.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class CancelBackListener implements DialogInterface.OnCancelListener {
	final PremiumFragment fragment;

	CancelBackListener(PremiumFragment premiumFragment) {
		fragment = premiumFragment;
	}

	public void onCancel(DialogInterface dialog) {
		try {
			fragment.getActivity().onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
