package com.garrivia.japaneserecipes.ui;

import static com.garrivia.japaneserecipes.AppRun.click;
import static com.garrivia.japaneserecipes.AppRun.find;
import static com.garrivia.japaneserecipes.AppRun.waitFor;
import static com.garrivia.japaneserecipes.ui.SearchTest.grid;
import static com.garrivia.japaneserecipes.ui.SearchTest.home;
import static com.garrivia.japaneserecipes.ui.SearchTest.pagesAsked;
import static com.garrivia.japaneserecipes.ui.SearchTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RecipeServer;

/**
 * Category grids from the home chips and the grids' own chips, the category list screen, and
 * categories kept for offline reading.
 */
// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryTest {

    /**
     * The fragment the main frame holds now, which is the screen on show; callers cast it to the
     * screen they expect.
     */
    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void chipsOpenPagedCategoryGridsAndARecipeOpensFromThem() throws Exception {
        RecipeServer server = AppRun.server();
        MainActivity main = home();
        // The request count before the first click, so earlier launches' page requests are not
        // counted.
        int mark = server.requests().size();
        click(main.getWindow().getDecorView(), "SOUPS");
        waitFor("the soups", () -> find(main, "Miso Soup") != null);
        GridFragment soups = scrollToEnd(main);
        assertEquals(2, soups.recipes.size());
        // Scrolling to the end has asked every page of the category once, in order from "0"; only
        // requests made after mark are counted.
        assertEquals(Arrays.asList("0", "1"), pagesAsked(server, mark, "category", "soups"));

        // The grid's chips name the other categories of its recipes.
        click(soups.recipeGrid, "QUICK DINNERS");
        // Miso Soup is in Quick Dinners as well, so finding it alone would pass on the soups grid;
        // the grid must also be a new one.
        waitFor("the quick dinners", () -> grid(main) != soups && find(main, "Miso Soup") != null);
        GridFragment quick = scrollToEnd(main);
        assertEquals(3, quick.recipes.size());
        // The same mark serves, since pages are filtered by category and the soups pages don't
        // match "quick".
        assertEquals(Arrays.asList("0", "1", "2"), pagesAsked(server, mark, "category", "quick"));

        click(quick.recipeGrid, "Matcha Mochi");
        assertTrue(screen(main) instanceof RecipeFragment);
        assertEquals("jr106", ((Recipe) screen(main).getArguments().getSerializable("recipe")).getRecipeCode());
    }

    @Test
    public void theFirstRecipePickedFromASearchShowsAnInterstitialToNonPremiumUsers() throws Exception {
        for (boolean premium : new boolean[] {true, false}) {
            MainActivity main = home();
            AppState.cookbookPremium = premium;
            // The flag is static and keeps its value from the last run or test, so it is cleared
            // before each one.
            MainActivity.interstitialShown = false;
            try {
                MainActivity.openDeepLink("recipes-app.example/search/soup", "", main.getSupportFragmentManager(), false);
                waitFor("the results", () -> find(main, "Miso Soup") != null);
                click(main.getWindow().getDecorView(), "Miso Soup");
                // Premium users get no interstitial; everyone else gets one on the first pick.
                assertEquals(!premium, MainActivity.interstitialShown);
            } finally {
                // Put back to false for the next iteration and for later tests.
                AppState.cookbookPremium = false;
            }
        }
    }

    @Test
    public void theCategoryListOpensAGridFromAChipAndItsBannerFollowsItsLink() throws Exception {
        MainActivity main = home();
        MainActivity.openDeepLink("recipes-app.example/catlist/", "", main.getSupportFragmentManager(), false);
        waitFor("the categories", () -> find(main, "Rice Dishes") != null);
        CategoryListFragment list = (CategoryListFragment) screen(main);
        // The banner must be shown before leaving the list, as the same list instance is clicked
        // once back.
        waitFor("the banner", () -> list.bannerImage.isShown());
        click(main.getWindow().getDecorView(), "Rice Dishes");
        waitFor("the rice dishes", () -> find(main, "Salmon Onigiri") != null);
        assertEquals("rice", ((RecipeCategory) screen(main).getArguments().getSerializable("category")).getTitle());

        // Back returns to the same list fragment, so its banner can be clicked.
        main.onBackPressed();
        AppRun.settle();
        list.bannerImage.performClick();
        AppRun.settle();
        waitFor("the banner's category", () -> find(main, "Matcha Mochi") != null);
        assertEquals("sweets", ((RecipeCategory) screen(main).getArguments().getSerializable("category")).getTitle());
    }

    @Test
    public void aCategoryMadeOfflineKeepsEveryRecipeNotOnlyAGridPage() throws Exception {
        MainActivity main = home();
        // Emptied so each recipe found in the store below was put there by making the category
        // offline.
        main.appState.recipeStore.clear();
        // Quick Dinners has three recipes, more than a page of its grid.
        MainActivity.openDeepLink("recipes-app.example/makeoffline/quick", "", main.getSupportFragmentManager(), false);
        for (String code : new String[] {"jr102", "jr104", "jr106"})
            waitFor(code, () -> main.appState.recipeStore.getCachedRecipe(code) != null);
    }

    @Test
    public void aCategoryMadeOfflineOpensFromItsHomeChipWithoutNetwork() throws Exception {
        MainActivity main = home();
        RecipeServer server = AppRun.server();
        MainActivity.openDeepLink("recipes-app.example/makeoffline/noodles", "", main.getSupportFragmentManager(), false);
        waitFor("the message", () -> find(main, "noodles " + main.getString(R.string.downloaded)) != null);
        // No active network: the app now sees the device as offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int mark = server.requests().size();
        click(main.getWindow().getDecorView(), "NOODLES");
        waitFor("the kept noodles", () -> find(main, "Shoyu Ramen") != null && find(main, "Yaki Udon") != null);
        // The stored first page is shown without asking the server for page 0.
        assertFalse(pagesAsked(server, mark, "category", "noodles").contains("0"));
    }

    @Test
    public void aCategoryMadeOfflineKeepsItsRecipesAndImagesAndItsPagesOpenOffline() throws Exception {
        MainActivity main = home();
        RecipeServer server = AppRun.server();
        // As on a device that has stored no recipe yet.
        main.appState.recipeStore.clear();
        // Image caches are emptied too, so the images found below were fetched by the offline
        // download.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();

        MainActivity.openDeepLink("recipes-app.example/makeoffline/noodles", "Offline", main.getSupportFragmentManager(), false);
        waitFor("the message", () -> find(main, "noodles " + main.getString(R.string.downloaded)) != null);
        MainActivity.openDeepLink("recipes-app.example/makeoffline/sweets", "Offline", main.getSupportFragmentManager(), false);
        // Offline categories are kept as one comma-separated string, in the order they were made
        // offline.
        waitFor("both offline", () -> "noodles,sweets".equals(main.appState.dataStore.getOfflineSlugs()));
        // jr106 belongs to sweets, made offline last; waiting for it lets the loop below assert
        // without waiting.
        waitFor("the recipes", () -> main.appState.recipeStore.getCachedRecipe("jr106") != null);
        for (String code : new String[] {"jr101", "jr104", "jr106"}) {
            Recipe recipe = main.appState.recipeStore.getCachedRecipe(code);
            assertNotNull(code, recipe);
            waitFor("the image of " + code, () -> ImageLoader.getInstance().getDiskCache().get(recipe.getImageUrl()) != null);
        }

        // Offline, a page about an offline category loads from the web cache; others can't load.
        String page = server.url() + "/offline.php?enableappcache=true&cats=";
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity.openDeepLink("app.example/openurl/" + page + "noodles", "Offline", main.getSupportFragmentManager(), false);
        AppRun.settle();
        WebView web = (WebView) screen(main).getView().findViewById(R.id.webView_main);
        assertEquals(page + "noodles", shadowOf(web).getLastLoadedUrl());
        // Offline, the web view reads the page from its cache and only goes to the network if it
        // isn't there.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
        // No no-internet dialog, as the page's category is offline.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Its link to the category opens the stored first page without asking the server for it.
        int mark = server.requests().size();
        // Called as if the page's category link had been tapped.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://recipes-app.example/category/noodles");
        waitFor("the stored noodles", () -> find(main, "Yaki Udon") != null);
        assertFalse(pagesAsked(server, mark, "category", "noodles").contains("0"));
        main.onBackPressed();
        AppRun.settle();

        MainActivity.openDeepLink("recipes-app.example/deleteoffline/noodles", "Offline", main.getSupportFragmentManager(), false);
        waitFor("the message", () -> find(main, "noodles " + main.getString(R.string.offline_deleted)) != null);
        assertEquals("sweets", main.appState.dataStore.getOfflineSlugs());
        MainActivity.openDeepLink("app.example/openurl/" + page + "noodles", "Offline", main.getSupportFragmentManager(), false);
        AppRun.settle();
        // Once noodles is no longer offline, the same page gets the no-internet dialog.
        assertEquals(main.getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
