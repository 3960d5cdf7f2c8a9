/*
 * Adds, modifies and deletes a treatment plan from Settings, and checks that a plan without a name
 * is refused. On its first call, detected by there being no current activity, openPlans signs in
 * and seeds a fee service, a tablet and a note template. It then backs out to SettingActivity and
 * opens the list, so it can be called again between steps. Each stage is checked against
 * selTreatementPlan and findTreatementPlanById as well as the screen.
 */
package com.garvitro.rxtab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.SettingActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.model.ServiceBean;
import com.garvitro.rxtab.model.TreatmentPlanBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Treatment plans, from Settings; the fee service, the medicine and the note are in the masters beforehand. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class TreatmentPlanTest {

	private final AppHost host = new AppHost();

	private PasDbService db() {
		return ((RxTabApp) host.app()).getDbService(1);
	}

	/** Signs in, puts a fee service and a medicine in the masters and opens the plan list from Settings. */
	private void openPlans() {
		// No current activity means nothing has run yet; later calls skip sign-in and seeding, so
		// the masters are inserted once.
		if (host.current() == null) {
			host.signIn();
			ServiceBean fee = new ServiceBean();
			fee.setName("Consultation");
			fee.setActive(true);
			db().insertUpdateService(fee);
			MedicineBean med = new MedicineBean();
			med.setMedicineName("PARACETAMOL");
			med.setMedicineType(MedicineType.TAB);
			med.setActive(true);
			db().insertUpdateMedicine(med);
			RxItemTmpl note = new RxItemTmpl();
			// Item id 108006 places the template where choosing Advice as the notes type lists it.
			note.setItemId(108006);
			note.setTemplate("Drink water");
			note.setActive(true);
			db().insertUpdateRxTemplate(note);
			host.tap("Settings");
		}
		// Backs out until Settings is current, whatever screen the previous step left open.
		while (!(host.current() instanceof SettingActivity)) {
			host.back();
		}
		host.tap("Treatment Plans");
	}

	@Test
	public void planIsAddedModifiedAndDeleted() {
		openPlans();
		host.tap("floatingPlus");
		host.type("txtPlanName", "Root Canal");
		host.type("txtFees", "500");
		host.tap("Add Medicine");
		host.tap("PARACETAMOL ( TAB )");
		// Morning is the chosen frequency; it later reads "1 tab MORNING FOR 1 Day".
		host.tap("Morning");
		host.tap("OK");
		host.tap("Done");
		host.tap("Select Notes Type");
		host.tap("Advice");
		host.tap("Add Note");
		host.tap("Drink water");
		host.menu("Save Treatment Plan");
		TreatmentPlanBean plan = db().selTreatementPlan().get(0);
		assertEquals("Root Canal", plan.getName());
		// The fee typed in txtFees becomes the first plan service's value, 500.
		assertEquals(500, (int) plan.getPlanServicesBean().get(0).getValue());
		assertEquals("PARACETAMOL", plan.getPrescribedMedicines().get(0).getMedicine().getMedicineName());
		assertEquals("Drink water", plan.getPatientNotes().get(0).getNotes());

		openPlans();
		host.tap("Root Canal");
		host.tap("Modify");
		assertTrue(host.texts(), host.texts().contains("1 tab MORNING FOR 1 Day"));
		host.type("txtPlanName", "Root Canal Therapy");
		// The fee field is found by its current text, 500.
		host.type("500", "700");
		host.tap("Drink water");
		host.type("Drink water", "Drink warm water");
		host.tap("OK");
		host.tap("btnSavePlan");
		plan = db().findTreatementPlanById(plan.getId());
		assertEquals("Root Canal Therapy", plan.getName());
		assertEquals(700, (int) plan.getPlanServicesBean().get(0).getValue());
		assertEquals("Drink warm water", plan.getPatientNotes().get(0).getNotes());
		// There is still one plan, so modifying updated the row in place.
		assertEquals(1, db().selTreatementPlan().size());

		openPlans();
		host.tap("Root Canal Therapy");
		host.tap("Delete");
		host.tap("Yes");
		assertTrue(db().selTreatementPlan().isEmpty());
	}

	@Test
	public void planWithoutNameIsRefused() {
		openPlans();
		host.tap("floatingPlus");
		host.type("txtFees", "500");
		// Saving without a name shows a toast and inserts nothing.
		host.tap("btnSavePlan");
		assertEquals("Please enter name first", ShadowToast.getTextOfLatestToast());
		assertTrue(db().selTreatementPlan().isEmpty());
	}
}
