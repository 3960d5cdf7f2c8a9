package com.garvitro.rxtab.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.HistoryFragment;
import com.garvitro.rxtab.fragement.ImageFragment;
import com.garvitro.rxtab.fragement.PatientListFragment;
import com.garvitro.rxtab.fragement.PatientRecordFragment;
import com.garvitro.rxtab.fragement.PrescItemfragment;
import com.garvitro.rxtab.model.PatientBean;

/**
 * Tabbed patient screen. Pages are PatientTab fragments in the order of their getPosition()
 * (SyncActivity.PATIENT_LIST .. IMAGES). Extras: "pId" selects the patient, "prescId" the
 * prescription to show, "type" the page to open. It extends PatientListActivity because the list
 * page casts its host to that class.
 */
public class PatientActivity extends PatientListActivity implements ViewPager.OnPageChangeListener {

	private static final Class<?>[] TABS = { PatientListFragment.class, PrescItemfragment.class,
			PatientRecordFragment.class, HistoryFragment.class, ImageFragment.class };
	private static final String[] TITLES = { "Patients", "Prescription", "Record", "History", "Images" };

	private TabsAdapter mTabsAdapter;
	private ViewPager pager;
	private LinearLayout tabs;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	private Toolbar toolbar;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.patient_tabs);
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		// New prescriptions of the pad take the current location, set by the pad's header row.
		defaultToFirstLocation();
		// The pad opens the app's current prescription ("prescId" in the session).
		if (getIntent().hasExtra(Keys.PRESC_ID)) {
			getPasApp().setPrescNo(getIntent().getIntExtra(Keys.PRESC_ID, -1));
		}
		if (getIntent().hasExtra(Keys.PATIENT_ID)) {
			setPatient(getDbService().findPatientById(getIntent().getIntExtra(Keys.PATIENT_ID, -1)));
		}
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (LinearLayout) findViewById(R.id.tabs);
		for (int i = 0; i < TITLES.length; i++) {
			final int pos = i;
			TextView tab = new TextView(this);
			tab.setText(TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setTextColor(Color.BLACK);
			tab.setTextSize(12);
			tab.setSingleLine();
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(pos, false);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		mTabsAdapter = new TabsAdapter(this, getSupportFragmentManager(), getIntent().getExtras());
		// All pages are created up front: pages with their own toolbar take the action bar when
		// created, and onPageSelected gives it back to this screen's bar.
		pager.setOffscreenPageLimit(TABS.length - 1);
		pager.setAdapter(mTabsAdapter);
		pager.addOnPageChangeListener(this);
		pager.setCurrentItem(getIntent().getIntExtra("type", SyncActivity.PATIENT_LIST));
		pager.post(new Runnable() {
			@Override
			public void run() {
				onPageSelected(pager.getCurrentItem());
			}
		});
	}

	public Fragment findFragment(int pos) {
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos);
	}

	/**
	 * Pages whose view exists are told when the patient differs from the current one.
	 */
	@Override
	public void setPatient(PatientBean patient) {
		boolean changed = getPatient() == null ? patient != null : !getPatient().equals(patient);
		super.setPatient(patient);
		if (changed && mTabsAdapter != null) {
			showTitle();
			for (int i = 0; i < mTabsAdapter.getCount(); i++) {
				Fragment frg = findFragment(i);
				if (frg instanceof PatientTab && frg.getView() != null) {
					((PatientTab) frg).onPatientChange(patient);
				}
			}
		}
	}

	/**
	 * Only one receiver is held by the application; TemplateDataActivity broadcasts to it.
	 */
	public void registerBroadCast(BroadcastReceiver receiver) {
		getPasApp().registerReceiver(receiver);
	}

	public void unRegisterBroadCast() {
		getPasApp().unRegisterReceiver();
	}

	/**
	 * The pages' own toolbars belong to their stand-alone screens; here they are hidden and the
	 * tab screen's bar, titled with the patient's name, carries the menu of the page on screen.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < TABS.length; i++) {
			Fragment frg = findFragment(i);
			View bar = frg == null || frg.getView() == null ? null : frg.getView().findViewById(R.id.my_awesome_toolbar);
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
		}
		showPages(scrollState == ViewPager.SCROLL_STATE_IDLE ? position : -1);
		// History loads again when shown, so it lists a visit the pad has just saved.
		Fragment shown = findFragment(position);
		if (shown instanceof HistoryFragment && shown.getView() != null) {
			((HistoryFragment) shown).load();
		}
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
			tabs.getChildAt(i).setBackgroundColor(i == position ? 0xFFC5CAE9 : Color.TRANSPARENT);
		}
		setSupportActionBar(toolbar);
		showTitle();
	}

	private void showTitle() {
		getSupportActionBar().setTitle(getPatient() == null || getPatient().getName() == null ? "Patient" : getPatient().getName());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		showPages(state == ViewPager.SCROLL_STATE_IDLE ? pager.getCurrentItem() : -1);
	}

	/**
	 * While the pager rests only the page on screen is shown (-1: all, while it is swiped), so the
	 * pages kept aside take no taps.
	 */
	private void showPages(int current) {
		for (int i = 0; i < TABS.length; i++) {
			Fragment frg = findFragment(i);
			if (frg != null && frg.getView() != null) {
				frg.getView().setVisibility(current < 0 || i == current ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	public static class TabsAdapter extends FragmentPagerAdapter {
		private final Context context;
		private final Bundle args;

		public TabsAdapter(Context context, FragmentManager fm, Bundle args) {
			super(fm);
			this.context = context;
			this.args = args;
		}

		@Override
		public Fragment getItem(int position) {
			return Fragment.instantiate(context, TABS[position].getName(), args == null ? null : new Bundle(args));
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}
	}
}
