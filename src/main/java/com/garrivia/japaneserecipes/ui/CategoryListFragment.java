package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.database.RecipeDatabase;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.recipedetail.ChipAdapter;

import org.json.JSONArray;

/**
 * The "catlist" screen: every category as a chip, from the list stored under listName (the
 * "title" argument, "catlist" when absent); a list not stored yet is downloaded first.
 */
public class CategoryListFragment extends Fragment {

    View rootView;
    AppState appState;
    RecipeDatabase database;
    String listName;
    // Downloads that led to another local load; CategoriesResponseHandler stops at 2.
    int reloadCount = 0;

    RecyclerView categoryGrid;
    ProgressWheel progressWheel;
    ImageLoader imageLoader;
    AdView adView;
    ImageView bannerImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per instance. Coming back through the back stack reuses rootView,
        // with no reload and no second "Opened" event.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_startup, container, false);
            // The host must be a MainActivity. A new AppState is created when it has none yet.
            appState = ((MainActivity) getActivity()).appState;
            if (appState == null) {
                appState = new AppState(getActivity(), null);
            }
            database = appState.database;
            // A null bundle or a missing "title" both give "catlist".
            listName = getArguments() != null && getArguments().getString("title") != null ? getArguments().getString("title") : "catlist";
            imageLoader = ImageLoader.getInstance();
            categoryGrid = (RecyclerView) rootView.findViewById(R.id.home_recycleView);
            categoryGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);

            // The category load starts before the ad setup, so an ad failure cannot hold it up.
            new LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // With either premium flag set, adView stays null and no banner or ad is requested.
            if (!AppState.cookbookPremium && !AppState.referalPremium) {
                try {
                    adView = (AdView) rootView.findViewById(R.id.adView);
                    adView.setAdListener(new CategoryAdLoadedListener(this));
                    bannerImage = (ImageView) rootView.findViewById(R.id.bannerInappAdd);
                    // Offline, neither the in-house banner nor a normal ad is requested, since
                    // BannerAdTask is what loads the ad.
                    if (AppState.isNetworkConnected(getActivity(), false))
                        new BannerAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                AppState.trackEvent("Category list", "Opened", listName, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // adView is null for premium users.
            if (adView != null)
                adView.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Downloads the category list; with retry set, a success loads it again from the store.
     */
    void fetchCategories(boolean retry) {
        // The base address is stored Base64 encoded and decoded on each call.
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
        // With the default list name this gives "?type=catlist&page=catlist" followed by the query
        // string from appState.
        url += "?type=catlist&page=" + listName + appState.buildQueryStringAmp();
        // The async client returns at once; the handler runs later and receives retry.
        appState.getAsyncClient().get(url, new CategoriesResponseHandler(this, retry));
    }

    /**
     * Cancelable, so back or an outside tap goes to the cancel listener rather than a button
     * listener.
     */
    public AlertDialog createNoConnectionDialog() {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new RetryFetchClickListener(this))
                .setNegativeButton(getString(R.string.exit), new ExitActivityClickListener(this))
                .setOnCancelListener(new ExitActivityCancelListener(this))
                .create();
    }

    public AlertDialog createNoResultsDialog() {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.sorry))
                .setMessage(getString(R.string.no_recipes_found))
                .setPositiveButton(getString(R.string.ok_button), new ExitActivityOkListener(this))
                .setOnCancelListener(new ExitActivityCancelListener(this))
                .create();
    }

    /**
     * Shows the stored list and refreshes it quietly when online; with none stored, it is
     * downloaded and loaded again.
     */
    public class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when nothing is stored or the stored text is not a JSON array.
         */
        JSONArray categories;

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // The store is opened only for the read and closed before parsing.
                database.open();
                String stored = database.getCategoryList(listName);
                database.close();
                if (stored != null)
                    categories = new JSONArray(stored);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Also reached when the read or parse failed, so a storage error leads to a
                // download.
                if (categories == null || categories.length() == 0) {
                    // retry true: after a successful download the list is loaded again from the
                    // store.
                    fetchCategories(true);
                    return;
                }
                categoryGrid.setAdapter(new ChipAdapter(categories,
                        Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf"),
                        Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"),
                        getActivity().getSupportFragmentManager()));
                progressWheel.setVisibility(View.GONE);
                // Only the first display does a quiet refresh. A non-zero reloadCount means this
                // load followed a download, so no second refresh is started.
                if (reloadCount == 0 && AppState.isNetworkConnected(getActivity(), false))
                    fetchCategories(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks for the in-house banner; without one the ad view loads a normal ad.
     */
    public class BannerAdTask extends AsyncTask<Void, Void, Void> {
        /**
         * The outer fragment, reached by CategoryBannerClickListener for its activity and strings.
         */
        final CategoryListFragment owner = CategoryListFragment.this;
        String imageUrl;
        String bannerKey;
        String deeplink;

        @Override
        protected Void doInBackground(Void... args) {
            try {
                String adUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvaWFwLnBocD90eXBlPWFkYmFubmVy", Base64.DEFAULT));
                adUrl += appState.buildQueryStringAmp();
                // The synchronous client has run the handler when get returns.
                appState.getSyncClient().get(getActivity(), adUrl, new BannerAdResponseHandler(this));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // imageUrl is set by BannerAdResponseHandler during the synchronous get. Null or
                // empty means there is no in-house banner.
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    bannerImage.setOnClickListener(new CategoryBannerClickListener(this));
                    imageLoader.displayImage(imageUrl, bannerImage);
                    bannerImage.setVisibility(View.VISIBLE);
                    // Once the in-house banner is shown, the ad view is destroyed and no normal ad
                    // loads for this fragment.
                    adView.destroy();
                } else {
                    // Only here, with no in-house banner, does the ad view request an ad.
                    adView.loadAd(new AdRequest.Builder().build());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
