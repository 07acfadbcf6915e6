package com.garrivia.japaneserecipes;

import static com.garrivia.japaneserecipes.AppRun.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallReferrerTest {

    @Test
    public void anInstallReferrerCountsForItsSourceAndReachesAnalytics() throws Exception {
        RecipeServer server = AppRun.server();
        Application app = RuntimeEnvironment.getApplication();
        // The same referrer plain and percent-encoded ("%3D" for "=", "%26" for "&"), then one
        // with no utm_source, which must count no install.
        String[] referrers = {"utm_source=rfriend1&utm_medium=invite", "utm_source%3Drfriend2%26utm_medium%3Dinvite", "gclid=ad7"};
        String[] sources = {"rfriend1", "rfriend2", null};
        for (int i = 0; i < referrers.length; i++) {
            // Counted per round because earlier rounds' requests stay on the server.
            long before = installs(server);
            // Addressed to the app's own package, so the app's receiver gets it.
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", referrers[i]));
            AppRun.settle();
            if (sources[i] != null) {
                String source = sources[i];
                // Each source is used once, so its count must reach exactly 1.
                waitFor("the install of " + source, () -> server.referralInstalls(source) == 1);
                assertEquals(before + 1, installs(server));
            } else {
                // Checked after settle only, with no wait: a referrer without a source sends no
                // request carrying src.
                assertEquals(before, installs(server));
            }
            // Handed on to the campaign receiver: later analytics hits carry the referrer.
            AppState.trackEvent("test", "install", "", false);
            List<Map<String, String>> hits = ((AnalyticsApplication) app).getTracker().getHits();
            // The campaign is the referrer exactly as broadcast, still encoded in the second
            // round.
            assertEquals(referrers[i], hits.get(hits.size() - 1).get("campaign"));
        }
    }

    static long installs(RecipeServer server) {
        // An install report is any request carrying a src parameter.
        return server.requests().stream().filter(r -> r.param("src") != null).count();
    }
}
