/*
 * Turns every extra of an incoming push intent into a string field of one JSON object and hands
 * that object to StandardNotificationSender; a JSONException is logged and the message dropped.
 */
package com.dalsaria.abaker.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives GCM's push messages and hands their data on to be shown.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = GcmBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		JSONObject data = new JSONObject();
		try {
			if (extras != null) {
				for (String key : extras.keySet()) {
					// String.valueOf turns a null extra into "null" and any other value into its
					// toString text, so every field reaches the sender as a string.
					data.put(key, String.valueOf(extras.get(key)));
				}
			}
			StandardNotificationSender.sendNotification(context, data);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Cannot read push message: " + e);
		}
	}
}
