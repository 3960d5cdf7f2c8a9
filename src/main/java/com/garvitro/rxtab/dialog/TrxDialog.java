/*
 * Edits the amount and note of a transaction, with a Paid/Received choice that is stored as the
 * sign of the amount. bindView fills the controls from the bean when the dialog starts, and
 * bindModel copies them back before OK saves the bean through createTrx.
 */
package com.garvitro.rxtab.dialog;

import android.widget.EditText;
import android.widget.RadioButton;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.model.AccountType;
import com.garvitro.rxtab.model.TrxBean;
import com.garvitro.rxtab.util.general.CommonUtils;

public class TrxDialog extends AbstractDialog {

	private TrxBean bean;

	@Override
	protected boolean onOk() {
		bindModel();
		boolean save = true;
		// A zero amount, including empty or unparseable text, keeps the dialog open with an error
		// and nothing is saved.
		if (bean.getAmnt() == 0) {
			showError(getActivity(), "Invalid Amount", "Amount can not be Zero");
			save = false;
		} else {
			getPasContext().getDbService().createTrx(bean);
		}
		return save;
	}

	@Override
	protected int getResourceId() {
		return R.layout.alert_dialog_trx;
	}

	public void onStart() {
		super.onStart();
		setTitle("Enter Amount");
		bindView();
	}

	public static TrxDialog newInstance(TrxBean bean, OnDataChange listner) {
		TrxDialog dlg = new TrxDialog();
		dlg.bean = bean;
		dlg.setDataChangeListner(listner);
		return dlg;
	}

	public void bindView() {
		EditText txtAmount = (EditText) getDialog().findViewById(R.id.txtAmt);
		EditText txtNote = (EditText) getDialog().findViewById(R.id.txtNote);
		// A positive amount selects Received and a negative one Paid; zero is settled by the
		// account type below.
		boolean received = bean.getAmnt() >= 0;
		// Zero is treated as a new entry: the amount box stays blank and expense accounts default
		// to Paid.
		if (bean.getAmnt() == 0) {
			AccountBean acc = getDbService().findAccountById(
					bean.getAccountId());
			if (AccountType.EXPENSES.equals(acc.getType())) {
				received = false;
			}
		} else {
			txtAmount.setText("" + bean.getAmnt());
		}
		txtNote.setText(CommonUtils.emptyIfNull(bean.getNote()));
		if (received) {
			((RadioButton) getDialog().findViewById(R.id.rbReceived))
					.setChecked(true);
		} else {
			((RadioButton) getDialog().findViewById(R.id.rbPaid)).setChecked(true);
		}
	}

	private void bindModel() {
		EditText txtAmount = (EditText) getDialog().findViewById(R.id.txtAmt);
		EditText txtNote = (EditText) getDialog().findViewById(R.id.txtNote);
		// Empty or unparseable text is read with 0.0 as the fallback.
		double amnt = CommonUtils.asDouble(
				CommonUtils.getString(txtAmount), 0.0);
		// Paid stores the amount negated, for example typing 250 gives -250, which bindView later
		// reads back as Paid.
		if (((RadioButton) getDialog().findViewById(R.id.rbPaid)).isChecked()) {
			bean.setAmnt(-1 * amnt);
		} else {
			bean.setAmnt(amnt);
		}
		bean.setNote(CommonUtils.getString(txtNote));
	}

}
