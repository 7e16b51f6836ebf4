/*
 * Reads a JSON book from the BOOK extra and steps through its contents with previous and next
 * buttons. showPage is the only place the page index changes: it loads that page's file from the
 * issue folder MagazineUtils resolves, updates the counter and starts EventIntentService with the
 * page's article id.
 */
package com.dalsaria.abaker.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalsaria.abaker.event.EventIntentService;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.google.gson.Gson;

import pl.calvofen.R;

/**
 * The reader of an HTML issue: shows the book's pages from its unzipped folder, one at a time, and
 * reports each article it shows as opened.
 */
public class MagazineActivity extends AppCompatActivity implements View.OnClickListener {

	public static final String BOOK = "BOOK";
	public static final String TITLE = "TITLE";

	private BookJson book;
	private WebView webView;
	private TextView tvPage;
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine);
		// BOOK must hold a BookJson as JSON with at least one page, because showPage(0) below
		// reads the first entry.
		book = new Gson().fromJson(getIntent().getStringExtra(BOOK), BookJson.class);
		setTitle(getIntent().getStringExtra(TITLE));
		webView = (WebView) findViewById(R.id.webview);
		// The pages are local files, so the WebView must be allowed file access.
		webView.getSettings().setAllowFileAccess(true);
		tvPage = (TextView) findViewById(R.id.tv_page);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		showPage(0);
	}

	@Override
	public void onClick(View v) {
		// Any view other than btnNext steps back. On page 0 of 5, previous gives -1 and is
		// ignored; on page 4, next gives 5 and is ignored.
		int next = v.getId() == R.id.btnNext ? page + 1 : page - 1;
		if (next >= 0 && next < book.getContents().size()) {
			showPage(next);
		}
	}

	private void showPage(int index) {
		// Stored first, so that the next click steps from the page now shown.
		page = index;
		BookJson.Page current = book.getContents().get(index);
		String base = MagazineUtils.getMagazineBaseFilePath(book.getMagazineName(), this, book.isTrial());
		webView.loadUrl(base + "/" + current.getFile());
		// Shows one-based numbers: index 0 of 12 pages reads as 1 of 12 in the page_of format.
		tvPage.setText(getString(R.string.page_of, index + 1, book.getContents().size()));

		Intent event = new Intent(this, EventIntentService.class);
		event.setAction(EventIntentService.OPENED_ARTICLE_ACTION);
		event.putExtra(EventIntentService.ARTICLE_ID, current.getArticleId());
		startService(event);
	}
}
