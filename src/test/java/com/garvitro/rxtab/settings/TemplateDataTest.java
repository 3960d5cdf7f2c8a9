package com.garvitro.rxtab.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.activity.TemplateDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The record-entry pager; nothing in the app opens it, so it gets the intent DataEntryView would build. */
@RunWith(RobolectricTestRunner.class)
public class TemplateDataTest {

	@Test
	public void setValueIsReturnedOnDone() {
		AppHost host = new AppHost();
		host.signIn();
		Intent in = new Intent(host.app(), TemplateDataActivity.class);
		in.putExtra("user_value", new String[] {});
		in.putExtra("tmpl_list", new String[] { "BP#?N[3]/#?N[3]mmHg", "WEIGHT#?N[3]kg" });
		Activity pager = host.start(in);
		host.tap("Set");
		host.tap("Done");
		assertArrayEquals(new String[] { "BP 0/0mmHg" }, shadowOf(pager).getResultIntent().getStringArrayExtra("user_value"));
	}
}
