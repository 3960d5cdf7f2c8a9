/*
 * Registers this device under an email address. The activity hosts RegFragment, whose OK button
 * checks the email and collects the app's version code, the ANDROID_ID and a device model name
 * into a DoctorBean. It then checks connectivity and runs RegistrationTask. The task shows a
 * progress dialog and posts the fields to activation.php off the main thread. On success it stores
 * the doctor locally, puts its id and name into the app session and swaps this screen for
 * LoginActivity; otherwise it shows the exception's message or the server's "msg".
 */
package com.garvitro.rxtab.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.model.DoctorBean;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegistrationActivity extends AbstractActivity {

	public RegistrationActivity() {

	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {

		// The fragment is only added on a fresh start, because after recreation the fragment
		// manager restores the existing one and adding again would stack a second copy.
		if (savedInstanceState == null) {
			RegFragment details = new RegFragment();
			details.setArguments(getIntent().getExtras());
			// Display the fragment as the main content.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return false;
	}

	/**
	 * The whole input must match the platform email pattern, not just part of it; saveAndExit
	 * rejects the form when it doesn't.
	 */
	public final static boolean isEmailValid(CharSequence target) {

		return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static class RegFragment extends Fragment implements View.OnClickListener {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.registration, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The layout was inflated in onCreateView by this point, so getView() returns it and
			// the button can be found.
			Button btnOK = (Button) getView().findViewById(R.id.btnOK);

			getActivity().setTitle("RxTab Registration");

			btnOK.setOnClickListener(this);

		}

		private void saveAndExit() {

			EditText txtEmail = (EditText) getView().findViewById(R.id.txtEmail);
			String email = CommonUtils.getString(txtEmail);

			// An empty or malformed email stops here, before any device data is read or anything
			// is sent.
			if (CommonUtils.isEmpty(email) || !isEmailValid(email)) {
				AbstractDialog.showError(getActivity(), "Missing email", "Please enter valid email");
				return;
			}
			DoctorBean doc = new DoctorBean();
			try {
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				doc.setVersion(pInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				// -1 marks a failed package lookup, so the server still receives a version field.
				doc.setVersion(-1);
			}
			String deviceId = android.provider.Settings.Secure.getString(getActivity().getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			doc.setEmail(email);
			doc.setDeviceId(deviceId);
			String model = getDeviceName();
			doc.setModelNo(model);
			// Connectivity is checked only after the bean is built; when offline, nothing is sent
			// and no progress dialog appears.
			if (!HttpUtils.isOnline(getActivity())) {
				Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
				return;
			}
			// The cast requires the host activity to extend AbstractActivity, which
			// RegistrationActivity does.
			new RegistrationTask((AbstractActivity) getActivity(), doc).execute();
		}

		/**
		 * The match is case-sensitive. Manufacturer "acme" with model "X1" gives "Acme X1"; model
		 * "acme X1" starts with "acme" and gives "Acme X1" without repeating the manufacturer.
		 */
		public String getDeviceName() {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			if (model.startsWith(manufacturer)) {
				return capitalize(model);
			} else {
				return capitalize(manufacturer) + " " + model;
			}
		}

		/**
		 * Only the first character is upper-cased and the rest is kept as is; null or empty input
		 * gives "".
		 */
		private String capitalize(String s) {
			if (s == null || s.length() == 0) {
				return "";
			}
			char first = s.charAt(0);
			if (Character.isUpperCase(first)) {
				return s;
			} else {
				return Character.toUpperCase(first) + s.substring(1);
			}
		}

		/**
		 * The whole input must match the platform phone-number pattern.
		 */
		boolean isPhoneNumberValid(CharSequence phone) {
			return Patterns.PHONE.matcher(phone).matches();
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnOK:
				saveAndExit();
				break;
			default:
				break;
			}

		}

		/**
		 * errorMsg and exception are written in doInBackground and read in onPostExecute, which
		 * AsyncTask runs on the UI thread after the background work returns.
		 */
		public static class RegistrationTask extends AsyncTask<Void, Integer, Boolean> {

			private final HttpUtils connection;
			private final AbstractActivity context;
			ProgressDialog dlg;
			private final DoctorBean doc;
			private String errorMsg;
			private Throwable exception;

			public RegistrationTask(AbstractActivity context, DoctorBean doc) {
				super();
				this.context = context;
				this.doc = doc;
				connection = new HttpUtils(context.getMyApp());
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the UI thread before the request starts: hides the keyboard and shows a
				// dialog that a touch outside can't dismiss.
				context.hideSoftKeyboard();
				dlg = new ProgressDialog(context);
				dlg.setCanceledOnTouchOutside(false);
				dlg.setMessage("Registration in process. Please wait...");
				dlg.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b = false;
				try {
					JSONObject obj = connection.getJSONFromUrl("activation.php", buildParam(doc));
					// A null response counts as failure and leaves errorMsg null, so the error
					// dialog then has no detail.
					if (obj == null) {
						b = false;
					} else {

						// The server's "sucess" flag decides the result, and "msg" is read only
						// when that flag is false. A missing key throws, and the exception is
						// recorded below.
						b = obj.getBoolean("sucess");
						if (!b) {
							errorMsg = obj.getString("msg");
						}
					}

				} catch (Exception e) {
					exception = e;
					b = false;
				}

				return b;
			}

			/**
			 * "m" selects the registration action on the server; the version number is sent as
			 * text through CommonUtils.toString.
			 */
			private NameValuePair[] buildParam(DoctorBean doc) {
				List<NameValuePair> lstParam = new ArrayList<NameValuePair>();

				lstParam.add(new BasicNameValuePair("m", "registration"));
				lstParam.add(new BasicNameValuePair("email", doc.getEmail()));
				lstParam.add(new BasicNameValuePair("deviceId", doc.getDeviceId()));
				lstParam.add(new BasicNameValuePair("version", CommonUtils.toString(doc.getVersion())));
				lstParam.add(new BasicNameValuePair("serialNo", doc.getSerialNo()));
				lstParam.add(new BasicNameValuePair("modelNo", doc.getModelNo()));
				return lstParam.toArray(new NameValuePair[lstParam.size()]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dlg.dismiss();
				// A recorded exception takes precedence over the result, so a failed request
				// always shows its exception message.
				if (exception != null) {
					AbstractDialog.showError(context, "Fail to register. ", exception.getMessage());
				} else if (result) {
					// The doctor is saved and the session is updated before LoginActivity is
					// started; this activity is finished so back navigation doesn't return here.
					context.getDbService().insertUpdateDoctor(doc);
					context.getPasApp().setDocId(doc.getId());
					context.getPasApp().getSessionHandler().putValue("doc_name", doc.getName());
					Toast.makeText(context, "Registration Sucessfull! Please check your email for activtion key.",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(context, LoginActivity.class);
					context.finish();
					context.startActivity(intent);
				} else {
					AbstractDialog.showError(context, "Fail to register", errorMsg);
				}

			}
		}

	}

}
