/*
 * Holds the signed-in user's profile fields and maps them to columns of the user_login table.
 * Callers fill the fields through the setters. dbBinding then names the table on the given
 * ContentHolder and puts each field into its ContentValues under a snake_case column name, so a
 * new field reaches the database only if a matching put is added there.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * The signed-in user's server profile (table user_login).
 */
public class User extends BasicBean {

	private Integer remoteId;

	private String userName;

	private String mobile;

	private String gender;

	private String city;

	/**
	 * Protected and without a getter, unlike the other fields, so dbBinding reads it directly.
	 */
	protected String companyName;

	private String name;

	private String emailId;

	private String authority;

	private String country;

	@Override
	public void dbBinding(ContentHolder holder) {
		// The table is set before the values are filled. Each key must match a user_login column,
		// and a field left unset goes in as a null value rather than being skipped.
		holder.setTable("user_login");
		ContentValues values = holder.getValues();
		values.put("remote_id", getRemoteId());
		values.put("user_name", getUserName());
		values.put("mobile", getMobile());
		values.put("gender", getGender());
		values.put("city", getCity());
		// The only column read from the field itself rather than through a getter, since this
		// field has none.
		values.put("company_name", companyName);
		values.put("name", getName());
		values.put("email_id", getEmailId());
		values.put("authority", getAuthority());
		values.put("country", getCountry());
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
