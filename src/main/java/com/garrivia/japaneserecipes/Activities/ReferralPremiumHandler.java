/*
 * Reads the server's installs count and installMax threshold and grants referral premium in two
 * tiers. Lifetime premium is granted once installs reach the threshold plus ten. Otherwise a
 * 30-day grant is given, but only while AppState's stored validity equals one fixed value. Each
 * grant sets the static AppState flag, writes the matching preferences and tracks an analytics
 * event, then shows a non-cancellable welcome dialog whose OK button restarts MainActivity. Below
 * the threshold, on a parse error or on request failure, nothing changes.
 */
package com.garrivia.japaneserecipes.Activities;

import android.app.AlertDialog;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Grants referral premium based on the install count reported by the server.
 */
class ReferralPremiumHandler extends AsyncHttpResponseHandler {

  final MainActivity activity;

  ReferralPremiumHandler(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(int i, Header[] headers, byte[] bytes) {
    try {
      // This is set only when a grant is made, so a response that grants nothing shows no dialog.
      boolean createdDialog = false;
      String json_string = new String(bytes);

      JSONObject jsonObj = new JSONObject(json_string);

      try {
        int installs;
        int installMaxThreshold;
        String premiumValidityDate;
        // Make premium if installs are at least the threshold
        installs = Integer.parseInt(jsonObj.getString("installs"));
        installMaxThreshold = jsonObj.getInt("installMax");
        if (installs >= installMaxThreshold) {
          // Ten installs beyond the threshold make the referral premium lifetime
          if (installs >= (installMaxThreshold + 10)) {
            AppState.referalPremium = true;
            AppState.prefs.edit().putBoolean("referalpremium", true).apply();

            // Lifetime premium is expressed as a fixed validity string, written alongside the
            // premium flag.
            AppState.prefs.edit().putString("referalpremiumvalidity", "01-01-2030").apply();
            try {
              AppState.trackEvent("Referral", "User got lifetime referral", AppState.simCountry, false);
              createdDialog = true;
            } catch (Exception e) {
              e.printStackTrace();
              // createdDialog is set in both the normal and the catch path, so a failing analytics
              // call still lets the dialog show.
              createdDialog = true;
            }
          } else {
            premiumValidityDate = AppState.referalPremiumValidity;

            // Only grant a month while the stored validity is still "01-01-2011"
            if (premiumValidityDate.equals("01-01-2011")) {
              AppState.referalPremium = true;
              AppState.prefs.edit().putBoolean("referalpremium", true).apply();
              // Add a month to this give
              Calendar calendar;
              calendar = Calendar.getInstance();
              // The grant runs 30 days from the current moment in the device's default time zone.
              calendar.add(Calendar.DATE, 30); // referal premium will last for a month!
              // convert this date to string and save it
              DateFormat dateFormat;
              // The pattern uses the default locale, so the month abbreviation depends on the
              // device language.
              dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
              premiumValidityDate = dateFormat.format(calendar.getTime());
              System.out.println("referal valid until date=> " + premiumValidityDate);
              AppState.prefs.edit().putString("referalpremiumvalidity", premiumValidityDate).apply();
              try {
                AppState.trackEvent("Referral", "User got 1 month referral", AppState.simCountry, false);
                createdDialog = true;
              } catch (Exception e) {
                e.printStackTrace();
                createdDialog = true;
              }
            }
          }

          if (createdDialog) {
            // The builder needs the activity as its context. setCancelable(false) leaves the OK
            // button as the only way out, and its listener restarts MainActivity.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(R.string.welcome_premium);
            builder.setMessage(R.string.welcome_premium_message);
            builder.setPositiveButton(activity.getString(R.string.ok_button), new ReferralDialogClickListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
  }
}
