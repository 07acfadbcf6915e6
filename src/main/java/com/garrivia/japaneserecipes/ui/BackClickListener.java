/*
 * Dialog button handler for the premium page that performs a back press on the fragment's
 * activity, so choosing cancel in the offline prompt leaves the page.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class BackClickListener implements DialogInterface.OnClickListener {
	final PremiumFragment fragment;

	BackClickListener(PremiumFragment premiumFragment) {
		fragment = premiumFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			fragment.getActivity().onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
