/*
 * Holds one prescription in memory: its medicines, per-item prescription notes, patient notes
 * keyed by code type, and vitals, and writes the prescription row through dbBinding. Each add or
 * edit method first looks up an existing entry and then appends to it, replaces it or removes it.
 * getNote looks up by item id, and getNoteS or getExaminationS look up by code type. The
 * prescription-notes list is re-sorted after every insert or removal, so callers see it in
 * NotesBean order. addMedicine removes any entry with the same medicine id before appending the
 * new one.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.template.TmplParam;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PrescriptionBean extends ItemBean {
	private List<PrescMedicine> prescMedicines = new ArrayList<PrescMedicine>();
	private List<PrescNotesBean> prescNotes = new ArrayList<PrescNotesBean>(); 
	private List<PatientNoteData> patientNotes = new ArrayList<PatientNoteData>();
	
	private Integer remoteId;
	
	private String visitHistory;
	private Integer height;
	private Integer weight;
	private Integer bp1;
	private Integer bp2;
	
	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}
	
	public List<PatientNoteData> getPatientNotes() {
		return patientNotes;
	}

	public void setPatientNotes(List<PatientNoteData> patientNotes) {
		this.patientNotes = patientNotes;
	}

	/**
	 * Appends text to the patient note for the item's code type, creating that note if it is
	 * absent. Empty text, or text the note already contains, is ignored, so repeated calls do not
	 * duplicate it. For example, the note "fever" plus "cough" becomes "fever,cough", and adding
	 * "cough" again leaves it unchanged.
	 */
	public void addPatientNotes(PrescItem item, String notes) {
		PatientNoteData nt = getNoteS(item);
		
		if(TextUtils.isEmpty(notes) || (nt != null && nt.getNotes().contains(notes))) {
			return;
		}
		
		if(nt == null) {
			nt = new PatientNoteData();
			nt.setCodeTypeId(item.getCodeTypeId());
			getPatientNotes().add(nt);
		}
		
		nt.setNotes(CommonUtils.emptyIfNull(nt.getNotes() != null ? nt.getNotes() + "," : nt.getNotes()) + notes);
	}

	/**
	 * Creates or overwrites an examination entry matched by code type and by the item label
	 * appearing in its notes. Empty notes delete the match instead, and empty notes with no match
	 * do nothing.
	 */
	public void addPatientExaminations(PrescItem item, String notes, String value1, String value2, String value3, String value4) {
		PatientNoteData nt = getExaminationS(item);
		
		if (TextUtils.isEmpty(notes) && nt != null) {
			getPatientNotes().remove(nt);
			return;
		}
			
		if(!TextUtils.isEmpty(notes)){
			if(nt == null) {
				nt = new PatientNoteData();
				nt.setCodeTypeId(item.getCodeTypeId());
				nt.setNotes(notes);
				nt.setValue1(CommonUtils.emptyIfNull(value1));
				nt.setValue2(CommonUtils.emptyIfNull(value2));
				nt.setValue3(CommonUtils.emptyIfNull(value3));
				nt.setValue4(CommonUtils.emptyIfNull(value4));
				getPatientNotes().add(nt);
			} else {
				nt.setCodeTypeId(item.getCodeTypeId());
				nt.setNotes(notes);
				nt.setValue1(CommonUtils.emptyIfNull(value1));
				nt.setValue2(CommonUtils.emptyIfNull(value2));
				nt.setValue3(CommonUtils.emptyIfNull(value3));
				nt.setValue4(CommonUtils.emptyIfNull(value4));
			}
		}
	}
		/**
		 * Unlike getNoteS, this also requires the note text to contain the item label, so several
		 * entries can share a code type and still be told apart.
		 */
		public PatientNoteData getExaminationS(PrescItem item) {
		for (PatientNoteData nt : getPatientNotes()) {
			if (nt.getCodeTypeId().equals(item.getCodeTypeId())
					&& nt.getNotes().contains(item.getLbl()))
				return nt;
		}
	
		return null;
	}
	/**
	 * Uses the same lookup as addPatientNotes but replaces the text rather than appending to it;
	 * empty text deletes the existing note.
	 */
	public void EditPatientNotes(PrescItem item, String notes) {
		PatientNoteData nt = getNoteS(item);
		
		if(TextUtils.isEmpty(notes) && nt != null) {
			getPatientNotes().remove(nt);
			return;
		}
			
		if(!TextUtils.isEmpty(notes)){
			if(nt == null) {
				nt = new PatientNoteData();
				nt.setCodeTypeId(item.getCodeTypeId());
				getPatientNotes().add(nt);
			}
			nt.setNotes(""+notes);
		}
		}

	/**
	 * Appends comma-separated text to the item's prescription note, creating the note when it is
	 * absent; empty text removes it. The list is sorted right after each insert or removal, before
	 * the new note's text is set.
	 */
	public void addPrescNotes(PrescItem item, String notes) {
		PrescNotesBean nt = getNote(item);
		
		if(TextUtils.isEmpty(notes) && nt != null) {
			getPrescNotes().remove(nt);
			Collections.sort(getPrescNotes());
			return;
		}
			
		if(!TextUtils.isEmpty(notes)){
			if(nt == null) {
				nt = new PrescNotesBean();
				nt.setItem(item);
				getPrescNotes().add(nt);
				Collections.sort(getPrescNotes());
			}
			
			nt.setNotes(CommonUtils.emptyIfNull(nt.getNotes() != null ? nt.getNotes() + "," : nt.getNotes()) + notes);
		}
		}
	
	/**
	 * Behaves like addPrescNotes but overwrites the note text instead of appending.
	 */
	public void EditPrescNotes(PrescItem item, String notes) {
		PrescNotesBean nt = getNote(item);
		
		if(TextUtils.isEmpty(notes) && nt != null) {
			getPrescNotes().remove(nt);
			Collections.sort(getPrescNotes());
			return;
		}
			
		if(!TextUtils.isEmpty(notes)){
			if(nt == null) {
				nt = new PrescNotesBean();
				nt.setItem(item);
				getPrescNotes().add(nt);
				Collections.sort(getPrescNotes());
			}
			
			nt.setNotes(""+notes);
		}
		}
	public NotesBean getNote(Integer itemId) {
		for (PrescNotesBean nt : getPrescNotes()) {
			if (nt.getItem().getId().equals(itemId))
				return nt;
		}
		return null;
	}
	
	public PrescNotesBean getNote(PrescItem item) {
		for (PrescNotesBean nt : getPrescNotes()) {
			if (nt.getItem().getId().equals(item.getId()))
				return nt;
		}
		return null;
	}
	/**
	 * Returns only the first note with the item's code type; getNoteVitals returns all of them.
	 */
	public PatientNoteData getNoteS(PrescItem item) {
		for (PatientNoteData nt : getPatientNotes()) {
			if (nt.getCodeTypeId().equals(item.getCodeTypeId()))
				return nt;
		}
		return null;
	}
	
	public List<PatientNoteData> getNoteVitals(PrescItem item) {
		
		List<PatientNoteData> nts = new ArrayList<PatientNoteData>();
		
		for (PatientNoteData nt : getPatientNotes()) {
			if (nt.getCodeTypeId().equals(item.getCodeTypeId())){
				nts.add(nt);
			}
		}
		return nts;
	}
	public List<PrescNotesBean> getPrescNotes() {
		return prescNotes;
	}
	
	/**
	 * A null list is stored as it is and skips sorting, so later calls to getPrescNotes return
	 * null.
	 */
	public void setPrescNotes(List<PrescNotesBean> prescNotes) {
		this.prescNotes = prescNotes;
		if(prescNotes == null) {
			return;
		}
		Collections.sort(this.prescNotes);
	}
	
	@Override
	public void dbBinding(ContentHolder vh) {
		vh.setTable("prescription");
		
		ContentValues v = vh.getValues();
		// Patient id is written as null when no patient detail is attached.
		v.put("patient_id", getPatientDetail() == null ? null : getPatientDetail().getId());
		v.put("remote_id", getRemoteId());
		v.put("location_id", getLocationId());
		v.put("visit_date", super.formatDate(getVisitDate()));
		v.put("visit_time", CommonUtils.emptyIfNull(getVisitTime()));
		v.put("followup_date", super.formatDate(getFollowupDate()));
	}
	
	public List<PrescMedicine> getPrescMedicines() {
		return prescMedicines;
	}
	
	public void setPrescMedicines(List<PrescMedicine> prescMedicines) {
		this.prescMedicines = prescMedicines;
	}
	
	/**
	 * Walks the medicines until one has a medicine id equal to medId. A null list, an empty list
	 * or no match returns null.
	 */
	public PrescMedicine getMedicine(int medId) {
		PrescMedicine m = null;
		if(prescMedicines != null){
			java.util.Iterator iterator = prescMedicines.iterator();
			do
			{
				if(!iterator.hasNext())
					return null;
				m = (PrescMedicine)iterator.next();
			} while(m.getMedicine().getId().intValue() != medId);
			return m;
		} else
		{
			return null;
		}
	}
	
	/**
	 * Removing first keeps one entry per medicine id; a replaced medicine moves to the end of the
	 * list.
	 */
	public void addMedicine(PrescMedicine m) {
		removeMedicine(m);
		prescMedicines.add(m);
	}
	
	public void removeMedicine(PrescMedicine m) {
		for (java.util.Iterator<PrescMedicine> iter = prescMedicines.iterator(); iter.hasNext();){
			PrescMedicine pm = iter.next();
			if(pm.getMedicine().getId().equals(m.getMedicine().getId())){
				iter.remove();
				break;
			}
		}
	}
	
	/**
	 * True only when there are no medicines and no prescription notes, and a reference is present
	 * whose fees are zero; a missing reference makes it false.
	 */
	public boolean isEmpty() {
		return getPrescMedicines().isEmpty() && getPrescNotes().isEmpty() && getReference() != null && getReference().getFees().intValue() == 0;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The date and patient header line is written only when both are present; one line per
		// medicine follows.
		if(getVisitDate() != null && getPatientDetail() != null){
			sb.append(CommonUtils.formatDate(getVisitDate())).append(" ");
			sb.append(getPatientDetail().toString()).append("\n");
		}
		for (PrescMedicine m : prescMedicines) {
			sb.append(m.toString()).append("\n");
		}
		return sb.toString();
	}
	
	@SuppressWarnings("rawtypes")
	public String getReferenceDetail() {
		Collection lst = getPrescNotes();
		if(lst == null || lst.isEmpty()) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		for (Iterator iterator = lst.iterator(); iterator.hasNext();) {
			NotesBean val = (NotesBean) iterator.next();
			if(val.getItem().getLbl().toUpperCase().startsWith("INV")){
				if(sb.length() > 0) {
					sb.append(",");
				}
				
				sb.append(val.getNotes());
			}
		}
		return sb.toString();
	}

	public String getVisitHistory() {
		return visitHistory;
	}

	public void setVisitHistory(String visitHistory) {
		this.visitHistory = visitHistory;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getBp1() {
		return bp1;
	}

	public void setBp1(Integer bp1) {
		this.bp1 = bp1;
	}

	public Integer getBp2() {
		return bp2;
	}

	public void setBp2(Integer bp2) {
		this.bp2 = bp2;
	}

	/**
	 * Reads vitals from a template by its name. Weight needs a first parameter with postfix "kg"
	 * and height needs one with "cm". BP needs at least two parameters: the first goes to bp1 and
	 * the second to bp2. A template with no parameters changes nothing.
	 */
	public void assignFromTemplate(Template t) {
		if(t == null || t.getParams() == null || t.getParams().isEmpty()) {
			return;
		}
		
		TmplParam p1 = t.getParams().get(0);
		if(t.getName().equalsIgnoreCase("weight") && p1.getPostFix().trim().equalsIgnoreCase("kg")) {
			setWeight(CommonUtils.asInt(p1.getValue(), null));
		} else if(t.getName().equalsIgnoreCase("height") && p1.getPostFix().trim().equalsIgnoreCase("cm")){
			setHeight(CommonUtils.asInt(p1.getValue(), null));
		} else if(t.getName().equalsIgnoreCase("BP") && t.getParams().size() >= 2) {
			setBp1(CommonUtils.asInt(p1.getValue(), null));
			TmplParam p2 = t.getParams().get(1);
			setBp2(CommonUtils.asInt(p2.getValue(), null));
		}
	}
	        
	public void removeNote(PatientNoteData patientNote) {
		if(patientNote == null || patientNote == null) {
			return;
		}
		
		patientNotes.remove(patientNote);
	}
}
