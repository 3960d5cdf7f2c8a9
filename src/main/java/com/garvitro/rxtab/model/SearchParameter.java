/*
 * Collects the criteria of a prescription search: text fields, a patient id, an age range, a date
 * range, gender flags and a set of location ids. Values are set one by one, and reset clears them
 * all for a fresh search. The location set is final and is changed only through the set returned
 * by getLocationId.
 */
package com.garvitro.rxtab.model;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Criteria of the prescription research screen. Null or empty values do not filter; the location
 * id set is never null.
 */
public class SearchParameter {

	private String name;

	private String note;

	private String medicine;

	private String area;

	/**
	 * contact and patientId have getters but no setters, so apart from reset they stay null.
	 */
	private String contact;

	private Integer patientId;

	private Integer ageMin;

	private Integer ageMax;

	private Date from;

	private Date to;

	/**
	 * Boxed, so each flag can be null, true or false.
	 */
	private Boolean male;

	private Boolean female;

	/**
	 * Callers add or remove ids on the returned set itself. Being a HashSet, it drops duplicates,
	 * so adding the same location twice keeps one entry.
	 */
	private final Set<Integer> locationId = new HashSet<Integer>();

	/**
	 * Clears every criterion, including the chosen locations.
	 */
	public void reset() {
		name = null;
		note = null;
		medicine = null;
		area = null;
		contact = null;
		patientId = null;
		ageMin = null;
		ageMax = null;
		from = null;
		to = null;
		male = null;
		female = null;
		locationId.clear();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMedicine() {
		return medicine;
	}

	public void setMedicine(String medicine) {
		this.medicine = medicine;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getContact() {
		return contact;
	}

	public Integer getPatientId() {
		return patientId;
	}

	public Integer getAgeMin() {
		return ageMin;
	}

	public void setAgeMin(Integer ageMin) {
		this.ageMin = ageMin;
	}

	public Integer getAgeMax() {
		return ageMax;
	}

	public void setAgeMax(Integer ageMax) {
		this.ageMax = ageMax;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getTo() {
		return to;
	}

	public void setTo(Date to) {
		this.to = to;
	}

	public Boolean getMale() {
		return male;
	}

	public void setMale(Boolean male) {
		this.male = male;
	}

	public Boolean getFemale() {
		return female;
	}

	public void setFemale(Boolean female) {
		this.female = female;
	}

	public Set<Integer> getLocationId() {
		return locationId;
	}
}
