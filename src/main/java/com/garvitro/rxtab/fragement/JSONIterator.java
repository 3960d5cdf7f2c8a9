/*
 * Walks a JSON array of objects one at a time: next moves to the following element and returns
 * false once past the end, and the getters read fields from the current element. Before the first
 * successful next, getString returns an empty string and getInt and getDate return null.
 */
package com.garvitro.rxtab.fragement;

import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONIterator {
	/**
	 * Starts at -1, so the first next call selects element 0.
	 */
	int index = -1;
	JSONArray array;
	int length;
	JSONObject object;

	public JSONIterator(JSONArray arr) {
		this.array = arr;
		this.length = array.length();
	}

	public boolean next() throws JSONException {
		boolean b = false;
		if (index + 1 < length) {
			index++;
			b = true;
			object = array.getJSONObject(index);
		}
		return b;
	}

	public String getString(final String ele) throws JSONException {
		return (object != null) ? object.getString(ele) : "";
	}

	public Integer getInt(final String ele) throws JSONException {
		return (object != null) ? object.getInt(ele) : null;
	}

	public Date getDate(final String ele) throws JSONException {
		return (object != null) ? CommonUtils.toDate(object.getString(ele))
				: null;
	}

}
