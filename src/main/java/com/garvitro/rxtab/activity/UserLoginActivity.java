/*
 * Login and activation screen. It fills the user field from the locally stored user or the
 * session, checks the input, and on a valid tap runs ActivationTask. That task posts the
 * credentials, confirms the returned token, stores the user, doctor and specializations locally,
 * and then starts a forced sync and the splash screen. ResendTask asks the server to resend the
 * OTP and reopens this screen. The registration and forgot-password links go to their own screens.
 */
package com.garvitro.rxtab.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.model.DoctorBean;
import com.garvitro.rxtab.model.RegisteredUser;
import com.garvitro.rxtab.model.SpecializationBean;
import com.garvitro.rxtab.model.User;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.JsonResponse;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginActivity extends AbstractActivity implements View.OnClickListener {

	RegisteredUser user;
	User currentUser;

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activation);
		// The view is cast to EditText but kept as a TextView, which is enough for setText and
		// setEnabled.
		TextView txtUser = (EditText) findViewById(R.id.txtEmail);
		String fontPath = "fonts/HappyMonkeyRegular.ttf";
		Button btnlogin = (Button) findViewById(R.id.btnActivate);
		TextView lblpass = (TextView) findViewById(R.id.lblPass);
		TextView lbluser = (TextView) findViewById(R.id.lblUser);
		TextView lblwc = (TextView) findViewById(R.id.lblwelcome);
		TextView txtnewuser = (TextView) findViewById(R.id.txtNewReg);
		TextView txtforgotPassword = (TextView) findViewById(R.id.txtForgotPass);
		txtnewuser.setOnClickListener(this);
		txtforgotPassword.setOnClickListener(this);
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		lbluser.setTypeface(tf);
		lblpass.setTypeface(tf);
		btnlogin.setTypeface(tf);
		lblwc.setTypeface(tf);
		user = new RegisteredUser();
		currentUser = getDbService().getUser();
		getMyApp().getSessionHandler().putValue("userName", user.getUserName());
		// When a stored user has a name, the field is prefilled and locked to that account.
		// Otherwise it is prefilled from the session's user name, if any, and stays editable.
		if (currentUser != null && !TextUtils.isEmpty(currentUser.getUserName())) {
			txtUser.setText(currentUser.getUserName());
			txtUser.setEnabled(false);
		} else {
			user = new RegisteredUser();
			if (getMyApp().getSessionHandler().getUserName() != null) {
				txtUser.setText(getMyApp().getSessionHandler().getUserName());
			}
		}
		// currentUser must not be null, because the click handler reads its name and
		// ActivationTask fills it from the server response.
		if (currentUser == null) {
			currentUser = new User();
		}
		findViewById(R.id.btnActivate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
				EditText txtKey = (EditText) findViewById(R.id.txtSerialNo);
				EditText txtUser = (EditText) findViewById(R.id.txtEmail);
				String pwd = CommonUtils.getString(txtKey);
				String use=CommonUtils.getString(txtUser);
				// The user name is checked before the password, and only the first failing check
				// shows a message.
				if (CommonUtils.isEmpty(use)) {
					Toast.makeText(UserLoginActivity.this, "User name can not be empty", Toast.LENGTH_LONG).show();
				}
				else if (CommonUtils.isEmpty(pwd)) {
					Toast.makeText(UserLoginActivity.this, "Password can not be empty", Toast.LENGTH_LONG).show();
				}

				else {
					user.setGcmId(getMyApp().getSessionHandler().getStringValue("gcm_id"));
					String android_id = Settings.Secure.getString(getMyApp().getContentResolver(), Settings.Secure.ANDROID_ID);
					user.setDeviceId(android_id);
					user.setUserName("" + ((EditText) findViewById(R.id.txtEmail)).getText());
					user.setOtp("" + ((EditText) findViewById(R.id.txtSerialNo)).getText());
					// With the patient-sync preference on, activation goes ahead for any name.
					// Otherwise a stored name must equal the typed one exactly (case-sensitive),
					// and with no stored name any name goes ahead.
					if (CommonUtils.getBooleanPreference(UserLoginActivity.this, R.string.pref_patient_sync)) {
						new ActivationTask(UserLoginActivity.this, user, currentUser, getMyApp()).execute();

					} else if (currentUser.getUserName() != null) {
						if (currentUser.getUserName().equals(user.getUserName())) {
							new ActivationTask(UserLoginActivity.this, user, currentUser, getMyApp()).execute();
						} else
							Toast.makeText(UserLoginActivity.this, "Please enter currect username", Toast.LENGTH_LONG).show();
					} else {
						new ActivationTask(UserLoginActivity.this, user, currentUser, getMyApp()).execute();
					}
				}
			}
		});
		register();
	}

	@Override
	protected boolean enableHome() {
		return false;
	}

	/**
	 * Posts the user name and device to the resend endpoint off the main thread. A null response,
	 * a rejected response (its message kept in errorMsg) or an exception (kept in ex) all give
	 * false.
	 */
	public static class ResendTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog dlg;
		AbstractActivity context;
		RegisteredUser user;
		Throwable ex;
		String errorMsg;
		HttpUtils connection;

		public ResendTask(AbstractActivity context, RegisteredUser user) {
			this.context = context;
			this.user = user;
			this.connection = new HttpUtils(context.getMyApp());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.hideSoftKeyboard();
			dlg = new ProgressDialog(context);
			dlg.setMessage("Resending OTP, please wait...");
			dlg.show();
		}
		  
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				JsonResponse response = connection.post("ws/app/regProcess/resend",
															new BasicNameValuePair("userName", user.getUserName()),
															new BasicNameValuePair("device", user.getDevice()));

				if (response == null) {
					return false;
				}
				if (!response.isSucess()) {
					this.errorMsg = response.getMessage();
					return false;
				}
				return true;

			} catch (Exception e) {
				this.ex = e;
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dlg.dismiss();
			// An exception takes precedence over the result and always shows the fixed connection
			// message, while a server rejection shows the server's own message.
			if (ex != null) {
				AbstractDialog.showError(context, "Registration failed ", "Error connecting server");
			} else if (result) {
				context.getDbService().insertUpdateRegisteredUser(user);
				context.getMyApp().getSessionHandler().putValue("userName", user.getUserName());

				Toast.makeText(context, "OTP has been resent! Please check your SMS/Email for OTP.", Toast.LENGTH_LONG).show();
				// On success this screen finishes and a fresh instance is started, so the user
				// name just saved to the session fills the field.
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.finish();
				context.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				context.startActivity(intent);

			} else {
				AbstractDialog.showError(context, "Registration Failed\n", errorMsg);
			}
		}
	}

	/**
	 * Runs a two-step exchange off the main thread. The activation post returns a token as its
	 * response string, and confirmToken, sent with the user name and that token, returns a
	 * responseObject holding user, specialization and validTill. It returns true only when both
	 * calls succeed and all parsing finishes; a failed step leaves errorMsg or ex set.
	 */
	public static class ActivationTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog dlg;
		AbstractActivity context;
		RegisteredUser user;
		User currentUser;
		RxTabApp app;
		Throwable ex;
		/**
		 * Starts empty, so onPostExecute falls back to the generic text when the server sent no
		 * message.
		 */
		String errorMsg = "";
		HttpUtils connection;

		public ActivationTask(AbstractActivity context, RegisteredUser user, User currentUser, RxTabApp app) {
			this.context = context;
			this.user = user;
			this.currentUser = currentUser;
			this.connection = new HttpUtils(context.getMyApp());
			this.app = app;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.hideSoftKeyboard();
			dlg = new ProgressDialog(context);
			dlg.setMessage("Activation in progress, please wait...");
			dlg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				JsonResponse result = connection.post("ws/app/regProcess/activation",
														new BasicNameValuePair("userName", user.getUserName()),
														new BasicNameValuePair("password", user.getOtp()),
														new BasicNameValuePair("gcm",
																context.getMyApp().getSessionHandler().getStringValue("gcm_id")),
														new BasicNameValuePair("platform", "GSM"),
														new BasicNameValuePair("deviceId", user.getDeviceId()),
														new BasicNameValuePair("model", user.getModel()));
				// A null response throws here and is caught below, which sets ex instead of
				// errorMsg.
				if (result.isSucess()) {
					user.setToken(result.getResponseStr());
					JsonResponse resultVerify = connection.post("ws/app/regProcess/confirmToken",
																new BasicNameValuePair("userName", user.getUserName()),
																new BasicNameValuePair("token", user.getToken()));
					if (resultVerify.isSucess()) {
						JSONObject ob = resultVerify.getJSONObject("responseObject");
						// The session gets the name and token before the rest is parsed, so a
						// later parse error leaves them set even though the task returns false.
						context.getMyApp().getSessionHandler().setUserName(user.getUserName());
						context.getMyApp().getSessionHandler().setToken(user.getToken());
						resultVerify.getResponseObject();
						JSONObject resposeUser = ob.getJSONObject("user");
						JSONArray spec = ob.getJSONArray("specialization");
						if (spec != null) {
							// Specializations are stored only while patient sync is enabled, each
							// entry's id becoming its remote id.
							if (CommonUtils.getBooleanPreference(context, R.string.pref_patient_sync)) {
								for (int i = 0; i < spec.length(); i++) {
									SpecializationBean spb = new SpecializationBean();
									JSONObject speco = spec.getJSONObject(i);
									if (speco != null) {
										spb.setRemoteId(speco.getInt("id"));
										spb.setDescription(speco.getString("specialization"));
										context.getDbService().insertUpdateSpecialization(spb);
									}
								}
							}
						}
						// Records the installed versionCode in the session when activation
						// completes.
						int vCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						context.getMyApp().getSessionHandler().putValue("version", vCode);
						// getString and getInt throw when a key is absent, which ends the task
						// through the catch with ex set and false returned.
						String Nameuser = resposeUser.getString("username");
						String name = resposeUser.getString("name");
						String add1 = resposeUser.getString("address1");
						String gender = resposeUser.getString("gender");
						String mobile = resposeUser.getString("mobile");
						String emailId = resposeUser.getString("emailID");
						String city = resposeUser.getString("city");
						String country = resposeUser.getString("country");
						String companyName = resposeUser.getString("companyName");

						int id = resposeUser.getInt("id");
						JSONObject role = resposeUser.getJSONObject("role");
						String authority = role.getString("authority");
						DoctorBean doctor = new DoctorBean();
						currentUser.setUserName(CommonUtils.emptyIfNull(Nameuser));
						currentUser.setName(CommonUtils.emptyIfNull(name));
						currentUser.setCity(CommonUtils.emptyIfNull(add1));
						currentUser.setGender(CommonUtils.emptyIfNull(gender));
						currentUser.setMobile(CommonUtils.emptyIfNull(mobile));
						currentUser.setEmailId(CommonUtils.emptyIfNull(emailId));
						currentUser.setCity(CommonUtils.emptyIfNull(city));
						currentUser.setCountry(CommonUtils.emptyIfNull(country));
						currentUser.setRemoteId(id);
						currentUser.setAuthority(CommonUtils.emptyIfNull(authority));
						currentUser.setCompanyName(CommonUtils.emptyIfNull(companyName));
						doctor.setName(CommonUtils.emptyIfNull(name));
						doctor.setEmail(CommonUtils.emptyIfNull(emailId));
						doctor.setExpiryDate(CommonUtils.toDate(ob.getString("validTill")));
						doctor.setDeviceId(user.getDeviceId());
						// ***************Insert into local db*************
						context.getDbService().insertUpdateDoctor(doctor);
						context.getDbService().insertUpdateUser(currentUser);
						context.getMyApp().getSessionHandler().putValue("ValidTill", "" + ob.getString("validTill"));
						context.getMyApp().getSessionHandler().putValue("Logout", false);
						context.getMyApp().getSessionHandler().putValue("currentUserId", currentUser.getId());
						if (CommonUtils.getBooleanPreference(context, R.string.pref_patient_sync)) {
							// Both branches write the current patient-sync value into the
							// "com.garvitro.rxtab.pref" file.
							SharedPreferences pref = context.getSharedPreferences("com.garvitro.rxtab.pref", context.MODE_PRIVATE);
							SharedPreferences.Editor prefsEditor = pref.edit();
							prefsEditor.putBoolean(context.getString(R.string.pref_patient_sync), true);
							prefsEditor.commit();
						} else {
							SharedPreferences pref = context.getSharedPreferences("com.garvitro.rxtab.pref", context.MODE_PRIVATE);
							SharedPreferences.Editor prefsEditor = pref.edit();
							prefsEditor.putBoolean(context.getString(R.string.pref_patient_sync), false);
							prefsEditor.commit();
						}
						return true;
					} else {
						this.errorMsg = resultVerify.getMessage();
					}
				} else {
					this.errorMsg = result.getMessage();
				}

			} catch (Exception e) {
				e.printStackTrace();
				this.ex = e;

			}

			// Reached on every failure path, with errorMsg set by a server rejection or ex set by
			// an exception.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dlg.dismiss();
			if (ex != null) {
				// When ex is set, errorMsg is shown only if a server message was stored before the
				// exception; otherwise the generic text appears.
				Toast.makeText(context, "" + (!TextUtils.isEmpty(errorMsg) ? errorMsg : "can not reach to server.."), Toast.LENGTH_LONG).show();
			} else if (result) {
				// On success a forced sync is started, the splash screen opens with start "1",
				// this screen finishes, and then the ATTACHMENTS folder is emptied.
				Intent i = new Intent(context, SyncService.class);
				i.putExtra("force", true);
				context.startService(i);
				Intent intent1 = new Intent(context, SplashActivity.class);
				intent1.putExtra("start", "1");
				context.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				context.startActivity(intent1);
				context.finish();
				String path = app.getAppDir() + "/ATTACHMENTS/";
				File f = null;
				Log.d("Files", "Path: " + path);
				f = new File(path);
				// listFiles gives null when the folder does not exist, and then nothing is
				// removed.
				File file[] = f.listFiles();
				if (file != null) {
					Log.d("Files", "Size: " + file.length);
					for (int i1 = 0; i1 < file.length; i1++) {
						// Each entry is handled as a folder one level deep: its direct children
						// are deleted before the entry itself, because File.delete removes only
						// empty directories.
						String[] children = file[i1].list();
						for (int j = 0; j < children.length; j++) {
							new File(file[i1], children[j]).delete();
						}
						// Delete the folder
						file[i1].delete();
					}
				}
			} else {
				Toast.makeText(context, "" + (!TextUtils.isEmpty(errorMsg) ? errorMsg : "can not reach to server.."), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The new-registration and forgot-password links each open their screen with the same
		// slide animation as the rest of the flow.
		switch (v.getId()) {
		case R.id.txtNewReg:
			Intent intentV = new Intent(this, NewUserActivity.class);
			startActivity(intentV);
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			break;
		case R.id.txtForgotPass:
			Intent intentF = new Intent(this, ForgotPasswordUserActivity.class);
			startActivity(intentF);
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			break;
		}
	}

}
