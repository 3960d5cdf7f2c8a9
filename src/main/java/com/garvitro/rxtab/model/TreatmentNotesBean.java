/*
 * Holds one note on a treatment: a code type id, free text, a date, a time, four generic value
 * slots and a remote id. dbBinding writes all ten fields to "treatment_notes", turning the date
 * and the time into stored values through the inherited formatDate and formatTime.
 * TreatmentPlanBean finds, appends to and replaces these notes by matching the code type id.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

import java.util.Date;

public class TreatmentNotesBean extends BasicBean {

	private Integer treatmentId;
	private Integer remoteId;
	/**
	 * TreatmentPlanBean's lookups call equals on this value, so any note stored in a plan needs a
	 * non-null code type id.
	 */
	private Integer codeTypeId;
	private String notes;
	/**
	 * The date and the time are kept as two separate Date fields and bound to two columns through
	 * two different inherited formatters.
	 */
	private Date noteDate;
	private Date noteTime;
	/**
	 * value1 to value4 are plain text slots, each bound to the column of the same name.
	 */
	private String value1;
	private String value2;
	private String value3;
	private String value4;
	
	public Integer getTreatmentId() {
		return treatmentId;
	}

	public void setTreatmentId(Integer treatmentId) {
		this.treatmentId = treatmentId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public Integer getRemoteId() {
		return remoteId;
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

	@Override
	public void dbBinding(ContentHolder holder) {
		// This method does not call super.dbBinding, so it adds only the ten columns below to the
		// holder.
		holder.setTable("treatment_notes");
		holder.getValues().put("treatment_id", getTreatmentId());
		holder.getValues().put("remote_id", getRemoteId());
		holder.getValues().put("code_type_id", getCodeTypeId());
		holder.getValues().put("notes", getNotes());
		holder.getValues().put("note_date", formatDate(getNoteDate()));
		holder.getValues().put("note_time", formatTime(getNoteTime()));
		holder.getValues().put("value1", getValue1());
		holder.getValues().put("value2", getValue2());
		holder.getValues().put("value3", getValue3());
		holder.getValues().put("value4", getValue4());
	}
	
}
