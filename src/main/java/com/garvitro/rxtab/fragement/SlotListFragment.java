/*
 * Shows the stored visit-hour slots in a list and lets the user add, modify or delete them.
 * onActivityCreated sets up the toolbar and loads every slot from the database service once into
 * SlotListAdapter, which turns each slot's day codes, times and duration into text. A row tap
 * opens a Modify/Delete chooser. Modify starts AddSlotActivity with the slot id; Delete asks for
 * confirmation, updates and syncs the record, and restarts SlotListActivity so the list is loaded
 * again. The add menu item also opens AddSlotActivity and finishes the host.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddSlotActivity;
import com.garvitro.rxtab.activity.SlotListActivity;
import com.garvitro.rxtab.model.VisitHoursMasterBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Must be hosted by SlotListActivity, since getMyActivity casts to it.
 */
public class SlotListFragment extends AbstractFragment implements
		OnItemClickListener, View.OnClickListener {
	SlotListAdapter adapter;
	/**
	 * Id of the slot last confirmed for deletion; it is written only in the Yes handler.
	 */
	int slotId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Toolbar toolbar = (Toolbar) getView().findViewById(
				R.id.my_awesome_toolbar_add_tmpl);
		getMyActivity().setSupportActionBar(toolbar);
		getMyActivity().getSupportActionBar().setTitle("Clinical Time");
		getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		this.setHasOptionsMenu(true);

		// The list is read once here and not reloaded while the fragment lives; the delete flow
		// restarts the activity so the change shows.
		List<VisitHoursMasterBean> bean = getDbService().getAllSlot();
		adapter = new SlotListAdapter(getMyActivity(),
				R.layout.slot_list_item, bean);

		ListView mclLst = (ListView) getView().findViewById(
				R.id.lvSlotList);

		mclLst.setAdapter(adapter);
		mclLst.setOnItemClickListener(this);

	}

	public SlotListActivity getMyActivity() {
		return (SlotListActivity) getActivity();
	}

	@Override
	protected int getResourceId() {
		return R.layout.slot_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	private class SlotListAdapter extends ArrayAdapter<VisitHoursMasterBean> {
		private List<VisitHoursMasterBean> objects;
		int resourceId;
		Context context;

		public SlotListAdapter(Context context, int resource,
				List<VisitHoursMasterBean> objects) {
			super(context, resource, objects);
			resourceId = resource;
			this.objects = objects;
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getRowView(parent.getContext(), parent, position);
			}
			VisitHoursMasterBean sbean = getItem(position);
			// The day field is a comma-separated list of day numbers, with spaces around the
			// commas dropped: "1, 3,5" gives ["1","3","5"]. Each token goes to Integer.parseInt,
			// which throws on a non-numeric token.
			List<String> items = Arrays.asList(sbean.getDay().split(
					"\\s*,\\s*"));
			TextView txtTitle = (TextView) view.findViewById(R.id.lblTitle);
			// Example: title "Morning", from "09:00" and to "12:00" show "Morning  (09:00
			// -12:00)", with two spaces before the bracket.
			txtTitle.setText(CommonUtils.emptyIfNull(sbean.getTitle())
					+ " " + " (" + CommonUtils.emptyIfNull(sbean.getFromTime()) + " -" + CommonUtils.emptyIfNull(sbean.getToTime()) + ")");

			StringBuilder sb = new StringBuilder();
			for (String s : items) {
				// 0 to 5 map to Sunday to Friday, each followed by two spaces. 6 is tested on its
				// own and adds Saturday with no trailing space, and any other number adds nothing.
				// Example: "0,3,6" gives "Sunday  Wednesday  Saturday".
				if (Integer.parseInt(s) == 0) {
					sb.append("Sunday").append("  ");
				} else if (Integer.parseInt(s) == 1) {
					sb.append("Monday").append("  ");
				} else if (Integer.parseInt(s) == 2) {
					sb.append("Tuesday").append("  ");
				} else if (Integer.parseInt(s) == 3) {
					sb.append("Wednesday").append("  ");
				} else if (Integer.parseInt(s) == 4) {
					sb.append("Thursday").append("  ");
				} else if (Integer.parseInt(s) == 5) {
					sb.append("Friday").append("  ");
				}
				if (Integer.parseInt(s) == 6) {
					sb.append("Saturday");
				}
			}

			TextView txtDays = (TextView) view.findViewById(R.id.lblDays);
			txtDays.setText(sb.toString());

			TextView txtDuration = (TextView) view
					.findViewById(R.id.lblDuration);
			// At 60 or more the value is divided by 60 and labelled in hours. Below 60 it is shown
			// as is in minutes, e.g. 45 gives "Duration : 45 Mins".
			if (sbean.getDuration() >= 60) {
				txtDuration.setText("Duration : " + sbean.getDuration()
						/ 60 + " hr");
			} else
				txtDuration
						.setText("Duration : " + sbean.getDuration() + " Mins");
			return view;
		}

		public View getRowView(Context context, ViewGroup parent,
				final int position) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return mInflater.inflate(resourceId, parent, false);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		VisitHoursMasterBean sbean = (VisitHoursMasterBean) arg0
				.getItemAtPosition(arg2);
		performOperation(sbean);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The menu_medicine layout is reused here; its menuAddMedicine item serves as this
		// screen's add-slot action.
		inflater.inflate(R.menu.menu_medicine, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		 case R.id.menuAddMedicine:
			// Opens AddSlotActivity with no id extra and finishes this screen. The transition is
			// set right after startActivity so it applies to this switch.
			final Intent intentd = new Intent(getMyActivity(),
					AddSlotActivity.class);
			startActivity(intentd);
			// Finish current activity
			getMyActivity().overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
			getMyActivity().finish();
			break;

		}
		// Returns true for every item id, marking it as handled here.
		return true;
	}

	private void performOperation(final VisitHoursMasterBean vbean) {
		// Each label's index is the which value the click handler switches on: 0 is Modify and 1
		// is Delete.
		String[] labels = { "Modify", "Delete" };
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).setItems(
				labels, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chooser is closed before acting, whichever item was picked.
						dialog.dismiss();
						switch (which) {
						case 0:
							final Intent intentd = new Intent(
									getMyActivity(), AddSlotActivity.class);
							// Unlike the add menu action, this passes the slot's id under the "id"
							// extra and does not finish this screen.
							intentd.putExtra("id", vbean.getId());
							startActivity(intentd);
							break;
						case 1:
							openDialog(vbean);
							break;
						
						}
					}
				}).create();
		dlg.show();

	}

	public void openDialog(final VisitHoursMasterBean dbean) {
		// The dialog is not cancelable, so it closes only through Yes or No. No has a null
		// listener and just closes it.
		new AlertDialog.Builder(getMyActivity())
				.setMessage("Are you sure you want to Delete Slot?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								slotId = dbean.getId();
								// The local record is updated first; then the same id is passed to
								// sync together with the table name "VisitHoursMaster".
								getDbService().deleteUpdateVisitHoursById(
										slotId, 0);
								getDbService().sync("VisitHoursMaster",dbean.getId());
								// A new SlotListActivity is started and the current one finished,
								// so onActivityCreated loads the list from the database again.
								final Intent intent = new Intent(
										getMyActivity(), SlotListActivity.class);
								startActivity(intent);
								getMyActivity().overridePendingTransition(
										R.anim.pull_in_left,
										R.anim.push_out_right);
								getMyActivity().finish();
							}
						}).setNegativeButton("No", null).show();

	}

}
