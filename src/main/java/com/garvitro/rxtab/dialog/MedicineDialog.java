/*
 * Adds or edits a medicine in the medicine layout shown as a dialog, with the toolbar and both
 * save buttons hidden. onStart runs init and bindView only when the widget fields are unset or
 * belong to an older view: init resolves the bean (the given bean, else one loaded by id from the
 * arguments or intent, else a new one), finds the widgets and wires pickers for type and company,
 * and bindView fills them. onOk reads the widgets back through bindModel, validates, rejects a new
 * duplicate, supplies a fallback company, then saves and syncs.
 */
package com.garvitro.rxtab.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.CompanyBean;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.util.general.CommonUtils;

public class MedicineDialog extends AbstractDialog {

	private CheckBox chkInernal;
	private RatingBar rating;
	private EditText txtAvgRate;
	private EditText txtPackSize;
	private EditText txtMedicine;
	private TextView txtCompany;
	private TextView txtMedType;
	private MedicineBean medicine;
	/**
	 * Activity handed to the type and company pickers; it is set only by newInstance.
	 */
	AbstractActivity context;

	@Override
	public void onStart() {
		super.onStart();
		setTitle("Add Medicine");
		// Comparing with the view's current name box detects a recreated view, which needs fresh
		// lookups and listeners; otherwise the widgets keep what was typed.
		if (txtMedicine == null || txtMedicine != getView().findViewById(R.id.txtMedName)) {
			init();
			bindView();
		}
	}

	public void init() {
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
		toolbar.setVisibility(View.GONE);
		// The arguments id, then the intent, are only consulted when no bean was given, and only for an id above 0.
		if (medicine == null) {
			int id = getArguments() != null ? getArguments().getInt("id", -1) : -1;
			if (id <= 0)
				id = getActivity().getIntent().getIntExtra("mId", -1);
			if (id > 0)
				medicine = getDbService().getMedicineById(id);
		}
		if (medicine == null)
			medicine = new MedicineBean();
		txtMedicine = (EditText) getView().findViewById(R.id.txtMedName);
		txtCompany = (TextView) getView().findViewById(R.id.txtCompany);
		txtMedType = (TextView) getView().findViewById(R.id.txtMedType);
		txtPackSize = (EditText) getView().findViewById(R.id.txtPack);
		txtAvgRate = (EditText) getView().findViewById(R.id.txtRate);
		rating = (RatingBar) getView().findViewById(R.id.rating_bar);
		chkInernal = (CheckBox) getView().findViewById(R.id.chkInternal);
		txtMedType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectType();
			}
		});
		txtCompany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSelectCompany();
			}
		});
		getView().findViewById(R.id.btnSaveExit).setVisibility(View.GONE);
		getView().findViewById(R.id.btnSaveNew).setVisibility(View.GONE);
	}

	@Override
	protected int getResourceId() {
		return R.layout.medicine;
	}

	private void onSelectType() {
		// Passing false means the picker offers no "ALL" entry, so a real type label comes back.
		MedicineTypeSelector selector = new MedicineTypeSelector(context, false);
		selector.show("Search Type", new PopUp.PopupListner<String>() {

			@Override
			public void onSelect(String object) {
				txtMedType.setText(object);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	private void onSelectCompany() {
		CompanySelector selector = new CompanySelector(context);
		selector.show(new CursorPopUp.PopupListner<CompanyBean>() {

			@Override
			public void onSelect(CompanyBean ob, DialogInterface.OnDismissListener dismissListner) {
				txtCompany.setText(ob.getName());
				txtCompany.setTag(ob.getId());
				// The company id is written to the bean at once, because bindModel looks the name
				// up by this id and never reads the text box.
				medicine.setCompanyId(ob.getId());

			}

			@Override
			public void onCancel() {

			}
		});
	}

	@Override
	protected boolean onOk() {
		boolean result = false;
		bindModel();
		// Both missing-value messages are collected so one error dialog lists all of them.
		StringBuilder errorMsg = new StringBuilder();
		if (TextUtils.isEmpty(medicine.getMedicineName()))
			errorMsg.append("Medicine Name can not be empty\n");
		if (medicine.getMedicineType() == null) {
			errorMsg.append("Medicine Type can not be empty");
		}
		if (errorMsg.length() > 0) {
			AbstractDialog.showError(getActivity(), "Missing value", errorMsg.toString());
		} else {
			PasDbService dbService = getDbService();
			// The name-and-type duplicate check runs only for a medicine without an id; edits of
			// an existing one skip it.
			if (medicine.getId() == null
					&& dbService.checkMedicineExists(medicine.getMedicineName(), medicine.getMedicineType())) {
				AbstractDialog.showError(getActivity(), "Duplicate", "Medicine with same name and type already present");
			} else {
				if (medicine.getCompanyId() == null) {
					// A medicine without a company is attached to a company named "EMPTY", which
					// is created and synced on first need; its id is read after the insert for
					// both the sync and the medicine.
					CompanyBean c = dbService.getCompanyByName("EMPTY");
					if (c == null) {
						c = new CompanyBean();
						c.setName("EMPTY");
						dbService.insertUpdateCompany(c);
						dbService.sync("Company", c.getId());
					}
					medicine.setCompanyId(c.getId());
				}
				medicine.setActive(true);
				dbService.insertUpdateMedicine(medicine);
				dbService.sync("Medicine", medicine.getId());
				Toast.makeText(getActivity(), "Medicine Saved", Toast.LENGTH_LONG).show();
				result = true;
			}
		}
		return result;
	}

	public static MedicineDialog newInstance(MedicineBean newMedi, Integer medicineId, AbstractActivity context) {
		MedicineDialog dlg = new MedicineDialog();
		dlg.context = context;
		dlg.medicine = newMedi;
		Bundle args = new Bundle();
		// With a null id no "id" key is set, so init reads -1 and falls back to the intent.
		if (medicineId != null)
			args.putInt("id", medicineId);
		dlg.setArguments(args);
		return dlg;
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	private void bindView() {
		txtCompany.setTag(medicine.getCompanyId());
		txtCompany.setText(getDbService().getCompanyName(medicine.getCompanyId()));
		txtMedicine.setText(CommonUtils.emptyIfNull(medicine.getMedicineName()));
		txtMedType.setText(medicine.getMedicineType() != null ? medicine.getMedicineType().getLbl() : "");
		txtPackSize.setText(CommonUtils.toString(medicine.getPackSize()));
		txtAvgRate.setText(CommonUtils.toString(medicine.getAvgRate()));
		// The bar shows half the stored rating with integer division, so both 7 and 6 show as
		// progress 3.
		rating.setProgress(medicine.getRatting().intValue() / 2);
		chkInernal.setChecked(medicine.isInternal());
	}

	/**
	 * Writes every widget back into the bean, overwriting the fields bindView filled.
	 */
	protected void bindModel() {
		medicine.setMedicineName(txtMedicine.getText().toString());
		medicine.setCompanyName("" + getDbService().getCompanyName(medicine.getCompanyId()));
		medicine.setMedicineType(MedicineType.getByLbl(CommonUtils.getString(txtMedType)));
		medicine.setPackSize(CommonUtils.asInt(txtPackSize));
		medicine.setAvgRate(CommonUtils.asDouble(txtAvgRate));
		medicine.setRatting(rating.getProgress() * 2);
		medicine.setInternal(chkInernal.isChecked());
	}

}
