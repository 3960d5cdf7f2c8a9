/*
 * Hosts RxMedTmplFragment in the content area and passes it the launching intent's extras as
 * arguments; it adds the fragment only when none is present yet, so recreation doesn't stack
 * copies.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.RxMedTmplFragment;

public class RxMedTmplActivity extends AbstractActivity {

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = this.getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			RxMedTmplFragment frg = new RxMedTmplFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();

		}

	}

	@Override
	protected boolean enableHome() {
		return false;
	}
}
