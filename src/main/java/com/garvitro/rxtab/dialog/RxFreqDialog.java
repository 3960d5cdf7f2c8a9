/*
 * Edits one RxFiller as a frequency in a dialog: a label, an applicable type, a quantity, and a
 * base duration stored as "M", "W" or "D" from three radio buttons. onStart runs init to find the
 * views, then bindView to fill them from the filler. Tapping the type field opens a
 * MedicineTypeSelector popup, and the picked string becomes the type text. onOk copies every field
 * into the filler, requires a label and then a quantity, and only then saves and syncs the filler.
 */
package com.garvitro.rxtab.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.util.general.CommonUtils;

public class RxFreqDialog extends AbstractDialog implements View.OnClickListener {

	private EditText txtLabel;
	private TextView txtSubType;
	private EditText txtQty;
	private RadioButton btnDays;
	private RadioButton btnWeek;
	private RadioButton btnMonth;
	private RxFiller filler;

	@Override
	public void onStart() {
		super.onStart();
		setTitle("Manage Freq");
		init();
		bindView();
	}

	/**
	 * Must run before bindView, which reads every view this method assigns.
	 */
	protected void init() {
		txtLabel = (EditText) getDialog().findViewById(R.id.txtLabel);
		txtSubType = (TextView) getDialog().findViewById(R.id.txtType);

		txtQty = (EditText) getDialog().findViewById(R.id.txtQty);
		btnDays = (RadioButton) getDialog().findViewById(R.id.btnDay);
		btnWeek = (RadioButton) getDialog().findViewById(R.id.btnWeek);
		btnMonth = (RadioButton) getDialog().findViewById(R.id.btnMonth);

		txtSubType.setOnClickListener(this);

	}

	@Override
	protected int getResourceId() {
		return R.layout.freq;
	}

	public static RxFreqDialog newInstance(RxFiller bean, OnDataChange listner) {
		RxFreqDialog dlg = new RxFreqDialog();
		dlg.setDataChangeListner(listner);
		dlg.filler = bean;
		return dlg;
	}

	private void bindView() {
		txtLabel.setText(CommonUtils.emptyIfNull(filler.getLabel()));
		txtSubType.setText(filler.getSubType());

		if (filler.getQty() != null) {
			txtQty.setText(filler.getQty().toString());
		}
		// "M" selects month and "W" selects week; any other value, including null, falls back to
		// days.
		RadioButton btn = "M".equals(filler.getBaseDuration()) ? btnMonth : "W".equals(filler.getBaseDuration()) ? btnWeek : btnDays;
		btn.setChecked(true);

	}

	@Override
	protected boolean onOk() {
		return createUpdateRxInstruction();

	}

	private boolean createUpdateRxInstruction() {
		boolean valid = true;

		filler.setLabel(CommonUtils.getString(txtLabel));
		filler.setSubType(CommonUtils.getString(txtSubType));
		// A null result here is caught by the quantity check below and blocks saving.
		filler.setQty(CommonUtils.asDouble(txtQty));
		// Month is checked before week, so if both buttons report checked the value is "M"; when
		// neither is checked it is "D".
		filler.setBaseDuration(btnMonth.isChecked() ? "M" : btnWeek.isChecked() ?
				"W" : "D");

		if (TextUtils.isEmpty(filler.getLabel())) {
			txtLabel.requestFocus();
			showError(getActivity(), "Error", "Value is missing");
			valid = false;
		} else if (filler.getQty() == null) {
			txtQty.requestFocus();
			showError(getActivity(), "Error", "Qty is missing");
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
			MedicineTypeSelector selector = new MedicineTypeSelector(((AbstractActivity) getActivity()), true);
			selector.show("Select Applicable Type", new PopUp.PopupListner<String>() {

				@Override
				public void onSelect(String object) {
					txtSubType.setText(object);

				}

				@Override
				public void onCancel() {
				}
			});
			break;
		}
		// Runs for every click, including the type field, after the type popup has been opened.
		super.onClick(v);
	}

}
