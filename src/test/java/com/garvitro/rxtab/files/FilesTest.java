/*
 * Runs the files area of the app end to end through AppHost: CSV import of medicines, patients and
 * templates, backup and restore, the help screen and the app update download. Test files are
 * written to Robolectric's external storage root and chosen through FilePickerActivity, whose
 * result this class delivers to the asking screen itself. Background work is awaited by polling a
 * condition while the host settles the main looper. The update tests act out the device side,
 * meaning the download, its signature and the completion broadcast, through Robolectric shadows of
 * DownloadManager and PackageManager.
 */
package com.garvitro.rxtab.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.garvitro.android.db.mapper.IntMapper;
import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.FilePickerActivity;
import com.garvitro.rxtab.activity.RegistrationActivity;
import com.garvitro.rxtab.activity.RestoreActivity;
import com.garvitro.rxtab.activity.UpdateActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import widget.filepicker.DirListEntry;

/** Jobs of the files area: CSV import, backup and restore, help, app update. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/**
	 * JUnit builds a new instance for each test, so every test starts with its own host.
	 */
	private final AppHost host = new AppHost();

	/** Scrolls the home list to the entry, as a user does, and taps it. */
	private void home(String entry) {
		ListView list = (ListView) host.current().findViewById(R.id.lstMain);
		list.setSelection(Arrays.asList(host.app().getResources().getStringArray(R.array.main_entries)).indexOf(entry));
		// 100 ms of looper time lets the list lay out after the scroll, so the entry has a view
		// that the tap by text can find.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		host.tap(entry);
	}

	/** Lets a background task finish, then runs what it posted to the screen. */
	private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds. Settling between sleeps runs the
		// results a background task posted, and the final assert prints the screen texts if the
		// condition never holds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			host.settle();
		}
		assertTrue("timed out:\n" + host.texts(), done.getAsBoolean());
	}

	private PasDbService db() {
		// Needs the current screen to be an AbstractActivity, or the cast fails.
		return ((AbstractActivity) host.current()).getDbService();
	}

	/**
	 * Taps Browse, picks the file in FilePickerActivity and hands its result back to the screen that asked, as the
	 * system does (kept here: the host does not hand back results of intents with an action).
	 */
	private void pick(String fileName) {
		Activity asking = host.current();
		host.find("Browse").performClick();
		// Browse starts the picker for a result; reading that request back gives both the intent
		// to build the picker with and the request to answer.
		ShadowActivity.IntentForResult asked = shadowOf(asking).getNextStartedActivityForResult();
		// Also takes the next started intent off the application's queue, so update later reads
		// only the launches that follow.
		shadowOf(host.app()).getNextStartedActivity();
		// The picker is built from the same intent, so it gets whatever extras Browse put on it.
		Activity picker = Robolectric.buildActivity(FilePickerActivity.class, asked.intent).setup().get();
		ListView files = (ListView) picker.findViewById(R.id.lstFiles);
		// Clicking the row whose title equals the file name picks that file, and the picker then
		// finishes with a result.
		for (int i = 0; i < files.getCount(); i++) {
			if (fileName.equals(((DirListEntry) files.getItemAtPosition(i)).getTitle())) {
				files.performItemClick(null, i, i);
			}
		}
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent to the asking screen as the answer to its
		// original request.
		shadowOf(asking).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		host.settle();
	}

	private File csv(String name, String text) throws Exception {
		// The file sits at the root of external storage, where pick finds it by its name.
		File csv = new File(Environment.getExternalStorageDirectory(), name);
		try (FileWriter w = new FileWriter(csv)) {
			w.write(text);
		}
		return csv;
	}

	@Test
	public void csvImportAddsMedicinesAndReportsTheBadRow() throws Exception {
		// Three rows: types TAB and SYP are valid, while Blob is reported and skipped. Names are
		// stored upper-cased, as the lookups below show.
		File csv = csv("meds.csv", "CompanyName,MedicineName,MedicineType,pack_size,AvgRate,Internal\n"
				+ "Acme,Paracip 500,TAB,10,12.5,0\nAcme,Coughex,SYP,1,40,0\nZen,Oddity,Blob,1,1,0\n");
		host.signIn();
		home("File Import");
		host.tap("Medicines");
		pick("meds.csv");
		// Once picked, the file's full path shows on the import screen.
		assertTrue(host.texts().contains(csv.getPath()));
		host.tap("Import");
		// The import runs in the background, so the test waits for its error dialog.
		await(() -> host.texts().contains("Import Error"));
		assertTrue(host.texts(), host.texts().contains("Invalid Type Blob"));
		Set<String> meds = db().findAllMedicines();
		assertTrue(meds.toString(), meds.contains("PARACIP 500") && meds.contains("COUGHEX"));
		assertFalse(meds.contains("ODDITY"));
		assertEquals(MedicineType.SYP, db().getMedicineByName("COUGHEX").getMedicineType());
	}

	@Test
	public void importRefusesAFileWithoutTheTypesColumns() throws Exception {
		// The header lacks the columns the medicine import expects, so the file is refused before
		// any import runs, and no medicine is added.
		csv("names.csv", "Name,Type\nParacip,TAB\n");
		host.signIn();
		home("File Import");
		host.tap("Medicines");
		pick("names.csv");
		host.tap("Import");
		assertTrue(host.texts(), host.texts().contains("Invalid File format"));
		assertFalse(db().findAllMedicines().contains("PARACIP"));
	}

	@Test
	public void csvPatientImportAddsEachPatientOnceWithTheBirthMonth() throws Exception {
		// The two rows share a name and a number. The first has id 77 and the birth date 19900115,
		// the second only an age, and the import keeps one patient.
		csv("patients.csv", "id,PatientName,sex,age,dob,address,email,ContactNo,BloodGroup\n"
				+ "77,Asha Rao,F,,19900115,,,9800000011,\n,Asha Rao,F,34,,,,9800000011,\n");
		host.signIn();
		home("File Import");
		host.tap("Patient");
		pick("patients.csv");
		host.tap("Import");
		// Waits until the latest dialog, the import's progress, has closed.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, (int) db().executeSelectOne("Select count(*) From patient Where upper(name) = ?", new String[] { "ASHA RAO" },
				new IntMapper()));
		// The single patient is read back by id 1, not by the file's 77.
		PatientBean asha = db().findPatientById(1);
		assertEquals(Integer.valueOf(1990), asha.getBirthYear());
		// 19900115 is split into year 1990, zero-based month 0 and day 15.
		assertEquals(Integer.valueOf(0), asha.getBirthMonth()); // January
		assertEquals(Integer.valueOf(15), asha.getBirthDay());
	}

	@Test
	public void aFailedImportIsToldWhileTheProgressBarHasTheFocus() throws Exception {
		csv("notes.csv", "tmpl_type,template\nComplaints\n");
		host.signIn();
		home("File Import");
		host.tap("Templates");
		pick("notes.csv");
		// Clears earlier toasts so the wait below sees only this import's message.
		ShadowToast.reset();
		// the import's progress dialogs hold the focus, as on a device, so the screen has none until they close
		((ShadowViewRootImpl) Shadow.extract(host.current().getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(false);
		host.tap("Import");
		// The second line has a type but no template, so the import fails, and the failure still
		// arrives as a toast while the screen has no focus.
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Import Fail"));
	}

	private void backup() throws InterruptedException {
		// Clears earlier toasts so the wait sees only the backup's message.
		ShadowToast.reset();
		home("Backup");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Backup file created"));
	}

	private void onlineUser() {
		User online = new User(); // the row an online login writes; restore lists backups only for it
		online.setUserName("doc@clinic.example");
		db().insertUpdateUser(online);
	}

	@Test
	public void backupThenRestoreDropsALaterPatientAndBringsBackAttachments() throws Exception {
		host.signIn();
		onlineUser();
		// An attachment in the directory getAttachmentDir gives for 7. It is created before the
		// backup and deleted after it, so its return after restore shows the backup carried it.
		File scan = new File(RxTabApp.getAttachmentDir(host.app(), 7), "scan.jpg");
		scan.createNewFile();
		backup();
		scan.delete();
		// A patient saved after the backup, which the restore removes.
		PatientBean p = new PatientBean();
		p.setName("Later Patient");
		p.setSex("M");
		p.setBirthYear(1980);
		db().insertUpdatePatient(p);
		assertTrue(db().getAllPatientNames().contains("LATER PATIENT"));
		home("Restore");
		// Picks the first listed backup, whose row text starts with Backup Time.
		host.tap(Arrays.stream(host.texts().split("\n")).filter(t -> t.startsWith("Backup Time")).findFirst().get());
		await(() -> host.texts().contains("RxTab restored"));
		host.tap("Ok");
		assertFalse(db().getAllPatientNames().contains("LATER PATIENT"));
		assertTrue(scan.exists());
	}

	@Test
	public void backupKeepsTheNewZipAndFourNewestOlderOnes() throws Exception {
		// Six older zips get modification times of 1,000,000 to 6,000,000 ms, with file 0 the
		// oldest. The backup adds one zip and keeps the four newest old ones, so files 0 and 1 go
		// and 2 to 5 stay, five files in all.
		for (int i = 0; i < 6; i++) {
			new File(RxTabApp.getBackupDir(), "2020010100000" + i + ".zip").createNewFile();
			new File(RxTabApp.getBackupDir(), "2020010100000" + i + ".zip").setLastModified(1000000L * (i + 1));
		}
		host.signIn();
		backup();
		List<String> left = Arrays.asList(RxTabApp.getBackupDir().list());
		assertEquals(left.toString(), 5, left.size());
		assertFalse(left.contains("20200101000001.zip"));
		assertTrue(left.contains("20200101000005.zip"));
	}

	@Test
	public void restoreWithoutBackupsOpensRegistration() {
		host.signIn();
		onlineUser();
		// Built directly, not reached through the home list; with no backup to list it finishes at
		// once and starts RegistrationActivity.
		Activity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
		assertTrue(restore.isFinishing());
		assertEquals(RegistrationActivity.class.getName(), shadowOf(restore).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpShowsTheChosenTopic() {
		host.signIn();
		home("Help");
		host.tap("Reports");
		WebView web = (WebView) host.find("helpWebView");
		// The topic's HTML goes to loadData, so the last data loaded must hold the Date Range
		// text.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Date Range"));
		// turning the phone keeps the topic on screen
		host.rotate();
		// Looked up again, because the view found before the turn need not be the one now on
		// screen.
		web = (WebView) host.find("helpWebView");
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Date Range"));
	}

	/** Opens Update, then plays the device: the download arrives signed with the given key and completes. */
	private Intent update(String key) throws Exception {
		host.signIn();
		home("Update");
		assertEquals(UpdateActivity.class, host.current().getClass());
		DownloadManager dm = (DownloadManager) host.app().getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id is kept in the session as text under PREF_DOWNLOAD_ID, and the request
		// enqueued under that id is read back from the DownloadManager shadow.
		long id = Long.parseLong(((RxTabApp) host.app()).getSessionHandler().getStringValue("PREF_DOWNLOAD_ID"));
		DownloadManager.Request req = shadowOf(dm).getRequest(id);
		assertEquals("http://downloads.example/app/RxTab.apk", shadowOf(req).getUri().toString());
		// The finished download is created as RxTab.apk in the public Downloads directory.
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		// The archive carries the key passed in, while the installed package gets a fixed key. The
		// same key leads to the installer, and any other key drops the download, as the two tests
		// below show.
		PackageInfo info = new PackageInfo();
		info.packageName = host.app().getPackageName();
		info.signatures = new Signature[] { new Signature(key) };
		shadowOf(host.app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
		shadowOf(host.app().getPackageManager()).getInternalMutablePackageInfo(info.packageName).signatures =
				new Signature[] { new Signature("0102") };
		// Marks the request done and broadcasts completion; idling the looper lets the receiver
		// run, and the next started activity is the installer, or null when none starts.
		shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host.app()).getNextStartedActivity();
	}

	/**
	 * Initialized when the instance is built, so it is set before update runs even though it is
	 * declared after it.
	 */
	private final File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "RxTab.apk");

	@Test
	public void updateEnqueuesTheDownloadAndOpensTheInstaller() throws Exception {
		// With the same key on both sides, the installer opens with the APK MIME type.
		Intent installer = update("0102");
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void updateSignedByAnotherKeyIsDroppedNotInstalled() throws Exception {
		// With a different key nothing starts, the file is removed, and a toast asks the user to
		// try again later.
		assertEquals(null, update("0a0b"));
		assertFalse(apk.exists());
		assertEquals("Problem getting download, Try after some time", ShadowToast.getTextOfLatestToast());
	}
}
