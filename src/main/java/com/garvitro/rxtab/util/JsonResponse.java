/*
 * Wraps a server reply object with getters for its fixed keys: status, compared to "success"
 * without regard to case; reasonCode; responseObject; and responseListObject. Each getter throws
 * when its key is absent or holds the wrong type.
 */
package com.garvitro.rxtab.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonResponse extends JSONObject {

	public JsonResponse(JSONTokener tokenizer) throws JSONException {
		super(tokenizer);
	}
	
	public boolean isSucess() throws JSONException{
		return "success".equalsIgnoreCase(getString("status"));
	}
	
	public String getMessage() throws JSONException{
		return getString("reasonCode");
	}
	
	public JSONObject getResponseObject() throws Exception{
		return getJSONObject("responseObject");
	}
	
	public String getResponseStr() throws Exception{
		return getString("responseObject");
	}
	
	public JSONArray getResponseListObject() throws Exception{
		return getJSONArray("responseListObject");
	}

}
