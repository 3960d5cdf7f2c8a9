/*
 * Edits one RxFiller's label and unit subtype in a dialog, then saves it through the db service
 * and requests a sync of it. newInstance stores the filler and the change listener. onStart finds
 * the views, makes the subtype view open a unit picker and fills both fields from the filler. The
 * subtype holds either Unit names joined by commas or the word "ALL". onOk validates the label
 * and, if valid, saves the filler.
 */
package com.garvitro.rxtab.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.model.Unit;
import com.garvitro.rxtab.util.general.CommonUtils;

public class RxDoseDialog extends AbstractDialog implements View.OnClickListener {

	private EditText txtLabel;
	private TextView txtSubType;
	/**
	 * Set only by newInstance; onStart reads it straight away, so the dialog must be created
	 * through that factory.
	 */
	private RxFiller filler;

	@Override
	protected int getResourceId() {
		return R.layout.dose;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle("Manage Dosage");
		txtLabel = (EditText) getDialog().findViewById(R.id.txtLabel);
		txtSubType = (TextView) getDialog().findViewById(R.id.txtType);
		txtSubType.setOnClickListener(this);
		bindView();
	}

	public static RxDoseDialog newInstance(RxFiller filler, OnDataChange listner) {
		RxDoseDialog dlg = new RxDoseDialog();
		dlg.filler = filler;
		dlg.setDataChangeListner(listner);
		return dlg;
	}

	private void bindView() {
		txtLabel.setText(CommonUtils.emptyIfNull(filler.getLabel()));
		txtSubType.setText(filler.getSubType());
	}

	@Override
	protected boolean onOk() {
		return createUpdateRxInstruction();

	}

	private boolean createUpdateRxInstruction() {
		boolean valid = true;

		// Both fields are copied into the filler before validation, so the filler keeps the edited
		// text even when saving is refused.
		filler.setLabel(CommonUtils.getString(txtLabel));
		filler.setSubType(CommonUtils.getString(txtSubType));

		if (TextUtils.isEmpty(filler.getLabel())) {
			txtLabel.requestFocus();
			showError(getActivity(), "Error", "Value is missing");
			valid = false;
		} else {
			// The record is marked active, written, then synced by its id; this happens only when
			// a label is present.
			filler.setActive(true);
			getDbService().insertUpdateRxFiller(filler);
			getDbService().sync("RxFiller", filler.getId());

		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtType:
			openType((TextView) v);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void openType(final TextView txt) {

		final String[] strs = new String[Unit.values().length];
		final boolean[] selected = new boolean[strs.length];
		String s = CommonUtils.emptyIfNull(CommonUtils.getString(txt));
		// Empty text or "ALL" preselects every unit; any other text preselects just the units
		// whose names it contains.
		boolean all = !TextUtils.isEmpty(s) && !"ALL".equals(s) ? false : true;
		Unit[] values = Unit.values();
		for (int i = 0; i < values.length; i++) {
			strs[i] = values[i].name();
			selected[i] = all || s.contains(strs[i]);
		}

		AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("Select Unit").setMultiChoiceItems(strs, selected, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// Keeps the array in step with the checkboxes so the DONE handler reads the latest
				// choices.
				selected[which] = isChecked;
			}
		}).setPositiveButton("DONE", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean all = true;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < selected.length; i++) {
					// Stays true only if every unit is checked. With all three of three checked,
					// the text becomes "ALL"; with units A and C checked it becomes "A,C".
					all = all & selected[i];
					if (selected[i]) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(strs[i]);
					}
				}
				if (all) {
					txt.setText("ALL");
				} else {
					txt.setText(sb.toString());
				}
			}
		}).create();
		dlg.show();

	}

}
