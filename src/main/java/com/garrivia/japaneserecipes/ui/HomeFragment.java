/*
 * Shows the app's home screen: a recycler list of recipe categories, header rows and banners built
 * from the home JSON cached in RecipeStore, plus an ad slot and a new-content badge on the host
 * MainActivity's floating button. onCreateView does all setup once per fragment instance. It
 * starts HomeLoadTask, whose background step turns the cached JSON into parallel item-type and
 * item-position lists for HomeAdapter. Its UI step then attaches the adapter or reports failure,
 * and asks the server for the home page. The static flags pageLoaded and startupTasksStarted are
 * shared by every instance in the process and limit the network fetch and the one-time GCM and
 * post tasks. onResume and onPause pair up the broadcast receiver, the ad view's pause and resume,
 * and the floating button's visibility.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.DeviceRegistrationHelper;
import com.garrivia.japaneserecipes.NowCard.HttpPostService;
import com.garrivia.japaneserecipes.PauseOnScrollListener;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.database.RecipeStore;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.models.RecipeFilter;
import com.garrivia.japaneserecipes.recipedetail.HomeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Once set, later onCreateView calls skip all setup and return this same view, so the load,
     * counters, ads and analytics run once per fragment instance.
     */
    View rootView;
    AppState appState;
    /**
     * Cancelled with interruption in onDestroy when set; GcmRegisterTask's onPostExecute sets it
     * back to null.
     */
    AsyncTask<Void, Void, Void> loadTask;

    /**
     * Copied from AppState right after the increment in onCreateView.
     */
    int runCount = 0;
    String language = "en";
    boolean showRefreshOffer = true;
    RecyclerView recyclerView;

    RecipeStore recipeStore;
    ProgressWheel progressWheel;
    /**
     * Row colours handed to HomeAdapter; onCreateView first sets it to 20 zeros, so the adapter
     * still gets an array if the resource lookup throws.
     */
    private int[] topChipColors;
    /**
     * Static: set true once a cached page has been shown and the server fetch sent, after which
     * later successful loads in the same process skip that fetch.
     */
    public static boolean pageLoaded = false;

    /**
     * Static: the GCM and post tasks are considered at most once per process, on the first home
     * view made while the network is connected.
     */
    static boolean startupTasksStarted = false;
    /**
     * In the shown code it is only ever reset, in onResume.
     */
    int reloadCount = 0;
    AdView adView;

    ImageView bannerImage;
    ImageLoader imageLoader;
    boolean analyticsLogged = false;

    /**
     * Registered in onResume and unregistered in onPause, so it only receives while the fragment
     * is resumed.
     */
    private final BroadcastReceiver messageReceiver = new DisplayMessageReceiver(this);
    /**
     * Set by showNewContentBadge so that onResume can show the badge again after onPause has
     * hidden the floating button.
     */
    boolean hasNewContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Everything below runs only on the first call for this instance; a view recreated after
        // the fragment goes back on the back stack reuses rootView as it is.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.activity_startup, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycleView);
            // The host must be a MainActivity; when its appState is null, a new AppState is made
            // from the activity instead.
            appState =   ((MainActivity)getActivity()).appState;
            if(appState==null) {
                appState = new AppState(getActivity(), null);
            }
            try {
                if (imageLoader == null) {
                    imageLoader = ImageLoader.getInstance();
                }
            }catch(Exception ex){ex.printStackTrace();}
            // HomeLoadTask opens and closes this store on its background thread.
            recipeStore = appState.recipeStore;
            progressWheel = (ProgressWheel)rootView.findViewById(R.id.progress_wheel);
                try
                {
                    FlurryAgent.logEvent("Home Page");
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

            // Run count is bumped on every new home view; when isSharePromptDue says so it is reset
            // and the share dialog shown.
            AppState.incrementRunCount();
            runCount=AppState.getRunCount();
            // Snapshot of the static language; HomeLoadTask reads AppState.language directly, not
            // this field.
            language = AppState.language;

            topChipColors = new int[20];
            try {
                topChipColors = getActivity().getResources().getIntArray(R.array.topchip_colors);
            }catch(Exception ex){ex.printStackTrace();}
            // The recycler view must already be found, because HomeLoadTask's onPreExecute sets
            // its layout manager.
            new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            try {
                if (AppState.isNetworkConnected(getActivity(), false))
                    showNewContentBadge();
            }
          catch (Exception ex){ex.printStackTrace();}

            // Ads are set up only when neither premium flag is set; otherwise adView and
            // bannerImage stay null.
            if(!AppState.cookbookPremium && !AppState.referalPremium) {
                try {
                    adView = (AdView) rootView.findViewById(R.id.adView);
                    adView.setAdListener(new AdLoadedListener(this));
                    bannerImage = (ImageView) rootView.findViewById(R.id.bannerInappAdd);
                    if(AppState.isNetworkConnected(getActivity(), false)) {
                        // AdBannerTask decides between the house banner image and a Google Mobile
                        // Ads request.
                        new AdBannerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if(AppState.isSharePromptDue())
            {
                AppState.resetRunCount();
                AppState.showShareDialog(getActivity());
            }

            // Created only while the "gcmUpdated" preference is still false.
            GcmRegisterTask task = null;
            try {
                if (!startupTasksStarted && AppState.isNetworkConnected(getActivity(), true)) {

                    if (!AppState.prefs.getBoolean("gcmUpdated", false))
                        task = new GcmRegisterTask(getActivity());
                    if (task != null)
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // The post task runs only under the package name "com.garrivia.cookbook", so
                    // other builds of this app never start it.
                    if (!AppState.prefs.getBoolean("nowCardUpdated", false) && getActivity().getPackageName().equals("com.garrivia.cookbook")) {
                        new NowCardPostTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // Set even when neither task was started, so later home views in this process
                    // do not check the preferences again.
                    startupTasksStarted = true;
                }
            }catch(Exception ex){ex.printStackTrace();}

            // The whole block already runs once per instance; the flag is set only after
            // trackEvent returns, while the interstitial attempt runs whatever happened to the
            // tracking call.
            if(!analyticsLogged) {
                try {
                    AppState.trackEvent("HomePage", "Language- " + AppState.language, "Country- " + AppState.simCountry, true);
                   analyticsLogged=true;
                }
                catch(Exception ex){ex.printStackTrace();}
                try {
                     ((MainActivity)getActivity()).maybeShowInterstitial();
                }
                catch(Exception ex){ex.printStackTrace();}
            }
        }

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
        try {
            // reloadCount is reset on every resume.
            reloadCount = 0;

            ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);

            ((MainActivity) getActivity()).searchBox.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setLogoText(getString(R.string.search_hint));
            ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        }
        catch(Exception ex){ex.printStackTrace();}
        try {
            // Registered on each resume, as onPause unregisters it on each pause.
            getActivity().registerReceiver(messageReceiver, new IntentFilter("com.garrivia.cookbook.DISPLAY_MESSAGE"));
        }catch(Exception ex){ex.printStackTrace();}

            // A null adView with ads allowed means none was found at create time, so the banner
            // task is tried again when online.
            if(!AppState.cookbookPremium && !AppState.referalPremium) {
                try {
                    if (adView != null)
                        adView.resume();
                    else if (AppState.isNetworkConnected(getActivity(), false)) {
                        new AdBannerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }catch(Exception ex){ex.printStackTrace();}
            }

            // onPause hides voiceFab, so the new-content badge and icon have to be set again here,
            // with mainFab hidden in its place.
            if(hasNewContent) {
                try {
                    ((MainActivity) getActivity()).voiceFab.setImageResource(R.drawable.ic_action_content_new);
                    ((MainActivity) getActivity()).voiceFab.setVisibility(View.VISIBLE);
                    try {
                        ((MainActivity) getActivity()).mainFab.setVisibility(View.GONE);
                    }catch(Exception ex){ex.printStackTrace();}
                }catch(Exception ex){ex.printStackTrace();}
            }
    }

    @Override
    public void onPause() {

        if(!AppState.cookbookPremium) {
            try {
                if (adView != null)
                    adView.pause();
            }catch(Exception ex){ex.printStackTrace();}
        }

        try {
            // Fails quietly when onResume could not register the receiver; the GCM cleanup runs on
            // every pause.
            getActivity().unregisterReceiver(messageReceiver);
            GCMRegistrar.onDestroy(getActivity());
        }catch(Exception ex){}
        try {
            if (((MainActivity) getActivity()).tutorialOverlay != null)
                ((MainActivity) getActivity()).tutorialOverlay.dismiss();
        }
        catch(Exception ex){ex.printStackTrace();}

        try {
            ((MainActivity)getActivity()).voiceFab.setVisibility(View.GONE);
        }catch(Exception ex){ex.printStackTrace();}

        super.onPause();

    }

    @Override
    public void onDestroy() {

        try{
            if(loadTask!=null)
                loadTask.cancel(true);
        }catch(Exception ex){ex.printStackTrace();}

        if(!AppState.cookbookPremium) {
            try {
                if (adView != null)
                    adView.destroy();
            }catch(Exception ex){ex.printStackTrace();}
        }

        super.onDestroy();
    }

    /**
     * Asynchronous GET; HomeResponseHandler gets the fragment, the cached version and whether the
     * cache load failed, so it can tell a refresh from a first fill.
     */
    private void fetchHomePage(String url, String cacheVersion, boolean failed){

        appState.getAsyncClient().get(url, new HomeResponseHandler(HomeFragment.this, cacheVersion, failed));
    }

    /**
     * Asynchronous GET whose response goes to RecipeListResponseHandler with this fragment.
     */
    final void loadUrl(String url)
    {
        appState.getAsyncClient().get(url, new RecipeListResponseHandler(this));
    }

    /**
     * Dialog shown by showHomeData when its UI step throws. Retry, exit and back-cancel each get a
     * listener bound to this fragment, and it can be dismissed with back because it is cancelable.
     */
    public AlertDialog createNoConnectionDialog()
    {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new RetryOnClickListener(this))
                .setNegativeButton(getString(R.string.exit),new FinishOnClickListener(this))
                .setOnCancelListener(new HomeBackCancelListener(this))
                .create();
    }


    /**
     * Builds a new Typeface from the asset on each call; HomeAdapter gets two regular faces and
     * one medium face.
     */
    public Typeface getMediumTypeface()
    {
        return Typeface.createFromAsset(getActivity().getAssets(),"Roboto-Medium.ttf");
    }

    public Typeface getRegularTypeface()
    {
        return Typeface.createFromAsset(getActivity().getAssets(),"Roboto-Regular.ttf");
    }

    /**
     * Asks the server for an ad check: the base URL is decoded, then "type=adcheck" and AppState's
     * shared query string are appended. The response goes to AdConfigResponseHandler, and errors
     * are only logged. Called from showHomeData when the startup tasks run.
     */
    private void fetchAdCheck()
    {
        try {
            String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
            url += "?type=adcheck"+ appState.buildQueryStringAmp();
            appState.getAsyncClient().get(url, new AdConfigResponseHandler(this));
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * The store reported premium after the banner was set up on this start: the banner and the ad
     * view go, as on a start that knew it.
     */
    public void hideAds(){
        // bannerImage is found in the same step as adView, so it is non-null whenever adView is.
        if(adView!=null) {
            adView.destroy();
            adView.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
        }
    }

    /**
     * hasNewContent is set only if all three calls on voiceFab succeed; a failure leaves the flag
     * false and onResume will not show the badge again.
     */
    public void showNewContentBadge(){
        try {
            ((MainActivity) getActivity()).voiceFab.setImageResource(R.drawable.ic_action_content_new);
            ((MainActivity) getActivity()).voiceFab.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).voiceFab.setOnClickListener(new VoiceSearchClickListener(this));
            hasNewContent=true;

        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * doInBackground sends a blocking request with this task given to HomeBannerResponseHandler.
     * onPostExecute then shows either the house banner from imageUrl or a Google Mobile Ads
     * banner, depending on adType.
     */
    public class AdBannerTask extends AsyncTask<Void, Void, Void> {
        /**
         * Reference to the enclosing fragment for code that holds the task.
         */
        final HomeFragment fragment = HomeFragment.this;
        String imageUrl;
        String adType;
        String category="";
        @Override
        protected void onPostExecute(Void aVoid) {
            try{
                // The store may have reported premium since the banner was set up.
                if(AppState.cookbookPremium)
                    return;
                // A null, empty or "none" adType loads a Google Mobile Ads banner. Any other value
                // shows the house banner image with a click listener and destroys the ad view.
                if(adType!=null && !adType.isEmpty() && !adType.equals("none")) {
                    bannerImage.setOnClickListener(new BannerClickListener(this));
                    imageLoader.displayImage(imageUrl, bannerImage);
                    bannerImage.setVisibility(View.VISIBLE);
                    try {
                        adView.destroy();
                    }catch(Exception ex){ex.printStackTrace();}

                }
                else{
                    // The request registers one test device ID before loading into adView.
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("317B55215BA668B286E20BBEA3BF94AD")
                            .build();
                    adView.loadAd(adRequest);
                    try {
                        bannerImage.setVisibility(View.GONE);
                    }catch(Exception ex){ex.printStackTrace();}

                }

            }catch(Exception ex){ex.printStackTrace();}
        }

        /**
         * The loopj SyncHttpClient runs the request and its handler on this background thread, so
         * the handler has finished before onPostExecute runs.
         */
        protected  Void doInBackground(Void... args) {
            try {
                SyncHttpClient client = appState.getSyncClient();
                String adUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvaWFwLnBocD90eXBlPWFkYmFubmVy", Base64.DEFAULT));

                adUrl += appState.buildQueryStringAmp();
                // Failures such as a detached fragment are caught and logged, and onPostExecute
                // still runs with whatever adType holds.
                client.get(HomeFragment.this.getActivity(), adUrl, new HomeBannerResponseHandler(this));
            }catch(Exception ex){ex.printStackTrace();}
            return null;
        }
    }

    /**
     * Static, so it holds only the Context it is given. doInBackground does not post anything
     * itself; it starts HttpPostService with a target method, the user extra and a serialized map
     * of user and device IDs, and the service does the request.
     */
    public static class NowCardPostTask extends AsyncTask<Void, Void, Void> {

        Context context;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPostStarted(aVoid);
        }

        @Override
        protected Void doInBackground(Void... args) {

                try {
                    Bundle bundle = new Bundle();
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("user", AppState.cookBookId);
                    paramsMap.put("devid", AppState.deviceId);
                    // The map goes into the bundle under "params"; intent.putExtras copies that
                    // bundle into the intent before the service starts.
                    bundle.putSerializable("params", paramsMap);
                    Intent intent = new Intent(context, HttpPostService.class);
                    intent.putExtra("method", "http://www.service.example/oauth/index1.php");
                    intent.putExtra("user", AppState.cookBookId);
                    paramsMap.put("devid", AppState.deviceId);
                    intent.putExtras(bundle);
                    context.startService(intent);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            return null;
        }

        /**
         * Empty hook called from onPostExecute.
         */
        protected void onPostStarted(Void result)
        {

        }

        public NowCardPostTask(Context context)
        {
            this.context = context;
        }
    }

    /**
     * Runs GCM registration off the UI thread. With no stored registration ID it asks GCM to
     * register with the sender ID. With an ID that the server has not yet recorded, it sends that
     * ID through DeviceRegistrationHelper.
     */
    public class GcmRegisterTask extends AsyncTask<Void, Void, Void> {

        Context context;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            clearRegistrationTask(aVoid);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try{
                // GCMRegistrar throws here when the device or the manifest does not support GCM;
                // the catch below logs it and ends the task.
                GCMRegistrar.checkDevice(context);
                GCMRegistrar.checkManifest(context);
                final String regId = GCMRegistrar.getRegistrationId(context);
                if (regId.isEmpty()) {
                    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
                } else {

                    if (!GCMRegistrar.isRegisteredOnServer(context)) {
                        DeviceRegistrationHelper.registerDevice(context, regId);
                    }
                }

            }catch(Exception ex){ex.printStackTrace();}

            return null;
        }

        /**
         * Runs from onPostExecute on the UI thread and clears the fragment's loadTask field.
         */
        protected void clearRegistrationTask(Void result)
        {
            loadTask =null;
        }

        public GcmRegisterTask(Context context)
        {
            this.context = context;
        }
    }

    /**
     * doInBackground reads the cached home JSON for the current language and builds the adapter.
     * Any exception on the way sets loadFailed instead of being thrown. showHomeData then attaches
     * the adapter or reports failure, and may fetch the page from the server.
     */
    public class HomeLoadTask extends AsyncTask<Void, Void, Void> {
        HomeAdapter adapter;
        /**
         * Stays "" unless the cache read gets as far as the version lookup; a non-empty value is
         * sent as hversion.
         */
        String cacheVersion = "";
        boolean loadFailed=false;

        @Override
        protected void onPreExecute() {

            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showHomeData(aVoid);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {

             // The store is closed after the try/catch, so it is closed both on success and after
             // any caught failure.
             recipeStore.open();
             String cacheData = recipeStore.getHomeJson(AppState.language);
             // A null, empty or literal "null" cache entry jumps to the catch and marks the load
             // failed.
             if(cacheData== null || cacheData.isEmpty() || cacheData.equals("null"))
                throw new Exception();
                JSONObject objJSON = new JSONObject(cacheData);
                // An empty JSON object is treated as having no cache too.
                if(objJSON.length()==0)
                    throw new Exception();
             cacheVersion = recipeStore.getHomeVersion(AppState.language);

                    ArrayList<String> imageCategories = new ArrayList<>();

                    ArrayList<String> superCats = new ArrayList<>();
                    ArrayList<Integer> superPositions = new ArrayList<>();

            // "categories" is required: a missing key throws and fails the whole load, unlike the
            // optional keys below.
            JSONArray categoryArray = objJSON.getJSONArray("categories");

            int superStart = 3;
             try{
                 superStart = Integer.parseInt(objJSON.getString("startSuper"));
             }catch(Exception ex){}
             JSONArray sCatArray=null;
             try{
                 sCatArray = objJSON.getJSONArray("scategories");
             }
             catch(Exception ex){}
            // Caps the number of plain categories; super categories come on top of it.
            int maxSize = AppState.categoryLimit;
            if(sCatArray!=null){

                    try{
                        for (int i = 0; i < sCatArray.length(); i++)
                        {
                            superCats.add(sCatArray.getString(i));
                        }
                    }catch(JSONException ex){ex.printStackTrace();}

            }
            int catCounter=0;
            int sCatCounter=0;

             // Each pass adds one category and, from index superStart on at even k, first slips
             // in a super category while any remain. With superStart 3 and two super
             // categories: c0 c1 c2 c3 S0 c4 S1 c5 c6 ..., so one super category per two
             // categories, never before the third.
             for (int k = 0; k < categoryArray.length() && k<maxSize;) {

                 try{
                    // Reaching here with k below superStart puts no super category in; an
                    // absent or unparsable startSuper keeps the default of 3.
                    if(k>=superStart && k%2==0 && sCatCounter<superCats.size())
                    {
                        imageCategories.add(superCats.get(sCatCounter));
                        superPositions.add(imageCategories.size()-1);
                        sCatCounter++;

                    }
                 }
                 catch(Exception ex){ex.printStackTrace();}

                     // k and catCounter always move together, so this reads the k-th category; the
                     // loop bound keeps it inside categoryArray and at most AppState.categoryLimit
                     // categories are taken, not counting super categories.
                     imageCategories.add(categoryArray.getString(catCounter));

                 catCounter++;
                 k++;
             }

                        // Loads RecipeCategory rows for the collected names; an empty result fails
                        // the load.
                        ArrayList<RecipeCategory> list = recipeStore.getCategories(imageCategories);
                        if(list.size()==0)
                            throw new Exception();
                        ArrayList<Integer> itemTypes = new ArrayList<>();
                        ArrayList<Integer> itemPositions = new ArrayList<>();
                        // Each RecipeCategory becomes one type-3 row, numbered 0 to length-1 in
                        // itemPositions.
                        int length = list.size() ;
                        int numHeaders=0;
                        int bannerIndex = 0;
                        JSONArray heroArray = null;
                        try{
                            heroArray = objJSON.getJSONArray("heroes");
                        // heroArray.toString() of any JSONArray is at least "[]", so a present
                        // "heroes" key always adds the row, even when it is empty.
                        if(heroArray!=null && !heroArray.toString().isEmpty())
                        {
                            // Type 1 is the hero row, always first when heroes are present; a
                            // missing "heroes" key throws and leaves heroArray null, adding no row.
                            itemTypes.add(1);
                            itemPositions.add(0);
                            numHeaders++;
                        }}catch(Exception ex){ex.printStackTrace();}

                        JSONArray topChipArray=null;
                        try{
                        topChipArray  = objJSON.getJSONArray("topChips");
                        if (topChipArray != null && !topChipArray.toString().isEmpty()) {

                            // Top chips go two to a row. For example, 5 chips give 2 type-2 rows
                            // at positions 0 and 1, and the fifth chip gets no row.
                            numHeaders += (topChipArray.length() / 2);
                            for (int i = 0; i < topChipArray.length() / 2; i++) {

                                itemTypes.add(2);
                                itemPositions.add(i);
                            }
                        }}catch(Exception ex){ex.printStackTrace();}


                        // Banner entries map "category" to cuisine, "img" to category, "name" to
                        // query, "premiumflag" to sortOrder, and a "displayflag" of "false" to
                        // enabled true. A missing img or category throws and skips that entry.
                        ArrayList<RecipeFilter> banners=new ArrayList<RecipeFilter>();
                        ArrayList<RecipeFilter> dockedBanners = new ArrayList<RecipeFilter>();
                        JSONArray bannerArray=null;
                        try {
                            bannerArray = objJSON.getJSONArray("banners");
                            if (bannerArray != null) {
                                int bcount = bannerArray.length();
                                for (int ix = 0; ix < bcount; ix++) {
                                    try {
                                       JSONObject jsonObj = bannerArray.getJSONObject(ix);
                                       RecipeFilter filterObj = new RecipeFilter();
                                       filterObj.setCuisine(jsonObj.getString("category"));
                                       filterObj.setCategory(jsonObj.getString("img"));
                                        try{
                                        if(jsonObj.has("displayflag") && jsonObj.getString("displayflag") != null && jsonObj.getString("displayflag").equals("false"))
                                        {
                                            filterObj.setEnabled(true);
                                        }}catch(Exception ex){}
                                        try{
                                        if(jsonObj.has("premiumflag") && jsonObj.getString("premiumflag") != null && !jsonObj.getString("premiumflag").isEmpty())
                                        {
                                            filterObj.setSortOrder(jsonObj.getString("premiumflag"));
                                        }}catch(Exception ex){}
                              try{
                                       filterObj.setQuery(jsonObj.getString("name"));
                              }catch(Exception ex){ex.printStackTrace();}



                                        // a flagged banner is shown only when its flag matches the premium state
                                        try {
                                            // A sortOrder other than empty, "all", "premium" or
                                            // "nonpremium" drops the banner; an exception while
                                            // checking keeps it.
                                            if (filterObj.getSortOrder() != null && !filterObj.getSortOrder().isEmpty() && !filterObj.getSortOrder().equals("all")) {
                                                if (filterObj.getSortOrder().equals("premium") && (AppState.cookbookPremium || AppState.referalPremium))
                                                    banners.add(filterObj);
                                                else if (filterObj.getSortOrder().equals("nonpremium") && !AppState.cookbookPremium && !AppState.referalPremium)
                                                    banners.add(filterObj);
                                            } else banners.add(filterObj);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            banners.add(filterObj);
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();

                                    }
                                }
                            }

                    }catch (Exception ex){ex.printStackTrace();}

                        // numHeaders counts all item rows. After each odd index a banner row
                        // follows while banners remain. For example, 5 categories and 1 banner
                        // give types 3,3,4,3,3,3; with 2 banners they give 3,3,4,3,3,4,3.
                        numHeaders = numHeaders + length;
                        for (int i = 0; i < length; i++) {
                            itemTypes.add(3);
                            itemPositions.add(i);
                            if (i % 2 != 0 && bannerIndex < banners.size()) {
                                numHeaders++;
                                itemTypes.add(4);
                                // bannerIndex is the index into banners, so after this loop it equals the
                                // number of banners placed between categories.
                                itemPositions.add(bannerIndex);
                                bannerIndex++;
                            }
                        }

                    try {
                        // Docked banners are parsed and filtered exactly like the banners above,
                        // but into dockedBanners; a missing "dockedbanners" key only logs.
                        JSONArray dockedArray = objJSON.getJSONArray("dockedbanners");
                        if (dockedArray != null) {

                            int dockedCount = dockedArray.length();
                            for (int ix = 0; ix < dockedCount; ix++) {
                                try {
                                    JSONObject jsonObj = dockedArray.getJSONObject(ix);
                                    RecipeFilter filterObj = new RecipeFilter();
                                    filterObj.setCategory(jsonObj.getString("img"));
                                    filterObj.setCuisine(jsonObj.getString("category"));
                                    try {
                                        if (jsonObj.has("displayflag") && jsonObj.getString("displayflag") != null && jsonObj.getString("displayflag").equals("false")) {
                                            filterObj.setEnabled(true);
                                        }
                                    } catch (Exception ex) {ex.printStackTrace();}
                                    try {
                                        if (jsonObj.has("premiumflag") && jsonObj.getString("premiumflag") != null && !jsonObj.getString("premiumflag").isEmpty()) {
                                            filterObj.setSortOrder(jsonObj.getString("premiumflag"));
                                        }
                                    } catch (Exception ex) {}
                                    try {
                                        filterObj.setQuery(jsonObj.getString("name"));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    try {
                                        if (filterObj.getSortOrder() != null && !filterObj.getSortOrder().isEmpty() && !filterObj.getSortOrder().equals("all")) {
                                            if (filterObj.getSortOrder().equals("premium") && (AppState.cookbookPremium || AppState.referalPremium))
                                                dockedBanners.add(filterObj);
                                            else if (filterObj.getSortOrder().equals("nonpremium") && !AppState.cookbookPremium && !AppState.referalPremium)
                                                dockedBanners.add(filterObj);
                                        } else dockedBanners.add(filterObj);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        dockedBanners.add(filterObj);
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    catch(Exception ex){ex.printStackTrace();}

                        // Docked banners are inserted into banners at index bannerIndex, straight after
                        // the ones already placed, and get trailing rows at the list end; each
                        // row's position stays equal to its index in banners.
                        try{
                            if(banners != null && dockedBanners!=null) {
                                int dockedBannerSize = dockedBanners.size();
                                if (dockedBannerSize > 0) {
                                    for (int dc = 0; dc < dockedBannerSize; dc++) {
                                        numHeaders++;
                                        itemTypes.add(4);
                                        itemPositions.add(bannerIndex);
                                        banners.add(bannerIndex, dockedBanners.get(dc));
                                        bannerIndex++;
                                    }
                                }
                            }
                        }catch (Exception ex){ex.printStackTrace();}

                        // numHeaders can only be lowered to the number of rows actually listed,
                        // never raised, so the adapter never gets a count above itemTypes.size().
                        if (itemTypes.size() != numHeaders) {
                            if (itemTypes.size() < numHeaders)
                                numHeaders = itemTypes.size();
                        }
                        float dpHeight = 0;
                        int screenWidthDp = 0;
                        LayoutInflater inflater=null;
                        try
                        {
                            // If the context lookup throws, inflater stays null and screenWidthDp
                            // stays 0 when passed to the adapter.
                            final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                            // Pixels divided by density give dp. For example, 1080 px wide at
                            // density 3.0 gives screenWidthDp 360.
                            dpHeight = displayMetrics.heightPixels / displayMetrics.density;
                            final float screenWidth = displayMetrics.widthPixels / displayMetrics.density;
                            screenWidthDp = Math.round(screenWidth);
                            inflater = (LayoutInflater)getContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        }
                        catch(Exception ex){ex.printStackTrace();}
                        // The adapter is built on the background thread but attached only in
                        // showHomeData on the UI thread.
                        adapter = new HomeAdapter(heroArray, topChipArray, list, banners, numHeaders, itemTypes, itemPositions, HomeFragment.this.topChipColors,
                                HomeFragment.this.getRegularTypeface(), HomeFragment.this.getRegularTypeface(), HomeFragment.this.getMediumTypeface(), getActivity().getSupportFragmentManager(), imageLoader, inflater, screenWidthDp, getContext(), false);

            }
            catch (Exception ex)
            {
                // Any failure above, including a missing key, an empty store result or a detached
                // fragment, ends up here; adapter then stays null.
                loadFailed = true;
                ex.printStackTrace();
            }
            recipeStore.close();
            return null;
        }


        /**
         * Runs on the UI thread. On success it shows the list, hides the progress wheel and, the
         * first time with network, starts the activity's startup work. On failure it calls the
         * activity's failure hook and keeps the wheel visible. Either way it then may request the
         * page from the server.
         */
        protected  void showHomeData(Void result) {

            try {
                    if (!loadFailed){

                        recyclerView.addOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
                        recyclerView.setAdapter(adapter);
                        progressWheel.setVisibility(View.GONE);

                        try
                        {
                            // runStartupTasks is cleared before the tasks start, so they run once
                            // while it stays false, even if some of them throw.
                            if(AppState.runStartupTasks && AppState.isNetworkConnected(getActivity(), true)) {
                                AppState.runStartupTasks=false;
                                // The search tutorial is shown when its tip is due and
                                // totalAppLoad is not 2, and the preference then stops it from
                                // showing again.
                                if(AppState.shouldShowTip("search") && AppState.totalAppLoad!=2)
                                {
                                    ((MainActivity) getActivity()).showTutorial();
                                    AppState.prefs.edit().putBoolean("showSearchTip", false).apply();
                                }
                                try
                                { ((MainActivity)getActivity()).fetchPremiumFeatures();}
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                                try {
                                    ((MainActivity) getActivity()).firstSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }catch(Exception ex){ex.printStackTrace();}
                                 try {
                                         ((MainActivity) getActivity()).splashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                 }catch(Exception ex){ex.printStackTrace();}

                                 try{
                                   ((MainActivity) getActivity()).fetchSearchPredictions();}
                                  catch(Exception ex){ex.printStackTrace();}
                                try {
                                    ((MainActivity) getActivity()).fetchRemoteConfig();
                                }catch(Exception ex){ex.printStackTrace();}
                                try {
                                    ((MainActivity) getActivity()).fetchReferral();
                                }catch(Exception ex){ex.printStackTrace();}
                                try {
                                    fetchAdCheck();
                                }  catch(Exception ex){ex.printStackTrace();}
                            }
                        }
                        catch(Exception ex) {ex.printStackTrace();}
                    }
                    else {
                        try{
                        ((MainActivity)getActivity()).onHomeLoadFailed();
                         }catch(Exception ex){ex.printStackTrace();}
                        progressWheel.setVisibility(View.VISIBLE);
                    }
                    // The server is asked after a failed cache load, or on the first successful
                    // one in the process. pageLoaded becomes true only after a success, so every
                    // failed load asks again and later successful ones do not.
                    if(loadFailed || !pageLoaded) {
                        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                        url += "?page=home&type=home";
                        if(cacheVersion!=null && !cacheVersion.isEmpty())
                            url = url + "&hversion="+cacheVersion;
                        url +=  appState.buildQueryStringAmp();
                        fetchHomePage(url, cacheVersion, loadFailed);
                        if(!loadFailed)
                            pageLoaded = true;
                    }

            }
            catch (Exception ex)
            {
                // A throw anywhere above, such as a null progress wheel, shows the no-connection
                // dialog, but only while the fragment is attached to an activity.
                ex.printStackTrace();
                if(getActivity()!=null) {
                    createNoConnectionDialog().show();
                }

            }
        }
    }
}
