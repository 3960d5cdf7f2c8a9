/*
 * Lets the user confirm or change their email and asks the server to send a verification mail. The
 * dialog shows the stored email in a field that stays locked until the change button is pressed;
 * OK copies the field into the User and starts updateEmailTask, which posts the user details and,
 * on success, saves the user locally with the email as user name and updates the session. Results
 * are reported by the task through toasts and alert dialogs after the dialog has already closed.
 */
package com.garvitro.rxtab.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.User;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.JsonResponse;
import com.garvitro.rxtab.util.general.CommonUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VerificationDialog extends AbstractDialog {

	private String userName;
	private String token;
	private EditText txtCode;
	private User user;

	@Override
	public void onStart() {
		super.onStart();
		setTitle("Email Verification");
		// The user is reloaded from the database here, replacing the one passed to newInstance.
		user = getDbService().getUser();
		txtCode = (EditText) getDialog().findViewById(R.id.txtCode);
		txtCode.setHint("Email Address");
		// Editing is enabled only by the change-email button wired below.
		txtCode.setEnabled(false);
		txtCode.setText(CommonUtils.emptyIfNull(user.getEmailId()));
		getDialog().findViewById(R.id.btnChangeEmail).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						txtCode.setEnabled(true);
					}
				});
		((Button)getDialog().findViewById(R.id.btnOK)).setText("Save and Verify");
	}

	@Override
	protected int getResourceId() {
		return R.layout.verification_dialog;
	}

	public static VerificationDialog newInstance(User currentUser,
			String userName, String token, OnDataChange listner) {
		VerificationDialog dlg = new VerificationDialog();
		dlg.setDataChangeListner(listner);
		dlg.userName = userName;
		dlg.token = token;
		dlg.user = currentUser;
		return dlg;
	}

	@Override
	protected boolean onOk() {
		return createUpdateCompany();
	}

	private boolean createUpdateCompany() {
		boolean saved = false;
		String lbl = CommonUtils.getString(txtCode);
		if (CommonUtils.isEmpty(lbl)) {
			showError(getPasContext(), "Missing value", "Empty Value");
		} else {
			user.setEmailId(lbl);
			updateEmailTask task = new updateEmailTask(getPasContext(), user, userName, token);
			// The listener goes to the task so the caller is refreshed only after the server
			// confirms.
			task.dataChangeListner = getDataChangeListner();
			task.execute();
			// Success is returned as soon as the task starts, so the dialog closes before the
			// server answers; failures surface only through the task's toasts and alerts.
			saved = true;
		}
		return saved;
	}

	// Sends the new email to the server for verification and updates the
	// local user on success
	public static class updateEmailTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * These fields hold the request inputs, the progress dialog and the failure details that
		 * onPostExecute reads after the background work ends.
		 */
		ProgressDialog dlg;
		AbstractActivity context;
		HttpUtils connection;
		Throwable ex;
		String errorMsg;
		String userName;
		String token;
		User currentUser;
		OnDataChange dataChangeListner;

		public updateEmailTask(AbstractActivity context, User currentUser,
				String userName, String token) {
			this.context = context;
			this.currentUser = currentUser;
			this.connection = new HttpUtils(context.getMyApp());
			this.userName = userName;
			this.token = token;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The keyboard is hidden and the progress dialog shown on the UI thread before the
			// request runs in the background.
			context.hideSoftKeyboard();
			dlg = new ProgressDialog(context);
			dlg.setMessage("Sending request, please wait...");
			dlg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JsonResponse result = null;
			boolean success = true;
			try {
				new JSONObject();
				// Form fields sent to the server, with verify set to "true" so a verification mail
				// is requested.
				BasicNameValuePair[] pair = {
						new BasicNameValuePair("userName", userName),
						new BasicNameValuePair("token", token),
						new BasicNameValuePair("email",
								currentUser.getEmailId()),
						new BasicNameValuePair("partyName",
								currentUser.getName()),
						new BasicNameValuePair("city", currentUser.getCity()),
						new BasicNameValuePair("mobile",
								currentUser.getMobile()),
						new BasicNameValuePair("verify", "true")
				};
				result = connection.post("/ws/sync/updateEmail", pair);
				// The response's success flag decides the branch: true updates the local user and
				// session, false keeps the server's message for display.
				if(result.getBoolean("success")){
					PasDbService dbService = context.getDbService();
					currentUser.setEmailId(currentUser.getEmailId());
					// The email becomes the login name, both in the local database and in the
					// session handler.
					currentUser.setUserName(currentUser.getEmailId());
					dbService.insertUpdateUser(currentUser);
					userName = currentUser.getEmailId();
					context.getMyApp().getSessionHandler().setUserName(currentUser.getEmailId());
				}else{
					success = false;
					errorMsg = result.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ex = e;
				success = false;
			}
			return success;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dlg.dismiss();
			// An exception shows only a toast, using errorMsg if one was set and otherwise a
			// generic server message.
			if (ex != null) {
				Toast.makeText(
						context,
						"Failed to Save\n"+(null!=errorMsg?errorMsg:"can not reach to server.."), Toast.LENGTH_LONG)
						.show();
			} else if(!result){
				Toast.makeText(
						context,
						"Failed to Save\n"+(null!=errorMsg?errorMsg:"can not reach to server.."), Toast.LENGTH_LONG)
						.show();
				AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(
						context);
				alertDialog1.setTitle("Registered").setMessage(
						"Email already Registered.\n Please try any other.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).show();
			} else{
				// Only a confirmed update refreshes the caller before the success alert is shown.
				if (dataChangeListner != null) dataChangeListner.refresh();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						context);
				alertDialog.setTitle("Updated Successfull").setMessage(
						"Email is updated.\n Please check your verification mail on email id.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).show();
			}
		}

	}

}
