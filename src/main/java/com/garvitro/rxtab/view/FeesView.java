/*
 * Edits and displays the fees part of a prescription's reference record. The edit view holds one
 * amount field per stored service, two per row, plus a paid, due or partial choice and an optional
 * account. bindEditView fills those fields from the reference's fee breakup. checkAndBindModel
 * reads them back, sums them and writes breakup, total and due onto the same reference. The normal
 * view is one text summary of that reference, and an account picked from the selector is written
 * straight onto the current bean.
 */
package com.garvitro.rxtab.view;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.AccountSelector;
import com.garvitro.rxtab.dialog.CursorPopUp;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.model.ServiceBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FeesView extends TwoViewPrecItem<PrescriptionBean>    {
    /**
     * One amount field per service, in database order, each tagged with its ServiceBean so binding
     * and saving can match breakup entries by service id; null until createEditView has run.
     */
    private List<EditText> lstTxtServices;
    public FeesView(Itemfragment<PrescriptionBean> context, View view, PrescItem tag) {
        super(context, view, tag);
    }
    
    @Override
    protected View createEditView() {
        View feesView = LayoutInflater.from(getContext().getActivity()).inflate(R.layout.fees,null);
        initEditView(feesView);
        return feesView;
    }

    /**
     * Places services two per row: one service inflates a new row and takes its left pair, and the
     * next service takes the right pair of that same row. For three services, row one holds
     * services 1 and 2, and row two holds service 3 with its right pair hidden afterwards.
     */
    private void initService(LinearLayout grd, List<ServiceBean> lst) {
        lstTxtServices = new ArrayList<EditText>();
        int count = 0;
        boolean flag = false;
        TextView txt;
        EditText txtFees;
        LinearLayout row = null;
        for (int i = 0; i < lst.size(); i++) {
            ServiceBean b = lst.get(i);
            if (!flag) {
                row  = (LinearLayout) LayoutInflater.from(getContext().getActivity()).inflate(R.layout.fees_detail_row, null);
                txt = (TextView)row.findViewById(R.id.lblService);
                txtFees = (EditText)row.findViewById(R.id.txtFees);
                grd.addView(row);
                flag = true;
            } else {
                txt = (TextView)row.findViewById(R.id.lblService1);
                txtFees = (EditText)row.findViewById(R.id.txtFees1);
                flag = false;
            }
            txt.setText(b.getName());
            lstTxtServices.add(txtFees);
            txtFees.setTag(b);
            // The break comes once the sixteenth field is added, so any later services get no
            // field.
            if (++count > 15)
                break;
        }
        // A true flag means the last row filled only its left pair, so the unused right pair is
        // hidden; an empty list adds no row and leaves flag false.
        if (flag)  {
            row.findViewById(R.id.lblService1).setVisibility(View.GONE);
            row.findViewById(R.id.txtFees1).setVisibility(View.GONE);
        }
    }
    private void initEditView(View view) {
        PasDbService dbService = getContext().getDbService();
        
        view.findViewById(R.id.txtAccount).setOnClickListener(this);
        view.findViewById(R.id.rbPaid).setOnClickListener(this);
        view.findViewById(R.id.rbDue).setOnClickListener(this);
        view.findViewById(R.id.rbPartial).setOnClickListener(this);
        view.findViewById(R.id.rbPartial).setOnClickListener(this);
        
        LinearLayout grd = (LinearLayout) view.findViewById(R.id.fees_container);
        List < ServiceBean > lstServices = dbService.getAllService();
        initService(grd,lstServices);
    }
    @Override
    protected void onEdit() {
        super.onEdit();
        bindEditView(getContext().getCurrentBean());
        if (!lstTxtServices.isEmpty()) 
            lstTxtServices.get(0).requestFocus();
    }


    /**
     * Empties every field, then writes into it the first breakup entry with its service id and a
     * positive amount, adding that amount to fees. With entries of 300 and 200, fees is 500: due 0
     * selects paid, due 500 selects due, and due 200 selects partial and shows 500 - 200 = 300
     * received. Entries whose service has no field are not counted.
     */
    @Override
    protected void bindEditView(PrescriptionBean bean) {
        RefBean trx = bean.getReference();
        int fees = 0;
        int due = trx.getDue();
        List < FeesDetail > feesDetail = trx.getBreakup();
        for (EditText txt: lstTxtServices) {
            txt.setText("");
            ServiceBean tag = (ServiceBean) txt.getTag();
            if (feesDetail != null) {
                for (FeesDetail d: feesDetail) {
                    if (d.getServiceId().equals(tag.getId())) {
                        if (d.getFees() != null && d.getFees().intValue() > 0) {
                            fees += d.getFees();
                            txt.setText(""+d.getFees());
                            break;
                        }
                    }
                }
            }
        }
        View editView = getEditView();
        RadioButton rbPaid = (RadioButton) editView.findViewById(R.id.rbPaid);
        RadioButton rbDue  = (RadioButton) editView.findViewById(R.id.rbDue);
        RadioButton rbPartial  = (RadioButton) editView.findViewById(R.id.rbPartial);
        EditText txtPaid  = (EditText) editView.findViewById(R.id.txtAmtPaid);
        TextView lblPaid  = (TextView) editView.findViewById(R.id.lblAmtPaid);
        TextView txtAcc  = (TextView) editView.findViewById(R.id.txtAccount);
        
        // Nothing charged or nothing owed both show as fully paid, with the received amount
        // emptied and hidden.
        if (fees == 0 || due == 0) {
            rbPaid.setChecked(true);
            txtPaid.setText("");
            txtPaid.setVisibility(View.GONE);
            lblPaid.setVisibility(View.GONE);
        } else if (fees == due) {
            rbDue.setChecked(true);
        } else if (due > 0) {
            rbPartial.setChecked(true);
            txtPaid.setText(Integer.toString(fees - due));
            txtPaid.setVisibility(View.VISIBLE);
            lblPaid.setVisibility(View.VISIBLE);
        }
        txtAcc.setText(CommonUtils.emptyIfNull(trx.getAccountName()));
    }

    /**
     * Total and due appear only when above zero, the account only when both its id and name are
     * set, and the breakup goes on a new line as service - amount pairs joined by commas; without
     * a reference the text is empty.
     */
    @Override
    protected void bindNormalView(PrescriptionBean bean) {
        RefBean trx = bean.getReference();
        StringBuilder sb  = new StringBuilder();
        if (trx != null) {
            int fees = trx.getFees();
            if (fees > 0)
                sb.append("Total Fees: ").append(CommonUtils.formatNumber(fees)).append(" ");
            int dues = trx.getDue();
            if (dues > 0)
                sb.append("  Due: ").append(dues).append("  ");
            if (trx.getAccountId() != null  && !TextUtils.isEmpty(trx.getAccountName()))
                sb.append(" A/c: ").append(trx.getAccountName());
            if (trx.getBreakup() != null) {
                sb.append("\n");
                boolean comma = false;
                for (FeesDetail d: trx.getBreakup()) {
                    if (comma)
                        sb.append(" , ");
                    sb.append(d.getService()).append(" - ").append(CommonUtils.formatNumber(d.getFees().intValue()));
                    comma = true;
                        
                }
            }
        } 
        TextView txtContent =  (TextView) getNormalView();
        txtContent.setText(sb.toString());
    }

    @Override
    protected void onNormal() {
        super.onNormal();
        bindNormalView(getContext().getCurrentBean());
    }
    @Override
    protected boolean validateAndSave(boolean force)   {
        RefBean trxBean = getContext().getCurrentBean().getReference();
        return checkAndBindModel(trxBean,force);
    }
    /**
     * Builds a FeesDetail for each field holding a positive number and sums them into total. The
     * amount received is all of total for paid, zero for due, or else the typed amount with 0
     * passed as the fallback. The reference is written only after both checks pass, so a rejected
     * entry leaves it as it was.
     */
    private boolean checkAndBindModel(RefBean trxBean, boolean force) {
        View editView = getEditView();
        EditText txtPaid  = (EditText) editView.findViewById(R.id.txtAmtPaid);
        RadioButton rbPaid = (RadioButton) editView.findViewById(R.id.rbPaid);
        RadioButton rbDue  = (RadioButton) editView.findViewById(R.id.rbDue);
        List<FeesDetail>lstFees = new ArrayList<>();
        int total = 0;
        for (EditText txt: lstTxtServices) {
            Integer fees = CommonUtils.asInt(txt);
            if (fees != null && fees.intValue() > 0) {
                ServiceBean tag = (ServiceBean) txt.getTag();
                FeesDetail d = new FeesDetail();
                d.setFees(fees);
                d.setServiceId(tag.getId());
                d.setService(tag.getName());
                lstFees.add(d);
                total += fees;
            }
        }
        
        int paid;
        if (rbPaid.isChecked()) {
            paid = total; 
        }  else if (rbDue.isChecked()) {
            paid = 0;
        }   else 
            paid = CommonUtils.asInt(txtPaid, Integer.valueOf(0));
        // Example: a total of 500 with 700 received is rejected, while 300 received stores a due
        // of 200.
        if (paid > total) {
            if (!force) {
                AbstractDialog.showError(getContext().getActivity(), "Invalid Information", "Received Can not be more then Total Fees ");
            }
            return false;
        } else if (total - paid > total) {
            if (!force) {
                AbstractDialog.showError(getContext().getActivity(), "Invalid Information", "Dues can not be more then receivable");
            }
            return false;
        }
        // With no positive field the breakup is empty and both total and due are 0.
        trxBean.setBreakup(lstFees);
        trxBean.setFees(total);
        trxBean.setDue(total - paid);
        return true;
        
    }
    @Override
    public void clear() {
        RefBean trx = getContext().getCurrentBean().getReference();
        trx.setAccountName(null);
        trx.setFees(0);
        trx.setAccountId(null);
        trx.setDue(0);
        trx.setNote(null);
        trx.setBreakup(null);
    }
    @Override
    public void onClick(View v)   {
        EditText txtPaid = (EditText) getEditView().findViewById(R.id.txtAmtPaid);
        TextView txtAcc = (TextView) getEditView().findViewById(R.id.txtAccount);
        TextView lblPaid = (TextView) getEditView().findViewById(R.id.lblAmtPaid);
        switch (v.getId()) {
            case R.id.rbPaid:
                EditText txtPaid1 = (EditText) getEditView().findViewById(R.id.txtAmtPaid);
                txtPaid1.setText("");
                txtPaid1.setVisibility(View.GONE);
                lblPaid.setVisibility(View.GONE);
                break;
            case R.id.rbDue:
                txtAcc.setVisibility(View.VISIBLE);
                txtPaid.setText("");
                txtPaid.setVisibility(View.GONE);
                lblPaid.setVisibility(View.GONE);
                selectAccount();
                break;
            case R.id.rbPartial:
                txtAcc.setVisibility(View.VISIBLE);
                txtPaid.setVisibility(View.VISIBLE);
                lblPaid.setVisibility(View.VISIBLE);
                selectAccount();
                txtPaid.requestFocus();
                break;
            case R.id.txtAccount:
                AbstractDialog.showPopUpMenu(getContext().getActivity(), (TextView)v, new String[] {"Edit","Clear"}, new AbstractDialog.OnPopupMenuAction() {
                    @Override
                    public void onSelect(TextView v, int which) {
                        switch (which) {
                            // Index 1 is Clear in the labels array above, and index 0 is Edit.
                            case 1: 
                                getContext().getCurrentBean().getReference().setAccountId(null);
                                getContext().getCurrentBean().getReference().setAccountName(null);
                                v.setText("");
                                break;
                            case 0:
                                selectAccount();
                                break;
                        }
                    }
                 },0);
                break;
            default:
                super.onClick(v);
        }
    }
    /**
     * Writes the account onto the reference at once rather than at save time.
     */
    public void onSelect(AccountBean bean) {
        RefBean trx = getContext().getCurrentBean().getReference();
        trx.setAccountName(bean.getName());
        trx.setAccountId(bean.getId());
        TextView txtAcc = (TextView) getEditView().findViewById(R.id.txtAccount);
        txtAcc.setText(trx.getAccountName());
    }
    /**
     * A cancel does nothing, so any earlier account stays on the bean.
     */
    private void selectAccount() {
        AccountSelector selector = new AccountSelector(getContext().getMain());
        selector.show(new CursorPopUp.PopupListner<AccountBean>() {
            @Override
            public void onSelect(AccountBean ob,DialogInterface.OnDismissListener dismissListner)  {
                FeesView.this.onSelect(ob);
            }
            
            @Override
            public void onCancel() {
            }
        });
    }
}
