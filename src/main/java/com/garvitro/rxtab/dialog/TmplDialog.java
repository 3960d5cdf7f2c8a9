/*
 * Shows a single string from a StringHolder in a TemplateView and, on OK, writes the edited value
 * back into that same holder, so the caller reads the result from the object it passed in.
 */
package com.garvitro.rxtab.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.StringHolder;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.view.TemplateView;

import java.util.ArrayList;
import java.util.List;

public class TmplDialog extends AbstractDialog {

	private StringHolder holder;

	public static TmplDialog newInstance(StringHolder template,
			OnDataChange listner) {
		TmplDialog dlg = new TmplDialog();
		dlg.holder = template;
		dlg.setDataChangeListner(listner);
		return dlg;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container,
				savedInstanceState);
		TemplateView tmplView = (TemplateView) view
				.findViewById(R.id.tmpl_view);
		// TemplateView takes a list, so the single value is wrapped as a one-element list.
		List<String> lst = new ArrayList<String>();
		lst.add(holder.getValue());
		tmplView.attach(lst);
		return view;
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	protected int getResourceId() {
		return R.layout.template_view;
	}

	@Override
	protected boolean onOk() {
		TemplateView tmpl = (TemplateView) getDialog().findViewById(
				R.id.tmpl_view);
		List<Template> lst = tmpl.getValues();
		// With no templates returned the holder keeps its old value; OK still closes the dialog by
		// returning true.
		if (lst != null && lst.size() > 0) {
			holder.setValue(lst.get(0).toValueString());
		}
		return true;
	}
}
