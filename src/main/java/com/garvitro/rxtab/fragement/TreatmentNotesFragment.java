/*
 * Shows the treatment notes for one key as a multiple-choice list in a dialog, and turns each tick
 * into an add, and each untick into a removal, of that note's text on the current bean of the host
 * PrescriptionActivity. createInstance must set the key, notes, activity and listener before the
 * dialog is shown. onCreateView inflates the layout and wires OK, onStart adds the list once per
 * view, and OK dismisses the dialog and calls the listener's refresh. Static helpers count a
 * frequency pattern and format a dose, and further methods derive a quantity from dose, frequency,
 * duration and pack size.
 */
package com.garvitro.rxtab.fragement;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.android.fragment.OnDataChange;
import com.garvitro.android.util.CommonUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.model.TreatmentNotesBean;
import com.garvitro.rxtab.util.DurationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Dialog that lists the treatment notes passed in for one key. Ticking a note adds it to the
 * current prescription and unticking it takes it out again, and OK dismisses the dialog and asks
 * the listener to refresh.
 */
public class TreatmentNotesFragment extends DialogFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Map<String, List<TreatmentNotesBean>> map;
	private OnDataChange dataChangeListner;
	private AbstractActivity activity;
	private List<TreatmentNotesBean> notes;
	private String key;
	/**
	 * The view that bindView last filled. onStart compares it with getView() so that the list is
	 * added once per created view, not again on every restart.
	 */
	private View boundView;

	/**
	 * All four values are stored straight on fields and read later by onCreateView, bindView and
	 * onClick. A fragment instance the system creates on its own gets none of them, so it closes
	 * when it starts.
	 */
	public static TreatmentNotesFragment createInstance(String key, List<TreatmentNotesBean> notes,
			AbstractActivity activity, OnDataChange listner) {
		TreatmentNotesFragment dlg = new TreatmentNotesFragment();
		dlg.activity = activity;
		dlg.dataChangeListner = listner;
		dlg.key = key;
		dlg.notes = notes;
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// requestWindowFeature runs before setContentView, because the platform rejects window
		// features requested after content has been added.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setTitle(key);
		getDialog().setContentView(R.layout.notes_template_medicines);

		// OK is wired on this inflated layout, which becomes the fragment view that getView()
		// returns and that bindView later fills.
		view = inflater.inflate(R.layout.notes_template_medicines, container);
		View okButton = view.findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);

		return view;

	}

	@Override
	public void onStart() {
		super.onStart();
		init();

		// A null list means createInstance did not set the fields, as happens with an instance the
		// system recreates, so the dialog closes instead of binding.
		if (notes == null) {
			dismiss();
		} else if (boundView != getView()) {
			boundView = getView();
			bindView();
		}
	}

	private void init() {

	}

	/**
	 * Builds at runtime a vertical block with a key label above a ListView backed by notes, and
	 * appends it to mainLayout. Every call adds another block, which is why onStart guards it.
	 */
	private void bindView() {
		LinearLayout main = (LinearLayout) getView().findViewById(R.id.mainLayout);
		TextView txtView = new TextView(activity);
		txtView.setText(key);
		LinearLayout l = new LinearLayout(activity);
		l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(txtView);
		ListView mclLst = new ListView(activity);
		ContactAdapter mclAdapter = new ContactAdapter(activity, R.layout.list_item_checked, notes);
		// Multiple-choice mode makes the ListView keep a checked state for each row, and
		// onItemClick reads that state to tell a tick from an untick.
		mclLst.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mclLst.setOnItemClickListener(this);

		mclLst.setAdapter(mclAdapter);
		l.addView(mclLst);
		main.addView(l);

	}

	public AbstractActivity getAppContext() {
		return activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnOk:
			// Dismissing comes before refresh, so the listener redraws with the notes already
			// edited in onItemClick. dataChangeListner must be non-null here.
			getDialog().dismiss();
			dataChangeListner.refresh();
			break;
		default:
			break;
		}

	}

	/**
	 * Casts the host to PrescriptionActivity, so onItemClick works only when the dialog runs
	 * inside that activity. It uses the host, not the activity field.
	 */
	protected PrescriptionActivity getMyActivity() {
		return (PrescriptionActivity) getActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TreatmentNotesBean pr = (TreatmentNotesBean) parent.getItemAtPosition(position);
		PatientNoteData prm = new PatientNoteData();
		prm.setCodeTypeId(pr.getCodeTypeId());
		prm.setNoteDate(pr.getNoteDate());
		prm.setNoteTime(pr.getNoteTime());
		prm.setNotes(pr.getNotes());
		prm.setValue1(pr.getValue1());
		prm.setValue2(pr.getValue2());
		prm.setValue3(pr.getValue3());
		prm.setValue4(pr.getValue4());

		// A tap that unchecks the row takes the note text out of its item's notes again.
		if (!((ListView) parent).isItemChecked(position)) {
			// The item is looked up by code type id, the same key the tick path uses, so the
			// removal reaches the notes that the tick added.
			PrescItem item = getMyActivity().getDbService().getPrescItemById(pr.getCodeTypeId());
			PatientNoteData nt = getMyActivity().getCurrentBean().getNoteS(item);
			if (nt != null) {
				// Notes are held as one comma-joined string. For example, "a,b,c" with note "b"
				// unticked splits to [a, b, c], loses the first "b", and is saved back as "a,c".
				List<String> texts = new ArrayList<String>(Arrays.asList(nt.getNotes().split(",")));
				texts.remove(pr.getNotes());
				getMyActivity().getCurrentBean().EditPatientNotes(item, TextUtils.join(",", texts));
			}
			return;
		}
		// A tap that checks the row adds the note text together with the prescription item found
		// by the note's code type id.
		getMyActivity().getCurrentBean().addPatientNotes(
				getMyActivity().getDbService().getPrescItemById(pr.getCodeTypeId()), pr.getNotes());

	}

	/**
	 * Stores the quantity on the item: units come from calculateQtyUnit and are turned into a
	 * count by getQty. A null item is left as it is.
	 */
	public void updateQty(PrescMedicine pr) {
		if (pr != null) {
			int qty = getQty(calculateQtyUnit(pr), pr.getMedicine());
			pr.setQty(qty);
		}
	}

	/**
	 * Unit-type medicines keep the unit count as it is. Others are rounded up to whole packs, so
	 * 25 units with pack size 10 gives ceil(2.5) = 3. The result is 0 when there is no type, or
	 * when a non-unit type has a missing or non-positive pack size. m must be non-null.
	 */
	private int getQty(int volume, MedicineBean m) {
		int qty = 0;
		if (m.getMedicineType() != null) {
			if (m.getMedicineType().isUnitType()) {
				qty = (volume * 1);
			} else {
				if (m.getPackSize() != null && m.getPackSize() > 0) {
					// round up to whole packs
					qty = (int) Math.ceil((double) volume / m.getPackSize());
				}

			}
		}
		return qty;
	}

	/**
	 * Gets units as dose × frequency count × days, truncated to int. For example, dose "0.5",
	 * frequency "1-0-1" (count 2) and 2 weeks (14 days) give 0.5 × 2 × 14 = 14.
	 */
	private int calculateQtyUnit(PrescMedicine pr) {
		int qtyUnit = 0;
		RxFiller freqOther = null;
		int durationInDays = 0;
		// A missing or non-positive duration leaves durationInDays at 0, which makes the result 0.
		if (pr.getDuration() != null && pr.getDuration() > 0) {
			// duration may be given in weeks or months instead of days
			int daysPerUnit = DurationType.W.name().equals(pr.getDurationType()) ? 7 : DurationType.M.name().equals(
					pr.getDurationType()) ? 30 : 1;
			durationInDays = pr.getDuration() * daysPerUnit;
		}

		if (durationInDays <= 0) {
			qtyUnit = 0;
		} else if (qtyUnit != 0 && freqOther != null && freqOther.getQty() != null
				&& !TextUtils.isEmpty(freqOther.getBaseDuration())) {
			double qtyOther = freqOther.getQty();
			String freqDur = freqOther.getBaseDuration();

			double doseQty = CommonUtils.asDouble(pr.getDose(), 0d);
			doseQty = doseQty == 0 ? 1 : doseQty;

			double freqQty = getFreqQty(pr.getFreq());
			freqQty = freqQty == 0 ? 1 : freqQty;

			double dur = Math.floor(durationInDays / ("M".equals(freqDur) ? 30 : "W".equals(freqDur) ? 7 : 1));
			qtyUnit = (int) (dur * qtyOther * doseQty * freqQty);

		} else {
			qtyUnit = (int) (CommonUtils.asDouble(pr.getDose(), 0d) * getFreqQty(pr.getFreq()) * durationInDays);
		}
		return qtyUnit;
	}

	/**
	 * Counts the tokens exactly equal to "1" in a dash-separated pattern, so "1-0-1" gives 2 and
	 * "1-1-1" gives 3. Null or empty input gives 0, and tokens such as "2" or " 1" add nothing.
	 */
	public static int getFreqQty(String str) {
		int qty = 0;
		if (TextUtils.isEmpty(str))
			return 0;
		String[] tokens = str.split("-");
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equals("1")) {
				qty++;
			}
		}

		return qty;
	}

	/**
	 * A dose of 0 gives "" and 0.5 gives " HALF " plus the unit. Other values are truncated to
	 * int, so "2.5" gives "2 " plus the unit. A null unit becomes empty, and medicineType must be
	 * non-null unless the dose is 0.
	 */
	public static String getDoseStr(String doseStr, MedicineType medicineType) {
		StringBuilder sb = new StringBuilder();
		double doseValue = CommonUtils.asDouble(doseStr, 0d);
		return doseValue == 0 ? "" : doseValue == 0.5 ? sb.append(
				" HALF " + (medicineType.getUnit() != null ? medicineType.getUnit() : "")).toString() : sb.append(
				(int) doseValue + " " + (medicineType.getUnit() != null ? medicineType.getUnit() : "")).toString();
	}

	/**
	 * Puts each note's text in text1 of the given row layout, inflating a row only when the list
	 * supplies no convertView.
	 */
	private class ContactAdapter extends ArrayAdapter<TreatmentNotesBean> {

		Context context;
		int resourceId;

		public ContactAdapter(Context ctx, int resourceId, List<TreatmentNotesBean> objects) {
			super(ctx, resourceId, objects);
			this.resourceId = resourceId;
			this.context = ctx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (null == view) {
				view = getRowView(parent.getContext(), parent, position);
			}
			TreatmentNotesBean contact = this.getItem(position);
			TextView txtname = (TextView) view.findViewById(android.R.id.text1);
			txtname.setText(contact.getNotes());
			return view;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return mInflater.inflate(resourceId, parent, false);
		}
	}

	/**
	 * Groups are header notes, and children come from the map under the header's code type id as a
	 * string, so id 5 looks up "5". Every header's id must have an entry in the map, because
	 * getChild and getChildrenCount call methods on the entry directly.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Context _context;
		private List<TreatmentNotesBean> _listDataHeader; // header titles
		// child data keyed by the header's code type id
		private Map<String, List<TreatmentNotesBean>> _listDataChild;

		public ExpandableListAdapter(Context context, List<TreatmentNotesBean> listDataHeader,
				Map<String, List<TreatmentNotesBean>> listChildData) {
			this._context = context;
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			return this._listDataChild.get(_listDataHeader.get(groupPosition).getCodeTypeId() + "").get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			final TreatmentNotesBean childText = (TreatmentNotesBean) getChild(groupPosition, childPosition);

			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.list_item_checked, null);
			}

			TextView txtListChild = (TextView) convertView.findViewById(android.R.id.text1);

			txtListChild.setText(childText.getNotes());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this._listDataChild.get(_listDataHeader.get(groupPosition).getCodeTypeId() + "").size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this._listDataHeader.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this._listDataHeader.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TreatmentNotesBean headerTitle = (TreatmentNotesBean) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.list_group, null);
			}

			TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
			lblListHeader.setTypeface(null, Typeface.BOLD);
			// The header text is looked up in the database by the code type id through the outer
			// activity field, not taken from the header note's own text.
			lblListHeader
					.setText(activity.getDbService().loadPrescNoteItemsBycode(headerTitle.getCodeTypeId().intValue()));

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
