/*
 * Describes a named, tagged template that belongs to a company and carries a remote id, along with
 * a list of template medicine beans. dbBinding writes only the four scalar columns to
 * "rx_template", so this method does not persist the medicine list. Medicines enter the list
 * through addmedicine or a replaced list.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

import java.util.ArrayList;
import java.util.List;

public class RxTemplateBean extends BasicBean {

	private Integer remoteId;
	private Integer companyId;
	private String name;
	private String tag;

	/**
	 * The list starts empty, and the getter hands back this same list. Callers that add to or
	 * remove from the returned list therefore change this bean directly.
	 */
	List<RxTemplateMedcineBean> rxTemplateMedicine = new ArrayList<RxTemplateMedcineBean>();

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public List<RxTemplateMedcineBean> getRxTemplateMedicine() {
		return rxTemplateMedicine;
	}

	public void setRxTemplateMedicine(
			List<RxTemplateMedcineBean> rxTemplateMedicine) {
		this.rxTemplateMedicine = rxTemplateMedicine;
	}

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("rx_template");

		holder.getValues().put("remote_id", getRemoteId());
		holder.getValues().put("company_id", getCompanyId());
		holder.getValues().put("name", getName());
		holder.getValues().put("tag", getTag());
	}
	public void addmedicine(RxTemplateMedcineBean rtm) {
		// setRxTemplateMedicine can leave the field null. In that case a fresh list is created
		// before the first add, so adding never fails on a null list.
		if(rxTemplateMedicine==null) {
			rxTemplateMedicine=new ArrayList<RxTemplateMedcineBean>();
			rxTemplateMedicine.add(rtm);
		}else {
			rxTemplateMedicine.add(rtm);
		}
	}

	public String toString() {
		return name;
	}

}
