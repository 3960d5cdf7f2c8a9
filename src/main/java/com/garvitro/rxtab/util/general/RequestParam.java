/*
 * A JSON request body that also carries the URL it is sent to. add() chains puts and rethrows
 * org.json's JSONException as FunctionalException.
 */
package com.garvitro.rxtab.util.general;

import com.garvitro.android.exception.FunctionalException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParam extends JSONObject {
	private final String url;

	public RequestParam(final String url) {
		super();
		this.url = url;

	}

	public RequestParam add(final String key, Object value) throws FunctionalException {
		try {
			super.put(key, value);
			return this;
		} catch (JSONException ex) {
			throw new FunctionalException(ex.getMessage(), ex);
		}
	}

	public String getUrl() {
		return url;
	}
}
