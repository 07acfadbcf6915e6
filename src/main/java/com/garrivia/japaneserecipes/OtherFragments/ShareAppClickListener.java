package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

/**
 * Shares the app's invite link, with the user's invite code, from the settings row.
 */
class ShareAppClickListener implements View.OnClickListener {

    /**
     * Kept only to reach the fragment's activity and strings when the row is tapped.
     */
    final SettingsFragment settings;

    ShareAppClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // getString throws when the fragment is not attached; the failure is printed, and the
        // event is tracked only after a share was started.
        try {
            MainActivity.shareWithApps(settings.getActivity(),
                    settings.getString(R.string.share_url_with_invite) + AppState.inviteCode);
            AppState.trackEvent("App shared", "App shared from settings", AppState.shareLabel, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
