/*
 * HTTP callback for the adapter's CommentsLoadTask. On success it parses the body as JSON, sets
 * the comments list's search text to the "count" value, and inserts each comment's name and value
 * at that comment's array index. A failed request or a null body changes nothing. A parse error
 * keeps whatever was set before it.
 */
package com.garrivia.japaneserecipes.recipedetail;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.garrivia.japaneserecipes.recipedetail.RecipeDetailAdapter.CommentsLoadTask;

class CommentsResponseHandler extends AsyncHttpResponseHandler {

    final CommentsLoadTask parent;

    CommentsResponseHandler(CommentsLoadTask parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        // A null body is skipped entirely, leaving the search text and the list unchanged.
        if (bytes != null) {
            try {
                JSONObject jsonObject = new JSONObject(new String(bytes));
                parent.recipeScreen.commentsList.setSearchText(jsonObject.getString("count"));
                JSONArray comments = jsonObject.getJSONArray("comments");
                // Entries are inserted in order, so a malformed entry at index 2 keeps entries 0
                // and 1 and drops the rest.
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject comment = comments.getJSONObject(i);
                    parent.recipeScreen.commentsList.insert(comment.getString("name"),
                            comment.getString("value"), i);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

    }
}
