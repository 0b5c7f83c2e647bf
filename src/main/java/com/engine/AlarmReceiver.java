/*
 * Posts the notification for an alarm set by WDKernel.SetAlarmTime, with the app icon and the app
 * label as its title; tapping it opens EngineActive and clears the notification.
 */
package com.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

public class AlarmReceiver extends BroadcastReceiver {
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm's id, 0 when absent, is both the PendingIntent request code and the
		// notification id, so a later alarm with the same id replaces this notification.
		int id = intent.getIntExtra("id", 0);
		ApplicationInfo info = context.getApplicationInfo();
		Notification notification = new Notification.Builder(context)
			.setSmallIcon(info.icon)
			.setContentTitle(context.getPackageManager().getApplicationLabel(info))
			.setContentIntent(PendingIntent.getActivity(context, id, new Intent(context, EngineActive.class), 0))
			.setAutoCancel(true)
			.build();
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
