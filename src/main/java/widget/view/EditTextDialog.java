/*
 * Shows one existing note in an editable text field so the user can change or delete it, then
 * writes the result back into the current bean of the hosting activity. The constructor that is
 * called picks the mode. Patient-note mode reads a comma-separated string from a PatientNoteData
 * and needs a PrescriptionActivity host. Treatment mode uses a TreatmentNotesBean and needs an
 * AddEditTreatmentActivity host. The yes button saves the edited text, and the no button deletes
 * the original note.
 */
package widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import org.apache.commons.lang.StringUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddEditTreatmentActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.TreatmentNotesBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditTextDialog extends Dialog implements
        android.view.View.OnClickListener, DialogInterface.OnDismissListener {

    public Activity c;
    public Dialog d;
    public Button yes, no;
    public String s;
    public EditText node;
    /**
     * Set only by the constructors; it decides whether the save and delete paths read pn or tn and
     * which activity type c is cast to.
     */
    boolean isTreatment = false;
    public PatientNoteData pn = new PatientNoteData();
    public PrescItem pI;
    public TreatmentNotesBean tn;

    /**
     * Patient-note mode: c must be a PrescriptionActivity, because saveSring casts it.
     */
    public EditTextDialog(Activity a, String note, PatientNoteData patientNotes,
                          PrescItem prescItem) {
        super(a);
        this.c = a;
        this.s = note;
        this.pn = patientNotes;
        this.pI = prescItem;
        this.isTreatment = false;
    }

    /**
     * Treatment mode: c must be an AddEditTreatmentActivity, because saveTreatmentSring and remove
     * cast it.
     */
    public EditTextDialog(Activity a, String note,
                          TreatmentNotesBean patientNotes, PrescItem item) {
        super(a);
        this.c = a;
        this.s = note;
        this.tn = patientNotes;
        this.pI = item;
        this.isTreatment = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edittext_dialog);
        node = (EditText) findViewById(R.id.txt_dia);
        yes = (Button) findViewById(R.id.btn_yes);
        no = (Button) findViewById(R.id.btn_no);
        node.setText("" + s);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    /**
     * Splits the stored notes on commas and finds the first entry equal to the trimmed original
     * note. It replaces that entry with the new text, appended at the end, or removes it when the
     * new text is empty. It then rejoins the list with commas. Example: notes "a,b,c", s "b", note
     * "x" gives "a,c,x". If no entry matches, the unchanged list is stored again.
     */
    public void saveSring(String note) {
        PrescriptionActivity presc = (PrescriptionActivity) c;

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the
        // remove and add calls below would throw on it.
        List<String> myList = new ArrayList<String>(
                this.isTreatment ? Arrays.asList(this.tn.getNotes()
                        .toString().split(",")) : Arrays
                        .asList(this.pn.getNotes().toString()
                                .split(",")));
        int i = 0;
        for (String item : myList) {
            if (StringUtils.equals
                    (item, "" + this.s.trim())) {
                // replace the original note with the edited one, or drop it when empty
                if (!StringUtils.isEmpty(note)) {
                    myList.remove(i);
                    myList.add(note);
                } else {
                    myList.remove(i);
                }
                // Stopping right after changing the list is required, because continuing the
                // for-each over a modified ArrayList throws ConcurrentModificationException.
                break;
            }
            i++;
        }

        StringBuilder sb = new StringBuilder();
        int h = 0;
        // A comma goes after every element except the last, so [a, c, x] becomes "a,c,x" with no
        // trailing separator.
        for (String mm : myList) {
            if (h < myList.size() - 1) {
                sb.append(mm + ",");
            } else {
                sb.append(mm + "");
            }
            h++;
        }

        // StringUtils.clean returns the trimmed string, or an empty string for null.
        String notes = StringUtils.clean(sb.toString());

        presc.getCurrentBean().EditPatientNotes(this.pI, notes.trim());
        dismiss();
    }

    public void saveTreatmentSring(String note) {
        AddEditTreatmentActivity presc = (AddEditTreatmentActivity) c;
        String notes = StringUtils.clean(note);
        // The original text s is passed along with the edited text so the bean receives both the
        // old and the new note.
        presc.getCurrentBean().EditPatientNotes(pI, notes.trim(),
                this.s);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                if (this.isTreatment) {
                    saveTreatmentSring(CommonUtils.getString(node));
                } else {
                    saveSring(CommonUtils.getString(node));
                }
                dismiss();
                break;
            case R.id.btn_no:
                if (this.isTreatment) {
                    // Matches on the original note, not the field's current text.
                    remove(this.s);
                } else {
                    // Clearing the field makes saveSring receive empty text, which removes the
                    // original entry instead of replacing it.
                    node.setText("");
                    saveSring(CommonUtils.getString(node));
                }
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Scans the current bean's treatment notes and keeps the last one whose text equals note. It
     * removes that one after the loop, so the list is not changed while it is being iterated.
     */
    private void remove(String note) {
        TreatmentNotesBean treatmentNote = null;
        AddEditTreatmentActivity presc = (AddEditTreatmentActivity) c;
        for (TreatmentNotesBean treatment : presc.getCurrentBean().getPatientNotes()) {
            if (treatment.getNotes().equals(note)) {
                treatmentNote = treatment;
            }
        }
        if (treatmentNote != null) {
            presc.getCurrentBean().getPatientNotes().remove(treatmentNote);
        }
    }

    private void removeNote(String note) {
        PrescriptionActivity prescriptionActivity = (PrescriptionActivity) c;
    }

}
