/*
 * Fills the window with a WebView and loads the page whose URL the starting intent carries under
 * MODAL_URL.
 */
package com.dalsaria.abaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the page whose URL comes in the MODAL_URL extra.
 */
public class InfoActivity extends AppCompatActivity {

	/**
	 * Callers put the page's URL into the starting intent under this key.
	 */
	public static final String MODAL_URL = "com.giniem.gindpubs.MODAL_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(MODAL_URL));
	}
}
