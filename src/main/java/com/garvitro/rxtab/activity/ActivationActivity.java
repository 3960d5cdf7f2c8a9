/*
 * Activates the app on a device from an email and a six-character activation key. The screen
 * validates the two fields, fills a DoctorBean and starts ActivationTask. The task shows a
 * progress dialog, posts the email and key to an activation endpoint, then posts a token
 * confirmation and stores the returned hq value and the app's version code in the session. The
 * entered email and key reach the task through two static fields set by the click handler. On
 * success a dialog leads to LoginActivity and closes this screen; on failure an error dialog shows
 * the server message or the exception message.
 */
package com.garvitro.rxtab.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.model.DoctorBean;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.JsonResponse;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivationActivity extends AbstractActivity {

	/**
	 * Runs activation off the UI thread and records any failure in errorMsg or ex for
	 * onPostExecute to report.
	 */
	public static class ActivationTask extends AsyncTask<Void, Integer, Boolean> {

		AbstractActivity context;
		String errorMsg;
		DoctorBean doc;
		ProgressDialog dlg;
		HttpUtils connection;
		Throwable ex;

		public ActivationTask(AbstractActivity context, DoctorBean doc) {
			super();
			this.context = context;
			this.doc = doc;

            // The HTTP helper is built from the application object that the activity returns.
            connection = new HttpUtils(context.getMyApp());

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The keyboard is hidden and a progress dialog is shown before the network calls
			// start.
			context.hideSoftKeyboard();
			dlg = new ProgressDialog(context);
			dlg.setMessage("Activation in process, please wait...");
			dlg.show();
		}

		private NameValuePair[] buildParam(DoctorBean doc) {

			List<NameValuePair> lstParam = new ArrayList<>();

			lstParam.add(new BasicNameValuePair("m", "activation"));
			lstParam.add(new BasicNameValuePair("email", doc.getEmail()));
			lstParam.add(new BasicNameValuePair("deviceId", doc.getDeviceId()));
			lstParam.add(new BasicNameValuePair("serialNo", doc.getSerialNo()));
			lstParam.add(new BasicNameValuePair("modelNo", doc.getModelNo()));

			return lstParam.toArray(new NameValuePair[lstParam.size()]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dlg.dismiss();
			// The exception is checked first because, after an exception, the result is false and
			// errorMsg is still unset.
			if (ex != null) {
				AbstractDialog
						.showError(context, "Activation Fail", ex.getMessage());
			} else if (!result) {
				AbstractDialog.showError(context, "Activation Fail", errorMsg);
			} else {

				DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only the positive button acts: it opens the login screen and finishes
						// this activity, so Back does not return here.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(context,
									LoginActivity.class);
							context.startActivity(intent);
							context.finish();
							break;
						}

					}
				};

				AlertDialog alertDialog = new AlertDialog.Builder(context)
						.setTitle("Activation Successful")
						.setMessage(
								"Thanks for Activation. \n\n Please note all RxTab data is stored locally on device, Internet is not require further to use Rxtab.\n You only need Internet when you download Medicines, templates from our online database.\n\n"
										+ "We request you to take regular backup. Backup files is stored on device internal storage at RxTab Folder.")
						.setPositiveButton("Ok", listner).create();
				alertDialog.show();
			}
		}

		private boolean doForceActivation(DoctorBean doc) {
			boolean active = false;
			if ("000001".equals(doc.getSerialNo())) {
				doc.setSerialNo("123456");
				active = true;
			}
			return active;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;

			try {

				// Sends the static email and key as user name and password, together with the
				// stored gcm id; the confirmation request is made only if this call succeeds.
				JsonResponse result = connection.post("ws/app/regProcess/activation",
                        new BasicNameValuePair("userName", email),
						new BasicNameValuePair("password", serialNo),
						new BasicNameValuePair("gcm", context.getMyApp()
								.getSessionHandler().getStringValue("gcm_id")));
				if (result.isSucess()) {

					JsonResponse resultVerify = connection.post("ws/app/regProcess/confirmToken");

					if (resultVerify.isSucess()) {

						JSONObject response = resultVerify.getResponseObject();

						// A successful confirmation must carry an hq value; if the key is missing,
						// getString throws, and the catch below reports that as a failed
						// activation.
						context.getMyApp().getSessionHandler()
								.setHq(response.getString("hq"));

						// The installed version code is saved in the session under the key
						// version.
						int vCode = context
								.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0).versionCode;
						context.getMyApp().getSessionHandler()
								.putValue("version", vCode);

						response.isNull("fullName");

						success = true;

					} else {
						errorMsg = resultVerify.getMessage();

					}

				} else {
					errorMsg = result.getMessage();

				}

			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception, including a failed package info lookup, ends the task with
				// success false and is kept for onPostExecute.
				this.ex = ex;
			}

			return Boolean.valueOf(success);
		}

	}

	/**
	 * Written by the Activate button handler and read by ActivationTask.doInBackground.
	 */
	private static String email;
	private static String serialNo;

	DoctorBean doc;

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activation);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("RxTab Activation");
		}

		EditText txtEmail = (EditText) findViewById(R.id.txtEmail);

		// An existing doctor record with an email prefills the email and locks the field;
		// otherwise a fresh DoctorBean is used.
		doc = getDbService().selectDoctor();

		if (doc == null || TextUtils.isEmpty(doc.getEmail())) {
			doc = new DoctorBean();
		} else {
			txtEmail.setText(doc.getEmail());
			txtEmail.setEnabled(false);
		}

		findViewById(R.id.btnNewUser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRegistration();
			}
		});

		findViewById(R.id.btnActivate).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						EditText txtEmail = (EditText) ActivationActivity.this
								.findViewById(R.id.txtEmail);
						EditText txtKey = (EditText) ActivationActivity.this
								.findViewById(R.id.txtSerialNo);
						// The checks run in this order: key present, key exactly 6 characters,
						// email present, email valid. The first failure shows an error and stops
						// there.
						serialNo = CommonUtils.getString(txtKey);
						email = CommonUtils.getString(txtEmail);

						if (CommonUtils.isEmpty(serialNo)) {
							AbstractDialog.showError(ActivationActivity.this,
									"Missing value",
									"Activation Key can not be empty");
						} else if (serialNo.length() != 6) {
							AbstractDialog.showError(ActivationActivity.this,
									"Incorrect value",
									"Activation Key must be 6 digit");
						} else if (CommonUtils.isEmpty(email)) {
							AbstractDialog.showError(ActivationActivity.this,
									"Missing value", "Email can not be empty");
						} else if (!RegistrationActivity.isEmailValid(email)) {
							AbstractDialog.showError(ActivationActivity.this,
									"Invalid value", "Please enter a valid email");
						} else {

							doc.setEmail(email);
							doc.setSerialNo(serialNo);

							doc.setDeviceId(CommonUtils.getDeviceId(ActivationActivity.this));
							new ActivationTask(ActivationActivity.this, doc)
									.execute();
						}

					}
				});

	}

	private void onRegistration() {
		// RegistrationActivity is started without finish(), so Back returns to this screen.
		Intent intent = new Intent(this, RegistrationActivity.class);
		startActivity(intent);

	}

	@Override
	protected boolean enableHome() {
		return false;
	}

}
