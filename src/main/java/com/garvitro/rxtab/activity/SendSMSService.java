/*
 * Sends templated text messages to patients picked by a search and runs a daily follow-up alarm
 * that does the same for patients due on a set day. onStartCommand reads the action, and for
 * either action starts a worker thread that calls sendPatientSMS. sendPatientSMS turns cursor rows
 * into SMS objects with parse and passes them to sendMsg. sendMsg splits each message into parts,
 * tracks every part as a key in the shared pendings set and registers one receiver per message.
 * The service stops itself once no keys remain. All shared state (pendings, receivers, totalSMS)
 * is changed under LOCK.
 */
package com.garvitro.rxtab.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.PatientSearchParameter;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import widget.pref.AutoFollow;

public class SendSMSService extends AbstractService {

	public static String PATIENT_SMS = "patient";

	public static String FOLLOW_UP = "followup";

	public static String PHARAMA_SMS = "pharma";

	public static String REF_TO_SMS = "refTo";

	public static String REF_FROM_SMS = "refFrom";

	public static String GENERIC_SMS = "others";

	String SENT = "SMS_SENT";

	String DELIVERED = "SMS_DELIVERED";

	/**
	 * Receivers still registered; onDestroy unregisters whatever is left here.
	 */
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	/**
	 * Keys of the form "number-partIndex" for every part sent and not yet reported through the
	 * SENT broadcast.
	 */
	private final Set<String> pendings = new HashSet<String>();

	private final IBinder mBinder = new LocalBinder();

	private final Set<Integer> activeTask = new HashSet<Integer>();

	private final Object LOCK = new Object();

	/**
	 * Gives each part's PendingIntent its own request code, so intents that differ only in their
	 * "key" extra are not merged by FLAG_UPDATE_CURRENT.
	 */
	private final AtomicInteger requestCodes = new AtomicInteger();

	/**
	 * Number of distinct recipients in the current batch, used as the total in the progress
	 * notification.
	 */
	private int totalSMS = 0;

	public SendSMSService() {
		super("");
	}

	public SendSMSService(String name) {
		super(name);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted sticky service can be handed a null intent, so a null action falls through
		// to START_NOT_STICKY.
		String action = intent != null ? intent.getAction() : null;
		if (PATIENT_SMS.equals(action)) {
			final PatientSearchParameter parcel = (PatientSearchParameter) intent.getExtras().get("parcel");
			final String template = intent.getStringExtra("template");
			if (parcel != null && !TextUtils.isEmpty(template)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						sendPatientSMS(template, parcel);
					}
				}).start();

				return START_STICKY;
			}
		}

		if (FOLLOW_UP.equals(action)) {
			Log.i("Send SMS Service", "Received Auto SMS notification");
			if (CommonUtils.getBooleanPreference(this, R.string.PREF_AUTO_FOLLOW_ACTIVE)) {
				// A value of -1 means no follow-up day is stored, and the day >= 0 check below
				// then skips sending.
				final int day = CommonUtils.getIntPreference(this, R.string.PREF_FOLLOW_DAYS, -1);
				final String sms = CommonUtils.getPreference(this, R.string.PREF_FOLLOW_SMS_BODY);
				int[] time = AutoFollow.getTime(CommonUtils.getPreference(this, R.string.PREF_FOLLOW_TIME));
				// The alarm is always moved to the next day before sending, so the daily cycle
				// continues even when no SMS body is set.
				registerFollowupAlarm(this, time, true);
				if (!TextUtils.isEmpty(sms) && day >= 0) {
					final PatientSearchParameter parcel = new PatientSearchParameter();
					// The search selects patients by follow-up day only; the stored body is used
					// as the template.
					parcel.setFollowup(day);
					new Thread(new Runnable() {
						@Override
						public void run() {
							sendPatientSMS(sms, parcel);
						}
					}).start();
				}
			}

			// the alarm intent carries no extras
			final PatientSearchParameter parcel = intent.getExtras() != null
					? (PatientSearchParameter) intent.getExtras().get("parcel") : null;
			final String template = intent.getStringExtra("template");
			if (parcel != null && !TextUtils.isEmpty(template)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						sendPatientSMS(template, parcel);
					}
				}).start();

				return START_STICKY;
			}
		}

		return START_NOT_STICKY;
	}

	// Prepare intent which is triggered if the notification is
	// selected
	/***
	 * Notification
	 */

	private void showUpdateNotification(int total) {

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti = new NotificationCompat.Builder(this).setContentTitle("Sending SMS").setSmallIcon(R.drawable.sms)
				.setContentText("Sending " + total + " SMS").setContentIntent(pIntent).setOngoing(false).setContentIntent(pIntent).getNotification();
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(1, noti);

	}

	/**
	 * Cancels notification 0, the per-part progress notification, then stops the service.
	 */
	private void finishIfRequired() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
		stopSelf();
	}

	public static void unRegisterFollowupAlarm(Context context) {
		Intent intent = new Intent(context, SendSMSService.class);
		intent.setAction(FOLLOW_UP);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancel runs only
		// if an alarm was registered with the same action and request code 0.
		PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
	}

	/**
	 * time holds {hour, minute}. Request code 0 and the FOLLOW_UP action match the PendingIntent
	 * used by unRegisterFollowupAlarm, and setting an alarm with an equal PendingIntent replaces
	 * the earlier one.
	 */
	public static void registerFollowupAlarm(Context context, int[] time, boolean forceNextDay) {
		Intent intent = new Intent(context, SendSMSService.class);
		intent.setAction(FOLLOW_UP);
		PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();

		// The day moves forward when forced or when today's time has passed. At 10:30 with {9, 0},
		// hour 10 > 9, so the alarm is set for 9:00 tomorrow. With {10, 45}, the hour is equal and
		// minute 30 is not > 45, so it is set for 10:45 today. Seconds and milliseconds are kept
		// from the current moment.
		if (forceNextDay || cal.get(Calendar.HOUR_OF_DAY) > time[0]
				|| (cal.get(Calendar.HOUR_OF_DAY) == time[0] && cal.get(Calendar.MINUTE) > time[1])) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		cal.set(Calendar.HOUR_OF_DAY, time[0]);
		cal.set(Calendar.MINUTE, time[1]);
		am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
	}

	/**
	 * Runs on a worker thread. Column 6 holds the contact, column 1 the name and column 8 the
	 * date. Rows with an empty contact are skipped. param is reused, and each row overwrites both
	 * keys before parsing.
	 */
	public void sendPatientSMS(String template, PatientSearchParameter criteria) {
		Cursor rs = getDbService().selPatientByCriteria(criteria);
		Map<String, String> param = new HashMap<String, String>();
		Set<SMS> messages = new HashSet<SendSMSService.SMS>();
		while (rs.moveToNext()) {
			String contact = rs.getString(6);
			if (!TextUtils.isEmpty(contact)) {
				param.put("name", rs.getString(1));
				param.put("date", CommonUtils.formatDateForDisplay(getPasApp(), DbMapper.getDate(rs, 8)));
				// SMS equality is by number only, so a HashSet keeps the first message built for a
				// number and drops later rows with the same contact.
				messages.add(new SMS(contact, parse(template, param)));
			}
		}
		rs.close();
		sendMsg(messages);
	}

	private String parse(String template, Map<String, String> params) {
		if (template.contains("@")) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				while (template.contains("@" + entry.getKey())) {
					template = template.replace("@" + entry.getKey(), entry.getValue());
				}
			}
		}
		return template;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Lets a client in the same process that binds to the service get the service object directly.
	 */
	public class LocalBinder extends Binder {
		@SuppressLint("Instantiatable")
		SendSMSService getService() {
			// Return this instance of LocalService so clients can call public
			// methods
			return SendSMSService.this;
		}
	}

	private void sendMsg(Set<SMS> messages) {
		synchronized (LOCK) {
			// Holds the recipient count, not the part count; a long message still counts once
			// here.
			totalSMS = messages.size();
		}
		if (totalSMS == 0) {
			stopSelf();
		} else {

			showUpdateNotification(messages.size());
			// ---sends an SMS message to another device---

			SmsManager smsMgr = SmsManager.getDefault();
			int count = 0;
			for (SMS sms : messages) {
				count++;
				// divideMessage splits text longer than one SMS into parts, and each part gets its
				// own key and sent-report intent.
				ArrayList<String> msgParts = smsMgr.divideMessage(sms.getMsg());
				ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();
				final Set<String> ownKeys = new HashSet<String>();
				for (int i = 0; i < msgParts.size(); i++) {
					// Keys are unique within a batch because numbers are unique in the set and the
					// index is unique per message.
					String key = sms.getNumber() + "-" + i;
					synchronized (LOCK) {
						pendings.add(key);
						ownKeys.add(key);
					}
					Intent intent = new Intent(SENT);
					intent.putExtra("key", key);
					pendingIntents.add(PendingIntent.getBroadcast(this, requestCodes.getAndIncrement(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
				}
				// Only sent reports are requested; no delivery intents are passed.
				smsMgr.sendMultipartTextMessage(sms.getNumber(), null, msgParts, pendingIntents, null);
				// Each receiver handles only the keys of its own message and unregisters itself once
				// all of them have reported. The service stops once no keys remain pending.
				BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context arg0, Intent arg1) {
						String key = arg1.getStringExtra("key");
						if (key != null) {
							synchronized (LOCK) {
								if (!ownKeys.remove(key)) {
									return;
								}
								// Progress is computed before the key is removed. With two
								// single-part messages, the first report shows 0 of 2 and the
								// second 1 of 2.
								showUpdateNotification(totalSMS, totalSMS - pendings.size());
								pendings.remove(key);
								if (ownKeys.isEmpty()) {
									receivers.remove(this);
									unregisterReceiver(this);
								}
								if (pendings.isEmpty()) {
									finishIfRequired();
								}
							}
						}
					}
				};
				synchronized (LOCK) {
					receivers.add(receiver);
				}
				registerReceiver(receiver, new IntentFilter(SENT));
			}
		}
	}

	/**
	 * Posts ongoing notification 0 with the progress, separate from notification 1 posted at the
	 * start of the batch.
	 */
	private void showUpdateNotification(int total, int current) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti = new Notification.Builder(this).setContentTitle("SMS").setContentText("Sending message " + current + " of " + total)
				.setContentIntent(pIntent).setOngoing(true).setContentIntent(pIntent).getNotification();
		noti.flags |= Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(0, noti);

	}

	/**
	 * Immutable recipient/text pair whose equals and hashCode use only the number.
	 */
	static class SMS {
		private final String number;

		private final String msg;

		public SMS(String number, String msg) {
			super();
			this.number = number;
			this.msg = msg;
		}

		@Override
		public boolean equals(Object o) {
			boolean equals = false;
			if (o instanceof SMS) {
				SMS sms = (SMS) o;
				equals = number.equals(sms.number);
			}
			return equals;
		}

		@Override
		public int hashCode() {
			return number.hashCode();
		}

		/**
		 * @return the number
		 */
		public String getNumber() {
			return number;
		}

		/**
		 * @return the msg
		 */
		public String getMsg() {
			return msg;
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters every receiver still waiting for reports, so none outlives the service.
		synchronized (LOCK) {
			for (BroadcastReceiver r : receivers) {
				unregisterReceiver(r);
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent arg0) {

	}
}
