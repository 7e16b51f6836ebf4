/*
 * Builds an identifier for the device user from the first account found. Accounts of type
 * "com.google" are preferred, then any account, and the result is formatted as type, underscore,
 * name. With no accounts at all it falls back to the device's ANDROID_ID.
 */
package com.dalsaria.abaker.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

public class AccountRetriever
{
	private static final String LOG_TAG = AccountRetriever.class.getSimpleName();

	public static String getUserAccount(Activity activity)
	{
		AccountManager manager = AccountManager.get(activity);
		Account[] accounts = manager.getAccountsByType("com.google");

		if(accounts.length == 0)
			accounts = manager.getAccounts();

		String userAccount;
		if(accounts.length != 0)
		{
			userAccount = accounts[0].type + "_" + accounts[0].name;
		}
		else
		{
			Log.e(LOG_TAG, "USER ACCOUNT COULD NOT BE RETRIEVED, WILL USE ANDROID_ID.");
			userAccount = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return userAccount;
	}

}
