/*
 * Maps an account record (name, contact number, remote id, address, external flag and account
 * type) onto the account table through dbBinding, which fills the ContentHolder it is given.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

public class AccountBean extends BasicBean {

	private String name;

	private String contact;

	private Integer remoteId;

	private boolean external;

	private String address;

	private AccountType type;

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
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

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("account");
		holder.getValues().put("name", getName());
		holder.getValues().put("contact_no", getContact());
		holder.getValues().put("remote_id", getRemoteId());
		holder.getValues().put("address", getAddress());
		// The external flag is written as the integer 1 or 0.
		holder.getValues().put("is_external", isExternal() ? 1 : 0);
		// Goes through getType rather than the field, so an unset type is stored with the id of
		// AccountType.OTHER instead of throwing.
		holder.getValues().put("account_type", getType().getId());
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Falls back to OTHER when no type was set, so callers and dbBinding never see null.
	 */
	public AccountType getType() {
		return type==null?AccountType.OTHER:type;
	}

	public void setType(AccountType type) {
		this.type = type;
	}
}
