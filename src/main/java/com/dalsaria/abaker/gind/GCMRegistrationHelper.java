/*
 * Checks the preferences for a stored push registration id and, only when there is none, asks GCM
 * for one on a background thread. The id, or null on failure, goes to the mandator's postExecute
 * under REGISTRATION_TASK. Storing it is the handler's job, through storeRegistrationId.
 */
package com.dalsaria.abaker.gind;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.prefs.PreferenceKey;
import com.dalsaria.abaker.utils.TaskContstants;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import pl.calvofen.R;

/**
 * Registers the device for push messages once; the id comes back under REGISTRATION_TASK and is
 * kept in the preferences, from where the logins send it.
 */
public enum GCMRegistrationHelper {

	INSTANCE;

	private static final String LOG_TAG = GCMRegistrationHelper.class.getSimpleName();

	public void register(final Context context, final GindMandator mandator) {
		// With an id already stored, no task starts and the mandator hears nothing.
		if (getRegistrationId(context) != null) {
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// register blocks on network I/O, which is why it runs in doInBackground.
					return GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
				} catch (IOException e) {
					Log.e(LOG_TAG, "GCM registration failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String registrationId) {
				// The argument's static type is String, so a null id still arrives as a
				// one-element array holding null.
				mandator.postExecute(TaskContstants.REGISTRATION_TASK, registrationId);
			}
		}.execute();
	}

	/**
	 * The id is read from the preferences; the context parameter plays no part.
	 */
	public String getRegistrationId(Context context) {
		return ApplicationPreferences.INSTANCE.getString(PreferenceKey.GCM_REGISTRATION_ID);
	}

	public void storeRegistrationId(String registrationId) {
		ApplicationPreferences.INSTANCE.putString(PreferenceKey.GCM_REGISTRATION_ID, registrationId);
	}
}
