/*
 * Click handler for the "view all comments" button, with three outcomes. Offline, it only shows a
 * snackbar. Logged in, it tracks the event and opens a WebViewFragment in the main frame with a
 * comments URL built from the recipe code plus appState's URL parameters. That fragment is pushed
 * on the back stack tagged "View all comments", and commentsPending is set. Online but not logged
 * in, it asks the hosting MainActivity to show the login dialog.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.OtherFragments.WebViewFragment;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class ViewCommentsListener implements View.OnClickListener {

    final RecipeDetailAdapter recipeScreen;

    ViewCommentsListener(RecipeDetailAdapter recipeScreen) {
        this.recipeScreen = recipeScreen;
    }

    @Override
    public void onClick(View v) {
        try {
            // The first check passes true; the login branch below checks again with false.
            if (!AppState.isNetworkConnected(recipeScreen.context, true)) {
                Snackbar.make(recipeScreen.fab,
                        recipeScreen.context.getString(R.string.currently_offline),
                        Snackbar.LENGTH_LONG).show();
            } else if (AppState.loggedIn) {
                try {
                    AppState.trackEvent("Recipe interactions", "View all comments",
                            recipeScreen.recipe.getDuration() +
                                    " #" + recipeScreen.recipe.getRecipeCode(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Fragment fragment = new WebViewFragment();
                Bundle bundle = new Bundle();
                // getUrlParams() is appended right after the recipe code, with no separator added
                // here.
                bundle.putString("url", "https://recipes-api.example/comments.php?type=get&code="
                        + recipeScreen.recipe.getRecipeCode() + recipeScreen.appState.getUrlParams());
                fragment.setArguments(bundle);
                FragmentTransaction transaction = recipeScreen.fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame_container, fragment, "View all comments");
                transaction.addToBackStack("View all comments");
                transaction.commit();
                // Set only on this branch, after the transaction is queued.
                recipeScreen.commentsPending = true;
            } else {
                if (AppState.isNetworkConnected(recipeScreen.context, false)) {
                    try {
                        ((MainActivity) recipeScreen.context).showLoginDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
