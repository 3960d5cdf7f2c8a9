/*
 * Downloads the app's APK through the system DownloadManager and hands it to the package
 * installer. doCreate clears any old copy, enqueues the download, stores its id in the session
 * handler and shows a progress dialog. onResume and onPause register and unregister a receiver for
 * download-complete broadcasts. The receiver reads the stored id back and queries that download's
 * status. On success it checks that the file's package name and signatures match the installed app
 * before it starts the install; on failure or pause it reports the problem and finishes.
 */
package com.garvitro.rxtab.activity;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.garvitro.rxtab.util.general.CommonUtils;

import java.io.File;
import java.util.Arrays;

public class UpdateActivity extends AbstractActivity {

	DownloadManager downloadManager;
	/**
	 * Session key that holds the enqueued download id as a decimal string; doCreate writes it and
	 * the receiver parses it.
	 */
	final String strPref_Download_ID = "PREF_DOWNLOAD_ID";
	ProgressDialog dlg;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse("http://downloads.example/app/RxTab.apk");
		Request request = new Request(uri);
		request.setDescription("RxTab apk updates");

		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "RxTab.apk");
		if (f.exists()) {
			// Clearing an old copy keeps the fixed file name free for the download.
			f.delete();
		}
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "RxTab.apk");
		long enqueue = downloadManager.enqueue(request);
		getPasApp().getSessionHandler().putValue(strPref_Download_ID, "" + enqueue);

		dlg = new ProgressDialog(UpdateActivity.this);
		dlg.setMessage("Downloading updates...");
		dlg.show();
	}

	@Override
	protected boolean enableHome() {
		return false;
	}

	/**
	 * Returns true only when the archive parses with signatures, names this app's package, and has
	 * a signature array equal, element by element, to the installed app's; a failed lookup gives
	 * false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		dlg.show();
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Completion broadcasts are heard only between onResume and onPause, so one that arrives
		// while the activity is paused is not seen by this receiver.
		registerReceiver(downloadReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(downloadReceiver);
		} catch (IllegalArgumentException e) {
			// already unregistered once a final status was seen
		}
	}

	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Query query = new Query();
			// -1 is the fallback passed to asLong, and with it no query is made.
			long downloadID = CommonUtils.asLong(getPasApp().getSessionHandler().getStringValue(strPref_Download_ID), -1l);
			if (downloadID != -1) {
				query.setFilterById(downloadID);
				Cursor cursor = downloadManager.query(query);
				// Every completion broadcast leads here, but the query is filtered to the stored
				// id, so an empty cursor only means there is no record for it.
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = cursor.getInt(columnIndex);
					String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					cursor.close();

					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						dlg.dismiss();
						// Unregistering here keeps later broadcasts from repeating the install;
						// the unregister in onPause then throws and is caught.
						unregisterReceiver(downloadReceiver);
						// start the installation of the latest version
						try {
							File apk = new File(Uri.parse(localUri).getPath());
							// A file that fails the check is deleted, and the installer is never
							// launched.
							if (!isSignedAsThisApp(apk)) {
								apk.delete();
								Toast.makeText(UpdateActivity.this, "Problem getting download, Try after some time", Toast.LENGTH_LONG).show();
								UpdateActivity.this.finish();
								return;
							}
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The installer gets the download manager's content URI for this id,
							// not the file path that was checked.
							Uri uri = downloadManager.getUriForDownloadedFile(downloadID);
							uri.getPath();
							intent.setDataAndType(uri, "application/vnd.android.package-archive");
							startActivity(intent);
							UpdateActivity.this.finish();

						} catch (Exception ex) {
							ex.printStackTrace();
							Toast.makeText(UpdateActivity.this, "Unable to install, please install manually from downloads", Toast.LENGTH_LONG)
									.show();
							UpdateActivity.this.finish();
						}
					}
					// Pending or running statuses match neither branch, so the dialog stays up and
					// the receiver stays registered for the next broadcast.
					if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_PAUSED) {
						dlg.dismiss();
						Toast.makeText(UpdateActivity.this, "Problem getting download, Try after some time", Toast.LENGTH_LONG).show();
						UpdateActivity.this.finish();
						unregisterReceiver(downloadReceiver);
					}
				} else {
					cursor.close();
				}
			}
		}

	};
}
