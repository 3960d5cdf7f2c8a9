/*
 * A patient visit record that holds its prescription notes. Record date and time are views over
 * the visit fields inherited from ItemBean, and dbBinding writes the patient_record row.
 */
package com.garvitro.rxtab.model;

import android.text.TextUtils;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PatientRecordBean extends ItemBean  {	
		
	private List<PatientNotes> prescNotes  = new ArrayList<PatientNotes>();
	
			
	public Date getRecordDate() {
		return getVisitDate();
	}

	public void setRecordDate(Date recordDate) {
		super.setVisitDate(recordDate);
	}

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("patient_record");		
		// A record without a patient detail is bound with a null patient_id.
		holder.getValues().put("patient_id",getPatientDetail() != null ? getPatientDetail().getId() : null);		
		holder.getValues().put("record_time", super.formatTime(getRecordTime()));
		holder.getValues().put("record_date",super.formatDate(getRecordDate()));		
	}

	/**
	 * Returns the same visit date as getRecordDate. setRecordTime instead stores an HHmm string
	 * through setVisitTime, e.g. 1405 for 14:05, which this getter does not read.
	 */
	public Date getRecordTime() {
		return getVisitDate();
	}

	public void setRecordTime(Date recordTime) {		
		setVisitTime(CommonUtils.formatDateForDisplay(recordTime, "HHmm"));		
	}
	
	
	public void addPrescNotes(PrescItem item,String noteTxt) {		
		// Null or empty text adds nothing. The note's date and time are stamped with the same
		// instant, and the note is appended without re-sorting the list.
		if (!TextUtils.isEmpty(noteTxt)) {
			PatientNotes note = new PatientNotes();
			
			note.setItem(item);
			note.setNotes(noteTxt);
			getPrescNotes().add(note);	
			
			//saving data with created date
			Calendar c  = Calendar.getInstance();
			note.setDate(c.getTime());
			note.setTime(c.getTime());			
		}	
		
	}
	

	public List<PatientNotes> getPrescNotes() {
		return prescNotes;
	}

	public void setPrescNotes(List<PatientNotes> prescNotes) {
		this.prescNotes = prescNotes;
		if (prescNotes !=  null) {
			// Sorts the given list in place by PatientNotes order: date, then time.
			Collections.sort(this.prescNotes);
		}		
	}
		
}
