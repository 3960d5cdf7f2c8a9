/*
 * Describes a named treatment plan with an active flag, a company id, a remote id and three lists:
 * prescribed medicines, plan services and patient notes. dbBinding writes only the scalar columns
 * to "treatment_plan". The notes list is maintained by addPatientNotes, which appends text;
 * addTreatmentNotes, which always adds a note; and EditPatientNotes, which replaces text. Each
 * finds its note by the PrescItem's code type id through getNoteS or getNoteSEdit. The getters
 * return the live lists, so callers share and change this bean's state.
 */
package com.garvitro.rxtab.model;

import android.text.TextUtils;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TreatmentPlanBean extends BasicBean {

	private boolean active;
	private Integer remoteId;
	private Integer companyId;
	private String name;
	private String tag;
	List<TreatmentMedicine> prescribedMedicines = new ArrayList<TreatmentMedicine>();
	List<PlanServicesBean> planServicesBean = new ArrayList<PlanServicesBean>();
	private List<TreatmentNotesBean> patientNotes = new ArrayList<TreatmentNotesBean>();

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public List<TreatmentNotesBean> getPatientNotes() {
		return patientNotes;
	}

	public void setPatientNotes(List<TreatmentNotesBean> patientNotes) {
		this.patientNotes = patientNotes;
	}

	public List<TreatmentMedicine> getPrescribedMedicines() {
		return prescribedMedicines;
	}

	public void setPrescribedMedicines(
			List<TreatmentMedicine> prescribedMedicines) {
		this.prescribedMedicines = prescribedMedicines;
	}

	public List<PlanServicesBean> getPlanServicesBean() {
		return planServicesBean;
	}

	public void setPlanServicesBean(List<PlanServicesBean> planServicesBean) {
		this.planServicesBean = planServicesBean;
	}

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("treatment_plan");
		holder.getValues().put("remote_id", getRemoteId());
		holder.getValues().put("company_id", getCompanyId());
		holder.getValues().put("name", getName());
		holder.getValues().put("tag", getTag());
		// The flag is stored as the integer 1 or 0, not as a boolean value.
		holder.getValues().put("active", isActive() ? 1 : 0);
	}

	public void addPlanService(PlanServicesBean rtm) {
		// setPlanServicesBean can leave the field null, so a fresh list is created before the
		// first service is added.
		if (planServicesBean == null) {
			planServicesBean = new ArrayList<PlanServicesBean>();
			planServicesBean.add(rtm);
		} else {
			planServicesBean.add(rtm);
		}

	}
	
	public void addPatientNotes(PrescItem item, String noteTxt) {
		TreatmentNotesBean note = getNoteS(item);
    	
    	 // Empty text removes the first note found with this code type, if there is one. Non-empty
    	 // text either creates that note or extends it.
    	 if (TextUtils.isEmpty(noteTxt) && note != null) {
    		getPatientNotes().remove(note);
    	} else if (!TextUtils.isEmpty(noteTxt)) {
    		if (note == null) {
    			note = new TreatmentNotesBean();
    			note.setCodeTypeId(item.getCodeTypeId());
    			
    			getPatientNotes().add(note);
    		}
    		
    		// append to any existing note text, comma separated
    		String temp = note.getNotes();
    		// When a note already exists, a comma goes between the old text and the new one: notes
    		// "a" plus noteTxt "b" give "a,b". For a new note the text is null, and emptyIfNull
    		// handles that before noteTxt is added.
    		String temp2 = note.getNotes() != null ? temp + "," : temp;
    		temp2 = CommonUtils.emptyIfNull(temp2);
    		
    		temp2 += noteTxt;
    		
    		note.setNotes(temp2);
    	}
    }
	
	public void addTreatmentNotes(PrescItem item, String noteTxt) {
		// Unlike addPatientNotes, this method never looks for an existing note, so repeated calls
		// with the same code type add separate notes. Empty text is ignored.
		if (!TextUtils.isEmpty(noteTxt)) {
			TreatmentNotesBean note = new TreatmentNotesBean();
			note.setNotes(noteTxt);
			note.setCodeTypeId(item.getCodeTypeId());
			
			getPatientNotes().add(note);
		}
		
    }

	public TreatmentNotesBean getNoteS(PrescItem item) {
		for (TreatmentNotesBean p : getPatientNotes()) {
			// Returns the first note whose code type matches. This call throws on a stored note
			// whose code type id is null.
			if (p.getCodeTypeId().equals(item.getCodeTypeId())) {
				return p;
			}
		}
		return null;
	}
	public TreatmentNotesBean getNoteSEdit(PrescItem item, String oldNoteTxt) {
		for (TreatmentNotesBean p : getPatientNotes()) {
			if (p.getCodeTypeId().equals(item.getCodeTypeId())) {
				// Both the code type and the exact old text must match. A matching note with null
				// text throws here.
				if (p.getNotes().equals(oldNoteTxt))
					return p;
			}
		}
		return null;
	}
	

	public String toString() {
		return name;
	}

	public void EditPatientNotes(PrescItem item, String noteTxt,
			String oldNoteTxt) {
		// When the old text is not found, non-empty new text is added as a fresh note instead of
		// failing.
		TreatmentNotesBean note = getNoteSEdit(item, oldNoteTxt);

		if (TextUtils.isEmpty(noteTxt) && note != null) {
			getPatientNotes().remove(note);
		} else if (!TextUtils.isEmpty(noteTxt)) {
			if (note == null) {
				note = new TreatmentNotesBean();
				note.setCodeTypeId(item.getCodeTypeId());

				getPatientNotes().add(note);
			}

			// The text is replaced, not appended as in addPatientNotes. noteTxt is non-empty at
			// this point, so the result is simply a copy of it.
			note.setNotes("" + noteTxt);
		}
	}
}
