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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.OtherFragments.WebViewFragment;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.helpers.ShoppingListDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShoppingListTest {

    RecipeServer server;
    MainActivity main;
    View root;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.launchMain(null);
        root = main.getWindow().getDecorView();
        // Dialogs of an earlier test must not count as this test's latest.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
    }

    /** Puts the items on the list as the recipe screen does: item, recipe name, recipe code. */
    void add(String recipe, String code, String... items) {
        // Straight into the store, so the screen shows them only once openList runs afterwards.
        ShoppingListDao dao = new ShoppingListDao(main);
        dao.open();
        for (String item : items)
            dao.addItem(item, recipe, code);
        dao.close();
    }

    /** Opens the list from the drawer. */
    void openList() throws Exception {
        // Calls the drawer's handler directly rather than tapping the menu.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_shoppinglist));
        AppRun.settle();
    }

    /**
     * One string per laid-out row: recipe headers are bare TextViews, items hold their text in
     * subtitledir2, and a struck-through item gets "x ".
     */
    List<String> rows() {
        ListView list = (ListView) main.findViewById(R.id.shoppingListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.subtitledir2));
            rows.add(((text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0 ? "x " : "") + text.getText());
        }
        return rows;
    }

    Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    void waitForEvent(String event, String code, String added) throws InterruptedException {
        // Matched on all three fields: "event" is the item or, for a whole recipe, "1";
        // "ingredients" is "0" for a removal and "1" for an addition, as the tests expect.
        waitFor("the server to hear of " + event, () -> server.events().stream().anyMatch(e ->
                event.equals(e.get("event")) && code.equals(e.get("code")) && added.equals(e.get("ingredients"))));
    }

    @Test
    public void itemsShowUnderTheirRecipeAndAreTickedAndDeletedOneByOne() throws Exception {
        add("Shoyu Ramen", "jr101", "200 g ramen noodles", "3 tbsp soy sauce");
        add("Miso Soup", "jr102", "750 ml dashi", "150 g silken tofu");
        openList();
        // Miso Soup, added second, is listed first.
        assertEquals(List.of("Miso Soup", "750 ml dashi", "150 g silken tofu",
                "Shoyu Ramen", "200 g ramen noodles", "3 tbsp soy sauce"), rows());

        // A tap ticks an item (struck through, kept); a second tap unticks it. Both are stored.
        click(root, "3 tbsp soy sauce");
        click(root, "750 ml dashi");
        click(root, "750 ml dashi");
        ShoppingListDao dao = new ShoppingListDao(main);
        dao.open();
        assertEquals("0,0", dao.getShoppingItems().get(0).getCheckBool());
        assertEquals("0,1", dao.getShoppingItems().get(1).getCheckBool());

        // A long press asks first; Cancel keeps the item, Delete removes it and tells the server.
        find(root, "150 g silken tofu").performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_one_shoplist), shadowOf(confirm).getMessage().toString());
        // Cancel: the item stays both on screen and in the store.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(dao.hasRecipeInList("150 g silken tofu", "Miso Soup"));
        find(root, "150 g silken tofu").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // The tick on the soy sauce outlives the deletion.
        assertEquals(List.of("Miso Soup", "750 ml dashi", "Shoyu Ramen", "200 g ramen noodles", "x 3 tbsp soy sauce"), rows());
        assertFalse(dao.hasRecipeInList("150 g silken tofu", "Miso Soup"));
        dao.close();
        // The deletion is reported with the recipe's code.
        waitForEvent("150 g silken tofu", "jr102", "0");
    }

    @Test
    public void aRecipesOptionsShareItsListOpenItAndDeleteItsItems() throws Exception {
        add("Shoyu Ramen", "jr101", "200 g ramen noodles");
        add("Miso Soup", "jr102", "750 ml dashi", "150 g silken tofu");
        openList();

        click(root, "Miso Soup");
        Dialog options = ShadowDialog.getLatestDialog();
        click(options.getWindow().getDecorView(), main.getString(R.string.share_list));
        // The share goes out through a chooser, whose EXTRA_INTENT holds the send intent.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Only this recipe's items, numbered from 1, then the invite link and tag.
        assertTrue(text, text.contains("Recipe: Miso Soup") && text.contains("1. 750 ml dashi")
                && text.contains("2. 150 g silken tofu") && !text.contains("ramen") && text.contains(AppState.inviteUrl + "  #thecookbk"));
        // Sharing closes the options dialog.
        assertFalse(options.isShowing());

        click(root, "Miso Soup");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.view_recipe));
        assertTrue(screen() instanceof RecipeFragment);
        // The recipe opens by the code stored with its items.
        assertEquals("jr102", ((RecipeFragment) screen()).recipe.getRecipeCode());
        assertEquals("Miso Soup", ((RecipeFragment) screen()).recipe.getRecipeName());
        main.onBackPressed();
        AppRun.settle();

        // Delete all removes the recipe's items only, then tells the server of the whole recipe.
        click(root, "Miso Soup");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.delete_all));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // The other recipe and its items are untouched.
        assertEquals(List.of("Shoyu Ramen", "200 g ramen noodles"), rows());
        waitForEvent("1", "jr102", "0");
    }

    @Test
    public void theAddButtonPutsAPersonalItemOnItsOwnList() throws Exception {
        openList();
        // An empty list first offers the sample; dismissed here, so nothing is added.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        main.mainFab.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Nothing typed: nothing added, the dialog stays.
        dialog.findViewById(R.id.card_view).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText_import)).setText("matcha");
        dialog.findViewById(R.id.card_view).performClick();
        AppRun.settle();
        assertFalse(dialog.isShowing());
        String personal = main.getString(R.string.personal_shoppinglist_title);
        assertEquals(List.of(personal, "matcha"), rows());
        // Personal items report "Personal List" as their code.
        waitForEvent("matcha", "Personal List", "1");

        // The personal list is no recipe: its options have no "View recipe".
        click(root, personal);
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.view_recipe)));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.share_list)));
    }

    @Test
    public void anEmptyListOffersTheSampleCakeWhichGoesOnceARealRecipeIsListed() throws Exception {
        openList();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.shop_list_empty), shadowOf(offer).getTitle().toString());
        // Accepting the offer lists the sample with some items already ticked.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        String cake = "Banana Cake (" + main.getString(R.string.sample) + ")";
        assertEquals(List.of(cake, "1 1/2 cups bananas mashed ripe", "x 2 teaspoons lemon juice", "x 3 cups flour",
                "1/2 teaspoons baking soda", "x 1/4 teaspoon salt"), rows());
        // The sample has no options.
        ShadowDialog.reset();
        // After the reset, a null below means the tap opened no dialog.
        click(root, cake);
        assertNull(ShadowDialog.getLatestDialog());

        // With only the sample listed, the hint's tutorial link shows.
        click(root, main.getString(R.string.view_tutorial));
        assertTrue(screen() instanceof WebViewFragment);
        assertEquals("Tutorial", screen().getArguments().getString("title"));
        assertTrue(screen().getArguments().getBoolean("params"));
        main.onBackPressed();
        AppRun.settle();
        assertTrue(screen() instanceof ShoppingListFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyHint).getVisibility());

        // A real recipe on the list: the sample goes when the list shows again, and the hint too.
        add("Miso Soup", "jr102", "750 ml dashi");
        openList();
        assertEquals(List.of("Miso Soup", "750 ml dashi"), rows());
        assertEquals(View.GONE, main.findViewById(R.id.emptyHint).getVisibility());
    }
}
