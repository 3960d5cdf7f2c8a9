/*
 * Holds one contact's tallies, keyed by contactId: referrals to the contact, referrals from it,
 * and positive results. It has no database binding. Raising a count takes a get and a set, for
 * example setRefToCount(getRefToCount() + 1).
 */
package com.garvitro.rxtab.model;

/**
 * Referral counts for one contact; the counts start at 0 and are added up row by row.
 */
public class RefSummaryBean {

	private Integer contactId;

	private String contact;

	private int refToCount;

	private int refByCount;

	private int positive;

	public Integer getContactId() {
		return contactId;
	}

	public void setContactId(Integer contactId) {
		this.contactId = contactId;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getRefToCount() {
		return refToCount;
	}

	public void setRefToCount(int refToCount) {
		this.refToCount = refToCount;
	}

	public int getRefByCount() {
		return refByCount;
	}

	public void setRefByCount(int refByCount) {
		this.refByCount = refByCount;
	}

	public int getPositive() {
		return positive;
	}

	public void setPositive(int positive) {
		this.positive = positive;
	}
}
