/*
 * Opens an in-app web page for reporting the current recipe, after logging a report event.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.View;

import com.garrivia.japaneserecipes.OtherFragments.WebViewFragment;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class ReportClickListener implements View.OnClickListener {
    private final RecipeDetailAdapter adapter;

    ReportClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        adapter = recipeDetailAdapter;
    }

    @Override
    public void onClick(View view) {
        try {
            try {
                // Logged in its own try block so an analytics failure still lets the report page
                // open.
                AppState.trackEvent("Recipe interactions", "Recipe Reported",
                        adapter.recipe.getRecipeName() + " #" + adapter.recipe.getRecipeCode(), true);
            } catch (Exception ce) {
                ce.printStackTrace();
            }
            try {
                Fragment reportFragment = new WebViewFragment();

                Bundle bundle = new Bundle();
                // The base URL is Base64-decoded from a constant and turned into a String with the
                // platform default charset.
                byte[] b = Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT);
                String baseUrl = new String(b);
                // The recipe code follows "?code=", and the app state's query string is appended
                // right after it, e.g. base + "?code=42" + whatever buildQueryStringAmp returns.
                String url = baseUrl + "?code=" + adapter.recipe.getRecipeCode() + adapter.appState.buildQueryStringAmp();
                bundle.putString("url", url);
                reportFragment.setArguments(bundle);

                FragmentTransaction supportTransaction = adapter.fragmentManager.beginTransaction();
                supportTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // The same "Report recipe" name serves as fragment tag and back-stack entry, so
                // Back returns to the replaced content.
                supportTransaction.replace(R.id.frame_container, reportFragment, "Report recipe");
                supportTransaction.addToBackStack("Report recipe");
                supportTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
