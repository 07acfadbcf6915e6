package com.garrivia.japaneserecipes;

import static com.garrivia.japaneserecipes.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.OtherFragments.FeedbackFragment;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.ui.HomeFragment;
import com.garrivia.japaneserecipes.ui.RecipeFragment;
import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION", RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    RecipeServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void homeRegistersWithGcmAndTheServerAndAnUnregisterDropsIt() throws Exception {
        // A signed-up user's first Home of the process.
        AppRun.prefs().edit().putString("cookbookid", "u42").apply();
        // The static flag lets Home run its startup tasks once per process. Clearing it makes this
        // Home register again.
        Field started = HomeFragment.class.getDeclaredField("startupTasksStarted");
        started.setAccessible(true);
        started.set(null, false);
        AppRun.launchMain(null);
        handle(nextGcmIntent(REGISTRATION));
        String regId = GCMRegistrar.getRegistrationId(app);
        assertFalse(regId.isEmpty());
        waitFor("the registration on the server", () -> server.registrations().containsKey(regId));
        assertEquals("u42", server.registrations().get(regId).get("_id"));
        // Exactly two requests carry this regId with type gcm.
        assertEquals(2, server.requests().stream().filter(r -> regId.equals(r.param("regId")) && "gcm".equals(r.param("type"))).count());
        assertTrue(AppRun.prefs().getBoolean("gcmUpdated", false));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));

        // An "unregistered" REGISTRATION broadcast has the service drop the id from the server.
        app.sendBroadcast(new Intent(REGISTRATION).setPackage(app.getPackageName())
                .putExtra("unregistered", app.getPackageName()));
        handle(nextGcmIntent(REGISTRATION));
        assertFalse(server.registrations().containsKey(regId));
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void registrationWaitsForAUserRetriesWithBackoffAndStopsWhenInterrupted() throws Exception {
        // The handler runs on the HTTP server's thread, so the list is synchronized.
        List<Long> hits = Collections.synchronizedList(new ArrayList<Long>());
        // Kept in an array so the handler sees later changes. The first failures[0] hits get 500,
        // and later ones get 200.
        int[] failures = {1};
        // Port 0 takes any free loopback port.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> {
            hits.add(System.currentTimeMillis());
            ex.sendResponseHeaders(hits.size() <= failures[0] ? 500 : 200, -1);
            ex.close();
        });
        failing.start();
        Field url = AppState.class.getDeclaredField("testServerUrl");
        url.setAccessible(true);
        try {
            new AppState(app, null);
            // The private static URL is set after constructing AppState. A new AppState in finally
            // restores it for other tests.
            url.set(null, "http://127.0.0.1:" + failing.getAddress().getPort());
            DeviceRegistrationHelper.registerDevice(app, "r1");
            // With no cookBookId, nothing is posted.
            assertTrue("no user, no registration", hits.isEmpty());

            // The first post fails: both are posted again after 2 to 3 s.
            AppState.cookBookId = "u7";
            DeviceRegistrationHelper.registerDevice(app, "r1");
            // One failed post, then both posts again, makes three hits.
            assertEquals(3, hits.size());
            assertTrue(hits.get(1) - hits.get(0) >= 2000);
            assertTrue(AppRun.prefs().getBoolean("gcmUpdated", false));

            // Failing for good: an interrupt during the wait ends the tries, unregistered.
            AppRun.prefs().edit().putBoolean("gcmUpdated", false).apply();
            hits.clear();
            // With 99 failures, every post fails during this test.
            failures[0] = 99;
            Thread worker = new Thread(() -> DeviceRegistrationHelper.registerDevice(app, "r2"));
            worker.start();
            waitFor("the first try", () -> hits.size() == 1);
            // The interrupt lands in the wait between tries. The join bounds the wait, and the
            // worker must already have stopped after one hit.
            worker.interrupt();
            worker.join(1000);
            assertFalse(worker.isAlive());
            assertEquals(1, hits.size());
            assertFalse(AppRun.prefs().getBoolean("gcmUpdated", false));
        } finally {
            failing.stop(0);
            new AppState(app, null);
        }
    }

    @Test
    public void theServerCanRefreshOrWipeAndRefillTheStoredHome() throws Exception {
        AppState appState = new AppState(app, null);
        push(new Intent().putExtra("updatehomepage", "1"));
        String version = appState.database.getHomeVersion("en");
        assertNotNull(version);
        assertNotNull(appState.database.getHomeJson("en"));
        assertNotNull(appState.database.getCachedRecipe("jr101"));

        // A stale recipe stays while the home is current, and goes with a kill switch.
        Recipe stale = new Recipe();
        stale.setRecipeCode("jr999");
        stale.setIngredientsJson("[]");
        appState.database.saveRecipes(new ArrayList<>(Collections.singletonList(stale)));
        push(new Intent().putExtra("updatehomepage", "1"));
        // The second update sends the stored home version as hversion.
        assertTrue(server.requests().stream().anyMatch(r -> version.equals(r.param("hversion"))));
        assertNotNull(appState.database.getCachedRecipe("jr999"));
        push(new Intent().putExtra("killswitch", "1"));
        assertNull(appState.database.getCachedRecipe("jr999"));
        // The kill switch wipes cached recipes and refills the home. The version stays the same
        // and recipes from the home return.
        assertEquals(version, appState.database.getHomeVersion("en"));
        assertNotNull(appState.database.getCachedRecipe("jr101"));
    }

    @Test
    public void aDeepLinkPushPrefetchesItsPageAndItsNotificationOpensIt() throws Exception {
        AppState appState = new AppState(app, null);
        // A priority of "0" gives PRIORITY_LOW.
        push(new Intent().putExtra("deeplink", "deeplink-host.example/recipe/jr103").putExtra("message", "Try teriyaki tonight")
                .putExtra("category_display", "Dinner").putExtra("priority", "0"));
        assertNotNull(appState.database.getCachedRecipe("jr103"));
        Notification shown = notification();
        assertEquals("Try teriyaki tonight", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.PRIORITY_LOW, shown.priority);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Fragment screen = screen(AppRun.launchMain(tap));
        assertTrue(screen instanceof RecipeFragment);
        assertEquals("jr103", ((Recipe) screen.getArguments().getSerializable("recipe")).getRecipeCode());

        push(new Intent().putExtra("deeplink", "deeplink-host.example/recipecategory/sweets").putExtra("message", "Sweets"));
        assertTrue(appState.database.isCached("sweets"));
        push(new Intent().putExtra("deeplink", "deeplink-host.example/recipesearch/miso soup").putExtra("message", "Miso"));
        // Search pages are cached under "search-", the language, then the query: "search-en" +
        // "miso soup".
        assertTrue(appState.database.isCached("search-enmiso soup"));
        RecipeCategory search = new RecipeCategory();
        search.setTitle("miso soup");
        assertTrue(appState.database.getCategoryPage(search, "search", "en", 0).getPageRecipesJson().contains("jr102"));
    }

    @Test
    public void chatAndOldPushesNotifyUnlessPushIsOff() throws Exception {
        new AppState(app, null);
        push(new Intent().putExtra("chat", "1").putExtra("price", "We answered your question"));
        assertEquals("We answered your question", notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(screen(AppRun.launchMain(shadowOf(notification().contentIntent).getSavedIntent())) instanceof FeedbackFragment);

        // The old format links to its category, and says nothing without one.
        manager().cancelAll();
        push(new Intent().putExtra("price", "No category"));
        assertNull(shadowOf(manager()).getNotification(112));
        push(new Intent().putExtra("price", "New noodles").putExtra("category", "noodles").putExtra("pushtype", "2"));
        // An old-format push with a category links to that category's deep link.
        assertEquals("deeplink-host.example/recipecategory/noodles",
                shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("deeplinkURL"));

        // Push turned off in settings: no notification and no prefetch.
        manager().cancelAll();
        AppRun.prefs().edit().putBoolean("push_toggle", false).apply();
        // A baseline of fetches for jr104, so an unchanged count shows there was no prefetch.
        long fetches = jr104Fetches();
        push(new Intent().putExtra("deeplink", "deeplink-host.example/recipe/jr104").putExtra("message", "Udon"));
        push(new Intent().putExtra("chat", "1").putExtra("price", "Hello"));
        assertNull(shadowOf(manager()).getNotification(112));
        assertEquals(fetches, jr104Fetches());
    }

    long jr104Fetches() {
        return server.requests().stream().filter(r -> "recipes".equals(r.param("type")) && "jr104".equals(r.param("page"))).count();
    }

    Notification notification() {
        Notification n = shadowOf(manager()).getNotification(112);
        assertNotNull("no notification", n);
        return n;
    }

    NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Fragment screen(MainActivity main) throws Exception {
        // Settles first so a pending transaction has put the fragment in the container.
        AppRun.settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The next intent with the action that GCMBroadcastReceiver hands to the app's GCMIntentService. */
    Intent nextGcmIntent(String action) throws Exception {
        ComponentName service = new ComponentName(app, GCMIntentService.class);
        waitFor("the GCM intent", () -> {
            Intent i = shadowOf(app).peekNextStartedService();
            // Other started services ahead of the match are dropped, so the queue reaches it.
            if (i != null && !(service.equals(i.getComponent()) && action.equals(i.getAction())))
                shadowOf(app).getNextStartedService();
            return i != null && service.equals(i.getComponent()) && action.equals(i.getAction());
        });
        // Takes the matched intent off the queue.
        return shadowOf(app).getNextStartedService();
    }

    /** A message as GCM delivers it: a RECEIVE broadcast to the app, handled by its service. */
    void push(Intent message) throws Exception {
        app.sendBroadcast(message.setAction(RECEIVE).setPackage(app.getPackageName()));
        handle(nextGcmIntent(RECEIVE));
    }

    /** Runs the service on the intent until it has handled it. */
    static void handle(Intent intent) throws Exception {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
        // The service handles the intent off the main thread and stops itself when done, so that
        // is waited for.
        waitFor("the service to handle " + intent.getAction(), () -> shadowOf(service).isStoppedBySelf());
    }
}
