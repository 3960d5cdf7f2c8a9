/*
 * Holds one location's report figures for a date range: fees, dues, total dues and visit count. It
 * has plain accessors and no database binding.
 */
package com.garvitro.rxtab.model;

import java.util.Date;

/**
 * One location's row of the location-wise report for a date range.
 */
public class SummaryBean {

	/**
	 * Primitive, so an unset location id reads as 0.
	 */
	private int locationId;

	private String title;

	/**
	 * The money figures are doubles while visits is an int count, for example fees 1500.0 for 12
	 * visits.
	 */
	private double fees;

	private double dues;

	private double totalDues;

	private int visits;

	/**
	 * The range bounds are kept with each row, so every row carries the span it was summed over.
	 */
	private Date fromDate;

	private Date toDate;

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getFees() {
		return fees;
	}

	public void setFees(double fees) {
		this.fees = fees;
	}

	public double getDues() {
		return dues;
	}

	public void setDues(double dues) {
		this.dues = dues;
	}

	public double getTotalDues() {
		return totalDues;
	}

	public void setTotalDues(double totalDues) {
		this.totalDues = totalDues;
	}

	public int getVisits() {
		return visits;
	}

	public void setVisits(int visits) {
		this.visits = visits;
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
}
