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
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.vending.billing.LocalBillingService;
import com.garrivia.japaneserecipes.Activities.ImportActivity;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.OtherFragments.Tutorial_Slider;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForksTest {

    RecipeServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // Static, so a premium flag left by another test would hide the fork button.
        AppState.cookbookPremium = false;
        // Each test starts with no forks on the server.
        for (String code : server.forks().keySet())
            read(new URL(server.url() + "/?type=delRebound&page=" + code + "&devid=" + server.forks().get(code).get("owner")));
    }

    @Test
    public void aFirstForkGoesThroughTheEditorToMyForks() throws Exception {
        // Without the stored flag, the launch treats the next fork as the first one.
        AppRun.prefs().edit().remove("firstFork").apply();
        MainActivity main = AppRun.launchMain(null);
        assertTrue(AppState.firstFork);
        MainActivity.openDeepLink("http://recipes-app.example/recipe/jr102", "", main.getSupportFragmentManager(), false);
        // The listener is checked too: the button can show before the recipe's fork listener is
        // set.
        waitFor("the fork button", () -> main.mainFab.isShown() && shadowOf(main.mainFab).getOnClickListener() instanceof ForkClickListener);

        // The first fork offers the tutorial; "no" goes straight on to the editor.
        main.mainFab.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.fork_tutorial_promt_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertFalse(AppState.firstFork);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the recipe code with "&isnative=1" appended.
        assertEquals("jr102&isnative=1", editor.getStringExtra("url"));
        // Later forks ask to confirm; cancel starts nothing.
        main.mainFab.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.fork_promt_title), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // "Yes" on the first fork's prompt opens the tutorial instead.
        AppState.setFirstFork(true);
        main.mainFab.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertFalse(AppState.firstFork);
        assertEquals(Tutorial_Slider.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The editor: the user renames the copy and saves it; the page then leads to success.php.
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, editor).setup().get();
        WebView web = (WebView) importer.findViewById(R.id.import_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.url() + "/super/import.php?u=jr102&isnative=1&email="));
        String saved = submit(page, "name=" + URLEncoder.encode("Light miso", "UTF-8"));
        // True means the client handles the success page itself: the editor finishes and starts My
        // forks by deep link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, saved));
        assertTrue(importer.isFinishing());
        Intent result = shadowOf(importer).getNextStartedActivity();
        assertEquals("app.example/viewforks", result.getStringExtra("deeplinkURL"));

        // My forks: the fork's name, and under it the part of its subtitle after "**".
        MainActivity forks = AppRun.launchMain(result);
        // "Miso Soup" is the part of the fork's subtitle after "**".
        waitFor("the fork in My forks", () -> find(forks, "Light miso") != null && find(forks, "Miso Soup") != null);
    }

    @Test
    public void onlyEnglishReadersWithoutPremiumGetTheForkButton() throws Exception {
        // A premium subscription hides the button. The purchase and the static flag are both
        // cleared in finally, so later tests see a non-premium user.
        LocalBillingService.addPurchaseForTest("subs", "premium_monthly");
        try {
            assertNoForkButton(AppRun.launchMain(null));
        } finally {
            LocalBillingService.clearPurchasesForTest();
            AppState.cookbookPremium = false;
        }
        // Japanese hides the button. Both the pref and the static language go back to "en"
        // afterwards.
        AppRun.prefs().edit().putString("lang", "ja").apply();
        try {
            assertNoForkButton(AppRun.launchMain(null));
        } finally {
            AppRun.prefs().edit().putString("lang", "en").apply();
            AppState.language = "en";
        }
    }

    void assertNoForkButton(MainActivity main) throws Exception {
        MainActivity.openDeepLink("http://recipes-app.example/recipe/jr102", "", main.getSupportFragmentManager(), false);
        waitFor("the recipe", () -> find(main, "750 ml dashi") != null);
        // Settled after the recipe shows, so the hidden button is not checked before it could
        // appear.
        AppRun.settle();
        assertFalse(main.mainFab.isShown());
    }

    @Test
    public void aForkIsSharedEditedAndDeletedFromItsPage() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        String code = fork("jr101", "Ramen for one");
        MainActivity.openDeepLink("app.example/viewforks", "", main.getSupportFragmentManager(), false);
        waitFor("the fork", () -> find(main, "Ramen for one") != null);
        click(main.getWindow().getDecorView(), "Ramen for one");
        waitFor("the fork's options button", () -> main.mainFab.isShown() && shadowOf(main.mainFab).getOnClickListener() instanceof ForkOptionsClickListener);
        // On its page the subtitle is the part before "**".
        waitFor("the subtitle", () -> find(main, "40 min") != null);
        // The whole subtitle, "**" and all, is never shown on the fork's page.
        assertNull(find(main, "40 min**Shoyu Ramen"));

        // View source opens the recipe the fork was made from, its description; then share.
        String source = "http://recipebox.example/recipe/jr101";
        waitFor("the source", () -> find(main, source) != null);
        main.mainFab.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_source).performClick();
        assertEquals(source, shadowOf(main).getNextStartedActivity().getDataString());
        main.mainFab.performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.share_recipe_txt).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(options.isShowing());

        // Edit: the stored copy is dropped and the editor opens on the fork.
        main.mainFab.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_import).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(code + "&edit", edit.getStringExtra("url"));
        // Opening the editor drops the stored copy, so the edited fork is read afresh.
        assertNull(main.appState.database.getRecipe(code));
        ImportActivity editor = Robolectric.buildActivity(ImportActivity.class, edit).setup().get();
        WebView web = (WebView) editor.findViewById(R.id.import_webview);
        String saved = submit(shadowOf(web).getLastLoadedUrl(), "name=" + URLEncoder.encode("Ramen for two", "UTF-8"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, saved));
        MainActivity forks = AppRun.launchMain(shadowOf(editor).getNextStartedActivity());
        waitFor("the edited fork", () -> find(forks, "Ramen for two") != null);

        // Delete, confirmed: the server is told, the stored copy goes, and back on My forks it is gone.
        click(forks.getWindow().getDecorView(), "Ramen for two");
        waitFor("the fork's options button", () -> forks.mainFab.isShown() && shadowOf(forks.mainFab).getOnClickListener() instanceof ForkOptionsClickListener);
        assertNotNull(forks.appState.database.getRecipe(code));
        forks.mainFab.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_recipe).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deleted snackbar", () -> find(forks, forks.getString(R.string.import_deleted)) != null);
        assertTrue(server.deleted().contains(code));
        assertTrue(server.forks().isEmpty());
        assertNull(forks.appState.database.getRecipe(code));
        // The tutorial hint is what an empty My forks shows.
        waitFor("My forks without it", () -> find(forks, forks.getString(R.string.view_tutorial)) != null);
        assertNull(find(forks, "Ramen for two"));
    }

    @Test
    public void myForksListsEveryForkOnceWithItsSubtitleEachTime() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        String[] subtitles = {"Shoyu Ramen", "Miso Soup", "Chicken Teriyaki"};
        // Forks of jr101 to jr103, named "Fork 0" to "Fork 2".
        for (int i = 0; i < 3; i++)
            fork("jr10" + (i + 1), "Fork " + i);
        // Opened twice, and shown again back from a fork's page: three forks a page and a half long.
        for (int visit = 0; visit < 3; visit++) {
            if (visit < 2)
                MainActivity.openDeepLink("app.example/viewforks", "", main.getSupportFragmentManager(), false);
            AppRun.settle();
            GridFragment grid = SearchTest.scrollToEnd(main);
            for (String subtitle : subtitles)
                waitFor(subtitle, () -> find(grid.recipeGrid, subtitle) != null);
            // Three each time: a reload that added pages twice would list a fork more than once.
            assertEquals(3, grid.recipes.size());
            if (visit == 1) {
                click(grid.recipeGrid, "Fork 2");
                main.onBackPressed();
            }
        }
    }

    @Test
    public void afterEachDeletionMyForksListsTheForksTheServerStillHolds() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        String[] names = {"Fork 0", "Fork 1", "Fork 2"};
        for (int i = 0; i < 3; i++)
            fork("jr10" + (i + 1), names[i]);
        MainActivity.openDeepLink("app.example/viewforks", "", main.getSupportFragmentManager(), false);
        AppRun.settle();
        // Deleted from the middle of the first page, then the first, then the last fork left.
        for (String name : new String[]{"Fork 1", "Fork 0", "Fork 2"}) {
            GridFragment grid = SearchTest.grid(main);
            // Taken before each deletion and sorted, as the grid's order need not match the
            // server's.
            List<String> held = new ArrayList<>(server.forks().keySet());
            Collections.sort(held);
            // The rebuilt grid has no adapter until its first page shows.
            waitFor("My forks swiped to the end as the server holds them", () -> grid.recipeGrid.getAdapter() != null
                    && SearchTest.swipedToEnd(grid)
                    && grid.recipes.stream().map(Recipe::getRecipeCode).sorted().collect(Collectors.toList()).equals(held));
            click(grid.recipeGrid, name);
            waitFor("the fork's options button", () -> main.mainFab.isShown() && shadowOf(main.mainFab).getOnClickListener() instanceof ForkOptionsClickListener);
            main.mainFab.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.delete_recipe).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Back on the same grid instance, which then rebuilds from the server.
            waitFor("back on My forks", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) == grid);
        }
        assertTrue(server.forks().isEmpty());
        waitFor("the empty hint", () -> find(main, main.getString(R.string.view_tutorial)) != null);
    }

    @Test
    public void emptyMyForksLeadsToTheTutorialSlider() throws Exception {
        MainActivity main = AppRun.launchMain(new Intent().putExtra("deeplinkURL", "app.example/viewforks"));
        waitFor("the empty hint", () -> find(main, main.getString(R.string.view_tutorial)) != null);
        click(main.getWindow().getDecorView(), main.getString(R.string.view_tutorial));
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(Tutorial_Slider.class.getName(), tutorial.getComponent().getClassName());

        // One slide an image, then an empty page; each slide marks its own dot.
        Tutorial_Slider slider = Robolectric.buildActivity(Tutorial_Slider.class, tutorial).setup().get();
        ViewPager pager = (ViewPager) slider.findViewById(R.id.pager);
        // Five slides and one empty page; index 5 is the empty page.
        assertEquals(6, pager.getAdapter().getCount());
        assertNotNull(find(slider, "Forks"));
        pager.setCurrentItem(3);
        AppRun.settle();
        View slide = find(slider, "Find your forks");
        // Walks up to the pager's own child, as the pager also holds neighbouring slides with the
        // same dot ids.
        while (slide.getParent() != pager)
            slide = (View) slide.getParent();
        // Item 3 is the fourth slide, so dot4 is the black one.
        assertEquals(R.drawable.scrolldot_black, shadowOf(((ImageView) slide.findViewById(R.id.dot4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.scrolldot_grey, shadowOf(((ImageView) slide.findViewById(R.id.dot1)).getDrawable()).getCreatedFromResId());
        slide.findViewById(R.id.close_button).performClick();
        assertTrue(slider.isFinishing());

        // Swiping onto the empty page ends it too.
        Tutorial_Slider again = Robolectric.buildActivity(Tutorial_Slider.class, tutorial).setup().get();
        ((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(5);
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUnsupportedSourceShowsTheFailureView() throws Exception {
        ImportActivity importer = importer("http://blog.example/soup");
        WebView web = (WebView) importer.findViewById(R.id.import_webview);
        View failure = importer.findViewById(R.id.import_fail);
        ProgressWheel wheel = (ProgressWheel) importer.findViewById(R.id.progress_wheel);
        // The server's page for a source it can't read leads to unsupported.php.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Not followed, so the redirect's target can be read.
        page.setInstanceFollowRedirects(false);
        // Location is resolved against the request URL, in case it is relative.
        String unsupported = new URL(page.getURL(), page.getHeaderField("Location")).toString();
        assertTrue(unsupported, unsupported.contains("super/unsupported.php"));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, unsupported));
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, wheel.getVisibility());
        assertFalse(importer.isFinishing());
        assertNull(shadowOf(importer).getNextStartedActivity());
    }

    @Test
    public void aWebPageSharedToTheAppIsImportedOrOpensInTheBrowser() throws Exception {
        String link = "http://blog.example/soup";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        Context app = RuntimeEnvironment.getApplication();
        // A shared text link resolves to the editor first.
        assertEquals(ImportActivity.class.getName(), app.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, share.setClass(app, ImportActivity.class)).setup().get();
        WebView web = (WebView) importer.findViewById(R.id.import_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // The shared link goes into u= URL-encoded.
        assertTrue(page, page.startsWith(server.url() + "/super/import.php?u=" + URLEncoder.encode(link, "UTF-8") + "&email="));

        // The server can't read it: its page leads to unsupported.php, and the browser opens the link.
        HttpURLConnection answer = (HttpURLConnection) new URL(page).openConnection();
        answer.setInstanceFollowRedirects(false);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(answer.getURL(), answer.getHeaderField("Location")).toString()));
        assertEquals("Unsupported url, redirecting to browser!", ShadowToast.getTextOfLatestToast());
        Intent browser = shadowOf(importer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
        assertTrue(importer.isFinishing());
    }

    @Test
    public void theEditorKeepsItsPageClosesOnAnyOtherAndRetriesWithoutNetwork() throws Exception {
        ImportActivity importer = importer("jr103&isnative=1");
        WebView web = (WebView) importer.findViewById(R.id.import_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = shadowOf(web).getLastLoadedUrl();
        // False: the editor's own page loads in the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, page));
        client.onPageFinished(web, page);
        // The finished page hides the wheel as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, importer.findViewById(R.id.progress_wheel).getVisibility());
        assertFalse(importer.isFinishing());
        // Any other address closes the editor and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, server.url() + "/elsewhere.html"));
        assertTrue(importer.isFinishing());
        assertNull(shadowOf(importer).getNextStartedActivity());

        // Offline: a dialog, whose retry loads the page once back online, and whose cancel closes.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so finally can restore it; later tests need the network.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            ImportActivity offline = importer("jr103&isnative=1");
            WebView offlineWeb = (WebView) offline.findViewById(R.id.import_webview);
            // Offline, nothing is loaded until retry.
            assertNull(shadowOf(offlineWeb).getLastLoadedUrl());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(offline.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
            // Back online before retry, so the retry can load the page.
            shadowOf(network).setActiveNetworkInfo(online);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle();
            assertEquals(page, shadowOf(offlineWeb).getLastLoadedUrl());

            shadowOf(network).setActiveNetworkInfo(null);
            ImportActivity cancelled = importer("jr103&isnative=1");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.settle();
            assertTrue(cancelled.isFinishing());
        } finally {
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    ImportActivity importer(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportActivity.class).putExtra("title", "Import").putExtra("url", url);
        return Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
    }

    /**
     * Makes a fork of the recipe for this device through the editor page, as
     * aFirstForkGoesThroughTheEditorToMyForks does in the app; returns its code.
     */
    String fork(String recipe, String name) throws Exception {
        // The fork is made with this device's id, which is how the later tests find it in My
        // forks.
        String saved = submit(server.url() + "/super/import.php?u=" + recipe + "&isnative=1&devid=" + URLEncoder.encode(AppState.deviceId, "UTF-8"),
                "name=" + URLEncoder.encode(name, "UTF-8"));
        // The code is whatever follows "code=", five characters long; ".../success.php?code=jr201"
        // gives "jr201". This holds only while code is the last parameter.
        return saved.substring(saved.indexOf("code=") + 5);
    }

    /** Gets the form at the address, posts it with the given fields, and returns where the answer leads. */
    String submit(String address, String fields) throws Exception {
        String form = read(new URL(address));
        // The first action attribute in the page is taken as the form's target.
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(form);
        assertTrue(form, action.find());
        // The action is HTML-escaped in the form, so "&amp;" is turned back into "&"; a relative
        // action resolves against the form's address.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(address), action.group(1).replace("&amp;", "&")).openConnection();
        // Redirects are not followed, so the 302 and its Location can be read here.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Every post also sends two ingredient lines, split by an encoded newline, and one
            // direction.
            out.write((fields + "&ingredients=dashi%0Amiso&directions=heat").getBytes("UTF-8"));
        }
        // Only a redirect counts as a saved form; any other answer fails the test.
        assertEquals(302, post.getResponseCode());
        return new URL(post.getURL(), post.getHeaderField("Location")).toString();
    }

    static String read(URL url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // The bytes are decoded as UTF-8.
        return out.toString("UTF-8");
    }
}
