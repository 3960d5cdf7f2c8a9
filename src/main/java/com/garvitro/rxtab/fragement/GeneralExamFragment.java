/*
 * Edits the general-examination part of the current prescription through a TemplateView. On
 * creation, init() loads the stored templates for code type 108004, keeps the valid ones, and
 * attaches them to the view. If the current bean has patient notes, bindView() then fills the view
 * from that code type's notes. save() reads the filled templates back and records each non-empty
 * one on the current PrescriptionBean from the host PrescriptionActivity, the state this fragment
 * shares with the rest of the prescription screen.
 */
package com.garvitro.rxtab.fragement;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.garvitro.android.util.CommonUtils;
import org.apache.commons.lang.StringUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.view.TemplateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralExamFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * Only templates that parse and report isValid() are kept, in the order the database returns
     * them.
     */
    private final List<Template> tmpls = new ArrayList<Template>();
    List<PrescItem> items;
    PatientNoteData patientNote;
    PrescItem pitem;
    Map<String, StringBuilder> map = new HashMap<String, StringBuilder>();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        items = getPrescItemList();
        // Keeps the last item labelled "General Examination"; pitem stays null when none matches.
        for (PrescItem pI : items) {
            if (pI.getLbl().equals("General Examination")) {

                pitem = pI;
            }
        }
        // init() must run before bindView(), because bindView() sets values on the templates that
        // init() attaches to the view.
        init();
        if (getPrescriptionActivity().getCurrentBean().getPatientNotes().size() > 0) {
            bindView(getPrescriptionActivity().getCurrentBean());
        }
    }
    protected int getResourceId() {
        return R.layout.general_examination_fragment;
    }

     private void init() {
         PrescItem Pitm = new PrescItem();
         // The same code type id filters notes in bindView() and tags new entries in bindModel().
         Pitm.setCodeTypeId(108004);
        Button btnChart = new Button(getActivity());
        btnChart.setBackgroundColor(Color.TRANSPARENT);
        btnChart.setId(R.id.btnChart);
        btnChart.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chart, 0);
        btnChart.setOnClickListener(this);
        TemplateView tmplView = (TemplateView) getView().findViewById(R.id.gElay);
        if (Pitm != null) {
                List<RxItemTmpl> lst = getDbService().findPrescItemListBycode(Pitm.getCodeTypeId());
                for (RxItemTmpl itm : lst) {
                    // Each stored template string is parsed; entries that yield null or an invalid
                    // template are skipped.
                    Template t = Template.create((itm.getTemplate()));
                    if (t != null && t.isValid())
                        tmpls.add(t);
                }
            }
            List<String> templates = new ArrayList<String>();
            for (Template t : tmpls) {
                templates.add(t.toString());
            }
            tmplView.attach(templates);
        }

    public List<PrescItem> getPrescItemList() {
        return getDbService().loadPrescNoteItemsGE();
    }

    public PrescriptionActivity getPrescriptionActivity() {
        return (PrescriptionActivity) getAapiActivity();
    }

     public void bindView(PrescriptionBean bean) {
         List<PatientNoteData> notes = bean.getPatientNotes();
         TemplateView editView = (TemplateView) getView().findViewById(R.id.gElay);
        // A null list resets the view, while an empty list leaves it unchanged because of the size
        // check below.
        if (notes == null) {
            editView.reset();
        } else {
            StringBuilder sb=new StringBuilder();
            if(notes!=null&&notes.size()>0){
                for(PatientNoteData pnb:notes){
                    // Only notes with code type 108004 are joined, with " , " between them, and
                    // empty notes are skipped.
                    if(pnb.getCodeTypeId() ==108004){
                        String v=pnb.getNotes();
                        if(!StringUtils.isEmpty(v) ){
                            if(sb.length() >0){
                                sb.append(" , ");
                            }
                            sb.append(v);
                        }
                    }
                }
                // Notes "A" and "B" join to "A , B" and split into "A " and " B", so the parts
                // keep their spaces, and a note that itself contains a comma becomes several
                // values.
                String[] values =sb.toString().split(",");
                editView.setValue(values);
            }

            }
    }


    protected void bindEditView(PatientNoteData patientNoteData) {
        TemplateView editView = (TemplateView) getView().findViewById(R.id.gElay);
        // A missing note or empty text resets the view; otherwise the note is split on commas just
        // as in bindView().
        if (patientNoteData == null || TextUtils.isEmpty(patientNoteData.getNotes()))
            editView.reset();
        else {
            String[] values = patientNoteData.getNotes().split(",");
            editView.setValue(values);
        }
    }

    @Override
    public boolean save() {
        TemplateView editView = (TemplateView) getView().findViewById(R.id.gElay);
        List<Template> values = editView.getValues();
        // When no template has values, nothing is written, so entries already on the bean stay as
        // they were.
        if(!values.isEmpty()){
            bindModel(values);
        }
        return true;
    }

    private void bindModel(List<Template> values) {
        StringBuilder sb=new StringBuilder();
        String value1=null;
        String value2=null;
        String value3=null;
        String value4=null;
        for(Template t: values){
            String v =t.toValueString();
            // value1 and value2 are cleared for each template; value3 and value4 are never
            // assigned and stay null.
            value1=null;
            value2=null;
            if(!TextUtils.isEmpty(v)){
                if(sb.length() >0){
                    sb.append(" , ");
                }
                // This runs before the bean's BP, height and weight getters are read below for the
                // same template.
                getPrescriptionActivity().getCurrentBean().assignFromTemplate(t);
                sb.append(v);
                PrescItem itm= new PrescItem();
                itm.setCodeTypeId(108004);
                itm.setLbl(t.getName());
                // Names are matched exactly and case-sensitively: BP supplies two values, HEIGHT
                // and WEIGHT one each, and any other name passes only the template text.
                if(t.getName().equals("BP")){
                    value1=CommonUtils.toString( getPrescriptionActivity().getCurrentBean().getBp1());
                    value2=CommonUtils.toString( getPrescriptionActivity().getCurrentBean().getBp2());
                }
                if(t.getName().equals("HEIGHT")){
                    value1=CommonUtils.toString( getPrescriptionActivity().getCurrentBean().getHeight());
                }
                if(t.getName().equals("WEIGHT")){
                    value1=CommonUtils.toString( getPrescriptionActivity().getCurrentBean().getWeight());
                }
                // Each template with a non-empty value string adds one examination entry to the
                // bean.
                getPrescriptionActivity().getCurrentBean().addPatientExaminations(itm, v,value1,value2,value3,value4);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
