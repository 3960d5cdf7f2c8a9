/*
 * Hosts ForgotPasswordUserFragment in the content view and passes the launching intent's extras to
 * it as arguments; the home button is enabled and back closes the activity.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.ForgotPasswordUserFragment;

public class ForgotPasswordUserActivity extends AbstractActivity {
	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when none is there yet, so a recreated activity whose
		// fragment was restored does not get a second copy.
		if (fm.findFragmentById(android.R.id.content) == null) {
			ForgotPasswordUserFragment frg = new ForgotPasswordUserFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
}
