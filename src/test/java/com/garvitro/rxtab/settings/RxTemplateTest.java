/*
 * Builds an Rx template of two medicines from Settings through the UI and checks it in the
 * database. It then modifies the template by removing one medicine and changing the tag, and
 * confirms the replace prompt. The medicines are inserted directly as active tablets first, so the
 * picker lists them as "NAME ( TAB )". db() reads database service 1 on each call, and addMedicine
 * runs the add-medicine dialog in order: pick, instruction, OK, Done.
 */
package com.garvitro.rxtab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.RxTemplateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rx (medicine) templates, from Settings; the medicines are in the masters beforehand. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class RxTemplateTest {

	private final AppHost host = new AppHost();

	private PasDbService db() {
		return ((RxTabApp) host.app()).getDbService(1);
	}

	private void addMedicine(String name, String instruction) {
		host.tap("btnAddMedicine");
		// Picker rows read "NAME ( TAB )" because both medicines are inserted as TAB.
		host.tap(name + " ( TAB )");
		host.tap("Instruction");
		host.tap(instruction);
		host.tap("OK");
		host.tap("Done");
	}

	@Test
	public void templateWithTwoMedicinesIsAddedAndEdited() {
		host.signIn();
		for (String name : new String[] { "PARACETAMOL", "AMOXICILLIN" }) {
			MedicineBean med = new MedicineBean();
			med.setMedicineName(name);
			med.setMedicineType(MedicineType.TAB);
			med.setActive(true);
			db().insertUpdateMedicine(med);
		}
		host.tap("Settings");
		host.tap("Rx Templates");
		host.menu("Add Template");
		addMedicine("PARACETAMOL", "1-0-1");
		addMedicine("AMOXICILLIN", "1-1-1");
		host.menu("Save");
		host.type("Name", "Fever");
		host.type("Tag", "fev");
		host.tap("OK");
		// With only one template saved, index 0 is the one just created.
		RxTemplateBean tmpl = db().selRxTemplateList().get(0);
		assertEquals("Fever", tmpl.getName());
		assertEquals(2, db().findRxTemplateById(tmpl.getId()).getRxTemplateMedicine().size());
		// The chosen instruction "1-0-1" is stored in the first template medicine's other field,
		// so the list keeps the order in which medicines were added.
		assertEquals("1-0-1", db().findRxTemplateById(tmpl.getId()).getRxTemplateMedicine().get(0).getOther());

		host.tap("Fever");
		host.tap("Modify");
		assertTrue(host.texts(), host.texts().contains("TAB - AMOXICILLIN"));
		// The row text is the medicine line plus its instruction and default duration, as in
		// "1-1-1 FOR 1 Day".
		host.tap("TAB - AMOXICILLIN, \n1-1-1 FOR 1 Day");
		host.tap("Remove");
		host.menu("Save");
		host.type("Tag", "viral");
		host.tap("OK");
		// Saving under the existing name prompts to replace rather than creating a second
		// template.
		assertTrue(host.texts(), host.texts().contains("Would like to replace it ?"));
		host.tap("Yes");
		tmpl = db().findRxTemplateById(tmpl.getId());
		assertEquals("viral", tmpl.getTag());
		assertEquals(1, tmpl.getRxTemplateMedicine().size());
		assertEquals("1-0-1", tmpl.getRxTemplateMedicine().get(0).getOther());
		// One template remains, so the replace updated it in place.
		assertEquals(1, db().selRxTemplateList().size());
	}
}
