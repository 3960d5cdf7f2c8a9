/*
 * Holds one medicine's frequency, days, dose and remark within a template, linked by template and
 * medicine ids.
 */
package com.garvitro.rxtab.model;

/**
 * A medicine line of a prescription template with its dosing.
 */
public class MedicinePrescTemplate {

	private Integer id;

	private Integer templateId;

	private Integer medicineId;

	private String freq;

	private String remark;

	private String days;

	private String dose;

	/**
	 * Only setters exist and there is no database binding, so the values can be filled but not
	 * read back through this class.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public void setTemplateId(Integer templateId) {
		this.templateId = templateId;
	}

	public void setMedicineId(Integer medicineId) {
		this.medicineId = medicineId;
	}

	public void setFreq(String freq) {
		this.freq = freq;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}
}
