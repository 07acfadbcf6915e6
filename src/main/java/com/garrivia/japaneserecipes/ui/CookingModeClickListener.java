/*
 * Opens the cooking-mode deep link from the recipe page's ad popup and then hides the native ad
 * with false. When the ad package is cookingmode, the recipe code is appended to the link as a
 * query parameter before MainActivity.openDeepLink opens it. Several analytics events follow, each
 * in its own try so one failure does not skip the rest, and an outer try catches anything else.
 */
package com.garrivia.japaneserecipes.ui;

import android.os.Bundle;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

final class CookingModeClickListener implements View.OnClickListener {
    final RecipeFragment fragment;
    CookingModeClickListener(RecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // Only this local copy is extended, so appState.adDeeplink keeps the unmodified link,
            // which is what the deeplink trackEvent below reports.
            String adDeeplink = fragment.appState.adDeeplink;
            if (fragment.appState.adPackage != null && fragment.appState.adPackage.equals("cookingmode") && adDeeplink != null) {
                // The separator depends on whether a query already exists: x?a=1 becomes
                // x?a=1&code=C, while x becomes x?code=C.
                if (adDeeplink.contains("?")) {
                    adDeeplink = adDeeplink + "&code=" + fragment.recipe.getRecipeCode();
                } else {
                    adDeeplink = adDeeplink + "?code=" + fragment.recipe.getRecipeCode();

                }
            }


            // When the package check fails, the stored link is passed on unchanged, even if it is
            // null.
            MainActivity.openDeepLink(adDeeplink,fragment.recipe.getDuration(), fragment.getActivity().getSupportFragmentManager(), false);
            try {
                AppState.trackEvent("Cooking mode","opened", "from popup", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppState.trackEvent("Cooking mode","deeplink", fragment.appState.adDeeplink, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppState.trackEvent("Cooking mode","imageurl", fragment.appState.adImageUrl, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Logs select_content with the getDuration() value as item_id; the cast of the
                // host activity to MainActivity is inside this try, so a failed cast is only
                // printed.
                String analyticsRecipeName = fragment.recipe.getDuration();
                Bundle bundle = new Bundle();
                bundle.putString("content_type","recipe");
                bundle.putString("item_id", analyticsRecipeName);
                ((MainActivity) fragment.getActivity()).firebaseAnalytics.logEvent("select_content", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            fragment.hideNativeAd(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
