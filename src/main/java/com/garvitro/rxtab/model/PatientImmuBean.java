/*
 * Records one vaccine given to a patient, with the date given and a remark, and binds it to the
 * patient_vaccine table.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Date;

public class PatientImmuBean extends BasicBean {
	private ImmuBean vaccine;
	private Date dateGiven;	
	private String remark;
	
	
	
	@Override
	public void dbBinding(ContentHolder holder) {
		// The base binding runs first; columns put after it replace any the base call put under
		// the same key.
		super.dbBinding(holder);
		holder.setTable("patient_vaccine");
		// The vaccine must be set, as its id is read directly.
		holder.getValues().put("vaccine_id",getVaccine().getId());
		// date_given uses CommonUtils.format rather than the inherited formatDate.
		holder.getValues().put("date_given", CommonUtils.format(getDateGiven()) );
		holder.getValues().put("remark", getRemark() );
		
	}
	public ImmuBean getVaccine() {
		return vaccine;
	}
	public void setVaccine(ImmuBean vaccine) {
		this.vaccine = vaccine;
	}
	public Date getDateGiven() {
		return dateGiven;
	}
	public void setDateGiven(Date dateGiven) {
		this.dateGiven = dateGiven;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
		
	
}
