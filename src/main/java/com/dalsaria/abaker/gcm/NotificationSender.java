/*
 * Posts each push message as its own notification whose tap opens GindActivity; on Android 8 and
 * later it first makes sure the notification channel exists.
 */
package com.dalsaria.abaker.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dalsaria.abaker.gind.GindActivity;

import pl.calvofen.R;

/**
 * Shows a push message as a notification that opens the shelf.
 */
public class NotificationSender {

	private static final String CHANNEL_ID = "news";
	/**
	 * The counter is static, so it starts again from 0 whenever the process restarts.
	 */
	private static int notificationId = 0;

	public static void sendNotification(Context context, String title, String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists is allowed, so running this on every message
			// does no harm.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Request code 0 means every notification shares the same PendingIntent; FLAG_IMMUTABLE is
		// a mutability flag, which Android 12 and later require.
		PendingIntent openShelf = PendingIntent.getActivity(context, 0, new Intent(context, GindActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(openShelf)
				.setAutoCancel(true);
		// Pre-incrementing gives each message a new id (1, 2, 3 and so on), so a new notification
		// never replaces an earlier one while the process lives.
		manager.notify(++notificationId, builder.build());
	}
}
