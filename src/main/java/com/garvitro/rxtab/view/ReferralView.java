/*
 * Edits who referred the patient and to whom, stored in the current prescription's RefBean. The
 * normal view shows a one-line summary. The edit view shows both names, each with a popup to pick
 * a contact or clear it, and two buttons that send a template SMS to the referring or the
 * referred-to contact. A click creates the RefBean first if it is missing, so the popup handlers
 * and the contact picker can rely on it. Picks and clears write straight into the bean, which
 * leaves validateAndSave nothing to store.
 */
package com.garvitro.rxtab.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.PopUp;
import com.garvitro.rxtab.dialog.RefSelector;
import com.garvitro.rxtab.fragement.PrescItemfragment;
import com.garvitro.rxtab.model.ContactBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.TemplateHelper;

public class ReferralView extends TwoViewPrecItem<PrescriptionBean>{

	/**
	 * Holds which name field (txtRefBy or txtRefTo) opened the contact picker; the picker callback
	 * reads it to decide which side to fill.
	 */
	private int selectedId = -1;
	
	public ReferralView(PrescItemfragment context, View view, PrescItem tag) {
		super(context, view, tag);
	}

	@Override
	protected View createEditView() {
		View view = LayoutInflater.from(getContext().getActivity()).inflate(R.layout.reffral, null);
		// The listeners are wired once, when the edit view is built, and all four route to this
		// view's onClick.
		initEditView(view);
		return view;
	}
	
	private void initEditView(View view){
		view.findViewById(R.id.txtRefTo).setOnClickListener(this);
		view.findViewById(R.id.txtRefBy).setOnClickListener(this);
		view.findViewById(R.id.btnSmsRefBy).setOnClickListener(this);
		view.findViewById(R.id.btnSmsRefTo).setOnClickListener(this);
	}
	
	@Override
	protected void onEdit() {
		super.onEdit();
		// Rebinds each time editing starts, so the fields show the bean's current names.
		bindEditView(getContext().getCurrentBean());
	}
	
	@Override
	protected void bindEditView(PrescriptionBean bean) {
		TextView txtRefTo = (TextView) getEditView().findViewById(R.id.txtRefTo);
		TextView txtRefBy = (TextView) getEditView().findViewById(R.id.txtRefBy);
		
		RefBean ref = bean.getReference();
		
		// A missing RefBean or missing name shows as empty text.
		txtRefBy.setText(CommonUtils.emptyIfNull(ref != null ? ref.getRefFrom() : null));
		txtRefTo.setText(CommonUtils.emptyIfNull(ref != null ? ref.getRefTo() : null));
	}
	
	@Override
	protected void bindNormalView(PrescriptionBean bean) {
		RefBean ref = bean.getReference();
		StringBuilder sb = new StringBuilder();
		// Each part appears only when its name is set; for example, only a referrer "A" gives "Ref
		// By :A" plus trailing spaces, and with neither name the text is empty.
		if(ref != null && !TextUtils.isEmpty(ref.getRefFrom())){
			sb.append("Ref By :").append(ref.getRefFrom()).append("       ");
		}
		if(ref != null && !TextUtils.isEmpty(ref.getRefTo())){
			sb.append(" Ref To :").append(ref.getRefTo());
		}
		TextView txtContent = (TextView) getNormalView();
		txtContent.setText(sb.toString());
	}
	
	@Override
	protected void onNormal() {
		super.onNormal();
		bindNormalView(getContext().getCurrentBean());
	}
	
	@Override
	protected boolean validateAndSave(boolean netUpdate) {
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
		// Creating the RefBean here, before any branch runs, keeps the Clear handlers and
		// openSearch from meeting a null reference.
		RefBean ref = getContext().getCurrentBean().getReference();
		if(ref == null){
			ref = new RefBean();
			getContext().getCurrentBean().setReference(ref);
		}		
		switch(v.getId()){
			case R.id.txtRefBy:
				AbstractDialog.showPopUpMenu(getContext().getActivity(), (TextView)v, new String[]{"Edit","Clear"}, new AbstractDialog.OnPopupMenuAction() {
					@Override
					public void onSelect(TextView view, int which) {
						// Choice 0 (Edit) opens the contact picker for this field; choice 1
						// (Clear) drops the name and id, then redraws the edit view.
						switch(which){
							case 0:
								openSearch(view.getId());
								break;
							case 1:
								RefBean ref = getContext().getCurrentBean().getReference();
								ref.setRefFrom(null);
								ref.setRefFromId(null);
								bindEditView(getContext().getCurrentBean());
								break;
							default:
						}
					}
				}, 0);
				break;
			case R.id.txtRefTo:
				AbstractDialog.showPopUpMenu(getContext().getActivity(), (TextView)v, new String[]{"Edit","Clear"}, new AbstractDialog.OnPopupMenuAction() {
					@Override
					public void onSelect(TextView view, int which) {
						switch(which){
							case 0:
								openSearch(view.getId());
								break;
							case 1:
								RefBean ref = getContext().getCurrentBean().getReference();
								ref.setRefTo(null);
								ref.setRefToId(null);
								bindEditView(getContext().getCurrentBean());
								break;
							default:
						}
					}
				}, 0);
				break;
			case R.id.btnSmsRefBy:
				onRefBySMS();
				break;
			case R.id.btnSmsRefTo:
				onRefToSMS();
				break;
			default:
			super.onClick(v);
		}
	}
	
	private void onRefToSMS(){
		RefBean ref = getContext().getCurrentBean().getReference();
		PatientBean patient = getContext().getCurrentBean().getPatientDetail();
		StringBuilder sb = new StringBuilder();
		// Does nothing unless a referred-to contact id is set; a patient with a positive id must
		// also be selected before the contact's number is looked up.
		if(ref != null && ref.getRefToId() != null){
			if(patient == null || patient.getId() == null || patient.getId() <= 0){
				sb.append("First Select Patient");	
			}
			//In Case any error
			if(sb.length() > 0){
				AbstractDialog.showError(getContext().getActivity(), "Error", sb.toString());
				return;
			}
			ContactBean c = this.getContext().getDbService().findContactById(ref.getRefToId());
			// A contact with no number gets an error dialog naming them instead of an SMS.
			if(TextUtils.isEmpty(c.getContact())){
				AbstractDialog.showError(this.getContext().getActivity(), "Error", "Number not given for " + c.getName());
			}else{
				String body = TemplateHelper.buildRefToSMS(getContext().getActivity(),getContext().getCurrentBean());
				sendSMS(c.getContact(),body);
			}
		}
	}
	
	private void sendSMS(String address, String body) {
		try{
			// Opens a messaging app with the recipient and body filled in; exit_on_sent asks it to
			// come back once the message is sent.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"+address));
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("address", address);
			intent.putExtra("sms_body", body);
			intent.putExtra("exit_on_sent", true);
			// Request code 3 is what onActivityResult matches to show the sent toast (the pad's
			// record-entry pager uses 1, its PDF view 2).
			getContext().startActivityForResult(intent, 3);
		}catch(ActivityNotFoundException e){
			// If no app can handle the intent, a long toast is shown instead.
			Toast.makeText(getContext().getActivity(), 
					"Sorry ! No Application found for sending message."
					, Toast.LENGTH_LONG)
			.show();
		}			
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		// Any non-OK result redraws the normal view and reports it as handled; an OK result with
		// code 3 shows a short toast but still returns the base value, false.
		if (resultCode != Activity.RESULT_OK) {
			bindNormalView(this.getContext().getCurrentBean());
			return true;
		} else { // OK
			switch (requestCode) {
			case 3:
				Toast.makeText(getContext().getActivity(), "Msg send", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

	private void onRefBySMS(){
		RefBean ref = getContext().getCurrentBean().getReference();
		PatientBean patient = getContext().getCurrentBean().getPatientDetail();
		StringBuilder sb = new StringBuilder();
		// Same checks and flow as onRefToSMS, but using the referring contact's id and the
		// referred-by template.
		if(ref != null && ref.getRefFromId() != null){
			if(patient == null || patient.getId() == null || patient.getId() <= 0){
				sb.append("First Select Patient");	
			}
			//In Case any error
			if(sb.length() > 0){
				AbstractDialog.showError(getContext().getActivity(), "Error", sb.toString());
				return;
			}
			ContactBean c = this.getContext().getDbService().findContactById(ref.getRefFromId());
			if(TextUtils.isEmpty(c.getContact())){
				AbstractDialog.showError(this.getContext().getActivity(), "Error", "Number not given for " + c.getName());
			}else{
				String body = TemplateHelper.buildRefBySMS(getContext().getActivity(),getContext().getCurrentBean());
				sendSMS(c.getContact(),body);
			}
		}
	}
	
	private void openSearch(int id){
		selectedId = id;
		// The picker title comes from the field id: "Ref By" for txtRefBy, "Ref To" for anything
		// else.
		RefSelector selector = new RefSelector(getContext().getMain());
		selector.show(R.id.txtRefBy == id ? "Ref By":"Ref To", new PopUp.PopupListner<ContactBean>(){
			@Override
			public void onSelect(ContactBean object) {
				// On a pick, the chosen contact's id and name go into the matching side, then bind
				// redraws the row from the current bean.
				if(selectedId == R.id.txtRefBy){
					getContext().getCurrentBean().getReference().setRefFromId(object.getId());
					getContext().getCurrentBean().getReference().setRefFrom(object.getName());
				}else{
					getContext().getCurrentBean().getReference().setRefToId(object.getId());
					getContext().getCurrentBean().getReference().setRefTo(object.getName());					
				}
				bind(getContext().getCurrentBean());
			}
			@Override
			public void onCancel() {
			}
		});
	}
	
	@Override
	public void clear() {
		// Nothing to clear when no reference exists yet; otherwise both names and ids are set to
		// null and the RefBean itself stays.
		RefBean refBean = getContext().getCurrentBean().getReference();
		if(refBean == null){
			return;
		}
		refBean.setRefFromId(null);
		refBean.setRefToId(null);
		
		refBean.setRefFrom(null);
		refBean.setRefTo(null);
	}
	
	
}
