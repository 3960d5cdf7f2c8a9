/*
 * Shows an AppShareFragment in the content area, given the intent extras, with the home button
 * enabled.
 */
package com.garvitro.rxtab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.rxtab.fragement.AppShareFragment;

public class AppShareActivity extends AbstractActivity
{
	@Override
	public void doCreate(Bundle savedInstanceState)
	{
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null)
		{
			AppShareFragment frg = new AppShareFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}
	}

	@Override
	protected boolean enableHome()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// finish() after the default handling closes the activity even when super only popped a
		// back-stack entry.
		finish();
	}

}
