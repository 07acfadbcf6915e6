/*
 * Builds the premium subscription page. loadPremiumPage renders only when both prices and the
 * monthly product id are known and feature JSON for the current language is cached. Otherwise it
 * throws into its own catch, which asks the server for ids and features through fetchPremiumInfo
 * and PremiumInfoHandler, and asks the activity's billing service for prices through
 * PriceFetchTask. When that task finishes it calls loadPremiumPage again, and the attempts counter
 * ends this cycle after three tries. The lifecycle methods hide the toolbar, search box and main
 * FAB and tint the status bar, and onPause restores the app's dark primary color.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumFragment extends Fragment {
    ImageLoader imageLoader;
    View rootView;
    ProgressWheel progressWheel;
    /**
     * Shared AppState taken from MainActivity. If the host is another activity it stays null, and
     * its later uses throw and are caught.
     */
    AppState appSettings;
    /**
     * Counts calls to loadPremiumPage for this showing of the page (onCreateView starts it again
     * at 0); after the third call the method does nothing, so retries and price fetches can't loop
     * forever.
     */
    int attempts = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.inapp_purchase_layout, container, false);
        attempts = 0;
        FlurryAgent.logEvent("Shopping List");
        try {
            appSettings = ((MainActivity) getActivity()).appState;
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.VISIBLE);
        // Shared loader instance. PremiumInfoHandler also reads this field to request feature
        // images, so it is assigned before loadPremiumPage can call fetchPremiumInfo.
        imageLoader = ImageLoader.getInstance();

        // Offline path: the dialog is cancelable. Retry calls loadPremiumPage without rechecking
        // the network, while cancel or backing out of the dialog performs an activity back press.
        if (AppState.isNetworkConnected(getActivity(), true))
            loadPremiumPage();
        else new AlertDialog.Builder(getActivity()).setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new RetryClickListener(this))
                .setNegativeButton(getString(R.string.cancel), new BackClickListener(this))
                .setOnCancelListener(new CancelBackListener(this))
                .create().show();

        return rootView;
    }

    final void loadPremiumPage() {
        // Counted before the check, so a call that renders the page also uses up an attempt: calls
        // 1 to 3 run, and the 4th and later return at once.
        attempts++;
        // at most three load attempts
        if (attempts < 4) {
            //check if product price is retrieved
            try {
                // A price that is null, empty or exactly "-" counts as missing; throwing here
                // skips rendering and goes straight to the refetch logic in the catch.
                if (AppState.monthlyPrice == null || AppState.monthlyPrice.isEmpty() || AppState.monthlyPrice.equals("-")
                        || AppState.annualPrice == null || AppState.annualPrice.isEmpty() || AppState.annualPrice.equals("-"))
                    throw new Exception();

                // Only the monthly id is required to render. Both ids are tested again in the
                // catch before deciding to refetch them.
                if (AppState.monthlyId == null || AppState.monthlyId.isEmpty() || AppState.monthlyId.equals("-"))
                    throw new Exception();

                // Cached feature JSON for AppState.language, saved there by PremiumInfoHandler; a
                // null result means nothing is stored for that language yet.
                String premiumData = appSettings.cache.read(AppState.language);
                if (premiumData == null)
                    throw new Exception();

                // "features" and "oneliner" are both required. If either is missing, a
                // JSONException sends control to the same refetch path as missing data.
                JSONObject root = new JSONObject(premiumData);
                JSONArray returnData = root.getJSONArray("features");
                String referrerLabel = root.getString("oneliner");

                ImageView backButton = (ImageView) rootView.findViewById(R.id.backButton);
                // The page's own back arrow sends a back press to the activity, the same way the
                // dialog cancel handlers do.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                TextView title = (TextView) rootView.findViewById(R.id.TitlePremium);
                title.setTypeface(getRegularFont());
                // AppState.cookbookPremium selects the confirmation title; otherwise the title is
                // the app name followed by the premium label.
                if (AppState.cookbookPremium)
                    title.setText(getString(R.string.welcome_premium_confirm));
                else title.setText(getString(R.string.app_name) + " " + getString(R.string.premium));

                TextView yearlyPriceTxt = (TextView) rootView.findViewById(R.id.yearyPriceTxt);
                yearlyPriceTxt.setTypeface(getRegularFont());
                TextView yearlyLabel = (TextView) rootView.findViewById(R.id.yearlyLabel);
                yearlyLabel.setTypeface(getLabelFont());
                yearlyLabel.setText("/" + getString(R.string.peryear));
                // Prices are shown exactly as stored, which is the text PriceFetchTask took from
                // the billing "price" field.
                yearlyPriceTxt.setText(AppState.annualPrice);

                TextView priceTxt = (TextView) rootView.findViewById(R.id.monthlyPriceTxt);
                priceTxt.setTypeface(getRegularFont());
                priceTxt.setText(AppState.monthlyPrice);
                TextView monthlyLabel = (TextView) rootView.findViewById(R.id.monthlyLabel);
                monthlyLabel.setTypeface(getLabelFont());
                monthlyLabel.setText("/" + getString(R.string.permonth));

                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.inapp_lin);
                View titleView = View.inflate(getActivity(), R.layout.inapp_details_title, null);
                TextView textView = (TextView) titleView.findViewById(R.id.detailsHeader);
                textView.setTypeface(getRegularFont());
                // The "oneliner" text becomes the header row placed above the feature rows.
                textView.setText(referrerLabel);
                linearLayout.addView(titleView);

                // Each feature has its own try, so one bad entry is skipped and the rest still
                // show. For example, with three features where the second lacks "sub", its row
                // throws before addView, and only rows 1 and 3 appear.
                for (int i = 0; i < returnData.length(); i++) {
                    try {
                        // Final so the click listener can read "deeplink" when clicked; if the key
                        // is missing, only that click fails and the error is logged.
                        final JSONObject dataObject = returnData.getJSONObject(i);

                        View inflated = View.inflate(getActivity(), R.layout.inapp_details, null);
                        ImageView image = (ImageView) inflated.findViewById(R.id.detailsIcon);
                        imageLoader.displayImage(dataObject.getString("img"), image);
                        TextView title1 = (TextView) inflated.findViewById(R.id.detailsTitle);
                        TextView title2 = (TextView) inflated.findViewById(R.id.detailsText);
                        title1.setText(dataObject.getString("text"));
                        title2.setText(dataObject.getString("sub"));
                        title1.setTypeface(getRegularFont());
                        title2.setTypeface(getLabelFont());

                        inflated.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Hands the feature's deep link to MainActivity's static
                                    // helper, along with this activity's support fragment manager.
                                    MainActivity.openDeepLink(dataObject.getString("deeplink"), "", getActivity().getSupportFragmentManager(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        linearLayout.addView(inflated);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                CardView monthlyCard = (CardView) rootView.findViewById(R.id.CardViewMonthly);
                CardView yearlyCard = (CardView) rootView.findViewById(R.id.CardViewYearly);
                try {
                    monthlyCard.setCardBackgroundColor(Color.parseColor("#63ca85"));
                    yearlyCard.setCardBackgroundColor(Color.parseColor("#2dbe61"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Tracking and purchase sit in separate try blocks, so a failure while tracking
                // still lets the purchase start.
                monthlyCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppState.trackEvent("Buy premium button", "monthly subscription: " + AppState.monthlyId, "Country- " + AppState.simCountry + " Price- " + AppState.monthlyPrice, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            ((MainActivity) getActivity()).launchPurchase(AppState.monthlyId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                yearlyCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppState.trackEvent("Buy premium button", "Annual subscription: " + AppState.annualId, "Country- " + AppState.simCountry + " Price- " + AppState.annualPrice, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            ((MainActivity) getActivity()).launchPurchase(AppState.annualId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Reached only after every view has been set up; a failure anywhere above leaves
                // the wheel spinning and runs the catch instead.
                progressWheel.setVisibility(View.GONE);
            } catch (Exception e) {
                try {
                    // Keeps the wheel showing while data is fetched again.
                    progressWheel.setVisibility(View.VISIBLE);
                    // If either id is missing, a server fetch starts with its error dialog turned
                    // on. That fetch only stores the ids and the cache; it does not call
                    // loadPremiumPage itself.
                    if (AppState.monthlyId == null || AppState.monthlyId.isEmpty() || AppState.annualId == null || AppState.annualId.isEmpty())
                        fetchPremiumInfo(true);
                    // A billing price query starts only when a price is missing, and it is the
                    // step that calls loadPremiumPage again when it finishes.
                    if (AppState.monthlyPrice == null || AppState.monthlyPrice.isEmpty() || AppState.monthlyPrice.equals("-")
                            || AppState.annualPrice == null || AppState.annualPrice.isEmpty() || AppState.annualPrice.equals("-"))
                        new PriceFetchTask().execute();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }


    public Typeface getRegularFont() {
        // Creates a new Typeface from the bundled asset on each call, and loadPremiumPage calls it
        // once for each styled view.
        return Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
    }

    public Typeface getLabelFont() {
        return Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // setStatusBarColor exists only from Lollipop on, so older versions keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getActivity().getWindow().setStatusBarColor(Color.parseColor("#247d43"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onResume repeats these steps, so they apply again whenever the page returns to the
        // foreground.
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).mainFab.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getActivity().getWindow().setStatusBarColor(Color.parseColor("#247d43"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).mainFab.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.cookbook_primary_dark));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).mainFab.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable, so the user must choose retry, which reloads only when connected, or cancel,
     * which leaves the page. The context comes from the caller rather than from this fragment.
     */
    final AlertDialog buildErrorDialog(String errorText, Context context) {
        return new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(errorText).setPositiveButton(getString(R.string.retry), new RetryConnectionListener(this))
                .setNegativeButton(getString(R.string.cancel), new DismissBackListener(this))
                .create();
    }

    /**
     * The dialog argument decides whether a failed request shows buildErrorDialog; loadPremiumPage
     * passes true.
     */
    public void fetchPremiumInfo(final boolean dialog) {
        try {
            // The URL is a Base64-decoded address followed by AppState.buildQueryStringAmp(). The
            // reply is handled asynchronously by PremiumInfoHandler.
            appSettings.getAsyncClient().get(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvaWFwLnBocD90eXBlPWZlYXR1cmVz", Base64.DEFAULT)) + appSettings.buildQueryStringAmp(),
                    new PremiumInfoHandler(this, dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries subscription prices from the billing service on a background thread, then calls
     * loadPremiumPage again on the main thread.
     */
    public class PriceFetchTask extends AsyncTask<Void, Integer, Void> {

        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ArrayList<String> skuList = new ArrayList<>();
                // Uses the ids AppState holds when the task runs, not when it was created.
                skuList.add(AppState.monthlyId);
                skuList.add(AppState.annualId);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                // The arguments are billing API version 3, this app's package and the "subs" item
                // type. If the host is not MainActivity the cast throws and is caught below, and
                // onPostExecute still runs.
                Bundle skuDetails = ((MainActivity) getActivity()).billingService.getSkuDetails(3, getActivity().getPackageName(), "subs", querySkus);

                int response = skuDetails.getInt("RESPONSE_CODE");
                // Response code 0 means success; any other code leaves the stored prices
                // unchanged.
                if (response == 0) {

                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    // Each entry is a JSON string. Its productId decides whether the price fills
                    // the monthly or the annual slot and is saved under "monthlyPrice" or
                    // "annualPrice"; an entry matching neither id is ignored.
                    for (String thisResponse : responseList) {
                        try {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");

                            if (sku.equals(AppState.monthlyId)) {
                                AppState.monthlyPrice = price;
                                AppState.prefs.edit().putString("monthlyPrice", price).apply();

                            } else if (sku.equals(AppState.annualId)) {
                                AppState.annualPrice = price;
                                AppState.prefs.edit().putString("annualPrice", price).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs after doInBackground even when the query failed, so every task leads to one more
         * loadPremiumPage call and uses up one attempt.
         */
        protected void onPostExecute(Void result) {
            onPricesLoaded(result);
        }

        protected void onPricesLoaded(Void v) {
            try {
                loadPremiumPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
