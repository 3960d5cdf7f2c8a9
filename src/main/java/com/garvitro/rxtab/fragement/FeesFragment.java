/*
 * Edits the fee part of the current prescription. The form has one numeric field per stored
 * service, a paid, due or partial choice with an amount field, a billing account, and referred-by
 * and referred-to contacts with SMS buttons. On creation the fields are built from the database
 * service list, and when the current bean already has a reference bean its values are bound into
 * them. Pickers and popup menus write straight into that shared reference bean as the user picks
 * contacts or accounts, while fee amounts and the due figure reach it only when save validates the
 * fields. The host must be a PrescriptionActivity, whose current bean is the state every method
 * reads and writes.
 */
package com.garvitro.rxtab.fragement;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.AccountSelector;
import com.garvitro.rxtab.dialog.CursorPopUp;
import com.garvitro.rxtab.dialog.PopUp;
import com.garvitro.rxtab.dialog.RefSelector;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.model.ContactBean;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.model.ServiceBean;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.TemplateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for every control it wires up, and dispatches on the view id
 * in onClick.
 */
public class FeesFragment  extends AbstractFragment implements  View.OnClickListener {
    /**
     * Fee inputs in display order, each tagged with its ServiceBean. initService fills it and
     * bindEditView and checkAndBindModel read it, so it must be built before either of them runs.
     */
    private List<EditText> lstTxtServices;
    /**
     * View id of the referral label whose search is open, kept in a field so the picker callback
     * knows which side to update. It stays -1 until the first search starts.
     */
    public int selectedId=-1;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fields must exist before binding, so the edit view is built first. Binding runs only
        // when a reference bean is present, because bindEditView reads that bean without a null
        // check.
        createEditView();
        if(getPrescriptionActivity().getCurrentBean().getReference()!=null)
            onEdit();
    }

    /**
     * Wires up the already inflated root view and returns it unchanged.
     */
    protected View createEditView() {

        initEditView(getView());

        return getView();
    }
    /**
     * Inflates rows into grd and records each fee field with its service as the tag. The loop
     * stops once count exceeds max, so at most 16 services get fields: the 16th raises count to
     * 16, which is above 15.
     */
    private void initService(LinearLayout grd,List<ServiceBean> lst){
        lstTxtServices=new ArrayList<EditText>();
        EditText txtFees;
        TextView txt;
        ServiceBean b;
        int max = 15;
        int count=0;
        boolean flag=false;
        LinearLayout row=null;
        // Two services share one row; a new row is inflated for every other service.
        for (int i=0; i < lst.size(); i++) {
            b=lst.get(i);
            if(flag==false){
                row = (LinearLayout) LayoutInflater.from(getAapiActivity()).inflate(R.layout.fees_detail_row,null);
                txt=(TextView)row.findViewById(R.id.lblService);
                txtFees=(EditText)row.findViewById(R.id.txtFees);
                grd.addView(row);
                flag=true;
            }else{
                txt=(TextView)row.findViewById(R.id.lblService1);
                txtFees=(EditText)row.findViewById(R.id.txtFees1);
                flag=false;
            }
            txt.setText(b.getName());
            lstTxtServices.add(txtFees);
            txtFees.setTag(b);

            count++;
            if(count> max)
                break;
        }
        // flag is still true only when the last row got a single service. For example, 5 services
        // leave the third row half filled, so its second label and field are hidden.
        if(flag&&row!=null){
            row.findViewById(R.id.lblService1).setVisibility(View.GONE);
            row.findViewById(R.id.txtFees1).setVisibility(View.GONE);
        }
    }

    /**
     * Registers this fragment as the listener for the referral labels, the SMS buttons, the
     * account button and the three payment radio buttons. It then builds the fee fields from every
     * service that getAllService returns.
     */
    private void initEditView(View view) {
        PasDbService dbService =  getAapiActivity().getDbService();
        view.findViewById(R.id.txtRefTo).setOnClickListener(this);
        view.findViewById(R.id.txtRefBy).setOnClickListener(this);
        view.findViewById(R.id.btnSmsRefBy).setOnClickListener(this);
        view.findViewById(R.id.btnSmsRefTo).setOnClickListener(this);

        View txt = view.findViewById(R.id.txtAccount);
        txt.setOnClickListener(this);
        RadioButton rb = (RadioButton)view.findViewById(R.id.rbPaid);
        rb.setOnClickListener(this);
        rb = (RadioButton)view.findViewById(R.id.rbDue);
        rb.setOnClickListener(this);
        rb = (RadioButton)view.findViewById(R.id.rbPartial);
        rb.setOnClickListener(this);

        rb = (RadioButton)view.findViewById(R.id.rbPartial);
        rb.setOnClickListener(this);
        LinearLayout grd = (LinearLayout)view.findViewById(R.id.fees_container);
        List<ServiceBean> lstServices = dbService.getAllService();
        initService(grd,lstServices);


    }



    /**
     * Binds the current bean and moves focus to the first fee field. The empty check covers a
     * database with no services.
     */
    protected void onEdit() {
        bindEditView(getPrescriptionActivity().getCurrentBean());
        if(!lstTxtServices.isEmpty())
            lstTxtServices.get(0).requestFocus();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fees;
    }

    /**
     * Fills the form from the bean's reference. Each fee field is cleared, then given the first
     * breakup entry with a matching service id and a positive amount. fees sums only the amounts
     * actually shown, not the stored total.
     */
    protected void bindEditView(PrescriptionBean bean) {

        TextView txtRefTo = (TextView) getView().findViewById(R.id.txtRefTo);
        TextView txtRefBy = (TextView) getView().findViewById(R.id.txtRefBy);
        RefBean ref = bean.getReference();
        txtRefBy.setText(CommonUtils.emptyIfNull(ref.getRefFrom()));
        txtRefTo.setText(CommonUtils.emptyIfNull(ref.getRefTo()));
        RefBean trx = bean.getReference();
        int fees = 0;
        int due = trx.getDue();
        List<FeesDetail> feesDetail = trx.getBreakup();
        for (EditText txt : lstTxtServices) {
            txt.setText("");
            ServiceBean tag = (ServiceBean) txt.getTag();
            if (feesDetail != null) {
                for (FeesDetail d : feesDetail) {
                    if (d.getServiceId().equals(tag.getId())) {
                        if (d.getFees() != null && d.getFees() > 0) {
                            fees += d.getFees();
                            txt.setText(d.getFees() + "");
                            break;
                        }
                    }
                }

            }

        }

        RadioButton rbPaid = (RadioButton)getView().findViewById(R.id.rbPaid);
        RadioButton rbDue = (RadioButton)getView().findViewById(R.id.rbDue);
        RadioButton rbPartial = (RadioButton)getView().findViewById(R.id.rbPartial);
        EditText txtPaid = (EditText)getView().findViewById(R.id.txtAmtPaid);
        TextView lblPaid = (TextView)getView().findViewById(R.id.lblAmtPaid);

        TextView txtAccName = (TextView) getView().findViewById(R.id.lblAcName);
        // Picks the payment radio from the summed fees and the stored due. No fees or nothing due
        // means paid, and due equal to fees means unpaid. Otherwise a positive due selects
        // partial, and the paid field shows the difference: fees 500 and due 200 show 300 paid.
        if (fees == 0 || due == 0) {
            rbPaid.setChecked(true);
            txtPaid.setText("");
            txtPaid.setVisibility(View.GONE);
            lblPaid.setVisibility(View.GONE);
        } else if (fees == due) {
            txtPaid.setText("");
            txtPaid.setVisibility(View.GONE);
            lblPaid.setVisibility(View.GONE);
            rbDue.setChecked(true);
        } else if (due > 0) {
            rbPartial.setChecked(true);
            txtPaid.setText(Integer.toString((fees - due)));
            txtPaid.setVisibility(View.VISIBLE);
            lblPaid.setVisibility(View.VISIBLE);
        }

        // Skips a missing account name and also the literal text "null".
        if (trx.getAccountName() != null && !trx.getAccountName().equals("null")) {
            txtAccName.setText(CommonUtils.emptyIfNull("Account Of "
                    + trx.getAccountName()));
        }
    }

    /**
     * Builds a summary of total fees, due and account, then, on a new line, the breakup as
     * service-amount pairs joined by " , ", for example consult - 300 , dressing - 200.
     */
    protected void bindNormalView(PrescriptionBean bean) {
        RefBean trx = bean.getReference();
        StringBuilder sb = new StringBuilder();
        if(trx!=null){

            int fees = trx.getFees();
            if(fees > 0)
                sb.append("Total Fees: ").append(CommonUtils.formatNumber(fees)).append(" ");
            int dues = trx.getDue();
            if(dues > 0)
                sb.append("  Due: ").append(dues).append("  ");
            // The account is added only when both an id and a non-empty name are set.
            if(trx.getAccountId() != null && !TextUtils.isEmpty(trx.getAccountName()))
                sb.append(" A/c: ").append(trx.getAccountName());
            if(trx.getBreakup()!=null){
                sb.append("\n") ;
                boolean comma = false;

                for(FeesDetail d : trx.getBreakup()){
                    if(comma)
                        sb.append(" , ");
                    sb.append(d.getService()).append(" - ").append(CommonUtils.formatNumber(d.getFees()));
                    comma=true;
                }

            }
        }
    }
    protected void onNormal() {
        bindNormalView(getPrescriptionActivity().getCurrentBean());
    }

    /**
     * Validates the form and returns whether it passed; only a valid form changes the current
     * reference bean.
     */
    @Override
    public boolean save() {
        RefBean trxBean = getPrescriptionActivity().getCurrentBean().getReference();
        return checkAndBindModel(trxBean);
    }

    /**
     * Turns each fee field that gives a positive number into a FeesDetail with its service's id
     * and name, and adds it to total. The paid amount follows the radio choice, and the stored due
     * is total minus paid. For example, fees of 300 and 200 with 150 paid as partial give a total
     * of 500 and a due of 350.
     */
    private boolean checkAndBindModel( RefBean trxBean) {
        View feesLayout = getView().findViewById(R.id.feesLayout);


        RadioButton rbPaid = (RadioButton)getView().findViewById(R.id.rbPaid);
        RadioButton rbDue = (RadioButton)getView().findViewById(R.id.rbDue);
        RadioButton rbPartial = (RadioButton)getView().findViewById(R.id.rbPartial);
        EditText txtPaid = (EditText)getView().findViewById(R.id.txtAmtPaid);

        List<FeesDetail> lstFees = new ArrayList<FeesDetail>();
        int total = 0;
        for (EditText txt : lstTxtServices) {

            // Entries that give null, zero or a negative value are left out of both the breakup
            // and the total.
            Integer fees = CommonUtils.asInt(txt);
            if (fees != null && fees > 0) {
                ServiceBean tag = (ServiceBean) txt.getTag();
                FeesDetail d = new FeesDetail();
                d.setFees(fees);
                d.setServiceId(tag.getId());
                d.setService(tag.getName());
                lstFees.add(d);
                total += fees;
            }

        }
        int paid = 0;
        if (rbPaid.isChecked()) {
            paid = total;
        } else if (rbDue.isChecked()) {
            paid = 0;
        } else {
            paid = CommonUtils.asInt(txtPaid, 0);
        }
        // Either error returns false before any field of trxBean changes; for example, paid 600
        // against a total of 500 stops here. The second test holds only when paid is negative.
        if (paid > total) {
            AbstractDialog.showError(getPrescriptionActivity(), "Invalid Information",
                    "Received Can not be more then Total Fees ");
            return false;
        } else if (total - paid > total) {
            AbstractDialog.showError(getPrescriptionActivity(), "Invalid Information",
                    "Dues can not be more then receivable");
            return false;
        } else {
            trxBean.setBreakup(lstFees);
            trxBean.setFees(total);
            trxBean.setDue(total - paid);
            getPrescriptionActivity().getCurrentBean().setReference(trxBean);
            return true;
        }
    }

    /**
     * Resets the money, account, note and breakup of the current reference bean. The referral
     * contacts and the on-screen fields are left as they are.
     */
    public void clear() {
        RefBean trx = getPrescriptionActivity().getCurrentBean().getReference();
        trx.setAccountName(null);
        trx.setFees(0);
        trx.setAccountId(null);
        trx.setDue(0);
        trx.setNote(null);
        trx.setBreakup(null);
    }
    @Override
    public void onClick(final View v) {
        // These views are looked up before the switch so several cases can share them. txtAccount
        // must be a Button, or the cast fails.
        EditText txtPaid = (EditText)getView().findViewById(R.id.txtAmtPaid);
        Button txtAcc = (Button) getView().findViewById(R.id.txtAccount);
        TextView lblPaid = (TextView)getView().findViewById(R.id.lblAmtPaid);


        switch (v.getId()) {

            case R.id.txtRefBy:
                // Offers Edit, which opens the contact search for this label, or Clear, which
                // removes both the referring contact's name and its id from the reference bean.
                AbstractDialog.showPopUpMenu(getPrescriptionActivity(),
                        (TextView) v, new String[] { "Edit", "Clear" },
                        new AbstractDialog.OnPopupMenuAction() {

                            @Override
                            public void onSelect(TextView view, int which) {

                                switch (which) {
                                    case 0:
                                        openSearch(view.getId());
                                        break;
                                    case 1:
                                        RefBean ref = getPrescriptionActivity().getCurrentBean().getReference();
                                        ref.setRefFrom(null);
                                        ref.setRefFromId(null);
                                        // Only the label is cleared, so typed fees stay.
                                        view.setText("");
                                        break;

                                }

                            }
                        }, 0);

                break;
            case R.id.txtRefTo:
                AbstractDialog.showPopUpMenu(getPrescriptionActivity(),
                        (TextView) v, new String[] { "Edit", "Clear" },
                        new AbstractDialog.OnPopupMenuAction() {

                            @Override
                            public void onSelect(TextView view, int which) {
                                switch (which) {
                                    case 0:
                                        openSearch(view.getId());
                                        break;
                                    case 1:
                                        RefBean ref = getPrescriptionActivity().getCurrentBean().getReference();
                                        ref.setRefTo(null);
                                        ref.setRefToId(null);
                                        view.setText("");
                                        break;

                                }

                            }
                        }, 0);
                break;

            // A full payment needs no amount, so the field is emptied and hidden, and
            // checkAndBindModel then treats the whole total as paid.
            case R.id.rbPaid:
                EditText txtPaid2 = (EditText)getView().findViewById(R.id.txtAmtPaid);
                txtPaid2.setText("");
                txtPaid2.setVisibility(View.GONE);
                lblPaid.setVisibility(View.GONE);
                break;
            case R.id.btnSmsRefBy:
                onRefBySMS();
                break;
            case R.id.btnSmsRefTo:
                onRefToSMS();
                break;
            // A due or partial payment shows the account button and opens the account picker at
            // once. The picker's choice lands in onSelect(AccountBean).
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
            // Clear drops the account id and name from the reference bean and empties the account
            // label.
            case R.id.txtAccount:
                AbstractDialog.showPopUpMenu(getAapiActivity(), (TextView) v,
                        new String[] { "Edit", "Clear" },
                        new AbstractDialog.OnPopupMenuAction() {

                            @Override
                            public void onSelect(TextView v, int which) {
                                switch (which) {
                                    case 0:
                                        selectAccount();
                                        break;
                                    case 1:
                                        getPrescriptionActivity().getCurrentBean().getReference().setAccountId(null);
                                        getPrescriptionActivity().getCurrentBean().getReference().setAccountName(null);
                                        ((TextView) getView().findViewById(R.id.lblAcName)).setText("");
                                        break;
                                }
                            }
                        }, 0);
                break;
        }
    }
    /**
     * Does nothing unless a referring contact id is set. If the patient is missing or has a null
     * or non-positive id, an error is shown. Otherwise the contact is loaded, and if it has a
     * number, a templated message is passed to sendSMS.
     */
    private void onRefBySMS() {
        RefBean ref = getPrescriptionActivity().getCurrentBean().getReference();
        PatientBean patient = getPrescriptionActivity().getCurrentBean().getPatientDetail();
        StringBuilder sb = new StringBuilder();

        if (ref != null && ref.getRefFromId() != null) {

            if (patient == null || patient.getId() == null
                    || patient.getId()<= 0) {
                sb.append("First Select Patient");
            }

            if (sb.length() > 0)
                AbstractDialog.showError(getPrescriptionActivity(), "Error",
                        sb.toString());
            else {
                ContactBean c = getPrescriptionActivity().getDbService().findContactById(ref.getRefFromId());
                if (TextUtils.isEmpty(c.getContact())) {
                    AbstractDialog.showError(getPrescriptionActivity(),
                            "Error",
                            "Number not given for " + c.getName());
                } else {
                    String body = TemplateHelper.buildRefBySMS(
                            getPrescriptionActivity(),
                            getPrescriptionActivity().getCurrentBean());
                    sendSMS(c.getContact(), body);
                }
            }
        }
    }

    /**
     * Opens an SMS composer addressed to address with body prefilled, started for a result on the
     * activity with request code 1. When no app handles the intent, a toast is shown instead of
     * the error propagating.
     */
    private void sendSMS(String address,String body) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + address));
            intent.setType("vnd.android-dir/mms-sms");

            intent.putExtra("address", address);
            intent.putExtra("sms_body", body);
            intent.putExtra("exit_on_sent", true);

            getPrescriptionActivity().startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getPrescriptionActivity(), "Sorry ! No Application found for sending message.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Follows the same flow as onRefBySMS, but for the referred-to contact and its own template.
     */
    private void onRefToSMS() {
        RefBean ref = getPrescriptionActivity().getCurrentBean().getReference();
        PatientBean patient = getPrescriptionActivity().getCurrentBean().getPatientDetail();
        StringBuilder sb = new StringBuilder();

        if (ref != null && ref.getRefToId() != null) {

            if (patient == null || patient.getId() == null
                    || patient.getId() <= 0) {
                sb.append("First Select Patient");
            }

            if (sb.length() > 0)
                AbstractDialog.showError(getPrescriptionActivity(), "Error",
                        sb.toString());
            else {
                ContactBean c = getPrescriptionActivity().getDbService().findContactById(ref.getRefToId());
                if (TextUtils.isEmpty(c.getContact())) {
                    AbstractDialog.showError(getPrescriptionActivity(),
                            "Error",
                            "Number not given for " + c.getName());
                } else {
                    String body = TemplateHelper.buildRefToSMS(
                            getPrescriptionActivity(),
                            getPrescriptionActivity().getCurrentBean());
                    sendSMS(c.getContact(), body);
                }
            }
        }
    }


    /**
     * Opens the contact picker, titled by which label was tapped. The chosen contact's id and name
     * go into the from side or the to side of the reference bean, depending on selectedId.
     */
    private void openSearch(int id) {
        selectedId =id;
        RefSelector selector = new RefSelector(getPrescriptionActivity());
        selector.show(R.id.txtRefBy==id ? "Ref By":"Ref To", new  PopUp.PopupListner<ContactBean>() {
            @Override
            public void onSelect(ContactBean object) {
                if(selectedId==R.id.txtRefBy){
                    getPrescriptionActivity().getCurrentBean().getReference().setRefFromId(object.getId());
                    getPrescriptionActivity().getCurrentBean().getReference().setRefFrom(object.getName());
                }else{
                    getPrescriptionActivity().getCurrentBean().getReference().setRefToId(object.getId());
                    getPrescriptionActivity().getCurrentBean().getReference().setRefTo(object.getName());
                }
                // Only the picked side's label shows the chosen name, so typed fees stay.
                ((TextView) getView().findViewById(selectedId)).setText(object.getName());
            }

            @Override
            public void onCancel() {
            }
        });
    }
    /**
     * Stores the picked account's name and id in the reference bean and shows the name on the
     * account label. It is reached from the picker that selectAccount opens.
     */
    public void onSelect(AccountBean bean) {

        RefBean trx = getPrescriptionActivity().getCurrentBean().getReference();
        trx.setAccountName(bean.getName());
        trx.setAccountId(bean.getId());
        TextView txtAcc = (TextView) getView().findViewById(R.id.lblAcName);
        txtAcc.setText("Account of "  + trx.getAccountName());
    }
    /**
     * Casts the host activity, so this fragment works only inside a PrescriptionActivity.
     * getActivity returns null while the fragment is detached.
     */
    private PrescriptionActivity getPrescriptionActivity() {

        return ((PrescriptionActivity) getActivity());
    }
    /**
     * Shows the account picker. A selection goes to onSelect, and cancelling leaves everything
     * unchanged.
     */
    private void selectAccount() {
        AccountSelector selector = new AccountSelector(getPrescriptionActivity());
        selector.show(new CursorPopUp.PopupListner<AccountBean>() {

            @Override
            public void onSelect(AccountBean ob,
                                 DialogInterface.OnDismissListener dismissListner) {
                FeesFragment.this.onSelect(ob);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
