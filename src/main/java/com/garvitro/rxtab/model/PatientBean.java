/*
 * Holds one patient's details and maps them to a row of the patient table through dbBinding. Birth
 * date is kept as separate year, month and day parts, from which getAge and getDob are derived.
 * patientAge is a separate free string that goes to the age column and is not used by getAge.
 * setName upper-cases names, so stored names are always in capitals.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;
import com.garvitro.rxtab.util.general.AgeValue;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class PatientBean extends BasicBean{
	private String name;
	private String address;
	private String contactNo;
	private String email;
	private String country;
	
	private Integer birthYear;
	private Integer birthMonth;
	private Integer birthDay;
	private String  patientAge;
	
	private Integer remoteId;	
	
	private String sex;
	private String bloodGroup;
	private Date folloup;
	private Date lastVisit;
	private boolean lastVisitsLoaded;
	private String PPN;
	private String adharNo;
	
	
	
	public String getPatientAge() {
		return patientAge;
	}
	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}
	public Date getFolloup() {
		return folloup;
	}
	public void setFolloup(Date folloup) {
		this.folloup = folloup;
	}
	public String getPPN() {
		return PPN;
	}
	public void setPPN(String pPN) {
		PPN = pPN;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		// Null stays null; any other name is upper-cased with the default locale, e.g. "abc"
		// becomes "ABC".
		this.name = name != null ? name.toUpperCase(): name;
	}
	/**
	 * Computed on each call from the three birth parts by CommonUtils.getAge; the patientAge
	 * string is not consulted.
	 */
	public AgeValue getAge() {
		return CommonUtils.getAge(birthYear, birthMonth, birthDay);
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAdharNo() {
		return adharNo;
	}
	public void setAdharNo(String adharNo) {
		this.adharNo = adharNo;
	}
	@Override
	public void dbBinding(ContentHolder holder) {
		// Fills the patient columns from the getters; a null Integer or String is put as a null
		// value.
		holder.setTable("patient");
		ContentValues values = holder.getValues();
		
		values.put("name", getName());
		values.put("address", getAddress());
		values.put("contact_no", getContactNo());
		values.put("sex", getSex());
		values.put("blood_group",getBloodGroup());
		values.put("birth_year", getBirthYear());
		values.put("birth_month",getBirthMonth());
		values.put("birth_day", getBirthDay());
		values.put("email", getEmail());
		values.put("ppn", getPPN());
		// The follow-up date is stored as eight-digit yyyyMMdd text rather than a Date.
		values.put("next_followup", CommonUtils.formatDateForDisplay(getFolloup(), "yyyyMMdd"));
		values.put("remote_id", getRemoteId());
		values.put("aadhar_no", getAdharNo());
		values.put("age", getPatientAge());
	}
	
	
	/**
	 * Sets only the year; a year of zero or below clears it, and month and day are left as they
	 * were.
	 */
	public void setDob(int yr) {		
		if (yr > 0) {
			this.birthYear = yr;				
		}else {
			this.birthYear = null;			
		}		
	}

	
	/**
	 * A positive year stores all three parts as given, without checking month or day. Otherwise
	 * all three are cleared, e.g. setDob(0, 5, 12) leaves year, month and day null.
	 */
	public void setDob(int yr,int mn,int day) {		
		if (yr > 0) {
			this.birthYear = yr;
			this.birthMonth = mn;
			this.birthDay = day;		
		}else {
			this.birthYear = null;
			this.birthMonth = null;
			this.birthDay =null;	
		}		
	}
	
	
	/**
	 * Returns null unless all three parts are set. The other Calendar fields, such as the time of
	 * day, keep the values of the current instant.
	 */
	public Date getDob() {
		Date dob = null;
		if (getBirthYear() != null && getBirthMonth() != null && getBirthDay() != null) {
			Calendar c  = Calendar.getInstance();
			c.set(Calendar.YEAR, getBirthYear());
			c.set(Calendar.MONTH, getBirthMonth());
			c.set(Calendar.DAY_OF_MONTH, getBirthDay());
			dob = c.getTime();
		}
		
		return dob;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	@Override
	public String toString() {
		// Joins name, age text and sex with spaces via CommonUtils.append; a missing age is passed
		// as an empty string.
		AgeValue age = getAge();
		return CommonUtils.append(" ", getName(),
				age != null ? age.toString() : "", getSex());
	}
	public String getContactNo() {
		return contactNo;
	}
	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}
	public String getBloodGroup() {
		return bloodGroup;
	}
	public void setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
	}

	public boolean isEmpty() {
		// True only when the text fields are empty per CommonUtils.isAllEmpty and all three birth
		// parts are null. The getDob check alone would pass with just one part missing, so each
		// part is also tested. Blood group, country and the other fields are not considered.
		return CommonUtils.isAllEmpty(getName(),getAddress(),getSex(),getContactNo(),getEmail()) && getDob() == null
				&& getBirthYear() == null && getBirthMonth() == null && getBirthDay() == null;
	}
	
	public Date getLastVisit() {
		return lastVisit;
	}
	public void setLastVisit(Date lastVisit) {
		this.lastVisit = lastVisit;
	}
	public Integer getBirthYear() {
		return birthYear;
	}
	public void setBirthYear(Integer birthYear) {
		this.birthYear = birthYear;
	}
	public Integer getBirthMonth() {
		return birthMonth;
	}
	public void setBirthMonth(Integer birthMonth) {
		this.birthMonth = birthMonth;
	}
	public Integer getBirthDay() {
		return birthDay;
	}
	public void setBirthDay(Integer birthDay) {
		this.birthDay = birthDay;
	}
	public boolean isLastVisitsLoaded() {
		return lastVisitsLoaded;
	}
	public void setLastVisitsLoaded(boolean lastVisitsLoaded) {
		this.lastVisitsLoaded = lastVisitsLoaded;
	}
	public Integer getRemoteId() {
		return remoteId;
	}
	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	
}
