/*
 * Maps a receipt's reference, patient, amount, date and service text onto the receipt table.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

import java.util.Date;

/**
 * An OPD receipt for a prescription (refId); the patient name is only for printing.
 */
public class ReceiptBean extends BasicBean {

	private Integer refId;

	private Integer patientId;

	/**
	 * Has a setter only and no column in dbBinding.
	 */
	private String patientName;

	/**
	 * Boxed, so an unset amount is written as null instead of 0.
	 */
	private Integer amount;

	private Date receiptDate;

	private String service;

	/**
	 * Most fields are put directly, since only amount has a getter. The receipt date goes through
	 * the inherited formatDate, so a receipt with no date set passes null to it.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("receipt");
		ContentValues values = holder.getValues();
		values.put("ref_id", refId);
		values.put("patient_id", patientId);
		values.put("amount", getAmount());
		values.put("receipt_date", formatDate(receiptDate));
		values.put("service", service);
	}

	public void setRefId(Integer refId) {
		this.refId = refId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public void setReceiptDate(Date receiptDate) {
		this.receiptDate = receiptDate;
	}

	public void setService(String service) {
		this.service = service;
	}
}
