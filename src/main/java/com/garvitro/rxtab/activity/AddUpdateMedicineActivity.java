/*
 * Opens a medicine editor: the activity puts a MedicineFragment in the content area with the
 * intent extras, and createStartIntent builds that intent with the medicine id. The fragment loads
 * the medicine by that id or starts a new one. bindView copies the bean into the form and
 * bindModel copies the form back. onOk validates, attaches a placeholder company if none is set,
 * then saves and syncs. The two save buttons differ only in what follows a successful save: a
 * fresh form, or finishing with RESULT_OK.
 */
package com.garvitro.rxtab.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.CompanySelector;
import com.garvitro.rxtab.dialog.CursorPopUp;
import com.garvitro.rxtab.dialog.MedicineTypeSelector;
import com.garvitro.rxtab.dialog.PopUp;
import com.garvitro.rxtab.fragement.AbstractFragment;
import com.garvitro.rxtab.model.CompanyBean;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.util.general.CommonUtils;

public class AddUpdateMedicineActivity extends AbstractActivity {

	private static final String MID = "mId";

	static int commpID;

	public static Intent createStartIntent(final Context context,
			final Integer medicineId) {
		final Intent intent = new Intent(context,
				AddUpdateMedicineActivity.class);
		// The id goes under MID, the key the fragment reads back in onActivityCreated.
		intent.putExtra(MID, medicineId);
		return intent;
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			MedicineFragment frg = new MedicineFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	public static class MedicineFragment extends AbstractFragment implements
			View.OnClickListener {
		private CheckBox chkInernal;
		private EditText txtPackSize;
		private EditText txtAvgRate;
		TextView txtMedType;
		TextView txtCompany;
		private EditText txtMedicine;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Toolbar toolbar = (Toolbar) getView().findViewById(
					R.id.my_awesome_toolbar);
			// The layout's toolbar becomes the action bar, and its navigation icon finishes the
			// activity.
			getAapiActivity().setSupportActionBar(toolbar);
			getAapiActivity().getSupportActionBar().setTitle("Add Medicine");
			getAapiActivity().getSupportActionBar()
					.setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getAapiActivity().finish();
				}
			});
			// An already-set bean is kept; otherwise only a positive id is looked up, so the -1
			// default and 0 both mean a new medicine.
			if (medicine == null) {
				int id = getActivity().getIntent().getIntExtra(MID, -1);
				if (id > 0) {
					medicine = getDbService().getMedicineById(id);
				}
			}
			// An empty bean covers both "no id" and "lookup found nothing", so bindView and
			// bindModel always work on a non-null medicine.
			if (medicine == null) {
				medicine = new MedicineBean();
			}
			txtMedicine = (EditText) getView().findViewById(R.id.txtMedName);
			txtCompany = (TextView) getView().findViewById(R.id.txtCompany);
			txtMedType = (TextView) getView().findViewById(R.id.txtMedType);
			txtPackSize = (EditText) getView().findViewById(R.id.txtPack);
			txtAvgRate = (EditText) getView().findViewById(R.id.txtRate);
			rating = (RatingBar) getView().findViewById(R.id.rating_bar);

			chkInernal = (CheckBox) getView().findViewById(R.id.chkInternal);

			txtMedType.setOnClickListener(this);
			txtCompany.setOnClickListener(this);
			getView().findViewById(R.id.btnSaveExit).setOnClickListener(this);
			getView().findViewById(R.id.btnSaveNew).setOnClickListener(this);

			bindView();
		}

		@Override
		protected int getResourceId() {
			return R.layout.medicine;
		}

		private void onSelectType() {
			MedicineTypeSelector selector = new MedicineTypeSelector(
					getAppActivity(), false);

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
			CompanySelector selector = new CompanySelector(getAppActivity());

			selector.show(new CursorPopUp.PopupListner<CompanyBean>() {

				@Override
				public void onSelect(CompanyBean ob, DialogInterface.OnDismissListener dismis) {
					txtCompany.setText(ob.getName());
					txtCompany.setTag(ob.getId());
					// The company id is written straight into the bean because bindModel reads the
					// company from the bean, not from txtCompany.
					medicine.setCompanyId(ob.getId());
				}

				@Override
				public void onCancel() {
				}

			});
		}

		protected boolean onOk() {

			bindModel();

			StringBuilder errorMsg = new StringBuilder();
			// Errors accumulate so a single dialog lists every problem; an empty name with no type
			// gives two lines.
			if (TextUtils.isEmpty(medicine.getMedicineName())) {
				errorMsg.append("Medicine Name can not be empty").append('\n');
			}
			if (medicine.getMedicineType() == null) {
				errorMsg.append("Medicine Type can not be empty");
			}
			if (errorMsg.length() > 0) {
				AbstractDialog.showError(getActivity(), "Missing value",
						errorMsg.toString());
				return false;
			}

			PasDbService dbService = getDbService();

			// The duplicate check runs only for a medicine without an id, so editing an existing
			// one may keep its own name and type.
			if (medicine.getId() == null
					&& dbService.checkMedicineExists(
							medicine.getMedicineName(),
							medicine.getMedicineType())) {
				AbstractDialog.showError(getActivity(), "Duplicate",
						"Medicine with same name and type already present");
				return false;
			}
			// A medicine with no company is linked to a company named EMPTY, which is created and
			// synced on first use; the sync reads the company id after the insert.
			if (medicine.getCompanyId() == null) {
				CompanyBean c = dbService.getCompanyByName("EMPTY");
				if (c == null) {
					c = new CompanyBean();
					c.setName("EMPTY");
					dbService.insertUpdateCompany(c);
					dbService.sync("Company", c.getId());
				}
				medicine.setCompanyId(c.getId());
				medicine.setCompanyName(c.getName());
			}

			// Every save marks the medicine active, then writes it and syncs it by id.
			medicine.setActive(true);
			dbService.insertUpdateMedicine(medicine);
			dbService.sync("Medicine", medicine.getId());
			Toast.makeText(getActivity(), "Medicine Saved", Toast.LENGTH_LONG)
					.show();
			return true;
		}

		public static MedicineFragment newInstance(final Integer conentId) {
			MedicineFragment dlg = new MedicineFragment();

			Bundle args = new Bundle();
			// The id is placed under "id" only when one is given; otherwise the arguments are
			// empty.
			if (conentId != null) {
				args.putInt("id", conentId);
			}
			dlg.setArguments(args);
			return dlg;
		}

		private void bindView() {
			txtCompany.setTag(medicine.getCompanyId());
			txtCompany.setText(getDbService().getCompanyName(
					medicine.getCompanyId()));
			txtMedicine.setText(CommonUtils.emptyIfNull(medicine
					.getMedicineName()));
			txtMedType.setText(medicine.getMedicineType() != null ? medicine
					.getMedicineType().getLbl() : "");
			txtPackSize.setText(CommonUtils.toString(medicine.getPackSize()));
			txtAvgRate.setText(CommonUtils.toString(medicine.getAvgRate()));
			// The stored rating is twice the bar's progress, and the halving is integer division:
			// a stored 7 shows as 3 and saves back as 6.
			rating.setProgress(medicine.getRatting() / 2);

			chkInernal.setChecked(medicine.isInternal());
		}

		protected void bindModel() {
			medicine.setMedicineName(txtMedicine.getText().toString());
			// The company name is taken from the database by the bean's company id, not from the
			// text shown in txtCompany.
			medicine.setCompanyName("" + getDbService().getCompanyName(medicine.getCompanyId()));
			medicine.setMedicineType(MedicineType.getByLbl(CommonUtils
					.getString(txtMedType)));
			medicine.setPackSize(CommonUtils.asInt(txtPackSize));
			medicine.setAvgRate(CommonUtils.asDouble(txtAvgRate));
			medicine.setRatting(rating.getProgress() * 2);
			medicine.setInternal(chkInernal.isChecked());
		}

		MedicineBean medicine;

		private RatingBar rating;

		@Override
		public void onClick(View v) {
			// The soft keyboard is hidden before any of the four clicks is handled.
			getAppActivity().hideSoftKeyboard();
			switch (v.getId()) {
			case R.id.txtCompany:
				onSelectCompany();
				break;
			case R.id.txtMedType:
				onSelectType();
				break;
			case R.id.btnSaveNew:
				// After a successful save, a new bean with no id replaces the saved one, and
				// bindView clears the form for the next entry.
				if (onOk()) {
					medicine = new MedicineBean();
					bindView();
					txtMedicine.requestFocus();
				}
				break;
			case R.id.btnSaveExit:
				if (onOk()) {
					// RESULT_OK is set only when onOk passed; a failed check leaves the activity
					// open with its error dialog.
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
				break;
			}
		}

	}

}
