/*
 * Shows one TemplateDialogView per template inside a ViewAnimator, with previous and next buttons
 * stepping through them and the title following the current template's name. newInstance runs
 * init, which copies the templates and tries each data string on each template. Each template that
 * accepts a string is recorded in valuesAssigned. Clear drops the current template from that set,
 * and Done passes a copy of the set to the OnDataCollect listener. Touches outside the dialog do
 * not cancel it.
 */
package com.garvitro.rxtab.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.template.Template;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import widget.view.TemplateDialogView;

public class TemplateDialog extends DialogFragment implements View.OnClickListener {
	
	/**
	 * Receives the templates still marked as assigned when Done is pressed.
	 */
	public static interface OnDataCollect{
		public void onComplete(List<Template> value);
	}

	private final List<Template> templates = new ArrayList<Template>();
	/**
	 * A set, so each template appears at most once; its iteration order, not the template order,
	 * decides the order of the list given to onComplete.
	 */
	private final Set<Template> valuesAssigned = new HashSet<Template>();
	OnDataCollect listner;
	
	/**
	 * Runs init before the dialog is shown, so the templates exist when onCreateView builds the
	 * pages.
	 */
	public static TemplateDialog newInstance(List<Template> tmpls, String[] data, OnDataCollect listner){
		TemplateDialog dlg = new TemplateDialog();
		dlg.init(tmpls, data, listner);
		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

	/**
	 * Each template takes the first data string it accepts, and later strings are not tried on it.
	 * For example, with data {a, b} and a template accepting both, only a is assigned. A template
	 * accepting none is still shown as a page but is left out of valuesAssigned.
	 */
	private void init(List<Template> tmpls, String[] data, OnDataCollect listner){
		this.listner = listner;
		for(Template t: tmpls){
			templates.add(t);
			for(String value: data){
				if(t.assignValue(value)){
					valuesAssigned.add(t);
					break;
				}
			}			
		}
	}
	
	private void onNext() {
		onSet();
		ViewAnimator views = (ViewAnimator) getDialog().findViewById(R.id.inner_content);
		// showNext and showPrevious wrap around at the ends of the animator's children.
		views.showNext();
		updateTitle();
	}
	private void onSet() {
		ViewAnimator views = (ViewAnimator) getDialog().findViewById(R.id.inner_content);
		TemplateDialogView currentView = (TemplateDialogView) views.getCurrentView();
	}
	private void onPrev() {
		onSet();
		ViewAnimator views = (ViewAnimator) getDialog().findViewById(R.id.inner_content);
		views.showPrevious();
		updateTitle();		
	}
	private void onClear(){
		ViewAnimator views = (ViewAnimator) getDialog().findViewById(R.id.inner_content);
		TemplateDialogView view = (TemplateDialogView) views.getCurrentView();
		// Only changes what Done reports; the page's displayed value is left as it is.
		valuesAssigned.remove(view.getTemplate());
	}
	private List<Template> bind(){
		// Returns a copy so the listener cannot change valuesAssigned.
		return new ArrayList<Template>(valuesAssigned);
	}
	private void updateTitle(){
		ViewAnimator views = (ViewAnimator) getDialog().findViewById(R.id.inner_content);
		TemplateDialogView view = (TemplateDialogView) views.getCurrentView();
		// getCurrentView is null when there are no templates, and then the title is left unset.
		if(view != null)
			getDialog().setTitle(view.getTemplate().getName());
	}
	
	/**
	 * Needs the dialog to exist; onCreateView, its only caller, runs after onCreateDialog.
	 */
	private TemplateDialogView buildView(Template t) {
		TemplateDialogView view = new TemplateDialogView(getDialog().getContext());
		view.attach(t);
		view.setValue(t);
		return view;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.tmpl_dialog, null);
		ViewAnimator views = (ViewAnimator) layout.findViewById(R.id.inner_content);
		// One page per template in list order; the animator starts on the first one.
		for(Template t: templates){
			 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 views.addView(buildView(t), params);
		}
		layout.findViewById(R.id.btnPrev).setOnClickListener(this);
		layout.findViewById(R.id.btnNext).setOnClickListener(this);
		layout.findViewById(R.id.btnClear).setOnClickListener(this);
		layout.findViewById(R.id.btnDone).setOnClickListener(this);
		return layout;
	}

	@Override
	public void onClick(View v) {
	  // Done does not dismiss the dialog here.
	  switch (v.getId()) {
	    case R.id.btnDone:
	      onSet();
	      listner.onComplete(bind());
	      break;
	    case R.id.btnClear:
    	  onClear();
	      break;
	    case R.id.btnNext:
    	  onNext();
	      break;
	    case R.id.btnPrev:
    	  onPrev();
  		  break;
	     
	  }		
	}
}
