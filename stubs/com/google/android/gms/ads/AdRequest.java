// Stand-in for Google Mobile Ads' AdRequest: a request for one ad; test devices only matter to a
// real ad server, so the stand-in keeps none.
package com.google.android.gms.ads;

public final class AdRequest {

    AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
