/*
 * Exercises PasDbService and RxTabApp directly, without any screen. Robolectric supplies the
 * RxTabApp application, and each test takes its database with getDbService(1), saves beans and
 * reads them back. The tests cover a full prescription with a medicine line and an examination
 * note, a prescription saved twice, a transaction made by ResearchExportTest.rentPaid, the
 * combined prescription and appointment query from SQLs, and SessionHandler defaults along with
 * the upgrade scripts. Saving sets generated ids on the beans passed in, and the later lookups
 * depend on those ids.
 */
package com.garvitro.rxtab.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvitro.android.session.SessionHandler;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.PatientAppointmentBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.TrxBean;
import com.garvitro.rxtab.report.ResearchExportTest;
import com.garvitro.rxtab.util.general.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * The application object Robolectric creates for the test, cast to the app's own class.
	 */
	private RxTabApp app() {
		return (RxTabApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void patientAndPrescriptionAreSavedAndFound() {
		PasDbService db = app().getDbService(1);
		// Item 108004 is the predefined item labelled Vitals, and the examination note below is
		// attached to it.
		PrescItem exam = app().getItemById(108004);
		assertEquals("Vitals", exam.getLbl());

		PatientBean p = new PatientBean();
		p.setName("ASHA RAO");
		p.setSex("F");
		p.setContactNo("9800000001");
		// Saving a new patient sets its id on this same bean, which the prescription and
		// findPatientById use afterwards.
		db.insertUpdatePatient(p);
		assertNotNull(p.getId());

		MedicineBean m = new MedicineBean();
		m.setMedicineName("PARACETAMOL");
		m.setMedicineType(com.garvitro.rxtab.model.MedicineType.TAB);
		// The medicine is saved before the prescription line that refers to it.
		db.insertUpdateMedicine(m);

		PrescriptionBean presc = new PrescriptionBean();
		presc.setPatientDetail(p);
		// Today's date is passed through CommonUtils.format and parsed back, so it keeps only what
		// that format holds.
		presc.setVisitDate(CommonUtils.toDate(CommonUtils.format(new Date())));
		PrescMedicine line = new PrescMedicine();
		line.setMedicine(m);
		line.setDose("1");
		line.setFreq("1-0-1");
		line.setDuration(5);
		presc.addMedicine(line);
		presc.addPatientNotes(exam, "BP 120/80");
		// Saves the prescription together with its line and note; findPrescriptionById then reads
		// back the patient, the medicine name, the frequency and the note.
		db.insertUpdatePrescriptionNew(presc);

		PrescriptionBean found = db.findPrescriptionById(presc.getId());
		assertEquals("ASHA RAO", found.getPatientDetail().getName());
		assertEquals(1, found.getPrescMedicines().size());
		assertEquals("PARACETAMOL", found.getPrescMedicines().get(0).getMedicine().getMedicineName());
		assertEquals("1-0-1", found.getPrescMedicines().get(0).getFreq());
		List<PatientNoteData> notes = found.getPatientNotes();
		assertEquals(1, notes.size());
		assertEquals("BP 120/80", notes.get(0).getNotes());
		assertEquals("9800000001", db.findPatientById(p.getId()).getContactNo());
	}

	/** An unsaved prescription of today for RAVI KUMAR, who is saved. */
	private static PrescriptionBean todaysPrescription(PasDbService db) {
		PatientBean p = new PatientBean();
		p.setName("RAVI KUMAR");
		db.insertUpdatePatient(p);
		PrescriptionBean presc = new PrescriptionBean();
		presc.setPatientDetail(p);
		// Unlike the first test, the visit date here keeps the current time of day.
		presc.setVisitDate(new Date());
		return presc;
	}

	@Test
	public void savingAPrescriptionAgainKeepsOneCopyOfItsNotes() {
		PasDbService db = app().getDbService(1);
		PrescriptionBean presc = todaysPrescription(db);
		presc.addPrescNotes(app().getItemById(108001), "Cough");
		// Saving the same bean a second time must update its notes, not add to them, so one note
		// remains; deleting the prescription then removes that note as well.
		db.insertUpdatePrescription(presc);
		db.insertUpdatePrescription(presc);
		assertEquals(1, db.selPrescNotes(presc.getId()).size());
		db.deletePrescription(presc.getId());
		assertTrue(db.selPrescNotes(presc.getId()).isEmpty());
	}

	@Test
	public void aTransactionIsFoundByItsId() {
		PasDbService db = app().getDbService(1);
		// rentPaid saves a transaction with the note june on the account RENT, as the asserts
		// show.
		TrxBean trx = ResearchExportTest.rentPaid(db);
		TrxBean found = db.findTrxByRefId(trx.getId());
		assertEquals("june", found.getNote());
		assertEquals("RENT", found.getAccName());
	}

	@Test
	public void prescriptionsAndAppointmentsAreListedTogether() {
		PasDbService db = app().getDbService(1);
		PrescriptionBean presc = todaysPrescription(db);
		db.insertUpdatePrescription(presc);
		PatientAppointmentBean a = new PatientAppointmentBean();
		a.setPatientId(presc.getPatientDetail().getId());
		a.setAppointmentDate(new Date());
		a.setFromTime("10:00 AM - 10:15 AM");
		a.setActive(true);
		db.insertUpdatePatientAppointment(a);
		// The query returns the prescription and the appointment as separate rows, so one of each
		// gives a count of 2; it binds no arguments.
		android.database.Cursor rs = db.executeSelect(SQLs.sel_prescription_appointment, new String[0]);
		assertEquals(2, rs.getCount());
		rs.close();
	}

	@Test
	public void sessionUnsetValuesAndUpgradeScripts() {
		SessionHandler session = app().getSessionHandler();
		// Keys never set read as -1 for ints and null for strings.
		assertEquals(-1, session.getIntValue("doc_id"));
		assertNull(session.getStringValue("userName"));
		session.putValue("doc_id", 3);
		assertEquals(3, session.getIntValue("doc_id"));

		// Going from version 0 to the current version returns two upgrade scripts.
		assertEquals(2, app().getDataBaseScripts(0, RxTabApp.DATABASE_VERSION).length);
		try {
			// Starting from 6 needs a script for version 7, and its absence raises a
			// RuntimeException whose message has two spaces before the number.
			app().getDataBaseScripts(6, RxTabApp.DATABASE_VERSION);
			fail("an upgrade without its script must stop");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("version  7"));
		}
	}
}
