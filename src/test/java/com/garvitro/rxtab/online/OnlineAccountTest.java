/*
 * Checks the online account screens through AppHost, with each test starting signed in locally.
 * Login, licence activation, key registration, sign-up and forgotten password each send a request
 * in the background, and the test polls until the answer shows as screen text or as a toast.
 * Login, licence and activation come back with the REFUSED text, while sign-up succeeds and the
 * password request depends on the address given. home and waitFor are public static and take the
 * host as an argument.
 */
package com.garvitro.rxtab.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.ListView;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.RegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online login, licence activation, registration, sign-up and forgotten password against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineAccountTest {
	/**
	 * The exact refusal text expected back, matched both on screen and in dialog messages.
	 */
	static final String REFUSED = "Refused: this server grants no login, licence or activation";
	private final AppHost host = new AppHost();

	/**
	 * Runs before each test, so every test starts signed in.
	 */
	@Before
	public void signIn() {
		host.signIn();
	}

	@Test
	public void onlineLoginShowsTheServersRefusal() {
		home(host, "Online Login");
		host.type("txtEmail", "doc@example.com");
		host.type("txtSerialNo", "pass1");
		host.tap("Login");
		waitFor(host, REFUSED);
		// A refused login leaves no token in the PREFS_PRIVATE preferences.
		assertEquals(null, host.app().getSharedPreferences("PREFS_PRIVATE", 0).getString("token", null));
	}

	@Test
	public void licenceActivationShowsTheServersRefusal() {
		home(host, "Activation");
		host.type("txtEmail", "doc@example.com");
		host.type("txtSerialNo", "123456");
		host.tap("Login");
		waitFor(host, "Activation Fail");
		assertTrue(host.texts(), host.texts().contains(REFUSED));
	}

	@Test
	public void keyRegistrationShowsTheServersRefusal() {
		// The Restore entry leads to the key registration form with its txtEmail field.
		home(host, "Restore");
		host.type("txtEmail", "doc@example.com");
		host.tap("OK");
		waitFor(host, "Fail to register");
		assertTrue(host.texts(), host.texts().contains(REFUSED));
	}

	@Test
	public void keyRegistrationAnswersOnTheScreenThatWasTurnedMeanwhile() throws Exception {
		// Built directly with a controller so the screen can be turned while its request is still
		// running.
		ActivityController<RegistrationActivity> ctl = Robolectric.buildActivity(RegistrationActivity.class).setup();
		RegistrationActivity asked = ctl.get();
		((EditText) asked.findViewById(R.id.txtEmail)).setText("doc@example.com");
		asked.findViewById(R.id.btnOK).performClick();
		Configuration turned = new Configuration(asked.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		ctl.configurationChange(turned);
		// The turn keeps the same activity instance, so the refusal must arrive in a dialog shown
		// by that instance.
		assertSame(asked, ctl.get());
		// Polls up to 100 times, 100 ms apart, reading the message of the latest AlertDialog until
		// it equals the refusal.
		for (int i = 0; i < 100 && !REFUSED.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())); i++) {
			host.settle();
			Thread.sleep(100);
		}
		assertEquals(REFUSED, String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
	}

	@Test
	public void signUpFormRefusesABadEmail() {
		home(host, "Online Login");
		host.tap("New Registration");
		// The first address is refused as an email before any request is sent, and the second
		// attempt fails on the password confirmation.
		fillSignUp("dr.new@example", "pw1", "pw1");
		assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
		fillSignUp("dr.new@example.com", "pw1", "pw2");
		assertEquals("Password not matched", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signUpIsAcceptedByTheServer() {
		home(host, "Online Login");
		host.tap("New Registration");
		fillSignUp("dr.kept@example.com", "pw1", "pw1");
		waitFor(host, "Thank you for registration");
		// A successful sign-up stores the email as userName in PREFS_PRIVATE.
		assertEquals("dr.kept@example.com", host.app().getSharedPreferences("PREFS_PRIVATE", 0).getString("userName", null));
	}

	@Test
	public void forgotPasswordReachesTheServer() {
		home(host, "Online Login");
		host.tap("Forgot Password?");
		host.type("Email", "nobody@example.com");
		host.menu("Save");
		// An unknown address is answered with this message, which shows that the request reached
		// the other side.
		waitFor(host, "Please enter valid email id Unknown e-mail");
		host.type("Email", "registered@example.com");
		host.menu("Save");
		waitFor(host, "Please check your email for password.");
	}

	/**
	 * The email goes into both the email and confirm-email fields, so only the two password fields
	 * can differ between calls.
	 */
	private void fillSignUp(String email, String pwd, String confirm) {
		host.type("Name", "Dr. New");
		host.type("Clinic Name", "New Clinic");
		host.type("Code", "91");
		host.type("Mobile No", "9876543210");
		host.type("txtDocEmail", email);
		host.type("txtDocConfirmEmail", email);
		host.type("txtPassword", pwd);
		host.type("txtConfirmPassword", confirm);
		host.tap("Register");
	}

	/** Taps a row of the home screen's list, also one scrolled out of view. */
	public static void home(AppHost host, String entry) {
		ListView list = (ListView) host.current().findViewById(R.id.lstMain);
		// Compares adapter items with the entry text, clicks the first match and settles; an entry
		// that is not in the list fails the test.
		for (int i = 0; i < list.getCount(); i++) {
			if (entry.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				host.settle();
				return;
			}
		}
		throw new AssertionError("No entry " + entry);
	}

	/** Lets the app's background request run until the screen or a toast shows the text. */
	public static void waitFor(AppHost host, String text) {
		for (int i = 0; i < 100; i++) {
			host.settle();
			// Settling first runs what the background request posted. String.valueOf turns a
			// missing toast into "null", so contains never meets null.
			if (host.texts().contains(text) || String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text)) {
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Rethrown unchecked, because the method declares no checked exceptions.
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("No \"" + text + "\" on the screen:\n" + host.texts() + "toast: "
				+ ShadowToast.getTextOfLatestToast());
	}
}
