/*
 * Maps one fee line, a service and its amount for a referenced record, onto the fees_breakup table
 * through dbBinding.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * One line of a prescription's fee breakup (table fees_breakup); refId is the prescription id.
 */
public class FeesDetail extends BasicBean {

	private Integer refId;

	private Integer serviceId;

	private String service;

	private Integer fees;

	/**
	 * Writes only ref_id, service_id and fees; the service text stays out of the row, which keeps
	 * just its id. Null ids or fees go in as null.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("fees_breakup");
		ContentValues values = holder.getValues();
		values.put("ref_id", getRefId());
		values.put("service_id", getServiceId());
		values.put("fees", getFees());
	}

	public Integer getRefId() {
		return refId;
	}

	public void setRefId(Integer refId) {
		this.refId = refId;
	}

	public Integer getServiceId() {
		return serviceId;
	}

	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public Integer getFees() {
		return fees;
	}

	public void setFees(Integer fees) {
		this.fees = fees;
	}
}
