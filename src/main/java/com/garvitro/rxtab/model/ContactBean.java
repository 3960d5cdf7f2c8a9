/*
 * A contact stored in the contact table through dbBinding, with the remote id kept beside the
 * local fields. Both the ordering and toString come from the name, so contacts can be sorted and
 * shown directly in list widgets.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * A referring or referred-to doctor.
 */
public class ContactBean extends BasicBean implements Comparable<ContactBean> {

	private Integer remoteId;

	private String name;

	private String contact;

	private String address;

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("contact");
		ContentValues values = holder.getValues();
		values.put("name", getName());
		values.put("contact_no", getContact());
		values.put("address", getAddress());
		// A null remoteId is put as given.
		values.put("remote_id", getRemoteId());
	}

	/**
	 * Alphabetical by name, ignoring case; a missing name sorts first.
	 */
	@Override
	public int compareTo(ContactBean o) {
		String a = name == null ? "" : name;
		String b = o.name == null ? "" : o.name;
		// For example, "bob" sorts before "Carl", and a null name compares equal to "".
		return a.compareToIgnoreCase(b);
	}

	@Override
	public String toString() {
		// Returns the name as it is, null included.
		return name;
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

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
