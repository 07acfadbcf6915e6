/*
 * Opens the cooking-mode deep link held in the shared app state for the current recipe, appending
 * the recipe code when the configured package is "cookingmode", and records three analytics events
 * before navigating.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

class CookingModeClickListener implements View.OnClickListener {
    private final RecipeDetailAdapter adapter;

    CookingModeClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        adapter = recipeDetailAdapter;
    }

    @Override
    public void onClick(View view) {
        try {
            String url = adapter.appState.adDeeplink;
            // The code is appended only for that package and a non-null link: "x" becomes
            // "x?code=42", and "x?a=1" becomes "x?a=1&code=42".
            if ((adapter.appState.adPackage != null && adapter.appState.adPackage.equals("cookingmode")) && url != null) {
                if (url.contains("?")) {
                    url += "&code=" + adapter.recipe.getRecipeCode();
                } else {
                    url += "?code=" + adapter.recipe.getRecipeCode();
                }
            }
            try {
                AppState.trackEvent("Cooking mode", "opened", "from docked", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // This event logs the unmodified adDeeplink, not the url carrying the code.
                AppState.trackEvent("Cooking mode", "deeplink", adapter.appState.adDeeplink, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppState.trackEvent("Cooking mode", "imageurl", adapter.appState.adImageUrl, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When adDeeplink is null, the null url is passed on as is; adapter.context must be a
            // MainActivity.
            MainActivity.openDeepLink(url, adapter.recipe.getRecipeName(), ((MainActivity) adapter.context).getSupportFragmentManager(), false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
