package com.garvitro.rxtab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.template.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/** The record-entry pager, opened from the pad's examination item (Patient Records, a patient, tab Prescription). */
@RunWith(RobolectricTestRunner.class)
public class TemplateDataTest {

	@Test
	public void setValueIsShownOnThePadAndSaved() {
		AppHost host = new AppHost();
		host.signIn();
		PasDbService db = ((RxTabApp) host.app()).getDbService(1);
		PatientBean p = new PatientBean();
		p.setName("RAVI KUMAR");
		p.setSex("M");
		db.insertUpdatePatient(p);
		host.tap("Patient Records");
		host.tap("RAVI KUMAR (M)");
		host.back(); // the patient's history, back to the patient's tabs
		host.tap("Prescription");
		PrescItem exam = ((RxTabApp) host.app()).getItemById(108004);
		// the pad's item header puts the words of a long label on lines of their own
		host.tap(exam.getLbl().length() > 8 ? exam.getLbl().replace(" ", "\n") : exam.getLbl());
		host.tap("Set");
		host.tap("Done");
		assertTrue(host.texts(), host.texts().contains("0/0mmHg"));
		host.back(); // leaving the patient's tabs saves the pad
		assertEquals("BP 0/0mmHg", db.findTodaysPrescriptionByPatientId(p.getId(), new Date()).getNote(exam).getNotes());
	}

	@Test
	public void aChoiceAfterItsPrefixIsReadBackAsWritten() {
		Template t = Template.create("Pulse#Rhythm ?O[Regular,Irregular]#?N[3]bpm");
		t.setValues(Arrays.asList("Irregular", "72"));
		String written = t.toValueString();
		t.reset();
		assertTrue(t.assignValue(written));
		assertEquals(written, t.toValueString());
	}
}
