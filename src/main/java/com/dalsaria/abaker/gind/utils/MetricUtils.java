package com.dalsaria.abaker.gind.utils;

import android.content.Context;

public class MetricUtils {

	/**
	 * A tablet is a screen whose smallest width is at least 600dp.
	 */
	public static boolean isDeviceTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
