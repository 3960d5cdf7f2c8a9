/*
 * Stores a default dosing instruction for a medicine (dose, frequency, duration and its unit code,
 * remark, instruction text and a defaulted flag) and writes it to med_default. The copy methods
 * fill it from a PrescMedicine or a TreatmentMedicine, and equals and hashCode use only the
 * inherited id, so beans are matched in collections by id alone.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

public class MedDefaultBean extends BasicBean {

	private Integer medicineId;

	private String freq;

	private String dose;

	private Integer duration;

	private Integer qty;

	private String remark;

	private String durType;

	private String instruction;

	private boolean defaulted;

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("med_default");
		ContentValues values = holder.getValues();
		values.put("medicine_id", getMedicineId());
		values.put("freq", getFreq());
		values.put("duration", getDuration());
		values.put("dose", getDose());
		values.put("remark", getRemark());
		values.put("duration_type", getDurType());
		values.put("instruction", getInstruction());
		values.put("defaulted", isDefaulted() ? 1 : 0);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MedDefaultBean) {
			MedDefaultBean t = (MedDefaultBean) o;
			// Compares only ids: a bean with a null id equals nothing, not even itself, while two
			// beans with the same id are equal whatever their other fields hold.
			return t.getId() == null ? false : t.getId().equals(this.getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Every bean without an id hashes to 1, which agrees with equals since such beans never
		// equal anything.
		return getId() == null ? 1 : getId().hashCode();
	}

	public String getFreq() {
		return freq;
	}

	public void setFreq(String freq) {
		this.freq = freq;
	}

	public String getDose() {
		return dose;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDurType() {
		return durType;
	}

	public void setDurType(String durType) {
		this.durType = durType;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public boolean isDefaulted() {
		return defaulted;
	}

	public void setDefaulted(boolean defaulted) {
		this.defaulted = defaulted;
	}

	public Integer getMedicineId() {
		return medicineId;
	}

	public void setMedicineId(Integer medicineId) {
		this.medicineId = medicineId;
	}

	/**
	 * Copies the medicine id and dosing fields but leaves qty, defaulted and this bean's own id
	 * unchanged; m.getMedicine() must not be null or the getId call throws.
	 */
	public void copy(PrescMedicine m) {
		setMedicineId(m.getMedicine().getId());
		setDose(m.getDose());
		setFreq(m.getFreq());
		setInstruction(m.getInstruction());
		setDuration(m.getDuration());
		setRemark(m.getRemark());
		setDurType(m.getDurationType());
	}

	/**
	 * Same field-for-field copy from a treatment entry, with the same non-null medicine
	 * requirement.
	 */
	public void copy(TreatmentMedicine m) {
		setMedicineId(m.getMedicine().getId());
		setDose(m.getDose());
		setFreq(m.getFreq());
		setInstruction(m.getInstruction());
		setDuration(m.getDuration());
		setRemark(m.getRemark());
		setDurType(m.getDurationType());
	}

}
