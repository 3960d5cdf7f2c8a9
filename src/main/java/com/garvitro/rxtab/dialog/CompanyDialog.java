/*
 * Creates or renames a company through a single text field, saving and syncing it on OK. A null id
 * after the write is treated as a rejected duplicate and shown as an error, which keeps the dialog
 * open.
 */
package com.garvitro.rxtab.dialog;

import android.widget.EditText;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.CompanyBean;
import com.garvitro.rxtab.util.general.CommonUtils;

public class CompanyDialog extends AbstractDialog {

	private EditText txtCode;
	private CompanyBean company;

	@Override
	public void onStart() {
		super.onStart();
		setTitle(company.getId() == null ? "New Company" : "Update Company");
		txtCode = (EditText) getDialog().findViewById(R.id.txtCode);
		// The shared free-text layout is reused, so the hint is set here to mark the field as the
		// company name.
		txtCode.setHint("Company Name");
		txtCode.setText(CommonUtils.emptyIfNull(company.getName()));
	}

	@Override
	protected int getResourceId() {
		return R.layout.free_text_add_edit;
	}

	public static CompanyDialog newInstance(CompanyBean c, OnDataChange listner) {
		CompanyDialog dlg = new CompanyDialog();
		dlg.setDataChangeListner(listner);
		if (c == null) {
			dlg.company = new CompanyBean();
		} else {
			dlg.company = c;
		}
		return dlg;
	}

	@Override
	protected boolean onOk() {
		return createUpdateCompany();
	}

	private boolean createUpdateCompany() {
		boolean saved = false;
		String lbl = CommonUtils.getString(txtCode);
		if (CommonUtils.isEmpty(lbl)) {
			showError(getPasContext(), "Missing value", "Empty Value");
		} else {
			PasDbService dbService = getDbService();
			company.setName(lbl);
			dbService.insertUpdateCompany(company);
			dbService.sync("Company",company.getId());
			// A company whose id is still null after insertUpdateCompany is reported as already
			// existing, and returning false keeps the dialog open for another name.
			if (company.getId() == null) {
				showError(getPasContext(), "Error", "Company Not created.\n Company Already Exists");
			} else {
				saved = true;
			}
		}
		return saved;
	}
}
