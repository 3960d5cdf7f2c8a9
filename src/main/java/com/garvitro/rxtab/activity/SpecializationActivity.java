/*
 * Asks the user to pick one or more specializations, then saves them for the current user and
 * opens the main screen. The specialization list and the stored picks are loaded when the screen
 * is created. A multi-choice dialog edits the selectedSpec list in place, and the Done button
 * shows the picks on the button. saveSpec then writes the list to the database and syncs each
 * entry.
 */
package com.garvitro.rxtab.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.PartySpecializationBean;
import com.garvitro.rxtab.model.SpecializationBean;
import com.garvitro.rxtab.model.User;

import java.util.ArrayList;
import java.util.List;

public class SpecializationActivity extends AbstractActivity implements View.OnClickListener {

	List<PartySpecializationBean> selectedSpec;

	List<SpecializationBean> specList;

	Button btnSpec;

	@Override
	protected void doCreate(Bundle savedInstanceState) {

		setContentView(R.layout.specialization_activity);

		specList = getDbService().getAllSpecializations();
		// An absent result becomes an empty list, so later size checks and loops do not meet null.
		selectedSpec = getDbService().getAllPartySpecialization();
		if (selectedSpec == null) {
			selectedSpec = new ArrayList<PartySpecializationBean>();
		}
		btnSpec = (Button) findViewById(R.id.txtSpecialization);
		btnSpec.setOnClickListener(this);

		findViewById(R.id.btnNext).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtSpecialization:
			onSelectSpecialization();
			break;

		case R.id.btnNext:
			saveSpec();
			break;
		}
	}

	public void saveSpec() {

		User user = getDbService().getUser();
		// At least one pick is required; with none a message is shown and nothing is saved or
		// opened.
		if (selectedSpec.size() > 0) {
			// Stored picks that are no longer selected are deleted.
			getDbService().deletePartySpecializationsExcept(selectedSpec);
			for (PartySpecializationBean psb : selectedSpec) {
				// Each pick is tied to the current user's remote id before insert or update, then
				// queued for sync by its id.
				psb.setPartyId(user.getRemoteId());
				getDbService().insertUpdatePartySpecialization(psb);
				getDbService().sync("Specialization", psb.getId());
			}

			Intent main = new Intent(SpecializationActivity.this, MainActivity.class);
			startActivity(main);
			finish();

		} else {
			Toast.makeText(this, "Please select atleast 1 specialization ", Toast.LENGTH_LONG).show();
		}

	}

	public void onSelectSpecialization() {

		final List<SpecializationBean> cats = getDbService().getAllSpecializations();
		DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					if (selectedSpec != null) {
						StringBuilder s1 = new StringBuilder();
						StringBuilder s2 = new StringBuilder();
						// Builds a comma-separated label from the descriptions, for example "A,B"
						// for two picks; null entries are skipped.
						for (PartySpecializationBean s : selectedSpec) {
							if (s != null) {
								if (s1.length() > 0) {
									s1.append(",");
								}
								s1.append(s.getId());

								if (s2.length() > 0) {
									s2.append(",");
								}
								s2.append(s.getDescription());
							}
						}
						btnSpec.setText(s2.toString());
					}
					dialog.dismiss();
					break;
				default:
					break;

				}

			}

		};

		String[] labels = new String[cats.size()];
		boolean[] checked = new boolean[cats.size()];
		int i = 0;
		// labels and checked follow the order of cats, so index which in the click listener refers
		// to the same specialization.
		for (SpecializationBean spec : cats) {
			labels[i] = spec.getDescription();
			if (selectedSpec.size() > 0) {
				for (PartySpecializationBean selected : selectedSpec) {
					// An item is checked if any stored pick has the same description; the else
					// branch keeps a true set by an earlier pick.
					if (selected.getDescription().equals(spec.getDescription())) {
						checked[i] = true;
					} else if (!checked[i])
						checked[i] = false;
				}

			} else {
				checked[i] = false;
			}
			i++;
		}

		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("Select Specialization").setPositiveButton("Done", action)
				.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Unchecking removes the first pick whose description matches, ignoring
						// case; checking appends a new bean built from the specialization's remote
						// id and description.
						if (!isChecked) {
							int i = 0;
							for (PartySpecializationBean selected : selectedSpec) {
								if (selected.getDescription().equalsIgnoreCase(cats.get(which).getDescription())) {
									break;
								}
								i++;
							}
							selectedSpec.remove(i);
						} else {
							PartySpecializationBean psb = new PartySpecializationBean();
							psb.setSpecializationId(cats.get(which).getRemoteId());
							psb.setDescription(cats.get(which).getDescription());
							selectedSpec.add(psb);
						}
					}

				}).create();
		dlg.show();

	}

	@Override
	protected boolean enableHome() {
		return false;
	}
}
