/*
 * Parses a banner ad JSON reply into the shared BannerAdTask, then loads the banner image; an HTTP
 * failure does nothing, so the task's fields stay as they were.
 */
package com.garrivia.japaneserecipes.ui;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BannerAdResponseHandler extends AsyncHttpResponseHandler {
    final CategoryListFragment.BannerAdTask banner;

    BannerAdResponseHandler(CategoryListFragment.BannerAdTask banner) {
        this.banner = banner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        try {
            String response = new String(body);

            JSONObject responseObject = new JSONObject(response);
            JSONObject responseImagesObject = responseObject.getJSONObject("adImages");
            // url and key are required: if adImages or either string is missing, a JSONException
            // goes to the outer catch and no image is loaded.
            banner.imageUrl = responseImagesObject.getString("url");
            banner.bannerKey = responseImagesObject.getString("key");
            // deeplink is optional; if it is missing, the error is only logged and the image still
            // loads.
            try{
                banner.deeplink =  responseImagesObject.getString("deeplink");
            } catch(JSONException e){
                e.printStackTrace();
            }
            banner.owner.imageLoader.loadImageSync(
                    banner.imageUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
    }
}
