package com.garvitro.rxtab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvitro.rxtab.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartGoesThroughProfileAndLoginToHome() {
		AppHost host = new AppHost();
		host.signIn();
		assertEquals(MainActivity.class, host.current().getClass());
		assertTrue(host.texts(), host.texts().contains("Patients"));
	}
}
