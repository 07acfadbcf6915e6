/*
 * Closes the privacy policy screen when its card is tapped by triggering the host activity's back
 * navigation; a failure, such as the fragment no longer having an activity, is printed and
 * ignored.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

class PrivacyCardClickListener implements View.OnClickListener {
    final PrivacyFragment fragment;

    PrivacyCardClickListener(PrivacyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
