package com.garrivia.japaneserecipes.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrivia.japaneserecipes.WakeLockHelper;

/**
 * Receives the registration notices that AppConfig.broadcastMessage sends while home is shown,
 * waking the device for each.
 */
class DisplayMessageReceiver extends BroadcastReceiver {
    final HomeFragment fragment;

    DisplayMessageReceiver(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The lock is released right after it is taken. The intent's contents are not read.
            WakeLockHelper.acquireWakeLock(context.getApplicationContext());
            WakeLockHelper.releaseWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
