/*
 * Maps one service line of a plan onto the plan_service table: its service id, amount and owning
 * company.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * A service and its amount within a treatment plan.
 */
public class PlanServicesBean extends BasicBean {

	private Integer planId;

	private Integer companyId;

	private Integer remoteId;

	private Integer serviceId;

	/**
	 * The service name has no column in dbBinding, so it is only held in memory next to serviceId.
	 */
	private String serviceName;

	private Integer value;

	/**
	 * company_id and remote_id are put straight from their fields, which have setters but no
	 * getters, and null values become null columns. value holds the service's amount.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("plan_service");
		ContentValues values = holder.getValues();
		values.put("plan_id", getPlanId());
		values.put("service_id", getServiceId());
		values.put("company_id", companyId);
		values.put("remote_id", remoteId);
		values.put("value", getValue());
	}

	public Integer getPlanId() {
		return planId;
	}

	public void setPlanId(Integer planId) {
		this.planId = planId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public Integer getServiceId() {
		return serviceId;
	}

	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
