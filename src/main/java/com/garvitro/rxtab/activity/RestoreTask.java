/*
 * Restores app data from a backup zip. onPreExecute shows a progress dialog that can't be
 * cancelled and force-closes the database so its file can be replaced. doInBackground unzips into
 * a temporary "working" folder, requires rxtab.db, swaps it in through restoreDatabase, replaces
 * the attachments folder with the archive's copy and removes the folder. onPostExecute reports the
 * recorded exception or confirms the restore. The static helpers find backup zips and order them
 * by the timestamp in their names.
 */
package com.garvitro.rxtab.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.exception.PasException;
import com.garvitro.rxtab.util.file.FileHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RestoreTask extends AsyncTask<Void, Integer, Boolean> {

	private final AbstractActivity parentActivity;
	private final File file;

	/**
	 * Set only when the background work fails; onPostExecute treats non-null as failure.
	 */
	private Exception ex;
	private ProgressDialog progress;
	private final RxTabApp app;

	public RestoreTask(AbstractActivity activity, File file) {
		this.parentActivity = activity;
		this.app = activity.getPasApp();
		this.file = file;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress = new ProgressDialog(parentActivity);
		progress.setMessage("Restore in progress\n  Please do not rotate device, Wait...");
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		// The database is closed before the background copy starts, so its file isn't replaced
		// while open.
		app.forceCloseDatabase();
	}

	/**
	 * Uses the same "working" folder as doInBackground, so running both at once would let one
	 * delete the other's files. Returns false on an unzip error, and true only when rxtab.db was
	 * extracted, in which case the folder is deleted.
	 */
	public static boolean isValidBackup(File zipFile) {

		boolean valid = false;
		File tempDir = new File(RxTabApp.getTempDir(), "working");
		if (tempDir.exists()) {
			FileHelper.delteFile(tempDir);
		}
		tempDir.mkdir();
		try {
			FileHelper.unzip(zipFile, tempDir);
		} catch (IOException e) {
			return valid;
		}
		File dbFile = new File(tempDir, "rxtab.db");
		if (dbFile.exists()) {
			FileHelper.delteFile(tempDir);
			valid = true;
		}
		return valid;
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		Boolean b;
		try {
			File zipFile = this.file;
			File tempDir = new File(RxTabApp.getTempDir(), "working");
			// Leftovers from an earlier run are removed first so stale files can't pass as archive
			// contents.
			if (tempDir.exists()) {
				FileHelper.delteFile(tempDir);
			}
			tempDir.mkdir();
			FileHelper.unzip(zipFile, tempDir);
			File dbFile = new File(tempDir, "rxtab.db");
			if (!dbFile.exists()) {
				throw new RuntimeException("Invalid backup file, Database not found");
			} else {
				try {
					restoreDatabase(dbFile);
				} catch (Throwable t) {
					// Wrapping the failure keeps its message and sends it to the outer catch,
					// which records it for onPostExecute.
					throw new RuntimeException(t.getMessage(), t);
				}

				// The live attachments folder is deleted and then refilled from the archive's
				// folder of the same name.
				FileHelper.delteFile(RxTabApp.getAttachmentsDir(app));
				File attachDir = RxTabApp.getAttachmentsDir(app);
				FileHelper.copyDirectory(new File(tempDir, attachDir.getName()), attachDir);
				FileHelper.delteFile(tempDir);
				b = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.ex = ex;
			b = false;
		}
		return b;
	}

	/**
	 * A copy of the current database is kept as "temp" in the working folder. If copying the
	 * backup over it fails, that copy is written back before the exception is thrown, and "temp"
	 * is deleted in either case.
	 */
	private boolean restoreDatabase(File src) throws Exception {
		File temp = new File(src.getParentFile(), "temp");
		try {
			FileHelper.copyFile(app.getDatabaseFile(), temp);
		} catch (Exception ex) {
			throw new PasException("Restore fail.Fail to create backup of current database file", ex);
		}

		try {
			FileHelper.copyFile(src, app.getDatabaseFile());
		} catch (Exception ex) {
			// Put the previous database back
			FileHelper.copyFile(temp, app.getDatabaseFile());
			throw new PasException("Restore fail.Failt to copy file", ex);

		} finally {
			temp.delete();
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		progress.dismiss();
		if (ex != null) {
			Toast.makeText(parentActivity, "Fail to restore " + ex.getMessage(), Toast.LENGTH_LONG).show();
		} else {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the "Ok" (negative) button finishes the parent activity; dismissing the
					// dialog any other way leaves it open.
					switch (which) {

					case DialogInterface.BUTTON_NEGATIVE:
						parentActivity.finish();
						break;
					default:
						break;
					}

				}
			};
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(parentActivity).setIconAttribute(android.R.attr.alertDialogIcon)
					.setTitle("RxTab restored").setMessage("Restored your backup copy.")
					.setNegativeButton("Ok", listener).create();
			alertDialog.show();

		}

	}

	public static List<File> listBackup() {

		// Only ".zip" names whose timestamp parses are kept, so the comparator below never
		// receives a null date.
		List<File> lstFiles = Arrays.asList(RxTabApp.getBackupDir().listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".zip") && retriveDateTime(filename) != null;
			}
		}));

		// Newest backup first
		Comparator<File> c = new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				return retriveDateTime(rhs.getName()).compareTo(retriveDateTime(lhs.getName()));
			}
		};

		Collections.sort(lstFiles, c);

		return lstFiles;
	}

	// Reads the timestamp between the last '_' and the extension of a backup file name
	public static Date retriveDateTime(String fileName) {
		// With no '_' in the name, start is -1 and parsing begins at the first character. The
		// pattern is read in the device's default time zone, and a parse failure returns null.
		int start = fileName.lastIndexOf("_");
		int end = fileName.lastIndexOf(".");
		String timeStamp = fileName.substring(start + 1, end);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = null;
		try {
			date = format.parse(timeStamp);
		} catch (ParseException e) {
			// not a backup file name, return null
		}
		return date;
	}

}
