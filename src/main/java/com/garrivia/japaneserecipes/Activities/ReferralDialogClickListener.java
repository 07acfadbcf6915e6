/*
 * Handles the OK button of the referral premium dialog. It finishes the current activity and
 * starts a new MainActivity with "target" set to "none".
 */
package com.garrivia.japaneserecipes.Activities;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Restarts MainActivity once the referral premium dialog is confirmed.
 */
class ReferralDialogClickListener implements DialogInterface.OnClickListener {

  final ReferralPremiumHandler owner;

  ReferralDialogClickListener(ReferralPremiumHandler owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    try {
      Intent intent = new Intent(owner.activity, MainActivity.class);
      // CLEAR_TOP with NEW_TASK removes any activities above an existing MainActivity in the task,
      // so the restart does not stack on top of them.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("target", "none");
      owner.activity.finish();
      owner.activity.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
