/*
 * Builds a dialog whose body comes from a map of group names to plan services. onCreateView
 * inflates the layout and wires the OK button, and onStart adds one heading and one
 * multiple-choice ListView per map entry. Each row tap goes to onItemClick, which edits the fee
 * list of the host PrescriptionActivity's current bean, so the host must be that activity. OK
 * calls the listener's refresh once, after any number of row edits, and then closes.
 */
package com.garvitro.rxtab.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.PlanServicesBean;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Dialog listing plan services grouped under headings. Ticking a row adds a fee to the current
 * prescription's reference and unticking it removes that fee, and OK notifies the listener and
 * closes.
 */
public class SelectPlanServiceFragment extends DialogFragment implements
		OnClickListener,OnItemClickListener {

	private AbstractActivity activity;
	private com.garvitro.android.fragment.OnDataChange dataChangeListner;
	private Map<String,List<PlanServicesBean>> map;
	/**
	 * The view that bindView last filled; onStart compares against it so the same view is never
	 * filled twice.
	 */
	private View boundView;
	/**
	 * The map, activity and listener are held only in fields, not in the arguments Bundle, so only
	 * instances built here have them set; one the system creates on its own closes when it starts.
	 */
	public static SelectPlanServiceFragment createInstance(Map<String,List<PlanServicesBean>> map,
			AbstractActivity activity,
			com.garvitro.android.fragment.OnDataChange listner) {
		SelectPlanServiceFragment dlg = new SelectPlanServiceFragment();
		dlg.activity = activity;
		dlg.dataChangeListner = listner;
		dlg.map=map;
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// requestWindowFeature must be called before any content is set on the dialog, so it comes
		// ahead of setContentView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setContentView(R.layout.rx_template_medicines);

		View view = inflater.inflate(R.layout.rx_template_medicines, container);
		view.findViewById(R.id.btnOk).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		init();
		// onStart runs again each time the dialog comes back to the foreground. Comparing with
		// boundView binds a given view only once, while a newly created view is filled again.
		if (map == null) {
			dismiss();
		} else if (getView() != boundView) {
			boundView = getView();
			bindView();
		}
	}

	private void init() {
	}

	private void bindView() {
		LinearLayout main=(LinearLayout)getView().findViewById(R.id.mainLayout);
		// Sections follow the map's iteration order. Each gets a vertical container with the group
		// name as a heading and its own ListView, all built with the stored activity as Context.
		for (Entry<String, List<PlanServicesBean>> entry : map.entrySet()) {
			LinearLayout l=new LinearLayout(activity);
			ViewGroup.LayoutParams param=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			l.setLayoutParams(param);
			l.setOrientation(LinearLayout.VERTICAL);

			TextView txtView=new TextView(activity);
			txtView.setText(entry.getKey());
			l.addView(txtView);
			ListView mclLst = new ListView(activity);
			ContactAdapter mclAdapter = new ContactAdapter(activity,R.layout.list_item_checked, entry.getValue());
			// Multiple choice makes ListView keep each row's checked state, which onItemClick
			// reads to tell an add from a remove.
			mclLst.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mclLst.setOnItemClickListener(this);
			mclLst.setAdapter(mclAdapter);
			l.addView(mclLst);
			main.addView(l);
		}
	}

	public AbstractActivity getAppContext() {
		return activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnOk:
				// Only this button calls refresh; closing the dialog any other way skips it, but
				// the row edits already made to the bean stay.
				dataChangeListner.refresh();
				dismiss();
				break;

		}
	}

	protected PrescriptionActivity getMyActivity() {
		// The cast throws ClassCastException if the host is any other activity.
		return (PrescriptionActivity) getActivity();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A tap that checks the row adds a FeesDetail with the service's value and null id and
		// refId; a tap that unchecks it removes that service's fee again.
		PlanServicesBean pr = (PlanServicesBean) arg0.getItemAtPosition(arg2);
		int fees=0;

		FeesDetail prm=new FeesDetail();
		prm.setService(pr.getServiceName());
		prm.setServiceId(pr.getServiceId());
		prm.setFees(pr.getValue());
		// getValue must be non-null here, because intValue is called on it.
		fees=fees+pr.getValue().intValue();
		prm.setId(null);
		prm.setRefId(null);
		// In multiple-choice mode ListView toggles the row's checked state before it calls this
		// listener, so isItemChecked gives the state after the tap.
		if (!((ListView) arg0).isItemChecked(arg2)) {
			getMyActivity().getCurrentBean().getReference().removeFee(prm);
			return;
		}
		getMyActivity().getCurrentBean().getReference().addFees(prm);





	}





	/**
	 * Shows each plan service as its service name in the row layout's android.R.id.text1 view; the
	 * rows come from the list passed to ArrayAdapter.
	 */
	private class ContactAdapter extends ArrayAdapter<PlanServicesBean> {

		private List<PlanServicesBean> objects;
		int resourceId;
		Context context;

		public ContactAdapter(Context context, int resource,List<PlanServicesBean> objects) {
			super(context,resource,objects);
			resourceId = resource;
			this.context = context;

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as it is and only a missing one is inflated; the text is
			// set on every call so a reused row shows the current item.
			if (view == null) {
				view = getRowView(parent.getContext(), parent,position);
			}
			PlanServicesBean contact = getItem(position);
			TextView txtname = (TextView) view.findViewById(android.R.id.text1);
			txtname.setText(contact.getServiceName());
			return view;
		}
		public View getRowView(Context context, ViewGroup parent, final int position) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With attachToRoot false the ListView adds the row itself, while the parent still
			// supplies the layout params.
			return mInflater.inflate(resourceId, parent, false);
		}

	}
}
