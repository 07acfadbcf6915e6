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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.RecipeCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import stubserver.RecipeServer;

/**
 * Search from the home screen's search box: typed and spoken terms, the results grid and its
 * pages, the history and the server's keyword suggestions, and the empty and offline answers.
 */
// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /**
     * Depth-first, the first EditText at or under root, or null when there is none.
     */
    static EditText entry(View root) {
        if (root instanceof EditText)
            return (EditText) root;
        // The instanceof test in the condition stops at a leaf that is no EditText before any
        // cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = entry(((ViewGroup) root).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Opens the home screen's search box, types the term and presses the keyboard's search key. */
    static void search(MainActivity main, String term) throws InterruptedException {
        // The box is opened by its hint first, and only then is its text field looked up.
        click(main.searchBox, main.getString(R.string.search_hint));
        EditText box = entry(main.searchBox);
        box.setText(term);
        // Stands for the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle();
    }

    static GridFragment grid(MainActivity main) {
        // Null while the frame holds nothing; the cast throws if another fragment is there.
        return (GridFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Scrolls the grid to its end until it has asked for its last page. */
    static GridFragment scrollToEnd(MainActivity main) throws InterruptedException {
        GridFragment grid = grid(main);
        // swipedToEnd reads the adapter, which is null until the first page arrives.
        waitFor("the first page", () -> grid.adapter != null);
        // waitFor repeats the swipe until hasMoreItems turns false.
        waitFor("the last page", () -> swipedToEnd(grid));
        AppRun.settle();
        return grid;
    }

    /** Swipes the grid to its last row; true once it has asked for its last page. */
    static boolean swipedToEnd(GridFragment grid) {
        grid.recipeGrid.scrollToPosition(grid.adapter.getItemCount() - 1);
        // A swipe past a last row already shown, which scrollToPosition leaves where it is.
        grid.recipeGrid.scrollBy(0, grid.recipeGrid.getHeight());
        // False once the server has answered with an empty page.
        return !grid.hasMoreItems;
    }

    /** The pageno of each request of the given type for the page (term or category) since mark. */
    static List<String> pagesAsked(RecipeServer server, int mark, String type, String page) {
        List<String> pages = new ArrayList<>();
        // Only requests from index mark on; a mark above the count throws.
        for (RecipeServer.Request r : server.requests().subList(mark, server.requests().size()))
            if (type.equals(r.param("type")) && page.equals(r.param("page")))
                pages.add(r.param("pageno"));
        return pages;
    }

    static MainActivity home() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        waitFor("the home feed", () -> find(main, "Noodles") != null);
        return main;
    }

    @Test
    public void aTypedSearchShowsTheServersPagesUntilTheLastAndIsOfferedNextTime() throws Exception {
        RecipeServer server = AppRun.server();
        MainActivity main = home();
        // Taken after the home feed loads, so only this search's requests count.
        int mark = server.requests().size();
        search(main, "o");
        waitFor("the results", () -> find(main, "Miso Soup") != null);
        GridFragment grid = scrollToEnd(main);

        // Six recipes hold an "o", two a page: pages 0 to 2, and the empty page 3 ends the paging.
        assertEquals(6, grid.recipes.size());
        assertEquals(Arrays.asList("0", "1", "2", "3"), pagesAsked(server, mark, "search", "o"));
        grid.recipeGrid.scrollToPosition(0);
        scrollToEnd(main);
        // Scrolling to the end again after the paging has ended asks for no page again: still
        // four.
        assertEquals(4, pagesAsked(server, mark, "search", "o").size());
        // Chips for the results' categories lead the grid.
        assertNotNull(find(grid.recipeGrid, "QUICK DINNERS"));

        // Searched again, the stored first page shows and the paging runs to the end again.
        main.onBackPressed();
        AppRun.settle();
        search(main, "o");
        assertEquals(6, scrollToEnd(main).recipes.size());

        // The term is kept, and a new start offers it when the search opens.
        assertEquals("o", main.appState.searchStore.getSuggestions().get(0));
        // A second launch, so the term is offered only if it was stored.
        MainActivity next = home();
        click(next.searchBox, next.getString(R.string.search_hint));
        assertNotNull(find(next.searchBox, "o"));
    }

    @Test
    public void aRepeatedTermIsKeptOnceAndComesFirst() throws Exception {
        MainActivity main = home();
        // Searches for Miso, udon, then "miso " leave [miso, udon, ...]: case and the trailing
        // space are dropped, and the repeat moves to the front.
        for (String term : new String[] {"Miso", "udon", "miso "}) {
            search(main, term);
            waitFor("the results of " + term, () -> grid(main) != null && grid(main).recipes.size() > 0);
            main.onBackPressed();
            AppRun.settle();
        }
        // Past searches come before any keywords, newest first.
        assertEquals(Arrays.asList("miso", "udon"), main.appState.searchStore.getSuggestions().subList(0, 2));
        assertEquals(1, Collections.frequency(main.appState.searchStore.getSuggestions(), "miso"));
    }

    @Test
    public void theVoiceButtonSearchesForWhatWasSaid() throws Exception {
        MainActivity main = home();
        main.voiceFab.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

        // Of the recognizer's alternatives, only the first is searched: the grid's category title
        // is "udon".
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("udon", "you don"));
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        AppRun.settle();
        waitFor("the results", () -> find(main, "Yaki Udon") != null);
        assertEquals("udon", ((RecipeCategory) grid(main).getArguments().getSerializable("category")).getTitle());
    }

    @Test
    public void aTermWithNoMatchOrNoTermSaysNothingWasFoundAndGoesBack() throws Exception {
        MainActivity main = home();
        // An empty term also gets the no-result dialog.
        for (String term : new String[] {"pizza", ""}) {
            // Cleared each round so the wait finds this round's dialog, not the last one.
            ShadowAlertDialog.reset();
            search(main, term);
            waitFor("the no-result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.no_recipes_found), shadowOf(dialog).getMessage());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle();
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        }
    }

    @Test
    public void searchingOfflineAsksToGoOnline() throws Exception {
        MainActivity main = home();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the device counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(main.searchBox, main.getString(R.string.search_hint));
        // Only opening the box is needed; nothing is typed.
        waitFor("the message", () -> find(main, main.getString(R.string.go_online_to_search)) != null);
    }

    @Test
    public void newKeywordsReplaceTheSuggestionsOnlyWhenTheirVersionChanges() throws Exception {
        RecipeServer server = AppRun.server();
        MainActivity main = home();
        main.appState.searchStore.addSearch("ramen", 0);
        main.fetchSearchPredictions();
        // 0 means no keyword version is stored yet.
        waitFor("the keywords", () -> AppState.prefs.getInt("searchKeywordsVersion", 0) != 0);
        int version = AppState.prefs.getInt("searchKeywordsVersion", 0);
        waitFor("history and keywords offered", () -> main.appState.searchStore.getSuggestions().contains("Miso Soup"));
        // The history entry leads the keywords.
        assertEquals("ramen", main.appState.searchStore.getSuggestions().get(0));

        // The same version leaves the stored keywords as they are.
        main.appState.searchStore.clear();
        main.fetchSearchPredictions();
        AppRun.settle();
        assertEquals(Collections.singletonList("ramen"), main.appState.searchStore.getSuggestions());

        // A renamed recipe changes the keywords and their version: they replace the old ones.
        @SuppressWarnings("unchecked")
        Map<String, Object> miso = ((List<Map<String, Object>>) server.data().get("recipes")).get(1);
        // put returns the old name, which finally puts back so later tests on the shared server
        // see it.
        Object name = miso.put("name", "Red Miso Soup");
        try {
            main.fetchSearchPredictions();
            waitFor("the new keywords", () -> main.appState.searchStore.getSuggestions().contains("Red Miso Soup"));
        } finally {
            miso.put("name", name);
        }
        assertFalse(main.appState.searchStore.getSuggestions().contains("Miso Soup"));
        assertTrue(version != AppState.prefs.getInt("searchKeywordsVersion", 0));
        click(main.searchBox, main.getString(R.string.search_hint));
        // Typed but not searched: the suggestions filter to the new name.
        entry(main.searchBox).setText("miso");
        AppRun.settle();
        assertNotNull(find(main.searchBox, "Red Miso Soup"));
        assertNull(find(main.searchBox, "Miso Soup"));
    }
}
