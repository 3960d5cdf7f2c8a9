/*
 * Shows the prescription number, visit location and visit date at the top of a prescription, and
 * lets the location and date be changed in place through dialogs. A location click lists the
 * stored locations, with an option to add one. A choice updates both the application's current
 * location id and the bean, then rebinds. The date opens a picker whose choice goes straight to
 * the bean. Edit and normal mode switches are overridden to do nothing, so this item never shows
 * an edit view.
 */
package com.garvitro.rxtab.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.dialog.LocationDialog;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.model.LocationBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HeaderView extends PrescItemView<PrescriptionBean> implements DatePickerDialog.OnDateSetListener    {
    /**
     * Looked up once in the constructor and reused by bind and the click handlers.
     */
    private TextView txtNo;
    private TextView txtDate;
    private TextView txtLocation;
    
    
    public HeaderView(Itemfragment<PrescriptionBean> context, View view, PrescItem tag) {
        super(context, view, tag);
        init(view);
    }

    private void init(View view) {
        txtNo = (TextView)view.findViewById(R.id.txtRxNo);
        txtDate = (TextView)view.findViewById(R.id.txtVisitDate);
        txtLocation = (TextView)view.findViewById(R.id.txtLocation);
        txtDate.setOnClickListener(this);
        txtLocation.setOnClickListener(this);

    }
    @Override
    public void bind(PrescriptionBean bean)  {
        super.bind(bean);
        txtNo.setText(""+bean.getId());
        txtLocation.setText(bean.getLocationName());
        txtDate.setText(CommonUtils.formatDateForDisplay(getContext().getActivity(),bean.getVisitDate()));
    }
    @Override
    protected void onEdit() {
    }

    @Override
    protected void onNormal() {
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtLocation: openLocation(); break;
            case R.id.txtVisitDate:  openVisitDate(); break;
        }
        super.onClick(v);
    }

    /**
     * Labels are built in list order, so the picked index maps straight back to its LocationBean.
     * Add New opens the create dialog and Cancel just closes.
     */
    private void openLocation() {
       final List<LocationBean> locations = getContext().getDbService().selecteLocations();
       String[] labels = new String[locations.size()];
       for (int i = 0; i < locations.size(); i++) {
           LocationBean l   = locations.get(i);
           labels[i] = l.getName();
       }
       AlertDialog.Builder builder = new AlertDialog.Builder(getContext().getActivity()).setItems(labels, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 LocationBean l   = locations.get(which);
                 changeLocation(l);
                 dialog.dismiss();
                } }).setTitle("Select Location");
       builder.setNegativeButton("Cancel", null);
       builder.setPositiveButton("Add New", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               onCreateLocation();
               }
           });
       builder.create().show();
     }

    private void changeLocation(LocationBean l) {
        // Also becomes the application's current location id, not only this prescription's.
        getContext().getAppActivity().getPasApp().setLocationId(l.getId());
        PrescriptionBean bean = getContext().getCurrentBean();
        bean.setLocationId(l.getId());
        bean.setLocationName(l.getName());
        bind(bean);
    }
    private void onCreateLocation() {
        // The new bean starts without an id, and refresh applies it only once an id has been set,
        // so a dialog closed without one leaves the location unchanged.
        final LocationBean bean = new LocationBean();
        LocationDialog dlg = LocationDialog.newInstance(bean, new OnDataChange() {
            public void refresh() {
                if (bean.getId() != null)
                changeLocation(bean);
            }
        });
        getContext().getMain().showDialog(dlg, "locationDlg");
    }


    /**
     * Unlike the follow-up picker, no minimum date is set, so past visit dates can be chosen.
     */
    private void openVisitDate() {
        Calendar c = Calendar.getInstance();
        Date visitDate = getContext().getCurrentBean().getVisitDate();
        if (visitDate != null)
            c.setTime(visitDate);
        int yr = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dlg = new DatePickerDialog(getContext().getAppActivity(),this,yr,m,d);
        dlg.setTitle("Select Visit Date");
        dlg.show();
    }
    @Override
    public void onDateSet(DatePicker view, int year,  int monthOfYear,  int dayOfMonth)   {
        // Keeps the current time of day; only year, month and day come from the picker.
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        PrescriptionBean bean = getContext().getCurrentBean();
        bean.setVisitDate(c.getTime());
        bind(bean);
    }
}
