/*
 * Checks two buttons on the settings screen. Clear Print Default resets the session's printDialog
 * flag and shows a toast. The max-duration button refuses an empty field with a toast while
 * staying on SettingActivity, then stores 30 under maxDate and returns to MainActivity.
 */
package com.garvitro.rxtab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garvitro.android.session.SessionHandler;
import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.MainActivity;
import com.garvitro.rxtab.activity.SettingActivity;
import com.garvitro.rxtab.app.RxTabApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's own buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class SettingsHubTest {

	@Test
	public void printDefaultIsClearedAndMaxBookingDaysKept() {
		AppHost host = new AppHost();
		host.signIn();
		SessionHandler session = ((RxTabApp) host.app()).getSessionHandler();
		// The flag is set to true first, so clearing has a true value to turn false.
		session.putValue("printDialog", true);
		host.tap("Settings");
		host.tap("Clear Print Default");
		assertEquals("Default Cleared", ShadowToast.getTextOfLatestToast());
		assertFalse(session.getBooleanValue("printDialog"));
		// an empty field is refused with a message and the screen stays
		host.tap("btnMaxDuration");
		assertEquals("Enter a valid number", ShadowToast.getTextOfLatestToast());
		assertEquals(SettingActivity.class, host.current().getClass());
		host.type("Max days", "30");
		host.tap("btnMaxDuration");
		// The typed value is stored as an int in the session under maxDate.
		assertEquals(30, session.getIntValue("maxDate"));
		assertEquals(MainActivity.class, host.current().getClass());
	}
}
