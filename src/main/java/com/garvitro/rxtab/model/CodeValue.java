/*
 * Holds one code-list entry and writes it into the code_value table through dbBinding. The class
 * has setters only, so its fields are read back only by that mapping.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * A downloaded code-list entry; codeId is the server's id.
 */
public class CodeValue extends BasicBean {

	private String value;

	private String type;

	/**
	 * Stored as code_value_id; a value never set maps as 0.
	 */
	private int codeId;

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("code_value");
		ContentValues values = holder.getValues();
		values.put("value", value);
		values.put("type", type);
		values.put("code_value_id", codeId);
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCodeId(int codeId) {
		this.codeId = codeId;
	}
}
