/*
 * One medicine line of a prescription: the medicine, dose, frequency, duration, quantity, remark
 * and instruction. dbBinding writes it to presc_medicines, linked by presc_id. toString builds the
 * one-line text form using the view helpers.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;
import com.garvitro.rxtab.activity.RxViewHelper;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

public class PrescMedicine extends BasicBean {
	private Integer prescId;
	private MedicineBean medicine;	
	/**
	 * Starts as the string 1 until setDose replaces it.
	 */
	private String dose = "1";
	private String freq;
	private String remark;
	
		
	private Integer duration;
	private String durationType;
	
	private Integer qty;
	
	private String instruction;
	
	
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("presc_medicines");
		ContentValues values = holder.getValues();
		values.put("presc_id",getPrescId());
		// The medicine must be set, since its id is read directly; the other fields may be null.
		values.put("medicine_id",getMedicine().getId());
		values.put("dose", getDose());
		values.put("freq", getFreq());
		values.put("duration",getDuration());
		values.put("duration_type", getDurationType());
		values.put("remark", getRemark());
		values.put("qty", getQty());
		values.put("instruction_str", getInstruction());
	}
	
	public Integer getPrescId() {
		return prescId;
	}
	public void setPrescId(Integer prescId) {
		this.prescId = prescId;
	}
	
	public MedicineBean getMedicine() {
		return medicine;
	}
	public void setMedicine(MedicineBean medicine) {
		this.medicine = medicine;
	}
	public String getFreq() {
		return freq;
	}
	public void setFreq(String freq) {
		this.freq = freq;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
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
	public String getDurationType() {
		return durationType;
	}
	public void setDurationType(String durationType) {
		this.durationType = durationType;
	}
	public Integer getQty() {
		return qty;
	}
	public void setQty(Integer qty) {
		this.qty = qty;
	}
	public String getInstruction() {
		return instruction;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	@Override
    public String toString() {
    	
    	// Stays empty without a medicine; otherwise it ends with " , ". A medicine whose
    	// isInternal is true gets a * after its name, e.g. type T and name M give "T - M* , ".
    	String medicine = ""; 
    	if (getMedicine() != null) {
    		medicine = getMedicine().getMedicineType().toString() + " - " + getMedicine().getMedicineName() +
    		(getMedicine().isInternal() ? "*" : "" ) + " , " ;
    	}
    	// The duration text comes from PrescriptionViewHelper, built from the count and its type.
    	String duration = PrescriptionViewHelper.getDuration(getDuration(), getDurationType(), true);
    	String freq = getFreq();
    	String remark = "";
    	// Reads the medicine type only when a medicine is set, as above.
    	String dose = getMedicine() != null ? RxViewHelper.getDoseStr(getDose(), getMedicine().getMedicineType()) : getDose();
    	// A remark, when present, is prefixed with "* ".
    	if (!TextUtils.isEmpty(getRemark())) {
    		remark = "* " +  getRemark();
    	}
    	// The parts are joined with " * " in this order: medicine, dose, frequency, instruction,
    	// remark, duration.
    	return CommonUtils.append(" * ", medicine ,dose,freq,getInstruction(),remark,duration);    	
    }

	
	
	
}
