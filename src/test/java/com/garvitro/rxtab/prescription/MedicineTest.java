/*
 * Drives the add-medicine screen through PrescriptionTest's Host: the missing-type message, a
 * company added and then renamed from its list, a save that ends the screen with RESULT_OK, and
 * the sync queue holding both new rows. A second screen then tries the same name and type and is
 * refused.
 */
package com.garvitro.rxtab.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garvitro.rxtab.activity.AddUpdateMedicineActivity;
import com.garvitro.rxtab.db.mapper.IdValueMapper;
import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.prescription.PrescriptionTest.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Adding a medicine on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class MedicineTest {

	@Test
	public void addsAMedicineWithANewCompany() {
		Host host = PrescriptionTest.signedIn();
		// the screen as the Rx tab's medicine picker starts it ("add"), with no medicine id
		Activity screen = host.start(AddUpdateMedicineActivity.createStartIntent(host.app(), null));
		host.type("txtMedName", "AZITHROMYCIN");
		host.tap("Save & Exit");
		// A name alone is refused: the type must be picked first.
		assertTrue(host.texts(), host.texts().contains("Medicine Type can not be empty"));
		host.tap("Ok");
		host.tap("Select Type");
		host.tap("CAP");
		host.tap("Select Company");
		host.tap("Add New");
		host.type("Company Name", "CIPLA");
		host.tap("OK");
		// a long press in the company list edits the company
		host.tap("CIPLA");
		host.longTap("CIPLA");
		host.tap("Edit");
		host.type("Company Name", "CIPLA LTD");
		host.tap("OK");
		host.type("txtPack", "10");
		host.tap("Save & Exit");

		// Save & Exit ends the screen with RESULT_OK for whoever started it.
		assertTrue(screen.isFinishing() || screen.isDestroyed());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		MedicineBean m = host.db().getAllMedicine().get(0);
		// The saved fields joined in one line: the rename to CIPLA LTD reached the stored company,
		// and the type label reads CAP.
		assertEquals("AZITHROMYCIN CAP CIPLA LTD 10", m.getMedicineName() + " " + m.getMedicineType().getLbl() + " "
				+ host.db().getCompanyName(m.getCompanyId()) + " " + m.getPackSize());
		// Each sync row comes back with object_id as id and type as value, so entries read as the
		// type, a space and the id.
		List<String> queued = new ArrayList<>();
		for (IdValue q : host.db().executeSelect("select object_id, type from sync where type in ('Medicine', 'Company')",
				new String[0], new IdValueMapper())) {
			queued.add(q.getValue() + " " + q.getId());
		}
		// Both the medicine and its new company are queued for sync.
		assertTrue(queued.toString(), queued.contains("Medicine " + m.getId()) && queued.contains("Company " + m.getCompanyId()));

		// the same name and type again is refused
		host.start(AddUpdateMedicineActivity.createStartIntent(host.app(), null));
		host.type("txtMedName", "AZITHROMYCIN");
		host.tap("Select Type");
		host.tap("CAP");
		host.tap("Save & Exit");
		assertTrue(host.texts(), host.texts().contains("Medicine with same name and type already present"));
		// The refused save leaves one medicine.
		assertEquals(1, host.db().getAllMedicine().size());
	}
}
