package com.garrivia.japaneserecipes.recipedetail;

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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.OtherFragments.WebViewFragment;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.helpers.ShoppingListDao;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.ui.HomeFragment;
import com.garrivia.japaneserecipes.ui.RecipeFragment;
import com.garrivia.japaneserecipes.ui.ShoppingListFragment;
import com.google.android.gms.appindexing.AppIndex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipeScreenTest {

    /**
     * The same server serves every test in the run, so any test that changes server.data() puts it
     * back in a finally block.
     */
    RecipeServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppState.cookbookPremium = false;
        // The first-use tips have their own test.
        AppRun.prefs().edit().putBoolean("showFavTip", false).putBoolean("showCommentsTip", false).apply();
    }

    @After
    public void tearDown() {
        // Logs out so the sign-in in the comments test does not carry into later tests.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void aRecipeNotStoredIsFetchedAndShownWithAllItsRows() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        // With the stored copy gone, the page has to come from the server; the request check below
        // proves it did.
        main.appState.database.deleteRecipe("jr106");
        open(main, "jr106");
        assertTrue(server.requests().stream().anyMatch(r -> "recipes".equals(r.param("type")) && "jr106".equals(r.param("page"))));
        assertEquals("Matcha Mochi", main.getTitle().toString());
        for (String text : new String[]{"20 min", "150 g glutinous rice flour", "150 Calories", "Serves 6", "Sweets, Quick Dinners",
                "Soft rice cakes flavoured with green tea.", "Save as PDF", "Report this recipe", "Share recipe"})
            assertNotNull(text, find(main, text));
        // Checked by its start only, as the directions run on past the first step.
        assertTrue(((TextView) row(main, "directions").findViewById(R.id.ingretextPOP1212)).getText().toString()
                .startsWith("Whisk the flour, sugar, matcha and water until smooth."));

        // The info row leads to the recipe's category.
        click(row(main, "info"), "Sweets, Quick Dinners");
        assertEquals("sweets", ((RecipeCategory) screen(main).getArguments().getSerializable("category")).getTitle());
    }

    @Test
    public void aRecipeThatCannotBeLoadedShowsTheErrorOrTheNoConnectionDialog() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        MainActivity.openDeepLink("http://recipes-app.example/recipe/zz404", "", main.getSupportFragmentManager(), false);
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.error_loading_recipePage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // OK on the error dialog leads back to the home screen.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(main) instanceof HomeFragment);

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            ShadowAlertDialog.reset();
            MainActivity.openDeepLink("http://recipes-app.example/recipe/zz405", "", main.getSupportFragmentManager(), false);
            waitFor("the no-connection dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Retry while still offline asks again; Cancel goes back.
            AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
            tap(DialogInterface.BUTTON_POSITIVE);
            // Retry while offline brings up a new dialog rather than keeping the old one.
            assertTrue(offline != ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(main.getString(R.string.no_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            tap(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(screen(main) instanceof HomeFragment);
        } finally {
            // Restored in finally so later tests run online even when an assertion above fails.
            shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    @Test
    public void caloriesOpenTheDetailedNutrition() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        open(main, "jr101");
        click(main.getWindow().getDecorView(), "520 Calories");
        // The nutrition dialog can show before its list has an adapter, so the wait covers both.
        waitFor("the nutrition table", () -> ShadowDialog.getLatestDialog() != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_nutrition)).getAdapter() != null);
        View table = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String text : new String[]{"Protein", "28 g", "Sodium", "2100 mg"})
            assertNotNull(text, find(table, text));
    }

    @Test
    public void favouritesFromTheRecipeAndTheGridReachTheServerAndTheList() throws Exception {
        // A stored count of 1 makes the next favourite the second one.
        AppRun.prefs().edit().putInt("favCount", 1).apply();
        MainActivity main = AppRun.launchMain(null);
        open(main, "jr103");
        // The second favourite still gets the offline message, the third the usual one.
        row(main, "mainImg").findViewById(R.id.imagefav1sd).performClick();
        AppRun.settle();
        snackbar(main, main.getString(R.string.save_fav_offline));
        // The server is told even though the message said offline.
        waitFor("the server told", () -> server.favourites().contains("jr103"));
        row(main, "mainImg").findViewById(R.id.imagefav1sd).performClick();
        waitFor("the server told", () -> !server.favourites().contains("jr103"));
        // The third click favourites the recipe again, now with the usual message.
        row(main, "mainImg").findViewById(R.id.imagefav1sd).performClick();
        AppRun.settle();
        snackbar(main, main.getString(R.string.fav_set_message));
        // Waits for every change to be synced before the list screen is opened.
        waitFor("the change synced", () -> main.appState.favouritesDb.getUnsyncedFavourites().isEmpty());

        click(main.getWindow().getDecorView(), main.getString(R.string.view_all));
        assertEquals("favourites", screen(main).getArguments().getString("type"));
        waitFor("the favourite listed", () -> find(main, "Chicken Teriyaki") != null);

        // A long press in the list asks, then takes it out of the favourites.
        View tile = find(main, "Chicken Teriyaki");
        // Walks up from the title to the long-clickable tile. Some ancestor must be
        // long-clickable, or the cast fails at the top of the hierarchy.
        while (!tile.isLongClickable())
            tile = (View) tile.getParent();
        tile.performLongClick();
        assertEquals(main.getString(R.string.fav_remove_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(DialogInterface.BUTTON_POSITIVE);
        waitFor("the server told", () -> !server.favourites().contains("jr103"));
        waitFor("the list emptied", () -> find(main, "Chicken Teriyaki") == null);
        // The favourite is gone from the local database too, not only from the server.
        assertTrue(main.appState.database.getFavourites().isEmpty());
    }

    @Test
    public void ingredientsGoToTheShoppingListOneAllOrNone() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        RecipeDetailAdapter adapter = open(main, "jr102");
        View root = main.getWindow().getDecorView();
        ShoppingListDao list = new ShoppingListDao(main);
        list.open();

        // Miso on, dashi on, miso off again: only dashi should stay.
        click(root, "3 tbsp white miso");
        click(root, "750 ml dashi");
        click(root, "3 tbsp white miso");
        snackbar(main, main.getString(R.string.shoppinglist_removed));
        // Each tick follows its own ingredient.
        assertTrue(list.hasRecipeInList("750 ml dashi", "Miso Soup"));
        assertFalse(list.hasRecipeInList("3 tbsp white miso", "Miso Soup"));
        // Ticks are kept by ingredient position in the order of the list below: dashi is 0 and
        // ticked, miso is 2 and unticked.
        assertEquals("[true, false, false, false, false]", adapter.ingredientChecked.toString());
        click(root, "150 g silken tofu");
        click(root, main.getString(R.string.view_shop_list));
        assertTrue(screen(main) instanceof ShoppingListFragment);
        main.onBackPressed();
        AppRun.settle();

        // Add all adds the others once; remove all takes them all out.
        click(root, main.getString(R.string.add_all_ing));
        tap(DialogInterface.BUTTON_POSITIVE);
        snackbar(main, main.getString(R.string.shoppinglist_add_all));
        // Add all stores one comma-joined entry in recipe order, with dashi and tofu only once
        // even though they were already in.
        assertEquals("750 ml dashi,150 g silken tofu,3 tbsp white miso,1 tbsp dried wakame,1 spring onion", list.getShoppingItems().get(0).getList());
        click(root, main.getString(R.string.remove_all_ing));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertFalse(list.hasRecipe("Miso Soup"));
        list.close();
        assertTrue(server.requests().stream().anyMatch(r -> "1".equals(r.param("event")) && "0".equals(r.param("ingredients"))));
    }

    @Test
    public void anIngredientIsListedAndTickedWithoutItsApostrophes() throws Exception {
        // This changes the server's own data; set returns the old value, and the finally block
        // puts it back.
        List<String> ingredients = (List<String>) recipeData("jr106").get("ingredients");
        String sugar = ingredients.set(1, "60 g confectioner's sugar");
        try {
            MainActivity main = AppRun.launchMain(null);
            // The stored copy is removed so the page is fetched with the apostrophe in it.
            main.appState.database.deleteRecipe("jr106");
            open(main, "jr106");
            // The row shows the ingredient with its apostrophe taken out.
            click(main.getWindow().getDecorView(), "60 g confectioners sugar");
            main.onBackPressed();
            AppRun.settle();
            // Reopening reads the tick back, at index 1, under the stripped name.
            assertTrue(open(main, "jr106").ingredientChecked.get(1));
            ShoppingListDao list = new ShoppingListDao(main);
            list.open();
            assertEquals("60 g confectioners sugar", list.getShoppingItems().get(0).getList());
            list.close();
        } finally {
            ingredients.set(1, sugar);
        }
    }

    @Test
    public void theCookingModePromoPopsInHidesOrSwipesAwayAndOpensItsLink() throws Exception {
        Map<String, Object> ads = (Map<String, Object>) server.data().get("ads"), promo = (Map<String, Object>) server.data().get("popinAd");
        // A copy of the promo is kept so the finally block can restore it; nativeAd is set back to
        // "false".
        Map<String, Object> saved = new HashMap<>(promo);
        ads.put("nativeAd", "true");
        promo.put("package", "cookingmode");
        promo.put("deeplink", "http://app-host.example/openurl/http://app-host.example/cook.php");
        try {
            AppState.runStartupTasks = true;
            MainActivity main = AppRun.launchMain(null);
            // The ad settings arrive after launch, so the wait covers both the flag and the
            // package.
            waitFor("the ad config", () -> AppState.nativeAdEnabled && "cookingmode".equals(main.appState.adPackage));
            RecipeDetailAdapter adapter = open(main, "jr104");
            // It comes with the directions, and five seconds later slides away, leaving its row.
            View ad = screen(main).getView().findViewById(R.id.relTapNativeAd);
            // The promo is hidden until the directions are scrolled into view.
            assertEquals(View.GONE, ad.getVisibility());
            // Scrolling to the directions title is what brings the promo in.
            row(main, "directionsTitle");
            assertEquals(View.VISIBLE, ad.getVisibility());
            // The main button is hidden while the promo shows.
            assertEquals(View.GONE, main.mainFab.getVisibility());
            waitFor("the promo hidden", () -> ad.getVisibility() == View.GONE);
            row(main, "nativead").findViewById(R.id.relTapNativeAd).performClick();
            AppRun.settle();
            assertEquals("http://app-host.example/cook.php?code=jr104", screen(main).getArguments().getString("url"));

            // A swipe sends it away at once; a tap opens its link.
            open(main, "jr105");
            row(main, "directionsTitle");
            View ad2 = screen(main).getView().findViewById(R.id.relTapNativeAd);
            long t = SystemClock.uptimeMillis();
            // A 590-pixel drag to the right over 100 ms, with almost no vertical movement.
            ad2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            ad2.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 12, 0));
            ad2.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 600, 14, 0));
            AppRun.settle();
            AppRun.settle();
            assertEquals(View.GONE, ad2.getVisibility());
            // performClick still runs on a GONE view, so the link is checked after the swipe.
            ad2.performClick();
            AppRun.settle();
            assertEquals("http://app-host.example/cook.php?code=jr105", screen(main).getArguments().getString("url"));
        } finally {
            ads.put("nativeAd", "false");
            AppState.nativeAdEnabled = false;
            promo.putAll(saved);
        }
    }

    @Test
    public void commentsShowUpToThreeAndTheFullPageAfterSigningIn() throws Exception {
        // The four comments are added to the server's data; clear() in the finally block empties
        // the whole list.
        List<Map<String, Object>> comments = (List<Map<String, Object>>) recipeData("jr104").get("comments");
        for (String name : new String[]{"Ann", "Ben", "Cho", "Dai"})
            comments.add(new HashMap<String, Object>(Map.of("name", name, "value", "Tip from " + name)));
        try {
            MainActivity main = AppRun.launchMain(null);
            open(main, "jr104");
            View preview = row(main, "comments");
            // Waits for Cho, the third comment, because only three are shown in the preview.
            waitFor("the comments", () -> find(preview, "Tip from Cho") != null);
            // Runs of spaces in the header are collapsed before the compare.
            assertEquals("View all 4 comments", ((TextView) preview.findViewById(R.id.commentsHeader)).getText().toString().replaceAll(" +", " "));
            assertNotNull(find(preview, "Tip from Ann"));
            // Dai, the fourth comment, is counted in the header but not shown.
            assertNull(find(preview, "Tip from Dai"));

            // Signed out: the login dialog; signed in: the comments page.
            click(preview, "Comments");
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log in with Facebook");
            waitFor("the sign-in", () -> AppState.loggedIn);
            // The comments row is looked up again after the sign-in.
            click(row(main, "comments"), "Comments");
            assertTrue(screen(main).getArguments().getString("url").contains("comments.php?type=get&code=jr104&"));
        } finally {
            comments.clear();
        }
    }

    @Test
    public void relatedRecipesComeFromTheServerThenFromTheStore() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        open(main, "jr101");
        GridView related = (GridView) row(main, "related").findViewById(R.id.related_grid);
        waitFor("the related recipes", () -> related.getAdapter().getCount() == 2);
        assertNotNull(find(main, "YAKI UDON"));
        // The related requests made so far, compared at the end to prove no new ones were made.
        long asked = server.requests().stream().filter(r -> "related".equals(r.param("type")) && "jr101".equals(r.param("page"))).count();
        related.performItemClick(related.getChildAt(0), 0, 0);
        AppRun.settle();
        assertEquals("jr104", ((Recipe) screen(main).getArguments().getSerializable("recipe")).getRecipeCode());
        main.onBackPressed();
        AppRun.settle();

        // A favourite keeps its related recipes: the next visit does not ask the server again.
        row(main, "mainImg").findViewById(R.id.imagefav1sd).performClick();
        open(main, "jr101");
        GridView stored = (GridView) row(main, "related").findViewById(R.id.related_grid);
        waitFor("the stored related recipes", () -> stored.getAdapter().getCount() == 2);
        assertNotNull(find(main, "MISO SOUP"));
        assertEquals(asked, server.requests().stream().filter(r -> "related".equals(r.param("type")) && "jr101".equals(r.param("page"))).count());
    }

    @Test
    public void eachCommunityPhotoOpensWithItsOwnLikesAndALikeTogglesItAlone() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        RecipeDetailAdapter adapter = open(main, "jr103");
        row(main, "imageUploads");
        // Waits for the photos to be ready and then settles, so the row's children exist before
        // they are counted.
        waitFor("the photos", () -> adapter.imagesReady);
        AppRun.settle();
        RecipeDetailAdapter.ImagesHolder photos = (RecipeDetailAdapter.ImagesHolder) holder(main, "imageUploads");
        assertEquals(3, photos.imageRow.getChildCount()); // the upload tile and two photos

        // Ren's photo first, then Sara's: each shows its own count, the photo large, the avatar small.
        photos.imageRow.getChildAt(2).performClick();
        // Child 2 is Ren's photo; its popup shows its own count, 9.
        assertNotNull(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "9"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        photos.imageRow.getChildAt(1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View likes = popup.getContentView();
        assertNotNull(find(likes, "Sara"));
        assertNotNull(find(likes, "5"));
        // The first pixel shows which bitmap reached each view, the photo in imgView3 and the
        // avatar in imgView2.
        waitFor("the photo and the avatar", () -> colour(likes, R.id.imgView3) == 0xff7e2f0b && colour(likes, R.id.imgView2) == 0xff1abc9c);
        likes.findViewById(R.id.likeButton).performClick();
        // The count changes on screen at once; the server is told afterwards, hence the wait
        // below.
        assertNotNull(find(likes, "6"));
        waitFor("the like", () -> server.likes().get("7e2f0b.png").contains(AppState.userId));
        // The like on one photo leaves the other photo's likes alone.
        assertFalse(server.likes().getOrDefault("2e86c1.png", Collections.emptySet()).contains(AppState.userId));
        likes.findViewById(R.id.likeButton).performClick();
        assertNotNull(find(likes, "5"));
        waitFor("the unlike", () -> !server.likes().get("7e2f0b.png").contains(AppState.userId));
        likes.findViewById(R.id.closepopup).performClick();
        assertFalse(popup.isShowing());
    }

    static int colour(View popup, int id) {
        Drawable image = ((ImageView) popup.findViewById(id)).getDrawable();
        // Returns 0 until a bitmap is set, so a wait on it keeps polling.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    public void shareOffersTheRecipeLinkToTheSendApps() throws Exception {
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Send";
        // An app that answers text sends, so the chooser has a target to offer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        MainActivity main = AppRun.launchMain(null);
        open(main, "jr101");
        click(row(main, "share"), "Share recipe");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.messages", send.getComponent().getPackageName());
        // (?s) lets the name and the link sit on different lines; the link must end the text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*Shoyu Ramen.*http://recipebox.example/recipe/jr101"));
    }

    @Test
    public void reportOpensTheRecipesReportPage() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        open(main, "jr101");
        click(main.getWindow().getDecorView(), "Report this recipe");
        assertTrue(screen(main) instanceof WebViewFragment);
        // The trailing "&" shows that more parameters follow the code.
        assertTrue(screen(main).getArguments().getString("url").contains("?code=jr101&"));
    }

    @Test
    public void theWatchGetsOnePagePerStepAfterTheFirstUseDialog() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        open(main, "jr101");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        click(main.getWindow().getDecorView(), main.getString(R.string.open_on_watch));
        assertEquals(main.getString(R.string.open_on_watch), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap(DialogInterface.BUTTON_POSITIVE);
        // The first-use flag is cleared once the dialog is confirmed, so later taps skip the
        // dialog.
        assertFalse(AppRun.prefs().getBoolean("firstWearNotification", true));
        snackbar(main, main.getString(R.string.available_on_watch));
        // Both taps post notification 1, so the second tap replaces this one.
        assertEquals(4, new NotificationCompat.WearableExtender(shadowOf(notifications).getNotification(1)).getPages().size());

        // Later taps go straight to the watch: the steps, numbered from 1, and a share page.
        ShadowAlertDialog.reset();
        click(main.getWindow().getDecorView(), main.getString(R.string.open_on_watch));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        List<Notification> pages = new NotificationCompat.WearableExtender(shadowOf(notifications).getNotification(1)).getPages();
        assertEquals(5, pages.size());
        assertEquals("Step 1 of 4", pages.get(0).extras.getString(NotificationCompat.EXTRA_TITLE_BIG));
        assertEquals("Step 4 of 4", pages.get(3).extras.getString(NotificationCompat.EXTRA_TITLE_BIG));
        // The share page's first action carries a SEND intent with the hashtag in its text.
        Intent share = shadowOf(pages.get(4).actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("#recipebox"));
    }

    @Test
    public void theFirstUseTipsShowOnceEach() throws Exception {
        // setUp turned the tips off; removing the keys brings them back as on first use.
        AppRun.prefs().edit().remove("showFavTip").remove("showCommentsTip").apply();
        MainActivity main = AppRun.launchMain(null);
        RecipeDetailAdapter adapter = open(main, "jr101");
        // A tap puts the tip away, and the page catches up with what it held back.
        click(main.getWindow().getDecorView(), "Add to favourites");
        assertNull(find(main, "Add to favourites"));
        assertEquals(adapter.recipe.getImageUrl(), ((RecipeDetailAdapter.ImageHolder) holder(main, "mainImg")).mainImage.getTag());
        assertFalse(AppState.shouldShowTip("fav"));

        // The comments tip comes on the next recipe, on its comments row.
        open(main, "jr102");
        row(main, "comments");
        assertNotNull(find(main, "Introducing comments!"));
        assertFalse(AppState.shouldShowTip("comments"));
    }

    @Test
    public void aViewedRecipeIsIndexedUntilItIsLeft() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        waitFor("the home feed", () -> find(main, "Shoyu Ramen") != null);
        // Starts from the current count, as screens opened earlier may already be listed.
        int before = indexed("/recipe/jr101");
        click(main.getWindow().getDecorView(), "Shoyu Ramen");
        assertTrue(screen(main) instanceof RecipeFragment);
        assertEquals(before + 1, indexed("/recipe/jr101"));
        main.onBackPressed();
        AppRun.settle();
        assertEquals(before, indexed("/recipe/jr101"));
    }

    // ---- helpers

    static int indexed(String path) {
        int count = 0;
        // Reads AppIndexApi's "started" list by reflection and counts the entries whose url ends
        // with the path.
        for (Object action : (List<?>) ReflectionHelpers.getField(AppIndex.AppIndexApi, "started"))
            if (String.valueOf((Object) ReflectionHelpers.getField(action, "url")).endsWith(path))
                count++;
        return count;
    }

    Map<String, Object> recipeData(String code) {
        for (Map<String, Object> recipe : (List<Map<String, Object>>) server.data().get("recipes"))
            if (code.equals(recipe.get("code")))
                return recipe;
        // Fails with the code when the server's data has no such recipe.
        throw new AssertionError(code);
    }

    static void tap(int button) throws Exception {
        // Acts on the latest framework AlertDialog only, then lets the click's work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppRun.settle();
    }

    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Opens the recipe as a link does and waits for its page. */
    static RecipeDetailAdapter open(MainActivity main, String code) throws Exception {
        MainActivity.openDeepLink("http://recipes-app.example/recipe/" + code, "", main.getSupportFragmentManager(), false);
        // Also waits for the adapter to hold this code, since the previous recipe's page can still
        // be showing.
        waitFor("the recipe " + code, () -> list(main) != null && list(main).getAdapter() != null
                && code.equals(((RecipeDetailAdapter) list(main).getAdapter()).recipe.getRecipeCode()));
        AppRun.settle();
        return (RecipeDetailAdapter) list(main).getAdapter();
    }

    static RecyclerView list(MainActivity main) {
        Fragment screen = screen(main);
        // Null while another screen is shown or before the view exists, so waits keep polling.
        return screen instanceof RecipeFragment && screen.getView() != null ? (RecyclerView) screen.getView().findViewById(R.id.recycler_recipe) : null;
    }

    /** The holder of the first row of the type, scrolled onto the screen. */
    static RecyclerView.ViewHolder holder(MainActivity main, String type) throws Exception {
        RecyclerView list = list(main);
        // The type must be in viewTypes; at -1 no holder is ever found and the wait runs out.
        int position = ((RecipeDetailAdapter) list.getAdapter()).viewTypes.indexOf(type);
        // A layout can still be pending after the scroll: scroll again until the row is laid out.
        waitFor("the " + type + " row", () -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    static View row(MainActivity main, String type) throws Exception {
        return holder(main, type).itemView;
    }

    /** Waits for the message: a snackbar still showing (one for the whole run) is dismissed first. */
    static void snackbar(MainActivity main, String message) throws InterruptedException {
        waitFor(message, () -> {
            // Only an exact match of the whole snackbar text counts.
            View text = main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
            return text != null && message.contentEquals(((TextView) text).getText());
        });
    }
}
