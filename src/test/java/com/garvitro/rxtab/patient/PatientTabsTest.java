/*
 * Tests the tabbed patient screen (record, history, images) and the visit history: a clinical note
 * from a long-pressed template list, the history and its PDF, files attached through the picker,
 * the gallery of attachments, and a recorded video. setUp runs AsyncTasks on the calling thread,
 * signs in and seeds the two patients, keeping RAM KUMAR in ram. prescription is also used by
 * OnGoingListTest; RecordedVideo answers the media query the video test needs. Several tests idle
 * the main looper for a second, since the Images page lists its folder half a second after it
 * opens.
 */
package com.garvitro.rxtab.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AttachmentViewActivity;
import com.garvitro.rxtab.activity.FilePickerActivity;
import com.garvitro.rxtab.activity.HistoryActivity;
import com.garvitro.rxtab.activity.MainActivity;
import com.garvitro.rxtab.activity.PatientActivity;
import com.garvitro.rxtab.activity.ViewImageActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.db.mapper.IdValueMapper;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientNotes;
import com.garvitro.rxtab.model.PatientRecordBean;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.util.general.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import widget.filepicker.DirListEntry;

/** The tabbed patient screen (record, history, images) and the patient's visit history. */
@RunWith(RobolectricTestRunner.class)
public class PatientTabsTest {

	private final AppHost host = new AppHost();
	/**
	 * RAM KUMAR as seed returns him; every test works on his screens and folders.
	 */
	private PatientBean ram;

	@Before
	public void setUp() {
		// AsyncTasks now run inline on the thread that starts them, so their results are there
		// when the next step looks.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		host.signIn();
		ram = PatientListTest.seed(host);
	}

	/** A prescription of today for the patient: paracetamol and a complaint. */
	static void prescription(AppHost host, PatientBean patient) {
		PasDbService db = PatientListTest.db(host);
		MedicineBean m = new MedicineBean();
		m.setMedicineName("PARACETAMOL");
		m.setMedicineType(MedicineType.TAB);
		db.insertUpdateMedicine(m);
		PrescriptionBean presc = new PrescriptionBean();
		presc.setPatientDetail(patient);
		// Today's date after a round trip through CommonUtils.format and toDate, so a list of
		// today's visits picks the prescription up.
		presc.setVisitDate(CommonUtils.toDate(CommonUtils.format(new Date())));
		PrescMedicine line = new PrescMedicine();
		line.setMedicine(m);
		line.setDose("1");
		line.setFreq("1-0-1");
		line.setDuration(5);
		presc.addMedicine(line);
		presc.addPatientNotes(((RxTabApp) host.app()).getItemById(108001), "HEADACHE");
		db.insertUpdatePrescriptionNew(presc);
	}

	/**
	 * Writes a 4 by 4 bitmap as a JPEG at quality 90; the stream is closed by try-with-resources.
	 */
	private static void jpeg(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void aPatientChosenInTheTabsListGetsAClinicalRecordNote() throws Exception {
		// An active medicine and an active COUGH template under item 108001 are stored first, so
		// the later delete can be shown to reach the template and nothing else.
		PasDbService db = PatientListTest.db(host);
		MedicineBean med = new MedicineBean();
		med.setMedicineName("PARACETAMOL");
		med.setMedicineType(MedicineType.TAB);
		med.setActive(true);
		db.insertUpdateMedicine(med);
		RxItemTmpl cough = new RxItemTmpl();
		cough.setItemId(108001);
		cough.setTemplate("COUGH");
		cough.setActive(true);
		db.insertUpdateRxItem(cough);
		host.tap("Patient Records");
		PatientListTest.shows(host, "RAM KUMAR (M) 40 Yrs");
		host.tap("RAM KUMAR (M) 40 Yrs");
		assertEquals(HistoryActivity.class, host.current().getClass());
		// Tapping a row of "Patient Records" opens the history first; going back until the tabs
		// are current reaches the patient's screen.
		while (!(host.current() instanceof PatientActivity)) {
			host.back();
		}
		assertTrue(host.texts(), host.texts().startsWith("RAM KUMAR\n"));

		host.tap("Record");
		host.tap("Complaints");
		// a long press in the note templates deletes the template, and nothing else
		host.longTap("COUGH");
		host.tap("Delete");
		host.tap("Yes");
		// The deleted template stays in rx_item_tmpl with is_active 0, and the medicine count
		// stays 1.
		assertEquals(1, db.executeSelect("select _id, template from rx_item_tmpl where is_active = 0", new String[0], new IdValueMapper()).size());
		assertEquals(1, db.getAllMedicine().size());
		assertFalse(host.texts(), host.texts().contains("COUGH"));
		host.tap("Done"); // the note templates
		host.type("txtNote", "Fever since two days");
		host.tap("Done");
		assertTrue(host.texts(), host.texts().contains("Complaints\nFever since two days"));
		host.back(); // leaving the screen saves the record
		// Exactly one note is stored for the patient, the one typed after the template was
		// deleted.
		List<PatientNotes> notes = PatientListTest.db(host).findPatientRecord(ram.getId()).getPrescNotes();
		assertEquals(1, notes.size());
		assertEquals("Fever since two days", notes.get(0).getNotes());
	}

	@Test
	public void historyShowsTheVisitAndPrintsItWithTheClinicalRecord() throws Exception {
		// Besides today's prescription, a clinical record with MIGRAINE under item 108003, so the
		// print must hold both.
		prescription(host, ram);
		PatientRecordBean record = new PatientRecordBean();
		record.setPatientDetail(ram);
		record.setRecordDate(new Date());
		record.setRecordTime(new Date());
		record.addPrescNotes(((RxTabApp) host.app()).getItemById(108003), "MIGRAINE");
		PatientListTest.db(host).insertUpdatePatientRecord(record);
		host.tap("Patients");
		PatientListTest.shows(host, "RAM KUMAR (M) 40 Yrs");
		host.tap("RAM KUMAR (M) 40 Yrs");
		String history = host.texts();
		assertTrue(history, history.contains("History of RAM KUMAR"));
		assertTrue(history, history.contains(CommonUtils.formatDateForDisplay(host.app(), new Date())));
		assertTrue(history, history.contains("PARACETAMOL") && history.contains("HEADACHE"));

		host.menu("Print");
		// The print is named after the patient and read as ISO-8859-1, one char per byte, so PDF
		// text strings such as "(MIGRAINE)" can be found.
		File pdf = new File(RxTabApp.getReportsDir(), "RAM KUMAR.pdf");
		String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text, text.contains("( : RAM KUMAR)") && text.contains("(Diagnosis:)") && text.contains("(MIGRAINE)"));
		// and what the history shows of the visit: its medicine and the prescription screen's note
		assertTrue(text, text.contains("PARACETAMOL") && text.contains("(Complaints:)") && text.contains("(HEADACHE)"));
	}

	/**
	 * The picker is run here: the host opens every started screen twice and hands a result back
	 * only to an intent without an action.
	 */
	@Test
	public void aPickedFileIsKeptInThePatientsFolderAndAnImageOpensInTheViewer() throws Exception {
		// In the root of external storage, so the picker lists it.
		jpeg(new File(Environment.getExternalStorageDirectory(), "xray.jpg"));
		// no app here answers "get content", so the screen falls back to its own picker
		shadowOf(host.app()).checkActivities(true);
		// as the attachments gallery opens a patient's tabs
		PatientActivity tabs = (PatientActivity) host.start(new Intent(host.app(), PatientActivity.class)
				.putExtra("pId", ram.getId()).putExtra("type", 4));
		// The attach item is chosen on the activity itself and the started intent read from its
		// shadow, so the picker can be built by hand below.
		MenuItem attach = host.menu().findItem(R.id.action_attch);
		tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, attach);
		ShadowActivity.IntentForResult pick = shadowOf(tabs).getNextStartedActivityForResult();
		// The same start is also taken from the application's list of started activities.
		shadowOf(host.app()).getNextStartedActivity();
		assertEquals("org.openintents.action.PICK_FILE", pick.intent.getAction());

		// The picker is built on the intent the tabs screen started.
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
		ListView files = (ListView) picker.findViewById(R.id.lstFiles);
		int row = 0;
		// The row order comes from the folder listing, so the row is searched by its title.
		while (!"xray.jpg".equals(((DirListEntry) files.getItemAtPosition(row)).getTitle())) {
			row++;
		}
		files.performItemClick(null, row, row);
		// The picker's result code and intent are handed to the tabs screen as the answer to its
		// request.
		shadowOf(tabs).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the page lists the folder half a second on
		host.settle();

		// The picked file is copied into the patient's attachment folder under the same name.
		File kept = new File(RxTabApp.getAttachmentDir(host.app(), ram.getId()), "xray.jpg");
		assertTrue(kept.exists());
		assertTrue(host.texts(), host.texts().contains("Image for RAM KUMAR\nFile:xray.jpg"));
		host.tap("File:xray.jpg");
		assertEquals(ViewImageActivity.class, host.current().getClass());
		// The viewer is opened on the kept file's URI, not on the picked one.
		assertEquals(Uri.fromFile(kept), host.current().getIntent().getData());
		assertNotNull(((ImageView) host.find("image")).getDrawable());
	}

	@Test
	public void theGalleryOfAllAttachmentsOpensThePatientsHistoryTab() throws Exception {
		// The gallery label is read from the file name: the tag before the underscore, and 250102
		// as 2025-01-02.
		jpeg(new File(RxTabApp.getAttachmentDir(host.app(), ram.getId()), "scan_250102103000.jpg"));
		host.start(AttachmentViewActivity.class); // the home screen's "Attachments"
		host.longTap("RAM KUMAR scan On 2025-01-02");
		host.tap("View History");
		assertEquals(PatientActivity.class, host.current().getClass());
		String tabs = host.texts();
		// The history tab is shown: its texts start with the name and end with a menu of only
		// Print.
		assertTrue(tabs, tabs.startsWith("RAM KUMAR\n") && tabs.endsWith("menu: [Print]\n"));
	}

	@Test
	public void leavingThePatientsTabsBeforeTheImagesAreListedIsSafe() {
		// Type 4 opens the Images page, the one that lists its folder after a delay.
		host.start(new Intent(host.app(), PatientActivity.class).putExtra("pId", ram.getId()).putExtra("type", 4));
		host.back(); // within the half second the Images page waits before it lists the folder
		// Lets the delayed listing run after the screen is gone; the test passes if nothing throws
		// and the main screen is current.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(MainActivity.class, host.current().getClass());
	}

	@Test
	public void aSecondFileOfTheSameNameIsKeptBesideTheFirst() throws Exception {
		// Two files with the same name in different folders.
		File first = new File(Environment.getExternalStorageDirectory(), "report.txt");
		File second = new File(Environment.getExternalStorageDirectory(), "lab/report.txt");
		second.getParentFile().mkdirs();
		Files.write(first.toPath(), "first".getBytes(StandardCharsets.UTF_8));
		Files.write(second.toPath(), "second".getBytes(StandardCharsets.UTF_8));
		host.start(new Intent(host.app(), PatientActivity.class).putExtra("pId", ram.getId()).putExtra("type", 4));
		host.menu("Attach File");
		host.pick(first);
		host.menu("Attach File");
		host.pick(second);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		host.settle();
		File kept = new File(RxTabApp.getAttachmentDir(host.app(), ram.getId()), "report.txt");
		// The first copy keeps the plain name and its content; the second is stored as
		// 1-report.txt beside it.
		assertEquals("first", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
		assertTrue(host.texts(), host.texts().contains("File:report.txt") && host.texts().contains("File:1-report.txt"));
	}

	/** The device's media store as a video recorder leaves it: one row whose data column is the recorded file. */
	public static class RecordedVideo extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; query reads it.
		 */
		static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever the URI, projection or selection, the answer is one row whose DATA column
			// is the file's path.
			MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA });
			row.addRow(new Object[] { file.getPath() });
			return row;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Never called here; inserts, deletes and updates change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aRecordedVideoIsKeptUnderItsTagAlone() throws Exception {
		RecordedVideo.file = new File(Environment.getExternalStorageDirectory(), "VID_0001.mp4");
		Files.write(RecordedVideo.file.toPath(), "video".getBytes(StandardCharsets.UTF_8));
		Robolectric.setupContentProvider(RecordedVideo.class, "media");
		// With a camera reported, the Record Video item starts the capture.
		shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		PatientActivity tabs = (PatientActivity) host.start(new Intent(host.app(), PatientActivity.class)
				.putExtra("pId", ram.getId()).putExtra("type", 4));
		host.menu("Record Video");
		// The last intent the host handed over is the capture request.
		Intent record = host.handedOver.get(host.handedOver.size() - 1);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
		shadowOf(tabs).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
		host.settle();
		// The tag asked for after the recording.
		host.type("txt_input", "knee");
		host.tap("OK");
		String[] kept = RxTabApp.getAttachmentDir(host.app(), ram.getId()).list();
		assertEquals(Arrays.toString(kept), 1, kept.length);
		// One file, named from the tag and an underscore with the .mp4 extension; the recorder's
		// own name VID_0001 is not kept.
		assertTrue(kept[0], kept[0].startsWith("knee_") && kept[0].endsWith(".mp4"));
	}
}
