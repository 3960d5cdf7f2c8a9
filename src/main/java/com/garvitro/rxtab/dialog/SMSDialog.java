/*
 * Lets the user edit an SMS body prefilled from a stored preference template. On OK it starts
 * SendSMSService with the patient SMS action, the supplied parcel and the body text. An empty body
 * shows an error and reports failure to the base dialog instead of sending.
 */
package com.garvitro.rxtab.dialog;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.SendSMSService;
import com.garvitro.rxtab.util.general.CommonUtils;

public class SMSDialog extends AbstractDialog{

	private EditText txtCode;
	private  String action;
	private  String help;
	private  Parcelable paramter;
	private  int templateKey;
	private String text;

	/**
	 * prefKey selects the preference holding the template text, and templateHelp becomes the
	 * dialog title.
	 */
	public static SMSDialog newInstance(String action,String templateHelp,int prefKey,Parcelable parameter){
		SMSDialog dlg = new SMSDialog();
		dlg.action = action;
		dlg.paramter = parameter;
		dlg.templateKey = prefKey;
		dlg.help = templateHelp;
		return dlg;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so a non-empty template is written into the field again each time
		// and replaces any edits.
		txtCode = (EditText) getDialog().findViewById(R.id.txtCode);
		txtCode.setHint("SMS Body");
		setTitle(help);
		String template =  CommonUtils.getPreference(getActivity(), templateKey);
		if(!TextUtils.isEmpty(template)){
			txtCode.setText(template);
		}
		((TextView)getView().findViewById(R.id.btnOK)).setText("SEND");
	}

	@Override
	protected int getResourceId() {
		return R.layout.sms;
	}


	@Override
	protected boolean onOk() {
		return sendSMS();

	}

	private boolean sendSMS() {
		boolean validated = true;
		String body= CommonUtils.getString(this.txtCode);
		// Sending needs a non-empty body; otherwise validated stays false.
		if (CommonUtils.isEmpty(body)){
			showError(getActivity(), "Missing Body", "Empty Body");
			validated = false;
		}else{
			Intent intent = new Intent(getActivity(),SendSMSService.class);
			intent.setAction(SendSMSService.PATIENT_SMS);
			intent.putExtra("parcel", paramter);
			intent.putExtra("template",body);
			getActivity().startService(intent);
		}

		return validated;
	}

}
