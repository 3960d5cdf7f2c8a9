/*
 * Holds a referral record with fees, dues, referrer ids and a fee breakup, and maps it to a
 * presc_ref row. Fees and due read as 0 when unset, so dbBinding, isPending and callers never get
 * null from their getters. addFees creates the breakup list when it is first needed. It keeps one
 * entry per service id by removing any match before appending.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RefBean extends BasicBean{
	private String refName;
	private Date refDate;
	private Date receivedDate;
	private String refFrom;
	private String refTo;
	private Integer accountId;
	private String note;
	private String accountName;
	private List<FeesDetail> breakup;
	private String referralDetail;
	private Integer due;
	private Integer fees;

	private Integer refToId;
	private Integer refFromId;
	private Integer refId;
	private boolean positive;
	
	public Integer getRefId() {
		return refId;
	}

	public void setRefId(Integer refId) {
		this.refId = refId;
	}
	
	@Override
	public void dbBinding(ContentHolder vh) {
		// Of the dates, only the received date is written. refDate, accountName, refFrom, refTo
		// and the breakup are not written to this row.
		vh.setTable("presc_ref");
		vh.getValues().put("_id", getId());
		vh.getValues().put("ref_name", getRefName());
		vh.getValues().put("ref_id", getRefId());
		vh.getValues().put("account_id", getAccountId());
		vh.getValues().put("ref_to_id", getRefToId());
		vh.getValues().put("ref_from_id", getRefFromId());
		// The boolean is stored as 1 or 0.
		vh.getValues().put("positive", isPositive() ? 1 : 0);
		vh.getValues().put("fees", getFees());
		vh.getValues().put("due", getDue());
		
		vh.getValues().put("received_date", super.formatDate(getReceivedDate()));
		
		vh.getValues().put("note", getNote());
		vh.getValues().put("referral_detail", getReferralDetail());
	}
	
	/**
	 * Unset fees read as 0, so an unset value writes 0 to the fees column.
	 */
	public Integer getFees() {
		return fees == null ? 0 : fees;
	}

	public void setFees(Integer fees) {
		this.fees = fees;
	}

	public Integer getRefToId() {
		return refToId;
	}

	public void setRefToId(Integer refToId) {
		this.refToId = refToId;
	}

	public Integer getRefFromId() {
		return refFromId;
	}

	public void setRefFromId(Integer refFromId) {
		this.refFromId = refFromId;
	}

	public boolean isPositive() {
		return positive;
	}

	public void setPositive(boolean positive) {
		this.positive = positive;
	}

	public String getRefFrom() {
		return refFrom;
	}

	public void setRefFrom(String refFrom) {
		this.refFrom = refFrom;
	}

	public String getRefTo() {
		return refTo;
	}

	public void setRefTo(String refTo) {
		this.refTo = refTo;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public String getRefName() {
		return refName;
	}

	public void setRefName(String refName) {
		this.refName = refName;
	}

	public Date getRefDate() {
		return refDate;
	}

	public void setRefDate(Date refDate) {
		this.refDate = refDate;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	/**
	 * Pending means a due amount above zero; an unset due counts as 0 and is therefore not
	 * pending.
	 */
	public boolean isPending() {
		return getDue().intValue() > 0;
	}

	public List<FeesDetail> getBreakup() {
		return breakup;
	}

	public void setBreakup(List<FeesDetail> breakup) {
		this.breakup = breakup;
	}
	
	public Integer getDue() {
		return due == null ? 0 : due;
	}

	public void setDue(Integer due) {
		this.due = due;
	}
	
	/**
	 * Joins service names with commas and returns an empty string when there is no breakup.
	 */
	public String getServices() {
		StringBuilder vals = new StringBuilder();
		if(breakup != null) {
			for (FeesDetail val : breakup) {
				if(vals.length() > 0) {
					vals.append(",");
				}
				
				vals.append(val.getService());
			}
		}
		
		return vals.toString();
	}

	public String getReferralDetail() {
		return referralDetail;
	}

	public void setReferralDetail(String referralDetail) {
		this.referralDetail = referralDetail;
	}

	/**
	 * Replaces any fee with the same service id, so the replaced fee moves to the end of the list;
	 * the list is created on the first call.
	 */
	public void addFees(FeesDetail fd) {
		if(breakup != null){
			removeFee(fd);
		} else {
			breakup = new ArrayList<FeesDetail>();
		}
		
		breakup.add(fd);
	}
	
	/**
	 * Expects breakup to be non-null, and removes only the first entry with a matching service id.
	 */
	public void removeFee(FeesDetail m) {
		for (java.util.Iterator<FeesDetail> iter = breakup.iterator(); iter.hasNext();){
			FeesDetail pm = iter.next();
			if(pm.getServiceId().equals(m.getServiceId())){
				iter.remove();
				break;
			}
		}
	}
}
