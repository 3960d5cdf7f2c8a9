/*
 * Describes one prescribed medicine line in a treatment: the medicine bean, dose, frequency,
 * duration with its type, quantity, instruction and remark. dbBinding stores only the medicine's
 * id in "treatment_medicines", next to the other fields. toString builds a one-line summary by
 * passing the medicine prefix, the dose text from RxViewHelper, the frequency, the instruction,
 * the remark and the duration text from PrescriptionViewHelper to CommonUtils.append with " * " as
 * the separator.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;
import com.garvitro.rxtab.activity.RxViewHelper;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

public class TreatmentMedicine extends BasicBean {

    private Integer treatmentId;
    
    private MedicineBean medicine;
    
    private String freq;
    
    private String remark;
    
    /**
     * A new line starts with a dose of "1", so a line whose dose was never set still stores and
     * displays one unit.
     */
    private String dose = "1";
    
    private Integer duration;
    
    private String durationType;
    
    private Integer qty;
    
    private String instruction;

    @Override
    public void dbBinding(ContentHolder holder) {
		holder.setTable("treatment_medicines");
		
		ContentValues values = holder.getValues();
		values.put("treatment_id", getTreatmentId());
		// The medicine must be set before binding. Only its id reaches the row, and a null
		// medicine throws at this point.
		values.put("medicine_id", getMedicine().getId());
		values.put("dose", getDose());
		values.put("freq", getFreq());
		values.put("duration", getDuration());
		values.put("duration_type", getDurationType());
		values.put("remark", getRemark());
		values.put("qty", getQty());
		values.put("instruction_str", getInstruction());
	}

    public Integer getTreatmentId() {
		return treatmentId;
	}
    
    public void setTreatmentId(Integer treatmentId) {
		this.treatmentId = treatmentId;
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
    
    public String toString() {
    	String medicine = "";
    	// When a medicine is present, the prefix reads as the type, " - ", the name, a "*" if the
    	// medicine is internal, and then a trailing " , ".
    	if (getMedicine() != null) {
    		medicine = getMedicine().getMedicineType().toString() + " - " + getMedicine().getMedicineName() + (getMedicine().isInternal() ? "*" : "") + " , ";
		}
    	
        // The remark gets its own "* " marker only when it is non-empty; otherwise an empty string
        // goes in its slot. The duration text is built from the duration and its type, with the
        // flag true.
        return CommonUtils.append(" * ", 
    			medicine, 
    			RxViewHelper.getDoseStr(getDose(), getMedicine().getMedicineType()),
    			getFreq(),
    			getInstruction(), 
    			TextUtils.isEmpty(getRemark()) ? "" : "* " + getRemark(),
    			PrescriptionViewHelper.getDuration(getDuration(), getDurationType(), true));
    }

}
