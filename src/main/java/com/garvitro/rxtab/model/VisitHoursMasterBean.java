/*
 * Holds one consultation session and maps it to the visit_hours_master table. Callers fill the
 * fields through the setters. dbBinding then names the table on the given holder and copies each
 * field into its ContentValues. It stores day, from_time and to_time exactly as the text given and
 * active as 1 or 0.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * A consultation session: day is a comma-joined list of day numbers, times are "hh:mm a" text
 * and duration is the slot length in minutes.
 */
public class VisitHoursMasterBean extends BasicBean {

	private Integer remoteId;

	private String title;

	/**
	 * Kept as the joined text, for example "1,3,5"; nothing here splits or checks it.
	 */
	private String day;

	private String fromTime;

	private String toTime;

	private Integer duration;

	private Integer doctorId;

	private Integer clinicId;

	/**
	 * Starts as false, so a session binds as inactive unless setActive(true) is called first.
	 */
	private boolean active;

	@Override
	public void dbBinding(ContentHolder holder) {
		// Each key must match a visit_hours_master column. Integer fields left unset go in as null
		// values.
		holder.setTable("visit_hours_master");
		ContentValues values = holder.getValues();
		values.put("title", getTitle());
		values.put("day", getDay());
		values.put("from_time", getFromTime());
		values.put("to_time", getToTime());
		values.put("duration", getDuration());
		values.put("doctor_id", getDoctorId());
		values.put("clinic_id", getClinicId());
		values.put("remote_id", getRemoteId());
		// The flag is stored as the integer 1 or 0, not as a Boolean.
		values.put("active", active ? 1 : 0);
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Integer getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Integer doctorId) {
		this.doctorId = doctorId;
	}

	public Integer getClinicId() {
		return clinicId;
	}

	public void setClinicId(Integer clinicId) {
		this.clinicId = clinicId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
