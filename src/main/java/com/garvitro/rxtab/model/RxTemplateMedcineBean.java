/*
 * Maps one medicine line of a prescription template onto the rx_template_medicine table. copy
 * fills the medicine and dosing fields, while the template and remote ids come only from their
 * setters. dbBinding then writes them all except the medicine name.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * One medicine line of an Rx template (table rx_template_medicine).
 */
public class RxTemplateMedcineBean extends BasicBean {

	private Integer templateId;

	private Integer remoteId;

	private Integer medicineId;

	/**
	 * Held for display only; dbBinding has no column for it.
	 */
	private String medicineName;

	private Integer medicineTypeId;

	private String medicineType;

	private String dose;

	private String frequency;

	private String remark;

	private String duration;

	private String durationType;

	private String other;

	/**
	 * The type label is written to medicine_type_name next to medicine_type_id, so a row keeps
	 * both.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("rx_template_medicine");
		ContentValues values = holder.getValues();
		values.put("template_id", templateId);
		values.put("remote_id", remoteId);
		values.put("medicine_id", getMedicineId());
		values.put("medicine_type_id", medicineTypeId);
		values.put("medicine_type_name", getMedicineType());
		values.put("dose", getDose());
		values.put("frequency", getFrequency());
		values.put("remark", getRemark());
		values.put("duration", getDuration());
		values.put("duration_type", getDurationType());
		values.put("other", getOther());
	}

	/**
	 * Takes the medicine, its dosing and its instruction (kept as other) from a prescribed medicine.
	 */
	public void copy(PrescMedicine m) {
		// A missing medicine leaves id, name and type as they were rather than clearing them,
		// while the dosing fields below are always overwritten.
		MedicineBean med = m.getMedicine();
		if (med != null) {
			setMedicineId(med.getId());
			setMedicineName(med.getMedicineName());
			// Type id and label are copied only when the medicine has a type; the id comes from
			// the type's getType().
			if (med.getMedicineType() != null) {
				setMedicineTypeId(med.getMedicineType().getType());
				setMedicineType(med.getMedicineType().getLbl());
			}
		}
		setDose(m.getDose());
		setFrequency(m.getFreq());
		setRemark(m.getRemark());
		// The duration is stored as text: a duration of 5 becomes "5", and null stays null rather
		// than becoming the string "null".
		setDuration(m.getDuration() != null ? m.getDuration().toString() : null);
		setDurationType(m.getDurationType());
		// The instruction has no field of its own here, so it lands in other and from there in the
		// other column.
		setOther(m.getInstruction());
	}

	public void setTemplateId(Integer templateId) {
		this.templateId = templateId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public Integer getMedicineId() {
		return medicineId;
	}

	public void setMedicineId(Integer medicineId) {
		this.medicineId = medicineId;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public void setMedicineTypeId(Integer medicineTypeId) {
		this.medicineTypeId = medicineTypeId;
	}

	public String getMedicineType() {
		return medicineType;
	}

	public void setMedicineType(String medicineType) {
		this.medicineType = medicineType;
	}

	public String getDose() {
		return dose;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDurationType() {
		return durationType;
	}

	public void setDurationType(String durationType) {
		this.durationType = durationType;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}
}
