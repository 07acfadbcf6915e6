package com.garrivia.japaneserecipes.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quinny898.library.persistentsearch.SearchBox;
import com.garrivia.japaneserecipes.OtherFragments.FeedbackFragment;
import com.garrivia.japaneserecipes.OtherFragments.MealPlannerFragment;
import com.garrivia.japaneserecipes.OtherFragments.SettingsFragment;
import com.garrivia.japaneserecipes.OtherFragments.WebViewFragment;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppConfig;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.helpers.UrlPatterns;
import com.garrivia.japaneserecipes.imageSubmission.ImageSubmissionFragment;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.ui.CategoryListFragment;
import com.garrivia.japaneserecipes.ui.GridFragment;
import com.garrivia.japaneserecipes.ui.HomeFragment;
import com.garrivia.japaneserecipes.ui.LanguageFragment;
import com.garrivia.japaneserecipes.ui.PremiumFragment;
import com.garrivia.japaneserecipes.ui.RecipeFragment;
import com.garrivia.japaneserecipes.ui.ShoppingListFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The app's one screen host: the drawer, toolbar and home search box around the fragment
 * container, and what the screens share: links, messages, search, sign-in, premium, ads,
 * referrals and the startup requests.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The base address of the data requests, kept Base64-encoded. Each request decodes it and
     * appends its "?type=..." and the common query string.
     */
    static final String DATA_URL = "aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=";
    /**
     * Request codes: sign-in and purchase are matched in onActivityResult, storage in
     * onRequestPermissionsResult.
     */
    static final int RC_SIGN_IN = 9001;
    static final int RC_PURCHASE = 1001;
    static final int RC_STORAGE = 331;

    /**
     * The activity in front, for the static link router's actions that need one.
     */
    static MainActivity current;

    public AppState appState;
    AppConfig appConfig;

    public Toolbar toolbar;
    public SearchBox searchBox;
    public NavigationView navigationView;
    public FloatingActionButton mainFab;
    public FloatingActionButton voiceFab;
    public PopupWindow tutorialOverlay;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    boolean searchActive;
    boolean searchVisible;

    public FirebaseAnalytics firebaseAnalytics;
    public GoogleApiClient appIndexClient;
    FirebaseRemoteConfig remoteConfig;
    ImageLoader imageLoader;

    public IInAppBillingService billingService;
    BillingServiceConnection billingConnection;

    InterstitialAd interstitialAd;
    boolean interstitialDisplayed;
    public static boolean interstitialShown;
    /**
     * Static, so the counts carry over to a recreated activity.
     */
    public static int primaryAdCounter;
    public static int secondaryAdCounter;
    public AdSize bannerAdSize;

    CallbackManager callbackManager;
    FacebookTokenTracker facebookTokenTracker;
    GoogleApiClient googleApiClient;
    Dialog loginDialog;
    View googleSignInButton;
    View googleSignOutButton;
    String signUpParams = "";

    public SplashTask splashTask;
    public FirstSyncTask firstSyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created first: the fragments and helpers read it as soon as they exist.
        appState = new AppState(this, appConfig);
        // Set before any fragment or link can need it. onDestroy clears it only while it still
        // points here.
        current = this;
        // Before super.onCreate and setContentView, so the views inflate in the saved language.
        applyLanguage();
        // The SDK is initialised before its callback manager and token tracker are made.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        facebookTokenTracker = new FacebookTokenTracker(this);
        super.onCreate(savedInstanceState);

        // The loader is a process-wide singleton. It is set up once, by the first activity
        // created, with memory and disk caching as the default for every display.
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options).build());
        }
        imageLoader = ImageLoader.getInstance();

        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The premium offer line in the drawer header opens the premium screen over the current
        // one.
        navigationView.getHeaderView(0).findViewById(R.id.header_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                showFragment(new PremiumFragment(), getString(R.string.premium_title), getSupportFragmentManager(), false);
            }
        });
        mainFab = (FloatingActionButton) findViewById(R.id.mainFab);
        voiceFab = (FloatingActionButton) findViewById(R.id.voiceFab);
        searchBox = (SearchBox) findViewById(R.id.searchbox);
        searchBox.setMenuListener(new SearchMenuListener(this));
        // The suggestions are read off the main thread. The box gets its search listener only once
        // they are in.
        new SearchHistoryLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        appIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()).build();
        remoteConfig = FirebaseRemoteConfig.getInstance();

        bannerAdSize = new AdSize(320, 100);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_admob_id));
        interstitialAd.setAdListener(new AdStateListener(this));
        loadInterstitialAd();

        // An AsyncTask can be executed only once, so each run needs a fresh instance.
        splashTask = new SplashTask();
        firstSyncTask = new FirstSyncTask();

        // If binding throws, the app runs without billing, and checkSubscriptions leaves premium
        // as it is. onDestroy's unbind failure is caught there.
        try {
            Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            billingIntent.setPackage("com.android.vending");
            billingConnection = new BillingServiceConnection(this);
            bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateProfileViews(AppState.loggedIn);

        // Only on a fresh start; after a recreation the fragment manager restores the screens
        // itself.
        if (savedInstanceState == null) {
            // The language is chosen on the first run; LanguageFragment clears "firstrun".
            if (AppState.prefs.getBoolean("firstrun", true))
                showFragment(new LanguageFragment(), getString(R.string.language_title), getSupportFragmentManager(), true);
            else
                showFragment(new HomeFragment(), getString(R.string.home), getSupportFragmentManager(), true);
            // Links from notifications and from a finished import open over the first screen.
            String deeplink = getIntent().getStringExtra("deeplinkURL");
            if (deeplink != null && !deeplink.isEmpty()) {
                String title = getIntent().getStringExtra("tag");
                // The router reaches this activity through current, set above.
                openDeepLink(deeplink, title == null ? "" : title, getSupportFragmentManager(), false);
                // Now, while the first screen is only created: the linked one replaces it before
                // it shows (its view, home's buttons among it, is never made).
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * Applies the saved language ("lang"); "en" keeps the device's locale.
     */
    private void applyLanguage() {
        try {
            String lang = AppState.prefs.getString("lang", "en");
            // A copy of the current configuration, so only the locale changes.
            Configuration config = new Configuration(getBaseContext().getResources().getConfiguration());
            config.locale = lang.equals("en") ? Locale.getDefault() : new Locale(lang);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            facebookTokenTracker.stopTracking();
            if (billingConnection != null)
                unbindService(billingConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (current == this)
            current = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then an open search, and only then leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else if (searchActive)
            searchBox.closeSearch();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While its indicator is shown, the toggle consumes the home button.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        // With the drawer indicator off, the home button goes back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        FragmentManager fm = getSupportFragmentManager();
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // Back to the home screen at the bottom of the stack, or a new one after the language
            // screen of the first run.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (!(fm.findFragmentById(R.id.frame_container) instanceof HomeFragment))
                showFragment(new HomeFragment(), getString(R.string.home), fm, true);
        } else if (id == R.id.nav_language)
            showFragment(new LanguageFragment(), getString(R.string.language_title), fm, false);
        else if (id == R.id.nav_shoppinglist)
            showFragment(new ShoppingListFragment(), AppState.shoppingListTag, fm, false);
        else if (id == R.id.nav_mealplan)
            showFragment(new MealPlannerFragment(), AppState.mealPlanTag, fm, false);
        else if (id == R.id.nav_imageUploads)
            showFragment(new ImageSubmissionFragment(), getString(R.string.imageupload_title), fm, false);
        else if (id == R.id.nav_settings)
            showFragment(new SettingsFragment(), getString(R.string.menu_settings), fm, false);
        // True marks the item as the selected one.
        return true;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    // ---- screens and links

    /**
     * Puts the fragment in frame_container under the tag. With clearBackStack the screens below
     * are dropped and the fragment becomes the bottom screen; otherwise back returns from it.
     */
    public static void showFragment(Fragment fragment, String tag, FragmentManager fm, boolean clearBackStack) {
        // The pop and the replace are both queued, and they run in that order, so the new fragment
        // lands on an empty stack.
        if (clearBackStack)
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fm.beginTransaction();
        try {
            // Set before replace, as the animations apply only to the operations that follow.
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        transaction.replace(R.id.frame_container, fragment, tag);
        if (!clearBackStack)
            transaction.addToBackStack(tag);
        // commit throws IllegalStateException once the activity has saved its state.
        transaction.commit();
    }

    /**
     * The in-app link router: the UrlPatterns marker in the link picks the action and the text
     * after the marker is its value. Web pages and actions are tried before screens, because a
     * page's own address may hold a screen's marker. The clickable flag is not used.
     */
    public static void openDeepLink(String link, String title, FragmentManager fm, boolean clickable) {
        // Null when no MainActivity exists. The branches that call its methods then throw, and the
        // catch below ends them.
        MainActivity activity = current;
        if (title == null)
            title = "";
        // A failed tracking call must not stop the link from opening.
        try {
            AppState.trackEvent("Deeplink", link, title, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (UrlPatterns.openUrlExternallyPattern.matcher(link).find()) {
                AppState.openUrl(after(UrlPatterns.openUrlExternallyPattern, link), activity);
            } else if (UrlPatterns.openUrl2Pattern.matcher(link).find()) {
                showFragment(webPage(after(UrlPatterns.openUrl2Pattern, link), title, true, false), title, fm, false);
            } else if (UrlPatterns.openUrlPattern.matcher(link).find()) {
                showFragment(webPage(after(UrlPatterns.openUrlPattern, link), title, false, false), title, fm, false);
            } else if (UrlPatterns.referralUrlPattern.matcher(link).find()) {
                showFragment(webPage(after(UrlPatterns.referralUrlPattern, link), title, false, true), title, fm, false);
            } else if (UrlPatterns.makeOfflinePattern.matcher(link).find()) {
                activity.makeOffline(after(UrlPatterns.makeOfflinePattern, link));
            } else if (UrlPatterns.deleteOfflinePattern.matcher(link).find()) {
                String slug = after(UrlPatterns.deleteOfflinePattern, link);
                activity.appState.dataStore.deleteOfflineCategory(slug);
                activity.showSnackbar(slug + " " + activity.getString(R.string.offline_deleted), false, null, "", "");
            } else if (UrlPatterns.setPreferencePattern.matcher(link).find()) {
                // setpreference/<key>/<true|false>: only a switch already stored as one; other
                // settings (trial counts among them) are left as they are, and so are the premium
                // switches, which only the purchase, premium info and referral set.
                String[] setting = after(UrlPatterns.setPreferencePattern, link).split("/");
                if (setting.length == 2 && (setting[1].equals("true") || setting[1].equals("false"))
                        && AppState.prefs.getAll().get(setting[0]) instanceof Boolean
                        && !setting[0].toLowerCase().contains("premium"))
                    AppState.prefs.edit().putBoolean(setting[0], Boolean.parseBoolean(setting[1])).apply();
            } else if (UrlPatterns.sharePattern.matcher(link).find()) {
                shareWithApps(activity, after(UrlPatterns.sharePattern, link));
            } else if (UrlPatterns.appInvitesPattern.matcher(link).find()) {
                shareWithApps(activity, activity.getString(R.string.share_url_with_invite) + AppState.inviteCode);
            } else if (UrlPatterns.imageUploadsPattern.matcher(link).find()) {
                Fragment fragment = new ImageSubmissionFragment();
                Bundle args = new Bundle();
                args.putString("imageurl", after(UrlPatterns.imageUploadsPattern, link));
                fragment.setArguments(args);
                showFragment(fragment, title, fm, false);
            } else if (UrlPatterns.catlistPattern.matcher(link).find()) {
                // catlist/<list>: the list's name, "catlist" when none is given.
                Fragment fragment = new CategoryListFragment();
                Bundle args = new Bundle();
                String list = after(UrlPatterns.catlistPattern, link);
                if (!list.isEmpty())
                    args.putString("title", list);
                fragment.setArguments(args);
                showFragment(fragment, title, fm, false);
            } else if (UrlPatterns.category2Pattern.matcher(link).find()) {
                showFragment(grid(after(UrlPatterns.category2Pattern, link), title, "category"), title, fm, false);
            } else if (UrlPatterns.categoryPattern.matcher(link).find()) {
                showFragment(grid(after(UrlPatterns.categoryPattern, link), title, "category"), title, fm, false);
            } else if (UrlPatterns.searchPattern.matcher(link).find()) {
                String term = after(UrlPatterns.searchPattern, link);
                showFragment(grid(term, term, "search"), term, fm, false);
            } else if (UrlPatterns.recipePattern.matcher(link).find()) {
                // Only the code is known here; RecipeFragment gets a Recipe holding just that.
                Recipe recipe = new Recipe();
                recipe.setRecipeCode(after(UrlPatterns.recipePattern, link));
                Fragment fragment = new RecipeFragment();
                Bundle args = new Bundle();
                args.putSerializable("recipe", recipe);
                fragment.setArguments(args);
                showFragment(fragment, recipe.getRecipeCode(), fm, false);
            } else if (link.contains("/premium")) {
                showFragment(new PremiumFragment(), title, fm, false);
            } else if (link.contains("/viewforks")) {
                // A finished import: the forks, under the tag it was made with.
                showFragment(grid("forks", title.isEmpty() ? "forks" : title, "forks"), title, fm, false);
            } else if (link.contains("/feedback")) {
                showFragment(new FeedbackFragment(), activity.getString(R.string.feedback_title), fm, false);
            } else if (link.contains("://")) {
                showFragment(webPage(link, title, false, false), title, fm, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text after the first match of the marker. It is "" when the marker is absent or ends the
     * link. For a marker "/s/", "a/s/b/s/c" gives "b/s/c".
     */
    private static String after(Pattern pattern, String link) {
        String[] parts = pattern.split(link, 2);
        return parts.length > 1 ? parts[1] : "";
    }

    private static Fragment webPage(String url, String title, boolean params, boolean referral) {
        Fragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        // The title is passed only when it is non-empty, so the fragment can tell that none was
        // given.
        if (title != null && !title.isEmpty())
            args.putString("title", title);
        args.putBoolean("params", params);
        args.putBoolean("referal", referral);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A recipe grid: type "category", "search" or "forks". As on the home page, the category's
     * title is the key asked for and its slug the name shown.
     */
    private static Fragment grid(String key, String name, String type) {
        RecipeCategory category = new RecipeCategory();
        category.setTitle(key);
        // An empty name falls back to the key: grid("ramen", "", "search") shows "ramen".
        category.setSlug(name == null || name.isEmpty() ? key : name);
        Fragment fragment = new GridFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public static void shareWithApps(Activity activity, String text) {
        // The activity may be null when called from the link router; the exception is caught here.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.Share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a category for offline reading: its list, then its recipes (RecipeListHandler).
     * The category is kept by its key, as its grids ask for it (grid()).
     */
    void makeOffline(String slug) {
        RecipeCategory category = new RecipeCategory();
        category.setSlug(slug);
        category.setTitle(slug);
        // The one-argument URLEncoder.encode uses the platform's default charset, which is UTF-8
        // on Android.
        String url = new String(Base64.decode(DATA_URL, Base64.DEFAULT)) + "?type=category&page=" + URLEncoder.encode(slug)
                + appState.buildQueryStringAmp();
        appState.getAsyncClient().get(url, new RecipeListHandler(this, category, true));
    }

    public void fetchResponse(String url, boolean loadImages) {
        appState.getAsyncClient().get(url, new RecipeCacheHandler(this, loadImages));
    }

    /**
     * A snackbar over the screen; with withAction, its button opens the fragment under the tag.
     */
    public void showSnackbar(String message, boolean withAction, Fragment fragment, String actionLabel, String tag) {
        // Snackbar.make throws when no suitable parent view is found, for example when the
        // coordinator is gone.
        try {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), message, Snackbar.LENGTH_LONG);
            // An action needs a fragment; without one, the bar shows only the message.
            if (withAction && fragment != null)
                snackbar.setAction(actionLabel == null ? "" : actionLabel, new FragmentOpenListener(this, fragment, tag));
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMessage(String message, boolean withAction, Fragment fragment, String actionLabel, String tag) {
        showSnackbar(message, withAction, fragment, actionLabel, tag);
    }

    /**
     * Retry runs the new-app query again when online; exit closes the app.
     */
    AlertDialog createNoConnectionDialog() {
        // Cancelable, so back dismisses the dialog with neither retry nor exit.
        return new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new NewAppClickListener(this))
                .setNegativeButton(getString(R.string.exit), new ExitClickListener(this))
                .create();
    }

    /**
     * The cached home page could not be shown; HomeFragment fetches it from the server next.
     */
    public void onHomeLoadFailed() {
        AppState.trackEvent("HomePage", "Cached home failed", "Language- " + AppState.language, false);
    }

    /**
     * The search tip under the search box, until it is tapped or the search opens.
     */
    public void showTutorial() {
        try {
            TextView tip = new TextView(this);
            tip.setText(R.string.search_tip);
            tip.setTextColor(Color.WHITE);
            tip.setBackgroundColor(getResources().getColor(R.color.cookbook_primary_dark));
            // Padding in pixels, not dp.
            tip.setPadding(32, 24, 32, 24);
            tutorialOverlay = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is what lets an outside touch dismiss the window on older
            // platforms.
            tutorialOverlay.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tutorialOverlay.setOutsideTouchable(true);
            tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialOverlay.dismiss();
                }
            });
            tutorialOverlay.showAsDropDown(searchBox);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The upload dialog is already open; without storage the photo can't be sent.
        if (requestCode == RC_STORAGE && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED))
            showSnackbar(getString(R.string.storage_permission_needed), false, null, "", "");
    }

    // ---- search

    /**
     * Opens the search results for the term. The flags only label the tracking event.
     */
    void performSearch(String term, boolean voice, boolean suggestion) {
        try {
            AppState.trackEvent("Search", term, "voice- " + voice + " suggestion- " + suggestion, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showFragment(grid(term, term, "search"), term, getSupportFragmentManager(), false);
    }

    /**
     * Offers the term among the search box's suggestions; false when there is nothing to add.
     */
    public boolean addSearchHistory(String term) {
        // Blank terms are refused, and so is any call before the box exists. Only the box is
        // updated; the search store is not written here.
        if (term == null || term.trim().isEmpty() || searchBox == null)
            return false;
        searchBox.addSearchable(term);
        return true;
    }

    public void fetchSearchPredictions() {
        String url = new String(Base64.decode(DATA_URL, Base64.DEFAULT)) + "?type=keywords" + appState.buildQueryStringAmp();
        // The stored keywords version goes to the handler, or 0 when none has been saved yet.
        appState.getAsyncClient().get(url, new SearchKeywordsHandler(this, AppState.prefs.getInt("searchKeywordsVersion", 0)));
    }

    /**
     * Fills the search box's suggestions with past searches and the server's keywords, and
     * listens to the box.
     */
    public class SearchHistoryLoader extends AsyncTask<Void, Void, ArrayList<String>> {
        final MainActivity mainActivity = MainActivity.this;

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            try {
                // A failed read gives an empty list, so onPostExecute still attaches the listener.
                return appState.searchStore.getSuggestions();
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> suggestions) {
            for (String term : suggestions)
                searchBox.addSearchable(term);
            searchBox.setSearchListener(new SearchBoxListener(this));
        }
    }

    // ---- startup requests

    /**
     * Asks the server about a new app to offer. A reply naming another app's "package" shows its
     * "text"; NewAppClickListener then runs the query again and opens the app's store page.
     */
    public class SplashTask extends AsyncTask<Void, Void, Void> {
        String jsonResponse;
        String query = "?type=newApp";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = new String(Base64.decode(DATA_URL, Base64.DEFAULT)) + query + appState.buildQueryStringAmp();
                // The client is synchronous: its handler has run when doInBackground returns,
                // before onPostExecute reads the reply.
                appState.getSyncClient().get(url, new StringResponseHandler(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The package named in the reply. It is "" when there is none, when the reply doesn't
         * parse (null included), or when it names this app.
         */
        String newAppPackage() {
            try {
                String app = new JSONObject(jsonResponse).optString("package");
                return app.equals(getPackageName()) ? "" : app;
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A dialog must not be shown on a finishing activity.
                if (!newAppPackage().isEmpty() && !isFinishing())
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(new JSONObject(jsonResponse).getString("text"))
                            .setPositiveButton(getString(R.string.ok_button), new NewAppClickListener(MainActivity.this))
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the given query and, instead of the dialog, opens the store page of the app in the
     * reply.
     */
    public class AppQueryTask extends SplashTask {
        AppQueryTask(String query) {
            this.query = query;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!newAppPackage().isEmpty())
                AppState.openUrl("market://details?id=" + newAppPackage(), MainActivity.this);
        }
    }

    /**
     * Sends the favourite changes the server has not confirmed yet (a failed save leaves them
     * unsynced) and marks each one synced once the server takes it.
     */
    public class FirstSyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // One request per unsynced change; the synchronous client finishes each before the
                // next starts.
                for (Map.Entry<String, Integer> change : appState.favouritesDb.getUnsyncedFavourites().entrySet()) {
                    final Recipe recipe = new Recipe();
                    recipe.setRecipeCode(change.getKey());
                    final int fav = change.getValue();
                    String url = new String(Base64.decode(DATA_URL, Base64.DEFAULT)) + "?type=setFavourite&page=" + URLEncoder.encode(recipe.getRecipeCode())
                            + "&favstatus=" + fav + appState.buildQueryStringAmp();
                    appState.getSyncClient().get(url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Only a successful reply marks the change synced.
                            appState.favouritesDb.updateFavourite(recipe, fav, 1);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void fetchRemoteConfig() {
        // 3600 seconds: values fetched less than an hour ago are used without a new request.
        remoteConfig.fetch(3600).addOnCompleteListener(new RemoteConfigListener(this));
    }

    /**
     * Without a referral key the server is asked for one; with one, for the installs made through
     * it, which may grant referral premium (while none is held).
     */
    public void fetchReferral() {
        // The referral service's address, decoded on each call. Flag 0 is Base64.DEFAULT.
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9yZWZlcnJhbC9yZWZlcnJhbC5waHA=", 0));
        if (AppState.referalId.isEmpty())
            appState.getAsyncClient().get(url + appState.buildQueryString(), new ReferralResponseHandler(this));
        else if (!AppState.referalPremium)
            appState.getAsyncClient().get(url + "?refKey=" + URLEncoder.encode(AppState.referalId) + appState.buildQueryStringAmp(),
                    new ReferralPremiumHandler(this));
    }

    // ---- premium

    static boolean isPremiumUser() {
        // Either a subscription or referral premium counts; ads and the offer line both check
        // this.
        return AppState.cookbookPremium || AppState.referalPremium;
    }

    /**
     * Premium comes only from the billing service's list of owned subscriptions; without the
     * service it stays as it is.
     */
    void checkSubscriptions() {
        try {
            if (billingService == null)
                return;
            // Billing API version 3, subscriptions only. The null continuation token reads just
            // the first page of results.
            Bundle owned = billingService.getPurchases(3, getPackageName(), "subs", null);
            if (owned.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                // Any owned subscription grants premium, and an empty or missing list takes it
                // away. A nonzero response code leaves premium as it was.
                AppState.cookbookPremium = items != null && !items.isEmpty();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Owned subscriptions first (a home that set up its banner before they were known drops it),
     * then the premium offer and features from the server.
     */
    public void fetchPremiumFeatures() {
        checkSubscriptions();
        // The home screen is found by the home string, the tag showFragment gave it.
        Fragment home = getSupportFragmentManager().findFragmentByTag(getString(R.string.home));
        if (AppState.cookbookPremium && home instanceof HomeFragment)
            ((HomeFragment) home).hideAds();
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvaWFwLnBocD90eXBlPWZlYXR1cmVz", Base64.DEFAULT))
                + appState.buildQueryStringAmp();
        appState.getAsyncClient().get(url, new PremiumInfoHandler(this));
    }

    /**
     * Shows the stored premium offer in the drawer header, unless the user has premium or none is
     * offered.
     */
    public class PremiumInfoLoader extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // The offer is stored under the current language. A missing record or key gives
                // null, which hides the line.
                return new JSONObject(appState.dataStore.read(AppState.language)).getString("oneliner");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String offer) {
            TextView offerView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.header_premium);
            boolean show = offer != null && AppState.cookbookPremiumOptionAvailable && !isPremiumUser();
            offerView.setText(offer);
            offerView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Starts the store's purchase of the subscription. Whatever the answer, only the billing
     * service's list of owned subscriptions sets premium.
     */
    public void launchPurchase(String productId) {
        try {
            // Without the service this throws and is caught, so nothing happens. The device id
            // goes as the developer payload.
            Bundle buyIntent = billingService.getBuyIntent(3, getPackageName(), productId, "subs", AppState.deviceId);
            int response = buyIntent.getInt("RESPONSE_CODE");
            AppState.trackEvent("Purchase", productId, "response- " + response, true);
            // 0 is the billing OK code.
            if (response == 0) {
                PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                // The outcome returns to onActivityResult under RC_PURCHASE.
                startIntentSenderForResult(pendingIntent.getIntentSender(), RC_PURCHASE, new Intent(), 0, 0, 0);
            } else if (response == 7) {
                // Already owned.
                onPurchaseChecked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Premium is read again from the owned list. Only when it is held are the welcome shown and
     * the offer line refreshed, which then hides.
     */
    private void onPurchaseChecked() {
        checkSubscriptions();
        if (AppState.cookbookPremium) {
            showSnackbar(getString(R.string.welcome_premium_confirm), false, null, "", "");
            new PremiumInfoLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // ---- ads

    void loadInterstitialAd() {
        if (!isPremiumUser())
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitialOrLoad() {
        if (isPremiumUser())
            return;
        if (interstitialAd.isLoaded() && !interstitialDisplayed) {
            interstitialShown = true;
            interstitialAd.show();
        } else loadInterstitialAd();
    }

    /**
     * Counts a screen and shows an interstitial once every maxAdCountOnline screens
     * (maxAdCountOffline offline). Returns whether the user has premium, who sees none.
     */
    public boolean maybeShowInterstitial() {
        if (isPremiumUser())
            return true;
        primaryAdCounter++;
        // With >=, an interval lowered in the meantime still triggers. With an interval of 5, the
        // 5th screen shows an ad and the count restarts at 0; an interval of 0 or less shows one
        // on every screen.
        if (primaryAdCounter >= adInterval()) {
            primaryAdCounter = 0;
            showInterstitialOrLoad();
        }
        return false;
    }

    /**
     * The same on the counter of recipes fetched from the server.
     */
    public boolean maybeShowInterstitialOnCount() {
        if (isPremiumUser())
            return true;
        secondaryAdCounter++;
        if (secondaryAdCounter >= adInterval()) {
            secondaryAdCounter = 0;
            showInterstitialOrLoad();
        }
        return false;
    }

    private int adInterval() {
        // The connection is checked at each count, so the interval follows it.
        return AppState.isNetworkConnected(this, false) ? AppState.maxAdCountOnline : AppState.maxAdCountOffline;
    }

    // ---- sign-in

    public void showLoginDialog() {
        try {
            // A new dialog on each call; the button fields then point at its views.
            loginDialog = new Dialog(this);
            loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loginDialog.setContentView(R.layout.login_dialog);
            LoginButton loginButton = (LoginButton) loginDialog.findViewById(R.id.fb_login_button);
            loginButton.setReadPermissions("public_profile", "email");
            loginButton.registerCallback(callbackManager, new FacebookLoginCallback(this));
            googleSignInButton = loginDialog.findViewById(R.id.google_sign_in);
            googleSignInButton.setOnClickListener(new HideLoginClickListener(this, loginButton));
            googleSignOutButton = loginDialog.findViewById(R.id.google_sign_out);
            googleSignOutButton.setOnClickListener(new ShowLoginClickListener(this, loginButton));
            loginDialog.findViewById(R.id.skip_sign_in).setOnClickListener(new SkipSignInListener(this));
            boolean google = AppState.prefs.getBoolean("google_logged_in", false);
            updateSignInButtons(google);
            // After a Google sign-in the Facebook button is hidden, but INVISIBLE keeps its space.
            // After a Facebook sign-in the Google button is removed.
            if (google)
                loginButton.setVisibility(View.INVISIBLE);
            else if (AppState.prefs.getBoolean("fb_logged_in", false))
                googleSignInButton.setVisibility(View.GONE);
            loginDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void signInWithGoogle() {
        // The result returns to onActivityResult under RC_SIGN_IN.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
    }

    void signOutGoogle() {
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new SignOutCallback(this));
    }

    private void onGoogleSignIn(GoogleSignInResult result) {
        if (!result.isSuccess()) {
            // Cancelled: the Facebook button comes back.
            if (loginDialog != null)
                loginDialog.findViewById(R.id.fb_login_button).setVisibility(View.VISIBLE);
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        // Both the Google flag and the general login flag are saved before the login state is
        // loaded again.
        AppState.prefs.edit().putBoolean("google_logged_in", true).putBoolean("logged_in", true).apply();
        appState.saveUserProfile(account.getDisplayName(), account.getEmail(), "", "");
        appState.loadLoginState();
        signUpParams = "?username=" + URLEncoder.encode(account.getDisplayName()) + "&platform_email=" + URLEncoder.encode(account.getEmail())
                + "&ID=" + URLEncoder.encode(account.getId()) + "&platform=Google" + appState.buildQueryStringAmp();
        new SignUpTask(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvdXNlci5waHA=", Base64.DEFAULT)) + signUpParams
                + "&type=signup" + appState.buildQueryStringAmp()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The dialog may already be gone; only a showing one is dismissed.
        if (loginDialog != null && loginDialog.isShowing())
            loginDialog.dismiss();
        updateProfileViews(true);
        updateSignInButtons(true);
    }

    /**
     * Registers the signed-in user with the app's server.
     */
    public class SignUpTask extends AsyncTask<Void, Void, Void> {
        final String url;

        SignUpTask(String url) {
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                appState.getSyncClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The server's id for the user: push registration and photos are kept under it.
                        try {
                            String id = new JSONObject(new String(responseBody)).optString("_id");
                            // An empty id leaves the stored one as it is.
                            if (!id.isEmpty()) {
                                AppState.prefs.edit().putString("cookbookid", id).apply();
                                AppState.cookBookId = AppState.userId = id;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The drawer header: the signed-in user's name and email, or an invitation to log in.
     */
    void updateProfileViews(boolean loggedIn) {
        View header = navigationView.getHeaderView(0);
        TextView name = (TextView) header.findViewById(R.id.header_name);
        TextView email = (TextView) header.findViewById(R.id.header_email);
        if (loggedIn) {
            // The name is "" when none has been saved.
            name.setText(AppState.prefs.getString("user_name", ""));
            email.setText(AppState.userEmail);
            // Once signed in, the header no longer opens the login dialog.
            header.setOnClickListener(null);
        } else {
            name.setText(getString(R.string.app_name));
            email.setText(getString(R.string.log_in));
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginDialog();
                }
            });
        }
    }

    void updateSignInButtons(boolean signedIn) {
        // The buttons exist only once the login dialog has been built.
        if (googleSignInButton != null)
            googleSignInButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        if (googleSignOutButton != null)
            googleSignOutButton.setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result goes to the Facebook callback manager first; it acts only on its own
            // request codes.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            if (requestCode == SearchBox.VOICE_RECOGNITION_CODE && resultCode == RESULT_OK)
                searchBox.populateEditText(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
            else if (requestCode == RC_SIGN_IN)
                onGoogleSignIn(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
            else if (requestCode == RC_PURCHASE && resultCode == RESULT_OK)
                onPurchaseChecked();
        } catch (Exception e) {
            // A missing result intent, or a failure while handling one, ends here with nothing
            // changed.
            e.printStackTrace();
        }
    }
}
