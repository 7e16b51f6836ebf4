package com.dalsaria.abaker.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Where the app keeps its files: the cache (shelf file, covers) and the issues, whose place the
 * settings screen chooses.
 */
public class Configuration {

	public static final String STORE_ON_EXTERNAL = "store_on_external";

	public static String getCacheDirectory(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	public static String getMagazinesDirectory(Context context) {
		File base = context.getFilesDir();
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(STORE_ON_EXTERNAL, false)
				&& context.getExternalFilesDir(null) != null) {
			base = context.getExternalFilesDir(null);
		}
		return base.getAbsolutePath() + File.separator + "magazines";
	}
}
