/*
 * Tests the patient form after setUp signs the host in: a new patient from the list's "+" and an
 * edit of a seeded one opened by patient id. Each save is checked through Robolectric's latest
 * toast and through patients(), which counts the stored patients, and then through the fields read
 * back from the database.
 */
package com.garvitro.rxtab.patient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.PatientEditActivity;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientSearchParameter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The patient form: a new patient from the list, and an edit of a stored one. */
@RunWith(RobolectricTestRunner.class)
public class PatientEditTest {

	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		host.signIn();
	}

	/**
	 * Runs the criteria search with a new PatientSearchParameter, and the tests expect this to
	 * count every stored patient; the cursor is closed before returning.
	 */
	private int patients() {
		Cursor rs = PatientListTest.db(host).selPatientByCriteria(new PatientSearchParameter());
		int n = rs.getCount();
		rs.close();
		return n;
	}

	@Test
	public void newPatientIsRefusedWithoutANameThenSaved() {
		host.tap("Patients");
		host.tap("+");
		host.menu("Save");
		assertEquals("Please Fill Name", ShadowToast.getTextOfLatestToast());
		// A save without a name stores nothing.
		assertEquals(0, patients());

		host.type("Patient Name", "Ram Kumar");
		host.type("txtPatientAge", "40");
		host.tap("Male");
		host.type("Contact No", "9800000001");
		host.type("Address", "MG Road");
		host.type("Email", "ram@mg-clinic.in");
		host.menu("Save");
		assertEquals("Patient Information saved", ShadowToast.getTextOfLatestToast());
		assertEquals(1, patients());
		// The first patient stored in a fresh database is found by id 1.
		PatientBean p = PatientListTest.db(host).findPatientById(1);
		// The name is typed in mixed case and comes back upper case.
		assertEquals("RAM KUMAR", p.getName());
		assertEquals("M", p.getSex());
		// The form takes an age and stores a birth year: an age of 40 in 2025 gives 1985.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 40, (int) p.getBirthYear());
		assertEquals("9800000001", p.getContactNo());
		assertEquals("MG Road", p.getAddress());
		assertEquals("ram@mg-clinic.in", p.getEmail());
		assertEquals("", p.getBloodGroup()); // none picked: the button's label is a hint, not the value
	}

	@Test
	public void editKeepsThePatientAndRefusesAShortContact() {
		// seed stores two patients and returns RAM KUMAR, so the count stays at 2 only if the edit
		// updates him in place.
		PatientBean ram = PatientListTest.seed(host);
		// as the prescription's patient pop-up opens the form
		host.start(new Intent(host.app(), PatientEditActivity.class).putExtra("pId", ram.getId()));
		assertEquals("RAM KUMAR", ((TextView) host.find("txtName")).getText().toString());

		// Five digits are below the 8 to 12 digit rule; 9812345678 has 10 and passes.
		host.type("Contact No", "12345");
		host.menu("Save");
		assertEquals("Contact number Length should be between 8 - 12 digit", ShadowToast.getTextOfLatestToast());
		host.type("Contact No", "9812345678");
		host.tap("Blood Group");
		host.tap("B+");
		host.menu("Save");
		assertEquals("Patient Information saved", ShadowToast.getTextOfLatestToast());
		// Still two patients: the edit changed the stored row and added none.
		assertEquals(2, patients());
		assertEquals("9812345678", PatientListTest.db(host).findPatientById(ram.getId()).getContactNo());
		assertEquals("B+", PatientListTest.db(host).findPatientById(ram.getId()).getBloodGroup());
	}
}
