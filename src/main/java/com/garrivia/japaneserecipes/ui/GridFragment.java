package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.Activities.RecipeCacheHandler;
import com.garrivia.japaneserecipes.PauseOnScrollListener;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.recipedetail.RecipeGridAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The recipe grid of a category, a search, the favourites or the forks ("type" argument), for the
 * RecipeCategory in the "category" argument. Pages are read from the recipe store; the network
 * fills the store through RecipeSearchResponseHandler, which starts the load of the page again.
 */
public class GridFragment extends Fragment {

    View rootView;
    AppState appState;
    RecipeCategory category;
    String listType;
    String analyticsEvent;
    ImageLoader imageLoader;

    RecyclerView recipeGrid;
    ProgressWheel progressWheel;
    View loadMoreLayout;
    View emptyHint;
    AdView adView;
    RecipeGridAdapter adapter;

    // Rows of the grid: itemTypes and positions stay the same length; a recipe row's position is
    // its index in recipes, a top chip row's its index in topChips.
    final ArrayList<Recipe> recipes = new ArrayList<>();
    final ArrayList<String> itemTypes = new ArrayList<>();
    final ArrayList<Integer> positions = new ArrayList<>();
    JSONArray topChips = new JSONArray();
    private int[] topChipColors;

    int pageNumber = 0;
    // Counts the first-page fetches; RecipeSearchResponseHandler stops retrying at 2.
    int firstPageFetches = 0;
    boolean hasMoreItems = true;
    boolean loadingMore = false;

    /**
     * Base of the app-indexing URI. indexAction appends the slug, e.g. slug "ramen" gives
     * ".../category/ramen".
     */
    static final Uri gridBaseUri = Uri.parse("android-app://" + AppState.appName + "/http/recipes.example/category/");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once per fragment instance, so coming back from a recipe keeps the loaded pages;
        // My forks is built again from the server's first page, as a fork may have been edited or
        // deleted.
        if (rootView == null || "forks".equals(getArguments().getString("type"))) {
            // The fetch count and the shown recipes start over. itemTypes and positions are
            // cleared with them when page 0 is shown.
            firstPageFetches = 0;
            recipes.clear();
            rootView = inflater.inflate(R.layout.grid_fragment, container, false);
            // The host must be a MainActivity. A new AppState is created when it has none.
            appState = ((MainActivity) getActivity()).appState;
            if (appState == null) {
                appState = new AppState(getActivity(), null);
            }
            imageLoader = ImageLoader.getInstance();
            // The arguments are required: getArguments() is not null-checked, and the category's
            // slug and title are read without checks in tracking, titles, indexing and every
            // fetch.
            category = (RecipeCategory) getArguments().getSerializable("category");
            listType = getArguments().getString("type");
            if ("favourites".equals(listType)) {
                analyticsEvent = "Favourites Page Interactions";
                // Favourites are all kept on the device, in one page.
                hasMoreItems = false;
            } else if (listType != null && listType.contains("search")) {
                analyticsEvent = "Search Page Interactions";
            } else {
                analyticsEvent = "Category Page Interactions";
            }

            recipeGrid = (RecyclerView) rootView.findViewById(R.id.recipe_grid);
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
            loadMoreLayout = rootView.findViewById(R.id.load_more);
            emptyHint = rootView.findViewById(R.id.emptyHint);
            recipeGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // LoadMoreListener is handed on to receive the grid's scroll events.
            recipeGrid.addOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, new LoadMoreListener()));

            // A 20-entry array stays in place if the colour resource cannot be read.
            topChipColors = new int[20];
            try {
                topChipColors = getActivity().getResources().getIntArray(R.array.topchip_colors);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (!AppState.cookbookPremium && !AppState.referalPremium) {
                try {
                    adView = (AdView) rootView.findViewById(R.id.adView);
                    adView.setAdListener(new GridAdLoadedListener(this));
                    adView.loadAd(new AdRequest.Builder().build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Always page 0 first; later pages come only from scrolling to the end.
            new LoadRecipesTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            try {
                FlurryAgent.logEvent(analyticsEvent);
                // Label is slug, " #" and title.
                AppState.trackEvent(analyticsEvent, "Grid opened", category.getSlug() + " #" + category.getTitle(), false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            ((MainActivity) getActivity()).appIndexClient.connect();
            PendingResult<Status> result = AppIndex.AppIndexApi.start(((MainActivity) getActivity()).appIndexClient, indexAction());
            result.setResultCallback(new StatusResultCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            // The toolbar title is the slug.
            getActivity().setTitle(category.getSlug());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (adView != null)
                adView.resume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            if (adView != null)
                adView.pause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The view is ended before the client disconnects, so the end call still has a
            // connection.
            PendingResult<Status> result = AppIndex.AppIndexApi.end(((MainActivity) getActivity()).appIndexClient, indexAction());
            result.setResultCallback(new IndexEndStatusCallback(this));
            ((MainActivity) getActivity()).appIndexClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            if (adView != null)
                adView.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    Action indexAction() {
        // The action is named by the slug and points at the base URI plus the slug.
        return Action.newAction(Action.TYPE_VIEW, category.getSlug(), gridBaseUri.buildUpon().appendPath(category.getSlug()).build());
    }

    /**
     * Retry fetches the page again, exit and cancel leave the grid.
     */
    public AlertDialog buildNoConnectionDialog() {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new RetryNoNetworkClickListener(this))
                .setNegativeButton(getString(R.string.exit), new ExitNoNetworkClickListener(this))
                .setOnCancelListener(new ExitNoNetworkCancelListener(this))
                .create();
    }

    /**
     * OK records the empty result and leaves the grid; cancelling leaves it too.
     */
    public AlertDialog buildNoResultsDialog() {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.sorry))
                .setMessage(getString(R.string.no_recipes_found))
                .setPositiveButton(getString(R.string.ok_button), new SearchNoResultClickListener(this))
                .setOnCancelListener(new ExitNoNetworkDismissListener(this))
                .create();
    }

    /**
     * Asks before a long-pressed recipe is added to or removed from the favourites.
     */
    public void confirmFavouriteToggle(Recipe recipe) {
        try {
            // favStatus is the state to set: 1 when the recipe is not a favourite yet, 0 to remove
            // it.
            int favStatus = appState.favouritesDb.isFavourite(recipe) ? 0 : 1;
            new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setMessage(getString(favStatus == 1 ? R.string.fav_add_confirm : R.string.fav_remove_confirm))
                    .setPositiveButton(getString(R.string.share_yes), new SetFavouriteClickListener(this, recipe, favStatus))
                    .setNegativeButton(getString(R.string.cancel), new DismissDialogClickListener(this))
                    .create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the full recipes of a page's codes that are not stored yet, so they open offline.
     */
    void fetchMissingRecipes(String url, boolean loadImages, Boolean gridEmpty) {
        // Forks' recipes are fetched as their pages are shown (LoadRecipesTask).
        if (!"forks".equals(listType))
            ((MainActivity) getActivity()).fetchResponse(url, loadImages);
    }

    /**
     * Asks for the page after the last one shown, unless one is loading or the list has ended.
     */
    void loadNextPage() {
        // loadingMore is cleared when LoadRecipesTask shows a page, so scrolling keeps at most one
        // page request going.
        if (hasMoreItems && !loadingMore) {
            loadingMore = true;
            loadMoreLayout.setVisibility(View.VISIBLE);
            // pageNumber is the last page requested, so this asks for the next one.
            new FetchRecipesTask(pageNumber + 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    void showEmptyHint() {
        try {
            emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setVisibility(View.VISIBLE);
            ((TextView) emptyHint.findViewById(R.id.topchiptextTutorial)).setText(R.string.view_tutorial);
            emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setOnClickListener(
                    "forks".equals(listType) ? new ForksTutorialListener(this) : new FavouritesTutorialListener(this));
            emptyHint.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class LoadMoreListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // The end of the grid is reached when it cannot scroll further down.
            if (!view.canScrollVertically(1))
                loadNextPage();
        }
    }

    /**
     * Requests one page of the list; the response handler stores it and loads it. A first page
     * asked for while nothing is shown explains an empty or failed answer with a dialog.
     */
    public class FetchRecipesTask extends AsyncTask<Void, Void, String> {
        final int page;

        public FetchRecipesTask(int page) {
            this.page = page;
        }

        @Override
        protected String doInBackground(Void... args) {
            try {
                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                // The title is URL-encoded as UTF-8. Page 2 of a category gives
                // "?type=category&page=<title>&pageno=2" plus the query string from appState.
                return url + "?type=" + listType + "&page=" + URLEncoder.encode(category.getTitle(), "UTF-8")
                        + "&pageno=" + page + appState.buildQueryStringAmp();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String url) {
            try {
                // pageNumber advances when the request is sent, not when it succeeds.
                pageNumber = page;
                // recipes.isEmpty() tells the handler whether nothing is shown yet, which decides
                // whether an empty or failed answer brings up a dialog.
                appState.getAsyncClient().get(url, new RecipeSearchResponseHandler(GridFragment.this, page, recipes.isEmpty()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows a stored page: page 0 replaces the grid, later pages are added below it. An empty
     * first page is fetched; a later page that adds no new recipe ends the paging.
     */
    public class LoadRecipesTask extends AsyncTask<Void, Void, Void> {
        final int page;
        /**
         * Both start empty, so onPostExecute still works after a failed read.
         */
        ArrayList<Recipe> pageRecipes = new ArrayList<>();
        JSONArray pageChips = new JSONArray();

        public LoadRecipesTask(int page) {
            this.page = page;
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                appState.database.open();
                if ("favourites".equals(listType)) {
                    // All favourites come at once; page is ignored.
                    pageRecipes = appState.database.getFavourites();
                } else {
                    RecipeCategory stored = appState.database.getCategoryPage(category, listType, AppState.language, page);
                    // The user's forks change on the server (new and edited forks): online, My
                    // forks shows the server's first page, not the stored one.
                    if ("forks".equals(listType) && firstPageFetches == 0 && AppState.isNetworkConnected(getActivity(), false))
                        stored = null;
                    if (stored != null) {
                        // The page's own recipes JSON is set as the recipes JSON before getRecipes
                        // reads it.
                        stored.setRecipesJson(stored.getPageRecipesJson());
                        pageRecipes = stored.getRecipes();
                        if (stored.getTopChipsJson() != null && !stored.getTopChipsJson().isEmpty())
                            pageChips = new JSONArray(stored.getTopChipsJson());
                    }
                    // Forks show their stored recipes, whose name holds the subtitle after "**";
                    // those not stored yet are fetched first.
                    ArrayList<String> codes = new ArrayList<>();
                    // The loop runs only for forks, so for other types codes stays empty.
                    for (int i = 0; "forks".equals(listType) && i < pageRecipes.size(); i++)
                        codes.add(pageRecipes.get(i).getRecipeCode());
                    String missing = appState.database.getMissingRecipeCodes(codes);
                    // The sync client has stored the missing recipes when get returns, before the
                    // loop below reads them.
                    if (!missing.isEmpty())
                        appState.getSyncClient().get(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=recipes&page="
                                + missing + appState.buildQueryStringAmp(), new RecipeCacheHandler((MainActivity) getActivity(), false));
                    for (int i = 0; "forks".equals(listType) && i < pageRecipes.size(); i++) {
                        Recipe full = appState.database.getRecipe(pageRecipes.get(i).getRecipeCode());
                        if (full != null)
                            pageRecipes.set(i, full);
                    }
                }
                appState.database.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Cleared for every page, page 0 included, even when nothing new is added.
                loadingMore = false;
                loadMoreLayout.setVisibility(View.GONE);
                if (page == 0) {
                    if (pageRecipes.isEmpty()) {
                        // The hint stays up while page 0 is fetched; the handler loads the page
                        // again if the fetch stores one.
                        if ("favourites".equals(listType) || "forks".equals(listType))
                            showEmptyHint();
                        // This fetch can lead to another load of page 0; firstPageFetches in the
                        // handler stops the loop at 2.
                        new FetchRecipesTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        return;
                    }
                    progressWheel.setVisibility(View.GONE);
                    emptyHint.setVisibility(View.GONE);
                    // All three lists are cleared together so itemTypes and positions stay aligned
                    // with the rows.
                    recipes.clear();
                    itemTypes.clear();
                    positions.clear();
                    // The pages after it are asked for again.
                    pageNumber = 0;
                    hasMoreItems = !"favourites".equals(listType);
                    topChips = pageChips;
                    // Top chip rows come first; their positions are indexes into topChips.
                    for (int i = 0; i < topChips.length(); i++) {
                        itemTypes.add("topChip");
                        positions.add(i);
                    }
                    // Recipe rows follow the chips, so recipe positions start at 0 after them.
                    addRecipes();
                    adapter = new RecipeGridAdapter(recipes, topChips, itemTypes, positions, listType, topChipColors,
                            Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf"),
                            Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"),
                            getActivity().getSupportFragmentManager(), imageLoader, GridFragment.this,
                            listType != null && listType.contains("search"), (MainActivity) getActivity());
                    recipeGrid.setAdapter(adapter);
                    // A stored first page shown before any fetch is refreshed quietly for the
                    // next visit.
                    if (firstPageFetches == 0 && !"favourites".equals(listType) && AppState.isNetworkConnected(getActivity(), false))
                        new FetchRecipesTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (addRecipes() == 0) {
                    hasMoreItems = false;
                } else {
                    // Redrawn only when at least one row was added.
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Adds the page's recipes that are not shown yet, with a native ad after every sixth
         * recipe outside the favourites; returns how many were added.
         */
        int addRecipes() {
            ArrayList<String> shown = new ArrayList<>();
            // Codes already shown, so a page fetched again adds only recipes not shown yet.
            for (Recipe recipe : recipes)
                shown.add(recipe.getRecipeCode());
            int added = 0;
            for (Recipe recipe : pageRecipes) {
                // Null entries are skipped and add no row.
                if (recipe == null || shown.contains(recipe.getRecipeCode()))
                    continue;
                recipes.add(recipe);
                itemTypes.add("recipe");
                // A recipe row's position is its index in recipes.
                positions.add(recipes.size() - 1);
                added++;
                // recipes.size() counts the whole grid, so ads follow the 6th, 12th, … recipe
                // overall, not per page. E.g. with 4 shown, adding 5 puts one ad after the 6th.
                if (!AppState.cookbookPremium && !AppState.referalPremium && AppState.nativeAdEnabled && !"favourites".equals(listType) && recipes.size() % 6 == 0) {
                    itemTypes.add("nativeAD");
                    // Ad rows carry position 0; only recipe and chip rows index into their lists.
                    positions.add(0);
                }
            }
            return added;
        }
    }
}
