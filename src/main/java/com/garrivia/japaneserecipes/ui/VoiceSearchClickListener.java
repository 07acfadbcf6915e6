/*
 * Starts voice recognition on MainActivity's searchBox when the view is tapped. The cast requires
 * the host to be MainActivity, and failures such as a missing activity are only logged.
 */
package com.garrivia.japaneserecipes.ui;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;

class VoiceSearchClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    VoiceSearchClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onClick(View view) {
        try {
            ((MainActivity) fragment.getActivity()).searchBox.startVoiceRecognition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
