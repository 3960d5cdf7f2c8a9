/*
 * Maps a billing service's remote id, name, and primary and active flags onto the service table.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * A billing service (fee head); flags are stored as 1 or 0.
 */
public class ServiceBean extends BasicBean {

	private Integer remoteId;

	private String name;

	/**
	 * Both flags start false, so an unset service is written as neither primary nor active.
	 */
	private boolean primary;

	private boolean active;

	/**
	 * The name is written under the column service, not name. For example, primary true and active
	 * false give primary_service 1 and active 0.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("service");
		ContentValues values = holder.getValues();
		values.put("remote_id", getRemoteId());
		values.put("service", getName());
		values.put("primary_service", isPrimary() ? 1 : 0);
		values.put("active", isActive() ? 1 : 0);
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
