/*
 * Collects a new doctor's registration details from a form, validates them on the UI thread, and
 * posts them to the server in a background task. save() copies the field text into the shared
 * NewUser instance. check() walks the fields in a fixed order and stops at the first problem with
 * a toast. Only when every check passes does NewUserTask run: it shows a progress dialog, sends
 * the fields as name-value pairs, stores the email in the session on success, and closes the host
 * activity once the user confirms a result dialog. ForgetPasswordUserTask follows the same pre,
 * background and post steps against another endpoint and opens the login screen on success.
 */
package com.garvitro.rxtab.fragement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.NewUserActivity;
import com.garvitro.rxtab.activity.UserLoginActivity;
import com.garvitro.rxtab.model.NewUser;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.JsonResponse;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fields are bound in onActivityCreated, and save() can be reached from both the Done button and
 * the save menu item, with both paths writing into the same user instance.
 */
public class NewUserFragment extends AbstractFragment implements View.OnClickListener{
	EditText txtname,txtmobile,txtemail,txtPassword,txtConfPwd,txtCountryCode,txtCompanyName,txtConfirmEmail;
	/**
	 * One NewUser per fragment, overwritten field by field on every save() call and handed by
	 * reference to the task.
	 */
	NewUser user=new NewUser();
	
	
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called, so the save menu item would not appear.
		setHasOptionsMenu(true);
		
		
		// The toolbar from this fragment's layout becomes the host's action bar, which relies on
		// getMyActivity() returning a NewUserActivity.
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
		getMyActivity().setSupportActionBar(toolbar);
		getMyActivity().getSupportActionBar().setTitle("Add Doctors");
		
		txtname=(EditText) getView().findViewById(R.id.txtDocName);
		txtmobile=(EditText) getView().findViewById(R.id.txtDocMobile);
		txtemail=(EditText) getView().findViewById(R.id.txtDocEmail);
		txtPassword=(EditText) getView().findViewById(R.id.txtPassword);
		txtConfPwd=(EditText) getView().findViewById(R.id.txtConfirmPassword);
		txtCountryCode=(EditText) getView().findViewById(R.id.txtCountryCode);
		txtCompanyName=(EditText) getView().findViewById(R.id.txtClinic);
		txtConfirmEmail=(EditText) getView().findViewById(R.id.txtDocConfirmEmail);
		
		
		// Long-press on the email field is consumed, and the callback below returns false from
		// onCreateActionMode, so no copy or paste menu opens for this field.
		txtemail.setOnLongClickListener(new View.OnLongClickListener() {
			   public boolean onLongClick(View v) {
			      return true; // Consume the event, so the long-press menu doesn't open

			   }
			});
		txtemail.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			   
			   @Override
			   public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
			       return false ;
			   }
			   
			   @Override
			   public void onDestroyActionMode(ActionMode mode) {
			   }
			   
			   @Override
			   public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
			       return false ;
			   }
			   
			   @Override
			   public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			       return false ;
			   }
			}) ;
		
		
		
		// Done button and the savePresc menu item both go through save().
		getView().findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {	@Override public void onClick(View v) {save();}});
		
		
	}
	/**
	 * The cast throws ClassCastException if the fragment is hosted by any activity other than
	 * NewUserActivity.
	 */
	protected NewUserActivity getMyActivity(){return (NewUserActivity)getActivity();}
	
	public boolean save(){
		boolean saved=false;
		
		user.setName(CommonUtils.emptyIfNull(CommonUtils.getString(txtname)));
		user.setEmail(CommonUtils.emptyIfNull(CommonUtils.getString(txtemail)));
		// Country code and number are joined with no separator, e.g. "91" + "9876543210" gives
		// "919876543210" (12 characters), and that combined string is what the length rule in
		// check() measures.
		user.setMobile(CommonUtils.emptyIfNull(CommonUtils.getString(txtCountryCode)+CommonUtils.getString(txtmobile)));
		user.setPassword(CommonUtils.emptyIfNull(CommonUtils.getString(txtPassword)));
		user.setCompanyName(CommonUtils.emptyIfNull(CommonUtils.getString(txtCompanyName)));
		
		// True means the request was started, not that the server accepted it; the outcome is only
		// reported later by the task's dialogs.
		if(check(user)){
			new NewUserTask(getMyActivity(), user).execute();
			saved=true;
		}
		return saved;
	}
	/**
	 * Rules run in this order: name, clinic, country code, number, combined mobile, mobile length,
	 * email present, email format, password, confirm password, email match, password match. The
	 * first failure shows its toast and skips the rest, so only one message appears per attempt.
	 * Country code, number and passwords are read from the EditTexts, while name, clinic, mobile
	 * and email come from the stored user values.
	 */
	private boolean check(NewUser newUser) {
		boolean valid=false;
		
		// Runs on every call, before any toast, whether or not validation passes.
		getAapiActivity().hideSoftKeyboard();
		
		// Reads the fragment's user field rather than the parameter; save() passes that same
		// object, so both hold the same mobile here.
		String mobileLength=user.getMobile();
		
		if(StringUtils.isEmpty(newUser.getName())){
			Toast.makeText(getActivity(), "Please fill doctor name",Toast.LENGTH_LONG).show();;
		}else{
			if(StringUtils.isEmpty(newUser.getCompanyName())){
				Toast.makeText(getActivity(), "Please enter  clinic name",Toast.LENGTH_LONG).show();;
			}else{
				if(StringUtils.isEmpty(CommonUtils.getString(txtCountryCode))){
					Toast.makeText(getActivity(), "Please fill country code",Toast.LENGTH_LONG).show();;
				}else{
					if(StringUtils.isEmpty(CommonUtils.getString(txtmobile))){
						Toast.makeText(getActivity(), "Please fill contact number",Toast.LENGTH_LONG).show();;
					}else{
						if(StringUtils.isEmpty(newUser.getMobile())){
							Toast.makeText(getActivity(), "Please fill contact number",Toast.LENGTH_LONG).show();;
						}else{
							// Counts characters of code plus number: code "1" with a 6-digit
							// number gives 7 and is rejected, "44" with 12 digits gives 14 and
							// passes.
							if(mobileLength.length()<8||mobileLength.length()>14){
								Toast.makeText(getMyActivity(), "Mobile number must be between 8 to 14 Digit",
										Toast.LENGTH_SHORT).show();
							}
							else{
								if(StringUtils.isEmpty(newUser.getEmail())){
									Toast.makeText(getActivity(), "Please enter  email",Toast.LENGTH_LONG).show();;
								}else{
									if(!StringUtils.isEmpty(newUser.getEmail())&&!validateEmail(newUser.getEmail())){
										Toast.makeText(getActivity(), "Please enter valid email",Toast.LENGTH_LONG).show();;
									}else{
										if(StringUtils.isEmpty(CommonUtils.getString(txtPassword))){
											Toast.makeText(getActivity(), "Please enter  password",Toast.LENGTH_LONG).show();;
										}else{
											if(StringUtils.isEmpty(CommonUtils.getString(txtConfPwd))){
												Toast.makeText(getActivity(), "Please confirm  password",Toast.LENGTH_LONG).show();
											}else{
												 String emailId = txtemail.getText().toString();
												 String confirmEmailId = txtConfirmEmail.getText().toString();
												 
												 String pwd = txtPassword.getText().toString();
												 String confirmPwd = txtConfPwd.getText().toString();
													 if(!emailId.equals(confirmEmailId)){
														 Toast.makeText(getMyActivity(), "Email not matched", Toast.LENGTH_SHORT).show();
													 }else if(!pwd.equals(confirmPwd)){
														 Toast.makeText(getMyActivity(), "Password not matched", Toast.LENGTH_SHORT).show();	 
													 }else{
														 valid=true;	 
													 }
											}	
										}
									}
								}
							}
							    
						}
						
					}
				}
			}
					 
		}
		return valid;
	}


		public boolean validateEmail(String email) {
			String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
					+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(email);
			return matcher.matches();

		}



	@Override
	protected int getResourceId() {
		return R.layout.new_user;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.presc_item_save, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// The result of save() is not used here; validation failures already show their own
			// toast. True is returned for every item, so the event counts as handled even when no
			// case matches.
			case R.id.savePresc: 	if(save()){
									} break;
			
		}
		
		
		
		return true;
	}
	
	/**
	 * Static nested class, so it keeps no reference to the fragment and works only through the
	 * activity passed in. errorMsg and ex are written in doInBackground and read in onPostExecute,
	 * which AsyncTask runs on the UI thread after the background step finishes.
	 */
	public static class NewUserTask extends AsyncTask<Void, Integer, Boolean> {
		HttpUtils connection;		
		ProgressDialog dlg;
		NewUser currentUser;
		AbstractActivity context;
		String errorMsg;
		Throwable ex;
		

		public NewUserTask(AbstractActivity context, NewUser currentUser){
			this.context = context;
			this.currentUser = currentUser;
			// The HTTP helper is built from the application object when the task is constructed,
			// on the calling thread.
			connection=new HttpUtils(context.getMyApp());
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.hideSoftKeyboard();

			dlg = new ProgressDialog(context);
			dlg.setMessage("Sending request, please wait...");
			// Shown before the background request starts and dismissed as the first step of
			// onPostExecute, so it covers the whole request.
			dlg.show();
			
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success=false;
			try {
				JSONObject json=new JSONObject();
				// The name is sent under both the contactPerson and name keys, and source is fixed
				// to "mobile".
				BasicNameValuePair[] pair=new BasicNameValuePair[]{new BasicNameValuePair("contactPerson",currentUser.getName()),
						new BasicNameValuePair("mobile",currentUser.getMobile()),
						new BasicNameValuePair("email",currentUser.getEmail()),
						new BasicNameValuePair("source","mobile"),
						new BasicNameValuePair("password",currentUser.getPassword()),
	 					new BasicNameValuePair("name",currentUser.getName()),
						new BasicNameValuePair("companyName",currentUser.getCompanyName())};
				JsonResponse result = connection.post("/ws/app/regProcess/newreg/save", pair);
				// On success only the email is kept as the session user name, matching the dialog
				// that asks the user to log in by email id. On rejection the server's message is
				// kept for the toast.
				if(result.getBoolean("success")){
					success=true;
					context.getMyApp().getSessionHandler().setUserName(currentUser.getEmail());
			     }else{
			    	 success=false;
			    	 errorMsg =result.getString("message");
			    	 
			     }
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the request or from reading the response ends up here,
				// leaving success false and ex set, which onPostExecute checks before looking at
				// the result.
				this.ex=e;
			}
			return success;
		}
		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			dlg.dismiss();
		 

			// errorMsg is assigned only after getString returns, so on this path it is still null
			// and the toast shows the "can not reach to server.." fallback. Only a toast appears
			// and the activity stays open.
			if(ex != null){
				Toast.makeText(context, "Registration Failed " +(errorMsg!=null?errorMsg:"can not reach to server.."), Toast.LENGTH_LONG).show();
			}else{
				// Rejection by the server shows a toast with its message plus a non-cancelable
				// dialog whose OK button finishes the activity.
				if(!result){
					Toast.makeText(context, "Registration Failed\n" +(errorMsg!=null?errorMsg:"can not reach to server.."), Toast.LENGTH_LONG).show();
					new AlertDialog.Builder(context)
				    .setTitle("Registered")
				    .setMessage("User already Registered.\n Please login with your user name and password.")
				    .setCancelable(false)
				    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				            dialog.dismiss();
				            context.finish();
				        }
				     }).show();
				}else{
					// Success also needs the user to press OK, which finishes the activity.
					new AlertDialog.Builder(context)
				    .setTitle("Registered Successfull")
				    .setMessage("Thank you for registration.\n Please login using your email id and password.")
				    .setCancelable(false)
				    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				            dialog.dismiss();
				            context.finish();
				        }
				     }).show();
				}
			}
		}
		
	}
	/**
	 * Same three steps as NewUserTask but with no progress dialog, and it sends only name, mobile,
	 * email and source. The server message is read through getMessage(). On success, OK opens
	 * UserLoginActivity with extra "start" set to "1" without finishing the current activity.
	 */
	public static class ForgetPasswordUserTask extends AsyncTask<Void, Integer, Boolean> {
		HttpUtils connection;		
		
		NewUser currentUser;
		AbstractActivity context;
		String errorMsg;
		Throwable ex;
		

		public ForgetPasswordUserTask(AbstractActivity context, NewUser currentUser){
			this.context = context;
			this.currentUser = currentUser;
			connection=new HttpUtils(context.getMyApp());
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.hideSoftKeyboard();

		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success=false;
			try {
				JSONObject json=new JSONObject();
				BasicNameValuePair[] pair=new BasicNameValuePair[]{new BasicNameValuePair("contactPerson",currentUser.getName()),
						new BasicNameValuePair("mobile",currentUser.getMobile()),
						new BasicNameValuePair("email",currentUser.getEmail()),
						new BasicNameValuePair("source","mobile")};
				JsonResponse result = connection.post("/ws/app/regProcess/forgotpassword", pair);
				if(result.getBoolean("success")){
					success=true;
			     }else{
			    	 success=false;
			    	 errorMsg =result.getMessage();
			    	 
			     }
			} catch (Exception e) {
				e.printStackTrace();
				this.ex=e;
			}
			return success;
		}
		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);

			if(ex != null){
				Toast.makeText(context, "Failed to Save\n" +(errorMsg!=null?errorMsg:"can not reach to server.."), Toast.LENGTH_LONG).show();
			}else{
				if(!result){
					Toast.makeText(context, "Failed to Save\n" +(errorMsg!=null?errorMsg:"can not reach to server.."), Toast.LENGTH_LONG).show();
				}else{
					new AlertDialog.Builder(context)
				    .setTitle("Registered Successfull")
				    .setMessage("Thank you for registration.\n Please check your email for activation mail.")
				    .setCancelable(false)
				    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				            dialog.dismiss();
				            Intent intent = new Intent(context, UserLoginActivity.class);
				            intent.putExtra("start", "1");
				            context.startActivity(intent);
				        }
				     }).show();
				}
			}
		}
		
	}

	/**
	 * Required by the interface but empty; the Done button uses its own anonymous listener
	 * instead.
	 */
	@Override
	public void onClick(View arg0) {
		
	}
}
