package com.garvitro.android.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.util.CommonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the stored beans. A null id means the row is not inserted yet. The data map carries
 * values a mapper read (such as foreign ids) until the service resolves them; it is not stored.
 */
public abstract class BasicBean {
	private Integer id;
	private final Map<String, Object> data = new HashMap<String, Object>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void addData(String key, Object value) {
		data.put(key, value);
	}

	public Object getData(String key) {
		return data.get(key);
	}

	/**
	 * Subclasses set the table and their columns. The base has no column of its own to add.
	 */
	public void dbBinding(ContentHolder holder) {
	}

	/**
	 * Dates are stored as yyyyMMdd text; null stays null.
	 */
	protected String formatDate(Date date) {
		return CommonUtils.formatDateForDisplay(date, "yyyyMMdd");
	}

	/**
	 * Times are stored as HHmm text; null stays null.
	 */
	protected String formatTime(Date time) {
		return CommonUtils.formatDateForDisplay(time, "HHmm");
	}
}
