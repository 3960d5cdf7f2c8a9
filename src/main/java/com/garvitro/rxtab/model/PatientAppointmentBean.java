/*
 * Maps a patient's booking onto the patient_appointment table: its slot, start time, date, patient
 * and two flags. dbBinding writes every field except the title, turning the two booleans into 1 or
 * 0 and the date into text with the inherited formatDate. The title is only ever filled through
 * setTitle.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

import java.util.Date;

/**
 * A patient's booking in a visit-hours slot; title is the slot's title, read by join only.
 */
public class PatientAppointmentBean extends BasicBean {

	private Integer remoteId;

	private Integer visitHoursId;

	/**
	 * The start time is kept as text and written unchanged to from_time.
	 */
	private String fromTime;

	private Date appointmentDate;

	private Integer patientId;

	/**
	 * Primitive booleans default to false, so a new booking is stored with patient_show and active
	 * both 0 until they are set.
	 */
	private boolean patientShow;

	private boolean active;

	private String title;

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("patient_appointment");
		ContentValues values = holder.getValues();
		values.put("visit_hours_id", getVisitHoursId());
		values.put("from_time", getFromTime());
		values.put("appointment_date", formatDate(getAppointmentDate()));
		values.put("patient_id", getPatientId());
		// Booleans are written as the integers 1 and 0; for example, active true gives active = 1.
		values.put("patient_show", isPatientShow() ? 1 : 0);
		values.put("remote_id", getRemoteId());
		values.put("active", isActive() ? 1 : 0);
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public Integer getVisitHoursId() {
		return visitHoursId;
	}

	public void setVisitHoursId(Integer visitHoursId) {
		this.visitHoursId = visitHoursId;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public Date getAppointmentDate() {
		return appointmentDate;
	}

	public void setAppointmentDate(Date appointmentDate) {
		this.appointmentDate = appointmentDate;
	}

	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}

	public boolean isPatientShow() {
		return patientShow;
	}

	public void setPatientShow(boolean patientShow) {
		this.patientShow = patientShow;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
