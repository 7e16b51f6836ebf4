/*
 * Shows one magazine issue as a list item and drives its lifecycle: fetching the cover, gating by
 * purchase or subscription, downloading the package, unzipping, reading, previewing a trial and
 * deleting. Each background job (DownloaderTask, UnzipperTask, CoverDownloaderTask,
 * MagazineDeleteTask, BookJsonParserTask) is built with this view and a task id. Each reports back
 * through updateProgress and postExecute, which switch on that id to update the UI. A normal issue
 * moves from download to unzip to read-and-archive actions, and a successful delete returns it to
 * the download state. Container visibilities and the readable and isDeleting flags hold the
 * current state, and the click handlers check them before starting anything.
 */
package com.dalsaria.abaker.views.magazine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.BuyClickListener;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.downloader.DownloaderTask;
import com.dalsaria.abaker.downloader.DownloadsInProgress;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.PopUpActivity;
import com.dalsaria.abaker.gind.utils.MetricUtils;
import com.dalsaria.abaker.magazine.JsonBookHolder;
import com.dalsaria.abaker.magazine.pdf.PDFActivity;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.model.Magazine;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.unzipper.UnzipperTask;
import com.dalsaria.abaker.workers.BookJsonParserTask;
import com.dalsaria.abaker.workers.CoverDownloaderTask;
import com.dalsaria.abaker.workers.MagazineDeleteTask;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.text.DecimalFormat;

import pl.calvofen.R;

/**
 * The constructor only builds the tasks, so init must run before any other method that touches the
 * views; until then every view field is null.
 */
public class MagazineThumb extends RelativeLayout implements GindMandator {
	public static final int EDITION_TYPE_HTML = 1;
	public static final int EDITION_TYPE_HTMLPDF = 2;
	public static final int EDITION_TYPE_PDF = 3;
	/**
	 * Intent extra key under which a phone cover tap passes listIndex to PopUpActivity.
	 */
	public static final String THUMB_ID_TAG="id";

	private static final String LOG_TAG = MagazineThumb.class.getSimpleName();
	
	private BookJson book;
	
	// Task id constants
		private final int THUMB_DOWNLOAD_TASK = 0;
		private final int MAGAZINE_DOWNLOAD_TASK = 1;
		/**
		 * Passed as the visibility argument of DownloaderTask rather than as a task id, so its
		 * value matching THUMB_DOWNLOAD_TASK never reaches the postExecute switch.
		 */
		private final int MAGAZINE_DOWNLOAD_VISIBILITY = 0;
		private final int UNZIP_MAGAZINE_TASK = 2;
		private final int MAGAZINE_DELETE_TASK = 3;
		private final int POST_DOWNLOAD_TASK = 4;
		private final int BOOK_JSON_PARSE_TASK = 5;
		private final int UNZIP_TRIAL_TASK = 6;
	
		//View holders
		private TextView textTitle;
		private TextView textInfo;
		private TextView textDate;
		private TextView textSize;
		private TextView textProgress;
		
		private Button downloadButton;
		private Button readButton;
		private Button buyButton;
		private Button subscribeButton;
		private Button archiveButton;
		
		private ImageView imageCover;
		
		private View downloadContainer;
		private View actionsContainer;
		private View progressContainer;
		private ProgressBar progressDownload;
		private LinearLayout llRoot;

		//UI flags
		private boolean readable = false;
		/**
		 * True from the start of a trial download until its completion or failure callback runs.
		 */
		private boolean isDownloadingTrial = false;
		private ThinDownloadManager thinDownloadManager;
		
		/**
		 * Set when the delete confirmation is accepted and cleared only by a successful delete
		 * result; while it is true, cover taps open nothing.
		 */
		private boolean isDeleting = false;
		private Magazine magazine;
		private int listIndex;
		/**
		 * Set to null after each download result, because an AsyncTask instance can be executed
		 * only once; startPackageDownload then builds a fresh one, and isDownloading reports false
		 * while it is null.
		 */
		private DownloaderTask packDownloader;
		private UnzipperTask unzipperTask;
		private CoverDownloaderTask coverDownloaderTask;
		private String magazinesDirectory;
		private GindActivity activity;
		
		/**
		 * Time and byte count of the last progress text shown by updateProgress; both start at 0,
		 * so the first report that carries bytes is shown at once.
		 */
		private long lastDownloadUpdateTime;
		private long lastDownloadUpdateBytes;
		private boolean previewLoaded = false;
		/**
		 * Time of the last accepted cover tap; taps within 3000 ms of it are ignored.
		 */
		private long lastCoverDialogClick = 0;
		private MagazineOpeningDialog magazineOpeningDialog;
		
		/**
		 * Builds the download, cover and unzip tasks but starts none of them; init starts the
		 * cover fetch and the click listeners start the rest.
		 */
		public MagazineThumb(GindActivity _activity, Magazine mag){
			super(_activity);
			activity = _activity;
			magazineOpeningDialog = new MagazineOpeningDialog(activity);
			magazinesDirectory = Configuration.getMagazinesDirectory(_activity);
			magazine = mag;
			// PDF editions download into a per-magazine subdirectory under the file name from
			// R.string.pdf. readIssue later opens the PDF at that same path. Other editions
			// download as name plus the package extension straight into the magazines directory.
			if(magazine.getEditionType() == EDITION_TYPE_PDF){
				packDownloader = new DownloaderTask(activity, this, MAGAZINE_DOWNLOAD_TASK, magazine.getUrlPdf(), getMagazineFileName(), magazine.getTitle(), magazine.getInfo(), magazinesDirectory + File.separator + magazine.getName(), MAGAZINE_DOWNLOAD_VISIBILITY);
			}else{
				packDownloader = new DownloaderTask(activity, this, MAGAZINE_DOWNLOAD_TASK, magazine.getUrl(), getMagazineFileName(), magazine.getTitle(), magazine.getInfo(), magazinesDirectory, MAGAZINE_DOWNLOAD_VISIBILITY);
			}
			// The cover is cached under the magazine name in the cache directory, the same path
			// that getCoverPath builds again for rendering and for the existence check.
			coverDownloaderTask = new CoverDownloaderTask(activity.getApplicationContext(),this,THUMB_DOWNLOAD_TASK,Configuration.getCacheDirectory(activity.getApplicationContext())+File.separator+magazine.getName(),magazine.getCover());
			// The last argument tells the unzipper whether this is a PDF edition, using the same
			// edition test as the download paths above.
			unzipperTask = new UnzipperTask(_activity, this, UNZIP_MAGAZINE_TASK, magazine.getEditionType() == EDITION_TYPE_PDF);
			Log.d(LOG_TAG, "Magazines relative dir: " + magazinesDirectory);
		}
		
		/**
		 * Finds the power-of-two sample size that keeps the decoded image at or above the
		 * requested size. For a 1200x1600 image and 300x400, the halves are 600 and 800; 800/1 >
		 * 400 and 600/1 > 300 give 2, then 800/2 = 400 is not > 400, so the result is 2 and the
		 * image decodes at 600x800. An image already within bounds returns 1.
		 */
		public static int calculateInSampleSize(
		        BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;

		    if (height > reqHeight || width > reqWidth) {

		        // Calculate ratios of height and width to requested height and width
		        final int halfHeight = height / 2;
		        final int halfWidth = width / 2;

		        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
		        // height and width larger than the requested height and width.
		        while ((halfHeight / inSampleSize) > reqHeight
		                && (halfWidth / inSampleSize) > reqWidth) {
		            inSampleSize *= 2;
		        }
		    }

		    return inSampleSize;
		}
		/**
		 * PDF editions use the fixed name from R.string.pdf inside their own folder, while
		 * packages use name plus extension; this name is also the key used to look the issue up in
		 * DownloadsInProgress.
		 */
		private String getMagazineFileName() {
			if(magazine.getEditionType() == EDITION_TYPE_PDF) {
				return activity.getString(R.string.pdf);
			}else {
				return magazine.getName() + activity.getString(R.string.package_extension);
			}
		}
		
		public boolean isReadable(){
			return readable;
		}
		
		private void findViews(){
			textTitle = (TextView) findViewById(R.id.txtTitle);
			textInfo = (TextView) findViewById(R.id.txtInfo);
			textDate = (TextView) findViewById(R.id.txtDate);
			textSize = (TextView) findViewById(R.id.txtSize);
			textProgress = (TextView) findViewById(R.id.txtProgress);
			downloadButton = (Button) findViewById(R.id.btnDownload);
			readButton = (Button) findViewById(R.id.btnRead);
			buyButton = (Button) findViewById(R.id.btnBuy);
			subscribeButton = (Button) findViewById(R.id.btnSubscribe);
			archiveButton = (Button) findViewById(R.id.btnArchive);
			imageCover = (ImageView) findViewById(R.id.imgCover);
			downloadContainer = findViewById(R.id.download_container);
			actionsContainer = findViewById(R.id.actions_ui);
			progressContainer = findViewById(R.id.progress_ui);
			progressDownload = (ProgressBar) findViewById(R.id.prgDownload);
			llRoot = (LinearLayout) findViewById(R.id.ll_magazine_options_root);
		}
		
		/**
		 * The order matters: the layout must be inflated before findViews, and the views must
		 * exist before the cover render, the texts, the listeners and the visibilities. The attrs
		 * argument is not used.
		 */
		public void init(Context context, AttributeSet attrs){
			createViewFromXml(context);
			findViews();
			downloadCoverIfNotExist();
			setTextsAndValues();
			initClickListeners();
			setButtonsVisibility();
		}
		

		private void createViewFromXml(Context context){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.magazine_thumb_options, this, true);
		}
		
		/**
		 * A cached cover is drawn at once and the downloader runs in both branches; on SUCCESS,
		 * handleThumbDownloadResults draws the cover again from the same path.
		 */
		private void downloadCoverIfNotExist() {
			if(!coverFileExists()){
				coverDownloaderTask.execute();
			}else{
				 renderCover(imageCover);
				 coverDownloaderTask.execute();
			}
		}
		
		public String getCoverPath() {
			return Configuration.getCacheDirectory(getContext())+File.separator+magazine.getName(); 
		}
		
		private boolean coverFileExists() {
			String coverPath = getCoverPath();
			return new File(coverPath).exists();
		}
		
		private void setTextsAndValues(){
			
			textTitle.setText(magazine.getTitle());
			textInfo.setText(magazine.getInfo());
			textDate.setText(magazine.getDate());
			// A size of 0 hides the size label; otherwise the byte count becomes whole megabytes,
			// for example 15,728,640 bytes gives 15 MB.
			if(magazine.getSize() == 0){
				textSize.setVisibility(View.GONE);
			}else{
				//bytes to MB
				magazine.setSizeMB(magazine.getSize()/(1024*1024));
				textSize.setText(magazine.getSizeMB()+" MB");
			}
			
			// Initial progress text; updateProgress replaces it once a download reports data.
			textProgress.setText("0 MB"+" / "+magazine.getSizeMB()+" MB");
			setRootBackground();
		}
		
		/**
		 * Removes the item frame background unless the resources ask for it to be visible.
		 */
		private void setRootBackground() {
			// The frame is kept only when the resource string is exactly "true"; any other value
			// removes the background.
			boolean isFrameVisible = "true".equals(getResources().getString(
					R.string.is_magazine_thumb_frame_visible));
			
			if(!isFrameVisible) {
				// setBackground needs API 16, so older devices clear it through the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					llRoot.setBackground(null);
				} else {
					llRoot.setBackgroundDrawable(null);
				}
			}
		}
		
		/**
		 * The package size wins over the PDF size; with neither, the label is hidden but keeps its
		 * space (INVISIBLE).
		 */
		private void showSize(TextView tvSize) {
			if(magazine.getPackageSize() != null){
				tvSize.setText(calculateMB(magazine.getPackageSize()));
			}else if(magazine.getPdfSize() != null) {
				tvSize.setText(calculateMB(magazine.getPdfSize()));
			}else {
				tvSize.setVisibility(View.INVISIBLE);
			}
		}
		
		private String calculateMB(Integer packageSize) {
	      // Megabytes with at most two decimals and no trailing zeros, so 1,572,864 bytes gives
	      // "1.5 MB" and 5,242,880 gives "5 MB".
	      String s = new DecimalFormat("#.##").format(((double) packageSize)/(1024*1024)); 
			return  s + " MB";
		}
		/**
		 * Tablet detail dialog that mirrors the item: it shows cover, texts and size plus the one
		 * action set that matches the item's current state.
		 */
		private void showCoverPopupDialog() {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			LayoutInflater inflater = activity.getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.cover_popup_dialog, null);
			dialogBuilder.setView(dialogView);

			ImageView imageView = (ImageView) dialogView.findViewById(R.id.iv_cover);
			TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
			TextView tvInfo = (TextView) dialogView.findViewById(R.id.tv_Info);
			TextView tvDate = (TextView) dialogView.findViewById(R.id.tv_date);
			TextView tvSize = (TextView) dialogView.findViewById(R.id.tv_size);
			Button btnRead = (Button) dialogView.findViewById(R.id.btnRead);
			Button btnDelete = (Button) dialogView.findViewById(R.id.btnDelete);
			Button btnBuy = (Button) dialogView.findViewById(R.id.btnBuy);
			Button btnDownload = (Button) dialogView.findViewById(R.id.btnDownload);
			
			renderCover(imageView);
			tvTitle.setText(magazine.getTitle());
			// The description is parsed as HTML and reduced to plain text, so tags are dropped
			// from the dialog.
			tvInfo.setText(Html.fromHtml(magazine.getDescription()).toString());
			tvDate.setText(magazine.getDate());
			showSize(tvSize);
			
			// Only one group becomes visible, checked in the order download, read plus delete,
			// buy; each check also requires its container to be visible.
			if(isDownloadButtonVisible()) {
				btnDownload.setVisibility(View.VISIBLE);
			}else if(isReadButtonVisible()) {
				btnRead.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.VISIBLE);
			}else if(isBuyButtonVisible()) {
				btnBuy.setVisibility(View.VISIBLE);
			}
			
			final AlertDialog alertDialog = dialogBuilder.create();
			
			btnRead.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					readIssue(false);
					alertDialog.dismiss();
				}
			});
			
			btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteIssue();
					alertDialog.dismiss();
				}
			});
			
			btnBuy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the item's own button reuses its listener, so the same enable and
					// subscription checks apply as on the list item.
					buyButton.performClick();
					alertDialog.dismiss();
				}
			});
			
			 btnDownload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadButton.performClick();
					alertDialog.dismiss();
				}
			});
			
			alertDialog.show();
		}
		
		private void showTrial() {
			// The unpacked trial is expected in a folder named name plus "trial", and its zip is
			// downloaded beside it as name plus "trial.zip".
			File trialFile = new File(Configuration
					.getMagazinesDirectory(activity.getApplicationContext())
					+ File.separator + magazine.getName() + "trial");

			File ziptrial = new File(Configuration
					.getMagazinesDirectory(activity.getApplicationContext())
					+ File.separator + magazine.getName() + "trial.zip");
			// Once the folder exists the trial opens straight away; otherwise the download, then
			// the unzip, then handleUnzipTrialTask call showTrial again to repeat this check.
			if (trialFile.exists()) {
				magazineOpeningDialog.hideDialog();
				readIssue(true);
			} else {
				downloadTrial(ziptrial, magazine.getName() + "trial");
			}
		}

		/**
		 * Downloads the trial zip with ThinDownloadManager at high priority under its default
		 * retry policy, showing the opening dialog until the download fails or the trial opens.
		 */
		public void downloadTrial(final File file, final String fileName) {
			 isDownloadingTrial = true;
		   String downloadPath = file.getAbsolutePath();
		   magazineOpeningDialog.showDialog();
		   file.mkdirs();
		   Uri downloadUri = Uri.parse(magazine.getUrlTrial());
		   Uri destinationUri = Uri.parse(downloadPath);
		   DownloadRequest downloadRequest = new DownloadRequest(downloadUri).setRetryPolicy(
		           new DefaultRetryPolicy())
		            .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
		          .setDownloadListener(new DownloadStatusListener() {
		              @Override
		              public void onDownloadComplete(int id) {
		            	  isDownloadingTrial = false;
		            	  // A new UnzipperTask is built for each trial, since a task instance can
		            	  // run only once; it gets the zip path and the target name, and its
		            	  // result arrives as UNZIP_TRIAL_TASK.
		            	  UnzipperTask unzipTrialTask = new UnzipperTask(activity, MagazineThumb.this, UNZIP_TRIAL_TASK, false); 
		            	  unzipTrialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{file.getAbsolutePath(),fileName});
		              }
		       
		              @Override
		              public void onDownloadFailed(int id, int errorCode, String errorMessage) {
		            	  // On failure the dialog is hidden and the flag cleared, so a later cover
		            	  // tap can try the download again.
		            	  Toast.makeText(activity.getApplicationContext(),"Download Failed", Toast.LENGTH_SHORT).show();
		            	  if(file.exists()){
		            	  }
		            	  isDownloadingTrial = false;
		            	  magazineOpeningDialog.hideDialog();
		              }

		              @Override
		              public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
		            	
		              }
		          });

		  // A new manager is created on every call and kept in the field.
		  thinDownloadManager = new ThinDownloadManager();
		   thinDownloadManager.add(downloadRequest);
		}
		
		private void initClickListeners(){
			imageCover.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ignores taps within 3000 ms of the last accepted one; for example, a tap at
					// 10,000 ms is accepted and one at 12,500 ms is dropped.
					if ((System.currentTimeMillis() - 3000) > lastCoverDialogClick) {
						lastCoverDialogClick = System.currentTimeMillis();
						// A trial issue that is not yet readable opens its trial; otherwise the
						// details open only when no download or delete is running.
						if (magazine.isTrial() && !isReadable()) {
							showTrial();
						} else if (!isDownloading() && !isDeleting) {
							// Tablets get the in-place dialog, while phones open PopUpActivity and
							// pass this item's listIndex.
							if(MetricUtils.isDeviceTablet(getContext())){
								//show dialog
								showCoverPopupDialog();
							}else{
								Intent i = new Intent(getContext(),
										PopUpActivity.class);
								i.putExtra(THUMB_ID_TAG, listIndex);
								getContext().startActivity(i);
							}
						}
					}
				}
			});
			downloadButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Downloads only when the issue is enabled or unlocked by an active
					// subscription; otherwise the tap does nothing.
					if (magazine.isEnabled() || unlockDueToSubscription()) {
						setDownloadingVisibilities();
						startPackageDownload();
					}
				}

			});
			
			buyButton.setOnClickListener(new BuyClickListener(magazine, activity));

			readButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					readIssue(false);
				}
			});
			
			archiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteIssue();
				}
			});
			
			subscribeButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.makeSubscription();
				}
			});
		}

		/**
		 * Picks the item's actions from the download registry, the enabled flag and the
		 * subscription state; it can be called again to refresh, for example after billing state
		 * changes.
		 */
		public void setButtonsVisibility() {
			
			// An active download for the same file name is passed to this view through
			// changeMandator, so a newly built item keeps showing that download's progress.
			if(DownloadsInProgress.INSTANCE.isBeingDownloaded(getMagazineFileName())){
				DownloadsInProgress.INSTANCE.changeMandator(getMagazineFileName(),this);
				setDownloadingVisibilities();
				// for when the download ends and its container shows again
				downloadButton.setVisibility(View.VISIBLE);
			}else if (!magazine.isEnabled() && !unlockDueToSubscription()) {
				showBuyButton();
			} else {
				downloadButton.setVisibility(View.VISIBLE);
				buyButton.setVisibility(View.GONE);
				// The subscribe button is hidden only when this item is the activity's newest
				// magazine, the one that unlockDueToSubscription targets.
				if(activity.getNewestMagazine() != null && activity.getNewestMagazine() == this){
					subscribeButton.setVisibility(View.GONE);
				}
			}
		}
		
		public boolean unlockDueToSubscription() {
			// A subscription unlocks only the newest magazine; every other issue still needs its
			// own purchase.
			return SubscriptionStatus.isSubscriptionActive() && this.equals(activity.getNewestMagazine());
		}
		
		private void showBuyButton() {
			downloadButton.setVisibility(View.GONE);
			// Buying is offered only for a non-empty product id when single-item billing is
			// available; otherwise no buy action is shown at all.
			if(magazine.getProductId() != null && magazine.getProductId().length() > 0 && BillingGooglePlayUtils.isSingleItemBillingAvailable()){
				buyButton.setVisibility(View.VISIBLE);
				if(activity.getNewestMagazine() != null && activity.getNewestMagazine() == this){
					subscribeButton.setVisibility(View.VISIBLE);
				}
			}else{
				buyButton.setVisibility(View.GONE);
				if(activity.getNewestMagazine() != null && activity.getNewestMagazine() == this){
					subscribeButton.setVisibility(View.GONE);
				}
			}
		}
		public void showPrice(String price) {
			// The price reuses the size label and is shown only while the buy button is the
			// visible download action.
			boolean downloadContainerVisible = downloadContainer.getVisibility() == View.VISIBLE;
			boolean haveToBuy = buyButton.getVisibility() == View.VISIBLE;
			if(downloadContainerVisible && haveToBuy){
				textSize.setVisibility(View.VISIBLE);
				textSize.setText(price);
			}
		}
		
		public DownloaderTask getPackDownloader() {
			return packDownloader;
		}

		public void enableReadArchiveActions(){
			downloadContainer.setVisibility(View.GONE);
			actionsContainer.setVisibility(View.VISIBLE);
			readable = true;
		}
		
		public void openMagazine(){
			// Opens whatever book JsonBookHolder holds at this point; when it is null, a toast
			// shows instead.
			book = JsonBookHolder.INSTANCE.getBookJson();
			if(book != null){
				activity.viewMagazine(book,magazine);
			}else{
				Toast.makeText(getContext(), R.string.cannot_load_magazine, Toast.LENGTH_LONG).show();
			}
			
			if(previewLoaded){
				downloadContainer.setVisibility(View.VISIBLE);
				textProgress.setVisibility(View.GONE);
			}
		}
		
		public Magazine getMagazine() {
			return magazine;
		}
		
		/**
		 * Reports false when no download task is held, for example between a download result and
		 * the next start.
		 */
		public boolean isDownloading(){
			boolean result = false;
			if(packDownloader != null){
				result = packDownloader.isDownloading();
			}
			return result;
		}
		
		private void deleteIssue(){
			new AlertDialog.Builder(getContext())
			.setTitle(R.string.confirmation)
			.setMessage(R.string.archiveConfirm)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	// Hiding the actions and setting isDeleting blocks further taps until the
		        	// delete task reports back.
		        	isDeleting = true;
		    		actionsContainer.setVisibility(View.GONE);
		    		textProgress.setText(R.string.deleting);
		    		textProgress.setVisibility(View.VISIBLE);
		    		MagazineDeleteTask deleter = new MagazineDeleteTask(getContext(), MagazineThumb.this, MAGAZINE_DELETE_TASK);
		    		deleter.execute(magazine.getName());
		        }  
			})
			.setNegativeButton(R.string.no, null)
			.show();
		}
		
		private void readIssue(boolean isTrial) {
			// While the opening dialog is already waiting, repeated non-trial taps are ignored;
			// trial reads skip this guard because showTrial opens them directly.
			if (magazineOpeningDialog.alreadyWaiting() && !isTrial) {
				// do nothing
				Log.d(LOG_TAG, "Trying to click on read too fast");

			} else if (magazine.getEditionType() == EDITION_TYPE_PDF) {
				// The same folder and file name used by the PDF download in the constructor and in
				// startPackageDownload.
				File pdfFile = new File(
						Configuration
								.getMagazinesDirectory(activity
										.getApplicationContext())
								+ File.separator
								+ magazine.getName()
								+ File.separator
								+ activity.getString(R.string.pdf));

				Intent i = new Intent(activity, PDFActivity.class);
				i.putExtra("PDF_PATH" ,pdfFile.getAbsolutePath());
				activity.startActivity(i);
			} else {
				// Trial reads parse the name plus "trial" folder with the trial flag, and both
				// results return through BOOK_JSON_PARSE_TASK to handleJsonParseResults.
				if (isTrial) {
					BookJsonParserTask parser = new BookJsonParserTask(
							getContext(), magazine, this, BOOK_JSON_PARSE_TASK,true);
					parser.execute(magazine.getName() + "trial");
				} else {
					magazineOpeningDialog.showDialog();
					BookJsonParserTask parser = new BookJsonParserTask(
							getContext(), magazine, this, BOOK_JSON_PARSE_TASK,false);
					parser.execute(magazine.getName());
				}
			}
		}
		
		public void startPackageDownload(){
			// Rebuilds the task with the same arguments as the constructor after a previous
			// download nulled it.
			if(packDownloader == null){
				if(magazine.getEditionType() == EDITION_TYPE_PDF){
					packDownloader = new DownloaderTask(activity, this, MAGAZINE_DOWNLOAD_TASK, magazine.getUrlPdf(), getMagazineFileName(), magazine.getTitle(), magazine.getInfo(), magazinesDirectory + File.separator + magazine.getName(), MAGAZINE_DOWNLOAD_VISIBILITY);
				}else{
					packDownloader = new DownloaderTask(activity, this, MAGAZINE_DOWNLOAD_TASK,  magazine.getUrl(), getMagazineFileName(), magazine.getTitle(), magazine.getInfo(), magazinesDirectory, MAGAZINE_DOWNLOAD_VISIBILITY);
				}
			}
			// A second tap during a running download only logs a warning, so one task never runs
			// twice.
			if(packDownloader.isDownloading()){
				Log.w(LOG_TAG, "Issue already downloading, doing nothing");
			}else{
				setDownloadingVisibilities();
				try{
					// The thread pool lets downloads run alongside other AsyncTasks, such as the
					// cover fetch, instead of queueing behind them.
					packDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
				}catch(IllegalStateException ise){
					resetUI();
					Log.w(LOG_TAG, "Problems with downloading: "+ise.getMessage());
					Toast.makeText(getContext(), R.string.downloading_error, Toast.LENGTH_LONG).show();
					
				}
			}
		}
		
		/**
		 * Hides both action containers and shows the progress bar with the "downloading" text
		 * until the first progress report replaces it.
		 */
		private void setDownloadingVisibilities(){
			downloadContainer.setVisibility(View.GONE);
			actionsContainer.setVisibility(View.GONE);
			textProgress.setVisibility(View.VISIBLE);
			textProgress.setText(R.string.downloading);
			progressContainer.setVisibility(View.VISIBLE);
			progressDownload.setVisibility(View.VISIBLE);
			
		}
		
		public void startUnzip(String filePath, String name){
			// Rebuilt after each unzip result, because the previous instance cannot run again.
			if(unzipperTask == null){
				unzipperTask = new UnzipperTask(activity, this, UNZIP_MAGAZINE_TASK, magazine.getEditionType() == EDITION_TYPE_PDF);
			}
			downloadContainer.setVisibility(View.GONE);
			actionsContainer.setVisibility(View.GONE);
			textProgress.setText(R.string.unzipping);
			progressContainer.setVisibility(View.VISIBLE);
			unzipperTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{filePath,name});
		}
		
		/**
		 * Decodes twice: first only the bounds, to choose a sample size for 300x400, then the
		 * scaled bitmap, so large covers are not loaded at full size. If the file is missing or
		 * unreadable, decodeFile returns null and the view gets no bitmap.
		 */
		public void renderCover(ImageView imageView){
			
			String path = getCoverPath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, 300, 400);
			options.inJustDecodeBounds = false;
			
			Bitmap bmp = BitmapFactory.decodeFile(path, options);
			imageView.setImageBitmap(bmp);
		}
		
		private void resetUI(){
			downloadContainer.setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.GONE);
			actionsContainer.setVisibility(View.GONE);
		}
		
		private void enableDownloadAction(){
			downloadContainer.setVisibility(View.VISIBLE);
			actionsContainer.setVisibility(View.GONE);
			readable = false;
		}
		
		/**
		 * Handles only the package download: progress[0] is the percentage and progress[1] the
		 * bytes received so far. Updates are throttled to at least 500 ms apart and need new bytes
		 * since the last shown update.
		 */
		public void updateProgress(int taskId, Long... progress) {
			if(taskId==MAGAZINE_DOWNLOAD_TASK){
				long interval = System.currentTimeMillis()-lastDownloadUpdateTime;
				long downloadedData = progress[1]-lastDownloadUpdateBytes;
				if(interval>=500&&downloadedData!=0){
					// Whole megabytes received, for example 2,621,440 bytes gives 2.
					long fileProgress = progress[1]/(1024*1024);
					Integer intProgress = (int)progress[0].longValue();
					String sDownloadSpeed = calculateDownloadSpeed(interval, downloadedData);
					textProgress.setText(String.format("%d MB - %d %% %s", fileProgress, intProgress, sDownloadSpeed));
				progressDownload.setProgress(intProgress);
					lastDownloadUpdateTime = System.currentTimeMillis();
					lastDownloadUpdateBytes = progress[1];
				}
			}
		}
		
		/**
		 * Bytes per interval scaled to bytes per second. For example, 1,048,576 bytes in 500 ms
		 * gives 2,097,152 B/s, shown as "(2 MB/s)", while 256,000 bytes in 1000 ms gives 256,000
		 * B/s, shown as "(250 kB/s)".
		 */
		private String calculateDownloadSpeed(long interval, float downloadedData) {
			float downloadSpeed = downloadedData/interval*1000; 
			String sDownloadSpeed;
			if(downloadSpeed >= 1024*1024){
				downloadSpeed = downloadSpeed/(1024*1024);
				DecimalFormat df = new DecimalFormat( );
				df.setMaximumFractionDigits( 2); 
				sDownloadSpeed = "("+df.format(downloadSpeed)+" MB/s)";
			}else{
				downloadSpeed = downloadSpeed / 1024;
				sDownloadSpeed = "("+(int)downloadSpeed+" kB/s)";
			}
			return sDownloadSpeed;
		}

		/**
		 * Single return point for every task built with this view; the task id picks the handler
		 * and unknown ids are ignored.
		 */
		public void postExecute(int taskId, String... results){
			switch(taskId){
			case THUMB_DOWNLOAD_TASK:
				handleThumbDownloadResults(results);
				break;
			case MAGAZINE_DOWNLOAD_TASK:
				handleMagazineDownloadResults(results);
				break;
			case UNZIP_MAGAZINE_TASK:
				handleMagazineUnzippingResults(results);
				break;
			case MAGAZINE_DELETE_TASK:
				handleMagazineDeleteResults(results);
				break;
			case BOOK_JSON_PARSE_TASK:
				handleJsonParseResults();
				break;
			case UNZIP_TRIAL_TASK:
				handleUnzipTrialTask();
				break;
			}
		}
		
		/**
		 * Trial unzipping finished, so showTrial runs again and finds the unpacked folder.
		 */
		private void handleUnzipTrialTask() {
			showTrial();
		}

		private void handleMagazineDownloadResults(String... results){
			// Clearing the task first lets a later startPackageDownload build a new one;
			// results[1] carries the downloaded file path that is handed to the unzipper.
			packDownloader = null;
			hideProgress();
			Log.d(LOG_TAG, "DownloaderTask result: "+results[0]);
			if(results[0].equals("SUCCESS")){
				startUnzip(results[1], magazine.getName());
			}else if(results[0].equals("ERROR")){
				Toast.makeText(getContext(), R.string.downloading_error, Toast.LENGTH_LONG).show();
				resetUI();
			}
		}
		
		private void handleThumbDownloadResults(String... results) {
			if(results[0].equals("SUCCESS")){
				renderCover(imageCover);
			}
		}
		private void handleMagazineUnzippingResults(String... results){
			// The unzipper is cleared whatever the outcome; success makes the issue readable, and
			// failure puts the download action back.
			unzipperTask = null;
			hideProgress();
			if(results[0].equals("SUCCESS")){
				enableReadArchiveActions();
			}else{
				resetUI();
				Toast.makeText(getContext(), R.string.unzipping_error, Toast.LENGTH_LONG).show();
			}
		}
		
		private void handleMagazineDeleteResults(String... results) {
			// Only a successful delete clears the flag and shows the download action again.
			if(results[0].equals("SUCCESS")){
				isDeleting = false;
				enableDownloadAction();
			}
		}
		
		private void handleJsonParseResults(){
				// Hides the opening dialog shown by readIssue or downloadTrial before the magazine
				// opens.
				magazineOpeningDialog.hideDialog();
				openMagazine();
		}
		
		private void hideProgress(){
			progressContainer.setVisibility(View.GONE);
			progressDownload.setVisibility(View.GONE);
		}
		
		public boolean isDownloadable(){
			// Checks the button alone, so it can be true while the download container is hidden
			// during a download.
			return downloadButton.getVisibility() == View.VISIBLE;
		}
		
		public boolean isBuyButtonVisible() {
			// Also requires the container, because the buttons inside it keep VISIBLE while the
			// whole container is hidden.
			return buyButton.getVisibility() == View.VISIBLE && downloadContainer.getVisibility() == View.VISIBLE;
		}
		public boolean isDownloadButtonVisible() {
			return downloadButton.getVisibility() == View.VISIBLE && downloadContainer.getVisibility() == View.VISIBLE;
		}
		
		public boolean isReadButtonVisible() {
			return readButton.getVisibility() == View.VISIBLE && actionsContainer.getVisibility() == View.VISIBLE;
		}

		public Button getDownloadButton() {
			return downloadButton;
		}

		public Button getReadButton() {
			return readButton;
		}

		public Button getBuyButton() {
			return buyButton;
		}

		public Button getArchiveButton() {
			return archiveButton;
		}

		public int getListIndex() {
			return listIndex;
		}

		public void setListIndex(int listIndex) {
			this.listIndex = listIndex;
		}
}
