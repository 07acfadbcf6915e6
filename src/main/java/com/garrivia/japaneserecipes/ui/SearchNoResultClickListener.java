/*
 * Button handler for an empty search result: logs the category slug with country and language,
 * then sends the activity back. The two steps are caught separately, so a tracking failure still
 * navigates back.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.helpers.AppState;

class SearchNoResultClickListener implements DialogInterface.OnClickListener {
    final GridFragment fragment;

    SearchNoResultClickListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            AppState.trackEvent("Search no result",fragment.category.getSlug(),"SimCountry: "+AppState.simCountry+" Language: "+AppState.language,true);
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            fragment.getActivity().onBackPressed();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
