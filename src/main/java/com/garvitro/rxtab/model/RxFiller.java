/*
 * Represents a fill-in entry of type D, F or I, with a label, local label, quantity and base
 * duration. It maps the entry to an rx_filler row after the superclass binding. Identity rests on
 * type, label and subtype, where a blank subtype reads as "ALL". equals and hashCode both use
 * these three values, so they stay consistent.
 */
package com.garvitro.rxtab.model;

import android.text.TextUtils;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

import org.apache.http.util.LangUtils;

public class RxFiller extends BasicBean implements Comparable<RxFiller.RxFillerType> {
	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public void dbBinding(ContentHolder vh) {
		// Superclass values are bound first, and the table name is set afterwards.
		super.dbBinding(vh);
		vh.setTable("rx_filler");
		vh.getValues().put("item_type", getType().name());
		vh.getValues().put("item_subtype", getSubType());
		vh.getValues().put("remote_id", getRemoteId());
		vh.getValues().put("label", getLabel());
		vh.getValues().put("local_label", getLocalLabel());
		// Quantity is stored as its decimal string, or as null when unset.
		vh.getValues().put("qty", getQty() == null ? null : getQty().toString());
		vh.getValues().put("dur_base", getBaseDuration());
		vh.getValues().put("active", isActive() ? 1 : 0);
	}

	private Integer remoteId;
	private RxFillerType type;
	private String subType;
	private String label;
	private String localLabel;
	private Double qty;
	private String baseDuration;

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public RxFillerType getType() {
		return type;
	}

	public void setType(RxFillerType type) {
		this.type = type;
	}

	public String getSubType() {
		// A null or empty subtype reads as "ALL", so it is stored and compared that way.
		return subType == null || subType.isEmpty() ? "ALL" : subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLocalLabel() {
		return localLabel;
	}

	public void setLocalLabel(String localLabel) {
		this.localLabel = localLabel;
	}

	/**
	 * Compares against a bare RxFillerType rather than another RxFiller, ordering by the enum's
	 * declaration order D, F, I.
	 */
	@Override
	public int compareTo(RxFillerType another) {
		return type.compareTo(another);
	}

	public String toString() {
		return label == null ? "" : label;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof RxFiller) {
			RxFiller mo = (RxFiller) o;
			return type.equals(mo.getType()) && TextUtils.equals(getLabel(), mo.getLabel()) && LangUtils.equals(getSubType(), mo.getSubType());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = LangUtils.HASH_SEED;
		hash = LangUtils.hashCode(hash, type);
		hash = LangUtils.hashCode(hash, getLabel());
		hash = LangUtils.hashCode(hash, getSubType());
		return hash;
	}

	public Double getQty() {
		return qty;
	}

	public void setQty(Double qty) {
		this.qty = qty;
	}

	public String getBaseDuration() {
		return baseDuration;
	}

	public void setBaseDuration(String baseDuration) {
		this.baseDuration = baseDuration;
	}

	public enum RxFillerType {
		D, F, I;
		/**
		 * Matches the constant name exactly, with case; unknown names return null.
		 */
		public static RxFillerType findByName(String name) {
			for (RxFillerType type : values()) {
				if (type.name().equals(name)) {
					return type;
				}
			}

			return null;
		}
	}
}
