/*
 * Shows one titled, multi-select list of a treatment's medicines and copies the ones the user
 * checks into the prescription held by the host PrescriptionActivity. createInstance wraps the
 * title and list into a one-entry map, and onViewCreated turns it into a section. Each tap builds
 * a PrescMedicine from the tapped TreatmentMedicine. Following the row's new checked state, it is
 * either added to the current bean with a computed quantity or the bean is asked to remove it. The
 * OK button closes the dialog and then calls the listener's refresh.
 */
package com.garvitro.rxtab.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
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
import com.garvitro.rxtab.model.TreatmentMedicine;
import com.garvitro.rxtab.util.DurationType;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RxTreatmentMedicineFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private AbstractActivity activity;
	private com.garvitro.android.fragment.OnDataChange dataChangeListner;
	/**
	 * Keyed by section title. createInstance always fills it with exactly one entry.
	 */
	private Map<String, List<TreatmentMedicine>> map;

	/**
	 * The list is shown under the title as one section. Activity, listener and map are kept only in
	 * fields, not in an arguments Bundle. A fragment instance the system creates on its own gets
	 * none of them, so it closes when its view is created.
	 */
	public static RxTreatmentMedicineFragment createInstance(String title, List<TreatmentMedicine> list, AbstractActivity activity,
			com.garvitro.android.fragment.OnDataChange listner) {
		RxTreatmentMedicineFragment dlg = new RxTreatmentMedicineFragment();
		dlg.activity = activity;
		dlg.dataChangeListner = listner;
		// singletonMap returns an immutable map with one entry, so bindView builds a single
		// section.
		dlg.map = Collections.singletonMap(title, list);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		getDialog().setContentView(R.layout.rx_template_medicines);

		View view = inflater.inflate(R.layout.rx_template_medicines, container);

		view.findViewById(R.id.btnOk).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (map == null) {
			dismiss();
			return;
		}
		init();
		bindView();
	}

	private void init() {

	}

	/**
	 * Each call adds one section per map entry to mainLayout, and onViewCreated calls it once
	 * per created view.
	 */
	private void bindView() {
		LinearLayout main = (LinearLayout) getView().findViewById(R.id.mainLayout);
		for (Map.Entry<String, List<TreatmentMedicine>> entry : map.entrySet()) {
			LinearLayout l = new LinearLayout(activity);
			l.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			l.setOrientation(LinearLayout.VERTICAL);

			TextView txtView = new TextView(activity);
			txtView.setText(entry.getKey());
			l.addView(txtView);

			ListView mclLst = new ListView(activity);
			ContactAdapter mclAdapter = new ContactAdapter(activity, R.layout.list_item_checked, entry.getValue());
			// In multiple choice mode each tap toggles the row's checked state before onItemClick
			// runs, which is the state onItemClick checks.
			mclLst.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mclLst.setOnItemClickListener(this);
			mclLst.setAdapter(mclAdapter);
			l.addView(mclLst);

			main.addView(l);
		}
	}

	private class ContactAdapter extends ArrayAdapter<TreatmentMedicine> {
		private List<TreatmentMedicine> objects;

		public ContactAdapter(Context context, int resource, List<TreatmentMedicine> objects) {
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

			TreatmentMedicine contact = getItem(position);

			TextView txtname = (TextView) view.findViewById(android.R.id.text1);

			StringBuilder sb = new StringBuilder();
			// buildInstruction must return at least two strings, or indexing text[1] throws. The
			// row shows them as two lines separated by HTML breaks.
			String[] text = PrescriptionViewHelper.buildInstruction(contact);
			sb.append(text[0]).append("<br/>").append("  " + text[1] + "<br/>");
			// Html.fromHtml turns the <br/> tags into line breaks, and it also renders any markup
			// inside the instruction strings.
			txtname.setText(Html.fromHtml(sb.toString()));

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
			// dismiss only schedules the dialog's removal, so refresh still runs here in the same
			// click handler.
			dismiss();
			dataChangeListner.refresh();
			break;

		}
	}

	protected PrescriptionActivity getMyActivity() {
		// Throws ClassCastException unless a PrescriptionActivity hosts the dialog. onItemClick
		// uses it for the database service and the current bean.
		return (PrescriptionActivity) getActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A tap that checks the row adds a new PrescMedicine; unchecking it removes that medicine.
		TreatmentMedicine pr = (TreatmentMedicine) arg0.getItemAtPosition(arg2);
		PrescMedicine prm = new PrescMedicine();
		prm.setDose(pr.getDose());
		// The duration type is fixed to days, so calculateQtyUnit reads the treatment's duration
		// as a number of days.
		prm.setDurationType(DurationType.D.name());
		prm.setDuration(pr.getDuration());
		prm.setFreq(pr.getFreq());
		prm.setRemark(pr.getRemark());
		// The medicine is reloaded from the database by its id, so the quantity uses its stored
		// type and pack size.
		prm.setMedicine(getMyActivity().getDbService().getMedicineById(pr.getMedicine().getId()));
		if (!((ListView) arg0).isItemChecked(arg2)) {
			getMyActivity().getCurrentBean().removeMedicine(prm);
			return;
		}
		updateQty(prm);
		// The ids are cleared after the quantity is set, so the entry goes into the current bean
		// without an id or prescription id.
		prm.setId(null);
		prm.setPrescId(null);
		getMyActivity().getCurrentBean().addMedicine(prm);
	}

	public void updateQty(PrescMedicine pr) {
		if (pr != null) {
			// calculateQtyUnit gives the number of single units, and getQty converts that count
			// into the quantity to dispense.
			int qty = getQty(calculateQtyUnit(pr), pr.getMedicine());
			pr.setQty(qty);
		}
	}

	private int getQty(int volume, MedicineBean m) {
		int qty = 0;
		// A null medicine type gives 0. Unit types dispense the unit count unchanged. Others round
		// up to whole packs: 15 units with pack size 10 gives ceil(1.5) = 2. A null or
		// non-positive pack size leaves 0.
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
		// Duration is turned into days: W × 7, M × 30, anything else × 1, so 3 M gives 90. A null,
		// zero or negative duration leaves 0 days and a quantity of 0.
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
				// Units are dose times doses per day times days, cast down to int. Dose "2", freq
				// "1-1-1" and 7 days give 2 × 3 × 7 = 42.
				qtyUnit = (int) (CommonUtils.asDouble(pr.getDose(), 0.0) * getFreqQty(pr.getFreq()) * durationInDays);
			}
		}
		return qtyUnit;

	}
	
	/**
	 * Splits on "-" and counts slots equal to "1": "1-0-1" gives 2 and "0-0-1" gives 1. Any other
	 * digit, such as "2", counts as nothing. Null or empty input gives 0.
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
	 * A zero dose gives "". Exactly 0.5 gives " HALF " followed by the unit, and other doses keep
	 * only their integer part, so "2.5" with unit "ML" gives "2 ML". A null unit is left out, but
	 * a null medicineType throws once the dose is non-zero.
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
