package com.dalsaria.abaker.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils
{
	/**
	 * The date format of the shelf's JSON.
	 */
	public static final SimpleDateFormat DATE_INPUT_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * The user's long date format, in the device's locale.
	 */
	public static DateFormat getDateOutputFormatter(Context context)
	{
		return android.text.format.DateFormat.getLongDateFormat(context);
	}
}
