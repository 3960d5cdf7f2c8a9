/*
 * Maps one user–specialization link, together with the specialization's description, onto the
 * party_specialization table.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * Links a user (partyId = User remote id) to a specialization (its remote id).
 */
public class PartySpecializationBean extends BasicBean {

	private Integer remoteId;

	private Integer partyId;

	private Integer specializationId;

	/**
	 * The description is written with the link, so a row keeps the specialization text next to its
	 * id.
	 */
	private String description;

	/**
	 * All four fields are written under their column names, and null ids become null columns.
	 * Nothing here prevents the same party and specialization pair from being bound twice.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("party_specialization");
		ContentValues values = holder.getValues();
		values.put("remote_id", getRemoteId());
		values.put("party_id", getPartyId());
		values.put("specialization_id", getSpecializationId());
		values.put("description", getDescription());
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public Integer getPartyId() {
		return partyId;
	}

	public void setPartyId(Integer partyId) {
		this.partyId = partyId;
	}

	public Integer getSpecializationId() {
		return specializationId;
	}

	public void setSpecializationId(Integer specializationId) {
		this.specializationId = specializationId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
