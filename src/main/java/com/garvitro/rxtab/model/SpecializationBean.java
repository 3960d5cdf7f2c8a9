/*
 * Maps a specialization's remote id and description onto the specialization table; the remote id
 * is what PartySpecializationBean refers to as specializationId.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * A specialization from the server's master list.
 */
public class SpecializationBean extends BasicBean {

	private Integer remoteId;

	private String description;

	/**
	 * Both values go in as given; a null remote id becomes a null remote_id.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("specialization");
		ContentValues values = holder.getValues();
		values.put("remote_id", getRemoteId());
		values.put("description", getDescription());
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
