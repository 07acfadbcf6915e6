package com.garrivia.japaneserecipes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.recipedetail.RecipeGridAdapter;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridFragmentTest {

    /**
     * Title and slug are both set to the name, so a grid built from this category reports the same
     * string for its key and its shown name.
     */
    static RecipeCategory category(String name) {
        RecipeCategory category = new RecipeCategory();
        category.setTitle(name);
        category.setSlug(name);
        return category;
    }

    /**
     * Recipes differ only by code. The name is derived from it, so "a" gives "Recipe a".
     */
    static Recipe recipe(String code) {
        Recipe recipe = new Recipe();
        recipe.setRecipeCode(code);
        recipe.setRecipeName("Recipe " + code);
        recipe.setImageUrl("");
        return recipe;
    }

    /**
     * Polls at most 500 times with a 10 ms sleep, so about 5 s plus idle time. Each round drains
     * the main looper so that posted callbacks can run. The final call repeats the check, so a
     * condition that never held fails the test.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void pagingEndsAtAFailedPageOrOneThatAddsNoNewRecipe() {
        Context context = RuntimeEnvironment.getApplication();
        // The fragment is never attached to an activity, so the fields its paging code reads are
        // set by hand.
        GridFragment grid = new GridFragment();
        grid.appState = new AppState(context, null);
        grid.category = category("soups");
        grid.listType = "category";
        grid.progressWheel = new ProgressWheel(context);
        grid.loadMoreLayout = new View(context);
        // One recipe is already shown, so a later page that repeats code "a" brings nothing new.
        grid.recipes.add(recipe("a"));

        // A later page whose answer holds no recipes ends the paging and hides the footer.
        new RecipeSearchResponseHandler(grid, 2, false).onSuccess(200, null, "{}".getBytes());
        assertFalse(grid.hasMoreItems);
        assertEquals(View.GONE, grid.loadMoreLayout.getVisibility());

        // A stored later page with only recipes already shown ends it too.
        grid.hasMoreItems = true;
        RecipeCategory page = category("soups");
        page.setPageRecipesJson("[{\"recipeCode\":\"a\",\"recipeName\":\"A\",\"recipeImg\":\"\"}]");
        // Stored as page 1 of the "category" list in the current language, the page that
        // LoadRecipesTask(1) below reads.
        grid.appState.recipeStore.saveCategory(page, "category", AppState.language, 1);
        GridFragment.LoadRecipesTask task = grid.new LoadRecipesTask(1);
        // Both steps run directly on the test thread, so the result is there without waiting.
        task.doInBackground();
        task.onPostExecute(null);
        assertFalse(grid.hasMoreItems);
        // The repeated "a" was not added a second time.
        assertEquals(1, grid.recipes.size());
    }

    @Test
    public void unfavouritingOnTheFavouritesGridRemovesTheRecipe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The stand-in server shared with the other app tests, with the test server setting on.
        RecipeServer server = AppRun.server();
        AppState store = new AppState(context, null);
        store.favouritesDb.setFavourite(recipe("f1"), 1, 1);
        store.favouritesDb.setFavourite(recipe("f2"), 1, 1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridFragment grid = new GridFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", category("Favourites"));
        args.putString("type", "favourites");
        grid.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        waitFor(() -> grid.recipes.size() == 2);

        grid.confirmFavouriteToggle(grid.recipes.get(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.recipes.size() == 1);

        assertEquals("f2", grid.recipes.get(0).getRecipeCode());
        assertEquals(1, grid.itemTypes.size());
        assertFalse(store.favouritesDb.isFavourite(recipe("f1")));
        assertFalse(server.favourites().contains("f1"));
    }

    @Test
    public void anAdRowShownAgainHoldsOneBanner() throws Exception {
        boolean startup = AppState.runStartupTasks;
        AppState.runStartupTasks = false;
        AppRun.prefs().edit().putBoolean("enableNativeAd", true).apply();
        try {
            MainActivity main = SearchTest.home();
            SearchTest.search(main, "o");
            GridFragment grid = SearchTest.scrollToEnd(main);
            // Scrolled back to the top and down again, the ad row is bound a second time.
            grid.recipeGrid.scrollToPosition(0);
            AppRun.settle();
            SearchTest.scrollToEnd(main);
            RecyclerView.ViewHolder ad = grid.recipeGrid.findViewHolderForAdapterPosition(grid.itemTypes.indexOf("nativeAD"));
            assertEquals(1, ((RecipeGridAdapter.NativeAdViewHolder) ad).adContainer.getChildCount());
        } finally {
            AppRun.prefs().edit().remove("enableNativeAd").apply();
            AppState.nativeAdEnabled = false;
            AppState.runStartupTasks = startup;
        }
    }
}
