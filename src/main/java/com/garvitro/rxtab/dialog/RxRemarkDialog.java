/*
 * Edits one RxFiller's label and the medicine types it applies to, then saves it. newInstance
 * keeps the filler and the change listener. onStart finds the views and copies the filler into
 * them. Tapping the type field opens a multi-choice list of MedicineType labels, which writes back
 * a comma-joined string or "ALL". onOk copies the fields back into the filler and rejects an empty
 * label. Otherwise it marks the filler active, writes it through the db service and asks for an
 * "RxFiller" sync of its id.
 */
package com.garvitro.rxtab.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.util.general.CommonUtils;

public class RxRemarkDialog extends AbstractDialog implements View.OnClickListener {
    private EditText txtLabel;
    private TextView txtSubType;
    private RxFiller filler;

    @Override
    public void onStart() {
	super.onStart();
	setTitle("Add Instruction");
	txtLabel = (EditText) getDialog().findViewById(R.id.txtLabel);
	txtSubType = (TextView) getDialog().findViewById(R.id.txtType);
	txtSubType.setOnClickListener(this);

	bindView();
    }

    @Override
    protected int getResourceId() {
	return R.layout.remark;
    }

    public static RxRemarkDialog newInstance(RxFiller filler, OnDataChange listner) {
	RxRemarkDialog dlg = new RxRemarkDialog();
	dlg.setDataChangeListner(listner);

	// The filler is held by reference, so every change made in createUpdateRxInstruction lands on
	// the caller's object.
	dlg.filler = filler;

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
	// Label and sub type are written into the filler before validation, so a rejected save still
	// leaves the typed values on the shared object.
	filler.setLabel(CommonUtils.getString(txtLabel));
	filler.setSubType(CommonUtils.getString(txtSubType));

	// An empty label gives false back to onOk, after focusing the field and showing the error;
	// nothing is written to the database in that case.
	if (TextUtils.isEmpty(filler.getLabel())) {
	    txtLabel.requestFocus();
	    showError(getActivity(), "Error", "Value is missing");
	    valid = false;
	} else {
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
	final MedicineType[] values = MedicineType.values();
	final String[] strs = new String[values.length];
	boolean[] selected = new boolean[strs.length];

	String s = CommonUtils.emptyIfNull(CommonUtils.getString(txt));
	// An empty or "ALL" field checks every type in the list.
	boolean all = TextUtils.isEmpty(s) || "ALL".equals(s);

	for (int i = 0; i < values.length; i++) {
	    strs[i] = values[i].getLbl();
	    // This is a substring test on the joined string, so a label that appears inside another
	    // selected label is also checked.
	    selected[i] = all || s.contains(strs[i]);
	}

	// The same array is handed to the builder and updated by the listener, so DONE reads the boxes
	// as they stand when tapped.
	final boolean[] allSelected = selected;
	AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("Select Applicable Type")
	        .setMultiChoiceItems(strs, allSelected, new DialogInterface.OnMultiChoiceClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			    allSelected[which] = isChecked;
		        }
	        }).setPositiveButton("DONE", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
			    boolean all = true;
			    StringBuilder sb = new StringBuilder();
			    for (int i = 0; i < allSelected.length; i++) {
				// all stays true only if every box is checked. With three types, all checked gives
				// "ALL", and the first and third give "first,third". Unchecking everything gives
				// "", which the next opening reads as all selected.
				all &= allSelected[i];
				if (allSelected[i]) {
				    if (sb.length() > 0)
					sb.append(",");
				    sb.append(strs[i]);
				}
			    }
			    if (all)
				txt.setText("ALL");
			    else
				txt.setText(sb.toString());
		        }
	        }).create();
	dlg.show();
    }
}
