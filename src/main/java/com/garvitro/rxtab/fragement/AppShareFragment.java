/*
 * Collects a contact's name, mobile, email and a referral note, checks them, and posts them from a
 * background task to the registration endpoint, with the signed-in user's name as referral. The
 * save menu item drives save, which runs check and then starts NewUserTask; the task shows the
 * static progress dialog before the request and dismisses it afterwards. On success a dialog
 * thanks the user and its OK closes the activity; on failure a toast shows the server message or
 * the exception text.
 */
package com.garvitro.rxtab.fragement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.AppShareActivity;
import com.garvitro.rxtab.model.NewUser;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.JsonResponse;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppShareFragment extends AbstractFragment implements
		View.OnClickListener {

	NewUser user = new NewUser();

	EditText txtname;
	EditText txtmobile;
	EditText txtemail;
	EditText txtRefText;
	/**
	 * Static so the static NewUserTask can show and dismiss it; it holds whichever dialog was
	 * shown last.
	 */
	static ProgressDialog dlg;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		Toolbar toolbar = (Toolbar) getView().findViewById(
		 R.id.my_awesome_toolbar);
		 getMyActivity().setSupportActionBar(toolbar);
		 getMyActivity().getSupportActionBar().setTitle("Share with Doctor");
		
		 txtname = (EditText) getView().findViewById(R.id.txtDocName);
		 txtmobile = (EditText) getView().findViewById(R.id.txtDocMobile);
		 txtemail = (EditText) getView().findViewById(R.id.txtDocEmail);
		 txtRefText = (EditText) getView().findViewById(R.id.txtReferralText);
	}

	protected AppShareActivity getMyActivity() {
		return (AppShareActivity) getActivity();
	}

	@Override
	protected int getResourceId() {
		return R.layout.share_app;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.presc_item_save, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.savePresc:
			// save returns true once the request is started, not when the server accepts it.
			if (save()) {

			}
			break;
		}
		return true;
	}

	/**
	 * Copies the form into user, then starts the upload only if check passes; true means the task
	 * was started.
	 */
	@Override
	public boolean save() {
		user.setName(CommonUtils.emptyIfNull(CommonUtils.getString(txtname)));
		user.setEmail(CommonUtils.emptyIfNull(CommonUtils.getString(txtemail)));
		user.setMobile(CommonUtils.emptyIfNull(CommonUtils.getString(txtmobile)));
		if (check(user)) {
			String refText = CommonUtils.emptyIfNull(CommonUtils.getString(txtRefText));
			// The current user's name from the local database is sent as the referral name.
			new NewUserTask(getMyActivity(), user, getAapiActivity()
					.getDbService().getUser().getName(), refText)
					.execute();
			return true;
		}
		return false;
	}

	private boolean check(NewUser newUser) {
		getAapiActivity().hideSoftKeyboard();
		// Name is required; email is optional but must be valid when given, and mobile is not
		// checked.
		if (StringUtils.isEmpty(newUser.getName())) {
			Toast.makeText(getActivity(), "Please Fill Name", Toast.LENGTH_LONG)
					.show();
		} else if (!StringUtils.isEmpty(newUser.getEmail())
				&& !validateEmail(newUser.getEmail())) {
			Toast.makeText(getActivity(), "Please enter valid email",
					Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	public boolean validateEmail(String email) {

		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Static, so it holds no link to the fragment and reports through the activity passed in.
	 */
	public static class NewUserTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Set only when doInBackground throws; onPostExecute checks it before the result.
		 */
		Throwable ex;
		HttpUtils connection;
		NewUser currentUser;
		AbstractActivity context;
		/**
		 * Server message kept for a false success flag.
		 */
		String errorMsg;
		String referralName;
		String referralText;

		public NewUserTask(AbstractActivity context, NewUser currentUser,
				String referralName, String referralText) {
			this.context = context;
			this.currentUser = currentUser;
			this.connection = new HttpUtils(context.getMyApp());
			this.referralName = referralName;
			this.referralText = referralText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.hideSoftKeyboard();
			// Shown on the UI thread before the request and dismissed in onPostExecute.
			dlg = new ProgressDialog(context);
			dlg.setMessage("Request is in process, please wait...");
			dlg.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				JSONObject userJson = new JSONObject();
				// Sent as form pairs; source is always "mobile".
				BasicNameValuePair[] nameValuePair = {
						new BasicNameValuePair("contactPerson", currentUser
								.getName()),
						new BasicNameValuePair("mobile", currentUser
								.getMobile()),
						new BasicNameValuePair("email", currentUser.getEmail()),
						new BasicNameValuePair("referral", this.referralName),
						new BasicNameValuePair("referralText", this.referralText),
						new BasicNameValuePair("source", "mobile"), };
				JsonResponse result = connection.post(
						"/ws/app/regProcess/newreg/save", nameValuePair);
				// Success depends on the response's success flag, not only on the call completing.
				if (result.getBoolean("success")) {
					return true;
				} else {
					errorMsg = result.getMessage();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ex = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Guarded since the dialog is shared and may already be gone.
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
			if (ex != null) {
				Toast.makeText(context, "Failed to Save\n" + ex.getMessage(),
						Toast.LENGTH_LONG).show();
			} else if (!result) {
				Toast.makeText(context, "Failed to Save\n" + errorMsg,
						Toast.LENGTH_LONG).show();
			} else {
				// Not cancelable, so the activity closes only through OK.
				new AlertDialog.Builder(context)
						.setTitle("Share Successfull!")
						.setMessage(
								"Thank you for Sharing RxTab.\n"
										+ " Invitation sent to given email address")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										dialog.dismiss();
										// Ends the hosting activity, leaving the share screen.
										context.finish();

									}

								}).show();
			}
		}

	}

	@Override
	public void onClick(View view) {
	}
}
