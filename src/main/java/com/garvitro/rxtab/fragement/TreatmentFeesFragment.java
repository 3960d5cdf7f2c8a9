/*
 * Builds a dialog that lists treatment services as checkable rows under one "Services" heading.
 * Each checked service is recorded as a FeesDetail in the breakup list of the host
 * PrescriptionActivity's current bean reference. The view is filled in onViewCreated, row taps go
 * to onItemClick, and OK calls the listener's refresh and closes. addedFees links each checked
 * service to the entry it added, so that unchecking removes that same entry. The remaining methods
 * are medicine helpers: updateQty derives a unit count from dose, frequency and duration and turns
 * it into a quantity, and getFreqQty and getDoseStr are static text helpers.
 */
package com.garvitro.rxtab.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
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

import com.garvitro.android.util.CommonUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PlanServicesBean;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.util.DurationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The host must be a PrescriptionActivity, since getMyActivity casts to it.
 */
public class TreatmentFeesFragment extends DialogFragment implements
		OnClickListener,OnItemClickListener {

	private AbstractActivity activity;
	private com.garvitro.android.fragment.OnDataChange dataChangeListner;
	private Map<String,List<PlanServicesBean>> map;
	/**
	 * Holds the exact FeesDetail instance added for each checked bean, so an uncheck removes that
	 * instance rather than a newly built one. It starts empty for each dialog instance.
	 */
	private final Map<PlanServicesBean,FeesDetail> addedFees = new HashMap<PlanServicesBean,FeesDetail>();
	public static TreatmentFeesFragment createInstance(Map<String,List<PlanServicesBean>> map,
			AbstractActivity activity,
			com.garvitro.android.fragment.OnDataChange listner) {
		TreatmentFeesFragment dlg = new TreatmentFeesFragment();
		dlg.activity = activity;
		dlg.dataChangeListner = listner;
		dlg.map=map;
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setContentView(R.layout.rx_template_medicines);

		View view = inflater.inflate(R.layout.rx_template_medicines, container);
		view.findViewById(R.id.btnOk).setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A fragment instance the system creates on its own has none of the fields createInstance
		// sets, so it closes.
		if (map == null) {
			dismiss();
			return;
		}
		init();
		bindView();
	}

	private void init() {
	}

	private void bindView() {
		LinearLayout main=(LinearLayout)getView().findViewById(R.id.mainLayout);
		// One heading is added for all groups, and the map keys are not displayed.
		TextView txtView=new TextView(activity);
		txtView.setText("Services");
		main.addView(txtView);
		for (Entry<String, List<PlanServicesBean>> entry : map.entrySet()) {
			LinearLayout l=new LinearLayout(activity);
			ViewGroup.LayoutParams param=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			l.setLayoutParams(param);
			l.setOrientation(LinearLayout.VERTICAL);

			// Each group still gets its own container and multiple-choice ListView, in the map's
			// iteration order.
			ListView mclLst = new ListView(activity);
			ContactAdapter mclAdapter = new ContactAdapter(activity,R.layout.list_item_checked, entry.getValue());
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
				// Called once per OK press after any number of row toggles; those toggles have
				// already changed the bean.
				dataChangeListner.refresh();
				dismiss();
				break;

		}
	}

	protected PrescriptionActivity getMyActivity() {
		// Throws ClassCastException if the host is any other activity.
		return (PrescriptionActivity) getActivity();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		PlanServicesBean prm = (PlanServicesBean) arg0.getItemAtPosition(arg2);
		// Only fee, name and service id are set; other fields keep the FeesDetail defaults. A new
		// object is built on every tap, but it is stored only on the checked path.
		FeesDetail fees=new FeesDetail();
		fees.setFees(prm.getValue());
		fees.setService(prm.getServiceName());
		fees.setServiceId(prm.getServiceId());

		// ListView has already toggled the row when this runs, so an unchecked row means the tap
		// cleared it. If the bean has no recorded entry, or the breakup is null, nothing changes.
		if (!((ListView) arg0).isItemChecked(arg2)) {
			FeesDetail old = addedFees.remove(prm);
			List<FeesDetail> breakup = getMyActivity().getCurrentBean().getReference().getBreakup();
			if (old != null && breakup != null) {
				breakup.remove(old);
			}
			return;
		}

		// A reference may start with a null breakup, so the list is created before the first add.
		// A checked row appends its entry; unchecking the row removes that entry again.
		if(getMyActivity().getCurrentBean().getReference().getBreakup()==null){
			getMyActivity().getCurrentBean().getReference().setBreakup(new ArrayList<FeesDetail>());
		}
		getMyActivity().getCurrentBean().getReference().getBreakup().add(fees);
		addedFees.put(prm, fees);
	}

	/**
	 * A null prescription line is ignored. The unit count is worked out first, then getQty
	 * converts it using the line's medicine, which must be non-null.
	 */
	public void updateQty(PrescMedicine pr) {

		if (pr != null) {
			int volume=calculateQtyUnit(pr);
			int qty = getQty(volume, pr.getMedicine());
			pr.setQty(qty);
		}
	}
	/**
	 * Unit-type medicines use the count directly. Others take volume divided by a positive pack
	 * size through Math.ceil. A null type, or a missing or non-positive pack size, gives 0.
	 */
	private int getQty(int volume, final MedicineBean m) {
		int i = 0;
		if (m.getMedicineType() != null) {
			if (m.getMedicineType().isUnitType()) {
				i = 1 * volume;
			} else if (m.getPackSize() != null && m.getPackSize() > 0) {
				i = (int) Math.ceil(volume / m.getPackSize());
			}
		}

		return i;
	}
	private int calculateQtyUnit(PrescMedicine pr) {
		int i = 0;
		final RxFiller freqOther = null;

		int durationInDays = 0;
		if (pr.getDuration() != null && pr.getDuration() > 0) {
			// W counts 7 days per unit, M counts 30, and any other or null type counts 1. For
			// example, duration 2 with type "W" gives 14 days.
			int i1 = DurationType.W.name().equals(pr.getDurationType()) ? 7
					: DurationType.M.name().equals(pr.getDurationType()) ? 30
					: 1;
			durationInDays = pr.getDuration() * i1;
		}
		// A missing, zero or negative duration leaves durationInDays at 0, so the result is 0.
		if (durationInDays <= 0) {
			i = 0;
		} else {
			// i is still 0 when it is tested, so the condition holds on its first operand and the
			// product below gives the result.
			if (i == 0 || freqOther.getQty() == null
					|| TextUtils.isEmpty(freqOther.getBaseDuration())) {
				// The dose, parsed with default 0, is multiplied by the number of "1" slots in the
				// frequency and by the days, then truncated to int. Dose "1", freq "1-0-1" and 7
				// days give 14; dose "0.5", freq "1-0-0" and 3 days give 1.5, which becomes 1.
				i = (int) (CommonUtils.asDouble(pr.getDose(), 0d) * getFreqQty(pr
						.getFreq()) * durationInDays);
			} else {
				final double qtyOther = freqOther.getQty();
				final String freqDur = freqOther.getBaseDuration();
				double doseQty = CommonUtils.asDouble(pr.getDose(), 0d);
				doseQty = (doseQty == 0) ? 1.0 : doseQty;
				double freqQty = getFreqQty(pr.getFreq());
				freqQty = (freqQty == 0) ? 1.0 : freqQty;
				final double dur = Math.floor(durationInDays
						/ ("M".equals(freqDur) ? 30 : "W".equals(freqDur) ? 7
						: 1));
				i = (int) (dur * qtyOther * doseQty * freqQty);
			}
		}
		return i;
	}
	/**
	 * Counts the tokens between "-" that are exactly "1": "1-0-1" gives 2, "1-1-1" gives 3 and
	 * "2-0-0" gives 0. Null or empty input gives 0.
	 */
	public static int getFreqQty(final String str) {
		int qty = 0;
		if (TextUtils.isEmpty(str)) {
			qty = 0;
		} else {
			final String[] tokens = str.split("-");
			for (int i = 0; i < tokens.length; i++) {
				if (tokens[i].equals("1")) {
					qty++;
				}
			}
		}
		return qty;
	}
	/**
	 * A dose that parses to 0 (default 0.0) returns an empty string. Exactly 0.5 gives " HALF "
	 * plus the unit, e.g. " HALF tab". Any other value is truncated to int, so 1.5 with unit "tab"
	 * gives "1 tab". A null unit becomes empty, leaving "2 " for dose 2. medicineType must be
	 * non-null whenever the dose is not 0.
	 */
	public static String getDoseStr(String doseStr, MedicineType medicineType) {
		final StringBuilder sb = new StringBuilder();
		String s;
		double doseValue = CommonUtils.asDouble(doseStr, 0.0);
		if (doseValue == 0)
			s = "";
		else {

			if (doseValue == 0.5)
				sb.append(new StringBuilder(" HALF ").append(
						(medicineType.getUnit() != null) ? medicineType
								.getUnit() : ""));
			else
				sb.append((int) doseValue)
						.append(" ")
						.append((medicineType.getUnit() != null) ? medicineType
								.getUnit() : "");
			s = sb.toString();
		}
		return s;

	}
	/**
	 * Shows each bean's service name in the row's android.R.id.text1 view, inflating a row only
	 * when none is recycled.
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
			return mInflater.inflate(resourceId, parent, false);
		}

	}
}
