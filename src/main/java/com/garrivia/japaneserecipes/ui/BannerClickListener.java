/*
 * Handles a tap on the in-app banner loaded by HomeFragment.AdBannerTask. It logs the click with
 * the banner's adType, then opens the banner's category as a deeplink through MainActivity; when
 * no category is set, it shows PremiumFragment in frame_container instead.
 */
package com.garrivia.japaneserecipes.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class BannerClickListener implements View.OnClickListener {
    /**
     * Read at click time, so the click uses whatever adType and category were set on the task by
     * then.
     */
    final HomeFragment.AdBannerTask banner;

    BannerClickListener(HomeFragment.AdBannerTask adBannerTask) {
        this.banner=adBannerTask;
    }

    @Override
    public void onClick(View v) {
        try {
            // A tracking failure is caught so the navigation below still runs.
            AppState.trackEvent("Inapp Banner Click", banner.adType, AppState.simCountry, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty category, for example from a response without a "deeplink" key, falls
        // back to the premium screen.
        if (banner.category != null && !banner.category.isEmpty()) {
            MainActivity.openDeepLink(banner.category, "", banner.fragment.getActivity().getSupportFragmentManager(), false);
        } else {
            try {
                Fragment fragment = new PremiumFragment();
                FragmentTransaction transaction = banner.fragment.getActivity().getSupportFragmentManager().beginTransaction();
                try {
                    // Animations are set before replace so they apply to this transaction.
                    transaction.setCustomAnimations(
                            android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle args = new Bundle();
                // The arguments tell PremiumFragment the source "IAP Banner" and the banner's key.
                args.putSerializable("from", "IAP Banner");
                args.putSerializable("key", banner.adType);
                fragment.setArguments(args);
                transaction.replace(R.id.frame_container, fragment);
                // Added to the back stack under the premium title, so Back returns to the previous
                // screen.
                transaction.addToBackStack(banner.fragment.getString(R.string.premium_title));
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
