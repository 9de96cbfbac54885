package com.fennora.osmo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogService;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.ui.MessageBox;
import com.torrovo.osmo.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utilities for SD card management.
 */
public class SdCardManager {

	/** Asynchronous file deletion task. */
	private static class DeleteFilesTask extends AsyncTask<Boolean, Void, Void> {
		/**
		 * Always runs the age-based deletion; the boolean argument is not passed on.
		 */
		@Override
		protected Void doInBackground(Boolean... forceDelete) {
			deleteFilesSync(false);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// do nothing
		}
	}

	/** Asynchronous log file copy task. */
	private static class SaveFileTask extends AsyncTask<String, Void, String []> {
		@SuppressLint("StaticFieldLeak")
		private final Context context;

		SaveFileTask(Context ctx) {
			context = ctx;
		}

		@Override
		protected String[] doInBackground(String... fileData) {
			ArrayList<File> fileList = new ArrayList<>();

			Log logger = Log.getLogInstance(context);
			if (null == logger) {
				// no logger set
				return fileData;
			}

			logger.getAllFileList(context, fileList);

			try
			{
				// fileData[0] is the target name and fileData[1] the list index as a decimal
				// string. A bad number or out-of-range index throws into the catch below.
				File zipFile = new File(LogService.getNorriLioDir() + "/" + fileData[0]);

				File fromFile = fileList.get(Integer.parseInt(fileData[1]));

				try (FileOutputStream fout = new FileOutputStream(zipFile);
					 BufferedInputStream fl = new BufferedInputStream(new FileInputStream(fromFile), 8192);
					 BufferedOutputStream out = new BufferedOutputStream(fout, 8192))
				{
					int data;
					while ((data = fl.read()) != -1)
					{
						out.write(data);
					}

					out.flush();
				}
				Log.v("[SDcardManager]", "save file name = " + zipFile.getName());
			}
			catch (Exception e)
			{
				Log.e("[SDcardManager]", "Save File Exception: ", e);
				return null;
			}
			return fileData;
		}

		@Override
		protected void onPostExecute(String[] fileData) {
			// The alert appears only when external storage is unavailable; every other failure
			// is only logged.
			if (null == fileData && !Log.externalStorageAvailable()) {
				MessageBox.instance().showAlert(context, context.getString(R.string.log_no_sdcard), context.getString(R.string.app_name));
			}
		}
	}

	/**
	 * Deletes all files in the directory {@link LogService#getNorriLioDir()} that are older than one day.
	 */
	public static void deleteFilesAsync() {
		new DeleteFilesTask().execute();
	}

	/**
	 * Synchronously deletes all files in the directory LOG_DIR that are older than one day
	 *
	 * @param forceDelete if set to true, all files are deleted regardless of their age.
	 */
	public static void deleteFilesSync(boolean forceDelete) {
		// The cutoff is now minus one calendar day, and files modified before it are deleted.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);

		try
		{
			Log.v("[SDcardManager]", "Delete files");
			File workingDir = new File(LogService.getNorriLioDir());
			// listFiles returns null when the directory is missing or unreadable, so nothing is
			// deleted in that case.
			File[] log_files = workingDir.listFiles();            // Get the list of files in the path

			if(null != log_files) {
				for (File file : log_files) {
					if (file.lastModified() < cal.getTimeInMillis() || forceDelete) {
						// A failed delete, such as on a non-empty subdirectory, is skipped without
						// logging.
						if (file.delete()) {
							Log.v("[SDcardManager]", "Logfile " + file.getName() + " deleted.");
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("[SDcardManager]", "Delete files ", e);
		}
	}

	/**
	 * Asynchronously copies a log file into the log directory.
	 *
	 * @param ctx context of caller
	 * @param zipFileName name of the target file
	 * @param fileIndex index of the log file to copy, as a decimal string
	 */
	public static void saveFileAsync(Context ctx, String zipFileName, String fileIndex) {
		new SaveFileTask(ctx).execute(zipFileName, fileIndex);
	}

	/**
	 * Synchronously copies a set of log files to a ZIP archive.
	 *
	 * To be invoked asynchronously since the copy operation may take a while.
	 *
	 * @param ctx caller context
	 */
	public static void saveZipSync(Context ctx) {
		ArrayList<File> fileList = new ArrayList<>();

		Log logger = Log.getLogInstance(ctx);
		if (null == logger) {
			// no logger set
			return;
		}

		int size = logger.getAllFileList(ctx, fileList);

		try
		{
			String username = SecurePrefs.getDecryptedDN(ctx);

			// stripe domain "@" from username
			username = username.replaceAll("[@/+]", "@");
			if(username.contains("@"))
				username = username.substring(0, username.indexOf("@"));

			// only last 5 digit
			if(username.length() > 5)
				username = username.substring(username.length() - 5);

			// Name the archive after the time stamp of the last file in the list
			long lastModified = fileList.get(size -1).lastModified();
			// Ten digits (month, day, hour, minute, second, no year), so names from different
			// years can collide.
			SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmss", Locale.US);
			String startTime = formatter.format(new Date(lastModified));
			String zipFileName = LogService.getNorriLioDir()+"//OSMO_" + username +"_" + startTime + ".zip";
			File zipFile = new File(zipFileName);

			// Closing the outer buffer also closes the zip and file streams beneath it.
			try (FileOutputStream fout = new FileOutputStream(zipFile);
				 ZipOutputStream zout = new ZipOutputStream(fout);
				 BufferedOutputStream out = new BufferedOutputStream(zout, 8192)) {

				// Entries are written from the last list element to the first.
				for (int i = size -1; i >= 0; i--) {
					File fromFile = fileList.get(i);

					try (BufferedInputStream fl = new BufferedInputStream(new FileInputStream(fromFile), 8192)) {

						String zipEntryName = fromFile.getName();
						Log.v("[SDcardManager]", "Zipping " + zipEntryName);

						ZipEntry entry = new ZipEntry(zipEntryName);

						zout.putNextEntry(entry);

						int data;
						while ((data = fl.read()) != -1) {
							out.write(data);
						}
						// Flushing before closeEntry puts this file's buffered bytes into its own entry
						// rather than the next one.
						out.flush();
						zout.closeEntry();
					}
				}
			}
		}
		catch (Exception e)
		{
			if (!Log.externalStorageAvailable()) {
				MessageBox.instance().showAlert(ctx, ctx.getString(R.string.log_no_sdcard), ctx.getString(R.string.app_name));
			}
			Log.e("[SDcardManager]", "Save ZIP File Exception: ", e);
		}
	}
}
