package com.garrivia.japaneserecipes.Activities;

import static com.garrivia.japaneserecipes.AppRun.click;
import static com.garrivia.japaneserecipes.AppRun.find;
import static com.garrivia.japaneserecipes.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.LocalBillingService;
import com.facebook.login.LoginManager;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * Milliseconds in a day. The L suffix makes later products long: 30 * DAY = 2,592,000,000,
     * which is above the int maximum.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    RecipeServer server;

    /**
     * These static flags outlive a test in the same JVM, so each test resets them to start
     * non-premium with no interstitial recorded.
     */
    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppState.cookbookPremium = false;
        MainActivity.interstitialShown = false;
    }

    /**
     * Purchases, the Facebook session and remote-config defaults persist between tests. Clearing
     * them keeps each test independent of run order.
     */
    @After
    public void tearDown() {
        LocalBillingService.clearPurchasesForTest();
        LoginManager.getInstance().logOut();
        FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<String, Object>());
    }

    @Test
    public void signingInAndOutShowsInTheDrawerHeader() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        View header = main.navigationView.getHeaderView(0);
        TextView name = (TextView) header.findViewById(R.id.header_name);
        TextView email = (TextView) header.findViewById(R.id.header_email);
        assertEquals(main.getString(R.string.log_in), email.getText().toString());

        // Facebook: the logged-out header opens the login dialog.
        header.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log in with Facebook");
        // Login finishes asynchronously, so the profile name is polled rather than read at once.
        waitFor("the Facebook profile", () -> "Local Cook".equals(name.getText().toString()));
        assertEquals("developer@example.com", email.getText().toString());
        assertTrue(AppState.loggedIn);
        // The sign-up reaches the stub server separately from the header update, so it needs its
        // own wait.
        waitFor("the sign-up", () -> server.signups().stream().anyMatch(s -> "Facebook".equals(s.get("platform"))));
        main.showLoginDialog();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log out");
        assertEquals(main.getString(R.string.log_in), email.getText().toString());
        assertFalse(AppState.loggedIn);

        // Google: the sign-in screen hands back the account.
        main.showLoginDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), main.getString(R.string.sign_in_google));
        // No sign-in screen runs. Its own intent is handed back as the RESULT_OK data.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, signIn);
        AppRun.settle();
        assertEquals("Local Cook", name.getText().toString());
        assertTrue(AppState.loggedIn);
        main.showLoginDialog();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.sign_out_google));
        assertEquals(main.getString(R.string.log_in), email.getText().toString());
        assertFalse(AppState.loggedIn);
    }

    @Test
    public void aPurchaseTheStoreLeavesUnpaidKeepsAdsAndTheTrialDialog() throws Exception {
        // The store records no purchase here, so premium must stay off.
        MainActivity main = buyMonthly(false);
        assertFalse(AppState.cookbookPremium);
        openRecipeAndPrint(main);
        assertTrue(MainActivity.interstitialShown);
        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(trial.isShowing());
        assertEquals(main.getString(R.string.premiumFeature), shadowOf(trial).getTitle().toString());
    }

    @Test
    public void aPurchaseTheStoreReportsTurnsAdsAndTheTrialDialogOff() throws Exception {
        MainActivity main = buyMonthly(true);
        assertTrue(AppState.cookbookPremium);
        openRecipeAndPrint(main);
        assertFalse(MainActivity.interstitialShown);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void referralPremiumComesFromCountedInstallsAndEndsAfterItsDate() throws Exception {
        // Clearing the stored referral state makes this run a first-time referrer, whose key is
        // then expected under referalid.
        AppRun.prefs().edit().remove("referalid").remove("referalpremium").remove("referalpremiumvalidity").apply();
        MainActivity main = AppRun.launchMain(null);
        main.fetchReferral();
        waitFor("the referral key", () -> !AppState.referralKey.isEmpty());
        String key = AppState.referralKey;
        assertEquals(key, AppRun.prefs().getString("referalid", ""));
        // Five friends install the app through the key.
        for (int i = 0; i < 5; i++)
            new URL(server.url() + "/referral/referral.php?devid=friend" + i + "&src=" + key).openStream().close();

        assertFalse(main.maybeShowInterstitial());
        main.fetchReferral();
        waitFor("the welcome dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.welcome_premium), shadowOf(welcome).getTitle().toString());
        assertTrue(AppState.referalPremium);
        // Validity is today plus 30 days in dd-MMM-yyyy. It is compared as a formatted string, so
        // both sides use the same default locale.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() + 30 * DAY)),
                AppRun.prefs().getString("referalpremiumvalidity", ""));
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertEquals("none", shadowOf(main).getNextStartedActivity().getStringExtra("target"));
        assertTrue(AppRun.launchMain(null).maybeShowInterstitial());

        // A month later: no premium, and the month is not granted again.
        AppRun.prefs().edit().putString("referalpremiumvalidity", new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() - DAY))).apply();
        MainActivity later = AppRun.launchMain(null);
        assertFalse(AppState.referalPremium);
        assertFalse(later.maybeShowInterstitial());
        ShadowAlertDialog.reset();
        later.fetchReferral();
        // Waiting for the second count request with this key ensures the fetch has run before
        // asserting that no premium and no dialog follow.
        waitFor("the second install count", () -> server.requests().stream().filter(r -> key.equals(r.param("refKey"))).count() == 2);
        AppRun.settle();
        assertFalse(AppState.referalPremium);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void remoteConfigSetsTheTrialAllowanceAndInviteImage() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        Map<String, Object> config = new HashMap<>();
        // Remote config values are given as strings; retry_limit must come out as the int
        // maxTrials and be persisted.
        config.put("retry_limit", "5");
        config.put("invite_image_url", server.url() + "/img/8e44ad.png");
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        main.fetchRemoteConfig();
        AppRun.settle();
        assertEquals(5, AppState.maxTrials);
        assertEquals(5, AppRun.prefs().getInt("maxtrials", 0));
        assertEquals(server.url() + "/img/8e44ad.png", AppRun.prefs().getString("invite_imgurl", ""));
    }

    @Test
    public void thePremiumPageCanBeBoughtFromOnEachShowing() throws Exception {
        // Prices not fetched yet: the first showing spends two loads.
        AppRun.prefs().edit().remove("monthlyPrice").remove("annualPrice").apply();
        MainActivity main = AppRun.launchMain(null);
        View offer = main.navigationView.getHeaderView(0).findViewById(R.id.header_premium);
        waitFor("the premium offer", () -> offer.getVisibility() == View.VISIBLE);
        offer.performClick();
        // Three showings check that the page is rebuilt with a live monthly card and a hidden
        // progress wheel after each Back.
        for (int i = 0; i < 3; i++) {
            waitFor("the premium page", () -> main.findViewById(R.id.CardViewMonthly) != null
                    && main.findViewById(R.id.CardViewMonthly).hasOnClickListeners());
            assertEquals(View.GONE, main.findViewById(R.id.progress_wheel).getVisibility());
            click(main.getWindow().getDecorView(), "No ads");
            main.onBackPressed();
            AppRun.settle();
        }
    }

    /** Opens the premium page from the drawer header's offer and taps the monthly subscription. */
    MainActivity buyMonthly(boolean storeReportsIt) throws Exception {
        MainActivity main = AppRun.launchMain(null);
        View offer = main.navigationView.getHeaderView(0).findViewById(R.id.header_premium);
        waitFor("the premium offer", () -> offer.getVisibility() == View.VISIBLE);
        offer.performClick();
        waitFor("the premium page", () -> main.findViewById(R.id.CardViewMonthly) != null
                && main.findViewById(R.id.CardViewMonthly).hasOnClickListeners());
        // The purchase is registered before the tap so the billing stub reports it when the flow
        // ends. Without it, the purchase stays unpaid.
        if (storeReportsIt)
            LocalBillingService.addPurchaseForTest("subs", "premium_monthly");
        main.findViewById(R.id.CardViewMonthly).performClick();
        AppRun.settle();
        return main;
    }

    void openRecipeAndPrint(MainActivity main) throws Exception {
        // Resetting the latest dialog lets a null check prove that no trial dialog appeared during
        // this step.
        ShadowAlertDialog.reset();
        MainActivity.openDeepLink("http://recipes-app.example/recipe/jr101", "", main.getSupportFragmentManager(), false);
        waitFor("the recipe", () -> find(main, "Print") != null);
        click(main.getWindow().getDecorView(), "Print");
    }
}
