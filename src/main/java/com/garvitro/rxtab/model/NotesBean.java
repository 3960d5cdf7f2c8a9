/*
 * Base for a note attached to a prescription item. It holds a record id, the note text and the
 * item. Notes order by their item's order; PatientNotes adds a date and time and its own ordering.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.model.BasicBean;

public abstract  class NotesBean extends BasicBean implements Comparable<NotesBean>{
	private Integer recordId;
	private String notes;
	private PrescItem item;
	
	
	
	public Integer getRecordId() {
		return recordId;
	}
	public void setRecordId(Integer recordId) {
		this.recordId = recordId;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public PrescItem getItem() {
		return item;
	}
	public void setItem(PrescItem item) {
		this.item = item;
	}
	
	
	@Override
	public String toString() {
		return getItem().getLbl() + ":" + getNotes();
	}
	@Override
	public int compareTo(NotesBean another) {
		return item.compareTo(another.getItem());
	}

}
