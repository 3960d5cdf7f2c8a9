/*
 * Prints a PDF of chosen prescriptions, one block per id. buildReport reads the "ids" and "filter"
 * extras and prints the shared header and today's date. For each id it loads the prescription
 * through the activity's database service. It prints patient details, referral, medicines,
 * follow-up and the notes for the filter's items, ending each block with a rule. Both extras must
 * be non-null lists: ids drives the outer loop and filter the notes loop.
 */
package com.garvitro.rxtab.export;

import android.text.TextUtils;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchResultReportBuilder extends ReportBuilder {

    AbstractActivity context;

    public SearchResultReportBuilder(PDFContext io, AbstractActivity context) throws Exception {
        // Margins are 1" top, 0.5" bottom, 0.7" left and 0.5" right, with the width split into ten
        // columns.
        super(io, 1.0, 0.5, 0.7, 0.5, 10);
        this.context = context;
    }


    public void buildReport(ReportParam param) throws Exception {
        List<Integer> ids=(List<Integer>)param.getExtra("ids");
        List<PrescItem> filter=(List<PrescItem>)param.getExtra("filter");
        start();
        TmplReportBuilder.printHeader(context, this);
        newLine();
        print("Report Date :"+CommonUtils.formatDateForDisplay(context,Calendar.getInstance().getTime()),0, STYLE.NORMAL);
        newLine();
        // Blocks follow the order of ids, a repeated id prints twice, and each id costs a separate
        // database lookup.
        for(Integer pk:ids){
            PrescriptionBean bean=context.getDbService().findPrescriptionById(pk);
            printPatientDetail(bean.getPatientDetail(),bean.getVisitDate());
            printReference(bean);
            writePrescription(bean, filter);
            newLine();
            printLine(true);
        }
        finish();
    }

    private void writePrescription(PrescriptionBean bean,List<PrescItem> filter) throws Exception {
        printMedicines(bean);
        printFollowup(bean.getFollowupDate());
        // Notes follow the filter's order, and filter items with no note on this prescription
        // print nothing.
        for(PrescItem itm:filter){
            PatientNoteData note=bean.getNoteS(itm);
            if(note!=null){
                printNotes(note);
            }
        }
    }


    private void printPatientDetail(PatientBean bean,Date date) throws Exception {
        print("Visit Date:",0, STYLE.NORMAL);
        print(CommonUtils.formatDateForDisplay(context,date),1.3, STYLE.BOLD);
        print("PATIENT:",3, STYLE.NORMAL);
        // The name wraps every 18 characters, and the wrapped rows push the following newLine
        // further down through extraLine.
        print(bean.getName(),4, STYLE.BOLD,18);
        print("Patient No :" + CommonUtils.toString(bean.getId()),8);
        newLine();
        print("SEX:"+CommonUtils.emptyIfNull(bean.getSex()).toUpperCase(),0);
        print("AGE:"+CommonUtils.emptyIfNull(bean.getAge()),2);
        // Date of birth prints only when set, while sex and age are always printed.
        if(bean.getDob()!=null){
            print("DATE OF BIRTH:"+CommonUtils.formatDate(bean.getDob()),4);
        }
        newLine();
        String address=CommonUtils.emptyIfNull(bean.getAddress());
        String contact=CommonUtils.emptyIfNull(bean.getContactNo());
        print("ADDRESS: "+address,0);
        print("CONTACT: "+contact,6);
        newLine();
        String bloodGrp=CommonUtils.emptyIfNull(bean.getBloodGroup());
        String email=CommonUtils.emptyIfNull(bean.getEmail());
        // Adds a line feed only if blood group or email was printed, so no blank row appears when
        // both are empty.
        boolean line=false;
        if(!TextUtils.isEmpty(bloodGrp)){
            print("BLOOD GROUP: "+bloodGrp,0);
            line=true;
        }
        if(!TextUtils.isEmpty(email)){
            print("EMAIL: "+email.toLowerCase(),6);
            line=true;
        }
        if(line){
            newLine();
        }
    }

    private void printReference(PrescriptionBean bean) throws Exception {
        boolean line=false;
        // Referred-from text goes in column 0 and referred-to text in column 6 on the same row; a
        // null reference prints neither.
        if (bean.getReference()!=null && !TextUtils.isEmpty(bean.getReference().getRefFrom())) {
            print("REF BY: " + bean.getReference().getRefFrom().toUpperCase(), 0.0);
            line = true;
        }
        if (bean.getReference() !=null && !TextUtils.isEmpty(bean.getReference().getRefTo())) {
            print("REF TO: " + bean.getReference().getRefTo().toUpperCase(), 6.0);
            line = true;
        }
        if (line) {
            newLine();
        }
    }

    private void printMedicines(PrescriptionBean bean) throws Exception {
        // A null or empty medicine list skips the whole Rx section. Medicines are numbered from 1,
        // with the instruction's first part on the numbered row and the second part on the next
        // row, indented to column 0.6.
        if(bean.getPrescMedicines() !=null && ! bean.getPrescMedicines().isEmpty()){
            int count=0;
            halfLine();
            print("Rx:",0, STYLE.BOLD);
            newLine();
            for(PrescMedicine m:bean.getPrescMedicines()){
                count++;
                String[] text= PrescriptionViewHelper.buildInstruction(m);
                print(count+". "+text[0],0);
                newLine();
                print(text[1],0.6);
                newLine();
            }
        }
    }

    private void printFollowup(Date date) throws Exception {
        if(date!=null){
            newLine();
            // Two line feeds leave a blank line before the follow-up. A line feed follows it, so
            // the next output starts below it.
            newLine();
            print(" Follow Up on "+CommonUtils.formatDate(date),0, STYLE.ITALIC);
            newLine();
        }
    }

    private void printNotes(PatientNoteData note) throws Exception {
        if(note!=null){
            halfLine();
            // The heading is the label the database service returns for the note's code type id.
            String context1 =context.getDbService().loadPrescNoteItemsBycode(note.getCodeTypeId());
            print(context1+":",0, STYLE.BOLD);
            newLine();
            if(note.getNotes()!=null){
                // The note text is split on commas, one piece per row, and any piece longer than
                // 70 characters is split again by splitByLength with 70.
                String[] notes=note.getNotes().split(",");
                for(String n:notes){
                    if(n.length()>70){
                        String[] strs=CommonUtils.splitByLength(n, 70);
                        for(String s:strs){
                            print(s,0);
                            newLine();
                        }
                    }else{
                        print(n,0);
                        newLine();
                    }
                }
            }
        }
    }
}
