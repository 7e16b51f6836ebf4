/*
 * Turns a push payload into a visible notification, using empty strings for a missing "title" or
 * "message". It then posts a RefreshShelfMessageEvent on the default EventBus so subscribers can
 * reload the shelf.
 */
package com.dalsaria.abaker.gcm;

import android.content.Context;

import com.dalsaria.abaker.model.RefreshShelfMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class StandardNotificationSender {
	public static void sendNotification(Context context, JSONObject data)
			throws JSONException {
		String title = "";
		if (data.has("title")) {
			title = data.getString("title");
		}
		String message = "";
		if (data.has("message")) {
			message = data.getString("message");
		}
		NotificationSender.sendNotification(context, title, message);
		// Posted after the notification is shown, whatever the payload contained.
		EventBus.getDefault().post(new RefreshShelfMessageEvent());
	}
}
