/*
 * Drives the appointment screens through AppHost as a user would. Each test signs in, opens
 * Appointments, then the Slots or Non Availability menu, fills forms by tapping labels and typing
 * into fields, and checks both the screen texts and the rows PasDbService returns. Time and date
 * pickers are answered by reading the latest dialog from ShadowDialog, setting its value and
 * tapping OK, so each picker must be opened by a tap just before time or date is called.
 */
package com.garvitro.rxtab.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.AddSlotActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.NonAvailabilityBean;
import com.garvitro.rxtab.model.VisitHoursMasterBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Visiting-hour slots and the doctor's non-availability, reached from the appointment list. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own host, shared
	 * only by that test's helpers.
	 */
	private final AppHost host = new AppHost();

	/**
	 * Reads the database through whichever screen is current, so that screen must be an
	 * AbstractActivity or the cast fails.
	 */
	private PasDbService db() {
		return ((AbstractActivity) host.current()).getDbService();
	}

	/**
	 * Days are picked before the times because the form refuses a time until days are chosen, as
	 * slotFormAsksForDaysBeforeTimes checks.
	 */
	private void addSlot(String title) {
		host.menu("Add");
		host.type("Session Title", title);
		host.tap("Select Days");
		for (String d : new String[] { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday" }) {
			host.tap(d);
		}
		host.tap("Ok");
		host.tap("btnFromTime");
		// 10 sets the From picker to 10:00, and 13 on the 24-hour clock later shows as 01:00 PM.
		time(10);
		host.tap("btnToTime");
		time(13);
		host.tap("Select Duration");
		host.tap("15 mins");
		host.menu("Save");
	}

	/**
	 * Acts on whichever TimePickerDialog was shown last, so it must follow the tap that opens it;
	 * minutes are always zero.
	 */
	private void time(int hour) {
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, 0);
		host.tap("OK");
	}

	@Test
	public void slotIsAddedAndAnotherOfTheSameTitleRefused() {
		host.signIn();
		host.tap("Appointments");
		host.menu("Slots");
		addSlot("Morning");
		// A list row joins the title, two spaces and the range written as "(10:00 AM -01:00 PM)",
		// so the expected strings keep that exact spacing.
		String t = host.texts();
		assertTrue(t, t.contains("Morning  (10:00 AM -01:00 PM)"));
		assertTrue(t, t.contains("Monday  Tuesday  Wednesday  Thursday  Friday"));
		assertTrue(t, t.contains("Duration : 15 Mins"));

		// A title that differs only in case is refused, so the form stays open and the database
		// still holds one slot.
		addSlot("MORNING");
		assertEquals(AddSlotActivity.class, host.current().getClass());
		assertEquals("Slot Title already exist", ShadowToast.getTextOfLatestToast());
		List<VisitHoursMasterBean> slots = db().getAllSlot();
		assertEquals(1, slots.size());
		// The five weekdays are stored as the numbers 1 to 5 joined by commas, with Monday as 1.
		assertEquals("1,2,3,4,5", slots.get(0).getDay());
		assertEquals("01:00 PM", slots.get(0).getToTime());
	}

	@Test
	public void slotFormAsksForDaysBeforeTimes() {
		host.signIn();
		host.tap("Appointments");
		host.menu("Slots");
		host.menu("Add");
		host.tap("btnFromTime");
		assertEquals("Please select Days First", ShadowToast.getTextOfLatestToast());
		host.tap("Select Days");
		// With no day ticked the day list stays empty, so Save is refused even though a title is
		// given.
		host.tap("Ok"); // no day ticked
		host.type("Session Title", "Morning");
		host.menu("Save");
		assertEquals("Please Select Day", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void slotIsModifiedThenDeleted() {
		host.signIn();
		host.tap("Appointments");
		host.menu("Slots");
		addSlot("Morning");
		// Tapping a row offers Modify and Delete.
		host.tap("Morning  (10:00 AM -01:00 PM)");
		host.tap("Modify");
		// The edit form opens filled in, with the saved 15-minute duration shown.
		assertTrue(host.texts(), host.texts().contains("Edit Slot") && host.texts().contains("15 min"));
		host.type("Session Title", "Forenoon");
		host.menu("Save");
		String t = host.texts();
		// Renaming replaces the row instead of adding one, so the old title is gone from the
		// screen.
		assertTrue(t, t.contains("Forenoon  (10:00 AM -01:00 PM)") && !t.contains("Morning"));

		host.tap("Forenoon  (10:00 AM -01:00 PM)");
		host.tap("Delete");
		// Deleting needs confirmation, and once confirmed it removes the row from both the list
		// and the database.
		host.tap("Yes");
		assertFalse(host.texts().contains("Forenoon"));
		assertEquals(0, db().getAllSlot().size());
	}

	@Test
	public void nonAvailabilityIsAddedAndListed() {
		host.signIn();
		host.tap("Appointments");
		host.menu("Non Availability");
		host.menu("Add");
		// Both dates come from the clock at run time, so the expected row text is built from these
		// same Calendar values in the dd-MM-yyyy display format.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, 3);
		Calendar to = Calendar.getInstance();
		to.add(Calendar.DATE, 5);
		host.tap("From Date");
		date(from);
		host.tap("To Date");
		date(to);
		host.menu("Save");
		String row = "From " + CommonUtils.formatDateForDisplay(from.getTime(), "dd-MM-yyyy") + " To "
				+ CommonUtils.formatDateForDisplay(to.getTime(), "dd-MM-yyyy");
		assertTrue(host.texts(), host.texts().contains(row));
		List<NonAvailabilityBean> away = db().getAllNonAvailability();
		assertEquals(1, away.size());
	}

	/**
	 * Calendar.MONTH is zero-based, the same base updateDate takes, so the month passes through
	 * unchanged.
	 */
	private void date(Calendar c) {
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		host.tap("OK");
	}
}
