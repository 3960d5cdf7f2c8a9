/*
 * Creates or renames a favourite prescription template by name and tag. On OK, an empty name is
 * rejected and a name that already exists triggers a Yes/No confirm. Otherwise the template held
 * by this dialog is saved and synced, and the dialog closes with a refresh.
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

public class AddMedTmpl extends AbstractDialog {

	private EditText txtCode, txtTag;
	private RxTemplateBean tmpl;
	private List<RxTemplateMedcineBean> lst;

	@Override
	public void onStart() {
		super.onStart();
		setTitle(tmpl.getId() == null ? "New Favourite" : "Update Favourite");
		// The fields are fetched and filled on every onStart, so they are reloaded from tmpl each
		// time the dialog becomes visible.
		txtCode = (EditText) getDialog().findViewById(R.id.txtCode);
		txtTag = (EditText) getDialog().findViewById(R.id.txtTag);
		
		txtCode.setText(CommonUtils.emptyIfNull(tmpl.getName()));
		txtTag.setText(CommonUtils.emptyIfNull(tmpl.getTag()));
	}

	@Override
	protected int getResourceId() {
		return R.layout.free_text_add_edit;
	}

	public static AddMedTmpl newInstance(RxTemplateBean t,OnDataChange listner){
		AddMedTmpl dlg = new AddMedTmpl();
		dlg.setDataChangeListner(listner);
		// A null template means a new one: a fresh bean with a null id, which also gives the New
		// title.
		if (t == null) {
			dlg.tmpl = new RxTemplateBean();
		} else {
			dlg.tmpl = t;
		}
		return dlg;
	}
	
	@Override
	protected boolean onOk() {
		return createUpdateTemplate();
	}
	
	private boolean createUpdateTemplate() {
		boolean created = false;
		final String lbl = CommonUtils.getString(txtCode);
		final String tag = CommonUtils.getString(txtTag);
		if (CommonUtils.isEmpty(lbl)) {
			showError(getPasContext(), "Missing value", "Empty Value");
		} else {
			PasDbService dbService = getDbService();
			final RxTemplateBean foundTmpl = dbService.findRxTemplateByName(lbl);
			// The confirm does not block, so this path returns false and the dialog stays open;
			// only a Yes press closes it, by dismissing it directly inside the listener.
			if (foundTmpl != null) {
				showConfirm(getPasContext(), "Template Already Exists", 
						"Template with name " + lbl + " Already exists.\n Would like to replace it ?"
						, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// The template found by name keeps its own record and gets the current tag.
							foundTmpl.setTag(tag);
							// The existing record is written and synced with the new tag, and tmpl
							// is left unchanged.
							getDbService().insertUpdateRxTemplate(foundTmpl);
							getDbService().sync("RxTemplate",foundTmpl.getId());
							Toast.makeText(getActivity(), "Template replaced", Toast.LENGTH_LONG).show();
							AddMedTmpl.this.dismiss();
							break;
						}
						
					}
				});
			} else {
				// The name and tag are copied from the fields before the write; returning true
				// lets the base class dismiss the dialog and refresh.
				tmpl.setName(lbl);
				tmpl.setTag(tag);
				getDbService().insertUpdateRxTemplate(tmpl);
				getDbService().sync("RxTemplate",tmpl.getId());
				Toast.makeText(getActivity(), "New Template created", Toast.LENGTH_LONG).show();
				created = true;
			}
		}
		return created;
	}
}
