/*
 * Holds one doctor's profile and licence fields and maps them onto a row of the doctor table.
 * dbBinding names the table on the ContentHolder it receives and fills that holder's ContentValues
 * with one column per field, except the location list. The two Date fields pass through the
 * inherited formatDate first. Plain getters and setters fill and read the fields in between.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

import java.util.Date;
import java.util.List;

/**
 * The registered doctor with the licence details (serial number, device, expiry). Locations are
 * loaded separately and not stored with the row.
 */
public class DoctorBean extends BasicBean {

	private String name;

	private String contactNo;

	private String email;

	private String password;

	private String enKey;

	/**
	 * Boxed, so an unset flag is put into the active column as null rather than 0.
	 */
	private Integer active;

	private Date regDate;

	private String modelNo;

	private String deviceId;

	private String serialNo;

	/**
	 * Primitive, so an unset version is written as 0 under version_no.
	 */
	private int version;

	private Date expiryDate;

	private List<LocationBean> locations;

	/**
	 * Each put uses the table's column name as its key, and that differs from the field name in
	 * several places, such as en_key, device_Id and version_no; a renamed key writes to a
	 * different column. Null reference fields are put as null values.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("doctor");
		ContentValues values = holder.getValues();
		values.put("name", getName());
		values.put("contact_no", contactNo);
		values.put("email", getEmail());
		values.put("password", getPassword());
		values.put("en_key", enKey);
		values.put("active", active);
		values.put("reg_date", formatDate(regDate));
		values.put("model_no", getModelNo());
		values.put("device_Id", getDeviceId());
		values.put("serial_no", getSerialNo());
		values.put("version_no", getVersion());
		values.put("expiry_date", formatDate(getExpiryDate()));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEnKey(String enKey) {
		this.enKey = enKey;
	}

	public void setActive(Integer active) {
		this.active = active;
	}

	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

	public String getModelNo() {
		return modelNo;
	}

	public void setModelNo(String modelNo) {
		this.modelNo = modelNo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public List<LocationBean> getLocations() {
		return locations;
	}

	public void setLocations(List<LocationBean> locations) {
		this.locations = locations;
	}
}
