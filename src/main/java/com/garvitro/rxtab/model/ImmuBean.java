/*
 * Holds one vaccine-chart row, with name, comment, minimum and maximum age with their unit code,
 * and optional flag, binding them to vaccine_chart and ordering rows by minimum age converted to
 * weeks.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

public class ImmuBean extends BasicBean implements Comparable<ImmuBean> {

	private String name;

	private Integer min;

	private Integer max;

	private String durType;

	private String comment;

	private boolean optional;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public String getDurType() {
		return durType;
	}

	public void setDurType(String durType) {
		this.durType = durType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	@Override
	public void dbBinding(ContentHolder holder) {
		super.dbBinding(holder);
		holder.setTable("vaccine_chart");
		holder.getValues().put("vaccine", getName());

		holder.getValues().put("comment", getComment());
		holder.getValues().put("min_age", getMin());
		holder.getValues().put("max_age", getMax());
		holder.getValues().put("age_type", getDurType());
		holder.getValues().put("optional", isOptional() ? 1 : 0);
	}

	@Override
	public int compareTo(ImmuBean another) {
		// Sorts ascending by getDurationInWeek, so only the minimum age and its unit code decide
		// the order; max plays no part.
		return Integer.valueOf(getDurationInWeek()).compareTo(Integer.valueOf(another.getDurationInWeek()));
	}

	/**
	 * Converts min to weeks: "Y" multiplies by 52, "M" by 4, and any other code, null included, by
	 * 1; a null min counts as 0. For example min 9 with "M" gives 36, and min 1 with "Y" gives 52.
	 */
	public int getDurationInWeek() {
		Integer m = min == null ? 0 : min;
		int f = 1;
		if ("Y".equals(durType)) {
			f = 52;
		} else if ("M".equals(durType)) {
			f = 4;
		}
		return m * f;
	}
}
