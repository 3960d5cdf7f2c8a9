/*
 * Lets the user pick medicines from saved templates and copy them into the prescription the host
 * PrescriptionActivity is editing. createInstance stores a map from section title to template
 * medicines. On the first onStart after a view is created, bindView adds one titled multi-select
 * list for each entry. Each tap rebuilds a PrescMedicine from the tapped row. Depending on the
 * row's new checked state, it is either added with a computed quantity to the current bean or the
 * bean is asked to remove it. The OK button calls the listener's refresh and then closes the
 * dialog.
 */
package com.garvitro.rxtab.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.android.util.CommonUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.model.RxTemplateMedcineBean;
import com.garvitro.rxtab.util.DurationType;

import java.util.List;
import java.util.Map;

public class RxTemplateMedicineFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private AbstractActivity activity;
	private com.garvitro.android.fragment.OnDataChange dataChangeListner;
	private Map<String, List<RxTemplateMedcineBean>> map;
	/**
	 * onCreateView resets this flag, so each fresh view gets its sections once, and later onStart
	 * calls on the same view add nothing.
	 */
	private boolean viewBound;

	/**
	 * Activity, listener and map are kept only in fields, not in an arguments Bundle. A fragment
	 * instance the system creates on its own gets none of them, so it closes when it starts.
	 */
	public static RxTemplateMedicineFragment createInstance(Map<String, List<RxTemplateMedcineBean>> map, AbstractActivity activity,
			com.garvitro.android.fragment.OnDataChange listner) {
		RxTemplateMedicineFragment dlg = new RxTemplateMedicineFragment();
		dlg.activity = activity;
		dlg.dataChangeListner = listner;
		dlg.map = map;
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		getDialog().setContentView(R.layout.rx_template_medicines);

		View view = inflater.inflate(R.layout.rx_template_medicines, container);

		view.findViewById(R.id.btnOk).setOnClickListener(this);
		viewBound = false;
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (map == null) {
			dismiss();
		} else if (!viewBound) {
			init();
			bindView();
			viewBound = true;
		}
	}

	private void init() {

	}

	/**
	 * Each call adds one section per map entry to mainLayout. onStart calls it only once per
	 * created view.
	 */
	private void bindView() {
		LinearLayout main = (LinearLayout) getView().findViewById(R.id.mainLayout);
		for (Map.Entry<String, List<RxTemplateMedcineBean>> entry : map.entrySet()) {
			LinearLayout l = new LinearLayout(activity);
			l.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			l.setOrientation(LinearLayout.VERTICAL);

			TextView txtView = new TextView(activity);
			txtView.setText(entry.getKey());
			l.addView(txtView);

			ListView mclLst = new ListView(activity);
			ContactAdapter mclAdapter = new ContactAdapter(activity, R.layout.list_item_checked, entry.getValue());
			// In multiple choice mode the ListView toggles a row's checked state on each tap
			// before onItemClick runs, and onItemClick reads that new state.
			mclLst.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mclLst.setOnItemClickListener(this);
			mclLst.setAdapter(mclAdapter);
			l.addView(mclLst);

			main.addView(l);
		}
	}

	private class ContactAdapter extends ArrayAdapter<RxTemplateMedcineBean> {
		private List<RxTemplateMedcineBean> objects;

		public ContactAdapter(Context context, int resource, List<RxTemplateMedcineBean> objects) {
			super(context, resource, objects);
			resourceId = resource;
			this.context = context;
		}

		Context context;
		int resourceId;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getRowView(parent.getContext(), parent, position);
			}

			RxTemplateMedcineBean contact = getItem(position);

			// The list_item_checked layout must contain a TextView with id android.R.id.text1, or
			// findViewById returns null.
			TextView txtname = (TextView) view.findViewById(android.R.id.text1);
			txtname.setText(contact.getMedicineName());
			return view;

		}

		public View getRowView(Context context, ViewGroup parent, int position) {

			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(resourceId, parent, false);
			return view;
		}
	}

	public AbstractActivity getAppContext() {
		return activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnOk:
			dataChangeListner.refresh();
			dismiss();
			break;

		}
	}

	/**
	 * Throws ClassCastException unless the host is a PrescriptionActivity. onItemClick relies on
	 * it for the database service and the current bean.
	 */
	protected PrescriptionActivity getMyActivity() {
		return (PrescriptionActivity) getActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A tap that checks a row adds a new PrescMedicine. A tap that unchecks a row removes it.
		RxTemplateMedcineBean pr = (RxTemplateMedcineBean) arg0.getItemAtPosition(arg2);
		PrescMedicine prm = new PrescMedicine();
		prm.setDose(pr.getDose());
		// The duration type is fixed to days, so calculateQtyUnit counts the template's duration,
		// converted from text by CommonUtils.toInt, as days.
		prm.setDurationType(DurationType.D.name());
		prm.setDuration(CommonUtils.toInt(pr.getDuration()));
		prm.setFreq(pr.getFrequency());
		prm.setRemark(pr.getRemark());
		prm.setInstruction(pr.getOther());
		// The medicine is loaded from the database by id, so the quantity uses its stored type and
		// pack size.
		prm.setMedicine(getMyActivity().getDbService().getMedicineById(pr.getMedicineId()));
		if (!((ListView) arg0).isItemChecked(arg2)) {
			getMyActivity().getCurrentBean().removeMedicine(prm);
			return;
		}
		updateQty(prm);
		prm.setId(null);
		prm.setPrescId(null);
		getMyActivity().getCurrentBean().addMedicine(prm);
	}

	public void updateQty(PrescMedicine pr) {
		if (pr != null) {
			// calculateQtyUnit gives the number of single units needed, and getQty turns that
			// count into the quantity to dispense.
			int qty = getQty(calculateQtyUnit(pr), pr.getMedicine());
			pr.setQty(qty);
		}
	}

	private int getQty(int volume, MedicineBean m) {
		int qty = 0;
		// A null medicine type gives 0. Unit types keep the unit count. Other types round up to
		// whole packs: 10 units with pack size 4 gives ceil(2.5) = 3. A null or non-positive pack
		// size leaves 0.
		if (m.getMedicineType() != null) {
			if (m.getMedicineType().isUnitType()) {
				qty = volume * 1;
			} else {
				if (m.getPackSize() != null && m.getPackSize() > 0) {
					qty = (int) Math.ceil(volume / (double) (m.getPackSize()));
				}
			}
		}
		return qty;
	}

	private int calculateQtyUnit(PrescMedicine pr) {
		int freqOtherCount = 0;
		RxFiller freqOther = null;
		int qtyUnit;
		int durationInDays = 0, durationUnitDays = 1;
		// Converts the duration to days: W multiplies by 7, M by 30 and anything else by 1, so 2 W
		// gives 14. A null or non-positive duration leaves 0 days, and the result is 0.
		if (pr.getDuration() != null && pr.getDuration() > 0) {
			if (DurationType.W.name().equals(pr.getDurationType())) {
				durationUnitDays = 7;
			} else if (DurationType.M.name().equals(pr.getDurationType())) {
				durationUnitDays = 30;
			} else {
				durationUnitDays = 1;
			}
			durationInDays = pr.getDuration() * durationUnitDays;
		}

		if (durationInDays <= 0) {
			qtyUnit = 0;
		} else {
			if (freqOtherCount != 0 && freqOther.getQty() != null) {
				if (!TextUtils.isEmpty(freqOther.getBaseDuration())) {
					double qtyOther = freqOther.getQty();
					String freqDur = freqOther.getBaseDuration();
					double doseQty = CommonUtils.asDouble(pr.getDose(), 0.0);
					if (doseQty == 0) {
						doseQty = 1;
					}
					double freqQty = getFreqQty(pr.getFreq());
					if (freqQty == 0) {
						freqQty = 1;
					}
					int bDur = 1;
					if ("M".equals(freqDur)) {
						bDur = 30;
					} else if ("W".equals(freqDur)) {
						bDur = 7;
					}
					double dur = Math.floor(durationInDays / bDur);
					qtyUnit = (int) (dur * qtyOther * doseQty * freqQty);
				} else {
					qtyUnit = (int) (CommonUtils.asDouble(pr.getDose(), 0.0) * getFreqQty(pr.getFreq()) * durationInDays);
				}
			} else {
				// Units are dose times doses per day times days, truncated toward zero. Dose "1",
				// freq "1-0-1" and 5 days give 1 × 2 × 5 = 10; a dose of "0.5" with the same
				// values gives 5.
				qtyUnit = (int) (CommonUtils.asDouble(pr.getDose(), 0.0) * getFreqQty(pr.getFreq()) * durationInDays);
			}
		}
		return qtyUnit;

	}
	
	/**
	 * Counts the dash-separated slots that are exactly "1". "1-0-1" gives 2, "1-1-1" gives 3, and
	 * "2-0-0" gives 0. Null or empty input gives 0.
	 */
	public static int getFreqQty(String freq) {
		if (TextUtils.isEmpty(freq)) {
			return 0;
		}
		String[] tokens = freq.split("-");
		int qty = 0;
		for (int tokenIndex = 0; tokenIndex < tokens.length; tokenIndex++) {
			if (tokens[tokenIndex].equals("1")) {
				qty++;
			}
		}
		return qty;
	}

	/**
	 * A dose of exactly 0.5 becomes " HALF " plus the type's unit. Any other non-zero dose is cut
	 * to its integer part before the unit, so "1.5" with unit "TAB" gives "1 TAB". A zero dose
	 * gives an empty string. A null unit is left out, but medicineType must be non-null once the
	 * dose is non-zero.
	 */
	public static String getDoseStr(String doseStr, MedicineType medicineType) {
        StringBuilder sb = new StringBuilder();
        double doseValue = CommonUtils.asDouble(doseStr, 0.0);
        if (doseValue == 0) {
            return "";
        }
        if (doseValue == 0.5) {
            sb.append(" HALF "
                    + (medicineType.getUnit() != null ? medicineType.getUnit() : ""));
        } else {
            sb.append(((int) doseValue) + " "
                    + (medicineType.getUnit() != null ? medicineType.getUnit() : ""));
        }
        return sb.toString();
	}

}
