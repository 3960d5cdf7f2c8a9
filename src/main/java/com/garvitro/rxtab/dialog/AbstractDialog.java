/*
 * Provides a base DialogFragment that places a subclass layout inside a shared dialog frame with
 * OK and Cancel buttons. It also offers static helpers for alert, confirm and popup-menu prompts.
 * A subclass supplies its content layout through getResourceId and its save logic through onOk. OK
 * closes the dialog only when onOk returns true, and then the OnDataChange listener is told to
 * refresh. Every dismissal passes through onDismiss, so an optional external dismiss listener is
 * told about it.
 */
package com.garvitro.rxtab.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garvitro.android.util.CommonUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;

public abstract class AbstractDialog extends DialogFragment implements View.OnClickListener,DialogInterface.OnDismissListener{
	/**
	 * Notified after a successful OK so the caller can reload its data; it may be null.
	 */
	private OnDataChange dataChangeListner;
	private DialogInterface.OnDismissListener dismissListner;
	
	public void setDismissListner(DialogInterface.OnDismissListener dismissListner) {
		this.dismissListner = dismissListner;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    int style = DialogFragment.STYLE_NO_TITLE;
	    int theme = android.R.style.Theme_Holo_Light_Dialog;
	    setStyle(style, theme);
	    // Keeping the instance across configuration changes keeps subclass fields, such as the
	    // bean being edited, which the newInstance methods set directly instead of through
	    // arguments.
	    setRetainInstance(true);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// Touching outside leaves the dialog open, so a stray tap does not lose typed input.
		dlg.setCanceledOnTouchOutside(false);
		// Registering this fragment as the dismiss listener lets onDismiss pass the event on to
		// dismissListner.
		dlg.setOnDismissListener(this);
		return dlg;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListner != null) {
			dismissListner.onDismiss(dialog);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The subclass layout is inflated without a parent and then added to the frame's
		// inner_content container at full width and wrapped height.
		View view = inflater.inflate(getResourceId(), null);
		View layout = inflater.inflate(R.layout.custom_dialog, null);
		LinearLayout customContainer = (LinearLayout) layout.findViewById(R.id.inner_content);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		customContainer.addView(view, params);
		// Both buttons share onClick, which tells them apart by view id.
		layout.findViewById(R.id.btnOK).setOnClickListener(this);
		layout.findViewById(R.id.btnCancel).setOnClickListener(this);
		return layout;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnOK:
			// A false result keeps the dialog open, for example after a validation message; the
			// refresh callback runs only after a save that reports success.
			if (onOk()) {
				CommonUtils.hideSoftKeyboard(getDialog());
				dismiss();
				if (dataChangeListner != null) {
					dataChangeListner.refresh();
				}
			}
			break;
		case R.id.btnCancel:
			onCancel();
			break;
		}
	}
	
	protected void onCancel() {
		com.garvitro.rxtab.util.general.CommonUtils.hideSoftKeyboard(getDialog());
		dismiss();
	}
	/**
	 * Looks up the title view in the dialog window, so it works only once getDialog() returns a
	 * created dialog, which is why subclasses call it from onStart. A layout without txtTitle is
	 * left unchanged.
	 */
	public void setTitle(CharSequence title) {
		TextView txtTitle = (TextView) getDialog().findViewById(R.id.txtTitle);
		if (txtTitle != null) {
			txtTitle.setText(title);
		}
	}
	protected void onSave(){
		
	}
	
	/**
	 * Shows a message with a warning icon; its single Ok button only dismisses it.
	 */
	public static void showError(Context context,String title, String msg){
		com.garvitro.rxtab.util.general.CommonUtils.hideSoftKeyboard(context);
		DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;

				}
				
			}
		};
		AlertDialog alertDialog = new AlertDialog.Builder(context).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(title)
				.setMessage(msg).setNegativeButton("Ok", listner).create();
		alertDialog.show();
	}
	
	/**
	 * Variant without the icon that passes the Ok press to the caller's listener, which receives
	 * BUTTON_NEGATIVE as which.
	 */
	public static void showError(Context context,String title, String msg, DialogInterface.OnClickListener listner){
		com.garvitro.rxtab.util.general.CommonUtils.hideSoftKeyboard(context);
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setNegativeButton("Ok", listner).create();
		alertDialog.show();
	}
	
	/**
	 * Yes and No share one listener, which tells them apart by which being BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE. The dialog is cancelable, so Back closes it without calling the listener.
	 */
	public static void showConfirm(Context context,String title, String msg, DialogInterface.OnClickListener listner){
		com.garvitro.rxtab.util.general.CommonUtils.hideSoftKeyboard(context);
		AlertDialog alertDialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_DARK).setTitle(title).setMessage(msg).setCancelable(true)
				.setPositiveButton("Yes", listner)
				.setNegativeButton("No", listner)
				.create();
		alertDialog.show();
	}
	
	protected abstract int getResourceId();
	protected abstract boolean onOk();
	
	/**
	 * Both helpers cast the host activity to AbstractActivity, so the dialog must be attached to
	 * such an activity.
	 */
	protected PasDbService getDbService(){
		return getPasContext().getDbService();
	}
	public AbstractActivity getPasContext(){
		return (AbstractActivity) getActivity();
	}
	public OnDataChange getDataChangeListner() {
		return dataChangeListner;
	}
	public void setDataChangeListner(OnDataChange dataChangeListner) {
		this.dataChangeListner = dataChangeListner;
	}

	/**
	 * When the anchor shows text, the user picks from a popup built from menus. When it is empty,
	 * no menu appears and action receives defaultActionIfEmpty directly. For menus
	 * {"Edit","Delete"}, choosing Delete gives item id 2 and index 1.
	 */
	public static void showPopUpMenu(Context context,final TextView anchor, String[] menus, final OnPopupMenuAction action, int defaultActionIfEmpty){
		if (anchor.getText() != null && !anchor.getText().toString().isEmpty()) {
			PopupMenu popupMenu = new PopupMenu(context, anchor);
			// item ids are 1-based; the listener receives the 0-based menu index
			for (int i = 0; i < menus.length; i++) {
				popupMenu.getMenu().add(Menu.FIRST,i + 1, i + 1, menus[i]);
			}
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				  @Override
				  public boolean onMenuItemClick(MenuItem item) {
				    action.onSelect(anchor, item.getItemId() - 1);
				    return true;
				  }
			});
			popupMenu.show();
		} else {
			action.onSelect(anchor, defaultActionIfEmpty);
		}
	}

	/**
	 * Callback for showPopUpMenu that receives the anchor and either the chosen 0-based index or
	 * the default used for empty text.
	 */
	public static interface OnPopupMenuAction {
		void onSelect(TextView anchor,int index);
	}
}
