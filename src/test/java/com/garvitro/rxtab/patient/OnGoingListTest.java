/*
 * Seeds RAM KUMAR and SITA DEVI, writes a prescription of today for RAM KUMAR only, then opens
 * today's on-going list and checks that it holds him and leaves her out.
 */
package com.garvitro.rxtab.patient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvitro.rxtab.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Today's on-going list: the patients prescribed today. */
@RunWith(RobolectricTestRunner.class)
public class OnGoingListTest {

	@Test
	public void listsThePatientsPrescribedToday() {
		AppHost host = new AppHost();
		host.signIn();
		// seed returns RAM KUMAR, so the prescription goes to him alone.
		PatientTabsTest.prescription(host, PatientListTest.seed(host));
		host.tap("Today's On-going List");
		String list = host.texts();
		assertTrue(list, list.contains("OnGoing List") && list.contains("RAM KUMAR"));
		assertFalse(list, list.contains("SITA DEVI"));
	}
}
