/*
 * Launches the shelf activity against PublisherServer through Host.start, waits until the newest
 * magazine is known and every thumb's cover file exists, then prints one line per issue with its
 * title, date, size text and visible buttons. It then renders the window's decor view into
 * target/shelf.png and calls Host.settle so pending tasks finish before the next test.
 */
package com.dalsaria.abaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Android (Robolectric) launches the shelf against the server stand-in. No assertions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.start();
		GindActivity activity = Robolectric.buildActivity(GindActivity.class).setup().get();
		Host.await(() -> activity.getNewestMagazine() != null);
		for (MagazineThumb thumb : activity.getMagazineThumbs()) {
			File cover = new File(thumb.getCoverPath());
			// Covers are downloaded after the magazine list is read, so each one is awaited on its
			// own; Host.await plays pending downloads between polls.
			Host.await(cover::exists);
		}
		// The sleep gives background tasks time to finish. The await that follows has a condition
		// that is already true, so it only idles the main looper once and delivers their results
		// before the views are read.
		Thread.sleep(300);
		Host.await(() -> true);
		for (MagazineThumb thumb : activity.getMagazineThumbs()) {
			System.out.printf("%s | %s | %s | buttons:%s%s%s%s%n", thumb.getMagazine().getTitle(), thumb.getMagazine().getDate(),
					((TextView) thumb.findViewById(pl.calvofen.R.id.txtSize)).getText(),
					thumb.isDownloadButtonVisible() ? " download" : "", thumb.isBuyButtonVisible() ? " buy" : "",
					thumb.isReadButtonVisible() ? " read delete" : "",
					thumb.findViewById(pl.calvofen.R.id.btnSubscribe).getVisibility() == View.VISIBLE ? " subscribe" : "");
		}
		View root = activity.getWindow().getDecorView();
		// 720 by 1280 pixels is the configured 360 by 640 dp screen at xhdpi, where one dp is two
		// pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/shelf.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/shelf.png");
		Host.settle();
	}
}
