/*
 * Maps a clinic location's name, address, contact and timing onto the location table, and shows
 * itself by name.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * A clinic location.
 */
public class LocationBean extends BasicBean {

	private String name;

	private String address;

	private String contact;

	private String timing;

	/**
	 * Two values go to columns named unlike their fields: contact goes to contact_no and timing to
	 * visit_timing.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("location");
		ContentValues values = holder.getValues();
		values.put("name", getName());
		values.put("address", getAddress());
		values.put("contact_no", getContact());
		values.put("visit_timing", getTiming());
	}

	/**
	 * Returns the bare name, so an unnamed location yields null, and a list adapter that relies on
	 * toString shows the name.
	 */
	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTiming() {
		return timing;
	}

	public void setTiming(String timing) {
		this.timing = timing;
	}
}
