package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * The chemist linked to this clinic; chemist_name holds the chemist's user name.
 */
public class ChemistBean extends BasicBean {

	private Integer remoteId;

	private String userName;

	private String mobile;

	private String gender;

	private String city;

	private String companyName;

	private String name;

	private String emailId;

	private String authority;

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("chemist");
		ContentValues values = holder.getValues();
		values.put("remote_id", remoteId);
		values.put("chemist_name", getUserName());
		values.put("mobile", getMobile());
		values.put("gender", gender);
		values.put("city", city);
		values.put("company_name", companyName);
		values.put("name", getName());
		values.put("email_id", getEmailId());
		values.put("authority", authority);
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

	public void setGender(String gender) {
		this.gender = gender;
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

	public void setAuthority(String authority) {
		this.authority = authority;
	}
}
