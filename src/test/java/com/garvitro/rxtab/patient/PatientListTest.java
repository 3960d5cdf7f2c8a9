/*
 * Tests the patient list after setUp signs in and seeds two patients: search by name, the sex
 * filter, a row opening the history, and SMS to the listed patients. The static helpers db, seed
 * and shows are shared with the other patient test classes. The list is filtered on a thread of
 * its own, so shows polls the screen text before a test reads it.
 */
package com.garvitro.rxtab.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.text.TextUtils;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.HistoryActivity;
import com.garvitro.rxtab.activity.SendSMSService;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.PatientBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Calendar;

/** The patient list: search, filters, a row to the history, and SMS to the listed patients. */
@RunWith(RobolectricTestRunner.class)
public class PatientListTest {

	/**
	 * A new AppHost for each test; setUp signs it in and seeds it.
	 */
	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		host.signIn();
		seed(host);
	}

	/**
	 * Database service 1 of the app, the one every patient test stores to and reads from.
	 */
	static PasDbService db(AppHost host) {
		return ((RxTabApp) host.app()).getDbService(1);
	}

	/** RAM KUMAR (M, 40) and SITA DEVI (F, 30); returns RAM KUMAR. */
	static PatientBean seed(AppHost host) {
		// Ages and sexes are chosen so the list rows read "RAM KUMAR (M) 40 Yrs" and "SITA DEVI
		// (F) 30 Yrs".
		PatientBean ram = patient(host, "RAM KUMAR", "M", 40, "9800000001");
		patient(host, "SITA DEVI", "F", 30, "9800000002");
		return ram;
	}

	/**
	 * Stores a patient with the birth year worked out from the age against the current year, so
	 * the list shows that age again; callers use the returned bean's id after the insert.
	 */
	private static PatientBean patient(AppHost host, String name, String sex, int age, String contact) {
		PatientBean p = new PatientBean();
		p.setName(name);
		p.setSex(sex);
		p.setBirthYear(Calendar.getInstance().get(Calendar.YEAR) - age);
		p.setContactNo(contact);
		db(host).insertUpdatePatient(p);
		return p;
	}

	/** The screen's texts once they show the given one: the list is filtered on a thread of its own. */
	static String shows(AppHost host, String text) throws InterruptedException {
		// Polls at most 250 times, 20 ms apart, about five seconds, settling the host each time;
		// it returns the texts even when the wanted one never showed, and the caller's assertion
		// reports them.
		for (int i = 0; i < 250 && !host.texts().contains(text); i++) {
			Thread.sleep(20);
			host.settle();
		}
		return host.texts();
	}

	@Test
	public void listIsSearchedByNameAndFilteredBySexAndARowOpensTheHistory() throws Exception {
		host.tap("Patients");
		// Both seeded patients are listed before any filter.
		String all = shows(host, "2 Patients Found");
		assertTrue(all, all.contains("RAM KUMAR (M) 40 Yrs") && all.contains("SITA DEVI (F) 30 Yrs"));

		host.menu("Filter");
		host.type("Name", "RAM");
		assertFalse(shows(host, "1 Patients Found").contains("SITA DEVI"));
		assertTrue(host.texts().contains("RAM KUMAR (M) 40 Yrs"));

		// The name is cleared and the count of 2 is waited for, so the next count reflects the sex
		// filter alone.
		host.type("Name", "");
		shows(host, "2 Patients Found");
		host.tap("Female");
		assertFalse(shows(host, "1 Patients Found").contains("RAM KUMAR"));
		assertTrue(host.texts().contains("SITA DEVI (F) 30 Yrs"));

		host.tap("SITA DEVI (F) 30 Yrs");
		assertEquals(HistoryActivity.class, host.current().getClass());
		assertTrue(host.texts(), host.texts().contains("History of SITA DEVI"));
	}

	@Test
	public void smsReachesTheListedPatientsWithTheirNames() throws Exception {
		host.tap("Patients");
		host.menu("Filter");
		host.tap("Female");
		shows(host, "1 Patients Found");
		host.menu("Send SMS");
		// "@name" in the body is replaced with each patient's name, as the check of the sent text
		// shows.
		host.type("SMS Body", "Dear @name, please visit");
		host.tap("SEND");

		// The send is handed to SendSMSService with the PATIENT_SMS action, which the host records
		// in servicesRun.
		assertEquals(SendSMSService.PATIENT_SMS, host.servicesRun.get(0).getAction());
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The message goes out off the test thread; polls up to 200 times, 50 ms apart, about ten
		// seconds.
		for (int i = 0; i < 200 && sms.getLastSentMultipartTextMessageParams() == null; i++) {
			Thread.sleep(50);
		}
		ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
		assertEquals("9800000002", sent.getDestinationAddress());
		// The text is sent as a multipart message, so its parts are joined before comparing.
		assertEquals("Dear SITA DEVI, please visit", TextUtils.join("", sent.getParts()));
	}

	@Test
	public void anEmptySmsBodyIsRefused() {
		host.tap("Patients");
		host.menu("Send SMS");
		host.tap("SEND");
		assertTrue(host.texts(), host.texts().contains("Empty Body"));
		// An empty body stops the send before any service is started.
		assertTrue(host.servicesRun.isEmpty());
	}
}
