/*
 * Handles the server reply requested by PremiumFragment.fetchPremiumInfo. On success it sets the
 * premium-option flag from "oneliner" and requests each feature image. It also stores the monthly
 * and annual product ids in AppState and preferences, and caches the whole body for the current
 * language, which is what loadPremiumPage reads later. On failure it shows the fragment's retry
 * dialog only when the device still reports a connection and the caller asked for a dialog.
 */
package com.garrivia.japaneserecipes.ui;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PremiumInfoHandler extends AsyncHttpResponseHandler {
	final PremiumFragment premiumFragment;
	final boolean showErrorDialog;

	PremiumInfoHandler(PremiumFragment premiumFragment, boolean showErrorDialog) {
		this.premiumFragment = premiumFragment;
		this.showErrorDialog = showErrorDialog;
	}

	public void onStart() {

	}

	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		// With a null body nothing is changed, and the fragment is not notified.
		if (responseBody != null) {
			try {
				JSONObject root = new JSONObject(new String(responseBody));
				String referrerLabel = root.getString("oneliner");

				// The option counts as available only for a non-empty oneliner that is not the
				// literal text "oneliner"; the result is also saved to preferences.
				if (referrerLabel != null && !referrerLabel.isEmpty() && !referrerLabel.equals("oneliner")) {
					AppState.cookbookPremiumOptionAvailable = true;
					AppState.prefs.edit().putBoolean("cookbookPremiumOptionAvailable", true).apply();
				} else {
					AppState.cookbookPremiumOptionAvailable = false;
					AppState.prefs.edit().putBoolean("cookbookPremiumOptionAvailable", false).apply();
				}

				JSONArray returnData = root.getJSONArray("features");
				ArrayList<String> detailsImageList = new ArrayList<>();
				ArrayList<String> detailsHeading = new ArrayList<>();
				ArrayList<String> detailsList = new ArrayList<>();

				for (int i = 0; i < returnData.length(); i++) {
					JSONObject dataObject = returnData.getJSONObject(i);
					detailsImageList.add(dataObject.getString("img"));
					// Requests each feature image through the fragment's shared imageLoader, with
					// ListImageLoadingListener receiving the result.
					premiumFragment.imageLoader.loadImage(dataObject.getString("img"), new ListImageLoadingListener(this));
					detailsHeading.add(dataObject.getString("text"));
					detailsList.add(dataObject.getString("sub"));
				}

				// A separate try, so a reply without "ids" still updates the flag above and the
				// cache below.
				try {
					JSONObject skuObject = root.getJSONObject("ids");
					AppState.monthlyId = skuObject.getString("month");
					AppState.prefs.edit().putString("monthlyID", skuObject.getString("month")).apply();
					AppState.annualId = skuObject.getString("year");
					AppState.prefs.edit().putString("annualID", skuObject.getString("year")).apply();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// An empty feature list is not saved, so the cache keeps whatever it held before
				// and loadPremiumPage still finds no data if it held none.
				if (returnData.length() > 0)
                    premiumFragment.appSettings.cache.save(new String(responseBody), AppState.language);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		try {
			// While offline this stays silent; the dialog only appears when a connection exists
			// and showErrorDialog is true.
			if (AppState.isNetworkConnected(premiumFragment.getActivity(), true)) {
				if(showErrorDialog)
					premiumFragment.buildErrorDialog(
						premiumFragment.getString(R.string.no_internet),
						premiumFragment.getActivity()).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onRetry(int retryNo) {
	}
}
