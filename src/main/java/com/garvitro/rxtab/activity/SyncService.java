/*
 * Handles each intent by running one synchronization through SyncImpl when the patient-sync
 * preference is on. A "Synchronizing" flag in the session is raised for the attempt. A failure's
 * text is stored under "error" for SyncActivity to show, and a success broadcasts
 * com.garvitro.rxtab.SYNC. With the notf extra, a notification reports the outcome. The next alarm
 * is registered at the end in every case.
 */
package com.garvitro.rxtab.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;

public class SyncService  extends AbstractService {

	public SyncService(){
		super(SyncService.class.getName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		getPasApp().log(new StringBuilder().append("Received Intent ").append(intent.getAction()).toString());
		final SyncImpl service = new SyncImpl(getPasApp());
		final StringBuilder msg = new StringBuilder();
		boolean sync = false;
		// fail starts true and is cleared only after sync() returns true, so an exception and a
		// false result both count as failure.
		boolean fail = true;
		try {
			if (CommonUtils.getBooleanPreference(this, R.string.pref_patient_sync)) {
				if (intent.hasExtra("force") || requiresSync()) {
					sync = true;
					// Set to true here and cleared on success, or in finally once the attempt ends.
					getPasApp().getSessionHandler().putValue("Synchronizing", Boolean.TRUE.booleanValue());
					boolean result = service.sync();
					if (result) {
						fail = false;
						msg.append("Rx Synchronization Completed.\n");
						getPasApp().getSessionHandler().putValue("Synchronizing", Boolean.FALSE.booleanValue());
						sendBroadcast(new Intent("com.garvitro.rxtab.SYNC"));
					} else {
						msg.append("Sync Fail.\n");

					}
				}
			} else {
				// onHandleIntent runs on the worker thread, which has no looper to show a toast.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SyncService.this, "Please enable sync in setting",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

		} catch (final Throwable e) {
			e.printStackTrace();
			// This stored text is what SyncActivity's error icon displays in its dialog.
			getPasApp().getSessionHandler().putValue("error", CommonUtils.toString(e));
			getPasApp().log("Error while Sync", e);
			msg.append("Sync Fail.\n");
		} finally {
			if (sync) getPasApp().getSessionHandler().putValue("Synchronizing", Boolean.FALSE.booleanValue());
			if (sync && intent.getBooleanExtra("notf", false)) {
				// Tapping the notification opens SyncActivity after a failure so the error can be
				// seen, otherwise MainActivity.
				final PendingIntent pIntent = PendingIntent.getActivity(getPasApp(), 0, new Intent(getPasApp(), fail ? SyncActivity.class : MainActivity.class),
						Intent.FLAG_ACTIVITY_CLEAR_TOP);

				getPasApp().getSessionHandler().putValue("Synchronizing", Boolean.FALSE.booleanValue());

				SyncImpl.showSyncNotification(getPasApp(), msg.toString(), pIntent);
			}
			// In finally, so the next alarm is registered even when sync is disabled, not needed,
			// or threw.
			service.registerNextAlarm();
		}

	}
	
	/**
	 * Returns true whatever the stored time is, so every intent handled with the preference on
	 * starts a sync.
	 */
	private boolean requiresSync(){
		long lastSync = getPasApp().getSessionHandler().getLastSyncTime();
		if(lastSync >=0) {
			final Calendar last = Calendar.getInstance();
			final Calendar current = Calendar.getInstance();
			last.setTimeInMillis(lastSync);
		}
		return true;
	}
	/**
	 * Posts the session user name to /ws/sync/broadcast/save; doInBackground returns false and
	 * keeps the exception in a field if the post throws.
	 */
	class RetrieveFeedTask extends AsyncTask<String, Void, Boolean> {

	    private Exception exception;
		HttpUtils connection;
	    private final AbstractActivity context;

	    public RetrieveFeedTask(AbstractActivity context)
	    {

	        this.context = context;
			this.connection = new HttpUtils( context.getMyApp() );
	    }

	    @Override
	    protected Boolean doInBackground(String... urls) {
	        Boolean isSuccess;
			try
			{
				BasicNameValuePair[] requestParams = new BasicNameValuePair[4];
				requestParams[0] = new BasicNameValuePair("userName",
						context.getMyApp().getSessionHandler().getUserName());
				requestParams[1] = new BasicNameValuePair("token",
						context.getMyApp().getSessionHandler().getUserName());
				connection.postSecure("/ws/sync/broadcast/save", requestParams);
				isSuccess = true;
			}
			catch ( Exception ex )
			{
				isSuccess = false;
				this.exception = ex;
			}
	        return isSuccess;
	    }


	}
}
