/*
 * Maps one absence period of a doctor, with its dates, reason and remote id, onto the
 * non_availability table.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

import java.util.Date;

/**
 * A period when the doctor is away; dates are stored as yyyyMMdd.
 */
public class NonAvailabilityBean extends BasicBean {

	/**
	 * Boxed, so an unset remote id is written as null instead of 0.
	 */
	private Integer remoteId;

	private Integer doctorId;

	private Date fromDate;

	private Date toDate;

	private String reason;

	/**
	 * Both dates pass through the inherited formatDate before being put. The bean does not check
	 * that fromDate is on or before toDate, so a reversed range is written as given.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("non_availability");
		ContentValues values = holder.getValues();
		values.put("doctor_id", getDoctorId());
		values.put("from_date", formatDate(getFromDate()));
		values.put("reason", getReason());
		values.put("to_date", formatDate(getToDate()));
		values.put("remote_id", getRemoteId());
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public Integer getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Integer doctorId) {
		this.doctorId = doctorId;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
