package com.garrivia.japaneserecipes;

import static com.garrivia.japaneserecipes.AppRun.click;
import static com.garrivia.japaneserecipes.AppRun.find;
import static com.garrivia.japaneserecipes.AppRun.screenshot;
import static com.garrivia.japaneserecipes.AppRun.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.CheckBox;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.Activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: runs the app from its launcher against the stand-in server, as a
 * user would on the first start, and writes each screen it shows to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void run() throws Exception {
        // The server must be up with testServer set before the splash screen makes its requests.
        AppRun.server();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Taken straight after setup, before the looper has run, so the dialog is not yet on
        // screen.
        screenshot("1-splash", splash.get().getWindow().getDecorView());

        waitFor("the terms dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The dialog is drawn centred over the splash window it belongs to.
        screenshot("2-terms", splash.get().getWindow().getDecorView(), terms.getWindow().getDecorView());
        ((CheckBox) terms.findViewById(R.id.terms_check)).setChecked(true);
        // Accepting only starts MainActivity once the box is checked.
        terms.findViewById(R.id.terms_accept).performClick();

        Intent started = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, started).setup();
        waitFor("the languages", () -> find(first.get(), "English") != null);
        screenshot("3-language", first.get().getWindow().getDecorView());
        click(first.get().getWindow().getDecorView(), "OK");

        Intent restart = shadowOf(first.get()).getNextStartedActivity();
        // The language-screen instance is ended before the restarted one is built, so only one
        // MainActivity is alive.
        first.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        waitFor("the home feed", () -> find(main, "Noodles") != null);
        // Finding "Noodles" proves only part of the feed. The extra settle lets the rest run
        // before the shot.
        AppRun.settle();
        screenshot("4-home", main.getWindow().getDecorView());

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Lets the drawer finish opening before it is drawn.
        AppRun.settle();
        screenshot("5-drawer", main.getWindow().getDecorView());
    }
}
