/*
 * Holds a company name and remote id and writes them to the Company table in dbBinding; toString
 * returns the bare name, which is null if no name was set.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

public class CompanyBean extends BasicBean {

	private String name;

	private Integer remoteId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("Company");
		holder.getValues().put("name", getName());
		holder.getValues().put("remote_id", getRemoteId());
	}

	@Override
	public String toString() {
		return name;
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}
}
