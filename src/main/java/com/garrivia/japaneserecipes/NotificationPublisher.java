/*
 * Posts a prebuilt Notification carried in the intent's "notification" extra, under the id from
 * "notification-id". The id defaults to 0 when that extra is absent, and a later post with the
 * same id replaces the earlier one.
 */
package com.garrivia.japaneserecipes;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = intent.getParcelableExtra("notification");
    int id = intent.getIntExtra("notification-id", 0);
    notificationManager.notify(id, notification);
  }
}
