/*
 * Base activity for the app's screens: onCreate is final and, before handing off to the subclass's
 * doCreate, loads preference defaults, sets up home navigation and exception logging, reclaims the
 * database connection saved under "hashcode", and pins the screen orientation. Database access
 * goes through the application object keyed by this activity's hashCode, so each connection
 * belongs to the instance that asked for it. startActivity stamps the current orientation under
 * "o" and the next activity's onCreate reads it back, so a launched screen opens in its parent's
 * orientation. Fragment, dialog, download, push-registration and location helpers are shared with
 * subclasses.
 */
package com.garvitro.rxtab.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationServices;
import com.garvitro.android.activity.BasicActivity;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.fragement.AbstractFragment;
import com.garvitro.rxtab.fragement.MsgListner;
import com.garvitro.rxtab.model.DoctorBean;

import java.io.File;
import java.io.IOException;

public abstract class AbstractActivity extends BasicActivity<PasDbService>
		implements DialogInterface.OnDismissListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public static final int PRINT_REQUEST = 1;
	/**
	 * Callback for the pending startActivityForResult(Intent, OnDataChange) call; a second call
	 * before a result arrives overwrites the first.
	 */
	private OnDataChange listner;
	protected GoogleApiClient mGoogleApiClient;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All four preference XMLs write their defaults into the same private file,
		// "com.garvitro.rxtab.pref".
		PreferenceManager.setDefaultValues(this,
				"com.garvitro.rxtab.pref", MODE_PRIVATE,
				R.xml.preferences_print, false);
		PreferenceManager.setDefaultValues(this,
				"com.garvitro.rxtab.pref", MODE_PRIVATE,
				R.xml.preferences_report, false);
		PreferenceManager.setDefaultValues(this,
				"com.garvitro.rxtab.pref", MODE_PRIVATE,
				R.xml.preferences_template, false);
		PreferenceManager.setDefaultValues(this,
				"com.garvitro.rxtab.pref", MODE_PRIVATE,
				R.xml.preferences, false);
		enableHome();
		configureUncaughtExceptionLoging();
		if (savedInstanceState != null) {
			// The value is the previous instance's hashCode written by onSaveInstanceState; -1
			// means none was saved, and any value of zero or below, including a negative hash
			// code, is ignored.
			int hashCode = savedInstanceState.getInt("hashcode", -1);
			if (hashCode > 0) {
				// A connection for this instance is obtained before the old one is released; for
				// example, saved 1234 and new 5678 gives 5678 a connection and then frees 1234's.
				getPasApp().getDbService(hashCode());
				if (hashCode != hashCode()) {
					getPasApp().releaseConnection(hashCode);
				}
			}
		}

		if (lockOrientation()) {
			// Set by a parent's startActivity; -1 means the intent came from elsewhere, and the
			// current orientation is then used, which still stops later rotation.
			int orientationCode = getIntent().getIntExtra("o", -1);
			if (orientationCode != -1) {
				setRequestedOrientation(orientationCode);
			} else {
				setRequestedOrientation(getCurrentOrientation());
			}
		}

		// Runs last so subclasses find preferences, connection and orientation already set up.
		doCreate(savedInstanceState);
	}

	@Override
	public void startActivity(Intent intent) {
		// Every launched intent carries the current screen orientation under "o".
		intent.putExtra("o", getCurrentOrientation());
		super.startActivity(intent);
	}

	/**
	 * Subclasses return false to let the screen rotate freely.
	 */
	protected boolean lockOrientation() {
		return true;
	}

	public void log(Throwable t) {
		writeExceptionTrace(t);
	}

	/**
	 * Rotation alone is not enough because rotation 0 is the device's natural orientation, which
	 * may be landscape, so width against height decides. Example: rotation 90 at 1280x800 gives
	 * LANDSCAPE, rotation 90 at 800x1280 gives REVERSE_PORTRAIT.
	 */
	protected int getCurrentOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int width = display.getWidth();
		int height = display.getHeight();
		int orientation;

		// Upright yet wider than tall: a naturally landscape display.
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				&& width > height) {
			orientation = rotation == Surface.ROTATION_0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			orientation = rotation == Surface.ROTATION_0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		} else if (width > height) {
			orientation = rotation == Surface.ROTATION_90 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else {
			// Rotated and taller than wide: 90 maps to reverse portrait and 270 to portrait.
			orientation = rotation == Surface.ROTATION_90 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		return orientation;
	}

	protected abstract boolean enableHome();

	@Override
	public PasDbService getDbService() {
		// Same hashCode key as onCreate and onSaveInstanceState, so repeated calls reach this
		// instance's connection.
		return getPasApp().getDbService(hashCode());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home: {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP finishes activities above an existing MainActivity instead of stacking a
			// new one; the overridden startActivity also adds the orientation.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			result = true;
			break;
		}
		default:
			result = false;
		}

		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int hashCode = hashCode();
		// Read back by the recreated instance's onCreate to hand over this connection.
		outState.putInt("hashcode", hashCode);
	}

	@Override
	protected abstract void doCreate(Bundle savedInstanceState);

	public RxTabApp getPasApp() {
		return (RxTabApp) getApplication();
	}

	@Override
	public RxTabApp getMyApp() {
		return (RxTabApp) getApplication();
	}

	public Integer getCurrentLocation() {
		return getPasApp().getLocationId();
	}

	/**
	 * Until a location is chosen (the pad's header row), the first location is the current one.
	 */
	protected void defaultToFirstLocation() {
		// With no locations stored the location stays null.
		if (getCurrentLocation() == null && !getDbService().selecteLocations().isEmpty()) {
			getPasApp().setLocationId(getDbService().selecteLocations().get(0).getId());
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Hides the soft keyboard left open by the dialog's focused view; with no focus nothing is
		// done.
		Dialog dlg = (Dialog) dialog;
		View focused = dlg.getCurrentFocus();
		if (focused != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	public void sendPdfPrintRequest(File file) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(file), "application/pdf");
			// No viewer for PDFs raises ActivityNotFoundException, answered with a toast.
			startActivityForResult(i, PRINT_REQUEST);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Please install Print apk for print",
					Toast.LENGTH_LONG).show();
		}
	}

	public String getDoctorName() {
		String docName = getPasApp().getSessionHandler().getStringValue(
				"doctor_name");
		// The name is cached in the session; the first call loads the doctor by "doc_id" and
		// stores the name.
		if (docName == null) {
			DoctorBean doc = getDbService().selectDoctorById(
					getPasApp().getSessionHandler().getIntValue(
							"doc_id"));
			docName = doc.getName();
			getPasApp().getSessionHandler().putValue("doctor_name",
					docName);
		}
		return docName;
	}

	@Override
	public void showDialog(DialogFragment dlg, String tag) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Removing an existing fragment with the same tag keeps only one copy; show commits the
		// transaction, and the back stack entry lets Back dismiss the dialog.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		dlg.show(ft, tag);
	}

	public void nextFragment(int id, Fragment frg, String tag) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		// The back stack entry lets Back restore the fragment that was replaced.
		ft.replace(id, frg);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void downLoadUpdate(int newVersion) {

		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		Uri Download_Uri = Uri
				.parse("https://downloads.example/app/update.apk");
		Request request = new Request(Download_Uri);

		// Downloads over Wi-Fi or mobile data, but not while roaming.
		request.setAllowedNetworkTypes(Request.NETWORK_WIFI
				| Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);

		// Set a description of this download, to be displayed in notifications
		// (if enabled)
		request.setDescription("RxTab apk updates");

		// Set the local destination for the downloaded file
		File f = new File(RxTabApp.getUpdateDir().getPath(), "RxTab_"
				+ newVersion + ".apk");
		// For newVersion 42 the file is "RxTab_42.apk" in the update directory.
		request.setDestinationUri(Uri.fromFile(f));

		downloadManager.enqueue(request);
	}

	/**
	 * Feature default that subclasses may override.
	 */
	public boolean isVaccinationEnabled() {
		return false;
	}

	public boolean shouldAutoCalculateDosage() {
		return true;
	}

	public void startActivityForResult(Intent intent, OnDataChange listner) {
		this.listner = listner;
		// onActivityResult does not check requestCode, so any OK result after this call triggers
		// the refresh.
		super.startActivityForResult(intent, PRINT_REQUEST);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The listener fires once and is cleared; a cancelled result leaves it set for the next OK
		// result.
		if (resultCode == Activity.RESULT_OK && listner != null) {
			this.listner.refresh();
			this.listner = null;
		}
	}

	public void openFragment(final int id,
			Class<? extends AbstractFragment> frgClass, Bundle args,
			String tag) {
		hideSoftKeyboard();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// No back stack entry here, so Back leaves the activity instead of restoring the previous
		// fragment.
		AbstractFragment newFrg = (AbstractFragment) Fragment.instantiate(
				this, frgClass.getName(), args);
		ft.replace(id, newFrg);
		ft.commit();
	}

	public void openFragmentForResult(final int id,
			Class<? extends AbstractFragment> frgClass, Bundle args,
			String tag, MsgListner listner) {
		hideSoftKeyboard();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		AbstractFragment newFrg = (AbstractFragment) Fragment.instantiate(
				this, frgClass.getName(), args);
		// Listener is set before the fragment is committed, so it is in place when the fragment
		// starts.
		newFrg.setMsgListner(listner);
		ft.replace(id, newFrg);
		ft.addToBackStack(null);

		ft.commit();
	}

	protected void start(Intent intent) {
		startActivity(intent);
		// overridePendingTransition must follow startActivity to apply to that transition.
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	protected void start(Class<? extends Activity> c) {
		Intent intent = new Intent(this, c);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	protected void register() {
		String registrationId = getMyApp().getSessionHandler().getStringValue(
				"gcm_id");
		// Registers only once; the id is cached under "gcm_id", and after an IOException nothing
		// is stored, so the next call tries again.
		if (registrationId == null) {
			// register is a blocking network call, so it runs off the main thread.
			new AsyncTask<Object, Integer, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					try {
						GoogleCloudMessaging gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
						String registrationId = gcm
								.register(getString(R.string.project_number));
						getMyApp().getSessionHandler().putValue("gcm_id",
								registrationId);
						Log.i("registrationId", registrationId);
					} catch (IOException e) {
						Log.e("prxapp", "Registration Error", e);
					}
					return true;
				}

			}.execute(null, null, null);
		}
	}

	protected synchronized void buildGoogleApiClient() {
		// The client is only built; onConnected or onConnectionFailed fire after a caller connects
		// it.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Location mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
		// getLastLocation returns null when no location is known yet.
		if (mLastLocation != null) {
			Log.i("prxApp", "Lat = " + mLastLocation.getLatitude() + "   "
					+ mLastLocation.getLongitude());
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		System.out.print("Error ");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		System.out.print("Error ");
	}

}
