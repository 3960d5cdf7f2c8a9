package com.garvitro.rxtab.model;

/**
 * A named filler for note templates (table template_filler): a type, a min/max range and the
 * text values to pick from.
 */
public class TemplateFiller {

	private Integer id;

	private String name;

	private String type;

	private Integer min;

	private Integer max;

	private String values;

	private String reference;

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
