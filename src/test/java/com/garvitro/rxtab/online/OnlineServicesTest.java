/*
 * Robolectric tests that sign in through AppHost, register the user with TestServer, then drive
 * screens and check what the server's answers left in the local database, the session and the
 * screen. signedIn fixes the order: the host signs in first and TestServer.signedIn runs after, on
 * the same RxTabApp. Screens are reached with OnlineAccountTest.home, and waitFor holds each test
 * until a given text shows. The invitation test runs the two steps apart to show that the share
 * screen needs the server login.
 */
package com.garvitro.rxtab.online;

import static com.garvitro.rxtab.online.OnlineAccountTest.home;
import static com.garvitro.rxtab.online.OnlineAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.UserLoginActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What lies behind the online login: medicine import, profile e-mail, chemist lookup and invitations. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {
	/**
	 * A new AppHost for each test, since JUnit makes a new instance of the class per test method.
	 */
	private final AppHost host = new AppHost();

	/**
	 * Returns the app's database service 0 after both sign-ins, so each test checks server results
	 * in the same store the screens write to.
	 */
	private PasDbService signedIn(String user) {
		host.signIn();
		TestServer.signedIn((RxTabApp) host.app(), user);
		return ((RxTabApp) host.app()).getDbService(0);
	}

	@Test
	public void medicineFoundOnlineIsImported() {
		PasDbService db = signedIn("import@example.com");
		home(host, "Online Medicine Import");
		host.type("txtFilter", "parac");
		waitFor(host, "Paracetamol 500 - TAB");
		host.tap("Import");
		// The import is not done when the tap returns; each round calls waitFor, which lets time
		// pass and the screen settle, until the medicine is stored or 50 rounds have run.
		for (int i = 0; i < 50 && db.getMedicineByName("Paracetamol 500") == null; i++) {
			waitFor(host, "Paracip Syrup");
		}
		MedicineBean m = db.getMedicineByName("Paracetamol 500");
		// The remote id 21 and the company name Acme Pharma come from the server's record, which
		// shows the import kept the server's data and not only the name.
		assertEquals(Integer.valueOf(21), m.getRemoteId());
		assertEquals("Acme Pharma", db.getCompanyById(m.getCompanyId()).getName());
	}

	@Test
	public void profileEmailUpdateIsStored() {
		PasDbService db = signedIn("profile@example.com");
		home(host, "My Account");
		host.tap("btnVerify");
		host.tap("Change");
		host.type("txtCode", "taken@example.com");
		host.tap("Save and Verify");
		// The first address is one the server answers as already registered, and the screen must
		// not take it on.
		waitFor(host, "Email already Registered.");
		host.tap("OK");
		assertFalse(host.texts().contains("taken@example.com"));
		host.tap("btnVerify");
		host.tap("Change");
		host.type("txtCode", "dr.profile@example.com");
		host.tap("Save and Verify");
		waitFor(host, "Email is updated.");
		// A stored change must reach both the database user and the session handler; checking only
		// one would miss the other going stale.
		assertEquals("dr.profile@example.com", db.getUser().getUserName());
		assertEquals("dr.profile@example.com", ((RxTabApp) host.app()).getSessionHandler().getUserName());
		host.tap("OK");
		assertTrue(host.texts(), host.texts().contains("dr.profile@example.com"));
	}

	@Test
	public void chemistIsLookedUpAndLinked() {
		PasDbService db = signedIn("chemist@example.com");
		home(host, "Settings");
		host.tap("Chemists");
		host.type("txtChemistId", "nochemist");
		host.tap("Verify");
		// An unknown chemist id gives the failure text with the id typed, and the test goes on
		// with a known one on the same screen.
		waitFor(host, "Activation failed\nNo chemist nochemist");
		host.type("txtChemistId", "citychemist");
		host.tap("Verify");
		waitFor(host, "City Chemist");
		// A successful Verify stores the chemist the server returned, with its mobile, as the
		// database's chemist.
		assertEquals("citychemist", db.getChemist().getUserName());
		assertEquals("9876500001", db.getChemist().getMobile());
	}

	@Test
	public void invitationIsSentThroughTheServer() {
		// Only the host's own sign-in here, with no TestServer login yet.
		host.signIn();
		home(host, "Share with Doctor");
		// Without the server login, "Share with Doctor" leads to the login screen.
		assertEquals(UserLoginActivity.class, host.current().getClass());
		host.back();
		// After the server login the same home item opens the invitation form.
		TestServer.signedIn((RxTabApp) host.app(), "share@example.com");
		home(host, "Share with Doctor");
		host.type("Doctor name", "Dr. Friend");
		host.type("Email", "friend@example");
		host.menu("Save");
		// An address with no dot after the @ is refused before anything is sent.
		waitFor(host, "Please enter valid email");
		host.type("Email", "friend@example.com");
		host.menu("Save");
		waitFor(host, "Invitation sent to given email address");
	}
}
