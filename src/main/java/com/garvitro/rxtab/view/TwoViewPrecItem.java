/*
 * Gives a prescription item two faces in a ViewSwitcher. Child 0 is the normal view, child 1 is
 * the edit view, and the displayed child index is the item's state. The normal view is taken from
 * the layout or inflated at construction. The edit view is created the first time state 1 is
 * requested. bind sends the bean to bindNormalView or bindEditView according to the current state,
 * and subclasses may override the view factories and cleanUpEditView.
 */
package com.garvitro.rxtab.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.model.ItemBean;
import com.garvitro.rxtab.model.PrescItem;

public abstract class TwoViewPrecItem<B extends ItemBean> extends PrescItemView<B> {
		
   private ViewSwitcher switcher;
   private View normalView;
   private View editView;
   
   public TwoViewPrecItem(Itemfragment<B> context, View view, PrescItem tag) {
		super(context, view, tag);
		// Runs after the superclass constructor, so the switcher fields are unset while that
		// constructor executes.
		init(context, view);
   }

   private void init(Itemfragment<B> context, View view){
	   switcher = (ViewSwitcher) view.findViewById(R.id.switcher);   
	   normalView = switcher.getChildAt(0);
	   editView = switcher.getChildAt(1);
	   if(normalView == null){
		   normalView = createNormalView();
		   switcher.addView(normalView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));	   
	   }
	   // The normal view carries the item's tag whether it was found or created.
	   normalView.setTag(getTag());
   }
   
   @Override
   protected boolean validateAndSave(boolean force){
	   // Accepts without checking anything.
	   return true;
   }
   
   /**
    * Hook run before leaving edit mode; it does nothing by default.
    */
   protected void cleanUpEditView(View editView){
   }
   
   @Override
   public void onStateChange(int state) {
	   // state 1 is edit mode, shown as the switcher's second child
	   if(state == 1){
		  if(editView == null){
			  editView = createEditView();
			  switcher.addView(editView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));	             
		  }
          // Checking the displayed child makes a repeated request for the same state do nothing,
          // so onEdit fires only on an actual switch.
          if(switcher.getDisplayedChild() != 1){
        	  switcher.showNext();
        	  onEdit();
          }
	   }else{
         // Any state other than 1 means normal. Cleanup and onNormal run while the edit view is
         // still shown, and then the switcher moves back.
         if(switcher.getDisplayedChild() != 0){
        	cleanUpEditView(editView);
            onNormal();
        	switcher.showPrevious();
         }
	   }
   }

   @Override
   public void bind(B bean) {
	   // The bean goes only to whichever face is currently displayed.
	   if(getState() == 1)
		   bindEditView(bean);
	   else
		   bindNormalView(bean);
   }

   protected abstract void bindNormalView(B bean);
   
   protected abstract void bindEditView(B bean);
   
   public View getNormalView() {
	  return normalView;
   }

   public View getEditView() {
	  return editView;
   }

   public ViewSwitcher getSwitcher() {
	  return switcher;
   }

   protected View createNormalView(){
	   return LayoutInflater.from(getContext().getActivity()).inflate(R.layout.presc_item_normal, null);
   }

   protected View createEditView(){
	   EditText view = new EditText(getContext().getActivity());
	   view.setTextColor(Color.BLACK);
       return view;
   }

    @Override
    public int getState() {
       // The state is the displayed child index, 0 for normal and 1 for edit, matching
       // onStateChange.
       return switcher.getDisplayedChild();
    }

    @Override
    public boolean showSearchOnEdit() {
      return false;
    }
}
