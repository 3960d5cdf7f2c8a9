/*
 * Maps this device's sign-in identity onto the registered_user table: user name, one-time
 * password, server token, device id and gcm id. It also writes the device and model names read
 * from android.os.Build.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;
import android.os.Build;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * The identity used to sign in on this device: user name, one-time password, the token the server
 * returns, and the device details sent with them.
 */
public class RegisteredUser extends BasicBean {

	private String userName;

	private String otp;

	private String token;

	private String deviceId;

	private String gcmId;

	/**
	 * Build.DEVICE and Build.MODEL are read once, when the object is built, and cannot be changed,
	 * so every row carries the values of the device it was created on.
	 */
	private final String device = Build.DEVICE;

	private final String model = Build.MODEL;

	/**
	 * All seven values are written; token and otp stay null until they are set.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("registered_user");
		ContentValues values = holder.getValues();
		values.put("user_name", getUserName());
		values.put("otp", getOtp());
		values.put("token", getToken());
		values.put("device_id", getDeviceId());
		values.put("gcm_id", gcmId);
		values.put("device", getDevice());
		values.put("model", getModel());
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setGcmId(String gcmId) {
		this.gcmId = gcmId;
	}

	public String getDevice() {
		return device;
	}

	public String getModel() {
		return model;
	}
}
