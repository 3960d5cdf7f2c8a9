/*
 * Lets the signed-in doctor pick From and To dates for a period of non-availability, then stores
 * it locally and queues it for sync. onActivityCreated creates a NonAvailabilityBean tied to the
 * current user id from the session. The two date buttons open pickers that write into that bean
 * and relabel themselves. The save menu item runs saveData(), which fills a missing To date,
 * rejects reversed ranges, writes through getDbService(), and replaces this screen with the list
 * screen.
 */
package com.garvitro.rxtab.fragement;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.NonAvailabilityActivity;
import com.garvitro.rxtab.activity.NonAvailabilityListActivity;
import com.garvitro.rxtab.model.NonAvailabilityBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class NonAvailabilityFragment extends AbstractFragment implements View.OnClickListener 
{
	/**
	 * Lives for the whole fragment; each picker overwrites only its own date, so picking again
	 * keeps the latest choice.
	 */
	NonAvailabilityBean nbean;
	int userId;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar_add_tmpl);
		getMyActivity().setSupportActionBar(toolbar);
		getMyActivity().getSupportActionBar().setTitle("Doctor Non Availabilty");
		getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        	@Override public void onClick(View v) { getMyActivity().finish();}
        }); 
		
		// Read from the session under "currentUserId" and applied to the bean again in saveData().
		userId=this.getMyActivity().getMyApp().getSessionHandler().getIntValue("currentUserId");
		setHasOptionsMenu(true);
		getView().findViewById(R.id.btnFromDate).setOnClickListener(this);
		getView().findViewById(R.id.btnToDate).setOnClickListener(this);
		
		nbean=new NonAvailabilityBean();
		nbean.setDoctorId(userId);
	}
	
	public NonAvailabilityActivity getMyActivity(){return (NonAvailabilityActivity)getActivity();}
	@Override
	protected int getResourceId() {
		return R.layout.non_availability;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnFromDate:selectFromDate();break;
		case R.id.btnToDate:selectToDate();break;
		}
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_save, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_save:
			this.saveData();
			break;
		default:
			break;
		}

		return true;
	}
	
	/**
	 * The picker opens on today, and setMinDate one second before now keeps today selectable while
	 * blocking earlier days. Only year, month and day are set on a fresh Calendar, so the stored
	 * date keeps the current time of day; picking the 5th at 14:30 stores the 5th 14:30.
	 */
	@SuppressLint("NewApi")
	private void selectFromDate(){
		Calendar c = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(getMyActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				nbean.setFromDate(cal.getTime());
				((Button)getView().findViewById(R.id.btnFromDate)).setText(CommonUtils.formatDateForDisplay(cal.getTime(), "dd-MMM-yyyy"));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dlg.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
			dlg.setTitle("Select From Date");
			Calendar cal = Calendar.getInstance();
			cal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dlg.show();
	}
	/**
	 * Its minimum is today, not the chosen From date, so a To date before From can be picked here;
	 * saveData() rejects that case.
	 */
	@SuppressLint("NewApi")
	private void selectToDate(){
		Calendar c = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(getMyActivity(), new DatePickerDialog.OnDateSetListener() {
							
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				
				Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					
					nbean.setToDate(cal.getTime());
					((Button)getView().findViewById(R.id.btnToDate)).setText(CommonUtils.formatDateForDisplay(cal.getTime(), "dd-MMM-yyyy"));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dlg.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
				dlg.setTitle("Select To Date");
	
				Calendar cal = Calendar.getInstance();
				cal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				
		dlg.show();
	}
	
	/**
	 * Truncates to local midnight, so two dates on the same day compare equal whatever time of day
	 * each was picked at.
	 */
	private static long dayOf(Date d){
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
	
	public void saveData(){
		nbean.setDoctorId(userId);
		// With no To date chosen, the range becomes the single From day. A From date is required.
		if(nbean.getFromDate()==null){
			Toast.makeText(getMyActivity(), "Please select From Date", Toast.LENGTH_SHORT).show();
			return;
		}
		if(nbean.getToDate()==null){
			nbean.setToDate(nbean.getFromDate());
		}
		// Compares whole days: From 10th with To 10th passes, From 10th with To 9th is rejected.
		if(dayOf(nbean.getToDate()) < dayOf(nbean.getFromDate())){
			Toast.makeText(getMyActivity(), "To Date cannot be before From Date", Toast.LENGTH_SHORT).show();
			return;
		}
		// The write comes before sync, so the id passed to sync is read after
		// insertUpdateNonAvailability has handled the bean.
		getDbService().insertUpdateNonAvailability(nbean);
		
		getDbService().sync("NonAvailability", nbean.getId());
		// Opens the list screen with a slide transition and finishes this one, so Back does not
		// return to the filled-in form.
		Intent intentd=new Intent(getMyActivity(),NonAvailabilityListActivity.class);
		startActivity(intentd);
		getMyActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		getMyActivity().finish();
	}
}
