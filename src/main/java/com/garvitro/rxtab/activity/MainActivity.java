package com.garvitro.rxtab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.export.ExportTask;

import java.util.Arrays;
import java.util.List;

/**
 * Home screen: one row per top-level screen. Without a logged-in doctor (session "doc_id", set by
 * LoginActivity after the licence and PIN checks) it opens LoginActivity instead.
 */
public class MainActivity extends AbstractActivity implements AdapterView.OnItemClickListener {

	/**
	 * Targets in the order of R.array.main_entries; null is the backup and ExportTask the CSV export, which run here.
	 */
	private static final Class<?>[] TARGETS = { PatientListActivity.class, PatientActivity.class, PrescriptionActivity.class,
			PatientAppointmentListActivity.class, OnGoingListActivity.class, AccountActivity.class,
			DuesActivity.class, LocationWiseReportActivity.class, MedUsageReportActivity.class,
			ReferenceActivity.class, VisitRegisterActivity.class, ResearchActivity.class,
			RxTemplateActivity.class, SettingActivity.class, PreferencesActivity.class, ProfileActivity.class,
			SpecializationActivity.class, UserLoginActivity.class, SyncActivity.class,
			FileImportActivity.class, OnlineMedicineImportActivity.class, null, ExportTask.class, RestoreActivity.class,
			AttachmentViewActivity.class, AppShareActivity.class, HelpActivity.class, UpdateActivity.class, UserProfileActivity.class, ActivationActivity.class };

	/**
	 * Targets that work on the online user (the user row an online login writes): until it exists UserLoginActivity opens.
	 */
	private static final List<Class<?>> ONLINE = Arrays.<Class<?>>asList(SpecializationActivity.class, AppShareActivity.class,
			UserProfileActivity.class);

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		if (getPasApp().getDocId() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.main_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
		ListView lst = (ListView) findViewById(R.id.lstMain);
		lst.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.main_entries)));
		lst.setOnItemClickListener(this);
	}

	@Override
	protected boolean enableHome() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (TARGETS[position] == null) {
			new BackUpTask(this, null).execute();
		} else if (TARGETS[position] == ExportTask.class) {
			new ExportTask(this).export(Arrays.asList(0, 1, 2, 3));
		} else if (ONLINE.contains(TARGETS[position]) && getDbService().getUser() == null) {
			start(new Intent(this, UserLoginActivity.class));
		} else {
			start(new Intent(this, TARGETS[position]));
		}
	}
}
