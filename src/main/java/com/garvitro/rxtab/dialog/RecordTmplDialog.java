/*
 * Lets the user build or edit a record entry template, which is a name plus an ordered list of
 * number, choice or option input parameters. Parameters live in the shared params list. The add
 * button appends one and opens the nested RecordTmplTypeDialog on it; that dialog writes its
 * settings into the same object, and its refresh callback redraws the numbered parameter buttons
 * and the sample preview. Tapping a numbered button offers edit or remove for that parameter. On
 * OK the name and list are turned into a Template, serialized into an RxItemTmpl, saved and passed
 * to sync.
 */
package com.garvitro.rxtab.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.template.TmplParam;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordTmplDialog extends AbstractDialog implements View.OnClickListener {

	/**
	 * Null in create mode; otherwise the id of the stored template that onStart loads and
	 * createTemplate overwrites.
	 */
	private Integer templateId;
	private Integer sectionId;
	/**
	 * Parameters in display and template order; the nested type dialog edits these objects in
	 * place, and updateInputView drops any that are still empty.
	 */
	private final List<TmplParam> params = new ArrayList<>();
	/**
	 * Stops the stored template from loading again when onStart runs a second time, which would
	 * append its parameters to params twice.
	 */
	private boolean tmplLoaded;

	@Override
	public void onStart() {
		super.onStart();

		setTitle(templateId == null ? "Create Record Entry Template" : "Update Record Entry Template");
		getView().findViewById(R.id.btnAdd).setOnClickListener(this);

		// A null templateId means create mode. Otherwise the stored template is parsed once to prefill
		// the name and parameters; if parsing yields null, the form stays blank.
		if (templateId != null && !tmplLoaded) {
			tmplLoaded = true;
			RxItemTmpl tmpl = getDbService().selTemplateById(templateId);
			Template t = Template.create(tmpl.getTemplate());
			if (t != null) {
				((EditText) getView().findViewById(R.id.txtName)).setText(t.getName());
				params.addAll(t.getParams());
			}
		}
		// Runs in both modes so the buttons and preview match params, including after returning
		// from a nested dialog.
		updateInputView();
	}

	@Override
	protected int getResourceId() {
		return R.layout.tmpl_record_entry;
	}

	static public RecordTmplDialog newInstance(int sectionId, Integer templateId, OnDataChange listner) {
		RecordTmplDialog dlg = new RecordTmplDialog();
		dlg.sectionId = sectionId;
		dlg.templateId = templateId;
		dlg.setDataChangeListner(listner);
		return dlg;
	}

	@Override
	protected boolean onOk() {
		return createTemplate();
	}

	/**
	 * Checks the name first, then that there is at least one parameter, then that Template.create
	 * accepts them; the first failure shows an error and returns false without saving. Example: a
	 * blank name with two parameters reports only the name error.
	 */
	private boolean createTemplate() {
		boolean z;
		String name = CommonUtils.getString(((EditText) getView().findViewById(R.id.txtName)));

		if (TextUtils.isEmpty(name)) {
			showError(getActivity(), "Invalid Name", "Name can not be empty");
			z = false;
		} else if (params.isEmpty()) {
			showError(getActivity(), "Error", "At least one input type is require");
			z = false;
		} else {
			Template t = Template.create(name, params);
			if (t == null) {
				showError(getActivity(), "Error", "Invalid Template");
				z = false;
			} else {
				RxItemTmpl tpl = new RxItemTmpl();
				
				tpl.setItemId(108004);
				tpl.setTemplate(t.toString());
				// When updating, the existing id and remote id are carried over so the save
				// targets the stored row; a null remote id is stored as 0.
				if (templateId != null) {// update
					tpl.setId(templateId);
					tpl.setRemoteId(getDbService().findRxItemTmplById(templateId.intValue()).getRemoteId() != null ? getDbService().findRxItemTmplById(templateId.intValue())
							.getRemoteId().intValue() : 0);
				}
				tpl.setActive(true);
				getDbService().insertUpdateRxItem(tpl);
				// Sync runs only after insertUpdateRxItem, using whatever id tpl holds at that
				// point.
				getDbService().sync("NoteTemplate", tpl.getId());
				z = true;
			}
		}
		return z;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			openInputType();
			break;
		}
		super.onClick(v);
	}

	private void openInputType() {
		// The order of this array sets the index passed to onTypeSelect: 0 is Number, 1 is Choice,
		// 2 is Option.
		String[] types = new String[] { "Number", "Choice", "Option" };
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("Select Input Type").setItems(types, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onTypeSelect(which);
			}
		}).create();
		dlg.show();
	}

	/**
	 * Maps the picked index to its type code, appends a fresh parameter of that type to params and
	 * opens the type dialog on it; any index outside 0 to 2 throws InvalidParameterException.
	 */
	private void onTypeSelect(int type) {
		String inputType;
		switch (type) {
		case 0:
			inputType = "N";
			break;
		case 1:
			inputType = "C";
			break;
		case 2:
			inputType = "O";
			break;
		default:
			throw new InvalidParameterException("Something wrong with parameter");

		}
		TmplParam param = new TmplParam();
		param.setType(inputType);
		// Added before it is configured, so if it stays empty the next updateInputView removes it
		// again.
		params.add(param);
		openInputType(param);
	}

	/**
	 * New and existing parameters both come through here; the nested dialog changes the passed
	 * object directly, and its refresh callback only redraws.
	 */
	private void openInputType(final TmplParam param) {

		RecordTmplTypeDialog dlg = RecordTmplTypeDialog.newInstance(param, new OnDataChange() {

			@Override
			public void refresh() {
				updateInputView();
			}
		});
		((AbstractActivity) getActivity()).showDialog(dlg, "recordTypeDialog");
	}

	/**
	 * Edit reopens the type dialog on the same object; Remove deletes it from params and redraws.
	 */
	public void onTmplTypeSelected(final TmplParam param) {
		String[] types = new String[] { "Edit", "Remove" };
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).setItems(types, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					openInputType(param);
				} else {
					params.remove(param);
					updateInputView();
				}
			}
		}).create();
		dlg.show();
	}

	private void updateInputView() {
		LinearLayout ly = (LinearLayout) getView().findViewById(R.id.conttainerInputTypes);
		// The container is cleared and every button rebuilt, so labels always reflect the current
		// list.
		ly.removeAllViews();
		int i = 0;
		for (Iterator<TmplParam> iter = params.iterator(); iter.hasNext();) {
			TmplParam p = iter.next();
			// Empty parameters are removed from params itself through the iterator, not just
			// hidden, so they are never saved.
			if (p.isEmpty()){
				iter.remove();
				continue;	
			}
			Button btn = new Button(getActivity());
			LinearLayout.LayoutParams lyParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lyParam.leftMargin = 3;
			lyParam.rightMargin = 3;
			lyParam.topMargin = 3;
			lyParam.bottomMargin = 3;

			// The tag carries the parameter so the click handler knows which one to edit or
			// remove.
			btn.setTag(p);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TmplParam p = (TmplParam) v.getTag();
					onTmplTypeSelected(p);
				}
			});
			// Counted only for kept parameters, so labels stay consecutive: for params A, empty, B
			// the buttons read 1 and 2.
			i++;
			btn.setText(i + "");
			ly.addView(btn, lyParam);
		}

		String name = CommonUtils.getString(((EditText) getView().findViewById(R.id.txtName)));
		// The preview uses the current name field and params; when Template.create returns null
		// the text is cleared.
		Template t = Template.create(name, params);
		if (t != null) {
			((TextView) getView().findViewById(R.id.txtTemplate)).setText("Ex: " + t.toSampleString());
		} else {
			((TextView) getView().findViewById(R.id.txtTemplate)).setText("");
		}
	}

	/**
	 * Edits one TmplParam in place: number parameters get a prefix, postfix and size, while choice
	 * and option parameters get up to four text entries.
	 */
	public static class RecordTmplTypeDialog extends AbstractDialog {
		private TmplParam param;

		static public RecordTmplTypeDialog newInstance(TmplParam param, OnDataChange listner) {
			RecordTmplTypeDialog dlg = new RecordTmplTypeDialog();
			dlg.param = param;
			dlg.setDataChangeListner(listner);
			return dlg;
		}

		@Override
		protected int getResourceId() {
			// Only type N gets the number layout; C and O share the list layout with four fields.
			return "N".equals(param.getType()) ? R.layout.tmpl_record_entry_number : R.layout.tmpl_record_entry_list;
		}

		@Override
		public void onStart() {
			super.onStart();
			if (!"N".equals(param.getType())) {
				List<EditText> lstTxtInput = new ArrayList<>();
				lstTxtInput.add((EditText) getView().findViewById(R.id.txt1));
				lstTxtInput.add((EditText) getView().findViewById(R.id.txt2));
				lstTxtInput.add((EditText) getView().findViewById(R.id.txt3));
				lstTxtInput.add((EditText) getView().findViewById(R.id.txt4));
				for (int i = 0; i < lstTxtInput.size(); i++) {
					// Existing options fill the fields in order; fields past the end of the list
					// show only their hint.
					if (param.getOptions() != null && i < param.getOptions().size()) {
						lstTxtInput.get(i).setText(param.getOptions().get(i));
					}
					lstTxtInput.get(i).setHint("C".equals(param.getType()) ? "Choice" + (i + 1) : "Option" + (i + 1));
				}
				setTitle("Please Enter " + ("C".equals(param.getType()) ? "Choices" : "Options"));
			} else {
				((EditText) getView().findViewById(R.id.txtPrefix)).setText(param.getPreFix());
				((EditText) getView().findViewById(R.id.txtPostfix)).setText(param.getPostFix());
				// A size of zero or less leaves the field blank.
				if (param.getSize() > 0)
					((EditText) getView().findViewById(R.id.txtSize)).setText(param.getSize()+"");
				setTitle("Configure Number Input");
			}
		}

		@Override
		protected boolean onOk() {
			if ("N".equals(param.getType())) {
				String prefix = CommonUtils.getString(((EditText) getView().findViewById(R.id.txtPrefix)));
				String postfix = CommonUtils.getString(((EditText) getView().findViewById(R.id.txtPostfix)));
				// Prefix and postfix may not contain ?, #, [ or ]; the prefix is checked first,
				// and nothing is written to param unless both pass.
				if (prefix != null && (prefix.indexOf('?') >= 0 || prefix.indexOf('#') >= 0 || prefix.indexOf('[') >= 0 || prefix.indexOf(']') >= 0)) {
					showError(getActivity(), "Error", "Pre or post fix should not have special character # or ? or [ or ] ");
					return false;
				} else if (postfix != null && (postfix.indexOf('?') >= 0 || postfix.indexOf('#') >= 0 || postfix.indexOf('[') >= 0 || postfix.indexOf(']') >= 0)) {
					showError(getActivity(), "Error", "Pre or post fix should not have special character # or ? or [ or ]");
					return false;
				}
				// Size is read from the field with 1 passed to asInt as the fallback value.
				param.setSize(CommonUtils.asInt(((EditText) getView().findViewById(R.id.txtSize)),1));
				param.setPreFix(prefix);
				param.setPostFix(postfix);
			} else {
				String txt1 = CommonUtils.getString(((EditText) getView().findViewById(R.id.txt1)));
				String txt2 = CommonUtils.getString(((EditText) getView().findViewById(R.id.txt2)));
				String txt3 = CommonUtils.getString(((EditText) getView().findViewById(R.id.txt3)));
				String txt4 = CommonUtils.getString(((EditText) getView().findViewById(R.id.txt4)));
				// Blank fields are skipped, so entries are compacted: a, blank, b, blank becomes
				// [a, b] and refills the first two fields next time.
				List<String> lst = new ArrayList<>();
				addIfNotEmpty(lst, txt1);
				addIfNotEmpty(lst, txt2);
				addIfNotEmpty(lst, txt3);
				addIfNotEmpty(lst, txt4);
				// A choice needs at least one entry and an option at least two; on failure param
				// keeps its old options.
				if ("C".equals(param.getType()) && lst.isEmpty()) {
					showError(getActivity(), "Error", "At Least one Choice is require");
					return false;
				} else if ("O".equals(param.getType()) && lst.size() < 2) {
					showError(getActivity(), "Error", "At Least Two Option is require");
					return false;
				}
				param.setOptions(lst);
			}
			return true;
		}

		private void addIfNotEmpty(List<String> lst, String txt) {
			if (!TextUtils.isEmpty(txt)) {
				lst.add(txt);
			}
		}
	}
}
