/*
 * Edits a PrescItem, or creates a new user-defined one, in a dialog built on AbstractDialog.
 * onStart copies the item's fields into the form, and onOk checks the form and then writes the
 * values back and saves them with insertUpdatePrescItem. The radio group sets the item's group (P,
 * R or PR). Choosing patient-record only clears and disables the print checkbox, so such items are
 * saved as not printable. A help button shows and hides a help text.
 */
package com.garvitro.rxtab.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemGroup;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.util.general.CommonUtils;

/**
 * Dialog to add or edit a user-defined prescription item.
 */

public class PrescItemDialog extends AbstractDialog implements View.OnClickListener {
    private PrescItem item;
    TextView txtHelp;
    /**
     * check tracks whether the help text is visible. It starts false, so the first tap shows the
     * text.
     */
    boolean check = false;

    @Override
    public void onStart() {
        super.onStart();
        setTitle("Edit");
        // A new item is created only when newInstance got null. Later onStart calls reuse it, and
        // its defaults are group P, type N and order 0.
        if (item == null) {
            item = new PrescItem();
            item.setUser_defined(true);
            item.setGroup(PrescItemGroup.P);
            item.setItemType(PrescItemType.N);
            item.setOrder(0);
        }
        ImageView img=(ImageView) getDialog().findViewById(R.id.btnHelp);
        txtHelp = (TextView) getDialog().findViewById(R.id.tvHelp);

        EditText txtItemLbl = (EditText) getDialog().findViewById(R.id.txtItemLbl);
        EditText txtPrintOrder = (EditText) getDialog().findViewById(R.id.txtPrintOrder);
        CheckBox chkShowAlways = (CheckBox) getDialog().findViewById(R.id.chkDefaultVisible);
        CheckBox chkPrint = (CheckBox) getDialog().findViewById(R.id.chkPrint);
        CheckBox chkRecordEntry = (CheckBox) getDialog().findViewById(R.id.chkDataForm);
        RadioGroup rgType = (RadioGroup) getDialog().findViewById(R.id.rgNoteType);
        RadioButton rbPresc = (RadioButton) getDialog().findViewById(R.id.rbPresc);
        RadioButton rbBoth = (RadioButton) getDialog().findViewById(R.id.rbBoth);
        RadioButton rbPatientRecord = (RadioButton) getDialog().findViewById(R.id.rbPatientRecord);

        txtItemLbl.setText(CommonUtils.emptyIfNull(item.getLbl()));
        txtPrintOrder.setText(CommonUtils.toString(item.getOrder()));
        chkRecordEntry.setChecked(PrescItemType.DE.equals(item.getItemType()));
        chkShowAlways.setChecked(item.isDefaultVisible());
        chkPrint.setChecked(item.isPrintable());
        // Groups map to buttons as follows: PR selects Both, R selects Patient Record, and
        // anything else, including null, selects Prescription.
        rgType.check(PrescItemGroup.PR.equals(item.getGroup()) ? R.id.rbBoth
                : PrescItemGroup.R.equals(item.getGroup()) ? R.id.rbPatientRecord
                : R.id.rbPresc);
        CheckBox chkPopup = (CheckBox) getDialog().findViewById(R.id.chkPopup);
        chkPopup.setChecked(item.isPopup());

        rbPresc.setOnClickListener(this);
        rbPatientRecord.setOnClickListener(this);
        rbBoth.setOnClickListener(this);
        // This matches the print checkbox to the group just loaded. For example, group R gives
        // false, so print is unchecked and disabled.
        mangeType(PrescItemGroup.P.equals(item.getGroup()) || PrescItemGroup.PR.equals(item.getGroup()));
        img.setOnClickListener(this);

    }

    @Override
    protected int getResourceId() {
        return R.layout.presc_item_add_edit;
    }

    /**
     * The item and listener are set on the instance directly rather than through fragment
     * arguments, so they exist only on this instance.
     */
    public static PrescItemDialog newInstance(PrescItem itm, OnDataChange listner) {
        PrescItemDialog dlg = new PrescItemDialog();
        dlg.item = itm;
        dlg.setDataChangeListner(listner);
        return dlg;
    }

    @Override
    protected boolean onOk() {
        return createUpdateItem();
    }

    private boolean createUpdateItem() {
        EditText txtItemLbl = (EditText) getDialog().findViewById(R.id.txtItemLbl);
        EditText txtPrintOrder = (EditText) getDialog().findViewById(R.id.txtPrintOrder);
        CheckBox chkShowAlways = (CheckBox) getDialog().findViewById(R.id.chkDefaultVisible);
        CheckBox chkPrint = (CheckBox) getDialog().findViewById(R.id.chkPrint);
        CheckBox chkRecordEntry = (CheckBox) getDialog().findViewById(R.id.chkDataForm);
        RadioButton rbPresc = (RadioButton) getDialog().findViewById(R.id.rbPresc);
        RadioButton rbBoth = (RadioButton) getDialog().findViewById(R.id.rbBoth);
        CheckBox chkPopup = (CheckBox) getDialog().findViewById(R.id.chkPopup);

        String lbl = CommonUtils.getString(txtItemLbl);
        Integer order = CommonUtils.asInt(txtPrintOrder);
        // Both the Prescription and Both buttons count as prescription items, and only those are
        // checked for print order.
        boolean isPrescItem = (rbPresc.isChecked() || rbBoth.isChecked()) ? true : false;
        boolean showAlways = chkShowAlways.isChecked();
        boolean printable = chkPrint.isChecked();
        if (CommonUtils.isEmpty(lbl)) {
            showError(getActivity(), "Missing value", "Empty Name");
            return false;
        } else if (isPrescItem && (order == null || order < 1 || order > 15)) {
            showError(getActivity(), "invalid value", "Invalid order. must be in range of 1 to 15 except 7");
            return false;
        } else if (isPrescItem && order == 7) {
            showError(getActivity(), "Invalid value", "Number 7 is reserved for Rx");
            return false;
        } else {
            // The fields are written only after all checks pass, so a rejected form leaves the
            // item unchanged.
            item.setDefaultVisible(showAlways);
            item.setLbl(lbl);
            item.setPrintable(printable);
            item.setPopup(chkPopup.isChecked());
            item.setOrder(order);
            item.setItemType(chkRecordEntry.isChecked() ? PrescItemType.DE : PrescItemType.N);
            // This is the reverse of the mapping in onStart: Both saves PR, Prescription saves P,
            // and anything else saves R.
            item.setGroup(rbBoth.isChecked() ? PrescItemGroup.PR : (rbPresc.isChecked() ? PrescItemGroup.P : PrescItemGroup.R));
            getDbService().insertUpdatePrescItem(item);
            return true;

        }
    }

    private void mangeType(boolean isPrescType) {
        CheckBox chkPrint = (CheckBox) getDialog().findViewById(R.id.chkPrint);
        if (isPrescType) {
            chkPrint.setEnabled(true);
        } else {
            // The box is unchecked before it is disabled, so a patient-record item cannot be saved
            // as printable.
            chkPrint.setChecked(false);
            chkPrint.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbPresc:
                mangeType(true);
                // The radio cases return early and never reach super.onClick. The help case breaks
                // and falls through to it, as do any other ids.
                return;
            case R.id.rbPatientRecord:
                mangeType(false);
                return;
            case R.id.rbBoth:
                mangeType(true);
                return;
            case R.id.btnHelp:
               if (check == true) {
                    txtHelp.setVisibility(View.GONE);
                    check = false;
                } else {
                    txtHelp.setVisibility(View.VISIBLE);
                    check = true;
                }
                break;
        }
        super.onClick(v);
    }

}
