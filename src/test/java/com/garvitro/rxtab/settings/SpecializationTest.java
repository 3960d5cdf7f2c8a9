package com.garvitro.rxtab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.MainActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.PartySpecializationBean;
import com.garvitro.rxtab.model.SpecializationBean;
import com.garvitro.rxtab.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Picking specializations; the user and the specializations are the rows an online login writes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class SpecializationTest {

	private final AppHost host = new AppHost();

	@Test
	public void twoPicksAreSavedForTheUser() {
		host.signIn();
		PasDbService db = ((RxTabApp) host.app()).getDbService(1);
		User user = new User();
		user.setRemoteId(77);
		user.setUserName("doctor@clinic.example");
		db.insertUpdateUser(user);
		int remoteId = 1;
		for (String name : new String[] { "Dentist", "Orthodontist", "Physician" }) {
			SpecializationBean spec = new SpecializationBean();
			spec.setRemoteId(remoteId++);
			spec.setDescription(name);
			db.insertUpdateSpecialization(spec);
		}

		host.tap("Specializations");
		host.tap("Next");
		assertEquals("Please select atleast 1 specialization ", ShadowToast.getTextOfLatestToast());
		host.tap("Select Specialization");
		host.tap("Dentist");
		host.tap("Physician");
		host.tap("Done");
		assertTrue(host.texts(), host.texts().contains("Dentist,Physician"));
		host.tap("Next");
		assertEquals(MainActivity.class, host.current().getClass());
		List<PartySpecializationBean> saved = db.getAllPartySpecialization();
		assertEquals(2, saved.size());
		assertEquals(77, (int) saved.get(0).getPartyId());
		assertEquals(3, (int) saved.get(1).getSpecializationId());
	}
}
