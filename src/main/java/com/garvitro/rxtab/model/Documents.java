/*
 * Describes a patient document by its stored path, patient id, remote id, creation date and time,
 * timestamp and active flag, and writes them to the txn_documents table in dbBinding.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;
import com.garvitro.android.util.CommonUtils;

import java.util.Date;

public class Documents extends BasicBean {

	private boolean active;

	private String docPath;

	private Integer patientId;

	private Integer remoteId;

	private String currentTime;

	private Date currentDate;

	private String timestamp;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDocPath() {
		return docPath;
	}

	public void setDocPath(String docPath) {
		this.docPath = docPath;
	}

	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public void dbBinding(ContentHolder holder) {
		// The superclass binding runs first, so any column it puts under one of the names below is
		// replaced, since ContentValues.put overwrites an existing key.
		super.dbBinding(holder);
		holder.setTable("txn_documents");
		holder.getValues().put("image_path", getDocPath());
		holder.getValues().put("patient_id", getPatientId());
		holder.getValues().put("remote_id", getRemoteId());
		// currentDate is formatted with the pattern yyyyMMdd, so only its date part is kept; the
		// time of day comes separately from the currentTime string.
		holder.getValues().put("creation_date", CommonUtils.formatDateForDisplay(getCurrentDate(), "yyyyMMdd"));
		holder.getValues().put("creation_time", getCurrentTime());
		holder.getValues().put("timestamp", getTimestamp());
		// Unlike the other flags in these beans, active goes in through the Boolean overload of
		// put instead of being converted to 1 or 0.
		holder.getValues().put("active", isActive());
	}
}
