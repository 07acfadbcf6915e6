/*
 * Builds the developer options screen. It shows whether the stored test server flag is on, along
 * with the SIM country code and cookbook id kept in AppState. It also attaches listeners that
 * reach back into this fragment for its prefs and views. TestServerToggleListener flips the
 * testServer flag, CountryCodeDialogListener prompts for a new country code, and
 * ClearCacheClickListener handles the clear cache row. Each opening of the screen is reported to
 * the app's event tracker and to Flurry.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

public class DevOptionsFragment extends Fragment {
    /**
     * Comes from MainActivity when possible; otherwise a fresh AppState is built, so it is never
     * null once onCreateView has run.
     */
    AppState appState;
    int tapCount = 0;
    /**
     * Private preferences file named after the package, assigned in onCreateView;
     * TestServerToggleListener reads it through this field, so that listener depends on the view
     * having been created first.
     */
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_dev_options, container, false);

        // If the fragment is hosted outside MainActivity the cast throws, and if the activity has
        // no appState the result is null; either way a new AppState takes its place.
        try {
            appState = ((MainActivity) getActivity()).appState;
            if (appState == null) appState = new AppState(getActivity(), null);
        } catch (Exception e) {
            appState = new AppState(getActivity(), null);
        }

        // Tracking failures are printed and ignored so they cannot stop the screen from being
        // built.
        try {
            AppState.trackEvent("Settings", "Developer Options loaded", "email- " + AppState.email + " loginemail- " + AppState.userEmail,
                    true);
            FlurryAgent.logEvent("Developer Options loaded");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);

        TextView tServerToggle = (TextView) rootView.findViewById(R.id.testserver_on);
        TextView idValue = (TextView) rootView.findViewById(R.id._IDValue);
        View tServerView = rootView.findViewById(R.id.testserver);

        // Only the ON case is written here; when the flag is false or missing, the text from the
        // layout stays as it is.
        if (prefs.getBoolean("testServer", false))
            tServerToggle.setText("ON");

        tServerView.setOnClickListener(new TestServerToggleListener(this, tServerToggle));
        TextView changeSimCountry = (TextView) rootView.findViewById(R.id.changeSimCountryValue);
        View simCountry = rootView.findViewById(R.id.changeSimCountry);
        changeSimCountry.setText(AppState.simCountry);
        simCountry.setOnClickListener(new CountryCodeDialogListener(this, changeSimCountry));

        // Guarded so a failure while showing the cookbook id leaves the remaining rows usable.
        try {
            idValue.setText(AppState.cookBookId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        TextView toggleAutoDel = (TextView) rootView.findViewById(R.id.delete_recipe_t);
        View delRecipeToggle = rootView.findViewById(R.id.delete_recipe_toggle_on);
        TextView clearCache = (TextView) rootView.findViewById(R.id.Clearcache);
        clearCache.setOnClickListener(new ClearCacheClickListener(this));

        return rootView;
    }

    @Override
    public void onResume() {
        // Shows the toolbar, hides the search box and checks the settings entry in the navigation
        // drawer; the casts throw outside MainActivity, which is caught so super.onResume still
        // runs.
        try {
            ((MainActivity) getActivity()).toolbar
                    .setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_settings)
                    .setChecked(true);
            getActivity().setTitle("Developer options");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

}
