/*
 * Groups one visit entry: the patient, visit and follow-up dates, visit time, doctor, location id
 * and name, a status code, a RefBean reference and a requireUpdate flag.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.model.BasicBean;

import java.util.Date;

public class ItemBean extends BasicBean {

	/**
	 * Stays null until set; nothing here creates it, unlike reference.
	 */
	private PatientBean patientDetail;

	private Date visitDate;

	private Date followupDate;

	private Integer doctorId;

	/**
	 * A primitive int, so it reads 0 rather than null when never set.
	 */
	private int status;

	private Integer locationId;

	private RefBean reference;

	private String visitTime;

	private String locationName;

	private boolean requireUpdate;

	public PatientBean getPatientDetail() {
		return patientDetail;
	}

	public void setPatientDetail(PatientBean patientDetail) {
		this.patientDetail = patientDetail;
	}

	public Date getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(Date visitDate) {
		this.visitDate = visitDate;
	}

	public Date getFollowupDate() {
		return followupDate;
	}

	public void setFollowupDate(Date followupDate) {
		this.followupDate = followupDate;
	}

	public Integer getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Integer doctorId) {
		this.doctorId = doctorId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public RefBean getReference() {
		return reference;
	}

	public void setReference(RefBean reference) {
		this.reference = reference;
	}

	/**
	 * Creates an empty RefBean up front, so getReference returns a non-null object unless
	 * setReference is given null. Status starts at 0.
	 */
	public ItemBean() {
		this.reference = new RefBean();
		this.status = 0;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public boolean isRequireUpdate() {
		return requireUpdate;
	}

	public void setRequireUpdate(boolean requireUpdate) {
		this.requireUpdate = requireUpdate;
	}
}
