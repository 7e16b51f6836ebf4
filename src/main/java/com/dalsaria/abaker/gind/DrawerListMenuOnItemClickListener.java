/*
 * Maps a click on a drawer row, by its position, to an action on the owning GindActivity.
 * Positions 0 to 5 cover refresh, settings, info, subscription, restoring purchases and a version
 * row. After any click, including an unmatched position, the drawer is closed.
 */
package com.dalsaria.abaker.gind;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.AdapterView;

import com.dalsaria.abaker.InfoActivity;
import com.dalsaria.abaker.settings.SettingsActivity;

import pl.calvofen.R;

/**
 * A callback to be invoked when an item in this AdapterView has been clicked.
 */
public class DrawerListMenuOnItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * These values are list positions, so they must follow the order in which rows appear in the
	 * drawer list.
	 */
	public static final int DRAWER_LIST_MENU_REFRESH = 0;
	public static final int DRAWER_LIST_MENU_SETTINGS = 1;
	public static final int DRAWER_LIST_MENU_INFO = 2;
	public static final int DRAWER_LIST_MENU_SUBSCRIPTION = 3;
	public static final int DRAWER_LIST_MENU_RESTORE_BOUGHT = 4;
	public static final int DRAWER_LIST_MENU_VERSION = 5;

	private GindActivity activity;

	public DrawerListMenuOnItemClickListener(GindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i;

		// handle the selected item, then close the drawer
		switch (position) {
			case DRAWER_LIST_MENU_REFRESH:
				activity.refresh();
				break;
			case DRAWER_LIST_MENU_SETTINGS:
				i = new Intent(activity.getApplicationContext(), SettingsActivity.class);
				activity.startActivity(i);
				break;
			case DRAWER_LIST_MENU_INFO:
				i = new Intent(activity.getApplicationContext(), InfoActivity.class);
				// The extra key is a literal string, so any change here must be mirrored wherever
				// the info URL is read.
				i.putExtra("com.giniem.gindpubs.MODAL_URL", activity.getString(R.string.infoUrl));
				activity.startActivity(i);
				break;
			case DRAWER_LIST_MENU_SUBSCRIPTION:
				activity.makeSubscription();
				break;
			case DRAWER_LIST_MENU_RESTORE_BOUGHT:
				activity.restoreBoughtItems(true);
				break;
			// The version row only displays text; clicking it does nothing except close the drawer
			// below.
			case DRAWER_LIST_MENU_VERSION:
				break;
		}
		// Runs for every position, so even an unknown row closes the drawer.
		activity.closeDrawer(GravityCompat.START);
	}
}
