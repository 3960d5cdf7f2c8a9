/*
 * Drives the appointment screens through AppHost after signing in. Patients, sessions,
 * appointments and unavailable days are written straight into the database through PasDbService.
 * Helpers fill the booking form step by step: a patient from the box's drop-down, a date on the
 * shown date picker, a session, and the slot list. save() uses the toast count to tell a refused
 * save from an accepted one, then backs out to the list. The tests check both the shown texts and
 * the saved rows.
 */
package com.garvitro.rxtab.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.AddPatientAppointmentActivity;
import com.garvitro.rxtab.activity.PatientAppointmentListActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.NonAvailabilityBean;
import com.garvitro.rxtab.model.PatientAppointmentBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.VisitHoursMasterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The appointment list and booking. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

	private final AppHost host = new AppHost();
	/**
	 * Set by setUp() from the signed-in screen, so it stays null in any test that does not call
	 * setUp() first.
	 */
	private PasDbService db;

	/** Two patients and a Mon-Fri 10:00-13:00 session of 15 minutes, the rows the patient and slot forms save. */
	private void setUp() {
		// Signs in first, because the database service is taken from the current screen, which is
		// cast to AbstractActivity.
		host.signIn();
		db = ((AbstractActivity) host.current()).getDbService();
		patient("RAM KUMAR", "9800000001");
		patient("SITA DEVI", "9800000002");
		slot("Morning", "10:00 AM", "01:00 PM");
	}

	private int patient(String name, String mob) {
		PatientBean p = new PatientBean();
		p.setName(name);
		p.setSex("M");
		p.setContactNo(mob);
		db.insertUpdatePatient(p);
		// The returned id is read back from the bean after the save.
		return p.getId();
	}

	private int slot(String title, String from, String to) {
		VisitHoursMasterBean v = new VisitHoursMasterBean();
		v.setTitle(title);
		v.setDay("0,1,2,3,4,5,6");
		v.setFromTime(from);
		v.setToTime(to);
		// With 10:00 AM to 01:00 PM and 15 minutes, the form offers rows such as 10:00 AM - 10:15
		// AM and 12:00 PM - 12:15 PM, which the tests tap.
		v.setDuration(15);
		v.setActive(true);
		db.insertUpdateSlot(v);
		return v.getId();
	}

	/** The next Monday after today. */
	private Calendar monday() {
		Calendar c = Calendar.getInstance();
		// Adds a day before the first check, so a run on a Monday gets the Monday a week later and
		// never today.
		do {
			c.add(Calendar.DATE, 1);
		} while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		return c;
	}

	/**
	 * Passes Calendar's 0-based month straight to the picker, unlike AppHost.date(), which takes
	 * 1-12 and subtracts one.
	 */
	private void pickDate(Calendar c) {
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		host.tap("OK");
	}

	/** Types into the patient box and taps the first row of its drop-down. */
	private void choosePatient(String name) throws Exception {
		// Fetches the box before typing, so the same view is used for the drop-down after type()
		// settles.
		AutoCompleteTextView box = (AutoCompleteTextView) host.find("pName1");
		host.type("pName1", name);
		box.showDropDown();
		// mPopup is a private field of AutoCompleteTextView, read by reflection to reach the
		// ListView of its drop-down.
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListView rows = ((ListPopupWindow) popup.get(box)).getListView();
		// Clicks row 0 with a view made by the adapter rather than one of the list's children.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0));
		host.settle();
	}

	private void fillForm(String name, Calendar day) throws Exception {
		host.tap("+");
		choosePatient(name);
		host.tap("Select Date");
		pickDate(day);
		host.tap("Select Clinical Session");
		host.tap("Morning");
		// Opens the slot choices; each caller then taps the slot it wants.
		host.tap("Select Timing");
	}

	/** Saves; back on the list unless refused (the host opens each started screen twice: spare forms are closed). */
	private void save() {
		// A new toast means the app refused the save and the form stays open. No new toast means
		// it saved, and toList() backs out of every form still open.
		int toasts = ShadowToast.shownToastCount();
		host.menu("Save");
		if (ShadowToast.shownToastCount() == toasts) {
			toList();
		}
	}

	private void toList() {
		// Loops because more than one form can be stacked, and stops on the first screen that is
		// not the form.
		while (host.current() instanceof AddPatientAppointmentActivity) {
			host.back();
		}
	}

	@Test
	public void twoPatientsAreBookedAndListedForTheirDate() throws Exception {
		setUp();
		host.tap("Appointments");
		Calendar mon = monday();
		fillForm("RAM", mon);
		host.tap("10:00 AM - 10:15 AM");
		save();
		assertEquals(PatientAppointmentListActivity.class, host.current().getClass());
		fillForm("SITA", mon);
		String t = host.texts();
		// The slot RAM took on that Monday is no longer offered to another patient on the same
		// date.
		assertFalse(t, t.contains("10:00 AM - 10:15 AM"));
		// noon is 12:00 PM
		host.tap("12:00 PM - 12:15 PM");
		save();

		// Choosing that Monday on the list should show both patients by mobile number and session.
		host.menu("Select Date");
		pickDate(mon);
		t = host.texts();
		assertTrue(t, t.contains("Mob no :9800000001") && t.contains("Mob no :9800000002"));
		assertTrue(t, t.contains("Session :Morning"));
		List<PatientAppointmentBean> booked = db.getPatientAppointment();
		assertEquals(2, booked.size());
		assertEquals("10:00 AM - 10:15 AM", booked.get(0).getFromTime());
		assertTrue(booked.get(1).isActive());

		host.tap("Mob no :9800000001");
		host.tap("Modify");
		t = host.texts();
		assertTrue(t, t.contains("Edit Slot") && t.contains("RAM KUMAR") && t.contains("10:00 AM - 10:15 AM"));
		// moved to another time on the same date: it does not count against itself
		host.tap("10:00 AM - 10:15 AM");
		host.tap("10:30 AM - 10:45 AM");
		save();
		// Still two rows, so modifying updated RAM's row rather than adding one.
		assertEquals(2, db.getPatientAppointment().size());
		assertEquals("10:30 AM - 10:45 AM", db.getPatientAppointment().get(0).getFromTime());
	}

	@Test
	public void bookingRefusedForABookedPatientAndWhenTheDoctorIsAway() throws Exception {
		setUp();
		NonAvailabilityBean away = new NonAvailabilityBean();
		Calendar mon = monday();
		away.setFromDate(mon.getTime());
		// The doctor is away from Monday to Wednesday (Monday plus 2). Thursday (Monday plus 3)
		// can be booked, while the later Monday booking is refused.
		mon.add(Calendar.DATE, 2);
		away.setToDate(mon.getTime());
		db.insertUpdateNonAvailability(away);
		host.tap("Appointments");
		host.tap("+");
		// Saving an empty form is refused with a toast and leaves the form open.
		save();
		assertEquals("Please Select Patient", ShadowToast.getTextOfLatestToast());
		toList();
		Calendar thu = monday();
		thu.add(Calendar.DATE, 3);
		fillForm("RAM", thu);
		host.tap("10:00 AM - 10:15 AM");
		save();
		fillForm("RAM", thu);
		host.tap("10:15 AM - 10:30 AM");
		// RAM already holds a Thursday slot, so a second slot on that date is refused.
		save();
		assertEquals("Appointment Already booked on this date", ShadowToast.getTextOfLatestToast());

		toList();
		fillForm("SITA", monday());
		host.tap("10:00 AM - 10:15 AM");
		save();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Doctor is unavailable from"));
		// Only RAM's first Thursday booking was saved.
		assertEquals(1, db.getPatientAppointment().size());
	}

	@Test
	public void listFiltersBySessionMarksShowAndCancels() {
		setUp();
		// Adds a second session, so the filter has two choices: RAM is booked in the first slot
		// saved (Morning) and SITA in Evening.
		int evening = slot("Evening", "05:00 PM", "08:00 PM");
		int ram = appointment(db.getAllPatient().get(0).getId(), db.getAllSlot().get(0).getId());
		int sita = appointment(db.getAllPatient().get(1).getId(), evening);
		host.tap("Appointments");
		assertTrue(host.texts().contains("Mob no :9800000002"));

		host.tap("Select Session");
		host.tap("Morning");
		String t = host.texts();
		assertTrue(t, t.contains("Mob no :9800000001") && !t.contains("Mob no :9800000002"));
		host.tap("Mob no :9800000001");
		host.tap("Show");
		assertTrue(db.getPatientAppointmentById(ram).isPatientShow());
		host.tap("Mob no :9800000001");
		assertTrue(host.texts().contains("No Show"));
		// Closes the dialog that the second tap opened, without choosing an item.
		ShadowDialog.getLatestDialog().cancel();
		// marking a show keeps the session filter
		assertFalse(host.texts().contains("Mob no :9800000002"));

		host.tap("Select Session");
		host.tap("Evening");
		host.tap("Mob no :9800000002");
		host.tap("Delete");
		// Yes confirms the delete. The row stays in the database but is marked inactive, as the
		// check on sita shows.
		host.tap("Yes");
		t = host.texts();
		assertTrue(t, t.contains("Mob no :9800000001") && !t.contains("Mob no :9800000002"));
		assertFalse(db.getPatientAppointmentById(sita).isActive());
	}

	@Test
	public void newPatientIsAddedFromTheBookingFormAndChosen() throws Exception {
		setUp();
		host.tap("Appointments");
		host.tap("+");
		// btnSavePatient is an id name, which AppHost matches as well as texts and hints.
		host.tap("btnSavePatient");
		host.type("Patient Name", "GITA RANI");
		host.type("txtPatientAge", "30");
		host.tap("Female");
		host.type("Contact No", "9800000003");
		// Saving the new patient returns to the booking form, where the new name can then be
		// chosen.
		host.menu("Save");
		assertEquals(AddPatientAppointmentActivity.class, host.current().getClass());
		choosePatient("GITA");
		assertTrue(host.texts(), host.texts().contains("GITA RANI"));
		assertEquals(3, db.getAllPatient().size());
	}

	/** Today's appointment as booking saves it. */
	private int appointment(int patientId, int slotId) {
		PatientAppointmentBean a = new PatientAppointmentBean();
		a.setPatientId(patientId);
		a.setVisitHoursId(slotId);
		// Dated today, so the list shows it right after Appointments is tapped, without a date
		// being chosen.
		a.setAppointmentDate(new Date());
		a.setFromTime("10:00 AM - 10:15 AM");
		a.setActive(true);
		db.insertUpdatePatientAppointment(a);
		return a.getId();
	}
}
