package com.garrivia.japaneserecipes.NowCard;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts the "params" map it is started with as a form to the "method" URL, off the main thread.
 * Once the server has taken it, the "nowCardUpdated" preference keeps HomeFragment from posting it
 * again.
 */
public class HttpPostService extends IntentService {

    public HttpPostService() {
        // The name is used for the worker thread that runs onHandleIntent.
        super("HttpPostService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Sets the preferences that AppState.mapUrl reads.
            new AppState(this, null);
            @SuppressWarnings("unchecked")
            HashMap<String, String> params = (HashMap<String, String>) intent.getSerializableExtra("params");
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> param : params.entrySet())
                data.add(new BasicNameValuePair(param.getKey(), param.getValue()));

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(AppState.mapUrl(intent.getStringExtra("method")));
            httppost.setEntity(new UrlEncodedFormEntity(data));
            HttpResponse response = httpclient.execute(httppost);

            // Only a 200 sets the flag; any other status or exception leaves it unset, so the post
            // is made again later.
            if (response.getStatusLine().getStatusCode() == 200)
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
                        .putBoolean("nowCardUpdated", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
