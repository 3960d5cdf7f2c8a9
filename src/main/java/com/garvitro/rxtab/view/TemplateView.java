/*
 * Lays out one horizontal row per template string. Each row holds the template name and then, for
 * each parameter, an optional prefix label, an input and an optional postfix label. Inputs get ids
 * 1, 2, 3 within their row in parameter order, and getValues, reset, setValue and the auto-advance
 * watcher all find an input by that number with findViewById on the row. Option type O becomes a
 * radio group, C a row of checkboxes, and anything else a text field, numeric for N. getValues
 * reads the inputs back into each template, and setValue fills the inputs from strings matched
 * against the templates.
 */
package com.garvitro.rxtab.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.template.TmplParam;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateView extends LinearLayout {

	/**
	 * Templates in the order their rows were added; equality decides what attach treats as a
	 * duplicate.
	 */
	private final List<Template> templates = new ArrayList<Template>();
	/**
	 * Row view for each template, searched by id to reach its inputs.
	 */
	private final Map<Template, View> tmplViews = new HashMap<Template, View>();
	
	
	public TemplateView(Context context) {
		super(context);
	}
	
	public TemplateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TemplateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	 /**
	  * id is the parameter's 1-based place in its row. Option buttons get id*100+i, so the third
	  * option of input 2 gets id 202.
	  */
	 private View createInputView(TmplParam p, int index, int id){
		 View view = null;
		 // Types O and C with no options fall through to a plain text field.
		 if("O".equals(p.getType())){
			 if(p.getOptions()!= null && !p.getOptions().isEmpty()){
				 RadioGroup gr = new RadioGroup(getContext());
				 gr.setOrientation(HORIZONTAL);
				 gr.setId(id);
				 view = gr;
				 for(int i = 0; i < p.getOptions().size(); i++){
					 RadioButton btn = new RadioButton(getContext());
					 btn.setId(id * 100 + i);
					 btn.setText(p.getOptions().get(i));
					 gr.addView(btn);
				 }
				 return view;
			 }
		 }
		 
		 if("C".equals(p.getType())){
			 if(p.getOptions()!= null && !p.getOptions().isEmpty()){
				 LinearLayout ly = new LinearLayout(getContext());
				 view = ly;
				 ly.setId(id);
				 for(int i = 0; i < p.getOptions().size(); i++){
					 CheckBox btn = new CheckBox(getContext());
					 btn.setId(id * 100 +i);
					 btn.setText(p.getOptions().get(i).trim());
					 ly.addView(btn);
				 }
				 return view;
			 }
		 }
		 // A positive size caps the text length and also sets when the watcher moves focus on.
		 // With no size the watcher gets -1, which no text length equals.
		 int viewRef = "N".equals(p.getType()) ? R.layout.tmpl_edit_number :R.layout.tmpl_edit; 
         view = LayoutInflater.from(getContext()).inflate(viewRef, null);
         EditText input = (EditText) view;
         if(p.getSize() != null && p.getSize() > 0){
        	 input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(p.getSize())});
         }
         input.setId(id);
         // index is the row's child position in this layout; the watcher uses it to reach the next
         // row.
         input.addTextChangedListener(new TmplTextWatcher(this, index, id, p.getSize() != null ? p.getSize() : -1));
		 return view;
	 }
	 
	 private View createLabelView(String text){
		 TextView lbl = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.tmpl_label, null);
		 lbl.setText(text);
		 return lbl;
	 }
	 
	 private LinearLayout createTemplateView(Template tmpl, int index){
		 LinearLayout layout = new LinearLayout(getContext());
		 layout.setOrientation(HORIZONTAL);
		 TextView lblName = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.tmpl_label, null);
		 lblName.setText(tmpl.getName());
		 layout.addView(lblName, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		 // counter advances only for inputs, not labels, so each input's id matches its parameter
		 // position.
		 int counter = 0;
		 for(TmplParam p: tmpl.getParams()){
			 if(!TextUtils.isEmpty(p.getPreFix())){
				 layout.addView(createLabelView(p.getPreFix()), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			 }
			 counter++;
			 layout.addView(createInputView(p, index, counter), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			 if(!TextUtils.isEmpty(p.getPostFix())){
				 layout.addView(createLabelView(p.getPostFix()), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			 }
		 }
		 return layout;
	 }
	 
	 /**
	  * Moves focus on once a text field reaches its size: first to input id+1 in the same row,
	  * otherwise to input 1 of the next row. For example, with size 2 and id 1 in row 0, typing
	  * the second character focuses id 2 in row 0, or input 1 of row 1 if row 0 has no id 2.
	  */
	 static class TmplTextWatcher implements TextWatcher{
		 
		 TemplateView context;
		 int childIndex;
		 int id;
		 int length;
		 public TmplTextWatcher(TemplateView context, int childIndex, int id, int size){
			 this.context = context;
			 this.childIndex = childIndex;
			 this.id = id;
			 this.length = size;
		 }
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Equality rather than >= moves focus only at the moment the text reaches the size.
			if( s!= null && s.length() == length){
				View parentView = context.getChildAt(childIndex);
				View next = parentView.findViewById(id+1);
				if(next == null){
					View nextView = context.getChildAt(childIndex + 1);
					if(nextView != null)
						next =  nextView.findViewById(1);
				}				
				if(next != null){
			        next.requestFocus();
				}
			}
		}
	 }
	 
	 /**
	  * Every template's values are overwritten by setValues, but only templates whose
	  * toValueString is not empty afterwards are returned.
	  */
	 public List<Template> getValues(){
		 List<Template> lst = new ArrayList<Template>();
		 for(Template t: templates){
			 View view = tmplViews.get(t);
			 List<String> values = new ArrayList<String>();
			 for(int i = 0; i < t.getParams().size(); i++){
				 // An unchecked radio group adds an empty entry, so later values keep their
				 // places in the list.
				 View inputView= view.findViewById(i+1);			 
				 if(inputView instanceof EditText){
					 EditText input = (EditText)inputView;
				     values.add(CommonUtils.getString(input));                                                                                             
				 }else if(inputView instanceof RadioGroup){
					 RadioGroup rg = (RadioGroup)inputView;
					 RadioButton btn = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
				     if(btn != null)
				    	 values.add(btn.getText().toString());                                                                                             
				     else
				    	 values.add("");
				 }else if(inputView instanceof LinearLayout){
					 LinearLayout ly = (LinearLayout)inputView;
					  // Checked boxes are joined with single spaces in row order, which is the
					  // same space-separated form that setValue matches against.
					  StringBuilder sb = new StringBuilder();
					  for(int j = 0; j < ly.getChildCount(); j++){
					     CheckBox chk = (CheckBox) ly.getChildAt(j);
					     if(chk.isChecked()){
					    	 if(sb.length() > 0){
					    		 sb.append(" ");
					    	 }
					    	 sb.append(chk.getText());
					     }
					  }
					  values.add(sb.toString());
				 }
			 }
			 t.setValues(values);
			 String value = t.toValueString();
			 if(!TextUtils.isEmpty(value)){
				lst.add(t);
			 }
		 }
		 return lst;
	 }
	 
	 /**
	  * New rows are placed after any existing children, starting at getChildCount, so index stays
	  * equal to each row's child position as the watcher expects. Strings that fail to parse, are
	  * invalid or equal an existing template are skipped without using up an index.
	  */
	 public void attach(List<String> tmplStrs){
		 if(!tmplStrs.isEmpty()){
			 int index = getChildCount();
		     for(String s: tmplStrs){
		    	 Template t = Template.create(s);
		    	 if(t != null && t.isValid() && !templates.contains(t)){
		    		 templates.add(t);
		    		 View itemView = createTemplateView(t, index);
		    		 super.addView(itemView, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    		 tmplViews.put(t, itemView);
		    		 index ++;
		    	 }
		     }
		 }
	 }
	 
	 /**
	  * Focuses input 1 of the first row and opens the keyboard; with no rows nothing happens.
	  */
	 public void requestEdit(){
		 View view = getChildAt(0);
		 if(view != null){
			View input = view.findViewById(1);
			if(input != null){
				input.requestFocus();
				CommonUtils.showSoftKeyboard(getContext(), input);
			}			
		 }
	 }
	 
	 /**
	  * Clears both collections together with the rows, so the next attach starts again at child 0.
	  */
	 public void clear(){
		 templates.clear();
		 tmplViews.clear();
		 super.removeAllViews();
	 }
	 
	 /**
	  * Empties every input and sets each parameter's value to empty, walking ids in the same order
	  * createTemplateView assigned them.
	  */
	 public void reset(){
		 for(Map.Entry<Template, View> entry: tmplViews.entrySet()){
			 Template t = entry.getKey();
			 View view = entry.getValue();
			 int counter = 0;
			 for(TmplParam p: t.getParams()){
				 counter++;
				 View input = view.findViewById(counter);
				 if(input instanceof EditText){
					 EditText txt = (EditText)input;
					 txt.setText("");
				 }else if(input instanceof RadioGroup){
					 RadioGroup rg = (RadioGroup)input;
					 rg.clearCheck();
				 }else if(input instanceof LinearLayout){
					 LinearLayout ly = (LinearLayout)input;
					 for(int i = 0; i < ly.getChildCount(); i ++ ){
						 ((CheckBox) ly.getChildAt(i)).setChecked(false);
					 }
				 }
				 p.setValue("");
			 }
		 }
	 }
	 
	 /**
	  * An empty list leaves the inputs untouched instead of resetting them.
	  */
	 public void setValue(List<String> strs){
		if(!strs.isEmpty())
			setValue(strs.toArray(new String[0]));
	 }
	 
	 /**
	  * Resets all inputs, then gives each trimmed string to the first template in the map's
	  * iteration order that accepts it and copies that template's parameter values into its
	  * inputs. If a template accepts a later string, the later values replace the earlier ones on
	  * screen.
	  */
	 public void setValue(String[] strs){
		 reset();
		 for(String str: strs){
			 for(Map.Entry<Template, View> entry: tmplViews.entrySet()){
				 Template t = entry.getKey();
				 View view = entry.getValue();
				 if(t.assignValue(str.trim())){
					  int counter = 0;
					  for(TmplParam p: t.getParams()){
						 counter++;
						 View input = view.findViewById(counter);
						 if(input instanceof EditText){
							 EditText edit =(EditText) input;
							 edit.setText(p.getValue());
						 }else if(input instanceof LinearLayout){
							 LinearLayout ly = (LinearLayout)input;
							 for(int i = 0; i < ly.getChildCount(); i ++ ){
								 CompoundButton btn = (CompoundButton)ly.getChildAt(i);
								 // An option is checked when its text is a whole space-separated
								 // part of this param's assigned value.
								 if((" " + p.getValue() + " ").contains(" " + btn.getText().toString().trim() + " ")){									 
									 btn.setChecked(true);
								 }
							 }
						 }
					  }
					  break;
				 }				 
			 }
		 }
	 }	 
}
