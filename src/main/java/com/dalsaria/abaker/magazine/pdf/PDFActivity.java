/*
 * Renders a PDF file page by page with PdfRenderer into an ImageView, with previous and next
 * buttons. onCreate opens the renderer once, showPage opens, renders and closes one page at a
 * time, and onDestroy closes the renderer. When the file can't be opened, renderer stays null and
 * the buttons do nothing.
 */
package com.dalsaria.abaker.magazine.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import pl.calvofen.R;

/**
 * Shows the pages of the PDF at the PDF_PATH extra, one at a time.
 */
public class PDFActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String LOG_TAG = PDFActivity.class.getSimpleName();

	private PdfRenderer renderer;
	private ImageView ivPage;
	private TextView tvPage;
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		ivPage = (ImageView) findViewById(R.id.iv_page);
		tvPage = (TextView) findViewById(R.id.tv_page);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		try {
			File pdf = new File(getIntent().getStringExtra("PDF_PATH"));
			// Any failure lands in the catch below, including a missing PDF_PATH extra, because
			// new File(null) throws a NullPointerException.
			renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
			showPage(0);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Cannot show PDF: " + e);
			Toast.makeText(this, R.string.pdf_cannot_open, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		int next = v.getId() == R.id.btnNext ? page + 1 : page - 1;
		// The null check covers a failed open; the range check keeps the index within 0 to
		// pageCount - 1.
		if (renderer != null && next >= 0 && next < renderer.getPageCount()) {
			showPage(next);
		}
	}

	private void showPage(int index) {
		page = index;
		PdfRenderer.Page current = renderer.openPage(index);
		// Twice the page's size, for a sharper image; a 600 by 800 page gives a 1200 by 1600
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(current.getWidth() * 2, current.getHeight() * 2, Bitmap.Config.ARGB_8888);
		// PdfRenderer leaves unpainted areas transparent, so the bitmap is filled with white
		// first.
		bitmap.eraseColor(Color.WHITE);
		current.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		// PdfRenderer allows only one open page at a time, so the page is closed before the next
		// one can be opened.
		current.close();
		ivPage.setImageBitmap(bitmap);
		tvPage.setText(getString(R.string.page_of, index + 1, renderer.getPageCount()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (renderer != null) {
			// renderer is null when opening failed in onCreate.
			renderer.close();
		}
	}
}
