// Stand-in for Google Mobile Ads' AdListener: the callbacks an AdView or InterstitialAd makes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
