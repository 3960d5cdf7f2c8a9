/*
 * Saves the current prescription medicine list as a named favourite template with a tag. onStart
 * fills the name and tag boxes from the template on every start, and onOk validates the name, then
 * either saves a new template or, when one with that name exists, asks whether to replace it. The
 * list passed to newInstance is the one written in both cases.
 */
package com.garvitro.rxtab.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.RxTemplateBean;
import com.garvitro.rxtab.model.RxTemplateMedcineBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.List;

public class MedicineTemplateDialog extends AbstractDialog {
    private RxTemplateBean tmpl;
    private EditText txtCode;
    private EditText txtTag;
    /**
     * Medicine rows stored under whichever template ends up saved.
     */
    private List<RxTemplateMedcineBean> lst;

    @Override
    public void onStart() {
        super.onStart();
        setTitle(tmpl.getId() == null ? "New Favourite" : "Update Favourite");
        txtCode = (EditText) getDialog().findViewById(R.id.txtCode);
        txtTag = (EditText) getDialog().findViewById(R.id.txtTag);
        txtCode.setText(CommonUtils.emptyIfNull(tmpl.getName()));
        txtTag.setText(CommonUtils.emptyIfNull(tmpl.getTag()));
    }

    @Override
    protected int getResourceId() {
        return R.layout.free_text_add_edit;
    }

    public static MedicineTemplateDialog newInstance(RxTemplateBean t, List<RxTemplateMedcineBean> lst,
                                                     OnDataChange listner) {
        MedicineTemplateDialog dlg = new MedicineTemplateDialog();
        dlg.setDataChangeListner(listner);
        // A null template becomes a new empty bean, so onStart can read its id and name.
        if (t == null)
            dlg.tmpl = new RxTemplateBean();
        else
            dlg.tmpl = t;
        dlg.lst = lst;
        return dlg;
    }

    @Override
    protected boolean onOk() {
        return createUpdateTemplate();
    }

    private boolean createUpdateTemplate() {
        boolean result = false;
        final String lbl = CommonUtils.getString(txtCode);
        final String tag = CommonUtils.getString(txtTag);
        // An empty name shows an error and leaves result false.
        if (CommonUtils.isEmpty(lbl)) {
            showError(getPasContext(), "Missing value", "Empty Value");
        } else {
            PasDbService dbService = getDbService();
            final RxTemplateBean foundTmpl = dbService.findRxTemplateByName(lbl);
            // For an existing name the method returns false right away; the replacement happens
            // later in the confirm callback, which closes this dialog itself with dismiss().
            if (foundTmpl != null) {
                showConfirm(getPasContext(), "Template Already Exists", "Template with name " + lbl
                        + " Already exists.\n Would like to replace it ?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button is handled; any other answer saves nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The existing template keeps its own record and gets the current
                                // list and tag.
                                foundTmpl.setTag(tag);
                                getDbService().insertUpdateRxTemplate(foundTmpl, lst);
                                getDbService().sync("RxTemplate", foundTmpl.getId());
                                Toast.makeText(getActivity(), "Template replaced", Toast.LENGTH_LONG).show();
                                dismiss();
                                break;
                        }
                    }
                });
            } else {
                // A name that matches no template is saved on this dialog's own bean, which for an
                // edit is the bean passed in, so an edited template takes the new name.
                tmpl.setName(lbl);
                tmpl.setTag(tag);
                getDbService().insertUpdateRxTemplate(tmpl, lst);
                getDbService().sync("RxTemplate", tmpl.getId());
                Toast.makeText(getActivity(), "New Template created", Toast.LENGTH_LONG).show();
                result = true;
            }
        }
        return result;
    }
}
