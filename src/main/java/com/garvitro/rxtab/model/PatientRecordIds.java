package com.garvitro.rxtab.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A prescription (type "P") or patient record (type "R") of a patient, with the ids of its note
 * items.
 */
public class PatientRecordIds implements Comparable<PatientRecordIds> {

	private Integer id;

	private String type;

	private Date recordDate;

	private Date recordTime;

	private final List<Integer> notes = new ArrayList<Integer>();

	/**
	 * Newest first: by record date, then by time of day. A missing date or time sorts last.
	 */
	@Override
	public int compareTo(PatientRecordIds o) {
		int c = compare(o.recordDate, recordDate);
		return c != 0 ? c : compare(o.recordTime, recordTime);
	}

	private static int compare(Date a, Date b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		return a.compareTo(b);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public List<Integer> getNotes() {
		return notes;
	}
}
