/*
 * Holds one patient note row: the patient id, a code type id, note date and time, the note text
 * and four generic value strings. dbBinding writes it to the patient_notes table, the same table
 * PatientNotes writes. Here the row is keyed by patient_id and code_type_id instead of record_id
 * and item_id. Date and time are stored as separate columns, formatted by the inherited formatDate
 * and formatTime.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

import java.util.Date;

public class PatientNoteData extends BasicBean {
	
	private Integer remoteId;
	private Integer patientId;
	private Integer codeTypeId;
	private Date noteDate;
	private Date noteTime;
	private String notes;
	/**
	 * These four values are written unchanged, as text, to the value1 to value4 columns.
	 */
	private String value1;
	private String value2;
	private String value3;
	private String value4;
	
	
	public Integer getPatientId() {
		return patientId;
	}
	public Integer getRemoteId() {
		return remoteId;
	}
	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}
	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}
	public Integer getCodeTypeId() {
		return codeTypeId;
	}
	public void setCodeTypeId(Integer codeTypeId) {
		this.codeTypeId = codeTypeId;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public Date getNoteDate() {
		return noteDate;
	}
	public void setNoteDate(Date noteDate) {
		this.noteDate = noteDate;
	}
	public Date getNoteTime() {
		return noteTime;
	}
	public void setNoteTime(Date noteTime) {
		this.noteTime = noteTime;
	}	
	public String getValue1() {
		return value1;
	}
	public void setValue1(String value1) {
		this.value1 = value1;
	}
	public String getValue2() {
		return value2;
	}
	public void setValue2(String value2) {
		this.value2 = value2;
	}
	public String getValue3() {
		return value3;
	}
	public void setValue3(String value3) {
		this.value3 = value3;
	}
	public String getValue4() {
		return value4;
	}
	public void setValue4(String value4) {
		this.value4 = value4;
	}
	/**
	 * Does not call the base dbBinding, unlike PatientImmuBean and PrescItem, so only the columns
	 * put here are added to the holder.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("patient_notes");
		holder.getValues().put("patient_id", getPatientId());
		holder.getValues().put("remote_id", getRemoteId());
		holder.getValues().put("code_type_id",getCodeTypeId());
		holder.getValues().put("notes",getNotes());
		holder.getValues().put("note_date", formatDate(getNoteDate()));
		holder.getValues().put("note_time", formatTime(getNoteTime()));
		
		holder.getValues().put("value1",getValue1());
		holder.getValues().put("value2",getValue2());
		holder.getValues().put("value3",getValue3());
		holder.getValues().put("value4",getValue4());
		
	}
}
