/*
 * Dialog for editing a single note. createInstance stores the starting text, the host activity and
 * an OnDataChange listener directly in public fields. onCreateView shows the text in an EditText
 * with Yes and No buttons. onClick writes the outcome into note1 before calling refresh(): the
 * edited text for Yes, null for No. Code reading note1 after refresh() can therefore tell a save
 * from a discard.
 */
package com.garvitro.rxtab.fragement;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.garvitro.android.fragment.OnDataChange;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.model.PrescNotesBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditTextDialogFragment extends DialogFragment implements
		View.OnClickListener {

	public String note1;
	public EditText edt;
	public String tag;
	public AbstractActivity activity;
	public OnDataChange dataChangeListner;

	public static EditTextDialogFragment createInstance(String note, String tag,
			AbstractActivity activity, OnDataChange listner) {
		EditTextDialogFragment dlg = new EditTextDialogFragment();
		dlg.activity = activity;
		dlg.dataChangeListner = listner;
		dlg.note1 = note;
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so these calls come
		// before setContentView.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation1;
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setContentView(R.layout.edittext_dialog);
		View view = inflater.inflate(R.layout.edittext_dialog, container);
		// LayoutParams sizes are in raw pixels, so the height of 100 does not scale with screen
		// density.
		ViewGroup.LayoutParams l1 = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 100);
		view.setLayoutParams(l1);
		// With a transparent window background, only the layout's own background shows around the
		// content.
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		edt = (EditText) view.findViewById(R.id.txt_dia);
		edt.setText(note1);
		view.findViewById(R.id.btn_yes).setOnClickListener(this);
		view.findViewById(R.id.btn_no).setOnClickListener(this);
		return view;
	}

	public void editString(String notes, String tag) {
		// This cast throws ClassCastException unless the dialog was created with a
		// PrescriptionActivity.
		PrescriptionActivity presc = (PrescriptionActivity) activity;
		Map<String, StringBuilder> map = new HashMap<String, StringBuilder>();
		List<PrescNotesBean> noteBean = presc.getCurrentBean().getPrescNotes();
		map.clear();
		for (PrescNotesBean pNb : noteBean) {
			StringBuilder strB = new StringBuilder();
			strB.append(pNb.getNotes());
			// The map is keyed by item label, so a repeated label keeps only the last note's text.
			map.put(pNb.getItem().getLbl(), strB);
		}
		for (Map.Entry<String, StringBuilder> entry : map.entrySet()) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		init();
		bindView();
	}

	private void init() {
	}

	private void bindView() {
	}

	public AbstractActivity getAppContext() {
		return activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_yes:
			// note1 is set before refresh() so the listener reads the new text; refresh() is
			// skipped when the dialog was recreated without a listener.
			note1 = CommonUtils.getString(edt);
			if (dataChangeListner != null)
				dataChangeListner.refresh();
			getDialog().dismiss();
			break;
		case R.id.btn_no:
			// A null note1 marks the edit as discarded for whatever reads it during refresh().
			note1 = null;
			if (dataChangeListner != null)
				dataChangeListner.refresh();
			getDialog().dismiss();
		default:
			break;
		}
	}
}
