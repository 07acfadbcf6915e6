package com.garrivia.japaneserecipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.japaneserecipes.Activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.RecipeServer;

/**
 * Runs the app against the stand-in server as a user would: the server, the test-server
 * setting, waiting for the app's requests, finding and clicking what is on screen, screenshots.
 */
public final class AppRun {

    /**
     * One per copy of this class, so one per Robolectric sandbox. It is started lazily and never
     * stopped here.
     */
    private static RecipeServer server;

    private AppRun() {
    }

    /**
     * The stand-in server on the app's test-server port, started once, with testServer on. Each
     * Robolectric sandbox has its own copy of this class, so the classes that use it share one
     * (native graphics).
     */
    public static RecipeServer server() throws Exception {
        // Started only on the first call; later tests in the sandbox reuse it and its port.
        if (server == null)
            server = RecipeServer.start(RecipeServer.DEFAULT_PORT);
        // Written on every call, not just the first, because Robolectric clears shared preferences
        // between tests.
        prefs().edit().putBoolean("testServer", true).apply();
        forgetSnackbars();
        return server;
    }

    public static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** MainActivity as the splash screen starts it after the first run. */
    public static MainActivity launchMain(Intent intent) throws Exception {
        server();
        // Both flags are set before the activity is built, so it skips the terms dialog and the
        // language screen.
        prefs().edit().putBoolean("termsaccepted", true).putBoolean("firstrun", false).apply();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The support library keeps the snackbar on screen in one manager for the whole run, and a
     * message shown while another is up waits, weakly held, until that one is gone: a test's
     * looper reset can leave an earlier test's snackbar "up", and the waiting one may be
     * collected before it shows. Each test and screen starts with none.
     */
    static void forgetSnackbars() throws Exception {
        // The manager's fields are reached by reflection. If these names are missing from the
        // support library, this throws and the calling test fails.
        Class<?> manager = Class.forName("android.support.design.widget.SnackbarManager");
        Method instance = manager.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        for (String record : new String[]{"mCurrentSnackbar", "mNextSnackbar"}) {
            Field field = manager.getDeclaredField(record);
            field.setAccessible(true);
            // Clears both records on the singleton returned by getInstance.
            field.set(instance.invoke(null), null);
        }
    }

    /** Lets the main thread and the app's requests run until the condition holds (20 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall-clock time: 20000 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the looper's clock 50 ms and runs what falls due. The sleep gives
            // background threads real time. The condition is checked only after an idle step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        // Failing as an assertion names what never happened.
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void settle() throws InterruptedException {
        // Ten rounds: 500 ms of looper time and at least 200 ms of real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The shown view whose text is the given text, or null; lists are scrolled to find it. */
    public static View find(View root, String text) {
        // Hidden views and everything under them are skipped, so only what a user could see can
        // match.
        if (!root.isShown())
            return null;
        // Exact, case-sensitive match on the whole text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            // Each position is scrolled into view and laid out so its item exists as a child; only
            // attached children are searched. The adapter is read again every round.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                measure(list.getRootView());
                for (int c = 0; c < list.getChildCount(); c++) {
                    View found = find(list.getChildAt(c), text);
                    if (found != null)
                        return found;
                }
            }
            // Returning here keeps the ViewGroup branch from searching this list's children a
            // second time.
            return null;
        }
        if (root instanceof ViewGroup)
            for (int c = 0; c < ((ViewGroup) root).getChildCount(); c++) {
                View found = find(((ViewGroup) root).getChildAt(c), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view showing the text, or the nearest clickable view around it. */
    public static void click(View root, String text) throws InterruptedException {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("\"" + text + "\" is not on screen");
        // Walks up to the nearest clickable ancestor. If there is none, the topmost view is
        // clicked anyway.
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private static void measure(View root) {
        // Measured EXACTLY at the current size, so a scroll takes effect without resizing
        // anything.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    /** Draws the window, with any dialog windows centred over it, into target/screens/name.png. */
    public static void screenshot(String name, View window, View... dialogs) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        for (View dialog : dialogs) {
            // A dialog not yet laid out is given 9/10 of the window width and at most the window
            // height. A 1080 px window gives a 972 px dialog.
            if (dialog.getWidth() == 0) {
                dialog.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.AT_MOST));
                dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
            }
            // Half-opaque black (alpha 0x80) over everything drawn so far, once per dialog, so
            // each further dialog darkens what is under it.
            canvas.drawARGB(0x80, 0, 0, 0);
            int save = canvas.save();
            // Centred: a 972 px dialog in a 1080 px window is shifted 54 px right.
            canvas.translate((window.getWidth() - dialog.getWidth()) / 2f, (window.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restoreToCount(save);
        }
        // Relative to the working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
