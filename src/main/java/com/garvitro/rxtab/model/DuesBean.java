package com.garvitro.rxtab.model;

/**
 * Fees and dues summed for one account (id is the account id).
 */
public class DuesBean {

	private Integer id;

	private String account;

	private int fees;

	private int due;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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
}
