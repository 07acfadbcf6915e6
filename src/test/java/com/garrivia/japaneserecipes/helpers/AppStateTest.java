package com.garrivia.japaneserecipes.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void printTrialsStopAtZeroAndAreNotRefilledOnStart() {
        new AppState(context, null);
        // With no stored maximum, a new AppState starts with 3 print trials.
        assertEquals(3, AppState.trialLeftPrint);
        // Decrementing past zero stays at zero.
        for (int i = 0; i < 5; i++)
            AppState.decrementTrialLeft();
        assertEquals(0, AppState.trialLeftPrint);

        // A larger stored maximum does not refill trials that are already used.
        prefs.edit().putInt("maxtrials", 6).apply();
        new AppState(context, null);
        assertEquals(0, AppState.trialLeftPrint);
    }

    @Test
    public void sharePromptIsDueAfterTheRunLimitAndItsAnswerSetsTheNext() {
        new AppState(context, null);
        AppState.resetRunCount();
        // Four runs are under the limit; the fifth makes the prompt due.
        for (int i = 0; i < 4; i++)
            AppState.incrementRunCount();
        assertFalse(AppState.isSharePromptDue());
        AppState.incrementRunCount();
        assertTrue(AppState.isSharePromptDue());

        AppState.resetRunCount();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.showShareDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Declining sets the next prompt 20 runs away. The looper is idled so the click's posted
        // work runs.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A new AppState reads the run limit set by the answer.
        new AppState(context, null);
        for (int i = 0; i < 19; i++)
            AppState.incrementRunCount();
        assertFalse(AppState.isSharePromptDue());
        AppState.incrementRunCount();
        assertTrue(AppState.isSharePromptDue());
    }

    @Test
    public void referralPremiumLastsOnlyUntilItsValidityDate() {
        long day = 24 * 60 * 60 * 1000L;
        // Both "dd-MMM-yyyy" and "01-01-2030" count as valid dates. Past dates and an unreadable
        // one ("soon") give no premium.
        SimpleDateFormat monthGrant = new SimpleDateFormat("dd-MMM-yyyy");
        String[] validities = {monthGrant.format(new Date(System.currentTimeMillis() + 2 * day)), "01-01-2030",
                monthGrant.format(new Date(System.currentTimeMillis() - 2 * day)), "01-01-2011", "soon"};
        boolean[] premium = {true, true, false, false, false};
        for (int i = 0; i < validities.length; i++) {
            prefs.edit().putBoolean("referalpremium", true).putString("referalpremiumvalidity", validities[i]).apply();
            new AppState(context, null);
            // The validity string is the failure message, naming the case that failed.
            assertEquals(validities[i], premium[i], AppState.referalPremium);
        }
    }

    @Test
    public void requestsGoToTheTestServerWhileItIsOn() throws Exception {
        String url = "https://api.example/RIA/grid.php?type=home&page=a,b";
        AppState appState = new AppState(context, null);
        // With the test server off, URLs pass through unchanged.
        assertEquals(url, AppState.mapUrl(url));

        final String[] received = new String[1];
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestURI().toString();
            // The length 2 matches the "ok" body written below.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            prefs.edit().putBoolean("testServer", true).apply();
            AppState.testServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            final String[] body = new String[1];
            // The sync client runs the handler before get returns, so the checks can follow at
            // once.
            appState.getSyncClient().get(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers, String response) {
                    body[0] = response;
                }

                @Override
                public void onFailure(int status, Header[] headers, String response, Throwable error) {
                }
            });
            // Only scheme, host and port are swapped; path and query reach the server as they
            // were.
            assertEquals("/RIA/grid.php?type=home&page=a,b", received[0]);
            assertEquals("ok", body[0]);
        } finally {
            server.stop(0);
        }
    }
}
