/*
 * Shows every stored non-availability period as a "From … To …" row in a list, and lets the user
 * open the screen for adding a new period. onActivityCreated installs the toolbar, loads all
 * records through the database service and binds them to the private NonAvailabilityList adapter.
 * That adapter formats each record's from and to dates for one row. The options menu starts
 * NonAvailabilityActivity and finishes the host, which must be a NonAvailabilityListActivity
 * because getMyActivity casts to it.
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
import com.garvitro.rxtab.activity.AddSlotActivity;
import com.garvitro.rxtab.activity.NonAvailabilityActivity;
import com.garvitro.rxtab.activity.NonAvailabilityListActivity;
import com.garvitro.rxtab.model.NonAvailabilityBean;
import com.garvitro.rxtab.model.VisitHoursMasterBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.List;

public class NonAvailabilityListFragment extends AbstractFragment implements
		AdapterView.OnItemClickListener, android.view.View.OnClickListener {

	NonAvailabilityList adapter;
	int userId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The toolbar must be installed as the support action bar first, because the title and
		// up-arrow calls that follow act on whichever bar is installed.
		Toolbar toolbar = (Toolbar) getView().findViewById(
				R.id.my_awesome_toolbar_add_tmpl);
		getMyActivity().setSupportActionBar(toolbar);

		getMyActivity().getSupportActionBar().setTitle("Non Availability List");

		getAapiActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The up arrow finishes the host activity instead of navigating to a parent screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Handle the back button event
				getMyActivity().finish();
			}

		});

		// Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// called.
		setHasOptionsMenu(true);
		// Reads the session value stored under the key "currentUserId" into the userId field.
		userId = getMyActivity().getMyApp().getSessionHandler()
				.getIntValue("currentUserId");
		// Every record returned here is handed unchanged to the adapter, so the list order set by
		// the database service is the display order.
		List<NonAvailabilityBean> bean = getDbService()
				.getAllNonAvailability();

		adapter = new NonAvailabilityList(getMyActivity(),
				R.layout.non_avail_list_item, bean);

		ListView mclLst = (ListView) getView().findViewById(
				R.id.lvNonAvailabilityList);
		mclLst.setAdapter(adapter);
		mclLst.setOnItemClickListener(this);
	}

	/**
	 * The cast throws ClassCastException if the fragment is placed in any other activity.
	 */
	public NonAvailabilityListActivity getMyActivity() {
		return (NonAvailabilityListActivity) getActivity();
	}

	@Override
	protected int getResourceId() {
		return R.layout.non_avai_list;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private class NonAvailabilityList extends
			ArrayAdapter<NonAvailabilityBean> {
		int resourceId;
		private List<NonAvailabilityBean> objects;
		Context context;

		public NonAvailabilityList(Context context, int resource,
				List<NonAvailabilityBean> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
			this.objects = objects;
			this.context = context;
		}

		/**
		 * A recycled convertView keeps the previous row's text, so the date label is rewritten on
		 * every call. For example, a record whose from and to dates fall on consecutive days shows
		 * as "From dd-MM-yyyy To dd-MM-yyyy" with both days filled in.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getRowView(parent.getContext(), parent, position);
			}
			NonAvailabilityBean sbean = getItem(position);
			TextView txtTitle = (TextView) view.findViewById(R.id.txtDate);
			txtTitle.setText("From "
					+ CommonUtils.formatDateForDisplay(
							sbean.getFromDate(), "dd-MM-yyyy")
					+ " To "
					+ CommonUtils.formatDateForDisplay(sbean.getToDate(),
							"dd-MM-yyyy"));
			return view;
		}

		/**
		 * attachToRoot is false so the ListView adds the row itself, while passing parent still
		 * gives the row its layout parameters.
		 */
		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(resourceId, parent, false);
			return view;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_medicine, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Opens the entry screen with a slide animation and finishes this list, so the list is
		// built again from the database the next time it is opened.
		case R.id.menuAddMedicine:
			Intent intentd = new Intent(getMyActivity(),
					NonAvailabilityActivity.class);
			startActivity(intentd);
			getMyActivity().overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
			getMyActivity().finish();
			break;

		default:
			break;
		}

		// Returns true for every item id, including unmatched ones, so each selection is reported
		// as handled.
		return true;
	}

	/**
	 * Offers Modify and Delete in a dialog. Choosing Modify (index 0) starts AddSlotActivity,
	 * passing the bean's id as the "id" extra.
	 */
	private void performOperation(final VisitHoursMasterBean vbean) {
		final String[] labels = {"Modify","Delete"};
		 AlertDialog dlg = new AlertDialog.Builder(getActivity()).setItems(labels, new DialogInterface.OnClickListener() {
		    
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            switch (which) {
		            case 0://modify

		        		Intent intentd = new Intent(getMyActivity(),
								AddSlotActivity.class);
						intentd.putExtra("id",vbean.getId());
						startActivity(intentd);
		                break;
		            case 1://delete

		                break;
		          
		            }
		        }
		    }).create();
		 dlg.show();
	}

}
