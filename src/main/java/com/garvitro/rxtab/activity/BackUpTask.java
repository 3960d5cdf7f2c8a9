/*
 * Makes a zipped backup of the database file and the attachments directory, keeping at most four
 * earlier zips next to the new one. Before the work starts, the app's database is closed and a
 * modal progress dialog is shown, so the copy is taken from a closed file. On success it can go on
 * to run a given RestoreTask, so a restore always happens after a fresh backup. A failure is
 * stored in a field and reported as a toast once the task ends.
 */
package com.garvitro.rxtab.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.util.file.FileHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackUpTask extends AsyncTask<Void, Integer, File> {
	Exception ex;
	ProgressDialog progress;
	AbstractActivity ownerActivity;
	RxTabApp app;
	RestoreTask nextTask;

	public BackUpTask(AbstractActivity ownerActivity, RestoreTask nextTask) {
		this.ownerActivity = ownerActivity;
		this.app = ownerActivity.getPasApp();
		this.nextTask = nextTask;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress = new ProgressDialog(ownerActivity);
		if (nextTask != null) {
			progress.setMessage("Preparing a backup before procedding for restore\n Please wait...");
		} else {
			progress.setMessage("Backup in progress\n Back Up File Will Be created at Rxtab\\backup Folder \n Please Wait...");
		}
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		// The database is closed before the background copy starts, so the copied file is not
		// being written to at the same time.
		app.forceCloseDatabase();
	}

	@Override
	protected File doInBackground(Void... param) {
		try {
			// The folder is named after the current time down to the second; a folder that already
			// has that name is deleted first, so the copy starts from an empty folder.
			File backupFolder = new File(RxTabApp.getBackupDir(), new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()));
			if (backupFolder.exists()) {
				FileHelper.delteFile(backupFolder);
			}
			backupFolder.mkdir();
			FileHelper.copyFile(app.getDatabaseFile(), new File(backupFolder, "rxtab.db"));
			File attchDir = RxTabApp.getAttachmentsDir(app);
			FileHelper.copyDirectory(attchDir, new File(backupFolder, attchDir.getName()));
			File file = new File(RxTabApp.getBackupDir(), backupFolder.getName() + ".zip");
			FileHelper.zip(backupFolder, file);
			// Only the zip is kept; the unzipped staging folder is deleted once the archive is
			// written.
			FileHelper.delteFile(backupFolder);
			List<File> lstFiles = new ArrayList<>();
			for (File f : RxTabApp.getBackupDir().listFiles()) {
				if (f.getName().endsWith(".zip") && !f.getName().equals(file.getName())) {
					lstFiles.add(f);
				}
			}
			// The new zip is left out of this list, so it is never pruned. Older zips are sorted
			// newest first and every one from index 4 on is deleted. For example, with six older
			// zips the two oldest are deleted, leaving five in total.
			if (lstFiles.size() > 4) {
				Collections.sort(lstFiles, (new Comparator<File>() {
					@Override
					public int compare(File lhs, File rhs) {
						return Long.valueOf(rhs.lastModified()).compareTo(Long.valueOf(lhs.lastModified()));
					}
				}));
				for (int i = 4; i < lstFiles.size(); i++) {
					lstFiles.get(i).delete();
				}
				return file;
			}
			return file;
		} catch (Exception ex) {
			this.ex = ex;
		}
		return null;
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		progress.dismiss();
		if (ex != null) {
			Toast.makeText(ownerActivity, "Fail to backup " + ex.getMessage(), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ownerActivity, "Backup file created sucessfully :" + result.getName(), Toast.LENGTH_LONG).show();
			if (nextTask != null) {
				// The restore runs only when the backup succeeded; after a failure the next task
				// is not started.
				nextTask.execute();
			}
		}
	}
}
