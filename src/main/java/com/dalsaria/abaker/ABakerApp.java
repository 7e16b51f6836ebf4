package com.dalsaria.abaker;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the singletons that are built before any activity exists.
 */
public class ABakerApp extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static String getApplicationPackage() {
		return context.getPackageName();
	}
}
