/*
 * Records one account transaction: account id, date, amount, epoch, running balance, account name
 * and note. dbBinding writes all of these to "trx" except the account name, so accName is not
 * stored by this method. The getters turn a null amount or balance into 0.0.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

import java.util.Date;

public class TrxBean extends BasicBean {

	private Integer accountId;

	private Date trxDate;

	private Double amnt;

	private int epoch;

	/**
	 * The balance starts at 0.0 rather than null, so a new transaction stores a zero balance
	 * unless one is set.
	 */
	private Double balance = 0.0;

	private String accName;

	private String note;

	public String getAccName() {
		return accName;
	}

	public void setAccName(String accName) {
		this.accName = accName;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public Date getTrxDate() {
		return trxDate;
	}

	public void setTrxDate(Date trxDate) {
		this.trxDate = trxDate;
	}

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("trx");
		// The date is converted through the inherited formatDate before it is stored.
		holder.getValues().put("trx_date", super.formatDate(getTrxDate()));
		holder.getValues().put("account_id", getAccountId());
		holder.getValues().put("amnt", getAmnt());
		holder.getValues().put("epoch", getEpoch());
		holder.getValues().put("acc_balance", getBalance());
		holder.getValues().put("note", getNote());
	}

	public Double getAmnt() {
		// A null amount reads as 0.0, so binding stores 0.0 and never null; for example, an unset
		// amount is saved as 0.0.
		return amnt == null ? 0.0 : amnt;
	}

	public void setAmnt(Double amnt) {
		this.amnt = amnt;
	}

	public int getEpoch() {
		return epoch;
	}

	public void setEpoch(int epoch) {
		this.epoch = epoch;
	}

	public Double getBalance() {
		// A balance set to null reads back as 0.0, just as the amount does.
		return balance == null ? 0.0 : balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
