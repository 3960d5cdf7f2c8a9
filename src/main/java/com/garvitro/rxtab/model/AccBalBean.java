package com.garvitro.rxtab.model;

/**
 * An account with its latest balance (id is the account id).
 */
public class AccBalBean {

	private Integer id;

	private String account;

	private double balance;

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

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}
}
