/*
 * Helpers for magazines stored under the configured magazines directory. They check whether an
 * issue is unpacked or whether its package file is present, resume an interrupted unzip or
 * download for a thumbnail, build a Magazine from a shelf JSON entry, and build thumbnails and
 * local paths. The existence checks and the path builders all join the directory and the magazine
 * name with the file separator, so they agree on where an issue lives.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;
import android.util.Log;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.model.Magazine;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.calvofen.R;

public class MagazineUtils
{
	private static final String LOG_TAG = MagazineUtils.class.getSimpleName();

	public static boolean magazineExists(String magazineName, Context context)
	{
		File magazineDir = new File(Configuration.getMagazinesDirectory(context) + File.separator + magazineName);

		boolean exists = magazineDir.exists() && magazineDir.isDirectory();

		// An issue directory counts as unpacked only if it holds the file named by the book string
		// or, failing that, the file named by the pdf string.
		if(exists)
		{
			exists = new File(magazineDir.getPath() + File.separator + context.getString(R.string.book)).exists();

			if(!exists)
				exists = new File(magazineDir.getPath() + File.separator + context.getString(R.string.pdf)).exists();
		}

		return exists;
	}

	public static boolean magazineZipExists(String magazineName, Context context)
	{
		File magazine = new File(Configuration.getMagazinesDirectory(context) + File.separator + magazineName);

		return magazine.exists() && !magazine.isDirectory();
	}

	public static void unzipPackage(MagazineThumb magazineThumb, Context context)
	{
		String zipName = magazineThumb.getMagazine().getName().concat(context.getString(R.string.package_extension));
		// A package that is present but still downloading is not unzipped; the download is resumed
		// instead. With neither a package file nor a running download, nothing happens.
		if(magazineZipExists(zipName, context) && !magazineThumb.isDownloading())
		{
			Log.d(LOG_TAG, "Continue unzip of " + magazineThumb.getMagazine().getName());
			String filepath = Configuration.getMagazinesDirectory(context) + File.separator + zipName;
			magazineThumb.startUnzip(filepath, magazineThumb.getMagazine().getName());
		}
		else if(magazineThumb.isDownloading())
		{
			Log.d(LOG_TAG, "Continue download of: " + magazineThumb.getMagazine().getName());
			magazineThumb.startPackageDownload();
		}
	}

	public static Magazine buildMagazine(JSONObject jsonObject, Context context) throws JSONException, UnsupportedEncodingException, ParseException
	{
		Log.i(LOG_TAG, "Parsing JSON object " + jsonObject);

		//Format date
		Date date = DateUtils.DATE_INPUT_FORMATTER.parse(jsonObject.getString("date"));
		// The date key is required: a missing key throws JSONException, and text the input
		// formatter rejects throws ParseException. The raw Date is kept as the publish date and
		// the formatted text as the display date.
		String dateString = DateUtils.getDateOutputFormatter(context).format(date);

		int size = 0;
		if(jsonObject.has("size"))
			size = jsonObject.getInt("size");

		String encoding = "UTF-8";

		Magazine mag = new Magazine();
		// optString gives an empty string for absent keys, so these text fields are never null;
		// each value goes through a UTF-8 encode and decode round trip.
		mag.setName(new String(jsonObject.optString("name").getBytes(encoding), encoding));
		mag.setTitle(new String(jsonObject.optString("title").getBytes(encoding), encoding));
		mag.setInfo(new String(jsonObject.optString("info").getBytes(encoding), encoding));
		mag.setDescription(new String(jsonObject.optString("description").getBytes(encoding), encoding));
		mag.setDate(dateString);
		mag.setPublishDate(date);
		mag.setSize(size);
		mag.setCover(new String(jsonObject.optString("cover").getBytes(encoding), encoding));
		mag.setUrl(new String(jsonObject.optString("url").getBytes(encoding), encoding));
		mag.setUrlTrial(new String(jsonObject.optString("url_trial").getBytes(encoding), encoding));
		mag.setStandalone(false);

		if(jsonObject.has("trial"))
		{
			boolean trial = jsonObject.getBoolean("trial");
			mag.setTrial(trial);
		}
		else
			mag.setTrial(false);

		if(jsonObject.has("google_product_id"))
			mag.setProductId(new String(jsonObject.optString("google_product_id").getBytes(encoding), encoding));
		else
			mag.setProductId("");

		if(jsonObject.has("liveUrl"))
		{
			String liveUrl = new String(jsonObject.optString("liveUrl").getBytes(encoding), encoding);
			// Every occurrence of the book file segment and of the name segment is removed, for
			// example "a/issue1/B" with name issue1 and book string B becomes "a"; this relies on
			// setName having run above.
			liveUrl = liveUrl.replace("/" + context.getString(R.string.book), "");
			liveUrl = liveUrl.replace("/" + mag.getName(), "");

			mag.setLiveUrl(liveUrl);
		}

		if(jsonObject.has("url_pdf"))
		{
			String url_pdf = new String(jsonObject.optString("url_pdf").getBytes(encoding), encoding);
			mag.setUrlPdf(url_pdf);
		}
		else
			mag.setUrlPdf("");

		if(jsonObject.has("editionType"))
		{
			String editionType = new String(jsonObject.optString("editionType").getBytes(encoding), encoding);
			// optString renders a JSON number and a text value alike as digits, so either form is
			// accepted here, but the value must be an integer or parseInt throws.
			int edition = Integer.parseInt(editionType);
			mag.setEditionType(edition);
		}
		else
			mag.setEditionType(0);

		// The three size fields are set only when their keys are present; otherwise the Magazine
		// keeps the values it already had.
		if(jsonObject.has("packageSize"))
			mag.setPackageSize(jsonObject.getInt("packageSize"));

		if(jsonObject.has("pdfSize"))
			mag.setPdfSize(jsonObject.getInt("pdfSize"));

		if(jsonObject.has("trialSize"))
			mag.setTrialSize(jsonObject.getInt("trialSize"));

		return mag;
	}

	public static MagazineThumb buildThumb(Magazine magazine, GindActivity context)
	{
		MagazineThumb magazineThumb = new MagazineThumb(context, magazine);
		magazineThumb.init(context, null);

		// Read and archive actions are enabled only when the unpacked issue is found on disk.
		if(magazineExists(magazine.getName(), context))
			magazineThumb.enableReadArchiveActions();

		return magazineThumb;
	}

	public static String getMagazineBasePath(String magazineName, Context context, boolean isTrial)
	{
		String magazinesDirectory = Configuration.getMagazinesDirectory(context);

		// A trial gets its own directory because "trial" is appended to the name, so issue1
		// becomes issue1trial.
		return String.format("%s%s%s%s", magazinesDirectory, File.separator, magazineName, (isTrial) ? "trial" : "");
	}

	public static String getMagazineBaseFilePath(String magazineName, Context context, boolean isTrial)
	{
		return "file://" + getMagazineBasePath(magazineName, context, isTrial);
	}
}
