/*
 * A note on a prescription item within a patient record, stamped with a date and a time. It is
 * bound to patient_notes by record and item and sorts chronologically.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;

import java.util.Date;

public class PatientNotes extends NotesBean{		
	private Date date;
	private Date time;
	
		
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("patient_notes");
		holder.getValues().put("record_id", getRecordId());
		holder.getValues().put("item_id",getItem().getId());
		holder.getValues().put("notes",getNotes());
		holder.getValues().put("note_date", formatDate(getDate()));
		holder.getValues().put("note_time", formatTime(getTime()));		
	}
	
	
	
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	
	@Override
	public int compareTo(NotesBean obj) {
		int compare = 0;
		// Two PatientNotes compare by date, then by time on a tie; both need a non-null date and
		// time. Any other NotesBean falls back to item order.
		if (obj instanceof PatientNotes) {
			PatientNotes n = (PatientNotes) obj;
			compare = getDate().compareTo(n.getDate());
			if (compare == 0) {
				compare = getTime().compareTo(n.getTime());
			}
			
		}else {
			compare = super.compareTo(obj);
		}
		return compare;
	}
	
}
