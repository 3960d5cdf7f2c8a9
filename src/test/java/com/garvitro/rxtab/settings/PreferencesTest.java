/*
 * Checks two preferences opened from the home screen. The Sync Patients switch is stored and shown
 * checked, and the auto follow-up SMS setup schedules an alarm for SendSMSService; when fired, the
 * alarm texts only the patient whose follow-up falls within the given days. A second test shows
 * that a follow-up without days is refused, leaving the flag off and no alarm. openPreferences
 * first backs out to MainActivity, so the Preferences row can be tapped from any screen.
 */
package com.garvitro.rxtab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.MainActivity;
import com.garvitro.rxtab.activity.SendSMSService;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Calendar;
import java.util.Date;

/** The preferences, opened from the home screen (a tall screen shows all of the home rows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class PreferencesTest {

	private final AppHost host = new AppHost();

	private ShadowAlarmManager alarms() {
		// Shadow of the app's AlarmManager, fetched on each call; it is used to read and fire the
		// scheduled follow-up.
		return shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE));
	}

	private void openPreferences() {
		// Backs out until the home screen is current; this relies on back eventually reaching
		// MainActivity.
		while (!(host.current() instanceof MainActivity)) {
			host.back();
		}
		host.tap("Preferences");
	}

	@Test
	public void syncSwitchIsKeptAndDailyFollowUpTextsThePatientsDue() throws Exception {
		host.signIn();
		PasDbService db = ((AbstractActivity) host.current()).getDbService();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// One patient's follow-up is tomorrow and the other has none, so only the first is inside
		// the 2-day window.
		patient(db, "RAM KUMAR", "9800000001", tomorrow.getTime());
		patient(db, "SITA DEVI", "9800000002", null);
		openPreferences();
		host.tap("Sync Patients");
		assertTrue(CommonUtils.getBooleanPreference(host.app(), R.string.pref_patient_sync));
		// Reopening preferences shows the stored state; the dump renders a checked switch as "(x)"
		// on the line after its label.
		openPreferences();
		assertTrue(host.texts(), host.texts().contains("Sync Patients\n(x)"));

		host.tap("Auto Follow-up SMS");
		host.tap("Send follow up SMS");
		host.type("Days", "2");
		host.type("Message", "Your follow up with @name");
		host.tap("DONE");
		// The summary repeats the 2 days entered and the 10:00 AM send time.
		assertTrue(host.texts(), host.texts().contains("Remind before 2 Days At 10:00 AM"));
		// The alarm's PendingIntent is unwrapped to its saved Intent to check the target service
		// and the FOLLOW_UP action.
		Intent alarm = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(SendSMSService.class.getName(), alarm.getComponent().getClassName());
		assertEquals(SendSMSService.FOLLOW_UP, alarm.getAction());

		// at 10:00 the alarm goes off: the patient due within 2 days is texted, the other is not
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		host.settle();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The send may finish after settle, so the test polls up to 200 times, 50 ms apart (about
		// 10 s), for a multipart message.
		for (int i = 0; i < 200 && sms.getLastSentMultipartTextMessageParams() == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("9800000001", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		// @name in the message becomes the patient's name; the parts are joined because the send
		// is multipart.
		assertEquals("Your follow up with RAM KUMAR", String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 reports the count sent: one, because SITA DEVI has no follow-up date.
		assertEquals("Sending 1 SMS", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
	}

	private void patient(PasDbService db, String name, String mob, Date followUp) {
		PatientBean p = new PatientBean();
		p.setName(name);
		p.setSex("M");
		p.setContactNo(mob);
		p.setFolloup(followUp);
		db.insertUpdatePatient(p);
	}

	@Test
	public void followUpWithoutDaysIsRefused() {
		host.signIn();
		openPreferences();
		host.tap("Auto Follow-up SMS");
		host.tap("Send follow up SMS");
		host.type("Message", "Your follow up with @name");
		host.tap("DONE");
		assertTrue(host.texts(), host.texts().contains("Days must be above 0"));
		// The refusal leaves the auto follow-up flag false and schedules nothing.
		assertFalse(CommonUtils.getBooleanPreference(host.app(), R.string.PREF_AUTO_FOLLOW_ACTIVE));
		assertNull(alarms().getNextScheduledAlarm());
	}
}
