package com.garrivia.japaneserecipes.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.garrivia.japaneserecipes.AnalyticsApplication;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.database.RecipeDatabase;
import com.garrivia.japaneserecipes.database.RecipeStore;
import com.garrivia.japaneserecipes.database.SearchStore;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app's shared state. The static part is the settings, counters and user details every screen
 * reads, loaded from the package-named preferences by each new AppState; the instance part is the
 * HTTP clients for the app's server and the local stores.
 */
public class AppState {

    public static SharedPreferences prefs;
    /**
     * The same preferences as prefs.
     */
    public static SharedPreferences preferences;

    public static String language = "en";
    public static String simCountry = "";
    public static String inputLanguage = "";
    public static String appName = "com.garrivia.japaneserecipes";
    public static String versionName = "";
    public static int versionCode;
    public static String deviceId = "";
    /**
     * The user's id on the server; "default" until sign-up stores one under "cookbookid".
     */
    public static String cookBookId = "default";
    public static String userId = "default";
    public static String email = "";
    public static String userEmail = "";
    public static boolean loggedIn;
    public static int skippedSignin;

    /**
     * Set only by the app's own purchase check; never read from a setting.
     */
    public static boolean cookbookPremium = false;
    /**
     * Until the premium information says otherwise, print and PDF stay behind their trial.
     */
    public static boolean cookbookPremiumOptionAvailable = true;
    public static boolean referalPremium = false;
    /**
     * "01-01-2011" means no referral premium was ever granted.
     */
    public static String referalPremiumValidity = "01-01-2011";
    public static String referalId = "";
    public static String referralKey = "";
    public static String inviteCode = "";
    public static String inviteUrl = "";
    public static String inviteImageUrl = "";
    public static String shareLabel = "";
    public static String monthlyId = "-";
    public static String annualId = "-";
    public static String monthlyPrice = "-";
    public static String annualPrice = "-";
    public static int maxTrials = 3;
    public static int trialLeftPrint = 3;

    public static int favCount;
    public static boolean firstFork = true;
    public static boolean firstWearNotification = true;
    public static float rating;
    public static boolean nativeAdEnabled;
    public static int maxAdCountOnline = 6;
    public static int maxAdCountOffline = 11;
    public static boolean runStartupTasks = true;
    public static int totalAppLoad;
    public static int categoryLimit = 100;
    public static boolean hideFourthRecipe = false;
    public static String recipeTitle = "";
    public static String defaultTitle = "";
    public static String selectedTag = "";
    public static String mealPlanTag = "MealPlan";
    public static String shoppingListTag = "ShoppingList";
    public static boolean mealPlanAdded;
    public static boolean favouritesChanged;
    public static boolean unfavouriteFlag;

    /**
     * Home page views since the share prompt was last shown, and how many it waits for.
     */
    private static int runCount;
    private static int runLimit = 5;
    /**
     * Home views until the next share prompt after each answer: yes, later, no.
     */
    private static final int[] runLimits = {50, 5, 20};
    /**
     * Static, so totalAppLoad rises once per process however many AppState objects are made.
     */
    private static boolean loadCounted;
    private static Tracker tracker;
    /**
     * Where requests go while the testServer preference is on (R.string.test_server_url).
     */
    static String testServerUrl;

    public final RecipeStore recipeStore;
    public final RecipeDatabase database;
    public final RecipeStore favouritesDb;
    public final RecipeStore dataStore;
    public final RecipeStore cache;
    public final RecipeStore offlineCache;
    public final SearchStore keywordStore;
    public final SearchStore searchStore;

    public String adImageUrl = "";
    public String nativeAdImageUrl = "";
    public String adText = "";
    public String adDeeplink = "";
    public String adPackage = "";

    private final AsyncHttpClient asyncClient = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                            String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // Each request its own context over the client's: requests running at once would
            // otherwise read each other's connection from it.
            return super.sendRequest(client, new BasicHttpContext(httpContext), toServer(uriRequest), contentType, responseHandler, context);
        }
    };
    private final SyncHttpClient syncClient = new SyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                            String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // As the async client does, so that handlers can tell what was asked for.
            responseHandler.setRequestURI(uriRequest.getURI());
            return super.sendRequest(client, new BasicHttpContext(httpContext), toServer(uriRequest), contentType, responseHandler, context);
        }
    };

    /**
     * Safe on any thread and never throws. The configuration is not used.
     */
    public AppState(Context context, AppConfig config) {
        try {
            // Every new AppState reloads all static settings from preferences, overwriting values
            // changed in memory but not written.
            prefs = preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            testServerUrl = context.getString(R.string.test_server_url);
            load(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Without the app's AnalyticsApplication there is no tracker, and trackEvent sends
            // nothing.
            if (context.getApplicationContext() instanceof AnalyticsApplication)
                tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
        database = new RecipeDatabase(context);
        // One store object behind every field shares the open count: a close() through one field
        // matches an open() through another.
        recipeStore = favouritesDb = dataStore = cache = offlineCache = database;
        keywordStore = searchStore = new SearchStore(context);
    }

    private void load(Context context) {
        language = prefs.getString("lang", "en");
        inputLanguage = Locale.getDefault().getLanguage();
        // A stored simcountry101 wins; otherwise the SIM's country, and without a SIM the
        // locale's, lower case.
        simCountry = prefs.getString("simcountry101", "");
        if (simCountry.isEmpty()) {
            try {
                simCountry = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (simCountry == null || simCountry.isEmpty())
                simCountry = Locale.getDefault().getCountry().toLowerCase();
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; requests then send an empty devid.
        if (deviceId == null)
            deviceId = "";
        cookBookId = userId = prefs.getString("cookbookid", "default");
        // Must come after prefs is set, as it reads the login keys from it.
        loadLoginState();
        skippedSignin = prefs.getInt("skipped_signin", 0);

        cookbookPremiumOptionAvailable = prefs.getBoolean("cookbookPremiumOptionAvailable", true);
        referalPremiumValidity = prefs.getString("referalpremiumvalidity", "01-01-2011");
        // A stored grant counts only while its validity day has not passed.
        referalPremium = prefs.getBoolean("referalpremium", false) && isReferralValid(referalPremiumValidity);
        // All four hold the same stored referral id.
        referalId = referralKey = inviteCode = inviteUrl = prefs.getString("referalid", "");
        inviteImageUrl = prefs.getString("invite_imgurl", "");
        // The share event's label is the country found above.
        shareLabel = simCountry;
        monthlyId = prefs.getString("monthlyID", "-");
        annualId = prefs.getString("annualID", "-");
        monthlyPrice = prefs.getString("monthlyPrice", "-");
        annualPrice = prefs.getString("annualPrice", "-");
        maxTrials = prefs.getInt("maxtrials", 3);
        // Trials used stay used: a higher maxTrials does not refill them.
        trialLeftPrint = Math.min(prefs.getInt("trialLeftPrint", maxTrials), maxTrials);

        favCount = prefs.getInt("favCount", 0);
        firstFork = prefs.getBoolean("firstFork", true);
        firstWearNotification = prefs.getBoolean("firstWearNotification", true);
        rating = prefs.getFloat("rating", 0f);
        nativeAdEnabled = prefs.getBoolean("enableNativeAd", false);
        runCount = prefs.getInt("runCount", 0);
        runLimit = prefs.getInt("runLimit", 5);
        if (!loadCounted) {
            loadCounted = true;
            totalAppLoad = prefs.getInt("totalAppLoad", 0) + 1;
            putInt("totalAppLoad", totalAppLoad);
        }
        adImageUrl = nativeAdImageUrl = prefs.getString("adImg", "");
        adText = prefs.getString("adText", "");
        adDeeplink = prefs.getString("adDeeplink", "");
        adPackage = prefs.getString("adPackage", "");
    }

    /**
     * A referral grant lasts to the end of its validity day, written as dd-MMM-yyyy for a month's
     * grant or dd-MM-yyyy ("01-01-2030", lifetime); a date that does not parse counts as expired.
     */
    static boolean isReferralValid(String validity) {
        for (String format : new String[]{"dd-MMM-yyyy", "dd-MM-yyyy"}) {
            try {
                // One day is 24 * 60 * 60 * 1000 = 86400000 ms, so the grant holds through its
                // whole day, by device time; MMM month names follow the device's default locale.
                long until = new SimpleDateFormat(format).parse(validity).getTime() + 24 * 60 * 60 * 1000L;
                return System.currentTimeMillis() < until;
            } catch (Exception e) {
                // try the next format
            }
        }
        return false;
    }

    private static void putInt(String key, int value) {
        // Before any AppState has set prefs the value is only kept in memory.
        if (prefs != null)
            prefs.edit().putInt(key, value).apply();
    }

    // ---- analytics, network, links

    /**
     * Sends an event to the Google Analytics tracker. The flag marks page views and other
     * important events; they are sent the same way.
     */
    public static void trackEvent(String category, String action, String label, boolean important) {
        try {
            if (tracker != null)
                tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False on any error, such as a detached fragment's null context. The flag marks checks made
     * for the screen in front; their callers show the offline message themselves.
     */
    public static boolean isNetworkConnected(Context context, boolean foreground) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkConnection(Context context, boolean foreground) {
        return isNetworkConnected(context, foreground);
    }

    /**
     * Opens the address in a browser or the app that handles it.
     */
    public static void openUrl(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A context that is not an Activity can only start an activity in a new task.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no app for the address this throws, and the failure is printed.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- share prompt

    public static void incrementRunCount() {
        putInt("runCount", ++runCount);
    }

    public static int getRunCount() {
        return runCount;
    }

    public static void resetRunCount() {
        runCount = 0;
        putInt("runCount", 0);
    }

    /**
     * Whether the share prompt is due.
     */
    public static boolean isSharePromptDue() {
        // With runLimit 5, the fifth counted view makes it due; it stays due until resetRunCount.
        return runCount >= runLimit;
    }

    public static void showShareDialog(Activity activity) {
        try {
            // A finishing activity's window can no longer show a dialog.
            if (activity.isFinishing())
                return;
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.Share) + " " + activity.getString(R.string.app_name))
                    .setPositiveButton(R.string.share_yes, new ShareDialogYesListener(activity))
                    .setNegativeButton(R.string.share_no, new ShareDialogNoListener())
                    .setNeutralButton(R.string.share_later, new ShareDialogLaterListener())
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the answer to the share prompt: 0 yes, 1 later, 2 no.
     */
    public static void updateRunLimit(int answer) {
        // An answer outside 0 to 2 throws. E.g. "later" (1) makes the prompt due again after 5
        // views.
        runLimit = runLimits[answer];
        putInt("runLimit", runLimit);
    }

    // ---- counters and tips

    /**
     * Uses up one print or PDF trial; the count stops at 0.
     */
    public static void decrementTrialLeft() {
        trialLeftPrint = Math.max(0, trialLeftPrint - 1);
        putInt("trialLeftPrint", trialLeftPrint);
    }

    public static void incrementFavCount() {
        putInt("favCount", ++favCount);
    }

    public static void setFirstFork(boolean first) {
        firstFork = first;
        if (prefs != null)
            prefs.edit().putBoolean("firstFork", first).apply();
    }

    /**
     * Tips show until their caller clears "show" + Name + "Tip", e.g. showFavTip for "fav".
     */
    public static boolean shouldShowTip(String name) {
        // name must not be empty, as substring throws on "", and prefs must be set.
        return prefs.getBoolean("show" + name.substring(0, 1).toUpperCase() + name.substring(1) + "Tip", true);
    }

    /**
     * The number of screens between interstitial ads, online and offline.
     */
    public static void setAdMaxCounts(int online, int offline) {
        maxAdCountOnline = online;
        maxAdCountOffline = offline;
    }

    // ---- login

    public void loadLoginState() {
        loggedIn = prefs.getBoolean("logged_in", false);
        email = userEmail = prefs.getString("user_email", "");
    }

    public void clearLoginState() {
        loggedIn = false;
        email = userEmail = "";
        prefs.edit().remove("user_name").remove("user_email").remove("user_image").remove("user_extra").apply();
    }

    public void saveUserProfile(String name, String email, String imageUrl, String extra) {
        prefs.edit().putString("user_name", name).putString("user_email", email)
                .putString("user_image", imageUrl).putString("user_extra", extra).apply();
    }

    // ---- requests

    /**
     * The parameters every request to the server carries, starting with "&".
     */
    public String buildQueryStringAmp() {
        // Values are URL-encoded and versionCode is a number: language "en" starts the string with
        // "&lang=en&simcountry=".
        return "&lang=" + encode(language) + "&simcountry=" + encode(simCountry) + "&devid=" + encode(deviceId)
                + "&_id=" + encode(cookBookId) + "&version=" + encode(versionName) + "&versioncode=" + versionCode
                + "&appname=" + encode(appName);
    }

    /**
     * The same parameters, starting with "?".
     */
    public String buildQueryString() {
        // Swaps the leading "&" for "?".
        return "?" + buildQueryStringAmp().substring(1);
    }

    public String getUrlParams() {
        return buildQueryStringAmp();
    }

    public String getQueryParams() {
        return buildQueryStringAmp();
    }

    public String getUrlSuffix() {
        return buildQueryStringAmp();
    }

    private static String encode(String value) {
        try {
            // null is sent as an empty value.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The address to request: while the testServer preference is on, the test server's scheme,
     * host and port with the url's path and query; otherwise the url itself.
     */
    public static String mapUrl(String url) {
        if (url == null || prefs == null || testServerUrl == null || !prefs.getBoolean("testServer", false))
            return url;
        int start = url.indexOf("://");
        if (start < 0)
            return url;
        int end = start + 3;
        // The host part ends at the first /, ? or #; with none, only the test server's address is
        // left.
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0)
            end++;
        // The kept part starts with "/", so the test server's address should carry no trailing
        // "/".
        return testServerUrl + url.substring(end);
    }

    static HttpUriRequest toServer(HttpUriRequest request) {
        // Only HttpRequestBase requests are re-aimed; URI.create throws on an address that is not
        // a valid URI.
        if (request instanceof HttpRequestBase)
            ((HttpRequestBase) request).setURI(URI.create(mapUrl(request.getURI().toString())));
        return request;
    }

    /**
     * For requests from the main thread.
     */
    public AsyncHttpClient getAsyncClient() {
        return asyncClient;
    }

    public AsyncHttpClient getHttpClient() {
        return asyncClient;
    }

    /**
     * For background threads: the request, handler included, is done when get returns.
     */
    public SyncHttpClient getSyncClient() {
        return syncClient;
    }

    public SyncHttpClient getRequestClient() {
        return syncClient;
    }

    /**
     * A request whose response is not needed.
     */
    public void fetchUrl(String url) {
        // Goes through the async client, so the test server mapping applies here too.
        asyncClient.get(url, new SilentResponseHandler(this));
    }

    /**
     * Reports a shopping-list change to the server's usage data: the item ("1" for the whole
     * list) of the recipe code, added or removed.
     */
    public void syncItem(Context context, String code, String item, boolean add) {
        // item and code are URL-encoded, add goes as ingredients 1 or 0, and the common parameters
        // follow.
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", Base64.DEFAULT))
                + "&shoppinglist&event=" + encode(item) + "&code=" + encode(code) + "&ingredients=" + (add ? "1" : "0") + buildQueryStringAmp();
        asyncClient.get(url, new SilentResponseHandler(this));
    }

    public void logShoppingListChange(Context context, String code, String item, boolean add) {
        syncItem(context, code, item, add);
    }

    public void sendUsageData(Context context, String code, String item, boolean add) {
        syncItem(context, code, item, add);
    }
}
