/*
 * Screen for creating or editing a treatment plan: its name, a fee for each service, prescribed
 * medicines and patient notes grouped under header labels. doCreate builds one fee input per
 * service, up to sixteen. When the tmplId extra is above zero, it loads that plan and fills the
 * name, fee inputs, medicine rows and note sections from it; otherwise it starts from an empty
 * plan bean. currentPlan is the shared state that every handler reads and changes: medicine rows
 * in rxContent are indexed by their position in the plan's prescribed list, and note sections are
 * rebuilt from the plan's notes through a label-to-text map. Saving from the toolbar item or the
 * save button goes through bindModel, which validates, writes and syncs the plan before the
 * activity finishes.
 */
package com.garvitro.rxtab.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.android.activity.DbProvider;
import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.android.util.CommonUtils;
import org.apache.commons.lang.StringUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.CursorPopUp;
import com.garvitro.rxtab.dialog.RxTreatmentDialog;
import com.garvitro.rxtab.fragement.MedicinePopup;
import com.garvitro.rxtab.fragement.NotesPopup;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.PlanServicesBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.model.ServiceBean;
import com.garvitro.rxtab.model.TreatmentMedicine;
import com.garvitro.rxtab.model.TreatmentNotesBean;
import com.garvitro.rxtab.model.TreatmentPlanBean;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import widget.view.EditTextDialog;

/**
 * The activity is its own click and item-click listener, so onClick routes by view id every view
 * registered with it: the save button, the template and medicine buttons, and each medicine row.
 */
public class AddEditTreatmentActivity extends AbstractActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    EditText value;
    EditText name;
    Toolbar toolBar;
    Button service;
    Button txtMed;
    /**
     * Id of the service last picked in selectTemplate's dialog.
     */
    int serviceId;
    TreatmentPlanBean currentPlan;
    /**
     * Plan id from the tmplId intent extra, or -1 when the extra is absent; bindModel's
     * duplicate-name check also compares stored plan ids against this value.
     */
    int id;
    /**
     * Code type id of the note header last chosen in selectNoteTemplate; the notes popup is opened
     * for this id.
     */
    int tempId;
    ListView serviceList;
    /**
     * Service fee entries; replaced by the loaded plan's list in doCreate, appended to by
     * addtolist, and backing the serviceList adapter.
     */
    List<PlanServicesBean> plasService = new ArrayList<>();
    /**
     * serve is the last service chosen in selectTemplate, and plan receives that service's id and
     * name; addtolist adds this same plan instance to plasService.
     */
    ServiceBean serve = new ServiceBean();
    PlanServicesBean plan = new PlanServicesBean();
    /**
     * Maps a note header label to the note text shown under it; bindView() clears and rebuilds it
     * from the plan's notes, and stringBinding reads it to refuse repeated text.
     */
    Map<String, StringBuilder> map = new HashMap<>();


    /**
     * Views must be looked up before the plan is bound, because bindView(bean) writes into name
     * and the medicine and note binders look up their containers by id.
     */
    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_edit_treatment_plan_activity);
        toolBar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("Add Treatment Plan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyActivity().finish();
            }
        });
        name = (EditText) findViewById(R.id.txtPlanName);
        serviceList = (ListView) findViewById(R.id.serviceList);
        findViewById(R.id.btnSavePlan).setOnClickListener(this);
        findViewById(R.id.txtTemplate).setOnClickListener(this);
        pscItm = new PrescItem();
        txtMed = (Button) findViewById(R.id.med1);
        txtMed.setOnClickListener(this);
        LinearLayout grd = (LinearLayout) findViewById(R.id.llService);

        // Fee inputs are laid out before any plan is loaded, so that bindPlanService has inputs to
        // fill.
        List<ServiceBean> lstServices = getDbService().getAllService();
        initService(grd, lstServices);

        // Only ids above zero load an existing plan, so a missing extra (-1) and an id of 0 both
        // start a new plan.
        id = getIntent().getIntExtra("tmplId", -1);
        if (id > 0) {
            currentPlan = getDbService().findTreatementPlanById(id);
            bindView(currentPlan);

            // Each part is bound only when the loaded plan's list is non-null and non-empty;
            // bindPlanService then reads the fees from currentPlan itself.
            if (currentPlan.getPlanServicesBean() != null && currentPlan.getPlanServicesBean().size() > 0) {
                plasService = currentPlan.getPlanServicesBean();
                bindPlanService();
            }
            if (currentPlan.getPrescribedMedicines() != null && currentPlan.getPrescribedMedicines().size() > 0) {
                bindRxMedicine(currentPlan);
            }
            if (currentPlan.getPatientNotes() != null && currentPlan.getPatientNotes().size() > 0) {
                // The no-argument bindView groups the notes by header label and draws them,
                // whereas bindView(bean) only sets the name.
                bindView();
            }
        } else {
            // A new plan starts as an empty bean; bindModel runs its duplicate-name check only
            // while the bean's id is null.
            currentPlan = new TreatmentPlanBean();
        }
        meds = new ArrayList<>();
        pAdapter = new MedicineSearchAdapter(this, R.layout.medicine_search_list_item,
                null, new String[]{"_id"},
                new int[]{android.R.id.text1}, sqlParam1);
        productsearch = new SectionSearchAdapter(this, R.layout.medicine_search_list_item,
                null, new String[]{"_id"},
                new int[]{android.R.id.text1}, sqlParam2);
    }

    List<TreatmentMedicine> meds;
    MedicineSearchAdapter pAdapter;
    SectionSearchAdapter productsearch;
    /**
     * Base query for medicine search; updateFilterAndParams1 replaces its filter condition on
     * every lookup.
     */
    SearchAdapter.SqlParam sqlParam1 = new SearchAdapter.SqlParam(SQLs.sel_medicine,
            "  ", " LTRIM(m.medicine_name) COLLATE NOCASE ");
    /**
     * The trailing where 1=1 lets the generated template filter, which always begins with and, be
     * appended directly.
     */
    SearchAdapter.SqlParam sqlParam2 = new SearchAdapter.SqlParam(SQLs.sel_item_tmpl + " where 1=1",
            "  ", " LTRIM(template) COLLATE NOCASE ");


    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is recognised later only by its title, so this string must match the check in
        // onOptionsItemSelected.
        MenuItem item = menu.add("Save Treatment Plan");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.checkmark_white);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The match ignores case; the activity finishes only when bindModel saves the plan, and
        // otherwise stays open with bindModel's toast shown.
        if (item.getTitle().toString().equalsIgnoreCase("Save Treatment Plan")) {
            if (bindModel(currentPlan)) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void bindView(TreatmentPlanBean bean) {
        name.setText(bean.getName());
    }

    /**
     * A blank name stops with a toast and false. A new plan also stops if its name equals,
     * ignoring case, the name of a stored plan with another id. Otherwise fees are read from the
     * service inputs into currentPlan, the plan is marked active, saved and queued for sync, and
     * true tells callers to finish.
     */
    public Boolean bindModel(TreatmentPlanBean bean) {
        if (!CommonUtils.isEmpty(name)) {
            bean.setName(CommonUtils.getString(name));
        } else {
            Toast.makeText(this, "Please enter name first", Toast.LENGTH_SHORT).show();
            return false;
        }
        List<TreatmentPlanBean> lstTreat = getDbService().selTreatementPlan();
        // Only new plans are checked. Since id is -1 for them, a name match with any stored plan
        // whose id is not -1 is refused.
        if (bean.getId() == null) {
            for (TreatmentPlanBean p : lstTreat) {
                if (StringUtils.equalsIgnoreCase(bean.getName(), p.getName())) {
                    if (p.getId() != id) {
                        Toast.makeText(getMyActivity(), "Treatment Plan with same name already exists",
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        EditText text = (EditText) findViewById(R.id.txtAmtPaid);
        List<PlanServicesBean> lstFees = new ArrayList<>();
        int total = 0;
        // Only inputs holding a number above zero become entries, and null results are skipped, so
        // clearing a fee drops that service from the plan. Example: inputs 500, blank and 0 yield
        // one entry of value 500.
        for (EditText txt : lstTxtServices) {
            Integer fees = CommonUtils.asInt(txt);
            if (fees != null && fees > 0) {
                // The tag is the ServiceBean set by initService, which supplies the service's id
                // and name.
                ServiceBean tag = (ServiceBean) txt.getTag();
                PlanServicesBean fee = new PlanServicesBean();
                fee.setValue(fees);
                fee.setServiceId(tag.getId());
                fee.setServiceName(tag.getName());
                lstFees.add(fee);
                total += fees;
            }
        }
        // The collected list replaces the plan's previous fee list entirely rather than merging
        // with it.
        currentPlan.setPlanServicesBean(lstFees);

        bean.setActive(true);
        // The sync call receives the id read from the bean after the save call has run.
        getDbService().insertUpdateTreatmentPlanSync(bean);
        getDbService().sync("TreatmentPlan", bean.getId());

        return true;
    }

    /**
     * Returns false with a toast when any stored plan has the same name ignoring case; no id is
     * compared, so the plan's own stored row also counts as a match.
     */
    private boolean check() {
        List<TreatmentPlanBean> lstTreat = getDbService().selTreatementPlan();
        for (TreatmentPlanBean p : lstTreat) {
            if (StringUtils.equalsIgnoreCase(currentPlan.getName(), p.getName())) {
                Toast.makeText(getMyActivity(), "Plan Already exists", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    PlanServiceAdapter psAdapter;

    /**
     * Creates a fresh adapter over plasService on each call, so the list shows its current
     * entries; item clicks go to onItemClick.
     */
    public void bindList() {
        psAdapter = new PlanServiceAdapter(this, R.layout.rx_tmpl_list_item, plasService);
        serviceList.setAdapter(psAdapter);
        serviceList.setOnItemClickListener(this);
    }

    /**
     * Keeps rxContent in step with the prescribed list. Extra rows are removed from the front,
     * then each row is rewritten by position. Example: 5 rows and 3 medicines removes the first 2
     * rows, and rows 0 to 2 are refilled with medicines 1 to 3. When there are more medicines than
     * rows, viewMedicineEdit inflates the missing rows.
     */
    public void bindRxMedicine(TreatmentPlanBean bean) {
        LinearLayout container = (LinearLayout) findViewById(R.id.rxContent);
        int count = bean.getPrescribedMedicines().size();
        if (container.getChildCount() > count) {
            container.removeViews(0, container.getChildCount() - count);
        }
        int index = 0;
        for (TreatmentMedicine m : bean.getPrescribedMedicines()) {
            viewMedicineEdit(index++, m);
        }
    }

    @Override
    protected boolean enableHome() {
        return false;
    }

    /**
     * Shows the services as a single-choice list. Tapping an item records it at once and closes
     * the dialog, while Done records the checked item. Either way, the choice goes to serviceId,
     * serve, the shared plan entry and the txtService label. A null service list returns without
     * showing a dialog.
     */
    private void selectTemplate() {
        final List<ServiceBean> templs = getDbService().getAllService();
        if (templs == null) return;
        DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if (selectedPosition >= 0) {
                            ((TextView) findViewById(R.id.txtService)).setText(templs.get(selectedPosition).getName());
                            serve = templs.get(selectedPosition);
                            serviceId = templs.get(selectedPosition).getId();
                            plan.setServiceId(serve.getId());
                            plan.setServiceName(serve.getName());
                        }
                        dialog.dismiss();
                        break;
                    }
                }
            }
        };
        String[] labels = new String[templs.size()];
        int i = 0;
        for (ServiceBean item : templs) {
            labels[i++] = item.getName();
        }
        // The first service is pre-checked, so pressing Done without tapping an item picks it.
        int checked = 0;
        AlertDialog dlg = new AlertDialog.Builder(this).
                setTitle("Select Notes").
                setPositiveButton("Done", action)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    int pos;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextView) findViewById(R.id.txtService)).setText(templs.get(which).getName());
                        serviceId = templs.get(which).getId();
                        pos = which;
                        serve = templs.get(which);
                        plan.setServiceId(serve.getId());
                        plan.setServiceName(serve.getName());
                        dialog.dismiss();
                    }
                }).create();
        dlg.show();
    }

    PrescItem pscItm;

    /**
     * Every click registered with this activity arrives here and is routed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtService:
                selectTemplate();
                break;
            case R.id.med1:
                // The picked medicine's id is stored on the button tag, and the prescription
                // dialog opens for it, reusing the plan's entry when that medicine is already
                // prescribed.
                new MedicinePopup(this).show(new CursorPopUp.PopupListner<MedicineBean>() {
                    @Override
                    public void onSelect(final MedicineBean ob, DialogInterface.OnDismissListener dismissListner) {
                        txtMed.setTag(ob.getId());
                        onMedicineSelect(ob.getId(), null);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case R.id.txtTemplate:
                selectNoteTemplate();
                break;
            case R.id.btnSavePlan:
                if (bindModel(currentPlan)) {
                    finish();
                }
                break;
            // Medicine rows: each row's tag is its position in the prescribed list, set by
            // viewMedicineEdit. Edit reopens that entry in the prescription dialog, and Remove
            // drops it by medicine id.
            case R.id.text1:
                AbstractDialog.showPopUpMenu(this, (TextView) v, new String[]{"Edit", "Remove"}, new AbstractDialog.OnPopupMenuAction() {
                    @Override
                    public void onSelect(TextView v, int which) {
                        // A row without a tag has no list position to look up, so the menu choice
                        // is ignored.
                        if (v.getTag() == null) return;
                        Integer index = (Integer) v.getTag();
                        TreatmentMedicine prM = currentPlan.getPrescribedMedicines().get(index);
                        switch (which) {
                            case 0:
                                showRxDialog(prM, index, null);
                                break;
                            case 1:
                                unPrescribe(prM.getMedicine().getId());
                                break;
                        }
                    }
                }, 0);
                break;
        }
    }

    /**
     * Removes only the first entry with this medicine id, through the iterator so the list can
     * change while it is walked. Then it redraws, so the following medicines move up one row and
     * are renumbered.
     */
    public void unPrescribe(int medicineId){
        for (Iterator<TreatmentMedicine> iter = currentPlan.getPrescribedMedicines().iterator(); iter.hasNext(); ) {
            TreatmentMedicine m = iter.next();
            if (m.getMedicine().getId().equals(medicineId)) {
                iter.remove();
                break;
            }
        }
        bind(currentPlan);
    }

    /**
     * Performs the same redraw as bindRxMedicine; after a removal, the container loses one row
     * from the front and the rest are rewritten by position.
     */
    public void bind(TreatmentPlanBean bean ) {
        LinearLayout container = (LinearLayout) findViewById(R.id.rxContent);
        int count = bean.getPrescribedMedicines().size();
        if (container.getChildCount() > count) {
            container.removeViews(0, container.getChildCount() - count);
        }
        int index = 0;
        for (TreatmentMedicine m : bean.getPrescribedMedicines()) {
            viewMedicineEdit(index++, m);
        }
    }


    /**
     * index ends at the matching entry's position, or at the list size when the medicine is
     * absent; example: entries A and B with C selected give index 2. An existing entry is reopened
     * in the dialog. Otherwise a new entry wraps the medicine loaded from the database and is
     * shown without being added to the plan here.
     */
    public void onMedicineSelect(int medicineId, DialogInterface.OnDismissListener dismissListner) {
        int index = 0;
        TreatmentMedicine prM = null;
        for (TreatmentMedicine m : currentPlan.getPrescribedMedicines()) {
            if (m.getMedicine().getId().equals(medicineId)) {
                prM = m;
                break;
            }
            ++index;
        }
        if (prM != null) {
            showRxDialog(prM, index, dismissListner);

        } else {
            MedicineBean bean = getDbService().getMedicineById(medicineId);
            TreatmentMedicine newPrM = new TreatmentMedicine();
            newPrM.setMedicine(bean);
            showRxDialog(newPrM, index, dismissListner);
        }
    }



    /**
     * Shows the dialog through the platform fragment manager under the tag rxDialog, passing it
     * the activity and the medicine entry.
     */
    @SuppressLint("NewApi")
    private void showRxDialog(TreatmentMedicine medicine, int index, DialogInterface.OnDismissListener dismissListner) {
        RxTreatmentDialog dialog = RxTreatmentDialog.createInstance(this, medicine);
        dialog.show(getFragmentManager(), "rxDialog");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Refuses, with a toast, when no amount is entered or when an entry with the same service id
     * already exists. On success it appends the shared plan entry, rebinds the list, sets
     * plasService as the plan's fee list and clears both inputs.
     */
    public void addtolist() {
        if (!CommonUtils.isEmpty(value)) {
            plan.setValue(CommonUtils.asInt(value));
        } else {
            Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
            return;
        }
        for (PlanServicesBean s : plasService) {
            if (s.getServiceId() == plan.getServiceId()) {
                Toast.makeText(this, "Service is already present please select other", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        plasService.add(plan);
        bindList();
        currentPlan.setPlanServicesBean(plasService);
        value.setText(null);
        service.setText(null);
    }

    /**
     * Medicine search adapter: each row shows the name from cursor column index 2, and each lookup
     * rewrites the filter on its own parameter object before running the query.
     */
    public class MedicineSearchAdapter extends com.garvitro.rxtab.adapter.SearchAdapter {
        public MedicineSearchAdapter(DbProvider context, int layout, Cursor rs, String[] from, int[] to, SearchAdapter.SqlParam sqlParam) {
            super(context, layout, rs, from, to, sqlParam);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String name = cursor.getString(2);
            ((TextView) view.findViewById(R.id.txtMedName)).setText(name);
        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            SearchAdapter.SqlParam param = getParam();
            // The parameter object is changed in place, so the filter set here stays until the
            // next lookup replaces it.
            updateFilterAndParams1(constraint, param);
            return getDbService().executeSelect(param);
        }
    }

    /**
     * Empty text clears the filter. Otherwise the text is trimmed, upper-cased in the app locale
     * and split on single spaces, and only the first two tokens are used. One token gives four
     * identical clauses, which reduce to a name-prefix match.
     */
    private void updateFilterAndParams1(CharSequence constraint, SearchAdapter.SqlParam param) {
        String filter;
        if (TextUtils.isEmpty(constraint)) {
            param.setFilterCondition(null);
        } else {
            // Two spaces between words produce an empty middle token. Example: A  B gives A, an
            // empty token and B, so tokens[1] is empty, its '%%' pattern matches every name, and
            // the filter acts as a match on names containing A.
            String[] tokens = constraint.toString().trim().toUpperCase(RxTabApp.locale).split(" ");
            if (tokens.length > 1) {
                // Two tokens match a name that starts with either token and contains the other;
                // example: AB CD gives LIKE 'AB%' And LIKE '%CD%', OR LIKE 'CD%' And LIKE '%AB%'.
                filter = "and ((upper(m.medicine_name) LIKE " + toSqlParam1(tokens[0], "", "%")
                        + " And upper(m.medicine_name) LIKE " + toSqlParam1(tokens[1], "%", "%") + ") OR "
                        + " (upper(m.medicine_name) LIKE " + toSqlParam1(tokens[1], "", "%")
                        + " And upper(m.medicine_name) LIKE " + toSqlParam1(tokens[0], "%", "%") + "))";

            } else {
                filter = "and ((upper(m.medicine_name) LIKE " + toSqlParam1(tokens[0], "", "%")
                        + " And upper(m.medicine_name) LIKE " + toSqlParam1(tokens[0], "", "%") + ") OR "
                        + " (upper(m.medicine_name) LIKE " + toSqlParam1(tokens[0], "", "%")
                        + " And upper(m.medicine_name) LIKE " + toSqlParam1(tokens[0], "", "%") + "))";
            }
            param.setFilterCondition(filter);
        }
    }

    // Quotes the value as an SQL string literal, doubling embedded single quotes
    private String toSqlParam1(String txt, String prefix, String postFix) {
        // Example: O'NE with an empty prefix and postfix % gives 'O''NE%'.
        return "'" + prefix + txt.replace("'", "''") + postFix + "'";
    }

    /**
     * Note template search adapter: each row shows cursor column index 1, and
     * updateFilterAndParams supplies the filter.
     */
    public class SectionSearchAdapter extends com.garvitro.rxtab.adapter.SearchAdapter {
        public SectionSearchAdapter(DbProvider context, int layout, Cursor rs, String[] from, int[] to, SearchAdapter.SqlParam sqlParam) {
            super(context, layout, rs, from, to, sqlParam);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String name = cursor.getString(1);
            ((TextView) view.findViewById(R.id.txtMedName)).setText(name);
        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            SearchAdapter.SqlParam param = getParam();
            updateFilterAndParams(constraint, param);
            return getDbService().executeSelect(param);
        }
    }

    /**
     * Adds the entry unless one with the same medicine id is present, and updates the medicine's
     * weight in the database only for new entries. index ends at the existing entry's position or,
     * for a new entry, at the old list size, which is the position of the appended entry. Example:
     * 2 entries plus a new medicine give index 2, so a third row is inflated. An existing entry is
     * left in the list, and its row is redrawn from prM.
     */
    public void prescribe(TreatmentMedicine prM) {
        int index = 0;
        boolean found = false;

        for (TreatmentMedicine m : currentPlan.getPrescribedMedicines()) {
            if (m.getMedicine().getId().equals(prM.getMedicine().getId())) {
                found = true;
                break;
            }
            index++;
        }

        if (!found) {
            currentPlan.getPrescribedMedicines().add(prM);
            getDbService().updateMedicineWeight(prM.getMedicine());
        }
        viewMedicineEdit(index, prM);
    }

    /**
     * Reuses the container's child at index, or inflates a row and inserts it there; index must
     * not exceed the current child count for that insert. The row's text view is tagged with
     * index, so the text1 branch of onClick can find the entry.
     */
    public void viewMedicineEdit(int index, TreatmentMedicine m) {
        LinearLayout container = (LinearLayout) findViewById(R.id.rxContent);
        View view = container.getChildAt(index);
        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.rx_list_row, null);
            container.addView(view, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView txtMedicine = (TextView) view.findViewById(R.id.text1);
        txtMedicine.setTag(index);
        txtMedicine.setOnClickListener(this);
        StringBuilder sb = new StringBuilder();
        // The HTML shows a bold 1-based number, the first instruction line, a line break and the
        // second line after two spaces; example: index 0 is shown as 1.
        sb.append("<b>").append(index + 1).
                append("</b>").append(". ");
        String[] text = PrescriptionViewHelper.buildInstruction(m);
        sb.append(text[0]).append("<br/>").append("  " + text[1] + "<br/>");
        txtMedicine.setText(Html.fromHtml(sb.toString()));
    }

    /**
     * Empty text clears the filter, and one token matches templates containing it anywhere. With
     * two tokens, the second clause needs the second token anywhere and the first as a prefix,
     * which the first clause already covers, so the result is templates containing both tokens in
     * either order.
     */
    private void updateFilterAndParams(CharSequence constraint, SearchAdapter.SqlParam param) {
        String filter;
        if (TextUtils.isEmpty(constraint)) {
            param.setFilterCondition(null);
        } else {
            String[] tokens = constraint.toString().trim().toUpperCase(RxTabApp.locale).split(" ");
            if (tokens.length > 1) {
                filter = "and ((upper(template) LIKE " + toSqlParam1(tokens[0], "%", "%") + " And upper(template) LIKE " + toSqlParam1(tokens[1], "%", "%") + ") OR "
                        + " (upper(template) LIKE " + toSqlParam1(tokens[1], "%", "%") + " And upper(template) LIKE " + toSqlParam1(tokens[0], "", "%") + "))";
            } else {
                filter = "and ((upper(template) LIKE " + toSqlParam1(tokens[0], "%", "%") + " And upper(template) LIKE " + toSqlParam1(tokens[0], "%", "%") + ") OR "
                        + " (upper(template) LIKE " + toSqlParam1(tokens[0], "%", "%") + " And upper(template) LIKE " + toSqlParam1(tokens[0], "%", "%") + "))";
            }
            param.setFilterCondition(filter);
        }
    }

    /**
     * Lets the user pick a note header, then wires the txtNode button to a notes popup for that
     * header's code type. A null list shows a toast and stops. Tapping an item sets the label and
     * tempId and closes the dialog.
     */
    private void selectNoteTemplate() {
        final List<PrescItem> templs = getDbService().loadPrescNoteItems();
        if (templs == null) {
            Toast.makeText(this, "There is no heders please insert from portal", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        dialog.dismiss();
                        break;
                    }
                }
            }
        };
        String[] labels = new String[templs.size()];
        int i = 0;
        for (PrescItem item : templs) {
            labels[i++] = item.getLbl();
        }
        // The first header is pre-checked, but only tapping an item applies a header; the Done
        // handler dismisses the dialog without recording the checked position.
        int checked = 0;
        AlertDialog dlg = new AlertDialog.Builder(this).
                setTitle("Select Notes").
                setPositiveButton("Done", action)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    // pos is read later by the txtNode listener created below, so a picked note is
                    // filed under the header chosen most recently in this dialog.
                    int pos;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextView) findViewById(R.id.txtTemplate)).setText(templs.get(which).getLbl());
                        tempId = templs.get(which).getCodeTypeId();
                        pos = which;
                        SearchAdapter.SqlParam sqlParam2 = new SearchAdapter.SqlParam(SQLs.sel_item_tmpl + "  where item_id=" + tempId,
                                "  ", " LTRIM(template) COLLATE NOCASE ");
                        Button btn = (Button) findViewById(R.id.txtNode);
                        // Each header choice replaces the button's listener, so the popup opens
                        // for the latest tempId.
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NotesPopup notesPop = new NotesPopup(getMyActivity(), tempId);
                                notesPop.show(new CursorPopUp.PopupListner<RxItemTmpl>() {
                                    @Override
                                    public void onSelect(RxItemTmpl ob, DialogInterface.OnDismissListener dismissListner) {
                                        // stringBinding refuses text already present under this
                                        // header. Accepted text is added to the plan's notes, and
                                        // bindView() redraws the sections, rebuilding map from the
                                        // plan. The medicine button's text is cleared in both
                                        // cases.
                                        if (stringBinding(ob, templs.get(pos).getLbl())) {
                                            currentPlan.addTreatmentNotes(templs.get(pos), ob.getTemplate());
                                            txtMed.setText("");
                                            bindView();
                                            hideSoftKeyboard();
                                        }
                                        else {
                                            txtMed.setText("");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        });
                        dialog.dismiss();
                    }
                }).create();
        dlg.show();
    }



    /**
     * Gives anonymous listeners a handle on the activity, since inside them this names the
     * listener.
     */
    public AddEditTreatmentActivity getMyActivity() {
        return this;
    }


    /**
     * Appends the text in cursor column index 1 to the builder stored for templateName and returns
     * true, or returns false with a toast when that text is already a substring of it. With no
     * stored builder, the new builder holds one space before the text. With one, the stored
     * builder is changed in place and the text is appended with no separator. Example: stored Rest
     * plus Water gives RestWater, and Res is then refused.
     */
    public boolean stringBinding(Cursor cursor, String templateName) {
        StringBuilder noteBuilder = new StringBuilder();
        noteBuilder.append(map.get(templateName) != null ? map.get(templateName) + " " : "").append(" ");
        if (map.get(templateName) != null) {
            noteBuilder = map.get(templateName);
            if (noteBuilder.toString().contains(cursor.getString(1))) {
                Toast.makeText(this, "Note Already selected", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        noteBuilder.append("" + cursor.getString(1));
        map.put(templateName, noteBuilder);
        return true;

    }


    /**
     * Applies the same rule as the cursor version, reading the note text from the item's template.
     */
    public boolean stringBinding(RxItemTmpl item, String templateName) {
        StringBuilder noteBuilder = new StringBuilder();
        noteBuilder.append(map.get(templateName) != null ? map.get(templateName) + " " : "").append(" ");
        if (map.get(templateName) != null) {
            noteBuilder = map.get(templateName);
            if (noteBuilder.toString().contains(item.getTemplate())) {
                Toast.makeText(this, "Note Already selected", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        noteBuilder.append("" + item.getTemplate());
        map.put(templateName, noteBuilder);
        return true;

    }


    /**
     * Rebuilds map from the plan's notes, skipping code type 108004. Each note goes under the
     * label looked up for its code type, and notes sharing a label are joined with newlines in
     * list order. Example: notes a and b under one label give a, newline, b, drawn as two lines.
     */
    public void bindView() {
        List<TreatmentNotesBean> pNote = currentPlan.getPatientNotes();
        map.clear();
        StringBuilder strB;
        for (TreatmentNotesBean pNb : pNote) {
            if (pNb.getCodeTypeId() != 108004) {
                strB = map.get(getDbService().loadPrescNoteItemsBycode(pNb.getCodeTypeId()));
                if (strB != null) {
                    strB.append("\n" + pNb.getNotes());
                } else {
                    strB = new StringBuilder(pNb.getNotes());
                }
                map.put(getDbService().loadPrescNoteItemsBycode(pNb.getCodeTypeId()), strB);
            }
        }
        bindTemplates(map, "");
    }

    /**
     * Returns the activity, which bindTemplates uses as the Context for the views it builds.
     */
    public AddEditTreatmentActivity getAddActivity() {
        return this;
    }


    /**
     * Empties readOnlyViewLayout1, then for each entry adds a bold, underlined title of text size
     * 20 and a vertical block with one text view per newline-separated line. Sections follow
     * HashMap iteration order, not the order in which notes were added.
     */
    @SuppressLint("NewApi")
    private void bindTemplates(Map<String, StringBuilder> map, String tag) {
        LinearLayout readOnlyLayout = (LinearLayout) findViewById(R.id.readOnlyViewLayout1);
        readOnlyLayout.removeAllViews();
        for (final Map.Entry<String, StringBuilder> entry : map.entrySet()) {
            TextView titleView = new TextView(this);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            containerParams.setMargins(10, 2, 2, 2);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView.setTextSize(20);
            titleView.setText(Html.fromHtml("<b><u>" + "  " + entry.getKey() + "  " + "</u></b>"));
            List<String> myList = new ArrayList<>(Arrays.asList(entry.getValue().toString().split("\n")));
            readOnlyLayout.setOrientation(LinearLayout.VERTICAL);
            readOnlyLayout.addView(titleView);
            LinearLayout rowsLayout = new LinearLayout(getAddActivity());
            rowsLayout.setLayoutParams(containerParams);
            rowsLayout.setOrientation(LinearLayout.VERTICAL);
            rowsLayout.setGravity(Gravity.CENTER_VERTICAL);
            int i = 0;

            for (String s : myList) {
                final TextView noteView = new TextView(getAddActivity());
                LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                noteParams.setMargins(10, 2, 2, 2);
                noteView.setLayoutParams(noteParams);
                noteView.setText(s);
                LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                noteView.setGravity(Gravity.LEFT);
                noteView.setLayoutParams(fillParams);
                final String lbl = entry.getKey();


                // Tapping a line opens an edit dialog for the first plan note whose code type maps
                // to this section's label. The dialog is seeded with the tapped line's text and
                // the note item for that code, and dismissing it redraws every section.
                noteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        for (TreatmentNotesBean pNb : currentPlan.getPatientNotes()) {
                            if (getDbService().loadPrescNoteItemsBycode(pNb.getCodeTypeId()).equals(lbl)) {
                                String currentText = CommonUtils.getString(noteView);
                                EditTextDialog editDialog = new EditTextDialog(getMyActivity(), currentText, pNb, getDbService().findPrescNoteItemsBycode(pNb.getCodeTypeId().intValue()));
                                editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        bindView();
                                        hideSoftKeyboard();
                                    }
                                });

                                editDialog.show();
                                break;
                            }
                        }
                    }
                });
                rowsLayout.addView(noteView);
                i++;
            }
            readOnlyLayout.addView(rowsLayout);
        }

    }

    // Lays out fee inputs for at most 16 services, two per row
    private void initService(LinearLayout grd, List<ServiceBean> lst) {
        // Services alternate. The 1st, 3rd and 5th each inflate a new row and use its label and
        // fee input. The 2nd, 4th and 6th get a label and numeric input built in code, placed in
        // the previous row's detail_container. Each input is tagged with its ServiceBean and kept
        // in lstTxtServices; example: services A, B and C give A and B in row 1, and C in row 2.
        lstTxtServices = new ArrayList<EditText>();
        int count = 0;
        boolean flag = false;
        LinearLayout row = null;
        for (int i = 0; i < lst.size(); i++) {
            ServiceBean serviceBean = lst.get(i);
            TextView txt;
            EditText txtFees;
            if (!flag) {
                row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.treatment_fees_detail_row, null);
                txt = (TextView) row.findViewById(R.id.lblService);
                txtFees = (EditText) row.findViewById(R.id.txtFees);
                grd.addView(row);
                flag = true;
            } else {
                LinearLayout detailContainer = (LinearLayout) row.findViewById(R.id.detail_container);
                LinearLayout llView = new LinearLayout(this);
                llView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                llView.setOrientation(LinearLayout.HORIZONTAL);
                txt = new TextView(this);
                TableLayout.LayoutParams pm = new TableLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                txt.setLayoutParams(pm);
                txtFees = new EditText(this);
                pm = new TableLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                txtFees.setLayoutParams(pm);
                txtFees.setEms(4);
                txtFees.setMaxEms(6);
                txtFees.setInputType(InputType.TYPE_CLASS_NUMBER);
                txtFees.setTextAppearance(this, R.style.EditTextDefault);
                llView.addView(txt);
                llView.addView(txtFees);
                detailContainer.addView(llView);
                flag = false;
            }
            txt.setText(serviceBean.getName());
            lstTxtServices.add(txtFees);
            txtFees.setTag(serviceBean);
            // count reaches 16 after the sixteenth service and ends the loop, so later services
            // get no input and cannot carry a fee.
            if (++count > 15)
                break;
        }
    }

    /**
     * Returns the same bean the handlers here change, not a copy.
     */
    public TreatmentPlanBean getCurrentBean(){
          return currentPlan;
    }

    /**
     * Fee inputs in service order, created by initService; bindModel and bindPlanService walk this
     * list.
     */
    private List<EditText> lstTxtServices;
    /**
     * Clears every fee input, then writes in each the value of the first plan entry with the same
     * service id and a value above zero, limiting that input to 6 characters. Example: entries for
     * service 3 at 250 and service 5 at 0 show 250 for service 3 and leave service 5 blank.
     */
    public void bindPlanService() {
        int fees = 0;
        List<PlanServicesBean> feesDetail = currentPlan.getPlanServicesBean();
        for (EditText txt : lstTxtServices) {
            txt.setText("");
            ServiceBean tag = (ServiceBean) txt.getTag();
            if (feesDetail != null) {
                for (PlanServicesBean detail : feesDetail) {
                    if (detail.getServiceId().equals(tag.getId()) && detail.getValue() != null && detail.getValue() > 0) {
                        fees += detail.getValue();
                        txt.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(6)
                        });
                        txt.setText("" + detail.getValue());
                        break;
                    }
                }
            }
        }
    }

    /**
     * List adapter for plan service fees; each row shows the service name and its value, and its
     * tag holds the entry's id.
     */
    class PlanServiceAdapter extends ArrayAdapter<PlanServicesBean> {
        List<PlanServicesBean> objects = new ArrayList<>();
        int resourceId;
        Context context;

        public PlanServiceAdapter(Context context, int resource, List<PlanServicesBean> objects) {
            super(context, resource, objects);
            this.objects = objects;
            this.resourceId = resource;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; otherwise a new row is inflated from
            // resourceId.
            View view = convertView;
            if (view == null) {
                view = getRowView(parent.getContext(), parent, position);
            }
            PlanServicesBean planServiceBean = getItem(position);
            view.setTag(planServiceBean.getId());
            if (planServiceBean != null) {
                ((TextView) view.findViewById(R.id.txtName)).setText(planServiceBean.getServiceName());
                ((TextView) view.findViewById(R.id.txtTag)).setText("" + planServiceBean.getValue());
            }
            return view;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view adds the returned row itself.
            return mInflater.inflate(resourceId, parent, false);
        }
    }
}
