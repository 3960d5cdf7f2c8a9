/*
 * Carries patient search filters between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor use private helpers that encode nulls as defaults and decode defaults back to
 * null. Because of this, the eleven fields must be written and read in the same order.
 */
package com.garvitro.rxtab.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PatientSearchParameter implements Parcelable{
	
	private Integer ageMin;
	private Integer ageMax;
	private String name;
	private String area;
	private String contact;
	private Boolean male;
	private Boolean female;
	private Integer patientId;
	
	private String searchAlias;
	
	private Integer followup;
	
	private boolean today;
	
	
	public Integer getAgeMin() {
		return ageMin;
	}
	public void setAgeMin(Integer ageMin) {
		this.ageMin = ageMin;
	}
	public Integer getAgeMax() {
		return ageMax;
	}
	public void setAgeMax(Integer ageMax) {
		this.ageMax = ageMax;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public Boolean getMale() {
		return male;
	}
	public void setMale(Boolean male) {
		this.male = male;
	}
	public Boolean getFemale() {
		return female;
	}
	public void setFemale(Boolean female) {
		this.female = female;
	}
	public Integer getPatientId() {
		return patientId;
	}
	public void setPatientId(Integer id) {
		this.patientId = id;
	}
	
	public String getSearchAlias() {
		return searchAlias;
	}
	public void setSearchAlias(String searchAlias) {
		this.searchAlias = searchAlias;
	}
	/**
	 * Clears the filters but leaves followup and today as they were.
	 */
	public void reset() {
		ageMin = null;
		ageMax= null;
		name = null;
		area = null;
		contact = null;
		male= null;
		female= null;
		patientId = null;
		
		searchAlias = null;
	}	
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor field for field; a new field goes at the
		// same position in both.
		writeInt(dest, ageMin);
		writeInt(dest, ageMax);
		writeString(dest,name);
		writeString(dest, area);
		writeString(dest, contact);
		writeBoolean(dest, male);
		writeBoolean(dest, female);
		writeInt(dest, patientId);
		writeString(dest, searchAlias);
		writeInt(dest, followup);
		writeBoolean(dest, today);
	}
	
	
	
	private void writeInt(Parcel parcel,Integer val) {
		// Null is written as 0, so readInt returns null for both a null and a real 0, e.g. an
		// ageMin of 0 comes back null.
		parcel.writeInt(val == null ? 0 : val);
	}
	
	private Integer readInt(Parcel parcel) {
		int val = parcel.readInt();
		return val == 0 ? null : val;
		
	}
	
	private void writeBoolean(Parcel parcel,Boolean val) {
		// Null and false are both written as 0, so a null Boolean is read back as false, not null.
		parcel.writeInt(Boolean.TRUE.equals(val) ? 1 : 0);
	}
	
	private Boolean readBoolean(Parcel parcel) {
		int val = parcel.readInt();
		return val == 0 ? false : true;
	}	
	
	
	private void writeString(Parcel parcel,String val) {
		// Null is written as an empty string, and readString turns an empty string back into null,
		// so an empty value also arrives as null.
		parcel.writeString(val == null ? "" : val);
	}
	
	private String readString (Parcel parcel) {
		String val = parcel.readString();
		if (val == null || val.isEmpty()) {
			val = null;
		}
		return val;
	}
	
	
	/**
	 * Required by Parcelable to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<PatientSearchParameter> CREATOR = new Parcelable.Creator<PatientSearchParameter>() {
        public PatientSearchParameter createFromParcel(Parcel in) {
            return new PatientSearchParameter(in); 
        }
 
        public PatientSearchParameter[] newArray(int size) {
            return new PatientSearchParameter[size];
        }
    };
    
    
    public PatientSearchParameter() {
		
	}
 
    /**
     * Reads values in exactly the order writeToParcel writes them.
     */
    private PatientSearchParameter(Parcel in) {        
    	ageMin =readInt(in);
    	ageMax = readInt(in);
    	name = readString(in);
    	area = readString(in);
    	contact = readString(in);
    	male = readBoolean(in);
    	female = readBoolean(in);
    	patientId = readInt(in);    	
    	searchAlias = readString(in);
    	followup = readInt(in);
    	today = readBoolean(in);
    	
    }	
	
	
	public Integer getFollowup() {
		return followup;
	}
	public void setFollowup(Integer followup) {
		this.followup = followup;
	}
	public boolean isToday() {
		return today;
	}
	public void setToday(boolean today) {
		this.today = today;
	}	
	
	
}
