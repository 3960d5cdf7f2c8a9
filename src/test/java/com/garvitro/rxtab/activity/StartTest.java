/*
 * Drives the app's first start through AppHost as a user would, and checks where each step lands.
 * It covers splash to profile, login and home; a wrong PIN that stays on login; an existing doctor
 * record with a past expiry date that is refused; and the Up button returning home. JUnit builds a
 * new instance for each test, so each test gets a new AppHost, whose constructor prepares the
 * device.
 */
package com.garvitro.rxtab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.model.DoctorBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final AppHost host = new AppHost();

	@Test
	public void firstStartGoesFromSplashThroughProfileAndLoginToHome() throws Exception {
		host.start(new Intent(Intent.ACTION_MAIN).setClass(host.app(), SplashActivity.class));
		// Lets real time pass before settle() runs the pending main-thread work and follows the
		// screen that work starts.
		Thread.sleep(5300);
		assertEquals(ProfileActivity.class, host.settle().getClass());
		host.type("PIN (4 digits)", "1234");
		host.type("Confirm PIN", "1234");
		host.tap("Add Location");
		host.type("Name", "City Clinic");
		host.tap("OK");
		host.tap("OK");
		assertEquals(LoginActivity.class, host.current().getClass());
		host.type("txtLgnPwd", "1234");
		assertEquals(MainActivity.class, host.current().getClass());
		assertTrue(host.texts().contains("Patients"));
		RxTabApp app = (RxTabApp) host.app();
		DoctorBean doc = app.getDbService(0).selectDoctor();
		assertEquals("1234", doc.getPassword());
		// The signed-in doctor's id is the one kept in the session under doc_id.
		assertEquals((int) doc.getId(), app.getSessionHandler().getIntValue("doc_id"));
	}

	@Test
	public void wrongPinIsRefused() {
		host.toLogin();
		host.type("txtLgnPwd", "9999");
		assertEquals(LoginActivity.class, host.current().getClass());
		assertTrue(host.texts().contains("Invalid pin"));
	}

	@Test
	public void expiredTrialIsRefused() {
		DoctorBean doc = new DoctorBean();
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_YEAR, -1);
		doc.setExpiryDate(past.getTime());
		doc.setName("Rxtab");
		doc.setSerialNo("123456");
		// The record carries the device id as the app reads it and a password, with an expiry date
		// one day before now.
		doc.setDeviceId(CommonUtils.getDeviceId(host.app()));
		doc.setPassword("1234");
		((RxTabApp) host.app()).getDbService(0).insertUpdateDoctor(doc);
		host.start(MainActivity.class);
		assertTrue(host.texts().contains("Trial period for product is expired."));
		assertEquals(LoginActivity.class, host.current().getClass());
		// After the refusal, the session's doc_id is expected to be -1.
		assertEquals(-1, ((RxTabApp) host.app()).getSessionHandler().getIntValue("doc_id"));
	}

	@Test
	public void upFromAScreenReturnsHome() {
		host.signIn();
		host.tap("Settings");
		assertEquals(SettingActivity.class, host.current().getClass());
		// Sends Up straight to the screen as the android.R.id.home item. This goes around AppHost,
		// so settle() is called by hand to follow the finish it causes.
		host.current().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		host.settle();
		assertEquals(MainActivity.class, host.current().getClass());
	}
}
