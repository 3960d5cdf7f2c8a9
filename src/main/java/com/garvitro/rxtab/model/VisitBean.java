package com.garvitro.rxtab.model;

import java.util.Date;

/**
 * One visit in the visit register (id is the prescription id).
 */
public class VisitBean implements Comparable<VisitBean> {

	private Integer id;

	private Date visitDate;

	private String patientName;

	private int fees;

	private int due;

	private String note;

	/**
	 * Newest visit first; visits on the same date by id, newest first. A missing date or id sorts
	 * last.
	 */
	@Override
	public int compareTo(VisitBean o) {
		long a = visitDate == null ? Long.MIN_VALUE : visitDate.getTime();
		long b = o.visitDate == null ? Long.MIN_VALUE : o.visitDate.getTime();
		if (a != b) {
			return a > b ? -1 : 1;
		}
		int i = id == null ? Integer.MIN_VALUE : id;
		int j = o.id == null ? Integer.MIN_VALUE : o.id;
		return i == j ? 0 : (i > j ? -1 : 1);
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(Date visitDate) {
		this.visitDate = visitDate;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public int getFees() {
		return fees;
	}

	public void setFees(int fees) {
		this.fees = fees;
	}

	public int getDue() {
		return due;
	}

	public void setDue(int due) {
		this.due = due;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
