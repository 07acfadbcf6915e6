/*
 * Opens a tutorial page in a WebViewFragment when the empty-list hint's tutorial link is tapped.
 * The URL is decoded from a Base64 constant and stored under "url" in the fragment's argument
 * bundle, together with "params" and "title" entries. MainActivity.showFragment then displays the
 * fragment with the tag "Tutorial", and an analytics event records the opening. Exceptions are
 * printed and not rethrown.
 */
package com.garrivia.japaneserecipes.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.OtherFragments.WebViewFragment;
import com.garrivia.japaneserecipes.helpers.AppState;

class TutorialClickListener implements View.OnClickListener {
    final ShoppingListFragment fragment;

    TutorialClickListener(ShoppingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            String baseUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9c2hvcF93YWxrdGhyb3VnaA==", Base64.DEFAULT));

            bundle.putString("url", baseUrl);

            webViewFragment.setArguments(bundle);
            bundle.putBoolean("params",true);
            bundle.putString("title","Tutorial");
            MainActivity.showFragment(webViewFragment, "Tutorial", fragment.getActivity().getSupportFragmentManager(), false);

            AppState.trackEvent("Tutorials","ShoppingList tutorials webview opened",AppState.language,false);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
}
