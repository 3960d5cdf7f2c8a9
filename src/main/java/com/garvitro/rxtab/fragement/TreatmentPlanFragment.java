/*
 * Lists treatment plans from the database under a toolbar and lets the user open one for editing,
 * mark one inactive after a confirmation, or start a new one. The list is loaded in
 * onActivityCreated and loaded again by refresh on every onResume, so changes made in
 * AddEditTreatmentActivity appear on return. New plans open the editor with tmplId -1, and
 * existing plans open it with their id.
 */
package com.garvitro.rxtab.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddEditTreatmentActivity;
import com.garvitro.rxtab.activity.TreatmentPlanActivity;
import com.garvitro.rxtab.dialog.AddMedTmpl;
import com.garvitro.rxtab.model.TreatmentPlanBean;

import java.util.ArrayList;
import java.util.List;

public class TreatmentPlanFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	Toolbar toolbar;
	TemplateAdapter pAdapter;
	ListView tlstView;
	List<TreatmentPlanBean> tlst = new ArrayList<TreatmentPlanBean>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// The fragment's toolbar becomes the support action bar, and its navigation button
		// finishes the host activity.
		toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
		getAapiActivity().setSupportActionBar(toolbar);

		getAapiActivity().getSupportActionBar().setTitle("Treatment Plan List");
		getAapiActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMyActivity().finish();
			}
		});

		tlstView = (ListView) getView().findViewById(R.id.planList);
		// When selTreatementPlan returns null, no adapter is set and the ListView shows only the
		// empty view registered below.
		tlst = getAapiActivity().getDbService().selTreatementPlan();

		View empty = getView().findViewById(R.id.lblTreatmentMessage);
		tlstView.setEmptyView(empty);
		if (tlst != null) {
			pAdapter = new TemplateAdapter(getMyActivity(), R.layout.rx_tmpl_list_item, tlst);
			tlstView.setAdapter(pAdapter);

			tlstView.setOnItemClickListener(this);
		}

		((ImageButton) getView().findViewById(R.id.floatingPlus)).setOnClickListener(this);
	}

	/**
	 * Repeats the load from onActivityCreated with a new adapter each time. It needs tlstView and
	 * the fragment view to exist, which onResume after onActivityCreated provides.
	 */
	public void refresh() {
		tlst = getAapiActivity().getDbService().selTreatementPlan();

		View empty = getView().findViewById(R.id.lblTreatmentMessage);
		tlstView.setEmptyView(empty);
		if (tlst != null) {
			pAdapter = new TemplateAdapter(getMyActivity(), R.layout.rx_tmpl_list_item, tlst);
			tlstView.setAdapter(pAdapter);

			tlstView.setOnItemClickListener(this);
		}
	}

	@Override
	protected int getResourceId() {
		return R.layout.treatment_plan_fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		super.onCreateOptionsMenu(menu, inflater);
	}

	public TreatmentPlanActivity getMyActivity() {
		return (TreatmentPlanActivity) getActivity();
	}

	/**
	 * Only addTmpl is handled, by opening the editor with tmplId -1. Every item returns true, so
	 * no other handler sees the selection.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent in = null;

		switch (item.getItemId()) {
		case R.id.addTmpl:
			in = new Intent(getMyActivity(), AddEditTreatmentActivity.class);
			in.putExtra("tmplId", -1);
			startActivity(in);

			break;
		}
		return true;

	}

	private void createNewTemplate() {
		AddMedTmpl dlg = AddMedTmpl.newInstance(null, null);
		getAapiActivity().showDialog(dlg, "tmpl");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TreatmentPlanBean tmpl = (TreatmentPlanBean) parent.getItemAtPosition(position);
		peformSelection(tmpl);

	}

	/**
	 * Item 0 (Modify) opens the editor for this plan, and item 1 (Delete) asks for confirmation
	 * first.
	 */
	private void peformSelection(final TreatmentPlanBean tmpl) {
		String labels[] = new String[] { "Modify", "Delete" };
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 1:
					String message = "Are you sure you want to Delete?";

					DialogHelper.showConfirm(getAapiActivity(), "Delete Confirmation", message,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Only the positive button acts: the plan is reloaded by id,
									// flagged inactive, saved, and then synced under
									// "TreatmentPlan".
									if (DialogInterface.BUTTON_POSITIVE == which) {
										TreatmentPlanBean treat = getDbService()
												.findTreatementPlanById(tmpl.getId());
										treat.setActive(false);
										getDbService().insertUpdateTreatmentPlan(treat);
										getDbService().sync("TreatmentPlan", treat.getId());
									}
								}
							});
					break;
				case 0:
					addEditTmpl(tmpl);

					break;
				}

			}

		}).create();
		dlg.show();
	}

	public void addEditTmpl(TreatmentPlanBean t) {
		Intent i = new Intent(getAapiActivity(), AddEditTreatmentActivity.class);
		i.putExtra("tmplId", t.getId());
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		Intent in = null;
		switch (v.getId()) {
		// Opens the editor with tmplId -1, the same as the addTmpl menu item.
		case R.id.floatingPlus:
			in = new Intent(getMyActivity(), AddEditTreatmentActivity.class);
			in.putExtra("tmplId", -1);
			startActivity(in);
		}
	}

	/**
	 * Shows each plan's name in txtName and tags the row view with the plan's id.
	 */
	class TemplateAdapter extends ArrayAdapter<TreatmentPlanBean> {
		List<TreatmentPlanBean> objects = new ArrayList<TreatmentPlanBean>();
		Context context;
		int resourceId;

		public TemplateAdapter(Context ctx, int resourceId, List<TreatmentPlanBean> objects) {
			super(ctx, resourceId, objects);
			this.objects = objects;
			this.resourceId = resourceId;
			this.context = ctx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (null == view) {
				view = getRowView(parent.getContext(), parent, position);
			}

			TreatmentPlanBean rtb = this.getItem(position);
			view.setTag(rtb.getId());
			if (rtb != null) {
				((TextView) view.findViewById(R.id.txtName)).setText(rtb.getName());
			}

			return view;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return mInflater.inflate(resourceId, parent, false);
		}
	}
}
