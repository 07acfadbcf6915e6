/*
 * Shows the detail page of one recipe passed in the arguments under "recipe". onCreateView
 * inflates the layout, wires AppState and the database, logs analytics and starts LoadRecipeTask.
 * That task reads the full recipe from the local database on a worker thread and builds the
 * parallel itemTypes and itemIndexes lists that drive RecipeDetailAdapter. onPostExecute attaches
 * the adapter and fetches related recipes, or falls back to a network fetch at most twice before
 * showing an error or no-connection dialog. onStart and onPause begin and end an app-indexing view
 * action, and the activity's floating button is switched between fork actions and hidden while the
 * popup ad shows.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.PauseOnScrollListener;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.recipedetail.RecipeDetailAdapter;
import com.garrivia.japaneserecipes.database.RecipeDatabase;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RecipeFragment extends Fragment {
    /**
     * Created on the worker thread by LoadRecipeTask and attached in onPostExecute; it stays null
     * until a load succeeds, which is why onResume, onPause and hideNativeAd wrap their use of it
     * in try blocks.
     */
    RecipeDetailAdapter adapter;
    /**
     * Starts as the copy from the arguments and is replaced by the database copy on a successful
     * load, after that copy has been given the type of the argument copy.
     */
    public Recipe recipe;
    AppState appState;
    ImageLoader imageLoader;
    RecyclerView recyclerView;
    /**
     * Parallel to itemIndexes: page row n has type itemTypes[n], and itemIndexes[n] picks which
     * element it shows, which only varies for ingredient rows.
     */
    ArrayList<String> itemTypes ;
    View rootView;
    ProgressWheel progressWheel;
    ImageView nativeAdImage;
    RelativeLayout nativeAdContainer;
    ArrayList<Integer> itemIndexes ;
    /**
     * isPremium holds what MainActivity's interstitial helpers return; while it is true, the fork
     * button is not set up after loading.
     */
    boolean nativeAdShown=false,isPremium=false;
    RecipeDatabase database ;
    /**
     * Set once setupForkButton has made the button visible; onResume uses it to restore the button
     * that onPause hid.
     */
    boolean forkButtonShown = false;
    /**
     * Keeps the page-view analytics to one round per fragment instance.
     */
    boolean analyticsLogged=false;
    /**
     * Base of the app-indexing URI; onStart and onPause each append the recipe code as one path
     * segment, so the start and end calls describe the same action.
     */
    static final Uri recipeBaseUri = Uri.parse("android-app://" + AppState.appName + "/http/recipes.example/recipe/");
    int loadAttempts=0;
    /**
     * Counts network fallbacks after failed database loads; the code here only increments it, so
     * one fragment instance makes at most two.
     */
    int retryCount = 0;
    /**
     * Bookmarked recipes take related items from the adapter's RelatedLoadTask instead of the
     * network request.
     */
    boolean isBookmarked=false;
    /**
     * True while the popup ad is up; onResume then leaves the fork button hidden.
     */
    boolean adVisible = false;
    public View transparentView;

    public RecipeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is kept on the instance, so when the view is created again the inflation,
        // loading, analytics and ad setup are skipped and the same view is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recipe_fragment, container, false);
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
            transparentView = rootView.findViewById(R.id.transparentView);
            try {
                // A null argument bundle throws here, and the outer catch skips the rest of the
                // setup, including the load task.
                recipe = (Recipe) getArguments().getSerializable("recipe");

                try {
                    nativeAdContainer = (RelativeLayout) rootView.findViewById(R.id.relTapNativeAd);
                    nativeAdImage = (ImageView) rootView.findViewById(R.id.nativeAdImg);
                    // The ad container starts hidden; showNativeAd reveals it later.
                    nativeAdContainer.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (imageLoader == null) imageLoader = ImageLoader.getInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    getActivity().setTitle(recipe.getRecipeName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Outside MainActivity, or if reading its field throws, a fresh AppState is
                    // built from the activity instead of the shared one.
                    if (getActivity() instanceof MainActivity) {
                        appState = ((MainActivity) getActivity()).appState;
                    } else {
                        appState = new AppState(getActivity(), null);
                    }
                } catch (Exception e) {
                    appState = new AppState(getActivity(), null);
                }
                // If appState is still null here, this throws, and the outer catch skips the load task
                // and analytics.
                database = appState.database;

                recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_recipe);

                // Runs on the thread-pool executor rather than the default serial one, so it does
                // not wait behind other AsyncTasks.
                new LoadRecipeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                if (!analyticsLogged) {
                    try {
                        // The label joins name and code, e.g. a recipe named Miso Soup with code
                        // 123 gives "Miso Soup #123".
                        AppState.trackEvent("Recipe Page", recipe.getRecipeName() + " #" + recipe.getRecipeCode(), "Language- " + AppState.language + "Country- " + AppState.simCountry, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The returned flag is read later in onPostExecute, where true skips the
                        // fork button.
                        isPremium = ((MainActivity) getActivity()).maybeShowInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Bundle bundle = new Bundle();

                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recipe");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, recipe.getRecipeName());
                        ((MainActivity) getActivity()).firebaseAnalytics.logEvent("select_content", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Bundle productdetails = new Bundle();
                        productdetails.putString("product_id", recipe.getRecipeCode());
                        productdetails.putString("product_name", recipe.getRecipeName());

                        productdetails.putString("product_category", "recipe");

                        ((MainActivity) getActivity()).firebaseAnalytics.logEvent("view_item", productdetails);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                analyticsLogged = true;

                // Users without the premium flag get an interstitial request unless one was
                // already shown; both ad counters are reset after the request.
                if (!AppState.cookbookPremium) {
                    try {
                        if (!MainActivity.interstitialShown) {
                            ((MainActivity) getActivity()).showInterstitialOrLoad();
                            MainActivity.secondaryAdCounter = 0;
                            MainActivity.primaryAdCounter = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // This lies outside the outer try, so it runs even when setup failed; a null
                // appState then throws here and is logged.
                if(AppState.nativeAdEnabled)ImageLoader.getInstance().displayImage(appState.adImageUrl, nativeAdImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return rootView;

    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // A recipe with no name is not indexed; a null recipe throws and is swallowed.
            if (recipe.getRecipeName() != null) {
                ((MainActivity) getActivity()).appIndexClient.connect();

                // The same name and URI are rebuilt in onPause for the end call, so the started
                // and ended actions match.
                Action viewAction = Action.newAction(
                        Action.TYPE_VIEW,
                        recipe.getRecipeName(),
                        recipeBaseUri.buildUpon().appendPath(recipe.getRecipeCode()).build());

                PendingResult<Status> result = AppIndex.AppIndexApi.start(((MainActivity) getActivity()).appIndexClient, viewAction);

                result.setResultCallback(new ActionResultCallback(RecipeFragment.this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupForkButton() {
        try {
            // Fork recipes get the new-item icon with ForkOptionsClickListener; other recipes get
            // the fork icon with ForkClickListener only when the language is "en", and otherwise
            // the button and forkButtonShown are left unchanged. A null type throws and is logged.
            if (!recipe.getType().isEmpty() && recipe.getType().equals("forks")) {
                ((MainActivity) getActivity()).mainFab.setImageResource(R.drawable.ic_action_new);
                forkButtonShown = true;
                ((MainActivity) getActivity()).mainFab.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).mainFab.setOnClickListener(new ForkOptionsClickListener(RecipeFragment.this));
            } else {
                if (AppState.language.equals("en")) {
                    ((MainActivity) getActivity()).mainFab.setImageResource(R.drawable.fork_white);
                    forkButtonShown = true;
                    ((MainActivity) getActivity()).mainFab.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).mainFab.setOnClickListener(new ForkClickListener(RecipeFragment.this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            // The Home drawer item is checked for every recipe that is not a fork, and also when
            // recipe is null, though the title line after it then throws and is logged.
            if (recipe == null || !recipe.getType().equals("forks")) {
                ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
            }
            getActivity().setTitle(recipe.getRecipeName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The static mealPlanAdded flag is cleared before the snackbar so the confirmation appears
        // once per set; the adapter then saves all ingredients.
        if (appState != null && AppState.mealPlanAdded) {
            AppState.mealPlanAdded = false;
            try {
                Snackbar.make(((MainActivity) getActivity()).mainFab,getString( R.string.planner_confirmed), Snackbar.LENGTH_LONG).
                        setAction(getString(R.string.view_plans), new MealPlannerClickListener(RecipeFragment.this)).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                adapter.saveAllIngredients();
            }
            catch(Exception e){

                e.printStackTrace();
            }
        }

        try {
            // The button is restored only if it was shown before and the popup ad is not covering
            // it; the call also reattaches its click listener.
            if (forkButtonShown && !adVisible) {
                setupForkButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }


    @Override
    public void onPause() {
        // The floating button belongs to the activity, so it is hidden when leaving this page;
        // onResume brings it back.
        try {
            ((MainActivity) getActivity()).mainFab.setVisibility(View.GONE);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        try {
            // Errors from the adapter's pause listener, including a null adapter before any load,
            // are ignored without logging.
            if (adapter.pauseListener != null) {
                adapter.pauseListener.onPause();
            }
        } catch (Exception e) {

        }
        try {
            if (recipe.getRecipeName() != null) {
                Action viewAction = Action.newAction(
                        Action.TYPE_VIEW,
                        recipe.getRecipeName(),
                        recipeBaseUri.buildUpon().appendPath(recipe.getRecipeCode()).build());
                // Ends the view action started in onStart, then disconnects the client that
                // onStart connected.
                PendingResult<Status> result = AppIndex.AppIndexApi.end(((MainActivity) getActivity()).appIndexClient, viewAction);
                result.setResultCallback(new StatusCallback(RecipeFragment.this));
                ((MainActivity) getActivity()).appIndexClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    public void loadRecipeList(String url, String source) {
        // Results go to RecipeListHandler tagged with the source, e.g. "mainRecipe" from the retry
        // path in onPostExecute.
        appState.getAsyncClient().get(url, new RecipeListHandler(RecipeFragment.this, source));

    }

    private void loadRelatedRecipes(String recipeCode) {
        AsyncHttpClient client = appState.getAsyncClient();
        // The base address comes from a Base64 constant; the recipe code is URL-encoded and
        // AppState's shared query parameters are appended after it.
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=related&page=" + URLEncoder.encode(recipeCode) + appState.buildQueryStringAmp();
        client.get(url, new RelatedRecipesHandler(RecipeFragment.this));
    }

    public class LoadRecipeTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set by any exception in doInBackground, including a recipe not found in the database,
         * and read by onPostExecute to choose between showing, retrying and a dialog.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            loadAttempts++;
            try {
                // The database is closed after the try whether the load worked or not.
                database.open();

                Recipe recipeTemp = database.getRecipe(recipe.getRecipeCode());
                recipeTemp.setType(recipe.getType());
                try {
                    isBookmarked = database.isBookmarked(recipe.getRecipeCode());
                } catch (Exception e) {
                    isBookmarked = false;
                    e.printStackTrace();
                }

                // A null result counts as a failed load.
                if (recipeTemp != null)
                    recipe = recipeTemp;
                else
                    throw new Exception();

                // For an online, non-fork recipe with 3 ingredients and language "en" this yields
                // 17 rows: mainImg, mealPlan, ingredientsTitle, three ingredient rows with indexes
                // 0 to 2, options, directionsTitle, directions, imageUploads, comments, info,
                // RelatedTitle, related, print, dmca and share. Offline, imageUploads, comments
                // and info are dropped, giving 14.
                itemTypes = new ArrayList<>();
                itemIndexes = new ArrayList<>();
                itemTypes.add("mainImg");
                itemIndexes.add(0);

                itemTypes.add("mealPlan");
                itemIndexes.add(0);
                itemTypes.add("ingredientsTitle");
                itemIndexes.add(0);
                // Each ingredient gets its own row, with its position in the recipe's ingredient
                // list as the index.
                for (int i = 0; i < recipe.getIngredients().size(); i++) {
                    itemTypes.add("ingredients");
                    itemIndexes.add(i);
                }
                itemTypes.add("options");
                itemIndexes.add(0);


                itemTypes.add("directionsTitle");
                itemIndexes.add(0);

                itemTypes.add("directions");
                itemIndexes.add(0);
                // Rows that need the network are added only when connected, and fork recipes also
                // skip image uploads.
                if (AppState.isNetworkConnected(getActivity(), false)) {
                    if (!recipe.getType().equals("forks")) {
                        itemTypes.add("imageUploads");
                        itemIndexes.add(0);
                    }
                    try {
                        itemTypes.add("comments");
                        itemIndexes.add(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    itemTypes.add("info");
                    itemIndexes.add(0);
                }
                itemTypes.add("RelatedTitle");
                itemIndexes.add(0);
                itemTypes.add("related");
                itemIndexes.add(0);
                // The print row is left out for ko, zh-cn and ja, compared after lowercasing.
                if (!AppState.language.toLowerCase().equals("ko") && !AppState.language.toLowerCase().equals("zh-cn") && !AppState.language.toLowerCase().equals("ja")) {

                    itemTypes.add("print");
                    itemIndexes.add(0);
                }
                itemTypes.add("dmca");
                itemIndexes.add(0);
                itemTypes.add("share");
                itemIndexes.add(0);
                boolean isForkRecipe = false;
                if (!recipe.getType().isEmpty() && recipe.getType().equals("forks")) {
                    isForkRecipe = true;
                }

                // The adapter is built here but attached only in onPostExecute on the main thread;
                // the cast to MainActivity makes any other host activity fail the load.
                adapter = new RecipeDetailAdapter(getActivity(), recipe, itemIndexes, itemTypes, 1, appState,isForkRecipe, ((MainActivity) getActivity()).mainFab, loadRegularTypeface(), loadRobotoTypeface(),getActivity().getSupportFragmentManager(), imageLoader, transparentView,RecipeFragment.this);


            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }
            database.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A failed load falls back to the network while retryCount is 0 or 1; at 2 the
                // error or no-connection dialog is shown instead.
                if (failed && retryCount < 2) {
                    try {
                        isPremium = ((MainActivity) getActivity()).maybeShowInterstitialOnCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    retryCount++;
                    progressWheel.setVisibility(View.VISIBLE);
                    // Builds the recipe request from the Base64-held base address plus the recipe
                    // code; a subtitle of "forks" adds forks=1.
                    String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=recipes" + "&page=" + recipe.getRecipeCode();
                    if (recipe.getSubtitle() != null && recipe.getSubtitle().equals("forks")) {
                        url = url + "&forks=1";
                    }
                    loadRecipeList(url + appState.buildQueryStringAmp(), "mainRecipe");
                } else if (!failed) {
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.addOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
                    recyclerView.setAdapter(adapter);
                    try {
                        getActivity().setTitle(recipe.getRecipeName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Bookmarked recipes load related items through the adapter's own task; others
                    // fetch them over the network.
                    if (!isBookmarked)
                        loadRelatedRecipes(recipe.getRecipeCode());
                    else {
                        try {
                            adapter.new RelatedLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                // The wheel is hidden once the adapter is attached.
                progressWheel.setVisibility(View.GONE);

                    try {
                        // The fork button is set up only when online and isPremium is false.
                        if (!AppState.isNetworkConnected(getActivity(), false) || isPremium) {

                        } else {
                            setupForkButton();
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        progressWheel.setVisibility(View.GONE);
                        // Offline failures get the retry dialog; other failures get the error
                        // dialog, whose buttons leave the page.
                        if (!AppState.isNetworkConnected(getActivity(), true))
                            createNoConnectionDialog().show();
                        else {
                            createErrorDialog().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AlertDialog createNoConnectionDialog() {
        // Retry goes through RecipeRetryClickListener, which checks the network again; Cancel and
        // dismissing both go to the offline back listeners.
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry),new RecipeRetryClickListener(RecipeFragment.this))
                .setNegativeButton(getString(R.string.cancel), new RecipeOfflineBackClickListener(RecipeFragment.this))
                .setOnCancelListener(new RecipeOfflineBackCancelListener(RecipeFragment.this))
                .create();

    }

    public AlertDialog createErrorDialog() {

        // The OK button and cancelling the dialog both send a back press and leave the recipe
        // page.
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(R.string.sorry)
                .setMessage(R.string.error_loading_recipePage)
                .setPositiveButton(R.string.ok_button, new RecipeErrorBackClickListener(RecipeFragment.this))
                .setOnCancelListener(new RecipeErrorBackCancelListener(RecipeFragment.this))
                .create();
    }

    /**
     * Builds one chooser. The base intent is email-typed and is pinned to a package whose name
     * contains android.email when one is installed, and every other text/plain target, except
     * packages whose names contain the app's own name part, is added as an extra labeled intent.
     */
    public void shareRecipe() {
        try {
            Resources resources = getResources();
            String recipeUrl = "http://recipes.example/" + recipe.getRecipeCode();
            // The share text joins name, share message, app name, recipe link and hashtags, each
            // followed by a newline.
            String share_recipe_content = recipe.getRecipeName() + " \n" + getString(R.string.share_recipe_message) + " \n" + getActivity().getString(R.string.app_name) + " \n" + recipeUrl + " \n #Recipes #HomeCooking";
            String subjectContent = recipe.getRecipeName() + " " + getString(R.string.app_name) + " #Recipes #HomeCooking";

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, share_recipe_content);
            share.putExtra(Intent.EXTRA_SUBJECT, subjectContent);
            share.setType("message/rfc822");

            PackageManager pm = getActivity().getPackageManager();

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // Matching is by substring, and with several email matches the last one becomes
                // the base intent's package.
                if (packageName.contains("android.email")) {
                    share.setPackage(packageName);
                } else if (!packageName.contains("garrivia")) {
                    Intent intentResolved = new Intent();
                    intentResolved.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intentResolved.setAction(Intent.ACTION_SEND);

                    // Packages containing android.gm also get the subject and the email type; the
                    // two social-app branches and the default branch build the same plain-text
                    // intent.
                    if (packageName.contains("android.gm")) {
                        intentResolved.putExtra(Intent.EXTRA_TEXT, share_recipe_content);
                        intentResolved.putExtra(Intent.EXTRA_SUBJECT, subjectContent);
                        intentResolved.setType("message/rfc822");
                    } else if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        intentResolved.setType("text/plain");
                        intentResolved.putExtra(Intent.EXTRA_TEXT, share_recipe_content);
                    } else {
                        intentResolved.setType("text/plain");
                        intentResolved.putExtra(Intent.EXTRA_TEXT, share_recipe_content);
                    }
                    intentList.add(new LabeledIntent(intentResolved, packageName, ri.loadLabel(pm), ri.icon));
                }
            }

            // convert intentList to array
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

            Intent openInChooser = Intent.createChooser(share, resources.getString(R.string.share_Recipe));
            // EXTRA_INITIAL_INTENTS places the labeled intents in the chooser next to the targets
            // of the base intent.
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            startActivity(openInChooser);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    final void deleteRebound(final String tag) {

        // The request address is held Base64-encoded; the tag and AppState's shared query
        // parameters are appended, and DeleteResponseHandler removes the local copy only when the
        // reply succeeds.
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9tYXN0ZXIucGhw", Base64.DEFAULT)) + "?type=delRebound&page=" + tag + appState.buildQueryStringAmp();

        appState.getAsyncClient().get(url, new DeleteResponseHandler(RecipeFragment.this, tag));
    }


    private Typeface loadRegularTypeface() {
        // Loaded from the app's assets during LoadRecipeTask's try block, so a missing font file
        // makes the whole load count as failed.
        return Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
    }

    private Typeface loadRobotoTypeface() {
        return Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
    }

    public void showNativeAd() {
        try {
            // Runs only with native ads enabled and the device online. It loads the ad image,
            // hides the floating button while the ad is up, slides the container in and starts
            // AutoHideTimer with 5000 ms total and 1000 ms ticks.
            if (AppState.nativeAdEnabled && AppState.isNetworkConnected(getActivity(), false)) {


                ImageLoader.getInstance().displayImage(appState.adImageUrl, nativeAdImage);
                nativeAdContainer.setOnClickListener(new CookingModeClickListener(RecipeFragment.this));
                nativeAdContainer.setOnTouchListener(new SlideOutHandler(RecipeFragment.this));
                try {
                    // adVisible keeps onResume from bringing the floating button back over the ad.
                    adVisible = true;
                    ((MainActivity) getActivity()).mainFab.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                YoYo.with(Techniques.SlideInUp).duration(700L).playOn(nativeAdContainer);
                nativeAdContainer.setVisibility(View.VISIBLE);
                try {
                    AppState.trackEvent("Cooking mode", "popup ad shown", appState.adText, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // hides the ad again after five seconds
                new AutoHideTimer(RecipeFragment.this, 5000L, 1000L).start();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void hideNativeAd(boolean showButton) {
        try {
            // Marks the ad as shown and hides it; showButton controls whether the floating button
            // returns.
            nativeAdShown = true;
            nativeAdContainer.setVisibility(View.GONE);
            adVisible = false;
            if (showButton) {
                ((MainActivity) getActivity()).mainFab.setVisibility(View.VISIBLE);
                Log.e("showfab", "showfab");
            }
            // The contains check keeps repeated calls from adding more than one "nativead" row to
            // the page.
            if (!itemTypes.contains("nativead")) {
                itemTypes.add("nativead");
                itemIndexes.add(0);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches every URL in the tutorials_webpUrls array synchronously on a worker thread through
     * ImageLoader, discarding the returned bitmaps.
     */
    public class PreloadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            // getResources throws if the fragment is no longer attached when the task runs.
            String[] imagesArr = getResources().getStringArray(R.array.tutorials_webpUrls);
            ImageLoader imageLoader = ImageLoader.getInstance();

            for (String img : imagesArr) {
                imageLoader.loadImageSync(img);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
