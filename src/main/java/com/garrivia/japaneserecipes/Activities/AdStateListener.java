/*
 * Keeps the activity's interstitialDisplayed flag in step with the ad's open and close events, and
 * requests a fresh interstitial whenever the current one is closed.
 */
package com.garrivia.japaneserecipes.Activities;

import com.google.android.gms.ads.AdListener;

/**
 * Tracks whether the interstitial ad is showing and reloads it once closed.
 */
class AdStateListener extends AdListener {

  final MainActivity activity;

  AdStateListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAdClosed() {
    try {
      activity.interstitialDisplayed = false;
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Sits outside the try, so a reload is requested even if clearing the flag failed.
    activity.loadInterstitialAd();
  }

  @Override
  public void onAdOpened() {
    try {
      activity.interstitialDisplayed = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onAdOpened();
  }
}
