/*
 * Shows the saved prescription templates in a list under the fragment's own toolbar. Both adding
 * and editing a template go to AddEditTemplateActivity. Templates are read once from the host's
 * database service when the activity is created, and TemplateAdapter binds them to the list.
 * Tapping a row opens a Modify/Delete chooser. Modify and the add menu item both pass an id in the
 * "tmplId" extra, -1 for a new template, and finish the current activity before starting the
 * editor.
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
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddEditTemplateActivity;
import com.garvitro.rxtab.activity.RxMedTmplActivity;
import com.garvitro.rxtab.dialog.AddMedTmpl;
import com.garvitro.rxtab.model.RxTemplateBean;

import java.util.ArrayList;
import java.util.List;

public class RxMedTmplFragment extends AbstractFragment implements
		AdapterView.OnItemClickListener {

	TemplateAdapter tmplAdapter;
	public android.support.v7.widget.Toolbar toolbar;
	public ListView lstTmpl;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// The toolbar must be installed as the support action bar before the title and up arrow
		// are set, because both calls go through getSupportActionBar.
		toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar_tmpl);
		getAapiActivity().setSupportActionBar(toolbar);
		getAapiActivity().getSupportActionBar().setTitle("Rx Template List");
		getAapiActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lstTmpl = (ListView) getView().findViewById(R.id.tmplList);
		List<RxTemplateBean> lst = getAapiActivity().getDbService()
				.selRxTemplateList();
		// When the service returns null, no adapter or click listener is set, so the list stays
		// empty and taps do nothing.
		if (lst != null) {
			tmplAdapter = new TemplateAdapter(getAapiActivity(),
					R.layout.rx_tmpl_list_item, lst);
			lstTmpl.setAdapter(tmplAdapter);
			lstTmpl.setOnItemClickListener(this);
		}
	}

	@Override
	protected int getResourceId() {
		return R.layout.rx_med_tmpl_fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.rx_tmpl_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The cast throws ClassCastException if any other activity hosts this fragment.
	 */
	public RxMedTmplActivity getMyActivity() {
		return (RxMedTmplActivity) getActivity();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.addTmpl:
			Intent in = new Intent(getMyActivity(), AddEditTemplateActivity.class);
			// -1 is passed for a new template, whereas addEditTmpl passes the id of an existing
			// one.
			in.putExtra("tmplId", -1);
			getActivity().finish();
			startActivity(in);
			break;
		}
		// Returning true for every item, including ones not matched above, tells the framework the
		// selection was handled here.
		return true;
	}

	private void createNewTemplate() {
		AddMedTmpl dlg = AddMedTmpl.newInstance(null, null);
		getAapiActivity().showDialog(dlg, "tmpl");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RxTemplateBean tmpl = (RxTemplateBean) parent
				.getItemAtPosition(position);
		peformSelection(tmpl);
	}

	private void peformSelection(final RxTemplateBean tmpl) {
		String[] labels = { "Modify", "Delete" };

		// The index given to onClick follows the labels array order: 0 is Modify and 1 is Delete.
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setItems(labels, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0: // edit template
							addEditTmpl(tmpl);
							break;
						case 1:
							break;
						}

					}

				}).create();
		dlg.show();
	}

	public void addEditTmpl(RxTemplateBean t) {
		Intent i = new Intent(getAapiActivity(), AddEditTemplateActivity.class);
		i.putExtra("tmplId", t.getId());
		getActivity().finish();
		startActivity(i);
	}

	class TemplateAdapter extends ArrayAdapter<RxTemplateBean> {

		Context context;
		int resourceId;
		List<RxTemplateBean> objects = new ArrayList<RxTemplateBean>();

		public TemplateAdapter(Context context, int resource,
				List<RxTemplateBean> objects) {
			super(context, resource, objects);
			this.objects = objects;
			resourceId = resource;
			this.context = context;

		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			// Only new rows are inflated; a recycled convertView already has the layout. The text
			// fields below are rewritten on every call because a reused row still shows an earlier
			// template.
			if (view == null) {
				view = getRowView(parent.getContext(), parent, position);
			}
			RxTemplateBean rtb = getItem(position);
			// The row's tag carries the template id.
			view.setTag(rtb.getId());
			if (rtb != null) {
				((TextView) view.findViewById(R.id.txtName)).setText(rtb
						.getName());
				((TextView) view.findViewById(R.id.txtTag)).setText(rtb.getTag());
				
			}

			return view;

		}

		public View getRowView(Context context, ViewGroup parent, int position) {

			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false gives the row the parent's layout params and
			// leaves adding it to the ListView.
			View view = mInflater.inflate(resourceId, parent, false);
			return view;
		}
	}
}
