package com.garrivia.japaneserecipes.Activities;

import static com.garrivia.japaneserecipes.AppRun.click;
import static com.garrivia.japaneserecipes.AppRun.find;
import static com.garrivia.japaneserecipes.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.CheckBox;

import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.OtherFragments.MealPlannerFragment;
import com.garrivia.japaneserecipes.OtherFragments.SettingsFragment;
import com.garrivia.japaneserecipes.OtherFragments.WebViewFragment;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void theLauncherGoesThroughTermsAndLanguageToTheHomeFeed() throws Exception {
        // Started before the splash screen is built, so testServer is already set when the app
        // makes its first requests.
        AppRun.server();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The dialog appears only after the main looper has run, so this idles the looper until it
        // exists rather than reading it straight after setup.
        waitFor("the terms dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog terms = ShadowDialog.getLatestDialog();
        // With the box unchecked, accepting only shows the "please" toast and starts nothing.
        terms.findViewById(R.id.terms_accept).performClick();
        assertEquals(splash.getString(R.string.please), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ((CheckBox) terms.findViewById(R.id.terms_check)).setChecked(true);
        // The same button once the box is checked starts MainActivity and finishes the splash
        // screen.
        terms.findViewById(R.id.terms_accept).performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The splash screen's own intent is passed on. On the first run this instance shows the
        // language screen, not the feed.
        MainActivity first = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertTrue(screen(first) instanceof LanguageFragment);
        waitFor("the languages", () -> find(first, "English") != null);
        click(first.getWindow().getDecorView(), "OK");
        // Confirming a language starts MainActivity again, and only that new instance shows the
        // home feed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        waitFor("the home feed's categories", () -> find(main, "Noodles") != null && find(main, "Soups") != null);

        // Accepted once: the next start goes straight to the main activity.
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Peek here, not get, so the intent is still there for the assertion below.
        waitFor("the main activity", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensEachScreen() throws Exception {
        // launchMain marks terms accepted and the first run done, so the home screen is the first
        // screen.
        MainActivity main = AppRun.launchMain(null);
        Fragment home = screen(main);
        assertTrue(home instanceof HomeFragment);
        // items and screens are parallel arrays. Home comes last, so the loop ends on the screen
        // it began with.
        int[] items = {R.id.nav_settings, R.id.nav_language, R.id.nav_shoppinglist, R.id.nav_mealplan, R.id.nav_imageUploads, R.id.nav_home};
        Class<?>[] screens = {SettingsFragment.class, LanguageFragment.class, ShoppingListFragment.class, MealPlannerFragment.class,
                ImageSubmissionFragment.class, HomeFragment.class};
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened every round, and each selection must close it again.
            drawer.openDrawer(GravityCompat.START);
            AppRun.settle();
            main.navigationView.getMenu().performIdentifierAction(items[i], 0);
            AppRun.settle();
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(screen(main)));
            assertTrue(main.navigationView.getMenu().findItem(items[i]).isChecked());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        // After six selections the home fragment is the same instance and nothing is on the back
        // stack, so drawer choices never stack.
        assertSame(home, screen(main));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void favouriteChangesTheServerMissedAreSentAtStartup() throws Exception {
        RecipeServer server = AppRun.server();
        MainActivity main = AppRun.launchMain(null);
        Recipe recipe = new Recipe();
        recipe.setRecipeCode("jr105");
        // A local favourite change the server has not received. The sync task, started by hand
        // below, must send it and then mark it synced.
        main.appState.favouritesDb.updateFavourite(recipe, 1, 0);

        // Run on the pool, off the main thread; waitFor keeps idling the looper while it works.
        main.firstSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor("the favourite on the server", () -> server.favourites().contains("jr105"));
        waitFor("the change marked synced", () -> main.appState.favouritesDb.getUnsyncedFavourites().isEmpty());
    }

    @Test
    public void linksOpenTheScreenTheirMarkerNames() throws Exception {
        // A notification's link opens over the home screen.
        MainActivity main = AppRun.launchMain(new Intent().putExtra("deeplinkURL", "deeplink-host.example/recipecategory/sweets").putExtra("tag", "Sweets"));
        // A notification link opens over home, which leaves exactly one back stack entry.
        AppRun.settle();
        assertEquals("sweets", ((RecipeCategory) screen(main).getArguments().getSerializable("category")).getTitle());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Links with and without a scheme all resolve by their path marker. links, screens and
        // values are parallel arrays.
        String[] links = {"http://recipes-app.example/recipe/jr101", "recipes-app.example/recipesearch/miso", "recipes-app.example/catlist/",
                "http://app-host.example/openurl/http://app-host.example/terms.php", "appsite.example/premium", "app.example/viewforks"};
        Class<?>[] screens = {RecipeFragment.class, GridFragment.class, CategoryListFragment.class, WebViewFragment.class, PremiumFragment.class,
                GridFragment.class};
        // The argument each screen gets: "recipesearch/miso" gives a category titled "miso", and
        // "openurl/" passes the rest of the link on as the url. Null entries are not checked.
        String[] values = {"jr101", "miso", null, "http://app-host.example/terms.php", null, "forks"};
        for (int i = 0; i < links.length; i++) {
            MainActivity.openDeepLink(links[i], "", main.getSupportFragmentManager(), false);
            AppRun.settle();
            Fragment shown = screen(main);
            assertTrue(links[i], screens[i].isInstance(shown));
            if (shown instanceof RecipeFragment)
                assertEquals(values[i], ((Recipe) shown.getArguments().getSerializable("recipe")).getRecipeCode());
            else if (shown instanceof GridFragment)
                assertEquals(values[i], ((RecipeCategory) shown.getArguments().getSerializable("category")).getTitle());
            else if (shown instanceof WebViewFragment)
                assertEquals(values[i], shown.getArguments().getString("url"));
        }

        // A category kept for offline reading, with its recipes, and dropped again.
        MainActivity.openDeepLink("recipes-app.example/makeoffline/noodles", "", main.getSupportFragmentManager(), false);
        // Keeping a category offline completes asynchronously, hence the wait; the deletion below
        // is read back at once.
        waitFor("the offline category", () -> "noodles".equals(main.appState.dataStore.getOfflineSlugs()));
        waitFor("the message", () -> find(main, "noodles " + main.getString(R.string.downloaded)) != null);
        MainActivity.openDeepLink("recipes-app.example/deleteoffline/noodles", "", main.getSupportFragmentManager(), false);
        // After deletion the slugs are an empty string, not null.
        assertEquals("", main.appState.dataStore.getOfflineSlugs());
    }

    @Test
    public void aRecipeLinkAtStartShowsItsForkButtonWithoutTheHomeButton() throws Exception {
        MainActivity main = AppRun.launchMain(new Intent().putExtra("deeplinkURL", "http://recipes-app.example/recipe/jr101"));
        // Both conditions are needed: the fragment can be in place before mainFab is shown.
        waitFor("the recipe", () -> screen(main) instanceof RecipeFragment && main.mainFab.isShown());
        assertFalse(main.voiceFab.isShown());
        // The prompt title depends on AppState.firstFork, so the expected text is chosen from it
        // rather than fixed.
        int title = AppState.firstFork ? R.string.fork_tutorial_promt_title : R.string.fork_promt_title;
        main.mainFab.performClick();
        assertEquals(main.getString(title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * The fragment in frame_container, which is the screen currently shown.
     */
    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
