/*
 * Edits a text template for one prescription item, prefilling it from a stored template when an id
 * is given and writing it back through the database service. OK and Save both run createTrx-free
 * createTemplate, which validates and stores the text; Save then clears the field and the id so
 * the same dialog can take another new entry. Items whose type is DE get two extra checks: a cap
 * on how many templates the item may hold, and the text must parse into a valid Template.
 */
package com.garvitro.rxtab.dialog;

import android.widget.EditText;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.util.general.CommonUtils;

public class TemplateDialog extends AbstractDialog {

	private EditText txtValue;

	private PrescItem type;

	private Integer templateId;

	public void onStart() {
		super.onStart();
		this.setTitle("Add " + type.getLbl());
		final EditText field = (EditText) getDialog().findViewById(R.id.txtValue);
		// The same view object as on an earlier start means the field already holds the user's
		// text, so returning here keeps it from being cleared or reloaded.
		if (field == txtValue) {
			return;
		}
		txtValue = field;
		txtValue.setText("");
		// A null id means a new template; otherwise the stored text is loaded into the field.
		if (templateId != null) {
			final RxItemTmpl tmpl = getDbService().selTemplateById(templateId);
			if (tmpl != null) {
				txtValue.setText(tmpl.getTemplate());
			}
		}
	}

	public static TemplateDialog newInstance(PrescItem noteType,
			Integer templateId, OnDataChange listner) {
		TemplateDialog dlg = new TemplateDialog();
		dlg.type = noteType;
		dlg.templateId = templateId;
		dlg.setDataChangeListner(listner);
		return dlg;
	}

	@Override
	protected int getResourceId() {
		return R.layout.notes_add_edit;
	}

	@Override
	protected boolean onOk() {
		return createTemplate();
	}

	@Override
	protected void onSave() {
		if (createTemplate()) {
			txtValue.setText("");
			// Clearing the id makes the next save create a new record instead of updating the one
			// just saved.
			templateId = null;
		}
	}

	private boolean createTemplate() {
		boolean success = false;
		String template = CommonUtils.getString(txtValue);
		if (CommonUtils.isEmpty(template)) {
			showError(getActivity(), "Missing value", "Template can not be empty");
		} else {
			// check templates for record entries
			// only 8 templates allowed for records
			if(PrescItemType.DE.equals(type.getItemType())){
				// The count is read before inserting, so with 8 templates already stored for this
				// item a ninth is refused.
				if(getDbService().getTemplateCount(type.getId())>=8){
					showError(getActivity(), "Error", "Maximum 5 Templates allowed for Record Entry sections.\n Please create another section to manage more entries.");
					return success;
				}	
				Template parsed = Template.create(template);
				if(null==parsed || !parsed.isValid()){
					showError(getActivity(), "Error", "Invalid Template for Record Entries\n Please refere user guide for correct syntax.");
					return success;
				}				
			}
			// && binds tighter than ||, so the write goes ahead when the id is non-null and not
			// positive, or when no template with the upper-cased text exists for this item;
			// anything else is reported as a duplicate.
			if(null!=templateId && templateId<=0 || !getDbService().checkTemplateExists(type, template.toUpperCase())){
				final PasDbService dbService = getDbService();
				final RxItemTmpl tpl = new RxItemTmpl();
				tpl.setItemId(type.getCodeTypeId());
				tpl.setTemplate(template);
				// A known id turns the insert into an update, carrying over the stored remote id,
				// or 0 when it has none.
				if (null != templateId) {
					tpl.setId(templateId);
					tpl.setRemoteId(null != getDbService().findRxItemTmplById(templateId).getRemoteId()?getDbService().findRxItemTmplById(templateId).getRemoteId():0);
				}
				tpl.setActive(true);
				dbService.insertUpdateRxTemplate(tpl);
				// The sync is given the id held by tpl after the write.
				dbService.sync("NoteTemplate", tpl.getId());
				success = true;
			}else{
				showError(getActivity(), "Duplicate", "Template already exists");
			}
		}
		return success;
	}
}
