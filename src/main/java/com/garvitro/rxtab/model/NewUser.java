/*
 * Holds form input for name, email, mobile, company and password with plain accessors; nothing
 * here validates or stores it, so empty or null values pass through unchanged.
 */
package com.garvitro.rxtab.model;

/**
 * Details typed in to sign up, share the app or recover a password.
 */
public class NewUser {

	private String name;

	private String email;

	private String mobile;

	/**
	 * Company name may be left null; no field is required by this class.
	 */
	private String companyName;

	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
