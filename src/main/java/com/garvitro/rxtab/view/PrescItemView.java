/*
 * Base for one item's row inside a fragment: it holds the inflated view, the item tag and the
 * fragment, and switches the row between a normal look and an edit look. The fragment calls
 * registerCallBack first, so that header and done-button clicks reach it with the item as their
 * tag. onStateChange then swaps the look through onEdit or onNormal, and stateChangeSignal lets a
 * row in edit state save itself before the change goes on. Subclasses fill in validateAndSave,
 * bind, clear and the edit and normal hooks.
 */
package com.garvitro.rxtab.view;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.model.ItemBean;
import com.garvitro.rxtab.model.PrescItem;

public abstract class PrescItemView<B extends ItemBean> implements StateChangeListener,View.OnClickListener{
	private final View view;
	private final PrescItem tag;
	private Itemfragment<B> context;
	// 0 = normal, 1 = edit
	int state = 0;

	/**
	 * Default Constructor which receives item identifier tag
	 * @param context
	 * @param view
	 * @param tag
	 */
	public PrescItemView(Itemfragment<B> context,View view,PrescItem tag) {
		this.view 	 = view;	
		this.context = context;
		this.tag  	 = tag;
		// The header starts dark grey; updateHeader reads the tag's label, so the tag must be
		// assigned before this call.
		updateHeader(Color.DKGRAY);
	}	
	@Override
	public final boolean stateChangeSignal(boolean netUpdate) {
		// Returns true when the row is not being edited, so only an editing row can block the
		// caller; a successful save marks the fragment's current bean as needing an update.
		boolean b = true;
		//blocking exit caller if any item cant be saved
		if(getState() == 1){
			b = validateAndSave(netUpdate);
			//If any value is set then its update
			if(b){
				getContext().getCurrentBean().setRequireUpdate(true);
			}
		}
		return b;
	}
	
	/**
	 * The default accepts without storing anything; subclasses copy their inputs into the current
	 * bean here and return false to block the caller.
	 */
	protected boolean validateAndSave(boolean netUpdate){
		return true;
	}
	
	public void setContext(Itemfragment<B> context) {
		this.context = context;
	}
	
	protected void updateHeader(int color){
		TextView header = (TextView)view.findViewById(R.id.header);
		if(header != null){
			String label = getTag().getLbl();
			// A label longer than 8 characters is split at each space onto its own line, so
			// "Follow Up Date" becomes three lines; shorter labels are left as they are.
			if(label.length() > 8){
				String[] tokens = label.split(" ");
				label = TextUtils.join("\n",tokens);
			}
			header.setText(label);
			header.setTextColor(color);
		}
	}
	
	@Override
	public void onStateChange(int state) {
		// Any state other than 1 is treated as normal.
		this.state = state;
		//update UI
		if(state == 1){
			onEdit();
		}else
		{
			onNormal();
		}
	}
	
	/**
	 * All views must be registered to parent fragment first so that they could
	 * receive callbacks for click / long click events
	 * @param parent
	 */
	public void registerCallBack(Itemfragment<B> parent){
		
		View btnHeader = view.findViewById(R.id.header);
		if(btnHeader != null){
			btnHeader.setOnClickListener(parent);
			btnHeader.setOnLongClickListener(parent);
			// The item tag lets the fragment's shared listener tell which row's header or done
			// button was pressed.
			btnHeader.setTag(tag);
		}
		
		View btnDone = view.findViewById(R.id.btnDone);
		if(btnDone != null){
			btnDone.setOnClickListener(parent);
			btnDone.setOnLongClickListener(parent);			
			btnDone.setTag(getTag());
		}
	}
	
	
	/**
	 * Reverses registerCallBack by clearing both listeners and the tag, so these buttons no longer
	 * point at the fragment.
	 */
	public void unRregisterCallBack(){
		
		View btnHeader = view.findViewById(R.id.header);
		if(btnHeader != null){
			btnHeader.setOnClickListener(null);
			btnHeader.setOnLongClickListener(null);
			btnHeader.setTag(null);
		}
		
		View btnDone = view.findViewById(R.id.btnDone);
		if(btnDone != null){
			btnDone.setOnClickListener(null);
			btnDone.setOnLongClickListener(null);			
			btnDone.setTag(null);
		}
	}
	
	/**
	 * represent default logic of binding bean with views
	 * @param bean
	 */
	public void bind(B bean){
	}
	/**
	 * Shows the dropdown indicator on the header.
	 */
	public void enable(){
		TextView header = (TextView) view.findViewById(R.id.header);
		if(header != null)
		{
			header.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown, 0);
		}
	}
	public void disable(){
		TextView header = (TextView) view.findViewById(R.id.header);
		if(header != null)
		{
			header.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	/**
	 * Represents logic for change in UI with respect
	 * to the EDIT of the view
	 */
	protected void onEdit(){
		// The edit look uses the highlighted background, an up arrow on the header and a visible
		// done button; onNormal reverses all three.
		view.setBackgroundResource(R.drawable.list_item_background_left);
		TextView header = (TextView) view.findViewById(R.id.header);
		if(header != null)
		{
			header.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropup, 0);
		}
		View btnDone = view.findViewById(R.id.btnDone);
		if(btnDone != null)
		{
			btnDone.setVisibility(View.VISIBLE);
		}
	}
	protected void onNormal(){
		view.setBackgroundResource(R.drawable.borderlayout);
		TextView header = (TextView) view.findViewById(R.id.header);		
		if(header != null)
		{
			header.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.dropdown, 0);
		}		
		View btnDone = view.findViewById(R.id.btnDone);
		if(btnDone != null)
		{
			btnDone.setVisibility(View.GONE);
		}		
	}
	public Itemfragment<B> getContext() {
		return context;
	}
	public PrescItem getTag() {
		return tag;
	}
	public View getView (){
		return view;
	}
	public int getState(){
		return state;
	}
	
	public boolean showSearchOnEdit(){
		return false;
	}
	@Override
	public void onClick(View v) {
		
	}
	public void clear() {
		// By default clear only hides the soft keyboard; subclasses override it to wipe their part
		// of the current bean.
		context.getMain().hideSoftKeyboard();
	}

	public void done() {
		getContext().onViewClick(null, false);
	}
	
	/**
	 * Reports whether this view handled the result; the base class handles none.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		return false;
	}
	
	public boolean hideKeyBoardOnShow(){
		return true;
	}
}
