/*
 * Lets the user look up a chemist by user name on the server and saves the details that come back
 * as the single local chemist record. The screen first shows any stored chemist; pressing verify
 * starts VerificationTask with the entered name and the session's user name and token. The task
 * posts the name, copies fields from the response object into a ChemistBean, saves the app's
 * version code to the session and writes the bean to the database. It then toasts the outcome and,
 * on success, rebinds the screen to the stored chemist.
 */
package com.garvitro.rxtab.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.ChemistBean;
import com.garvitro.rxtab.model.RegisteredUser;
import com.garvitro.rxtab.model.User;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.JsonResponse;
import com.garvitro.rxtab.util.general.CommonUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChemistAddActivity extends AbstractActivity implements View.OnClickListener {
	ChemistBean chemistBean = new ChemistBean();

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chemist_add_activity);
		this.findViewById(R.id.btnVerify).setOnClickListener(this);
		chemistBean = getDbService().getChemist();
		if (chemistBean != null) {
			bindView(chemistBean);
		}
	}

	public void bindView(final ChemistBean bean) {
		((EditText) this.findViewById(R.id.txtChemistId)).setText("");
		((TextView) this.findViewById(R.id.txtChemistName)).setText("" + CommonUtils.emptyIfNull(bean.getName()));
		((TextView) this.findViewById(R.id.txtMob)).setText("" + CommonUtils.emptyIfNull(("null".equals(bean.getMobile()) ? "" : bean.getMobile())));
		((TextView) this.findViewById(R.id.txtEmail)).setText("" + CommonUtils.emptyIfNull(("null".equals(bean.getEmailId()) ? "" : bean.getEmailId())));
	}

	@Override
	protected boolean enableHome() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnVerify:
				EditText txtUser = (EditText) this.findViewById(R.id.txtChemistId);
				String use = CommonUtils.getString(txtUser);
				if (CommonUtils.isEmpty(use)) {
					Toast.makeText(this, "User name can not be empty", Toast.LENGTH_LONG).show();
					break;
				}
				User currentUser = new User();
				currentUser = getDbService().getUser();
				String chemist = CommonUtils.getString(((EditText) findViewById(R.id.txtChemistId)));
				String userName = getMyApp().getSessionHandler().getUserName();
				String token = getMyApp().getSessionHandler().getToken();
				new VerificationTask(this, chemist, userName, token).execute();
				// This runs right after the task is started, before it finishes, so it shows the
				// chemist already stored; the task rebinds again when it succeeds.
				if (getDbService().getChemist() != null) {
					bindView(getDbService().getChemist());
				}
				break;
			default:
				break;
		}
	}

	public static class VerificationTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog dlg;
		Throwable ex;
		RegisteredUser user = new RegisteredUser();
		ChemistBean chemistBean = new ChemistBean();
		String errorMsg = "";
		AbstractActivity context;
		String chemist;
		User currentUser;
		HttpUtils connection;
		ChemistAddActivity chem;

		public VerificationTask(AbstractActivity context, String chemist, String userName, String token) {
			this.context = context;
			user.setUserName(userName);
			user.setToken(token);
			this.chemist = chemist;
			this.currentUser = currentUser;
			connection = new HttpUtils(context.getMyApp());
			// The given context must really be a ChemistAddActivity, because the cast here throws
			// otherwise; onPostExecute needs it to call bindView.
			chem = (ChemistAddActivity) context;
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
			Boolean b;
			try {
				// The lookup only counts as found when the response reports success; otherwise the
				// server message is kept in errorMsg for the failure toast.
				JsonResponse result = connection.post("/ws/app/regProcess/getChemistByName", new BasicNameValuePair("uname", chemist));
				if (result.isSucess()) {
					JSONObject ob = result.getJSONObject("responseObject");
					Object response = result.getResponseObject();
					int vCode = 0;
					PackageInfo pInfo;
					// The installed app's versionCode is saved in the session under "version" on
					// every successful lookup.
					pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					vCode = pInfo.versionCode;
					context.getMyApp().getSessionHandler().putValue("version", vCode);
					chemistBean.setUserName(CommonUtils.emptyIfNull(chemist));
					// Each field comes from responseObject with getString, so a missing key throws
					// and the whole lookup is treated as failed, with nothing saved.
					chemistBean.setName(CommonUtils.emptyIfNull(ob.getString("name")));
					chemistBean.setCity(CommonUtils.emptyIfNull(ob.getString("address1")));
					chemistBean.setGender(CommonUtils.emptyIfNull(ob.getString("gender")));
					chemistBean.setMobile(CommonUtils.emptyIfNull(ob.getString("mobile1")));
					chemistBean.setEmailId(CommonUtils.emptyIfNull(ob.getString("email1")));
					// The chemist is saved from the worker thread, before onPostExecute reads it
					// back to rebind the screen.
					context.getDbService().insertUpdateChemist(chemistBean);
					b = true;
				} else {
					errorMsg = result.getMessage();
					b = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.ex = e;
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dlg.dismiss();
			// A thrown exception leaves errorMsg empty, so its toast shows only "Activation
			// failed"; a server refusal adds the server message.
			if (ex != null) {
				Toast.makeText(context, "Activation failed\n" + errorMsg, Toast.LENGTH_LONG).show();
			} else if (!result) {
				Toast.makeText(context, "Activation failed\n" + errorMsg, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "Chemist Added ", Toast.LENGTH_LONG).show();
				Intent activeIntent = new Intent(context, SyncService.class).putExtra("force", true);
				if (context.getDbService().getChemist() != null) {
					chem.bindView(context.getDbService().getChemist());
				}
			}
		}
	}
}
