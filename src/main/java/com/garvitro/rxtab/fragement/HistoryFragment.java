/*
 * Shows one patient's past prescriptions through PrescriptionViewAdapter, next to an index list of
 * note item types whose checked set filters what each row shows. items holds all types from the
 * database, and currentSelection, which the adapter shares, holds the checked ones. load refills
 * the rows from the patient's prescription ids and runs on every resume and on onPatientChange.
 * Print packs the record ids, a widened copy of the filter and the patient's name into a
 * ReportParam for ReportAsyncTask.
 */
package com.garvitro.rxtab.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.Keys;
import com.garvitro.rxtab.activity.PatientActivity;
import com.garvitro.rxtab.activity.PatientTab;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.activity.SyncActivity;
import com.garvitro.rxtab.adapter.PrescriptionViewAdapter;
import com.garvitro.rxtab.export.ReportAsyncTask;
import com.garvitro.rxtab.export.ReportParam;
import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Visit history of the patient in argument "pId": the prescriptions and attachments, newest
 * first, showing only the sections ticked in the filter list. Print builds the patient history
 * report.
 */
public class HistoryFragment extends BasicListFragment implements PatientTab {

	private PatientBean patient;
	private PrescriptionViewAdapter mAdapter;
	private final List<PrescItem> items = new ArrayList<PrescItem>();
	private final List<PrescItem> currentSelection = new ArrayList<PrescItem>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Missing arguments give -1. The code below treats a null result, or a patient without an
		// id, as not found.
		patient = getDbService().findPatientById(
				getArguments() == null ? -1 : getArguments().getInt(Keys.PATIENT_ID, -1));
		items.clear();
		items.addAll(getDbService().loadPrescNoteItemsHistory());
		currentSelection.clear();
		// Every type starts selected, to match the index list, which is checked in full below.
		currentSelection.addAll(items);
		// The adapter starts empty and load fills it with the patient's prescription ids. The true
		// flag adds the patient's name to each row heading.
		mAdapter = new PrescriptionViewAdapter(getAppActivity(), new ArrayList<IdValue>(), true);
		mAdapter.setResultFilter(currentSelection);
		getListView().setAdapter(mAdapter);

		ListView indexList = (ListView) getView().findViewById(R.id.lstIndex);
		indexList.setAdapter(new ArrayAdapter<PrescItem>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice, items));
		for (int i = 0; i < items.size(); i++) {
			indexList.setItemChecked(i, true);
		}
		indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PrescItem itm = items.get(position);
				// The item is removed, then added back only if its row is now checked, so the
				// selection never holds it twice. A re-added item moves to the end of the list.
				currentSelection.remove(itm);
				if (((ListView) parent).isItemChecked(position)) {
					currentSelection.add(itm);
				}
				// This passes the same list object the adapter already holds; the notify call is
				// what redraws the rows.
				mAdapter.setResultFilter(currentSelection);
				mAdapter.notifyDataSetChanged();
			}
		});
		getView().findViewById(R.id.action_addPrescription).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PrescriptionActivity.class);
				// load hides this button when no patient id is known, so patient has an id
				// whenever it can be clicked.
				intent.putExtra(Keys.PATIENT_ID, patient.getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Loads on every return to the screen (after a new prescription, say); by then the activity
	 * has set its own title, so the one set here stays.
	 */
	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	@Override
	protected int getResourceId() {
		return R.layout.patient_history_view;
	}

	@Override
	public void load() {
		// Clearing first keeps repeated loads from stacking duplicate ids.
		mAdapter.clear();
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
		boolean found = patient != null && patient.getId() != null;
		// The add button shows only when the patient was found, which keeps a new prescription
		// from being opened without a patient id.
		getView().findViewById(R.id.action_addPrescription).setVisibility(found ? View.VISIBLE : View.GONE);
		if (found) {
			toolbar.setTitle("History of " + patient.getName());
			mAdapter.addAll(getDbService().selPrescriptionIds(patient.getId()));
		} else {
			toolbar.setTitle("Patient Not found");
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPatientChange(PatientBean patient) {
		this.patient = patient;
		load();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Other menu items, and Print without a known patient, fall through to the default
		// handling.
		if (item.getItemId() != R.id.action_print || patient == null || patient.getId() == null) {
			return super.onOptionsItemSelected(item);
		}
		Calendar c = Calendar.getInstance();
		// Both dates are set to the current time.
		ReportParam param = new ReportParam(c.getTime(), c.getTime(), patient.getId());
		param.addExtra("ids", getDbService().selPatientRecordIds(patient.getId()));
		// The report sorts its filter, so it gets a copy; it prints medicines and the follow-up for
		// an RX and an FU item in it, as the history shows them for every visit.
		List<PrescItem> filter = new ArrayList<PrescItem>(currentSelection);
		for (PrescItemType type : new PrescItemType[] { PrescItemType.RX, PrescItemType.FU }) {
			PrescItem itm = new PrescItem();
			itm.setItemType(type);
			// RX gets the lowest order and FU the highest. After sorting, medicines therefore
			// print before the ticked sections and the follow-up prints after them.
			itm.setOrder(PrescItemType.RX.equals(type) ? Integer.MIN_VALUE : Integer.MAX_VALUE);
			filter.add(itm);
		}
		param.addExtra("filter", filter);
		param.addExtra("patient_name", patient.getName());
		new ReportAsyncTask(getAppActivity(), ReportAsyncTask.PATIENT_HISTORY).execute(param);
		return true;
	}

	/**
	 * The history tab has no edits of its own, so there is nothing to save.
	 */
	@Override
	public void saveData() {
	}

	@Override
	public int getPosition() {
		return SyncActivity.HISTORY;
	}

	@Override
	public PatientActivity getMain() {
		return (PatientActivity) getActivity();
	}
}
