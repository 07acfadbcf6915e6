/*
 * Counts taps on the version label and opens developer options once the count passes five for a
 * user whose non-empty email appears in the possible_ACE_emails string resource. The count lives
 * in SettingsFragment.clickCount, which onCreateView resets to zero. On success it swaps a
 * DevOptionsFragment into frame_container with a back-stack entry, then shows the toolbar with an
 * up arrow and hides the search box.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class DeveloperModeClickListener implements View.OnClickListener {

    final SettingsFragment settings;

    DeveloperModeClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        try {
            // The counter starts at 0 for each created view, so the sixth tap (count 6) is the
            // first to pass the > 5 test, and every later tap passes too.
            settings.clickCount++;

            // contains is a substring test on the resource text; the isEmpty check comes first
            // because an empty email is contained in any string and would otherwise always match.
            if (!AppState.userEmail.isEmpty() && settings.clickCount > 5 && settings.getString(R.string.possible_ACE_emails).contains(AppState.userEmail)) {

                // The email checks repeat the outer test, so the else branch below is taken only
                // when AppState.loggedIn is false.
                if (AppState.loggedIn && settings.getString(R.string.possible_ACE_emails).contains(AppState.userEmail) && !AppState.userEmail.isEmpty()) {
                    DevOptionsFragment fragment = new DevOptionsFragment();
                    FragmentTransaction transaction = settings.getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.replace(R.id.frame_container, fragment, "Developer options");
                    transaction.addToBackStack("Developer options");
                    transaction.commit();

                    ((MainActivity) settings.getActivity()).toolbar.setVisibility(View.VISIBLE);
                    ((MainActivity) settings.getActivity()).searchBox.setVisibility(View.GONE);
                    // getSupportActionBar returns null when no action bar is set, so the up arrow
                    // and title are applied only when one exists.
                    if (((MainActivity) settings.getActivity()).getSupportActionBar() != null) {
                        ((MainActivity) settings.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        ((MainActivity) settings.getActivity()).getSupportActionBar().setTitle("Developer options");
                    }
                } else
                    ((MainActivity) settings.getActivity()).showSnackbar("Please login with proper email", false, null, "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
