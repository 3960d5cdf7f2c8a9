/*
 * Renders one prescription to PDF, with the top and left margins taken from the PrintParam.
 * writePrescription opens the document and prints the patient heading and the follow-up date. Next
 * come the notes from query 1 and the pad notes with item order up to 10, then the medicine list.
 * Last come the notes from query 2 and the remaining pad notes, and the document is closed.
 * Exceptions are logged and shown in an error dialog instead of being thrown. The context must be
 * an AbstractActivity, because the note queries and label lookups cast it.
 */
package com.garvitro.rxtab.export;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.model.NotesBean;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescNotesBean;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.PrintParam;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrescriptionBuilder extends ReportBuilder {

    private final Context context;
    /**
     * Supplies the margins in the constructor and the print order that printPatientNotes uses to
     * decide which labels appear.
     */
    private final PrintParam param;

    public PrescriptionBuilder(PDFContext io, Context context, PrintParam param) throws Exception {
        // Only the top and left margins vary; the other page values are fixed.
        super(io, param.getTopMargin(), 1, param.getLeftMargin(), 1, 10);
        this.context = context;
        this.param = param;
    }

    public void buildPdf(final PrescriptionBean bean) {

        try {
            writePrescription(context, bean, param);
        } catch (Exception e) {
            Log.e("Pdf", "Failed to generate pdf ", e);
            AbstractDialog.showError(context, "Error", "Failed to generate pdf " + e.getMessage());
        }
    }

    /**
     * The context must be an AbstractActivity (the prescription screen or the pad's patient
     * screen) because the note queries cast it.
     */
    private void writePrescription(Context context, final PrescriptionBean bean, PrintParam param) throws Exception {
        try {
            start();
            // internalRx is always false here, so medicines flagged internal are left out of the
            // printed list.
            boolean internalRx = false;


            printPatientDetail(bean);
            printFollowup(bean.getFollowupDate());
            // A non-AbstractActivity context throws ClassCastException at this cast. The handler
            // below catches and reports it after start() has already run.
            printPatientNotes(((AbstractActivity) context).getDbService().getPatientNoteDataByOrder(bean.getPatientDetail().getId(), bean.getVisitDate(), 1));
            printPrescNotes(bean, true);
            printMedicines(bean, internalRx);
            printPatientNotes(((AbstractActivity) context).getDbService().getPatientNoteDataByOrder(bean.getPatientDetail().getId(), bean.getVisitDate(), 2));
            printPrescNotes(bean, false);

            finish();

        } catch (Exception ex) {
            Log.e("Pdf", "Failed to generate pdf " + ex.getMessage(), ex);
            AbstractDialog.showError(context, "Error", "Failed to generate pdf " + ex.getMessage());
        }
    }

    /**
     * The visit date prints first, then the upper-cased name at size 16 with its registration
     * number, then the rows for sex, age and optional date of birth, address and contact, blood
     * group and email, and referrals. Sex is shown through toGenederDisplay.
     */
    private void printPatientDetail(PrescriptionBean bean) throws Exception {
        print("DATE: " + CommonUtils.formatDate(bean.getVisitDate()), 7, STYLE.BOLD);
        newLine();

        print("PATIENT NAME:", 0, STYLE.NORMAL);
        print(CommonUtils.emptyIfNull(bean.getPatientDetail().getName()).toUpperCase(), 2, STYLE.NORMAL, 16);
        print("Reg No: " + CommonUtils.toString(bean.getPatientDetail().getId()), 7, STYLE.NORMAL);
        String sex = "", age = "";
        if (bean.getPatientDetail() != null) {
            sex = CommonUtils.emptyIfNull(bean.getPatientDetail().getSex()).toUpperCase();
        }
        if (bean.getPatientDetail() != null) {
            age = CommonUtils.emptyIfNull(bean.getPatientDetail().getAge());
        }
        newLine();

        print("SEX:  " + CommonUtils.toGenederDisplay(sex), 0);
        print("AGE: " + age, 2);
        if (bean.getPatientDetail().getDob() != null) {
            print("DATE OF BIRTH:" + CommonUtils.formatDate(bean.getPatientDetail().getDob()), 7);
        }
        newLine();

        String address = "", contact = "";
        if (bean.getPatientDetail() != null) {
            address = CommonUtils.emptyIfNull(bean.getPatientDetail().getAddress());
        }
        if (bean.getPatientDetail() != null) {
            contact = CommonUtils.emptyIfNull(bean.getPatientDetail().getContactNo());
        }
        print("ADDRESS: " + address, 0);
        print("CONTACT: " + contact, 7);
        newLine();

        String bloodGroup = "", email = "";
        if (bean.getPatientDetail() != null) {
            bloodGroup = CommonUtils.emptyIfNull(bean.getPatientDetail().getBloodGroup());
        }
        if (bean.getPatientDetail() != null) {
            email = CommonUtils.emptyIfNull(bean.getPatientDetail().getEmail());
        }
        // line ends the blood group and email row only if one of them printed.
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
        // Unlike the row above, the referral row always ends with newLine, so a blank row appears
        // when neither referral is set.
        if (bean.getReference() != null && !TextUtils.isEmpty(bean.getReference().getRefFrom())) {
            print("REF BY: " + bean.getReference().getRefFrom().toUpperCase(), 0);

        }

        if (bean.getReference() != null && !TextUtils.isEmpty(bean.getReference().getRefTo())) {
            print("REF TO: " + bean.getReference().getRefTo().toUpperCase(), 6);
        }
        newLine();
    }

    /**
     * Only a null list returns early. An empty list still prints the Rx heading. Skipped internal
     * medicines take no number, so A, B (internal), C print as "1. A" and "2. C". The second
     * instruction line is italic here.
     */
    private void printMedicines(PrescriptionBean bean, boolean printInternal) throws Exception {
        if (bean.getPrescMedicines() == null)
            return;
        int count = 0;
        halfLine();
        print("Rx", 0, STYLE.BOLD);
        newLine();

        for (PrescMedicine m : bean.getPrescMedicines()) {
            if (m.getMedicine().isInternal() && !printInternal) {
                continue;
            }
            count++;
            String[] text = PrescriptionViewHelper.buildInstruction(m);
            print(count + ". " + text[0], 0);
            newLine();
            print(text[1], 0.6, STYLE.ITALIC);
            newLine();
        }
    }


    /**
     * Prints nothing unless both the note and its text are non-null. Each line prints bold at
     * offset 1 without wrapping at 70.
     */
    private void printRemark(NotesBean note) throws Exception {
        if ((note != null) && note.getNotes() != null) {
            String lbl = note.getItem().getLbl();
            print(lbl + ":", 0, STYLE.BOLD);
            newLine();
            String[] tokens = note.getNotes().split("\n");
            for (String s : tokens) {
                print(s, 1, STYLE.BOLD);
                newLine();
            }

        }
    }

    private void printFollowup(Date followupDate) throws Exception {
        if ((followupDate != null)) {
            newLine();
            newLine();
            print(" Follow Up on " + CommonUtils.formatDate(followupDate), 0, STYLE.ITALIC);
            newLine();
        }
    }


    /**
     * Builds one text per label, keyed by the label loadPrescNoteItemsBycode returns for each
     * note's code type id. The LinkedHashMap keeps first-seen label order. For most codes, a later
     * note with the same label replaces the earlier text.
     */
    private void printPatientNotes(List<PatientNoteData> notes) throws Exception {
        Map<String, StringBuilder> map = new LinkedHashMap<>();
        List<PatientNoteData> pNote = notes;
        map.clear();
        StringBuilder strB;
        for (PatientNoteData pNb : pNote) {
            strB = new StringBuilder();
            strB.append(pNb.getNotes());
            if (pNb.getCodeTypeId() != null) {
                // notes of code 108004 are joined under a single label
                if (pNb.getCodeTypeId().intValue() == 108004) {
                    StringBuilder sb = map.get(((AbstractActivity) context).getDbService().loadPrescNoteItemsBycode(108004));
                    if (sb != null) {
                        // Example: the notes "BP 120" then "P 80" become "BP 120, P 80 ". The
                        // comma split below then prints "BP 120" and " P 80 " on separate lines.
                        sb.append(", " + strB + " ");
                        map.put(((AbstractActivity) context).getDbService().loadPrescNoteItemsBycode(pNb.getCodeTypeId()), sb);
                    } else
                        map.put(((AbstractActivity) context).getDbService().loadPrescNoteItemsBycode(pNb.getCodeTypeId()), strB);

                } else
                    map.put(((AbstractActivity) context).getDbService().loadPrescNoteItemsBycode(pNb.getCodeTypeId()), strB);


            } else
                map.put(((AbstractActivity) context).getDbService().loadPrescNoteItemsBycode(pNb.getCodeTypeId()), strB);
        }
        for (Map.Entry<String, StringBuilder> entry : map.entrySet()) {
            halfLine();
            String lbl = entry.getKey();
            // A label prints only if some print setting's toString contains it as a substring. A
            // label matching two settings prints twice, and one matching none prints nothing,
            // although halfLine has already run for it.
            for (PrintParam.PrintSetting s : param.getPrintOrder()) {
                if (s.toString().contains(lbl)) {
                    print(lbl + ":", 0, STYLE.BOLD);
                    newLine();
                    // Splitting on "," also breaks a single note at any comma inside its own text.
                    List<String> myList = new ArrayList<String>(Arrays.asList(entry.getValue().toString().split(",")));

                    for (String s1 : myList) {
                        print(s1, 0);
                        newLine();
                    }
                }
            }
        }
    }


    /**
     * The pad's notes (presc_notes), split around the Rx block by item order as the patient notes
     * are.
     */
    private void printPrescNotes(PrescriptionBean bean, boolean aboveRx) throws Exception {
        for (PrescNotesBean n : bean.getPrescNotes()) {
            // Item order 10 prints in the aboveRx call and order 11 in the other. Because the two
            // calls take opposite values, each pad note prints exactly once.
            if ((n.getItem().getOrder() <= 10) == aboveRx) {
                printNotes(n);
            }
        }
    }

    /**
     * Uses the same layout as the history report: a bold label, then each text line, with lines
     * longer than 70 characters passed through splitByLength.
     */
    private void printNotes(NotesBean note) throws Exception {
        if (note == null)
            return;
        halfLine();
        String lbl = note.getItem().getLbl();
        print(lbl + ":", 0, STYLE.BOLD);
        newLine();
        if (note.getNotes() != null) {
            // Trailing empty lines are dropped by split, so a note ending in "\n" adds no blank
            // row.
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
