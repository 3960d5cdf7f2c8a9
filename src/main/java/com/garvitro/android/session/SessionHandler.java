package com.garvitro.android.session;

import android.content.SharedPreferences;

/**
 * Typed access to the app's private session preferences. Unset ints read as -1, unset longs as 0,
 * unset strings as null and unset flags as false.
 */
public class SessionHandler {
	private static final String USER_NAME = "userName";
	private static final String TOKEN = "token";
	private static final String HQ = "hq";
	private static final String UPDATE_TIME = "updateTime";

	private final SharedPreferences preference;

	public SessionHandler(SharedPreferences preference) {
		this.preference = preference;
	}

	public SharedPreferences getPreference() {
		return preference;
	}

	public void putValue(String key, String value) {
		preference.edit().putString(key, value).commit();
	}

	public void putValue(String key, boolean value) {
		preference.edit().putBoolean(key, value).commit();
	}

	public void putValue(String key, int value) {
		preference.edit().putInt(key, value).commit();
	}

	/**
	 * A null value removes the key, so it reads back as unset (-1).
	 */
	public void putValue(String key, Integer value) {
		if (value == null) {
			preference.edit().remove(key).commit();
		} else {
			putValue(key, value.intValue());
		}
	}

	public void putValue(String key, long value) {
		preference.edit().putLong(key, value).commit();
	}

	public int getIntValue(String key) {
		return preference.getInt(key, -1);
	}

	public long getLongValue(String key) {
		return preference.getLong(key, 0L);
	}

	public String getStringValue(String key) {
		return preference.getString(key, null);
	}

	public boolean getBooleanValue(String key) {
		return preference.getBoolean(key, false);
	}

	public String getUserName() {
		return getStringValue(USER_NAME);
	}

	public void setUserName(String userName) {
		putValue(USER_NAME, userName);
	}

	public String getToken() {
		return getStringValue(TOKEN);
	}

	public void setToken(String token) {
		putValue(TOKEN, token);
	}

	public void setHq(String hq) {
		putValue(HQ, hq);
	}

	/**
	 * The server's updateTime from the last pull, which sync stores under "updateTime".
	 */
	public long getLastSyncTime() {
		return getLongValue(UPDATE_TIME);
	}
}
