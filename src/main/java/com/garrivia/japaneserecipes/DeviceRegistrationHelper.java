/*
 * Registers and unregisters this install's push id with the backend by form-POSTing device, app
 * and locale details. registerDevice builds one parameter map from AppState, the context and
 * system settings. It posts that map to two endpoints in turn, retrying with a doubling sleep.
 * Only when both posts succeed does it mark GCMRegistrar as registered and set a gcmUpdated
 * preference. unregisterDevice posts just the id to the unregister path, and both rely on
 * postParams, which throws IOException on any reply other than 200.
 */
package com.garrivia.japaneserecipes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.garrivia.japaneserecipes.helpers.AppConfig;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

public final class DeviceRegistrationHelper {
    private static final Random random = new Random();

    public static void registerDevice(Context context, String regId) {

        // Nothing is sent unless the cookbook id is set to something other than empty or the
        // literal "default"; this check runs before any network work.
        if ((AppState.cookBookId == null) || AppState.cookBookId.isEmpty() || AppState.cookBookId.equals("default")) {
            return;
        }

        try {

            Log.i("The CookBook", "registering device");
            String serverUrl = AppConfig.serverUrl;
            String userApiUrl = AppConfig.userApiUrl;
            Map<String, String> params = new HashMap<String, String>();
            params.put("regId", regId);
            params.put("email", AppState.email);
            params.put("_id", AppState.cookBookId);
            params.put("appname", context.getPackageName());
            params.put("version", AppState.versionName);
            params.put("versioncode", "" + AppState.versionCode);
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            params.put("devid", androidId);
            params.put("simcountry", AppState.simCountry);
            params.put("lang", AppState.prefs.getString("lang", "en"));
            params.put("type", "gcm");
            params.put("country", context.getResources().getConfiguration().locale.getCountry());
            // versioncode is first taken from AppState and then replaced by the package manager's
            // value; if the package lookup throws NameNotFoundException, the AppState value stays.
            try {
                params.put("versioncode", "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The first sleep is a random 2000 to 2999 ms and it doubles after each failed try. A
            // start of 2500 gives waits of 2500, 5000, 10000 and 20000 ms, because the fifth
            // failure breaks out without sleeping.
            long backoff = DeviceRegistrationHelper.random
                    .nextInt(1000) + 2000;
            // As the server might be down, retry a couple of times.
            for (int i = 1; i <= 5; i++) {

                AppConfig.broadcastMessage(context, "");
                try {
                    // Both endpoints get the same map. If the first post fails, the second is not
                    // tried. If the second fails, the pair is retried, so the first endpoint can
                    // receive the same registration more than once.
                    DeviceRegistrationHelper.postParams(serverUrl, params);
                    DeviceRegistrationHelper.postParams(userApiUrl, params);
                } catch (IOException e) {

                    // Retry on any error
                    if (i == 5) {
                        break;
                    }
                    try {
                        // Restoring the interrupt flag before returning lets the caller see the
                        // interruption; the registered flag and preference are not set on this
                        // path.
                        Thread.sleep(backoff);
                    } catch (InterruptedException e1) {
                        // Interrupted - exit.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    // increase backoff exponentially
                    backoff *= 2;
                    continue;
                }
                // Reached only after both posts returned 200; the preference write records that
                // the registration details reached the server.
                GCMRegistrar.setRegisteredOnServer(context, true);
                AppConfig.broadcastMessage(context, "");
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("gcmUpdated", true).apply();
                return;
            }

            // Reached only when all five attempts threw IOException.
            AppConfig.broadcastMessage(context, "");
        } catch (Exception e) {
            // Unchecked failures, such as the IllegalArgumentException postParams throws for a
            // malformed URL, are logged and swallowed, so callers never see an error.
            e.printStackTrace();
        }
    }

    public static void unregisterDevice(Context context, String regId) {
        Log.i("The CookBook", "unregistering device");
        // Only regId is sent, to the base server URL plus "/unregister". On success the registrar
        // is told the device is off the server; on IOException that flag is left as it was.
        String serverUrl = AppConfig.serverUrl + "/unregister";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        try {

            DeviceRegistrationHelper.postParams(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
            AppConfig.broadcastMessage(context, "");
        } catch (IOException e) {
            AppConfig.broadcastMessage(context, "");
        }
    }

    /**
     * Posts the map as an application/x-www-form-urlencoded body to the URL returned by
     * AppState.mapUrl, and throws IOException unless the reply status is exactly 200.
     */
    private static void postParams(String urlString,
                                   Map<String, String> params) throws IOException {
        URL url;
        try {
            url = new URL(AppState.mapUrl(urlString));
        } catch (MalformedURLException e) {
            // A malformed URL becomes an unchecked exception, so it escapes the retry loop's
            // IOException handler instead of being retried.
            throw new IllegalArgumentException("invalid url: " + urlString);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Entry<String, String>> iterator = params.entrySet()
                .iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Entry<String, String> param = iterator.next();
            String value = param.getValue();
            // Values are URL-encoded as UTF-8 and keys are appended as they are, in HashMap
            // iteration order; for {regId=a b, type=gcm} the body is regId=a+b&type=gcm, or the
            // two pairs swapped.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(value == null ? null : URLEncoder.encode(value, "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming sends a Content-Length equal to the byte count without
            // buffering the body, and it must be set before the output stream is opened.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                // The connection is released in every outcome, including the throw for a status
                // other than 200.
                conn.disconnect();
            }
        }
    }


}
