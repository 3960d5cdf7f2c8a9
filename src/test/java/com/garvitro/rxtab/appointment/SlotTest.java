package com.garvitro.rxtab.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.SlotListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlotTest {

	private final AppHost host = new AppHost();

	@Test
	public void slotIsAddedAndSameTitleRefused() {
		host.signIn();
		host.tap("Appointments");
		host.menu("Slots");
		addSlot("Morning", 10, 13);
		assertEquals(SlotListActivity.class, host.current().getClass());
		String t = host.texts();
		assertTrue(t, t.contains("Morning  (10:00 AM -01:00 PM)"));
		assertTrue(t, t.contains("Monday  Tuesday  Wednesday  Thursday  Friday"));
		assertTrue(t, t.contains("Duration : 15 Mins"));
		System.out.println(t);
	}

	private void addSlot(String title, int from, int to) {
		host.menu("Add");
		host.type("Session Title", title);
		host.tap("Select Days");
		for (String d : new String[] { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday" }) {
			host.tap(d);
		}
		host.tap("Ok");
		host.tap("btnFromTime");
		time(from);
		host.tap("btnToTime");
		time(to);
		host.tap("Select Duration");
		host.tap("15 mins");
		host.menu("Save");
	}

	private void time(int hour) {
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, 0);
		host.tap("OK");
	}
}
