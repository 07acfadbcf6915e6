/*
 * Callback for the adapter's AttributesTask. On success it parses the body and stores its "attr"
 * object as the recipe's raw JSON. A parse error or a missing key is logged and the recipe keeps
 * its earlier value. A failed request does nothing.
 */
package com.garrivia.japaneserecipes.recipedetail;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import com.garrivia.japaneserecipes.recipedetail.RecipeDetailAdapter.AttributesTask;

class RecipeAttributesResponseHandler extends AsyncHttpResponseHandler {

    final AttributesTask parent;

    RecipeAttributesResponseHandler(AttributesTask parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(new String(responseBody));
            parent.recipeScreen.recipe.setRawJson(jsonObject.getJSONObject("attr"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

    }
}
