/*
 * Handles a tap on the in-app banner. It logs the click with the banner key, then opens the
 * banner's deeplink if one was parsed. Otherwise it swaps a PremiumFragment into the main
 * container and passes the key along. It reads bannerKey and deeplink as BannerAdResponseHandler
 * set them on the shared BannerAdTask.
 */
package com.garrivia.japaneserecipes.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class CategoryBannerClickListener implements View.OnClickListener {
    final CategoryListFragment.BannerAdTask banner;

    CategoryBannerClickListener(CategoryListFragment.BannerAdTask banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed so navigation still happens.
        try {
            AppState.trackEvent("Inapp Banner Click", banner.bannerKey, AppState.simCountry, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty deeplink falls through to the premium screen.
        if(banner.deeplink!=null && !banner.deeplink.isEmpty()){
            MainActivity.openDeepLink(banner.deeplink,"",banner.owner.getActivity().getSupportFragmentManager(),false);
        } else {
            try {
                final Fragment premiumFragment = new PremiumFragment();
                final FragmentTransaction premiumTransaction = banner.owner.getActivity()
                        .getSupportFragmentManager().beginTransaction();
                try {
                    premiumTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bundle premiumArgs = new Bundle();
                // PremiumFragment receives "from" and "key" as the source label and the banner
                // key.
                premiumArgs.putSerializable("from", "IAP Banner");
                premiumArgs.putSerializable("key", banner.bannerKey);
                premiumFragment.setArguments(premiumArgs);
                premiumTransaction.replace(R.id.frame_container, premiumFragment);
                // This back stack entry makes Back return to the previous screen.
                premiumTransaction.addToBackStack(banner.owner.getString(R.string.premium_title));
                premiumTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
