/*
 * Shows a prescription's follow-up date and edits it with a date picker instead of an edit layout.
 * Entering edit mode opens the picker, and a picked date is written straight onto the current
 * bean, redisplayed, and the edit is ended with done(). The header area is wired to the parent
 * fragment's click and long-click handlers. validateAndSave has nothing to check, because the date
 * is stored as soon as it is picked.
 */
package com.garvitro.rxtab.view;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class FollowUpView extends PrescItemView<PrescriptionBean>  implements DatePickerDialog.OnDateSetListener{
    public FollowUpView(Itemfragment<PrescriptionBean> context, View view, PrescItem tag) {
        super(context, view, tag);
    }

    @Override
    public void bind(PrescriptionBean bean)  {
        super.bind(bean);
        TextView txtFollowup = (TextView) getView().findViewById(R.id.txtFollowupDate);
        txtFollowup.setText(CommonUtils.formatDateForDisplay(getContext().getActivity(),bean.getFollowupDate()));
    }
    @Override
    public void registerCallBack(Itemfragment<PrescriptionBean> parent)    {
        super.registerCallBack(parent);
        View header = getView().findViewById(R.id.header);
        if (header != null) {
            header.setOnClickListener(parent);
            header.setOnLongClickListener(parent);
            header.setTag(getTag());
        }
        
    }
    @Override
    public void unRregisterCallBack()    {
        super.unRregisterCallBack();
        View header = getView().findViewById(R.id.header);
        if (header != null) {
            header.setOnClickListener(null);
            header.setOnLongClickListener(null);
            header.setTag(getTag());
        }
    }
    @Override
    protected void onEdit() {
        super.onEdit();
        onFollowup();
    }

    @Override
    public void onDateSet(DatePicker view, int year,  int monthOfYear,  int dayOfMonth)   {
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        PrescriptionBean bean = getContext().getCurrentBean();
        bean.setFollowupDate(c.getTime());
        bind(bean);
        done();
    }
    @Override
    public void clear() {
        getContext().getCurrentBean().setFollowupDate(null);
    }
    @Override
    protected boolean validateAndSave(boolean force) {
        return true;
    }
    /**
     * Opens on the saved follow-up date, or on today when none is set. The minimum is the current
     * moment, so earlier days cannot be chosen but today can.
     */
    private void onFollowup()  {
        Calendar c = Calendar.getInstance();
        long min = c.getTimeInMillis();
        Date followup = getContext().getCurrentBean().getFollowupDate();
        if (followup != null)
            c.setTime(followup);
        int yr = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dlg = new DatePickerDialog(getContext().getActivity(),this,yr,m,d);
        dlg.getDatePicker().setMinDate(min);
        dlg.setTitle("Select Followup Date");
        dlg.show();
    }
    
    
}
