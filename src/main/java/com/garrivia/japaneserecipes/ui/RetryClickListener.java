/*
 * Retry button of the premium page's offline dialog: it calls loadPremiumPage again without
 * checking the connection, and that uses up one of its attempts.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	final PremiumFragment fragment;

	RetryClickListener(PremiumFragment premiumFragment) {
		fragment = premiumFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			fragment.loadPremiumPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
