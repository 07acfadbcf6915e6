package com.garrivia.japaneserecipes.recipedetail;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.garrivia.japaneserecipes.recipedetail.RecipeDetailAdapter.NutritionDialogTask;

/**
 * Parses the nutrition reply into the task's name and value lists.
 */
class NutritionResponseHandler extends AsyncHttpResponseHandler {

    final NutritionDialogTask parent;

    NutritionResponseHandler(NutritionDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            JSONObject json = new JSONObject(new String(response));
            JSONArray jsonarray = json.getJSONArray("tiles");
            // count is set before parsing, so a failure part way through can leave fewer
            // entries than count.
            parent.count = jsonarray.length();
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject curObject = jsonarray.getJSONObject(i);
                parent.nutritionNames.add(curObject.getString("nutrition"));
                parent.nutritionValues.add(curObject.getString("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // resultCode 1 marks a parse failure for the task.
            parent.resultCode = 1;
            e.printStackTrace();
        }
    }

    /**
     * A failed request leaves resultCode and the lists unchanged.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

    }
}
