package com.garrivia.japaneserecipes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.loopj.android.http.AsyncHttpClient;
import com.garrivia.japaneserecipes.helpers.AppState;

/**
 * Handles an install referral broadcast, reports the utm_source value to a server, then passes the
 * intent on to the Google campaign receiver.
 */
public class CTReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      String referralString =intent.getStringExtra("referrer");
      AppState appState=null;
      try {
        appState = new AppState(context, null);
      } catch (Exception e) {
        e.printStackTrace();
      }

        // A referrer with no utm_source goes straight to forwarding; a null referrer throws here
        // and the outer catch skips forwarding too.
        if(referralString.contains("utm_source=")||referralString.contains("utm_source%3D")){
          // Only the key text is removed; the client decodes the URL before sending it, so any
          // other parameters after the source go as parameters of their own and src is the source.
          String source = referralString.replace("utm_source=","").replace("utm_source%3D","");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(10000);

            //get parameters from app state
          String url =new String (Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9yZWZlcnJhbC9yZWZlcnJhbC5waHA=", 0));
          url+="?devid="+AppState.deviceId+"&src="+source;
          try {
            // If AppState failed to build, the append fails inside this try and the request is
            // still sent without the extra query string.
            assert appState!=null;
            url+=appState.buildQueryStringAmp();
          } catch (Exception e) {
            e.printStackTrace();
          }
            //register
            client.get(AppState.mapUrl(url),new CTResponseHandler(this));

        }
        //forward intent to Google
        new CampaignTrackingReceiver().onReceive(context, intent);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
