/*
 * Carries a report's date range and selected id, plus optional named extras such as
 * "patient_name", "ids" or "filter" that only some report types read.
 */
package com.garvitro.rxtab.export;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReportParam {
	private final Date from;
	private final Date to;
	private final Integer selected;
	
	/**
	 * Created by the first addExtra. Until then getExtra returns null for every key, and a
	 * repeated key overwrites the earlier value.
	 */
	private Map<String, Object> extra;

	public ReportParam(Date from, Date to,Integer selected) {
		super();
		this.from = from;
		this.to = to;
		this.selected = selected;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public Integer getSelected() {
		return selected;
	}
	
	public void addExtra(String key,Object value){
		if(extra==null){
			extra=new HashMap<String, Object>();
		}
		extra.put(key, value);
	}
	
	public Object getExtra(String key){
		return extra!=null?extra.get(key):null;
	}
}
