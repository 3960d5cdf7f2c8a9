/*
 * Builds a patient's medical-history PDF through the inherited ReportBuilder print calls.
 * buildReport takes the record id list and the item filters from the ReportParam and prints the
 * patient heading once. It then walks the ids in the order given, loading each one from the
 * activity's database service as either a patient record or a prescription. Each visit prints a
 * date line, then its body, then a rule. All printing sits between start() and finish().
 */
package com.garvitro.rxtab.export;

import android.text.TextUtils;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.NotesBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PatientNotes;
import com.garvitro.rxtab.model.PatientRecordBean;
import com.garvitro.rxtab.model.PatientRecordIds;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PatientHistoryReportBuilder extends ReportBuilder {

    /**
     * The activity supplies the database service for every lookup and the context used to format
     * display dates.
     */
    AbstractActivity context;

    public PatientHistoryReportBuilder(PDFContext io, AbstractActivity context) throws Exception {
        // These are the same fixed page settings that the receipt and reference reports use; only
        // PrescriptionBuilder takes margins from print settings.
        super(io, 1.0, 0.5, 0.7, 0.5, 10);
        this.context = context;
    }

    public void buildReport(ReportParam param) throws Exception {
        // The casts are unchecked, so a wrong element type shows up only when the elements are
        // used. A null filter list throws at the sort, before start() runs.
        List<PatientRecordIds> ids = (List<PatientRecordIds>) param.getExtra("ids");
        List<PrescItem> filters = (List<PrescItem>) param.getExtra("filter");
        // Sorting uses PrescItem's natural order and changes the caller's list in place. This
        // order is the section order for every prescription visit.
        Collections.sort(filters);
        start();
        PatientBean patient = context.getDbService().findPatientById(param.getSelected());
        printPatientDetail(patient);
        for (PatientRecordIds id : ids) {

            // Only the type "R" loads a patient record. Any other type, null included, is loaded
            // as a prescription id, and its date line prints in normal weight instead of bold.
            if ("R".equals(id.getType())) {
                PatientRecordBean bean = context.getDbService().findPatientRecord(id.getId());
                print("Visit Date :" + CommonUtils.formatDateForDisplay(context, bean.getVisitDate()) + "  " + CommonUtils.convertToAmPm(CommonUtils.asLong(bean.getVisitTime())), 0, STYLE.BOLD);
                newLine();
                writePatientRecord(bean, filters);
            } else {
                PrescriptionBean bean = context.getDbService().findPrescriptionById(id.getId());
                print("Visit Date :" + CommonUtils.formatDateForDisplay(context, bean.getVisitDate()) + "  " + CommonUtils.convertToAmPm(CommonUtils.asLong(bean.getVisitTime())), 0, STYLE.NORMAL);
                newLine();
                // Referral lines print before the filtered sections, so they sit directly under
                // the visit date.
                printReference(bean);
                writePrescription(bean, filters);
            }
            // The blank line, rule and blank line follow every visit, the last one included.
            newLine();
            printLine(true);
            newLine();
        }
        finish();
    }

    /**
     * Sections print in filter order. RX prints the medicine list, FU prints the follow-up date,
     * and a note-type item prints that item's note. Other item kinds print nothing, and an item
     * listed twice prints twice.
     */
    private void writePrescription(PrescriptionBean bean, List<PrescItem> filters) throws Exception {
        for (PrescItem itm : filters) {
            if (PrescItemType.RX.equals(itm.getItemType())) {
                printMedicines(bean);
            } else if (PrescItemType.FU.equals(itm.getItemType())) {
                printFollowup(bean.getFollowupDate());
            } else if (itm.isNoteType()) {
                // The prescription screen keeps its notes in patient_notes, the pad in presc_notes:
                // both print, every vitals note of the item joined into its one note.
                for (PatientNoteData n : bean.getNoteVitals(itm)) {
                    // addPrescNotes changes the loaded bean, so the vitals text is already merged
                    // when getNote reads the note on the next line.
                    bean.addPrescNotes(itm, n.getNotes());
                }
                NotesBean note = bean.getNote(itm);
                // An item that still has no note after merging prints no label at all.
                if (note != null)
                    printNotes(note);
            }
        }
    }

    /**
     * Every note of the record prints in stored order. The filter list is not read here, so record
     * visits are not narrowed by it.
     */
    private void writePatientRecord(PatientRecordBean bean, List<PrescItem> filters) throws Exception {
        for (PatientNotes n : bean.getPrescNotes()) {
            printNotes(n);
        }
    }

    /**
     * The patient bean must be non-null. Null fields print as empty text through emptyIfNull.
     */
    private void printPatientDetail(PatientBean bean) throws Exception {
        print("Medical History for :", 2, STYLE.NORMAL);
        print(" : " + bean.getName(), 4, STYLE.BOLD, 18);
        // The report date is the device's current date when the report is built.
        print("Report Date :" + CommonUtils.formatDateForDisplay(context, Calendar.getInstance().getTime()), 0, STYLE.NORMAL);
        newLine();

        print("Patient No", 0);
        print(" : " + CommonUtils.toString(bean.getId()), 2, STYLE.NORMAL);
        print("SEX:" + CommonUtils.emptyIfNull(bean.getSex()).toUpperCase(), 4);
        print("AGE:" + CommonUtils.emptyIfNull(bean.getAge()), 6);
        if (bean.getDob() != null) {
            print("DATE OF BIRTH:" + CommonUtils.formatDate(bean.getDob()), 8);
        }
        newLine();

        String address = CommonUtils.emptyIfNull(bean.getAddress());
        String contact = CommonUtils.emptyIfNull(bean.getContactNo());
        print("ADDRESS: " + address, 0);
        print("CONTACT: " + contact, 6);

        newLine();

        String bloodGroup = CommonUtils.emptyIfNull(bean.getBloodGroup());
        String email = CommonUtils.emptyIfNull(bean.getEmail());
        // line records whether either optional field printed, so the row is ended only when
        // something was written on it.
        boolean line = false;
        if (!TextUtils.isEmpty(bloodGroup)) {
            print("BLOOD GROUP: " + bloodGroup, 0);
            line = true;
        }
        if (!TextUtils.isEmpty(email)) {
            print("EMAIL: " + email.toLowerCase(), 6);
            line = true;
        }
        if (line)
            newLine();
    }

    /**
     * Follows the same rule: the row ends only if at least one referral printed. A null reference
     * prints nothing.
     */
    private void printReference(PrescriptionBean bean) throws Exception {
        boolean line = false;
        if (bean.getReference() != null && !TextUtils.isEmpty(bean.getReference().getRefFrom())) {
            print("REF BY: " + bean.getReference().getRefFrom().toUpperCase(), 0);
            line = true;
        }
        if (bean.getReference() != null && !TextUtils.isEmpty(bean.getReference().getRefTo())) {
            print("REF TO: " + bean.getReference().getRefTo().toUpperCase(), 6);
            line = true;
        }
        if (line)
            newLine();
    }


    /**
     * A null or empty list prints nothing, not even the Rx heading. Numbering starts at 1. Each
     * medicine uses the first two strings from buildInstruction: the first after the number, the
     * second on the next line at offset 0.6.
     */
    private void printMedicines(PrescriptionBean bean) throws Exception {
        if (bean.getPrescMedicines() == null || bean.getPrescMedicines().isEmpty())
            return;
        int count = 0;
        halfLine();
        print("Rx:", 0, STYLE.BOLD);
        newLine();
        for (PrescMedicine m : bean.getPrescMedicines()) {
            count++;
            String[] text = PrescriptionViewHelper.buildInstruction(m);
            print(count + ". " + text[0], 0);
            newLine();
            print(text[1], 0.6);
            newLine();
        }
    }

    /**
     * Two blank lines set the follow-up apart from the section above. A null date prints nothing.
     */
    private void printFollowup(Date followupDate) throws Exception {
        if (followupDate != null) {
            newLine();
            newLine();
            print(" Follow Up on " + CommonUtils.formatDate(followupDate), 0, STYLE.ITALIC);
            newLine();
        }
    }

    /**
     * The bold label always prints, even when the note's text is null.
     */
    private void printNotes(NotesBean note) throws Exception {
        if (note == null)
            return;
        halfLine();
        String lbl = note.getItem().getLbl();
        print(lbl + ":", 0, STYLE.BOLD);
        newLine();
        if (note.getNotes() != null) {
            // split drops trailing empty strings, so "a\n\n" yields the single line "a". A
            // 70-character line prints whole; a 71-character line goes through splitByLength.
            String[] tokens = note.getNotes().split("\n");
            for (String s : tokens) {
                // wrap long lines at 70 characters
                if (s.length() > 70) {
                    String[] split = CommonUtils.splitByLength(s, 70);
                    for (String s1 : split) {
                        print(s1, 0);
                        newLine();
                    }
                } else {
                    print(s, 0);
                    newLine();
                }
            }
        }
    }
}
