/*
 * Builds the row view for one prescription item. It first inflates a layout picked from the item's
 * type, then wraps that view in the item-view class for the same type, passing the owning
 * fragment, the inflated view and the item. The layout and the view class are chosen by two
 * separate type checks, so a new type needs an entry in both. Types missing from the layout lookup
 * fall back to the main list item layout.
 */
package com.garvitro.rxtab.view;

import android.view.LayoutInflater;
import android.view.View;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.PrescItemfragment;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.model.PrescriptionBean;

public class PrecViewFactory implements ItemViewFactory<PrescriptionBean>{
	
	/**
	 * Fragment handed to every view this factory creates; its activity also supplies the layout
	 * inflater.
	 */
	PrescItemfragment context;
	
	public PrecViewFactory(PrescItemfragment context){
		this.context = context;
	}
	
	
	@Override
	public PrescItemView<PrescriptionBean> makeView(PrescItem item) {
		
		// Inflated with a null parent, so the root's layout params are not applied until the
		// caller adds the view to its list.
		View view = LayoutInflater.from(context.getActivity()).inflate(getResourceId(item),null);
		
		PrescItemView<PrescriptionBean> c = null;
		// The checks run in order and isNoteType is tested last, so any type listed above wins
		// even if it also counts as a note type; an item matching none of them throws.
		if(PrescItemType.P.equals(item.getItemType())){
			c = new PatientView(context,view,item);
		}else if(PrescItemType.RX.equals(item.getItemType())){
			// RX items have no view here
		}else if(PrescItemType.H.equals(item.getItemType())){
			c = new HeaderView(context, view, item);
		}else if(PrescItemType.DE.equals(item.getItemType())){
			c = new DataEntryView(context,view,item);
		}else if(PrescItemType.FU.equals(item.getItemType())){
			c = new FollowUpView(context,view,item);
		}else if(PrescItemType.FS.equals(item.getItemType())){
			c = new FeesView(context,view,item);
		}else if(PrescItemType.REF.equals(item.getItemType())){
			c = new ReferralView(context,view,item);
		}else if(PrescItemType.VH.equals(item.getItemType())){
			c = new VisitHistoryView(context,view,item);
		}else if(item.isNoteType()){
			c = new PrescNotesView(context, view, item);
		}else{
			throw new IllegalArgumentException("Invalid Item "+item.getLbl());
		}
		
		return c;
	}


	/**
	 * Only H, FU, VH and RX have layouts of their own; for example a DE, FS, REF or P item gets
	 * main_list_item.
	 */
	private int getResourceId(PrescItem item) {
		if(PrescItemType.H.equals(item.getItemType())){
			return R.layout.header_list_item;
		}else if(PrescItemType.FU.equals(item.getItemType())){
			return R.layout.followup_list_item;
		}else if(PrescItemType.VH.equals(item.getItemType())){
			return R.layout.visit_history_view;
		}else if(PrescItemType.RX.equals(item.getItemType())){
			return R.layout.rx_list_item;
		}
		return R.layout.main_list_item;
	}
	
}
