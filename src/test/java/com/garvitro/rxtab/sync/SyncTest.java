/*
 * Runs sync between installs that share one online user. Each install is built by install, which
 * wipes the database and preferences, clears caches and sets ANDROID_ID, then signs in locally,
 * signs in on TestServer and switches patient sync on. The main test fills the first install with
 * patients, a company, a medicine, a prescription and an Rx template, and marks each for sync. It
 * uploads them through the Sync screen and checks that the second install downloads them with
 * links remapped to its own local ids. Other tests cover the sync setting on screen and in the
 * service's worker thread, the push message that schedules a sync, a profile pull before sync, and
 * parsing a prescription whose referrer is unknown locally.
 */
package com.garvitro.rxtab.sync;

import static com.garvitro.rxtab.online.OnlineAccountTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.SyncImpl;
import com.garvitro.rxtab.activity.SyncService;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.CompanyBean;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.model.RxTemplateBean;
import com.garvitro.rxtab.model.RxTemplateMedcineBean;
import com.garvitro.rxtab.server.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Sync between two installs of the same online user, and the push message that schedules a sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * One online user shared by the installs, so a second install can download what the first
	 * uploaded.
	 */
	private static final String USER = "sync@example.com";

	@Test
	public void secondInstallDownloadsWhatTheFirstUploaded() {
		AppHost first = install("a1b2c3d4e5f60718");
		PasDbService db = db(first);
		PatientBean asha = patient(db, "Asha Rao");
		patient(db, "Vikram Shah");
		CompanyBean c = new CompanyBean();
		c.setName("Sync Pharma");
		db.insertUpdateCompany(c);
		// db.sync marks a row by type name and id for the next sync; every insert in this test is
		// followed by such a call.
		db.sync("Company", c.getId());
		MedicineBean m = new MedicineBean();
		m.setMedicineName("Synclor 250");
		// The medicine refers to the company by the first install's local id.
		m.setCompanyId(c.getId());
		m.setMedicineType(MedicineType.TAB);
		m.setActive(true);
		db.insertUpdateMedicine(m);
		db.sync("Medicine", m.getId());
		PrescriptionBean p = new PrescriptionBean();
		p.setVisitDate(new Date());
		p.setVisitTime("0930");
		p.setPatientDetail(asha);
		// An empty RefBean gives the prescription a reference with no referrer.
		p.setReference(new RefBean());
		PrescMedicine pm = new PrescMedicine();
		pm.setMedicine(m);
		pm.setDose("1");
		pm.setFreq("1-0-1");
		pm.setDuration(5);
		pm.setDurationType("Days");
		p.setPrescMedicines(Arrays.asList(pm));
		db.insertUpdatePrescriptionNew(p);
		db.sync("prescription", p.getId());
		RxTemplateBean t = new RxTemplateBean();
		t.setName("Fever");
		t.setTag("fever");
		RxTemplateMedcineBean tm = new RxTemplateMedcineBean();
		tm.setMedicineId(m.getId());
		tm.setFrequency("1-1-1");
		t.setRxTemplateMedicine(Arrays.asList(tm));
		db.insertUpdateRxTemplate(t);
		db.sync("RxTemplate", t.getId());
		// Uploading sets a remoteId on each synced row, which the asserts below read back.
		syncNow(first);
		assertNotNull(db(first).findPatientById(asha.getId()).getRemoteId());
		assertNotNull(db(first).findPrescriptionById(p.getId()).getRemoteId());

		// A different device id, with the database and preferences wiped, so what the second
		// install holds after its sync comes from the server.
		AppHost second = install("f0e1d2c3b4a59687");
		syncNow(second);
		PatientBean down = db(second).findPatientByRemoteId(db(first).findPatientById(asha.getId()).getRemoteId());
		assertEquals("ASHA RAO", down.getName());
		// Both uploaded patients arrive.
		assertEquals(2, db(second).getAllPatientNames().size());
		// prescByRemoteId maps remote ids to local ids; its only entry is the downloaded
		// prescription.
		PrescriptionBean pd = db(second).findPrescriptionById(db(second).prescByRemoteId().values().iterator().next());
		// The prescription's patient must be the downloaded patient's local id on the second
		// install.
		assertEquals(down.getId(), pd.getPatientDetail().getId());
		assertEquals("Synclor 250", pd.getPrescMedicines().get(0).getMedicine().getMedicineName());
		RxTemplateBean td = db(second).findRxTemplateById(db(second).findRxTemplateByRemoteId(
				db(first).findRxTemplateById(t.getId()).getRemoteId()));
		assertEquals("Synclor 250", td.getRxTemplateMedicine().get(0).getMedicineName());
		AlarmManager am = (AlarmManager) second.app().getSystemService(Context.ALARM_SERVICE);
		// After a sync, the next alarm is more than 9 minutes (540000 ms) away.
		assertTrue(shadowOf(am).getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis() + 9 * 60000);
	}

	@Test
	public void syncWaitsForTheSetting() {
		AppHost host = install("a1b2c3d4e5f60718");
		// With sync off, Sync Now only shows a toast and starts no service.
		host.app().getSharedPreferences(RxTabApp.PREF_KEY, 0).edit().putBoolean("pref_patient_sync", false).commit();
		home(host, "Sync");
		host.tap("Sync Now");
		assertEquals("Please enable sync in setting", ShadowToast.getTextOfLatestToast());
		// servicesRun records the services started through the host, so an empty list shows none
		// was started.
		assertTrue(host.servicesRun.isEmpty());
	}

	@Test
	public void pushMessageSchedulesASync() {
		AppHost host = install("a1b2c3d4e5f60718");
		// A push broadcast carrying {"sync":true} in its default extra.
		host.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setPackage(host.app().getPackageName()).putExtra("default", "{\"sync\":true}"));
		host.settle();
		AlarmManager am = (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The alarm is due within 2.5 s, so the sync runs almost at once.
		assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 2500);
		Intent sync = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
	}

	@Test
	public void aProfilePullLeavesTheChangesToTheNextSync() throws Exception {
		// a user of its own, so the server holds only this case's upload
		AppHost first = install("a1b2c3d4e5f60718");
		TestServer.signedIn((RxTabApp) first.app(), "profile." + USER);
		PatientBean asha = patient(db(first), "Asha Rao");
		syncNow(first);
		Integer remoteId = db(first).findPatientById(asha.getId()).getRemoteId();
		AppHost second = install("f0e1d2c3b4a59687");
		TestServer.signedIn((RxTabApp) second.app(), "profile." + USER);
		// syncProfileData pulls the profile first; the patient is still expected only after the
		// sync that follows.
		assertTrue(new SyncImpl((RxTabApp) second.app()).syncProfileData());
		syncNow(second);
		assertNotNull(db(second).findPatientByRemoteId(remoteId));
	}

	@Test
	public void theServiceOnItsWorkerThreadAsksForTheSetting() throws Exception {
		AppHost host = install("a1b2c3d4e5f60718");
		host.app().getSharedPreferences(RxTabApp.PREF_KEY, 0).edit().putBoolean("pref_patient_sync", false).commit();
		// create() builds the service without delivering an intent; onHandleIntent is not public,
		// so it is reached by reflection.
		SyncService service = Robolectric.buildService(SyncService.class).create().get();
		Method handle = SyncService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		// The handler runs on a thread of its own, as an intent service's worker would, so its
		// toast has to go through the main looper.
		Thread worker = new Thread(() -> {
			try {
				handle.invoke(service, new Intent(host.app(), SyncService.class));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		worker.start();
		worker.join();
		// Draining the main looper lets the toast posted from the worker appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please enable sync in setting", ShadowToast.getTextOfLatestToast());
		// No error is recorded when sync is simply switched off.
		assertNull(host.app().getSharedPreferences("PREFS_PRIVATE", 0).getString("error", null));
	}

	@Test
	public void aReferrerThisDeviceDoesNotHoldIsLeftEmpty() throws Exception {
		AppHost host = install("a1b2c3d4e5f60718");
		// refFromId 7003 is not a referrer in this freshly wiped database.
		JSONObject pulled = new JSONObject("{\"prescriptions\":[{\"id\":7001,\"patientId\":7002,\"visitDate\":0,"
				+ "\"visitTime\":\"930\",\"prescMedicines\":[],\"prescNotes\":[],\"prescRef\":{\"fees\":0,\"refToId\":0,"
				+ "\"refFromId\":7003,\"positive\":true,\"accountId\":0,\"due\":0,\"refName\":\"\",\"refDate\":null,"
				+ "\"refFrom\":\"Dr. Mehta\",\"refTo\":\"\",\"referralDetail\":\"\",\"breakup\":[]}}]}");
		RefBean ref = SyncImpl.parsePresctiption(pulled, db(host)).get(0).getReference();
		// The unknown referrer id becomes 0, while the name text "Dr. Mehta" is kept.
		assertEquals(0, (int) ref.getRefFromId());
		assertEquals("Dr. Mehta", ref.getRefFrom());
	}

	/** A fresh install on the given device: first start, then the user signed in online, sync switched on. */
	private AppHost install(String deviceId) {
		RxTabApp app = (RxTabApp) org.robolectric.RuntimeEnvironment.getApplication();
		// The database is closed before deletion, so the next access opens a new, empty file.
		app.forceCloseDatabase();
		app.deleteDatabase(RxTabApp.DATABASE_NAME);
		app.getSharedPreferences("PREFS_PRIVATE", 0).edit().clear().commit();
		app.getSharedPreferences(RxTabApp.PREF_KEY, 0).edit().clear().commit();
		app.cleanItemCache();
		app.cleanLocationCache();
		AppHost host = new AppHost();
		// ANDROID_ID is set per install, so the two installs count as different devices.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		host.signIn();
		TestServer.signedIn(app, USER);
		app.getSharedPreferences(RxTabApp.PREF_KEY, 0).edit().putBoolean("pref_patient_sync", true).commit();
		return host;
	}

	private static PatientBean patient(PasDbService db, String name) {
		PatientBean p = new PatientBean();
		p.setName(name);
		p.setSex("F");
		p.setContactNo("9800000001");
		db.insertUpdatePatient(p);
		// Each test patient is marked for sync right after its insert.
		db.sync("patient", p.getId());
		return p;
	}

	/** The Sync screen's button, then the service it starts, run as the device would; the screen opened again shows the time. */
	private static void syncNow(AppHost host) {
		home(host, "Sync");
		host.tap("Sync Now");
		// The last service started must be SyncService, which the host records and runs.
		assertEquals(SyncService.class.getName(), host.servicesRun.get(host.servicesRun.size() - 1).getComponent().getClassName());
		// An empty error string, rather than null, shows that a sync ran and reported no error.
		assertEquals("", host.app().getSharedPreferences("PREFS_PRIVATE", 0).getString("error", null));
		home(host, "Sync");
		// Last Sync shows today's date in dd-MM-yyyy format.
		assertTrue(host.texts(), host.texts().contains("Last Sync : " + new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
	}

	private static PasDbService db(AppHost host) {
		return ((RxTabApp) host.app()).getDbService(0);
	}
}
