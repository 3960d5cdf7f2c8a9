/*
 * Drives the Research and Export screens through AppHost after signing in and seeding the shared
 * data set from ReportsTest. AsyncTask work runs inline, so searches and exports finish before the
 * next host call. The research tests check which seeded patients the filters keep, and Print
 * writes search.pdf, whose text is read back. The export test adds one account transaction, waits
 * for the export's toast, then reads the CSV files from the app's export directory.
 */
package com.garvitro.rxtab.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.model.TrxBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/** Prescription research by its criteria, and the CSV export from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ResearchExportTest {

	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		// Robolectric's paused AsyncTask shadow would otherwise queue background work; running it
		// on the calling thread makes search results and PDF or CSV output appear before the next
		// step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		host.signIn();
		// The seed supplies the patients ASHA RAO and RAVI KUMAR, their prescriptions and the
		// medicines that the assertions below look for.
		ReportsTest.seed(host);
	}

	@Test
	public void researchFindsAPrescriptionByMedicineAndPrintsIt() throws Exception {
		ReportsTest.open(host, "Research");
		host.type("Medicine", "PARACETAMOL");
		host.tap("Search");
		String found = host.texts();
		assertTrue(found, found.contains("ASHA RAO") && found.contains("PARACETAMOL"));
		// RAVI KUMAR is seeded too, so his absence shows the medicine filter drops rows rather
		// than listing everyone.
		assertFalse(found, found.contains("RAVI KUMAR"));
		host.tap("Print");
		String pdf = ReportsTest.pdf("search.pdf");
		// PDF text strings sit inside parentheses in the file, so each expected string is wrapped
		// in ( ) to match one whole text run.
		assertTrue(pdf, pdf.contains("(ASHA RAO)") && pdf.contains("(1. TAB - PARACETAMOL, )") && pdf.contains("(REF BY: DR SHAH)"));
		assertFalse(pdf, pdf.contains("RAVI KUMAR"));
	}

	@Test
	public void researchCombinesNoteAgeSexAreaAndLocation() {
		ReportsTest.open(host, "Research");
		host.type("Note", "coug");
		host.type("Area", "pune");
		host.type("Age from", "50");
		host.type("Age to", "80");
		// Location opens a picker, CITY CLINIC is chosen, and Done closes it.
		host.tap("Location");
		host.tap("CITY CLINIC");
		host.tap("Done");
		// Female is tapped and then Male; only the male patient is expected, so note, area, age
		// range, location and sex all apply together.
		host.tap("Female");
		host.tap("Male");
		host.tap("Search");
		String found = host.texts();
		assertTrue(found, found.contains("RAVI KUMAR") && found.contains("AMOXY"));
		assertFalse(found, found.contains("ASHA RAO"));
	}

	/** A payment of 250 for rent, noted "june", saved on the account RENT. */
	public static TrxBean rentPaid(PasDbService db) {
		AccountBean acc = new AccountBean();
		acc.setName("RENT");
		// The account is inserted first so that getId() returns a value before the transaction
		// refers to it.
		db.insertUpdateAccount(acc);
		TrxBean trx = new TrxBean();
		trx.setAccountId(acc.getId());
		trx.setTrxDate(new Date());
		// The payment is stored as -250.0, and the CSV check expects the text "-250".
		trx.setAmnt(-250.0);
		trx.setNote("june");
		db.createTrx(trx);
		return trx;
	}

	@Test
	public void exportWritesTheSavedRowsAsCsv() throws Exception {
		PasDbService db = ((RxTabApp) host.app()).getDbService(1);
		rentPaid(db);

		ReportsTest.open(host, "Export");
		// The export's end is not awaited directly, so this loop polls up to 200 times, 20 ms
		// apart (about 4 s), settling the host each round until a toast appears.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			host.settle();
		}
		assertEquals("Exported Sucessfully", ShadowToast.getTextOfLatestToast());
		String patients = csv("patient.csv");
		// The header row's column order is fixed: id, PatientName, Sex, BirthYear.
		assertTrue(patients, patients.startsWith("\"id\",\"PatientName\",\"Sex\",\"BirthYear\""));
		assertTrue(patients, patients.contains("\"ASHA RAO\",\"F\",\"1990\"") && patients.contains("\"RAVI KUMAR\",\"M\",\"1960\""));
		String medicines = csv("medicines.csv");
		assertTrue(medicines, medicines.contains("\"CIPLA\",\"PARACETAMOL\",\"TAB\""));
		// Only the header of templates.csv is checked.
		assertTrue(csv("templates.csv"), csv("templates.csv").startsWith("\"tmpl_type\",\"template\""));
		String trxs = csv("trx.csv");
		assertTrue(trxs, trxs.contains("\"RENT\",\"-250\"") && trxs.contains("\"june\""));
	}

	private static String csv(String name) throws Exception {
		// Reads a whole exported file as UTF-8 from the directory that RxTabApp.getExportDir()
		// returns.
		return new String(Files.readAllBytes(new File(RxTabApp.getExportDir(), name).toPath()), StandardCharsets.UTF_8);
	}
}
