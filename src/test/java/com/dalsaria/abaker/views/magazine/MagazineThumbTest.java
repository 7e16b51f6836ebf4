/*
 * Exercises the shelf's magazine thumbs in GindActivity under Robolectric: download, reading HTML
 * and PDF issues, delete, trial preview, the cover-click pop-up on phone and tablet, and download
 * or unzip failures. Each test builds a fresh shelf through shelf(), which waits until the thumbs
 * belong to the new activity, and then finds its issue by name with thumb(). started() waits for
 * the next activity the shelf starts and checks its class. firstPage() opens the reader on that
 * intent to read the URL its WebView loaded. Issue files are checked under
 * Configuration.getMagazinesDirectory.
 */
package com.dalsaria.abaker.views.magazine;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsaria.abaker.Host;
import com.dalsaria.abaker.event.EventIntentService;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.PopUpActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.magazine.JsonBookHolder;
import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.magazine.pdf.PDFActivity;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowToast;

import pl.calvofen.R;
import publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class MagazineThumbTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private GindActivity activity;

	@Before
	public void setUp() {
		// These INSTANCE holders outlive a single test in the same JVM, so login data, the token
		// refresher and the held book JSON are reset before each one.
		LoginDataHolder.INSTANCE.resetLoginData();
		TokenRefresherHolder.INSTANCE.stop();
		JsonBookHolder.INSTANCE.setBookJson(null);
		Host.start();
	}

	@After
	public void tearDown() {
		Host.settle();
		TokenRefresherHolder.INSTANCE.stop();
	}

	private MagazineThumb shelf(String name) {
		activity = Robolectric.buildActivity(GindActivity.class).setup().get();
		Host.await(() -> !activity.getMagazineThumbs().isEmpty() && activity.getMagazineThumbs().get(0).getContext() == activity);
		return thumb(name);
	}

	private MagazineThumb thumb(String name) {
		// findFirst().get() throws when no thumb has this name, which fails the test at once.
		return activity.getMagazineThumbs().stream().filter(t -> t.getMagazine().getName().equals(name)).findFirst().get();
	}

	private void download(MagazineThumb thumb) {
		thumb.getDownloadButton().performClick();
		// The progress UI must appear at the click itself; once the read button shows, the
		// progress text must be hidden again.
		assertEquals(View.VISIBLE, thumb.findViewById(R.id.progress_ui).getVisibility());
		Host.await(thumb::isReadButtonVisible);
		assertFalse(thumb.findViewById(R.id.txtProgress).isShown());
	}

	private Intent started(Class<?> type) {
		// Peeking leaves the intent queued, so the getNext call below still gets it.
		Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private String firstPage(Intent intent) {
		MagazineActivity reader = Robolectric.buildActivity(MagazineActivity.class, intent).setup().get();
		return shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private void assertToast(int message) {
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadedHtmlIssueOpensFirstPageAndReportsItsArticle() {
		MagazineThumb thumb = shelf("free-issue");
		download(thumb);
		// 100 is the full bar after a finished download.
		assertEquals(100, ((ProgressBar) thumb.findViewById(R.id.prgDownload)).getProgress());
		thumb.getReadButton().performClick();
		assertTrue(firstPage(started(MagazineActivity.class)).endsWith("/free-issue/page1.html"));
		Intent event = shadowOf(app).getNextStartedService();
		assertEquals(EventIntentService.OPENED_ARTICLE_ACTION, event.getAction());
		assertEquals("101", event.getStringExtra(EventIntentService.ARTICLE_ID));
		// The server keeps opened articles for the whole JVM, so the test counts the earlier opens
		// of article 101 and waits for the count to grow after running the service by hand.
		int before = Collections.frequency(PublisherServer.openedArticles(), "101");
		Robolectric.buildService(EventIntentService.class, event).create().startCommand(0, 1);
		Host.await(() -> Collections.frequency(PublisherServer.openedArticles(), "101") > before);
	}

	@Test
	public void downloadedPdfIssueOpensPdfActivityOnTheFile() throws Exception {
		MagazineThumb thumb = shelf("pdf-issue");
		download(thumb);
		thumb.getReadButton().performClick();
		Intent intent = started(PDFActivity.class);
		File pdf = new File(intent.getStringExtra("PDF_PATH"));
		// The PDF is expected under the magazines folder, in a folder named after the issue, as
		// issue.pdf, and its content must start with the PDF header.
		assertEquals(new File(Configuration.getMagazinesDirectory(app), "pdf-issue/issue.pdf"), pdf);
		assertTrue(FileUtils.readFileToString(pdf, ISO_8859_1).startsWith("%PDF"));
	}

	@Test
	public void confirmedDeleteRemovesTheIssueAndOffersDownloadAgain() {
		MagazineThumb thumb = shelf("free-issue");
		download(thumb);
		File folder = new File(Configuration.getMagazinesDirectory(app), "free-issue");
		assertTrue(folder.isDirectory());
		thumb.getArchiveButton().performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(thumb::isDownloadButtonVisible);
		assertFalse(folder.exists());
		assertFalse(thumb.isReadButtonVisible());
	}

	@Test
	public void trialCoverClickDownloadsUnzipsAndOpensThePreview() {
		MagazineThumb thumb = shelf("trial-issue");
		// A trial issue offers no download button. Clicking its cover fetches the preview into a
		// folder named by the issue name with trial appended and no separator, as in
		// trial-issuetrial.
		assertFalse(thumb.isDownloadButtonVisible());
		thumb.findViewById(R.id.imgCover).performClick();
		assertTrue(firstPage(started(MagazineActivity.class)).endsWith("/trial-issuetrial/page1.html"));
		assertTrue(new File(Configuration.getMagazinesDirectory(app), "trial-issuetrial/book.json").isFile());
	}

	@Test
	public void coverClickOnPhoneOpensPopUpWhoseButtonsFollowTheThumb() {
		MagazineThumb thumb = shelf("free-issue");
		thumb.findViewById(R.id.imgCover).performClick();
		Intent intent = started(PopUpActivity.class);
		PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, popUp.findViewById(R.id.btnDownload).getVisibility());
		assertEquals(View.GONE, popUp.findViewById(R.id.btnRead).getVisibility());
		popUp.findViewById(R.id.btnDownload).performClick();
		// The pop-up closes on download; building it again from the same intent then shows Delete
		// instead of Download, following the thumb's new state.
		assertTrue(popUp.isFinishing());
		Host.await(thumb::isReadButtonVisible);
		popUp = Robolectric.buildActivity(PopUpActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, popUp.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.GONE, popUp.findViewById(R.id.btnDownload).getVisibility());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void coverClickOnTabletShowsDialogWhoseDownloadActsAsTheThumbs() {
		MagazineThumb thumb = shelf("free-issue");
		thumb.findViewById(R.id.imgCover).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Free Issue", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.btnRead).getVisibility());
		dialog.findViewById(R.id.btnDownload).performClick();
		assertFalse(dialog.isShowing());
		Host.await(thumb::isReadButtonVisible);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void downloadGoesOnInARebuiltThumbAndFailureOrCorruptPackageResetIt() throws Exception {
		MagazineThumb before = shelf("free-issue");
		before.getDownloadButton().performClick();
		ShadowRequest running = Host.request("free-issue.zip");
		// Marking the queued request as running and refreshing the shelf rebuilds the thumbs; the
		// rebuilt thumb must show the progress text of that download.
		running.setStatus(DownloadManager.STATUS_RUNNING);
		activity.refresh();
		Host.await(() -> thumb("free-issue") != before);
		MagazineThumb thumb = thumb("free-issue");
		assertTrue(thumb.findViewById(R.id.txtProgress).isShown());
		thumb.findViewById(R.id.imgCover).performClick();
		// While the download runs, a cover click must start no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		running.setStatus(DownloadManager.STATUS_FAILED);
		Host.await(thumb::isDownloadButtonVisible);
		assertToast(R.string.downloading_error);
		assertFalse(thumb.findViewById(R.id.txtProgress).isShown());
		thumb.getDownloadButton().performClick();
		ShadowRequest request = Host.request("free-issue.zip");
		// A successful status over a file that is not a zip must end in the unzipping error and
		// bring back the download button.
		FileUtils.writeStringToFile(new File(request.getDestination().getPath()), "not a zip", ISO_8859_1);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Host.await(thumb::isDownloadButtonVisible);
		assertToast(R.string.unzipping_error);
	}

	@Test
	public void unparsableBookShowsCannotLoadToast() throws Exception {
		// A book.json holding only an opening brace is written before the shelf is built, so the
		// read click must fail with a toast and start nothing.
		FileUtils.writeStringToFile(new File(Configuration.getMagazinesDirectory(app), "free-issue/book.json"), "{", ISO_8859_1);
		MagazineThumb thumb = shelf("free-issue");
		thumb.getReadButton().performClick();
		Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertToast(R.string.cannot_load_magazine);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
