package com.garvitro.rxtab.activity;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;

import org.json.JSONObject;

/**
 * Handles GCM intents on the IntentService worker thread; only MESSAGE_TYPE_MESSAGE does any work
 * and other types are ignored.
 */
public class GcmIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "Offela Message";

	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(getApplicationContext());
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				try {
					// The payload is JSON in the "default" extra; any failure here is caught, so
					// the message is still logged below.
					String notf = extras.getString("default");
					JSONObject ob = new JSONObject(notf);
					RxTabApp app = (RxTabApp) getApplication();
					// The forceSync flag is stored before the background sync starts, for every
					// parsed message, whatever its sync or title fields say.
					app.getSessionHandler().putValue("forceSync", true);
					SyncImpl.forceSyncInBackground((RxTabApp)getApplication());
					if(!ob.isNull("sync") && ob.getBoolean("sync")){
						
					} else if(!ob.isNull("title")){
						
					}
				} catch (Throwable e) {
				}
				// Log the received message.
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
	}

	/**
	 * Posts a notification that opens MainActivity; reusing NOTIFICATION_ID replaces an earlier
	 * notification instead of adding another.
	 */
	private void sendNotification(String title, String msg) {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		 
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		Notification noti = mBuilder.setContentTitle(title)
				.setSmallIcon(R.drawable.ic_action_send)
				.setContentIntent(contentIntent)
				.setContentText(msg)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).getNotification();
		
		noti.flags = 536870932;

		notificationManager.notify(NOTIFICATION_ID, noti);

	}
}
