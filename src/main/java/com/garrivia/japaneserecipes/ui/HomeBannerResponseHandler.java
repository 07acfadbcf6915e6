/*
 * Fills an AdBannerTask from a banner response. The "adImages" object supplies url, key and an
 * optional deeplink, and the image is then loaded synchronously through the fragment's
 * imageLoader.
 */
package com.garrivia.japaneserecipes.ui;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class HomeBannerResponseHandler extends AsyncHttpResponseHandler {
    final HomeFragment.AdBannerTask banner;

    HomeBannerResponseHandler(HomeFragment.AdBannerTask adBannerTask) {
        this.banner=adBannerTask;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String response = new String(responseBody);
            JSONObject object = new JSONObject(response);
            object = object.getJSONObject("adImages");
            banner.imageUrl = object.getString("url");
            banner.adType = object.getString("key");
            // The deeplink is optional. When it is missing, category is left unchanged, and
            // BannerClickListener falls back to the premium screen if that leaves it empty.
            try {
                banner.category = object.getString("deeplink");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // load image
            banner.fragment.imageLoader.loadImageSync(banner.imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request leaves the banner fields as they were.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // ad could not be loaded
    }
}
