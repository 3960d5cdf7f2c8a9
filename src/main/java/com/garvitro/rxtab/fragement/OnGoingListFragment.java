/*
 * Lists today's prescriptions, showing each patient's name and blood group in one row per
 * prescription. onActivityCreated installs the toolbar, fetches the prescriptions with
 * findTodaysPrescription and binds them to the private PrescriptionAdapter. Each time a row is
 * bound, the adapter loads that prescription's full patient record again before filling in the
 * labels. The host must be an OnGoingListActivity because getMyActivity casts to it.
 */
package com.garvitro.rxtab.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.OnGoingListActivity;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.List;

public class OnGoingListFragment extends AbstractFragment implements
		AdapterView.OnItemClickListener, android.view.View.OnClickListener {

	PrescriptionAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The toolbar has to become the support action bar before the title is set, otherwise
		// setTitle would target a different bar.
		Toolbar toolbar = (Toolbar) getView().findViewById(
				R.id.my_awesome_toolbar);
		getMyActivity().setSupportActionBar(toolbar);

		getMyActivity().getSupportActionBar().setTitle("OnGoing List");

		setHasOptionsMenu(true);

		// The returned list is used as the adapter's backing list directly, so its order is the
		// display order.
		List<PrescriptionBean> bean = getDbService()
				.findTodaysPrescription();

		adapter = new PrescriptionAdapter(getMyActivity(),
				R.layout.list_item_ongoing, bean);

		ListView mclLst = (ListView) getView().findViewById(R.id.lvOnGoing);
		mclLst.setAdapter(adapter);
		mclLst.setOnItemClickListener(this);

	}

	/**
	 * The cast throws ClassCastException if the fragment is placed in any other activity.
	 */
	public OnGoingListActivity getMyActivity() {
		return (OnGoingListActivity) getActivity();
	}

	@Override
	protected int getResourceId() {
		return R.layout.on_going;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private class PrescriptionAdapter extends ArrayAdapter<PrescriptionBean> {
		int resourceId;
		private List<PrescriptionBean> objects;
		Context context;

		public PrescriptionAdapter(Context context, int resource,
				List<PrescriptionBean> objects) {
			super(context, resource, objects);
			this.resourceId = resource;
			this.objects = objects;
			this.context = context;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getRowView(parent.getContext(), parent, position);
			}
			PrescriptionBean sbean = getItem(position);
			// Binding a row replaces the bean's patient detail with a fresh database lookup by id,
			// so every scroll back to a row queries again. The bean must already carry a patient
			// detail with an id, or this line throws a NullPointerException.
			sbean.setPatientDetail(getDbService().findPatientById(
					sbean.getPatientDetail().getId()));
			TextView txtpname = ((TextView) view
					.findViewById(R.id.lblOnPatName));
			txtpname.setText(CommonUtils.emptyIfNull(sbean.getPatientDetail().getName()));

			TextView dateTime = ((TextView) view
					.findViewById(R.id.lblOnPatRegDate));
			// The label with id lblOnPatRegDate displays the blood group. A null value shows as
			// empty text.
			dateTime.setText( sbean.getPatientDetail().getBloodGroup());
			return view;
		}

		/**
		 * attachToRoot is false so the ListView attaches the row itself, while parent still
		 * supplies its layout parameters.
		 */
		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(resourceId, parent, false);
			return view;
		}

	}

}
