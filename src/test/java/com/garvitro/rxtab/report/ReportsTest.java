/*
 * Checks the report screens against two prescriptions that seed writes straight into the database
 * before each test. setUp runs async tasks inline, signs in and seeds, and AccountsTest reuses
 * seed, open and pdf. open starts a home entry by its position, row clicks a list row that no
 * single text identifies, and pdf reads a report file as ISO-8859-1 text. Expected figures follow
 * from the seed: fees 500 + 300 = 800, dues 200, and received 800 - 200 = 600. Medicine value is
 * quantity times average rate, 10 x 2.0 = 20 plus 6 x 5.0 = 30, 50 in all.
 */
package com.garvitro.rxtab.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.model.CompanyBean;
import com.garvitro.rxtab.model.ContactBean;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.model.ServiceBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The report screens over two saved prescriptions: location summary and 3C register, medicine usage, referrals and
 * the visit register, each listed on screen and printed as a PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		// report and load tasks finish before the next step, as on a device that has had time to run them
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		host.signIn();
		seed(host);
	}

	/**
	 * Two prescriptions as the prescription screen saves them at the chosen location: ASHA RAO (F, 1990, fees 500,
	 * due 200 on STAR HEALTH, referred by DR SHAH, PARACETAMOL x10, "fever") and RAVI KUMAR (M, 1960, fees 300 paid,
	 * referred to DR IYER, AMOXY x6, "cough").
	 */
	static void seed(AppHost host) {
		RxTabApp app = (RxTabApp) host.app();
		PasDbService db = app.getDbService(1);
		// The first listed location is set both on the app and on each saved prescription, so both
		// visits report under it.
		int location = db.selecteLocations().get(0).getId();
		app.setLocationId(location);
		ServiceBean service = new ServiceBean();
		service.setName("Consultation");
		// Primary and active; both fee breakups point at this service.
		service.setPrimary(true);
		service.setActive(true);
		db.insertUpdateService(service);
		CompanyBean company = new CompanyBean();
		company.setName("CIPLA");
		db.insertUpdateCompany(company);
		AccountBean account = new AccountBean();
		account.setName("STAR HEALTH");
		// External; this is the account the dues screens list with the first patient's due.
		account.setExternal(true);
		db.insertUpdateAccount(account);
		// Fees 500 with a due of 200; only this visit carries the account and a referring contact.
		RefBean asha = ref(service, 500, 200);
		asha.setAccountId(account.getId());
		asha.setRefFromId(contact(db, "DR SHAH"));
		save(db, location, patient(db, "ASHA RAO", "F", 1990), medicine(db, company, "PARACETAMOL", 2.0), 10,
				"fever", asha);
		// Paid in full, and referred to a contact instead of by one.
		RefBean ravi = ref(service, 300, 0);
		ravi.setRefToId(contact(db, "DR IYER"));
		save(db, location, patient(db, "RAVI KUMAR", "M", 1960), medicine(db, company, "AMOXY", 5.0), 6, "cough",
				ravi);
	}

	/**
	 * Returns the id that the insert left on the bean.
	 */
	private static Integer contact(PasDbService db, String name) {
		ContactBean c = new ContactBean();
		c.setName(name);
		db.insertUpdateContact(c);
		return c.getId();
	}

	private static PatientBean patient(PasDbService db, String name, String sex, int year) {
		PatientBean p = new PatientBean();
		p.setName(name);
		p.setSex(sex);
		p.setBirthYear(year);
		p.setAddress("Pune");
		db.insertUpdatePatient(p);
		return p;
	}

	private static MedicineBean medicine(PasDbService db, CompanyBean company, String name, double rate) {
		MedicineBean m = new MedicineBean();
		m.setMedicineName(name);
		m.setCompanyId(company.getId());
		m.setMedicineType(MedicineType.TAB);
		m.setAvgRate(rate);
		db.insertUpdateMedicine(m);
		return m;
	}

	/**
	 * One breakup line equal to the whole fee, so the breakup total and the reference fees agree.
	 */
	private static RefBean ref(ServiceBean service, int fees, int due) {
		FeesDetail f = new FeesDetail();
		f.setFees(fees);
		f.setServiceId(service.getId());
		f.setService(service.getName());
		RefBean r = new RefBean();
		r.setBreakup(Collections.singletonList(f));
		r.setFees(fees);
		r.setDue(due);
		return r;
	}

	private static void save(PasDbService db, int location, PatientBean p, MedicineBean m, int qty, String note,
			RefBean ref) {
		PrescriptionBean b = new PrescriptionBean();
		b.setPatientDetail(p);
		b.setVisitDate(new Date());
		b.setLocationId(location);
		PrescMedicine line = new PrescMedicine();
		line.setMedicine(m);
		line.setDose("1");
		line.setFreq("1-0-1");
		line.setDuration(5);
		line.setQty(qty);
		b.addMedicine(line);
		// The note's type is the app's item for id 108004; the app is read from RuntimeEnvironment
		// because this helper has no host.
		b.addPatientNotes(((RxTabApp) org.robolectric.RuntimeEnvironment.getApplication()).getItemById(108004), note);
		b.setReference(ref);
		db.insertUpdatePrescriptionNew(b);
	}

	/** Opens an entry of the home screen's list, also one scrolled out of sight. */
	static void open(AppHost host, String entry) {
		ListView list = (ListView) host.current().findViewById(R.id.lstMain);
		// The entry's index in the home list's string array is its list position; a name not in
		// the array gives -1.
		int i = Arrays.asList(host.current().getResources().getStringArray(R.array.main_entries)).indexOf(entry);
		// Clicks by position with a null view, so an entry scrolled off screen, which has no child
		// view, still opens.
		list.performItemClick(null, i, i);
		host.settle();
	}

	/** Taps a row of a list whose rows the host cannot tell apart by one text. */
	static void row(AppHost host, int listId, int position) {
		ListView list = (ListView) host.current().findViewById(listId);
		// getChildAt counts visible children, so position is taken as both the visible index and
		// the adapter position; 0 is the first row drawn.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		host.settle();
	}

	/** The text a report PDF shows (its content streams are plain). */
	static String pdf(String name) throws Exception {
		File f = new File(RxTabApp.getReportsDir(), name);
		// A missing file fails with the report's name before any read.
		assertTrue(name + " not written", f.exists());
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void locationSummaryListsFeesAndDuesAndPrintsWithThe3cRegister() throws Exception {
		open(host, "Location Report");
		// Runs of whitespace and no-break spaces become one space, so labels wrapped over lines
		// compare as one line.
		String list = host.texts().replaceAll("[\\s\u00a0]+", " ");
		assertTrue(list, list.contains("CITY CLINIC"));
		assertTrue(list, list.contains("Visits : 2 Fees : 800.00 Received : 600.00 Dues : 200.00"));
		host.menu("Print");
		String pdf = pdf("location_summary.pdf");
		assertTrue(pdf, pdf.contains("(VISITS:2)") && pdf.contains("(FEES:800.00)") && pdf.contains("(DUES:200.00)"));
		assertTrue(pdf, pdf.contains("(ASHA RAO)") && pdf.contains("(RAVI KUMAR)"));
		host.menu("3C Report");
		String c3 = pdf("c3_report.pdf");
		// The 3C register shows the 500 service line and the total of 800.
		assertTrue(c3, c3.contains("(Consultation)") && c3.contains("(500)") && c3.contains("(TOTAL)") && c3.contains("(800)"));

		// The first location row opens its visits with each patient's fees and due.
		row(host, R.id.list_view, 0);
		String detail = host.texts();
		assertTrue(detail, detail.contains("ASHA RAO") && detail.contains("Fees:500.00") && detail.contains("Due:200.00"));
		assertTrue(detail, detail.contains("RAVI KUMAR") && detail.contains("Fees:300.00"));
	}

	@Test
	public void locationSummaryTakesItsPeriodFromThePreference() {
		// Stores last_month under the date-range key in the preferences file, so the report opens
		// on a period without the seeded visits; Today brings them back.
		host.app().getSharedPreferences("com.garvitro.rxtab.pref", 0).edit()
				.putString(host.app().getString(R.string.pref_location_date_range), "last_month").commit();
		open(host, "Location Report");
		assertTrue(host.texts(), host.texts().contains("No Records Found!"));
		host.menu("Today");
		assertTrue(host.texts(), host.texts().contains("CITY CLINIC"));
	}

	@Test
	public void medicineUsageGoesByCompanyThenBrand() throws Exception {
		open(host, "Medicine Usage Report");
		// The company's value is 20 + 30 = 50.
		assertTrue(host.texts(), host.texts().contains("CIPLA\nValue - 50.00"));
		host.menu("Print Report");
		String pdf = pdf("medicine_usage.pdf");
		assertTrue(pdf, pdf.contains("(TOTAL VALUE:50.00)") && pdf.contains("(PARACETAMOL)") && pdf.contains("(AMOXY)"));
		host.tap("CIPLA");
		String brands = host.texts();
		assertTrue(brands, brands.contains("PARACETAMOL\nQTY: 10\nVALUE: 20.00"));
		assertTrue(brands, brands.contains("AMOXY\nQTY: 6\nVALUE: 30.00"));
	}

	@Test
	public void referralsAreCountedMarkedPositiveAndPrinted() throws Exception {
		open(host, "Referral Report");
		assertTrue(host.texts(), host.texts().contains("DR SHAH\nRef By - 1"));
		host.menu("Print");
		String pdf = pdf("ref_report.pdf");
		assertTrue(pdf, pdf.contains("(Contact Name:DR SHAH)") && pdf.contains("(Contact Name:DR IYER)"));
		assertTrue(pdf, pdf.contains("(ASHA RAO)") && pdf.contains("(RAVI KUMAR)"));

		host.tap("DR IYER");
		assertTrue(host.texts(), host.texts().contains("RAVI KUMAR"));
		row(host, R.id.list_view, 0);
		host.tap("Mark As Positive");
		RxTabApp app = (RxTabApp) host.app();
		// The range runs from the epoch to one minute ahead, so both of today's referrals fall
		// inside it.
		assertEquals(1, app.getDbService(1).getRefSummary(new Date(0), new Date(System.currentTimeMillis() + 60000))
				.stream().filter(r -> "DR IYER".equals(r.getContact())).findFirst().get().getPositive());
		// A visit marked positive shows a star after the patient's name.
		assertTrue(host.texts(), host.texts().contains("RAVI KUMAR *"));
		// on a phone the list comes back from the detail with the new count
		host.back();
		// The count label is matched as spelled on screen.
		assertTrue(host.texts(), host.texts().contains("Postive 1"));
	}

	/** On a tablet the list stays beside the detail and takes the new positive count at once. */
	@Test
	@Config(qualifiers = "w1024dp-h768dp")
	public void markingPositiveUpdatesTheListBesideTheDetail() {
		open(host, "Referral Report");
		host.tap("DR IYER");
		// On the wide layout the row is taken from the list inside the details pane.
		ListView rows = (ListView) host.current().findViewById(R.id.details).findViewById(R.id.list_view);
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		host.settle();
		host.tap("Mark As Positive");
		assertTrue(host.texts(), host.texts().contains("Postive 1"));
	}

	@Test
	public void referralDateRangeAndContactEdit() {
		open(host, "Referral Report");
		host.longTap("DR SHAH");
		host.tap("Edit Detail");
		host.type("Contact No", "9822000000");
		host.tap("OK");
		RxTabApp app = (RxTabApp) host.app();
		// The edited number is stored on the contact.
		assertEquals("9822000000", app.getDbService(1).selecteContacts().stream()
				.filter(c -> "DR SHAH".equals(c.getName())).findFirst().get().getContact());
		host.menu("Last Month");
		assertTrue(host.texts(), host.texts().contains("Referral Between"));
		// Last Month leaves out today's referrals, so no count of one is shown.
		assertFalse(host.texts(), host.texts().contains("Ref By - 1"));
	}

	@Test
	public void visitRegisterListsAPatientsVisitsAndPrints() throws Exception {
		open(host, "Visit Register");
		assertTrue(host.texts(), host.texts().contains("STAR HEALTH"));
		host.tap("ASHA RAO");
		String visits = host.texts();
		// Each patient has one visit; the first has fees 500 with a due of 200.
		assertTrue(visits, visits.contains("Visits: 1, Fees : 500 , Due : 200"));
		host.menu("Print");
		String pdf = pdf("visits_report.pdf");
		assertTrue(pdf, pdf.contains("(ACCOUNT: STAR HEALTH)") && pdf.contains("(ASHA RAO)"));
		assertTrue(pdf, pdf.contains("(VISITS: 1)") && pdf.contains("(500.00)") && pdf.contains("(200.00)"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void visitRegisterOnATabletShowsOnlyThePickedPatientsVisits() {
		open(host, "Visit Register");
		host.tap("ASHA RAO");
		// Picking the second patient replaces the detail, so the first patient's due is no longer
		// shown.
		assertTrue(host.texts(), host.texts().contains("Due:200"));
		host.tap("RAVI KUMAR");
		String visits = host.texts();
		assertTrue(visits, visits.contains("Visits: 1, Fees : 300"));
		assertFalse(visits, visits.contains("Due:200"));
	}
}
