/*
 * Applies fetched Firebase Remote Config values once a fetch completes. It activates them, copies
 * retry_limit into AppState.maxTrials and invite_image_url into AppState.inviteImageUrl, and saves
 * each one in shared preferences. A failed fetch is ignored and previous values stay in place.
 */
package com.garrivia.japaneserecipes.Activities;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garrivia.japaneserecipes.helpers.AppState;

class RemoteConfigListener implements OnCompleteListener<Void> {
  final MainActivity activity;

  RemoteConfigListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onComplete(Task<Void> task) {
    if (task.isSuccessful()) {
      try {
        activity.remoteConfig.activateFetched();

        int maxTrials = 0;
        String inviteImgUrl = null;
        try {
          // A missing or non-numeric retry_limit leaves maxTrials at 0. The check below treats 0
          // as no value, so a limit of 0 is never stored.
          maxTrials = Integer.parseInt(activity.remoteConfig.getString("retry_limit"));
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          inviteImgUrl = activity.remoteConfig.getString("invite_image_url");
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          activity.remoteConfig.getString("enable_native_ad");
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (maxTrials != 0) {
          try {
            AppState.maxTrials = maxTrials;
            AppState.prefs.edit().putInt("maxtrials", maxTrials).apply();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        try {
          // Only a non-empty URL replaces the current one. Remote Config returns an empty string
          // for keys it has no value for.
          if (inviteImgUrl != null && !inviteImgUrl.isEmpty()) {
            AppState.inviteImageUrl = inviteImgUrl;
            AppState.prefs.edit().putString("invite_imgurl", inviteImgUrl).apply();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
