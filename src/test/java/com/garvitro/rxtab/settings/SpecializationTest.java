/*
 * Picks specializations after an online sign-in and checks what the database keeps for the user.
 * signedInOnline switches patient sync on and has TestServer set up the login state for a test
 * user, so the Specializations screen has the server's list. One test saves two picks and sees
 * them on My Account. The other unchecks one pick, then swaps the remaining pick from My Account
 * and saves, waiting for the upload's reply.
 */
package com.garvitro.rxtab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.MainActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.PartySpecializationBean;
import com.garvitro.rxtab.online.OnlineAccountTest;
import com.garvitro.rxtab.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Picking specializations from what an online login leaves (the server's specializations); My Account shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class SpecializationTest {

	private final AppHost host = new AppHost();

	/** Signed in with Sync Patients on and what an online login leaves for profile@example.com. */
	private PasDbService signedInOnline() {
		host.signIn();
		// commit writes the preference synchronously, before TestServer signs the user in.
		host.app().getSharedPreferences(RxTabApp.PREF_KEY, 0).edit().putBoolean("pref_patient_sync", true).commit();
		TestServer.signedIn((RxTabApp) host.app(), "profile@example.com");
		return ((RxTabApp) host.app()).getDbService(1);
	}

	@Test
	public void twoPicksAreSavedForTheUser() {
		PasDbService db = signedInOnline();

		host.tap("Specializations");
		host.tap("Next");
		// Next with nothing chosen is refused with this toast.
		assertEquals("Please select atleast 1 specialization ", ShadowToast.getTextOfLatestToast());
		host.tap("Select Specialization");
		host.tap("Dentist");
		host.tap("Physician");
		host.tap("Done");
		// The chosen names appear comma-joined in the picker's field.
		assertTrue(host.texts(), host.texts().contains("Dentist,Physician"));
		host.tap("Next");
		assertEquals(MainActivity.class, host.current().getClass());
		List<PartySpecializationBean> saved = db.getAllPartySpecialization();
		assertEquals(2, saved.size());
		// The party id of the first row and the specialization id of the second are compared with
		// fixed values from the test server's data.
		assertEquals(502, (int) saved.get(0).getPartyId());
		assertEquals(3, (int) saved.get(1).getSpecializationId());
		host.tap("My Account");
		assertTrue(host.texts(), host.texts().contains("Dentist,Physician"));
	}

	@Test
	public void anUncheckedPickIsDeleted() {
		PasDbService db = signedInOnline();

		host.tap("Specializations");
		host.tap("Select Specialization");
		host.tap("Dentist");
		host.tap("Physician");
		host.tap("Done");
		host.tap("Next");
		host.tap("Specializations");
		host.tap("Select Specialization");
		// Tapping Dentist again unchecks it, leaving only Physician; after Next the dropped row is
		// gone from the database.
		host.tap("Dentist");
		host.tap("Done");
		host.tap("Next");
		List<PartySpecializationBean> saved = db.getAllPartySpecialization();
		assertEquals(1, saved.size());
		assertEquals("Physician", saved.get(0).getDescription());

		host.tap("My Account");
		// The first tap opens the picker through the field showing Physician, the second unchecks
		// Physician, and Orthodontist is checked instead.
		host.tap("Physician");
		host.tap("Physician");
		host.tap("Orthodontist");
		host.tap("Done");
		host.menu("Save");
		OnlineAccountTest.waitFor(host, "OK"); // the upload's answer, whichever: another test may rename this user on the server
		saved = db.getAllPartySpecialization();
		// There is still one row, now Orthodontist, so the save replaced the pick rather than
		// adding one.
		assertEquals(1, saved.size());
		assertEquals("Orthodontist", saved.get(0).getDescription());
	}
}
