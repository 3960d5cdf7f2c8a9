/*
 * Describes a medicine (name, type, company, pack size, generic id, average rate, rating, dose per
 * kg, internal and active flags and remote id) and writes it to the medicine table. The type is
 * stored as its label, which MedicineType.getByLbl can turn back into the constant, and equals and
 * hashCode compare only the inherited id.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

public class MedicineBean extends BasicBean {

	private String medicineName;

	private MedicineType medicineType;

	private Integer companyId;

	private String companyName;

	private Integer packSize;

	private Integer genericId;

	private Double avgRate;

	private Integer ratting;

	private Double doseKg;

	private boolean internal;

	private boolean active;

	private Integer remoteId;

	private String medicineTypeName;

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	/**
	 * Takes a Boolean but stores a primitive, so passing null throws NullPointerException on
	 * unboxing.
	 */
	public void setActive(Boolean value) {
		this.active = value;
	}

	public boolean isActive() {
		return active;
	}

	public void dbBinding(ContentHolder holder) {
		holder.setTable("medicine");
		ContentValues values = holder.getValues();
		values.put("medicine_name", getMedicineName());
		values.put("company_id", getCompanyId());
		values.put("company_name", getCompanyName());
		values.put("generic_id", getGenericId());
		// medicineType must be set before binding, as a null type throws here; the stored text is
		// the label, for example "I/V" for IV.
		values.put("medicine_type", getMedicineType().toString());
		values.put("pack_size", getPackSize());
		values.put("avg_rate", getAvgRate());
		values.put("internal", internal ? 1 : 0);
		// getRatting maps null to 0 and never returns null, so this check always passes and rating
		// is written as 0 when none was set.
		if (getRatting() != null) {
			values.put("rating", getRatting());
		}
		values.put("active", isActive() ? 1 : 0);
		values.put("remote_id", getRemoteId());
		// A missing dose per kg is written as a SQL null.
		values.put("dose_kg", getDoseKg() != null ? getDoseKg() : null);

	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public Integer getPackSize() {
		return packSize;
	}

	public void setPackSize(Integer packSize) {
		this.packSize = packSize;
	}

	public Double getAvgRate() {
		return avgRate;
	}

	public void setAvgRate(Double avgRate) {
		this.avgRate = avgRate;
	}

	public Integer getGenericId() {
		return genericId;
	}

	public void setGenericId(Integer genericId) {
		this.genericId = genericId;
	}

	/**
	 * Joins the name and the type label with a space, e.g. "X TAB"; an unset name or type prints
	 * as "null".
	 */
	public String toString() {
		return getMedicineName() + " " + getMedicineType();
	}

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public MedicineType getMedicineType() {
		return medicineType;
	}

	public void setMedicineType(MedicineType medicineType) {
		this.medicineType = medicineType;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MedicineBean) {
			MedicineBean t = (MedicineBean) o;
			// Same id-only rule as MedDefaultBean: a null id equals nothing, even itself.
			return t.getId() == null ? false : t.getId().equals(this.getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getId() == null ? 1 : getId().hashCode();
	}

	public Integer getRatting() {
		return ratting == null ? 0 : ratting;
	}

	public void setRatting(Integer ratting) {
		this.ratting = ratting;
	}

	public Double getDoseKg() {
		return doseKg;
	}

	public void setDoseKg(Double doseKg) {
		this.doseKg = doseKg;
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public String getMedicineTypeName() {
		return medicineTypeName;
	}

	public void setMedicineTypeName(String medicineTypeName) {
		this.medicineTypeName = medicineTypeName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
