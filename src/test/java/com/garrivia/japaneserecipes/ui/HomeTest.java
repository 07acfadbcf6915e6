package com.garrivia.japaneserecipes.ui;

import static com.garrivia.japaneserecipes.AppRun.click;
import static com.garrivia.japaneserecipes.AppRun.find;
import static com.garrivia.japaneserecipes.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.LocalBillingService;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.OtherFragments.FeedbackFragment;
import com.garrivia.japaneserecipes.OtherFragments.WebViewFragment;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.imageSubmission.ImageSubmissionFragment;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * Original values of the server data keys that this test replaced, kept in first-replaced
     * order.
     */
    RecipeServer server;
    /**
     * Restored in tearDown, so one test's changes to the shared server never reach the next test.
     */
    final Map<String, Object> changed = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() {
        // copy() records only the first value per key, so this puts back the value from before the
        // test even when a key was copied twice.
        server.data().putAll(changed);
        LocalBillingService.clearPurchasesForTest();
        // These AppState fields are static and live for the whole process, so a value one test set
        // would carry into the next test. They are put back to these values here.
        AppState.cookbookPremium = AppState.referalPremium = AppState.hideFourthRecipe = false;
        AppState.categoryLimit = 100;
        AppState.setAdMaxCounts(6, 11);
        AppState.runStartupTasks = false;
        FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<String, Object>());
    }

    /** A copy of the stand-in server's data under the key, put in its place for this test only. */
    @SuppressWarnings("unchecked")
    Object copy(String key) {
        // The value must be a List or a Map, or the cast below throws. The copy is shallow: nested
        // maps and lists stay shared with the original.
        Object value = server.data().get(key);
        // Only the first original is kept. A later copy of the same key would otherwise record
        // this test's own copy.
        if (!changed.containsKey(key))
            changed.put(key, value);
        Object copy = value instanceof List ? new ArrayList<>((List<Object>) value) : new LinkedHashMap<>((Map<String, Object>) value);
        server.data().put(key, copy);
        return copy;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> data(String key) {
        return (Map<String, Object>) copy(key);
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String key) {
        return (List<Object>) copy(key);
    }

    /** The recipe codes of the server's category at the index, changeable for this test. */
    @SuppressWarnings("unchecked")
    List<Object> recipesOf(int index) {
        // A category map is nested inside the copied list and is still shared, so it and its
        // recipe list are copied before anything changes them.
        List<Object> categories = list("categories");
        Map<String, Object> category = new LinkedHashMap<>((Map<String, Object>) categories.get(index));
        category.put("recipes", new ArrayList<>((List<Object>) category.get("recipes")));
        categories.set(index, category);
        return (List<Object>) category.get("recipes");
    }

    /**
     * A flag of "premium" marks a banner that the feed leaves out for users without premium, as
     * the tests below check.
     */
    static Map<String, Object> banner(String category, String name, String flag) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("category", category);
        banner.put("name", name);
        banner.put("image", "1abc9c");
        banner.put("premiumflag", flag);
        return banner;
    }

    @Test
    public void aSetPreferenceLinkChangesOnlyAStoredSwitch() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        // Gives trialLeftPrint a stored int. A link that wrote a boolean to it would then show up
        // as a changed value.
        AppState.decrementTrialLeft();
        int left = AppState.trialLeftPrint;
        AppRun.prefs().edit().putBoolean("push_toggle", true).putBoolean("cookbookPremiumOptionAvailable", true).putInt("runCount", 2).apply();
        // Only push_toggle is expected to change. The premium option, the int trial count and the
        // run count must keep their stored values.
        for (String link : new String[]{"push_toggle/false", "cookbookPremiumOptionAvailable/false", "trialLeftPrint/true", "runCount/false"})
            MainActivity.openDeepLink("recipes-app.example/setpreference/" + link, "", main.getSupportFragmentManager(), false);
        assertFalse(AppRun.prefs().getBoolean("push_toggle", true));
        // Neither the premium option (and with it the print trial), nor a count.
        assertTrue(AppRun.prefs().getBoolean("cookbookPremiumOptionAvailable", false));
        assertEquals(left, AppRun.prefs().getInt("trialLeftPrint", -1));
        assertEquals(2, AppRun.prefs().getInt("runCount", -1));
        AppRun.prefs().edit().putInt("favCount", 7).apply();
        // A new AppState loads favCount from preferences, so the static field matches the stored
        // 7.
        new AppState(main, null);
        assertEquals(7, AppState.favCount);
    }

    /**
     * Waits until the feed has an adapter with at least one row, then settles any pending work.
     */
    static MainActivity home() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        waitFor("the home feed", () -> feed(main).getAdapter() != null && feed(main).getAdapter().getItemCount() > 0);
        AppRun.settle();
        return main;
    }

    static RecyclerView feed(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.home_recycleView);
    }

    static View row(MainActivity main, int position) throws Exception {
        // RecyclerView only binds rows near the visible range. Scrolling first makes sure the
        // holder exists, because findViewHolderForAdapterPosition would otherwise return null.
        feed(main).scrollToPosition(position);
        AppRun.settle();
        return feed(main).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row's shown texts, joined with "|" (empty texts left out). */
    static List<String> rows(MainActivity main) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < feed(main).getAdapter().getItemCount(); i++)
            rows.add(text(row(main, i)));
        return rows;
    }

    static String text(View row) {
        StringBuilder texts = new StringBuilder();
        texts(row, texts);
        // Drops the leading "|". A row with no visible text makes substring(1) throw.
        return texts.substring(1);
    }

    static void texts(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            texts.append('|').append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), texts);
    }

    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The category a shown grid was opened with: its key, then the name it shows. */
    static String grid(MainActivity main) {
        Fragment shown = screen(main);
        // The failure message is the shown class name, so a failed check says which screen opened
        // instead.
        assertTrue(shown.getClass().getSimpleName(), shown instanceof GridFragment);
        RecipeCategory category = (RecipeCategory) shown.getArguments().getSerializable("category");
        return category.getTitle() + "/" + category.getSlug();
    }

    List<RecipeServer.Request> requestsSince(int from, String type) {
        List<RecipeServer.Request> found = new ArrayList<>();
        // `from` must not exceed the request count, or subList throws. A request with no "type"
        // parameter never matches.
        for (RecipeServer.Request r : server.requests().subList(from, server.requests().size()))
            if (type.equals(r.param("type")))
                found.add(r);
        return found;
    }

    /**
     * Twelve rows, the same count the category-limit test expects once the limit is put back.
     */
    static final List<String> FEED = Arrays.asList("QUICK DINNERS", "NOODLES|SOUPS", "RICE DISHES|SWEETS",
            "Noodles|MORE|Shoyu Ramen|Yaki Udon", "Soups|MORE|Miso Soup|Shoyu Ramen", "JAPANESE SWEETS",
            "Rice Dishes|MORE|Salmon Onigiri|Chicken Teriyaki", "Main Dishes|MORE|Chicken Teriyaki|Yaki Udon", "DINNER IN 20 MINUTES",
            "Quick Dinners|MORE|Miso Soup|Yaki Udon|Matcha Mochi", "Sweets|MORE|Matcha Mochi", "WEEKNIGHT MAINS");

    @Test
    public void theFeedComesFromTheServerOnTheFirstRunAndFromTheStoreAfter() throws Exception {
        int before = server.requests().size();
        list("banners").add(banner("mains", "Members' mains", "premium"));
        MainActivity main = home();
        // Hero, chip pairs, categories with the super category after the fourth, a banner after
        // every second category and the docked banner last; the premium-only banner is left out.
        assertEquals(FEED, rows(main));
        // The home's recipes are stored asynchronously, so this waits for one of them to appear in
        // the store.
        waitFor("the home's recipes stored", () -> main.appState.recipeStore.getCachedRecipe("jr106") != null);
        assertEquals("Matcha Mochi", main.appState.recipeStore.getCachedRecipe("jr106").getRecipeName());
        // All of the home's recipes come in a single "recipes" request.
        assertEquals(1, requestsSince(before, "recipes").size());

        // The next home (same process) shows the stored feed and asks the server nothing.
        before = server.requests().size();
        assertEquals(FEED, rows(home()));
        assertEquals(0, requestsSince(before, "home").size());
    }

    @Test
    public void aNewHomeVersionOnTheServerOffersARefresh() throws Exception {
        home();
        list("heroes").set(0, "sweets");
        HomeFragment.pageLoaded = false; // a new start of the app
        MainActivity main = home();
        // The first row is still the stored feed: the new hero only shows after a refresh.
        assertEquals("QUICK DINNERS", text(row(main, 0)));
        waitFor("the new-tiles message", () -> find(main, main.getString(R.string.new_homeTiles_found)) != null);
        RecyclerView.Adapter shown = feed(main).getAdapter();
        click(main.getWindow().getDecorView(), main.getString(R.string.refresh_button));
        // A refresh installs a new adapter, so the test compares by identity rather than by
        // contents.
        waitFor("the new feed", () -> feed(main).getAdapter() != shown);
        assertEquals("SWEETS", text(row(main, 0)));
    }

    @Test
    public void withoutAConnectionTheHomeOffersARetry() throws Exception {
        AppRun.prefs().edit().putBoolean("termsaccepted", true).putBoolean("firstrun", false).apply();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network, so the home takes the offline path.
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        // Requests can't get out: they go to a proxy that is not there.
        int closed;
        // The socket closes when the try block ends, so nothing listens on this port and any
        // connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // No retries and a 1 s timeout, so each request that cannot get out fails quickly.
        main.appState.getAsyncClient().setMaxRetriesAndTimeout(0, 1000);
        main.appState.getAsyncClient().setProxy("localhost", closed);
        // The proxy was set between create and start, so it is already in place for the requests
        // made after start.
        controller.start().postCreate(null).resume().visible();

        waitFor("the no-connection dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // Still offline: Retry asks again.
        ShadowAlertDialog.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);

        shadowOf(network).setActiveNetworkInfo(online);
        // Removing the proxy lets requests reach the server again.
        main.appState.getAsyncClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        // This clicks Retry on the second dialog, the one opened by the first Retry.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the home feed", () -> find(main, "Noodles") != null);
    }

    @Test
    public void eachKindOfTileOpensItsGridRecipeOrLink() throws Exception {
        list("dockedbanners").add(banner("http://thecookbk.com/recipe/jr103", "Teriyaki tonight", "all"));
        // Adds a fourth recipe to the quick category, so the fourth card in row 9 has a recipe to
        // open.
        recipesOf(5).add("jr103"); // quick
        MainActivity main = home();
        View decor = main.getWindow().getDecorView();

        // The hero carousel's first page.
        ViewPager pager = (ViewPager) ((ViewGroup) row(main, 0).findViewById(R.id.carouselHero)).getChildAt(0);
        // The ViewPager keeps neighbouring pages as children. The page whose left edge is 0 is the
        // one shown.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == 0)
                pager.getChildAt(i).performClick();
        AppRun.settle();
        assertEquals("quick/Quick Dinners", grid(main));
        main.onBackPressed();
        AppRun.settle();

        String[] tiles = {"NOODLES", "SOUPS", "JAPANESE SWEETS"};
        String[] opened = {"noodles/Noodles", "soups/Soups", "sweets/Japanese sweets"};
        for (int i = 0; i < tiles.length; i++) {
            click(decor, tiles[i]);
            assertEquals(opened[i], grid(main));
            main.onBackPressed();
            AppRun.settle();
        }

        // A category's MORE and its four recipe cards.
        int[] views = {R.id.cat_rel2, R.id.catview1, R.id.catview2, R.id.catview3, R.id.catview4};
        String[] shows = {"quick/Quick Dinners", "jr102", "jr104", "jr106", "jr103"};
        for (int i = 0; i < views.length; i++) {
            // Row 9 is the Quick Dinners row in FEED.
            row(main, 9).findViewById(views[i]).performClick();
            AppRun.settle();
            Fragment shown = screen(main);
            assertEquals(shows[i], shown instanceof RecipeFragment
                    ? ((Recipe) shown.getArguments().getSerializable("recipe")).getRecipeCode() : grid(main));
            main.onBackPressed();
            AppRun.settle();
        }

        // A tile whose key is a link opens the link.
        click(decor, "TERIYAKI TONIGHT");
        assertEquals("jr103", ((Recipe) screen(main).getArguments().getSerializable("recipe")).getRecipeCode());
    }

    @Test
    public void theCategoryLimitAndTheHiddenFourthRecipe() throws Exception {
        // Noodles now has four recipes, so the fourth card has content to hide.
        recipesOf(0).addAll(Arrays.asList("jr102", "jr103")); // noodles
        AppState.categoryLimit = 3;
        AppState.hideFourthRecipe = true;
        MainActivity main = home();
        // Three categories and no super category; the banners after them stay.
        assertEquals(Arrays.asList("QUICK DINNERS", "NOODLES|SOUPS", "RICE DISHES|SWEETS", "Noodles|MORE|Shoyu Ramen|Yaki Udon|Miso Soup",
                "Soups|MORE|Miso Soup|Shoyu Ramen", "JAPANESE SWEETS", "Rice Dishes|MORE|Salmon Onigiri|Chicken Teriyaki", "WEEKNIGHT MAINS"), rows(main));
        // The hidden fourth card is GONE, so its text is left out of the row above.
        assertEquals(View.GONE, row(main, 3).findViewById(R.id.catview4).getVisibility());

        AppState.categoryLimit = 100;
        AppState.hideFourthRecipe = false;
        main = home();
        assertEquals(12, feed(main).getAdapter().getItemCount());
        assertEquals("Noodles|MORE|Shoyu Ramen|Yaki Udon|Miso Soup|Chicken Teriyaki", text(row(main, 3)));
    }

    @Test
    public void aUserWithoutPremiumGetsTheServersBannerOrAnAdAndInterstitials() throws Exception {
        // These edits are made through copy(), so tearDown restores them.
        data("ads").put("delayNetwork", "2");
        data("adBanner").put("deeplink", "");
        AppState.runStartupTasks = true;
        // These counters are static and survive from earlier tests, so they are reset before
        // counting.
        MainActivity.primaryAdCounter = 0;
        MainActivity.interstitialShown = false;
        MainActivity main = home();
        View banner = main.findViewById(R.id.bannerInappAdd);
        waitFor("the in-house banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        // The ad config: interstitial spacing and the pop-in promotion.
        waitFor("the ad config", () -> AppState.maxAdCountOnline == 2);
        assertEquals(server.url() + "/img/e67e22.png", AppRun.prefs().getString("adImg", ""));
        assertEquals("Try our meal planner", AppRun.prefs().getString("adText", ""));
        assertEquals("http://recipes-app.example/category/quick", main.appState.adDeeplink);

        // The banner without a link opens the premium page, saying where the user came from.
        banner.performClick();
        AppRun.settle();
        assertTrue(screen(main) instanceof PremiumFragment);
        assertEquals("IAP Banner", screen(main).getArguments().getSerializable("from"));
        assertEquals("house", screen(main).getArguments().getSerializable("key"));

        // Each home counts a screen: the second shows the interstitial, once it has loaded.
        assertEquals(1, MainActivity.primaryAdCounter);
        assertFalse(MainActivity.interstitialShown);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
        // Settling between create and resume gives the interstitial time to load before the screen
        // counts.
        AppRun.settle();
        second.start().postCreate(null).resume().visible();
        assertTrue(MainActivity.interstitialShown);
        // Showing the interstitial sets the counter back to 0.
        assertEquals(0, MainActivity.primaryAdCounter);

        // Without an in-house banner, the ad network's.
        data("adBanner").put("key", "none");
        MainActivity third = home();
        waitFor("the ad", () -> third.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, third.findViewById(R.id.bannerInappAdd).getVisibility());
    }

    @Test
    public void premiumUsersGetNoAdsAndTheirOwnBanners() throws Exception {
        list("banners").add(banner("mains", "Members' mains", "premium"));
        // Two passes: the first with a store subscription, the second with a stored referral
        // premium.
        for (boolean referral : new boolean[]{false, true}) {
            if (referral)
                AppRun.prefs().edit().putBoolean("referalpremium", true).putString("referalpremiumvalidity", "01-01-2030").apply();
            else {
                // The store reports the subscription once the app has bound to it.
                LocalBillingService.addPurchaseForTest("subs", "premium_monthly");
                // The subscription is only known after an activity binds to the store, so one is
                // launched and the test waits for the check.
                AppRun.launchMain(null);
                waitFor("the purchase checked", () -> AppState.cookbookPremium);
            }
            MainActivity.primaryAdCounter = 0;
            MainActivity main = home();
            AppRun.settle();
            List<String> rows = rows(main);
            assertTrue(rows.contains("MEMBERS' MAINS"));
            assertFalse(rows.contains("DINNER IN 20 MINUTES"));
            assertEquals(View.GONE, main.findViewById(R.id.bannerInappAdd).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
            assertEquals(0, MainActivity.primaryAdCounter);
            // Cleared so that the referral pass has no subscription to rely on.
            LocalBillingService.clearPurchasesForTest();
            AppState.cookbookPremium = false;
        }
    }

    @Test
    public void aSubscribersColdStartDropsTheBannerOnceTheStoreReportsIt() throws Exception {
        // A new process: premium is known only once the store has answered.
        AppState.cookbookPremium = false;
        LocalBillingService.addPurchaseForTest("subs", "premium_monthly");
        int before = server.requests().size();
        MainActivity main = home();
        waitFor("the purchase checked", () -> AppState.cookbookPremium);
        // Exactly one banner answer must have come back before the test checks that the banner
        // stayed hidden.
        waitFor("the banner's answer", () -> requestsSince(before, "adbanner").size() == 1);
        AppRun.settle();
        assertEquals(View.GONE, main.findViewById(R.id.bannerInappAdd).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        // The store answering after the banner has shown.
        LocalBillingService.clearPurchasesForTest();
        AppState.cookbookPremium = false;
        MainActivity late = home();
        waitFor("the banner", () -> late.findViewById(R.id.bannerInappAdd).getVisibility() == View.VISIBLE);
        LocalBillingService.addPurchaseForTest("subs", "premium_monthly");
        // The assertions follow without settling, so hiding the banner and the ad happens within
        // this call.
        late.fetchPremiumFeatures();
        assertEquals(View.GONE, late.findViewById(R.id.bannerInappAdd).getVisibility());
        assertEquals(View.GONE, late.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void theStartupTasksRunOnceOnTheFirstHome() throws Exception {
        AppState.runStartupTasks = true;
        Recipe recipe = new Recipe();
        recipe.setRecipeCode("jr104");
        // A favourite stored only on the device. The startup tasks are expected to send it to the
        // server.
        new AppState(RuntimeEnvironment.getApplication(), null).favouritesDb.updateFavourite(recipe, 1, 0);
        Map<String, Object> config = new HashMap<>();
        config.put("retry_limit", "4");
        // The limit is given as a string. It is expected to end up as the int maxTrials.
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        int before = server.requests().size();
        MainActivity main = home();

        waitFor("the favourite sent", () -> server.favourites().contains("jr104"));
        waitFor("the referral key", () -> !AppState.referralKey.isEmpty());
        String[] types = {"keywords", "newApp", "adcheck"};
        for (String type : types)
            waitFor(type, () -> requestsSince(before, type).size() == 1);
        assertTrue(main.tutorialOverlay.isShowing());
        assertFalse(AppRun.prefs().getBoolean("showSearchTip", true));
        assertEquals(4, AppState.maxTrials);
        // The server's new-app offer: OK opens the app's store page.
        Map<?, ?> app = (Map<?, ?>) server.data().get("newApp");
        waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.get("text").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Cleared so that the next started activity is the one opened by the OK button.
        shadowOf(main).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the store page", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("market://details?id=" + app.get("package"), shadowOf(main).getNextStartedActivity().getDataString());

        // A second home in the same process must send none of the startup requests.
        int after = server.requests().size();
        home();
        AppRun.settle();
        for (String type : types)
            assertEquals(type, 0, requestsSince(after, type).size());
    }

    @Test
    public void theSharePromptComesAtTheRunLimitAndEachAnswerSetsTheNext() throws Exception {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        // The run limit each button sets, in the order of `buttons`.
        int[] next = {50, 5, 20};
        int limit = 5;
        AppRun.prefs().edit().putString("referalid", "rk1").apply();
        for (int i = 0; i < buttons.length; i++) {
            // With a limit of 5 the count starts at 3. The first home brings it to 4 with no
            // prompt. The second brings it to 5, which shows the prompt and resets the count to 0.
            AppRun.prefs().edit().putInt("runCount", limit - 2).apply();
            ShadowAlertDialog.reset();
            home();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            MainActivity main = home();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(0, AppRun.prefs().getInt("runCount", -1));
            prompt.getButton(buttons[i]).performClick();
            AppRun.settle();
            limit = next[i];
            assertEquals(limit, AppRun.prefs().getInt("runLimit", 0));
            if (i == 0) {
                // Sharing appends the stored referral id "rk1" to the invite text.
                Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(main.getString(R.string.share_url_with_invite) + "rk1", shared.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }

    @Test
    public void linksOfTheOtherKindsOpenTheirScreenOrAction() throws Exception {
        MainActivity main = home();
        FragmentManager fm = main.getSupportFragmentManager();
        String[] links = {"recipes-app.example/category2/soups", "http://app-host.example/openurl2/http://app-host.example/page",
                "recipes-app.example/referralurl/http://app-host.example/invite", "recipes-app.example/imageuploads/jr101",
                "deeplink-host.example/feedback"};
        String[] opened = {"GridFragment soups/Soups", "WebViewFragment http://app-host.example/page true false",
                "WebViewFragment http://app-host.example/invite false true", "ImageSubmissionFragment jr101", "FeedbackFragment"};
        for (int i = 0; i < links.length; i++) {
            MainActivity.openDeepLink(links[i], "Soups", fm, false);
            AppRun.settle();
            Fragment shown = screen(main);
            // Adds the arguments that identify what each kind of screen was opened with.
            // FeedbackFragment needs none.
            String args = shown instanceof GridFragment ? " " + grid(main)
                    : shown instanceof WebViewFragment ? " " + shown.getArguments().getString("url") + " "
                    + shown.getArguments().getBoolean("params") + " " + shown.getArguments().getBoolean("referal")
                    : shown instanceof ImageSubmissionFragment ? " " + shown.getArguments().getString("imageurl") : "";
            assertEquals(opened[i], shown.getClass().getSimpleName() + args);
        }

        // Actions: a page in the browser, a text to share and the app invite.
        MainActivity.openDeepLink("recipes-app.example/openurlexternally/http://app-host.example/page", "", fm, false);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://app-host.example/page", view.getAction() + " " + view.getDataString());
        String[] shares = {"recipes-app.example/share/Cook with me", "recipes-app.example/appinvites"};
        // The invite text ends with AppState.inviteCode rather than a code set by this test.
        String[] texts = {"Cook with me", main.getString(R.string.share_url_with_invite) + AppState.inviteCode};
        for (int i = 0; i < shares.length; i++) {
            MainActivity.openDeepLink(shares[i], "", fm, false);
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(texts[i], ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
