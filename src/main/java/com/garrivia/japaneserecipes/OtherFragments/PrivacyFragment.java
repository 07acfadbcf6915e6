/*
 * Shows the privacy policy layout and reports the visit to Flurry and to the app's event tracker,
 * along with the current language and SIM country. Its card closes the screen through
 * PrivacyCardClickListener. On resume it shows MainActivity's toolbar, hides the search box and
 * sets the screen title.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

public class PrivacyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.privacy, container, false);

        FlurryAgent.logEvent("Privacy policy");
        try {
            // Only the tracker call is guarded; a failure there is printed and the view is still
            // returned.
            AppState.trackEvent("Privacy Policy", "Language- " + AppState.language, " Country- " + AppState.simCountry, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CardView cardView = (CardView) rootView.findViewById(R.id.card_view);
        cardView.setOnClickListener(new PrivacyCardClickListener(this));
        return rootView;
    }

    @Override
    public void onResume() {
        // The casts throw outside MainActivity; the exception is caught so super.onResume still
        // runs, but the title is then left unchanged.
        try {
            ((MainActivity) getActivity()).toolbar
                    .setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            getActivity().setTitle(getString(R.string.privacy_policy));
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }
}
