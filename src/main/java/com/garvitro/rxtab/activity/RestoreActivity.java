/*
 * Lists restorable backups, or sends the user on to registration when there are none. Backups are
 * looked up only for a stored user with a positive id, through RestoreTask.listBackup. Each entry
 * is labelled with the timestamp taken from its file name, and tapping one runs RestoreTask on
 * that file. The item and location caches are cleared on each creation, and Continue simply closes
 * the screen.
 */
package com.garvitro.rxtab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.User;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RestoreActivity extends AbstractActivity {

	/**
	 * The list view's positions index straight into this list, which the item-click listener
	 * relies on to pick the file.
	 */
	private final List<File> lstFiles = new ArrayList<File>();

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.restore);
		// Backups are listed only when a stored user has a positive id. Otherwise the list stays
		// empty and the screen forwards to registration.
		User user = getDbService().getUser();
		int docId = user == null ? 0 : user.getId();
		lstFiles.clear();
		if (docId > 0) {
			lstFiles.addAll(RestoreTask.listBackup());
		}
		findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getPasApp().cleanItemCache();
		getPasApp().cleanLocationCache();

		if (lstFiles.size() > 0) {

			DateFormat format = DateFormat.getDateTimeInstance();
			String[] fileNames = new String[lstFiles.size()];
			for (int i = 0; i < lstFiles.size(); i++) {
				// The date is never null here, because listBackup's filter drops any name whose
				// timestamp fails to parse.
				Date dt = RestoreTask.retriveDateTime(lstFiles.get(i).getName());
				fileNames[i] = "Backup Time:  " + format.format(dt);
			}

			ListView lstView = (ListView) findViewById(R.id.lstBackup);
			lstView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, fileNames));
			lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					File f = lstFiles.get(position);
					new RestoreTask(RestoreActivity.this, f).execute();
				}
			});
		}

		// No backups to restore: continue with registration
		if (lstFiles.size() == 0) {
			Intent intent = new Intent(this, RegistrationActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected boolean enableHome() {
		return false;
	}
}
