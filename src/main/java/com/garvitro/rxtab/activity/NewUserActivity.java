/*
 * Hosts a NewUserFragment as the activity's only content and passes it the launching intent's
 * extras. Home navigation is enabled, and the back key finishes the activity after default
 * handling.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.NewUserFragment;

public class NewUserActivity extends AbstractActivity {

	
	@Override
	public void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) {
        	NewUserFragment frg = new NewUserFragment();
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
		finish();
	}
}
