package com.garrivia.japaneserecipes.OtherFragments;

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
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.GCMIntentService;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.ui.HomeFragment;
import com.garrivia.japaneserecipes.ui.RecipeFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    RecipeServer server;
    ConnectivityManager connectivity;
    NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        LoginManager.getInstance().logOut();
    }

    @Test
    public void theSettingsRowsShowTheAppsStateAndOpenTheirPages() throws Exception {
        MainActivity main = settings();
        View root = main.getWindow().getDecorView();
        // The version row shows the version label, a space and then "1.0".
        assertNotNull(find(main, main.getString(R.string.version) + " 1.0"));
        assertEquals("EN", text(main, R.id.language_on));
        assertEquals(main.getString(R.string.log_in), text(main, R.id.add_importRecipe));

        // The log-in row opens a dialog holding the Facebook button. It does not open a new
        // screen.
        main.findViewById(R.id.add_importRecipe).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.fb_login_button));
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.privacy_policy).performClick();
        // Fragment transactions are posted, so the screen changes only after settling.
        AppRun.settle();
        assertTrue(screen(main) instanceof PrivacyFragment);
        click(root, main.getString(R.string.ok_button));
        assertTrue(screen(main) instanceof SettingsFragment);

        main.findViewById(R.id.termsofuse).performClick();
        AppRun.settle();
        // The terms page has no query of its own, so the plain query string is appended. A URL
        // that already has "?" gets buildQueryStringAmp instead, as in webPagesFollowTheirFlags.
        assertEquals("http://app-host.example/terms.php" + main.appState.buildQueryString(), loaded(main));
        // Going back to settings puts the next rows in the view again.
        main.onBackPressed();
        AppRun.settle();

        main.findViewById(R.id.share_app).performClick();
        // The chooser carries the send intent in EXTRA_INTENT. The shared text is the share
        // message followed directly by the invite code.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.share_url_with_invite) + AppState.inviteCode,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A file is placed in the image loader's disk cache directory. Clearing the cache must
        // delete it.
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached-image");
        assertTrue(cached.createNewFile());
        main.findViewById(R.id.Clearcache).performClick();
        AppRun.settle();
        assertFalse(cached.exists());
        // The message is polled for because it can appear only after the clear has run.
        waitFor("the message", () -> find(main, "Cache cleared") != null);
    }

    @Test
    public void pushTurnedOffTellsTheServerAndShowsNoPush() throws Exception {
        MainActivity main = settings();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("ON", text(main, R.id.notifications_on));

        main.findViewById(R.id.unfollow_push_view).performClick();
        assertEquals("OFF", text(main, R.id.notifications_on));
        assertEquals(main.getString(R.string.push_toggle_off), ShadowToast.getTextOfLatestToast());
        // The row text and the toast change at once. The server is told asynchronously, so that is
        // waited for.
        assertFalse(AppRun.prefs().getBoolean("push_toggle", true));
        waitFor("the switch on the server", () -> "off".equals(server.pushSetting()));
        // With push off, a chat push must leave no notification at all.
        receiveChatPush();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        main.findViewById(R.id.unfollow_push_view).performClick();
        assertEquals("ON", text(main, R.id.notifications_on));
        waitFor("the switch on the server", () -> "on".equals(server.pushSetting()));
        receiveChatPush();
        // The list was empty before, so exactly one notification means only this push notified.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void choosingALanguageRestartsTheAppInIt() throws Exception {
        MainActivity main = settings();
        main.findViewById(R.id.changelanguage_view).performClick();
        // The language list comes from the server, so it is waited for before anything is clicked.
        waitFor("the server's languages", () -> find(main, "日本語") != null);
        assertTrue(((RadioButton) find(main, "English")).isChecked());
        find(main, "日本語").performClick();
        click(main.getWindow().getDecorView(), main.getString(R.string.ok_button));

        assertEquals("ja", AppRun.prefs().getString("lang", ""));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Only the two flags are compared. The restart intent may carry other flags as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        // Robolectric records the restart intent without launching it, so the new activity is
        // built from it here.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(screen(again) instanceof HomeFragment);
        waitFor("the home feed in Japanese", () -> find(again, "麺類") != null);
        assertEquals("ja", again.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void theHomeShowsTheCategoryNamesOfTheLanguageChosen() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        waitFor("the home feed", () -> find(main, "Noodles") != null);
        MainActivity ja = chooseLanguage(main, "日本語");
        waitFor("the home feed in Japanese", () -> find(ja, "麺類") != null);
        MainActivity en = chooseLanguage(ja, "English");
        waitFor("the home feed in English", () -> find(en, "Noodles") != null);
        // Switching back must replace the Japanese category names, not add English ones beside
        // them.
        assertNull(find(en, "麺類"));
    }

    /** Picks the language in the settings and returns the app restarted in it. */
    MainActivity chooseLanguage(MainActivity main, String language) throws Exception {
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppRun.settle();
        main.findViewById(R.id.changelanguage_view).performClick();
        waitFor("the server's languages", () -> find(main, language) != null);
        find(main, language).performClick();
        click(main.getWindow().getDecorView(), main.getString(R.string.ok_button));
        // The old activity finishes. The recorded restart intent is turned into the activity the
        // caller continues with.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aOneLanguageListAppliesAtOnceAndNoConnectionOffersRetry() throws Exception {
        MainActivity main = settings();
        // With no active network, the language row shows the no-connection dialog instead of the
        // list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.changelanguage_view).performClick();
        AppRun.settle();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_connection), shadowOf(offline).getTitle().toString());
        // The negative button gives up and leaves the settings screen in place.
        offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertTrue(screen(main) instanceof SettingsFragment);

        main.findViewById(R.id.changelanguage_view).performClick();
        AppRun.settle();
        // The network comes back only after the dialog is showing, so the retry below finds it.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Object languages = server.data().get("languages");
        // The list is cut to its second entry. With one language, the retry applies it and
        // restarts, without showing a choice. The asserts below expect that entry to set "ja".
        server.data().put("languages", Collections.singletonList(((List<?>) languages).get(1)));
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the restart", () -> shadowOf(main).peekNextStartedActivity() != null);
        } finally {
            server.data().put("languages", languages);
        }
        assertEquals("ja", AppRun.prefs().getString("lang", ""));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingsAboveThreeGoToTheStoreAndTheRestAskForText() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        // The page a chat push links to: rating mode.
        MainActivity.openDeepLink("deeplink-host.example/feedback", "", main.getSupportFragmentManager(), false);
        AppRun.settle();
        // The server's feedback list grows across tests, so counts are taken relative to this
        // baseline.
        int sent = server.feedback().size();
        RatingBar rating = (RatingBar) main.findViewById(R.id.ratingBar_feedback);
        View rate = main.findViewById(R.id.feedback_button), submit = main.findViewById(R.id.feedback_button_submit);
        EditText text = (EditText) main.findViewById(R.id.editText_feedback);

        // A zero rating is refused with a toast, and the text field stays hidden.
        rating.setRating(0);
        rate.performClick();
        assertEquals(main.getString(R.string.rating_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(text.isShown());

        // Three is not above three, so it asks for text. Submitting with the text still empty
        // sends nothing.
        rating.setRating(3);
        rate.performClick();
        assertTrue(text.isShown() && submit.isShown());
        assertFalse(rate.isShown());
        submit.performClick();
        assertEquals(sent, server.feedback().size());

        // Changed to a high rating after writing: the store opens, and the text is sent even when
        // its task runs only once the screen is left.
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are held back so the send runs only after the store has opened and the
        // feedback screen is gone. The executor is reset before the held tasks run, so later tasks
        // execute normally.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        rating.setRating(4);
        text.setText("Lovely recipes");
        submit.performClick();
        assertStoreOpened(main);
        ShadowPausedAsyncTask.reset();
        held.forEach(Runnable::run);
        waitFor("the feedback", () -> server.feedback().size() == sent + 1);
        // The rating reaches the server as a float string: 4 becomes "4.0".
        assertEquals("4.0", server.feedback().get(sent).get("rating"));

        MainActivity.openDeepLink("deeplink-host.example/feedback", "", main.getSupportFragmentManager(), false);
        AppRun.settle();
        ((RatingBar) main.findViewById(R.id.ratingBar_feedback)).setRating(5);
        main.findViewById(R.id.feedback_button).performClick();
        AppRun.settle();
        assertStoreOpened(main);
        // A rating of 5 is stored under "rating" and goes straight to the store. The server count
        // stays unchanged.
        assertEquals(5f, AppRun.prefs().getFloat("rating", 0), 0);
        assertEquals(sent + 1, server.feedback().size());
    }

    @Test
    public void aLowRatingSendsTheTextAndOffersTheHelpChat() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        MainActivity.openDeepLink("deeplink-host.example/feedback", "", main.getSupportFragmentManager(), false);
        AppRun.settle();
        ((RatingBar) main.findViewById(R.id.ratingBar_feedback)).setRating(2);
        main.findViewById(R.id.feedback_button).performClick();
        ((EditText) main.findViewById(R.id.editText_feedback)).setText("Too salty & too long");
        main.findViewById(R.id.feedback_button_submit).performClick();
        // Matching on the message text avoids confusing this entry with feedback sent by other
        // tests.
        waitFor("the feedback", () -> server.feedback().stream().anyMatch(f -> "Too salty & too long".equals(f.get("message"))));
        assertEquals("2.0", last(server.feedback()).get("rating"));
        assertEquals(main.getPackageName(), last(server.feedback()).get("appname"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith("/feedback.php")));
        openChat(main);
    }

    @Test
    public void settingsFeedbackSendsTextAndOpensTheChat() throws Exception {
        MainActivity main = settings();
        main.findViewById(R.id.feedback).performClick();
        AppRun.settle();
        // Feedback opened from settings has no rating. Its rating reaches the server as "-".
        assertFalse(main.findViewById(R.id.ratingBar_feedback).isShown());
        ((EditText) main.findViewById(R.id.editText_feedback)).setText("How do I make dashi?");
        main.findViewById(R.id.feedback_button_3).performClick();
        waitFor("the feedback", () -> server.feedback().stream().anyMatch(f -> "How do I make dashi?".equals(f.get("message"))));
        assertEquals("-", last(server.feedback()).get("rating"));
        openChat(main);
    }

    @Test
    public void feedbackAndTheHelpChatCarryTheSignedInEmail() throws Exception {
        MainActivity main = settings();
        main.findViewById(R.id.add_importRecipe).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log in with Facebook");
        // The Facebook sign-in completes asynchronously. It ends when the profile email reaches
        // the prefs.
        waitFor("the profile", () -> "developer@example.com".equals(AppRun.prefs().getString("user_email", "")));
        main.findViewById(R.id.feedback).performClick();
        AppRun.settle();
        ((EditText) main.findViewById(R.id.editText_feedback)).setText("Signed in");
        main.findViewById(R.id.feedback_button_3).performClick();
        waitFor("the feedback", () -> server.feedback().stream().anyMatch(f -> "Signed in".equals(f.get("message"))));
        assertEquals("developer@example.com", last(server.feedback()).get("email"));
        openChat(main);
        // The chat URL carries the signed-in address as the sender parameter, followed by "&".
        assertTrue(loaded(main).contains("sender=developer@example.com&"));
    }

    @Test
    public void developerOptionsOpenOnlyForASignedInDeveloperAfterSixTaps() throws Exception {
        // Signed out: the taps do nothing.
        MainActivity main = settings();
        // With no email stored, six taps leave the settings screen unchanged.
        tapVersion(main, 6);
        assertTrue(screen(main) instanceof SettingsFragment);

        // A developer's address left from a signed-out session: asked to log in.
        AppRun.prefs().edit().putString("user_email", "developer@example.com").putBoolean("logged_in", false).apply();
        MainActivity loggedOut = settings();
        tapVersion(loggedOut, 6);
        // A snackbar still showing (the library keeps one for the whole run) is dismissed first.
        waitFor("the log-in message", () -> find(loggedOut, "Please login with proper email") != null);
        main = loggedOut;
        assertTrue(screen(main) instanceof SettingsFragment);

        // Another signed-in address: nothing.
        AppRun.prefs().edit().putString("user_email", "cook@example.com").putBoolean("logged_in", true).apply();
        main = settings();
        tapVersion(main, 6);
        assertTrue(screen(main) instanceof SettingsFragment);

        // The developer signs in from the settings row; five taps are not enough, the sixth opens it.
        AppRun.prefs().edit().clear().apply();
        MainActivity signedIn = settings();
        signedIn.findViewById(R.id.add_importRecipe).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log in with Facebook");
        waitFor("the profile", () -> "developer@example.com".equals(AppRun.prefs().getString("user_email", "")));
        // Taps are counted across calls. Five taps followed by one more still opens the options on
        // the sixth.
        tapVersion(signedIn, 5);
        assertTrue(screen(signedIn) instanceof SettingsFragment);
        tapVersion(signedIn, 1);
        assertTrue(screen(signedIn) instanceof DevOptionsFragment);
    }

    @Test
    public void developerOptionsSwitchTheTestServerAndSetATwoLetterSimCountry() throws Exception {
        // Signed in as the developer through the prefs alone, without a Facebook log-in.
        AppRun.prefs().edit().putString("user_email", "developer@example.com").putBoolean("logged_in", true).apply();
        MainActivity main = settings();
        tapVersion(main, 6);
        assertEquals(AppState.cookBookId, text(main, R.id._IDValue));
        assertEquals("ON", text(main, R.id.testserver_on));
        main.findViewById(R.id.testserver).performClick();
        assertEquals("OFF", text(main, R.id.testserver_on));
        // With the test server off, mapUrl returns the URL unchanged.
        assertEquals("https://api.example/a.php?b=1", AppState.mapUrl("https://api.example/a.php?b=1"));
        main.findViewById(R.id.testserver).performClick();
        assertEquals("ON", text(main, R.id.testserver_on));
        assertEquals(server.url() + "/a.php?b=1", AppState.mapUrl("https://api.example/a.php?b=1"));

        main.findViewById(R.id.changeSimCountry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = (EditText) dialog.findViewById(R.id.editText_import);
        // Empty input, one letter and three letters are all refused. The dialog stays open and
        // nothing is stored; only two letters are accepted.
        for (String wrong : new String[]{"", "j", "jpn"}) {
            code.setText(wrong);
            dialog.findViewById(R.id.card_view).performClick();
            assertTrue(dialog.isShowing());
            assertFalse(AppRun.prefs().contains("simcountry101"));
        }
        code.setText("jp");
        dialog.findViewById(R.id.card_view).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("jp", AppRun.prefs().getString("simcountry101", ""));
        assertEquals("jp", text(main, R.id.changeSimCountryValue));
        // The code joins the query as "simcountry=jp" with "&" on both sides.
        assertTrue(main.appState.buildQueryStringAmp().contains("&simcountry=jp&"));
    }

    @Test
    public void webPagesFollowTheirFlags() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        // The flags inside the URL: hidetoolbar hides the toolbar, saveinstance keeps the page's
        // view, and requestofflinecats sets a cookie naming the categories kept offline.
        String page = "http://pages.example/guide?x=1&hidetoolbar=true&saveinstance=true&requestofflinecats=true";
        // The category is saved before the page loads, so the cookie can name it.
        main.appState.offlineCache.saveOfflineCategory("noodles", "Noodles");
        WebViewFragment guide = page(main, page, true, "Guide", null);
        assertEquals(page + main.appState.buildQueryStringAmp(), loaded(main));
        assertEquals(View.GONE, main.toolbar.getVisibility());
        assertEquals("Guide", main.getTitle().toString());
        assertTrue(CookieManager.getInstance().getCookie(guide.url).contains("offlineCats=noodles"));
        View kept = guide.getView();
        page(main, "http://pages.example/other", true, null, null);
        assertEquals("http://pages.example/other" + main.appState.buildQueryString(), loaded(main));
        // A page without a title argument puts the app name back as the title.
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        main.onBackPressed();
        AppRun.settle();
        // saveinstance keeps the same View object on return; it is not rebuilt.
        assertTrue(kept == guide.getView());

        // The feedback flag replaces the given URL. What loads ends with the email and the query,
        // and does not start with the URL passed in.
        page(main, "http://pages.example/chat", false, null, "feedback");
        assertTrue(loaded(main).endsWith(AppState.email + main.appState.buildQueryStringAmp()));
        assertFalse(loaded(main).startsWith("http://pages.example/chat"));

        AppState.referralKey = "key7";
        WebViewFragment invite = page(main, "http://pages.example/invite?x=1", false, null, "referal");
        // The referal flag appends the key and an empty social parameter. With params false, no
        // query string follows: "?x=1" becomes "?x=1&refKey=key7&social=".
        assertEquals("http://pages.example/invite?x=1&refKey=key7&social=", loaded(main));

        // The page's own links stay in it; the app's links open their screens.
        WebViewClient client = shadowOf(invite.webView).getWebViewClient();
        // Links on the page's own host stay in the WebView (false). App links are taken over
        // (true) and open their screen.
        assertFalse(client.shouldOverrideUrlLoading(invite.webView, "http://pages.example/invite/more"));
        assertTrue(client.shouldOverrideUrlLoading(invite.webView, "http://recipes-app.example/recipe/jr101"));
        AppRun.settle();
        assertTrue(screen(main) instanceof RecipeFragment);
    }

    @Test
    public void aWebPageOfflineOffersRetryUnlessItIsKeptOffline() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page(main, "http://pages.example/guide", false, null, null);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_connection), shadowOf(offline).getTitle().toString());
        assertNull(loaded(main));
        // Retrying while still offline shows the dialog again and loads nothing.
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(loaded(main));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // With params false, the URL loads exactly as given.
        assertEquals("http://pages.example/guide", loaded(main));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        page(main, "http://pages.example/list", false, null, null);
        // Cancelling the offline dialog for a new page leaves the previous page on screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertTrue(screen(main) instanceof WebViewFragment);
        assertEquals("http://pages.example/guide", ((WebViewFragment) screen(main)).url);

        // A page about a category kept offline loads from the cache.
        main.appState.offlineCache.saveOfflineCategory("noodles", "Noodles");
        // Clearing earlier dialogs makes the null check below see only ones raised from here on.
        ShadowAlertDialog.reset();
        // The network is still off here. A category kept offline plus enableappcache loads from
        // the cache with no dialog.
        WebViewFragment kept = page(main, "http://pages.example/noodles?enableappcache=true", false, null, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("http://pages.example/noodles?enableappcache=true", loaded(main));
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, kept.webView.getSettings().getCacheMode());
    }

    MainActivity settings() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppRun.settle();
        return main;
    }

    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when nothing has loaded yet. It needs a WebViewFragment on screen.
     */
    static String loaded(MainActivity main) {
        return shadowOf(((WebViewFragment) screen(main)).webView).getLastLoadedUrl();
    }

    /**
     * params decides whether the app's query string is appended. A non-null flag is set as a true
     * boolean under that name, such as "feedback" or "referal".
     */
    static WebViewFragment page(MainActivity main, String url, boolean params, String title, String flag) throws Exception {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("params", params);
        if (title != null)
            args.putString("title", title);
        if (flag != null)
            args.putBoolean(flag, true);
        fragment.setArguments(args);
        MainActivity.showFragment(fragment, "page", main.getSupportFragmentManager(), false);
        AppRun.settle();
        return fragment;
    }

    static <T> T last(List<T> list) {
        // Returns null for an empty list, so a missing entry fails on the get that follows.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    static void tapVersion(MainActivity main, int times) throws Exception {
        // The taps run without settling between them, so they count as one series.
        for (int i = 0; i < times; i++)
            main.findViewById(R.id.appVersion).performClick();
        AppRun.settle();
    }

    /**
     * The push is handled by building the service directly, with no broadcast. "price" carries the
     * message text.
     */
    static void receiveChatPush() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("chat", "1").putExtra("price", "A reply from the help center");
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
    }

    static void assertStoreOpened(MainActivity main) throws Exception {
        AppRun.settle();
        // Takes the next started activity off the queue, so each call checks a new one.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertFalse(screen(main) instanceof FeedbackFragment);
    }

    /** After a sent text: the feedback page is left and the snackbar's button opens the chat. */
    void openChat(MainActivity main) throws Exception {
        waitFor("the sent message", () -> find(main, main.getString(R.string.feedback_submitted)) != null);
        assertFalse(screen(main) instanceof FeedbackFragment);
        click(main.getWindow().getDecorView(), main.getString(R.string.view_chat));
        assertTrue(screen(main) instanceof WebViewFragment);
        assertTrue(loaded(main).endsWith(AppState.email + main.appState.buildQueryStringAmp()));
    }
}
