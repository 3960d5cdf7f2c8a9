/*
 * Collects medicine fields from the medicine layout and saves them: onStart looks up the widgets
 * and wires the type and company boxes to this dialog's click handling, and onOk writes the widget
 * values into the bean, then inserts or updates and syncs it. An empty name makes onOk return
 * false without a message or a save.
 */
package com.garvitro.rxtab.dialog;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.util.general.CommonUtils;

public class MedAddDialog extends AbstractDialog {
    private MedicineBean medicine;
    private CheckBox chkInernal;
    private RatingBar rating;
    private EditText txtAvgRate;
    private EditText txtPackSize;
    private EditText txtMedicine;
    private TextView txtCompany;
    private TextView txtMedType;

    @Override
    protected boolean onOk() {
        bindModel();
        boolean result = false;
        if (!TextUtils.isEmpty(medicine.getMedicineName())) {
            getPasContext().getDbService().insertUpdateMedicine(medicine);
            // The sync is keyed by the id the bean carries after the insert or update.
            getPasContext().getDbService().sync("Medicine", medicine.getId());
            result = true;
        }
        return result;
    }

    @Override
    protected int getResourceId() {
        return R.layout.medicine;
    }

    public static MedAddDialog newInstance(MedicineBean bean, OnDataChange listner) {
        MedAddDialog dlg = new MedAddDialog();
        dlg.medicine = bean;
        dlg.setDataChangeListner(listner);
        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle("Manage Contact");
        // Widgets are looked up on every start, so the fields always point at the current view.
        txtMedicine = (EditText) getView().findViewById(R.id.txtMedName);
        txtCompany = (TextView) getView().findViewById(R.id.txtCompany);
        txtMedType = (TextView) getView().findViewById(R.id.txtMedType);
        txtPackSize = (EditText) getView().findViewById(R.id.txtPack);
        txtAvgRate = (EditText) getView().findViewById(R.id.txtRate);
        rating = (RatingBar) getView().findViewById(R.id.rating_bar);
        chkInernal = (CheckBox) getView().findViewById(R.id.chkInternal);
        txtMedType.setOnClickListener(this);
        txtCompany.setOnClickListener(this);
        bindView();
    }

    private void bindView() {

    }

    protected void bindModel() {
        medicine.setMedicineName(txtMedicine.getText().toString());
        // The company name is looked up from the stored company id, not from the text box;
        // concatenating with an empty string turns a null result into the text "null".
        medicine.setCompanyName("" + getDbService().getCompanyName(medicine.getCompanyId()));
        medicine.setMedicineType(MedicineType.getByLbl(CommonUtils.getString(txtMedType)));
        medicine.setPackSize(CommonUtils.asInt(txtPackSize));
        medicine.setAvgRate(CommonUtils.asDouble(txtAvgRate));
        // The stored rating is twice the bar's progress, so progress 3 is saved as 6.
        medicine.setRatting(rating.getProgress() * 2);
        medicine.setInternal(chkInernal.isChecked());
    }

}
