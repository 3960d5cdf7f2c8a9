package com.garvitro.rxtab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.MainActivity;
import com.garvitro.rxtab.activity.SendSMSService;
import com.garvitro.rxtab.util.general.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The preferences, opened from the home screen (a tall screen shows all of the home rows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class PreferencesTest {

	private final AppHost host = new AppHost();

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE));
	}

	private void openPreferences() {
		while (!(host.current() instanceof MainActivity)) {
			host.back();
		}
		host.tap("Preferences");
	}

	@Test
	public void syncSwitchIsKeptAndDailyFollowUpArmsTheAlarm() {
		host.signIn();
		openPreferences();
		host.tap("Sync Patients");
		assertTrue(CommonUtils.getBooleanPreference(host.app(), R.string.pref_patient_sync));
		openPreferences();
		assertTrue(host.texts(), host.texts().contains("Sync Patients\n(x)"));

		host.tap("Auto Follow-up SMS");
		host.tap("Send follow up SMS");
		host.type("Days", "2");
		host.type("Message", "Your follow up with @name");
		host.tap("DONE");
		assertTrue(host.texts(), host.texts().contains("Remind before 2 Days At 10:00 AM"));
		Intent alarm = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(SendSMSService.class.getName(), alarm.getComponent().getClassName());
		assertEquals(SendSMSService.FOLLOW_UP, alarm.getAction());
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
		assertFalse(CommonUtils.getBooleanPreference(host.app(), R.string.PREF_AUTO_FOLLOW_ACTIVE));
		assertNull(alarms().getNextScheduledAlarm());
	}
}
