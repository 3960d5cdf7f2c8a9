/*
 * Drives the prescription screen end to end under Robolectric through Host, a subclass of AppHost
 * that taps, types and picks by visible text or view key. Each test checks the screen texts, the
 * saved rows read back through the database service, or a printed PDF. Most tests start from
 * signedIn, which seeds one patient and one active fee service, and reach the screen through
 * openPrescription. Host.settle drains the main looper and moves every started intent that has no
 * component into the outside list. Print tests can then read that intent and the written file.
 * Each test builds its own Host, so no state is shared between tests.
 */
package com.garvitro.rxtab.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.AttachmentViewActivity;
import com.garvitro.rxtab.activity.HistoryActivity;
import com.garvitro.rxtab.activity.MainActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.db.mapper.IdValueMapper;
import com.garvitro.rxtab.fragement.GeneralExaminationFragment;
import com.garvitro.rxtab.fragement.RxFragment;
import com.garvitro.rxtab.fragement.RxTemplateMedicineFragment;
import com.garvitro.rxtab.fragement.RxTreatmentMedicineFragment;
import com.garvitro.rxtab.fragement.SelectPlanServiceFragment;
import com.garvitro.rxtab.fragement.TreatmentFeesFragment;
import com.garvitro.rxtab.fragement.TreatmentNotesFragment;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PlanServicesBean;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RxTemplateBean;
import com.garvitro.rxtab.model.RxTemplateMedcineBean;
import com.garvitro.rxtab.model.ServiceBean;
import com.garvitro.rxtab.model.TreatmentMedicine;
import com.garvitro.rxtab.model.TreatmentNotesBean;
import com.garvitro.rxtab.model.TreatmentPlanBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** The prescription screen (tabs Rx, Vitals, Notes, Fees) and its printing. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest {

	/**
	 * AppHost as the start command has it, and: the screen is the last dialog still showing (a picker closed over a
	 * form leaves the form), a tap on a text inside a clickable row (a tab) clicks the row, and pages handed to other
	 * apps (no component, e.g. a PDF to view) are kept in {@link #outside}.
	 */
	static class Host extends AppHost {
		/**
		 * Only settle adds to this list, in the order the intents were started; the print test
		 * reads its last entry.
		 */
		final List<Intent> outside = new ArrayList<>();

		@Override
		public View screen() {
			View top = super.screen();
			// A top view whose class is a popup window is returned before the dialog search, so a
			// menu shown over a dialog stays reachable.
			if (top.getClass().getName().startsWith("android.widget.PopupWindow")) {
				return top; // a pop-up menu over the dialog
			}
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Scans from the newest shown dialog back to the oldest and takes the first one still
			// showing. For example, a form opened and then a picker closed over it gives the
			// form's decor view.
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (shown.get(i).isShowing()) {
					return shown.get(i).getWindow().getDecorView();
				}
			}
			// With no dialog showing, the current activity's window is the screen.
			return current().getWindow().getDecorView();
		}

		@Override
		public void tap(String key) {
			View v = find(key);
			View p = v;
			// Climbs the parents until one is clickable, stopping at the root or at an AdapterView
			// so that list rows still go through the inherited tap.
			while (!p.isClickable() && p.getParent() instanceof View && !(p.getParent() instanceof AdapterView)) {
				p = (View) p.getParent();
			}
			// performClick is used only when an ancestor is the clickable view. A view that is
			// itself clickable, or has no clickable ancestor below the stop, goes to the inherited
			// tap.
			if (p != v && p.isClickable()) {
				p.performClick();
				settle();
			} else {
				super.tap(key);
			}
		}

		@Override
		public Activity settle() {
			// The looper is idled first so that the starts it queues are recorded before the
			// intent queue is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent i;
			// peek looks at the next started intent before get removes it. An intent that has a
			// component stays queued for the inherited settle, and each one without a component is
			// moved into outside.
			while ((i = shadowOf(app()).peekNextStartedActivity()) != null && i.getComponent() == null) {
				outside.add(shadowOf(app()).getNextStartedActivity());
			}
			return super.settle();
		}

		PasDbService db() {
			// All seeding and database checks in this class go through this one call.
			return ((RxTabApp) app()).getDbService(1);
		}

		/** Types into the field that follows a label on the same row (the vitals' fields have no hint). */
		void typeAfter(String label, String text) {
			View lbl = find(label);
			ViewGroup row = (ViewGroup) lbl.getParent();
			// Only siblings after the label in its parent row are searched. The first EditText
			// gets the text, and a label with no field after it fails the test.
			for (int i = row.indexOfChild(lbl) + 1; i < row.getChildCount(); i++) {
				if (row.getChildAt(i) instanceof EditText) {
					((EditText) row.getChildAt(i)).setText(text);
					settle();
					return;
				}
			}
			throw new AssertionError("No field after " + label);
		}

		/** Turns a picker to the value showing the given text, as a user scrolls it. */
		void pick(String picker, String shown) {
			NumberPicker p = (NumberPicker) find(picker);
			String[] values = p.getDisplayedValues();
			// A displayed value at index i maps to the picker value minimum + i: with minimum 1
			// and values 1, 2, 3, the text "2" sets value 2. This method does not call settle.
			for (int i = 0; values != null && i < values.length; i++) {
				if (values[i].equals(shown)) {
					p.setValue(p.getMinValue() + i);
					return;
				}
			}
			// With no displayed values, or no match among them, the text is parsed as the value
			// itself, so a non-numeric text throws NumberFormatException.
			p.setValue(Integer.parseInt(shown));
		}

		File pdf(String name) {
			// Print output is looked up by file name in the app's Pas directory.
			return new File(RxTabApp.getPasDir(), name);
		}
	}

	/** Signs in and gives the clinic a patient and a fee service. */
	static Host signedIn() {
		Host host = new Host();
		host.signIn();
		PatientBean p = new PatientBean();
		p.setName("RAVI KUMAR");
		p.setSex("M");
		p.setContactNo("9800000002");
		// The name and sex make up the row text "NAME (M)" that openPrescription taps.
		host.db().insertUpdatePatient(p);
		ServiceBean s = new ServiceBean();
		s.setName("Consultation");
		s.setActive(true);
		// The fee tests read this service back as the first service, and
		// writesAndSavesAPrescription expects it on the first fee line.
		host.db().insertUpdateService(s);
		return host;
	}

	static PatientBean patient(Host host) {
		// The tests here seed a single patient, and this returns the first patient row.
		return host.db().getAllPatient().get(0);
	}

	/** An active PARACETAMOL tablet in the medicine list. */
	static MedicineBean paracetamol(Host host) {
		MedicineBean m = new MedicineBean();
		m.setMedicineName("PARACETAMOL");
		m.setMedicineType(MedicineType.TAB);
		m.setActive(true);
		// Callers read getId from the returned bean, so they rely on the insert setting the id on
		// it.
		host.db().insertUpdateMedicine(m);
		return m;
	}

	/** Home, Prescription, then the patient picked in the patient list. */
	static void openPrescription(Host host) {
		host.tap("Prescription");
		host.tap("Search");
		host.tap("RAVI KUMAR (M)");
		// Fails at once if the patient pick opened some other screen, so the later steps do not
		// run on the wrong one.
		assertEquals(PrescriptionActivity.class, host.current().getClass());
	}

	/** The Notes tab's Diagnosis "Viral fever". */
	static void addDiagnosis(Host host) {
		// A prescription saves only with medicines, vitals or notes (see
		// anEmptyPrescriptionIsNotSaved), so the tests that only need a save add this note.
		host.tap("Notes");
		host.tap("Select Notes Type");
		host.tap("Diagnosis");
		host.type("Note", "Viral fever");
		host.tap("Add");
	}

	/** Types the start of a note and picks the first template the note field suggests. */
	static void pickFirstSuggestion(Host host, String typed) {
		host.type("Note", typed);
		// The popup's list is taken from the private mPopup field of the AutoCompleteTextView. Its
		// row 0 is built from the adapter and clicked with the adapter's item id, as a user's tap
		// on the first suggestion.
		AutoCompleteTextView note = (AutoCompleteTextView) host.find("txtNode");
		note.showDropDown();
		ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(note, "mPopup")).getListView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0));
		host.settle();
	}

	static String pdfText(File pdf) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the binary parts of the PDF decode without
		// error and the plain text in its streams can be searched.
		return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void writesAndSavesAPrescription() {
		Host host = signedIn();
		// This template, text Fever, is the one the Complaints suggestion picks later; it is saved
		// as the first note below.
		host.db().insertUpdateTemplate(108001, null, "Fever");
		openPrescription(host);
		// Rx: no medicine yet, so the first is created on the way
		host.tap("Add Medicine");
		host.tap("OK");
		host.type("txtMedName", "PARACETAMOL");
		host.tap("txtMedType");
		host.tap("CAP");
		host.tap("OK");
		// Dose 2 and duration 5 are stored as given. Morning and Night become the frequency
		// 1-0-0-1 and Noon alone becomes 0-1-0-0, one position per time slot.
		host.pick("numDose", "2");
		host.pick("numDuration", "5");
		host.tap("Morning");
		host.tap("Night");
		host.tap("OK");
		// a second one, added from the medicine list; a line without a frequency is refused
		host.tap("Add Medicine");
		host.tap("Add New");
		host.type("txtMedName", "AMOXICILLIN");
		host.tap("txtMedType");
		host.tap("Aplicaps");
		host.tap("OK");
		host.tap("OK");
		// The OK with no frequency ticked is refused with this toast. The new medicine stays in
		// the list, so the next Add Medicine finds it by name and type.
		assertEquals("Please select any of the frequency", ShadowToast.getTextOfLatestToast());
		host.tap("Add Medicine");
		host.tap("AMOXICILLIN ( Aplicaps )");
		host.pick("numDuration", "3");
		host.tap("Noon");
		host.tap("OK");
		host.tap("Done");
		// The second line is listed as its number, then the type, then the name.
		assertTrue(host.texts(), host.texts().contains("2. Aplicaps - AMOXICILLIN"));
		host.tap("Vitals");
		host.typeAfter("WEIGHT", "70");
		host.typeAfter("HEIGHT", "170");
		addDiagnosis(host);
		// a suggestion of the Complaints templates
		host.tap("txtTemplate");
		host.tap("Complaints");
		pickFirstSuggestion(host, "Fe");
		host.tap("Fees");
		host.type("txtFees", "300");
		host.tap("Save");

		assertEquals(HistoryActivity.class, host.current().getClass());
		// the history lists every vitals note under the item labelled Vitals
		assertTrue(host.texts(), host.texts().contains("Vitals: \nWEIGHT 70kg\nHEIGHT 170cm"));
		PasDbService db = host.db();
		// Looked up by patient id and today's date, which is the day the screen saved it.
		PrescriptionBean saved = db.findTodaysPrescriptionByPatientId(patient(host).getId(), new java.util.Date());
		List<PrescMedicine> meds = saved.getPrescMedicines();
		assertEquals(2, meds.size());
		assertEquals("PARACETAMOL", meds.get(0).getMedicine().getMedicineName());
		assertEquals("2", meds.get(0).getDose());
		assertEquals("1-0-0-1", meds.get(0).getFreq());
		assertEquals(Integer.valueOf(5), meds.get(0).getDuration());
		assertEquals("0-1-0-0", meds.get(1).getFreq());
		List<String> notes = new ArrayList<>();
		for (PatientNoteData n : saved.getPatientNotes()) {
			notes.add(n.getCodeTypeId() + ":" + n.getNotes() + ":" + n.getValue1());
		}
		// The notes come back in this order: the template, the diagnosis, then the two vitals.
		// Each vital keeps its number in value1; for example WEIGHT typed as 70 is stored as
		// "WEIGHT 70kg" with value1 70.
		assertEquals("[108001:Fever:null, 108003:Viral fever:null, 108004:WEIGHT 70kg:70, 108004:HEIGHT 170cm:170]", notes.toString());
		FeesDetail fee = saved.getReference().getBreakup().get(0);
		assertEquals("Consultation 300", fee.getService() + " " + fee.getFees());
		// The save also queued one sync row of type prescription; its object_id must be the saved
		// prescription's id.
		Collection<IdValue> queued = db.executeSelect("select object_id, type from sync where type = ?",
				new String[] { "prescription" }, new IdValueMapper());
		assertEquals(saved.getId().intValue(), queued.iterator().next().getId());
		// saved at the clinic's location, so the Location Report lists it there
		assertEquals("CITY CLINIC", db.executeSelect("select p._id, l.name from prescription p join location l on l._id = p.location_id",
				new String[0], new IdValueMapper()).iterator().next().getValue().toUpperCase());
		// Back on the home screen, which lists the Location Report entry.
		host.back();
		host.tap("Location Report");
		assertTrue(host.texts(), host.texts().contains("CITY CLINIC"));
	}

	/** A Complaints template with three blanks, picked from the suggestions and filled in, keeps its text after them. */
	@Test
	public void aFilledInTemplateKeepsItsTextAfterTheThirdBlank() {
		Host host = signedIn();
		// Each question mark is one blank, filled later through the three placeholder fields.
		host.db().insertUpdateTemplate(108001, null, "Fever ? days with ? and ? since morning");
		openPrescription(host);
		host.tap("Notes");
		host.tap("Select Notes Type");
		host.tap("Complaints");
		pickFirstSuggestion(host, "Fe");
		host.type("txtPlaceHolder1", "3");
		host.type("txtPlaceHolder2", "cough");
		host.type("txtPlaceHolder3", "cold");
		host.tap("OK");
		// The blanks are replaced in order, and the text after the third blank is kept.
		assertTrue(host.texts(), host.texts().contains("Fever 3 days with cough and cold since morning"));
	}

	@Test
	public void theRxTabsMedicinesMenuEditsAndDeletesAMedicine() {
		Host host = signedIn();
		MedicineBean m = paracetamol(host);
		openPrescription(host);
		host.menu("Medicines");
		host.longTap("PARACETAMOL TAB");
		host.tap("Edit");
		host.type("txtMedName", "PARACETAMOL 500");
		host.tap("Save & Exit");
		// Checked by id, so the edit must change the same row and not add a new one.
		assertEquals("PARACETAMOL 500", host.db().getMedicineById(m.getId()).getMedicineName());
		host.menu("Medicines");
		host.longTap("PARACETAMOL 500 TAB");
		host.tap("Delete");
		host.tap("Yes");
		// After the confirmed delete, no medicine is left.
		assertTrue(host.db().getAllMedicine().isEmpty());
	}

	@Test
	public void aFeeTypedBeforeAReferralIsPickedIsSaved() {
		Host host = signedIn();
		openPrescription(host);
		host.tap("Fees");
		host.type("txtFees", "400");
		host.tap("txtRefBy"); // no contact yet: the contact form opens and the new contact is picked
		host.type("Name", "DR SHAH");
		host.tap("OK");
		// The fee typed before the contact form opened is still there afterwards, shown with the
		// paid mark next to the picked contact.
		assertTrue(host.texts(), host.texts().contains("400\n(x) Paid") && host.texts().contains("DR SHAH"));
		addDiagnosis(host);
		host.tap("Save");
		PrescriptionBean saved = host.db().findTodaysPrescriptionByPatientId(patient(host).getId(), new java.util.Date());
		// The fee and the referrer id both reach the saved reference.
		assertEquals(400, saved.getReference().getFees().intValue());
		assertNotNull(saved.getReference().getRefFromId());
	}

	@Test
	public void theRxTabsTemplatesMenuPrescribesATemplatesMedicines() {
		Host host = signedIn();
		MedicineBean m = paracetamol(host);
		RxTemplateMedcineBean line = new RxTemplateMedcineBean();
		line.setMedicineId(m.getId());
		// The line's frequency, duration and other text are expected back on the prescription line
		// as freq, duration and instruction.
		line.setFrequency("1-0-1");
		line.setDuration("5");
		line.setOther("AFTER FOOD");
		RxTemplateBean tmpl = new RxTemplateBean();
		tmpl.setName("Fever");
		tmpl.addmedicine(line);
		host.db().insertUpdateRxTemplate(tmpl);
		openPrescription(host);
		host.menu("Templates");
		host.tap("Fever");
		host.tap("PARACETAMOL");
		// The test reads this same list after each tap, so it relies on getCurrentBean returning
		// the live list.
		List<PrescMedicine> meds = ((PrescriptionActivity) host.current()).getCurrentBean().getPrescMedicines();
		// unticking takes the medicine off again
		host.tap("PARACETAMOL");
		assertTrue(meds.isEmpty());
		host.tap("PARACETAMOL");
		host.tap("OK");
		// Ticked again and confirmed with OK, the line carries all of the template line's values.
		assertEquals("PARACETAMOL 1-0-1 5 AFTER FOOD", meds.get(0).getMedicine().getMedicineName() + " " + meds.get(0).getFreq() + " " + meds.get(0).getDuration() + " " + meds.get(0).getInstruction());
	}

	/** A plan's note of the Advice type. */
	static TreatmentNotesBean drinkWater() {
		TreatmentNotesBean note = new TreatmentNotesBean();
		note.setCodeTypeId(108006);
		note.setNotes("Drink water");
		return note;
	}

	/** A plan's fee service, Consultation at 500. */
	static Map<String, List<PlanServicesBean>> consultation(Host host) {
		PlanServicesBean fee = new PlanServicesBean();
		// Uses the first service, the one signedIn inserted, so the plan's fee line points at an
		// existing service id.
		fee.setServiceId(host.db().getAllService().get(0).getId());
		fee.setServiceName("Consultation");
		fee.setValue(500);
		// Keyed by "Fees", which is the map shape these plan fragments take.
		return Collections.singletonMap("Fees", Collections.singletonList(fee));
	}

	/** A picking dialog the system makes anew when the screen turns has lost what it was shown with: it closes. */
	@Test
	public void aPickingDialogMadeAnewByATurnCloses() {
		Host host = signedIn();
		MedicineBean m = paracetamol(host);
		RxTemplateMedcineBean line = new RxTemplateMedcineBean();
		line.setMedicineId(m.getId());
		line.setMedicineName("PARACETAMOL");
		TreatmentMedicine med = new TreatmentMedicine();
		med.setMedicine(m);
		// Each function builds one plan or template fragment for the screen it is given, with null
		// as the last argument; shown holds that fragment's expected text at the same index.
		List<Function<AbstractActivity, DialogFragment>> dialogs = Arrays.asList(
				a -> RxTemplateMedicineFragment.createInstance(Collections.singletonMap("TAB", Collections.singletonList(line)), a, null),
				a -> RxTreatmentMedicineFragment.createInstance("Fever", Collections.singletonList(med), a, null),
				a -> TreatmentNotesFragment.createInstance("Advice", Collections.singletonList(drinkWater()), a, null),
				a -> TreatmentFeesFragment.createInstance(consultation(host), a, null),
				a -> SelectPlanServiceFragment.createInstance(consultation(host), a, null));
		String[] shown = { "PARACETAMOL", "PARACETAMOL", "Drink water", "Consultation", "Consultation" };
		openPrescription(host);
		for (int i = 0; i < shown.length; i++) {
			AbstractActivity screen = (AbstractActivity) host.current();
			// Shown with the tag MSG. After settle the expected text must be on screen, and after
			// rotate it must be gone.
			screen.showDialog(dialogs.get(i).apply(screen), "MSG");
			host.settle();
			assertTrue(host.texts(), host.texts().contains(shown[i]));
			host.rotate();
			assertFalse(host.texts(), host.texts().contains(shown[i]));
		}
	}

	@Test
	public void untickingAPlansNoteOrFeeTakesItOffAgain() {
		Host host = signedIn();
		openPrescription(host);
		PrescriptionActivity screen = (PrescriptionActivity) host.current();
		screen.showDialog(TreatmentNotesFragment.createInstance("Advice", Collections.singletonList(drinkWater()), screen, null), "MSG");
		host.settle();
		// The first tap adds the note to the current bean and the second tap removes it again.
		host.tap("Drink water");
		assertEquals("Drink water", screen.getCurrentBean().getPatientNotes().get(0).getNotes());
		host.tap("Drink water");
		assertTrue(screen.getCurrentBean().getPatientNotes().isEmpty());
		screen.showDialog(SelectPlanServiceFragment.createInstance(consultation(host), screen, null), "MSG");
		host.settle();
		// The fee line behaves the same way: ticking adds one breakup line and unticking leaves
		// the breakup empty.
		host.tap("Consultation");
		assertEquals(1, screen.getCurrentBean().getReference().getBreakup().size());
		host.tap("Consultation");
		assertTrue(screen.getCurrentBean().getReference().getBreakup().isEmpty());
	}

	/** A plan saved without services, picked from the options, is told to have none. */
	@Test
	public void aPlanWithoutServicesIsToldSo() {
		Host host = signedIn();
		TreatmentPlanBean plan = new TreatmentPlanBean();
		plan.setName("Root Canal");
		plan.setActive(true);
		// Saved with no services at all.
		host.db().insertUpdateTreatmentPlanSync(plan);
		openPrescription(host);
		host.tap("btnFloating");
		host.tap("Treatment Plan");
		host.tap("Root Canal");
		// Picking such a plan gives this toast.
		assertEquals("No Medicines Found", ShadowToast.getTextOfLatestToast());
	}

	/** The tabbed prescription page (General Examination, Rx, Other, Fees) opens on its first tab's page. */
	@Test
	public void theTabbedPrescriptionPageOpensOnGeneralExamination() {
		Host host = signedIn();
		host.tap("Prescription");
		Bundle args = new Bundle();
		// The fragment is given the patient id under the pId key.
		args.putInt("pId", patient(host).getId());
		((AbstractActivity) host.current()).openFragment(android.R.id.content, RxFragment.class, args, "Rx");
		host.settle();
		// The fragment under the tab host's content frame must be the first tab's page.
		assertTrue(((AbstractActivity) host.current()).getSupportFragmentManager()
				.findFragmentById(android.R.id.tabcontent) instanceof GeneralExaminationFragment);
	}

	@Test
	public void aPictureAttachedHereShowsTodayInTheGallery() throws Exception {
		Host host = signedIn();
		openPrescription(host);
		host.tap("btnFloating");
		host.tap("Attachments");
		File picture = new File(host.app().getCacheDir(), "xray.png");
		// Three bytes are enough to attach the file; its content is never checked.
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		host.pick(picture);
		host.back();
		host.tap("patientDetail"); // the header's own "Attachments"
		host.tap("Attachments");
		host.pick(picture);
		host.start(AttachmentViewActivity.class); // the home screen's "Attachments"
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		String gallery = host.texts();
		assertTrue(gallery, gallery.contains("RAVI KUMAR attch On " + today));
		// Counts every "attch On " entry and the entries dated today. Equal counts mean every
		// attachment is dated today; for example, two entries of which two are today give 2 == 2.
		assertEquals(gallery, gallery.split("attch On ").length - 1, gallery.split("attch On " + today).length - 1);
	}

	@Test
	public void aFollowUpPickedOnThePrescriptionScreenIsPrintedAndSaved() throws Exception {
		Host host = signedIn();
		openPrescription(host);
		host.tap("btnFloating");
		host.tap("Follow Up");
		// Picked as year, month, day; the print shows it as 12-01-2027.
		host.date(2027, 1, 12);
		host.tap("OK");
		// Leaves the date dialog, so the Notes tab can be used.
		host.back();
		addDiagnosis(host);
		host.menu("Print");
		host.tap("Print");
		String text = pdfText(host.pdf("prescription.pdf"));
		assertTrue(text, text.contains("Follow Up on 12-01-2027"));
		host.tap("patientDetail");
		// The follow-up is changed from the header dialog to the 20th and saved, and the next
		// screen shows the short date form.
		host.tap("btnDialogFollowUp");
		host.date(2027, 1, 20);
		host.tap("OK");
		host.tap("Save");
		assertTrue(host.texts(), host.texts().contains("Followup :1/20/27"));
	}

	@Test
	public void theFloatingButtonOpensTheOptionsDialog() {
		Host host = signedIn();
		openPrescription(host);
		host.tap("btnFloating");
		// The options dialog lists Treatment Plan, and its History entry opens the patient's
		// history.
		assertTrue(host.texts(), host.texts().contains("Treatment Plan"));
		host.tap("History");
		assertEquals(HistoryActivity.class, host.current().getClass());
		assertTrue(host.texts(), host.texts().contains("History of RAVI KUMAR"));
	}

	@Test
	public void anEmptyPrescriptionIsNotSaved() {
		Host host = signedIn();
		openPrescription(host);
		host.tap("Save");
		// Saving with no medicines, vitals or notes gives this toast, and the screen stays open.
		assertEquals("Please Enter either Medicines or Vitals or Notes ", ShadowToast.getTextOfLatestToast());
		assertEquals(PrescriptionActivity.class, host.current().getClass());
		// Nothing was written for today.
		assertEquals(null, host.db().findTodaysPrescriptionByPatientId(patient(host).getId(), new java.util.Date()));
		// Edit Patient from the header replaces the screen; saving leaves no empty prescription behind
		host.tap("patientDetail");
		host.tap("Edit Patient");
		host.type("txtPatientAge", "40");
		// The patient form saves from its menu.
		host.menu("Save");
		assertEquals(MainActivity.class, host.current().getClass());
	}

	@Test
	public void printsThePrescriptionToAPdf() throws Exception {
		Host host = signedIn();
		// Saved straight into the database with two lines, so the print has today's prescription
		// without going through the Rx tab.
		PrescriptionBean today = new PrescriptionBean();
		today.setPatientDetail(patient(host));
		today.setVisitDate(new java.util.Date());
		for (String name : new String[] { "PARACETAMOL", "CETIRIZINE" }) {
			MedicineBean m = new MedicineBean();
			m.setMedicineName(name);
			m.setMedicineType(MedicineType.TAB);
			host.db().insertUpdateMedicine(m);
			PrescMedicine line = new PrescMedicine();
			line.setMedicine(m);
			line.setFreq("1-0-1");
			line.setDuration(3);
			today.addMedicine(line);
		}
		host.db().insertUpdatePrescriptionNew(today);
		openPrescription(host);
		host.menu("Print");
		host.tap("Print");

		// The PDF view request is the last intent without a component that settle moved into
		// outside.
		Intent view = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File pdf = host.pdf("prescription.pdf");
		assertEquals(pdf.getAbsolutePath(), view.getData().getPath());
		String text = pdfText(pdf);
		// Strings in the PDF text appear in parentheses, so the patient name is matched together
		// with them.
		assertTrue(text, text.startsWith("%PDF") && text.contains("(RAVI KUMAR)"));
		assertTrue(text, text.contains("PARACETAMOL") && text.contains("CETIRIZINE"));
	}
}
