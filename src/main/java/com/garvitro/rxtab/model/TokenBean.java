/*
 * Links a token number to a prescription id and a record date, and binds these three values to the
 * "token" table.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;
import com.garvitro.android.util.CommonUtils;

import java.util.Date;

public class TokenBean extends BasicBean {

	private Integer prescriptionId;

	private Date recordDate;

	private String tokenNo;

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("token");
		ContentValues values = holder.getValues();
		values.put("prescription_id", getPrescriptionId());
		values.put("token_no", getTokenNo());
		// The date is stored as eight-digit year-month-day text. With that layout, plain string
		// order in the column matches calendar order.
		values.put("record_date", CommonUtils.formatDateForDisplay(getRecordDate(), "yyyyMMdd"));
	}

	public Integer getPrescriptionId() {
		return prescriptionId;
	}

	public void setPrescriptionId(Integer prescriptionId) {
		this.prescriptionId = prescriptionId;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public String getTokenNo() {
		return tokenNo;
	}

	public void setTokenNo(String tokenNo) {
		this.tokenNo = tokenNo;
	}

}
