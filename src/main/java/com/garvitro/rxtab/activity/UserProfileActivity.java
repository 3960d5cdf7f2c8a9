/*
 * Shows the locally stored user's profile, lets the user pick specializations, and on a menu tap
 * uploads the edited profile and stores the chosen specializations. doCreate loads the user and
 * the stored specializations into the views and into selectedSpec. The multi-choice dialog in
 * onSelectSpecialization adds entries to and removes entries from that same list. The menu handler
 * then copies the text fields into user through bindModel, starts updateProfileTask with that
 * user, and calls saveSpec, which writes selectedSpec to the database. bindModel has to run before
 * the task is built, because the task reads the user's fields when it posts.
 */
package com.garvitro.rxtab.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.dialog.VerificationDialog;
import com.garvitro.rxtab.model.PartySpecializationBean;
import com.garvitro.rxtab.model.SpecializationBean;
import com.garvitro.rxtab.model.User;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.JsonResponse;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserProfileActivity extends AbstractActivity implements
		DialogInterface.OnClickListener {
	TextView txtname, txtmob, txtmail, txtgen, txtrole, txtCountry;
	TextView txtadd;
	ImageView btnVerified;
	boolean editing = true;
	Button btnSpec;
	/**
	 * Loaded in doCreate; the selection dialog reads its own fresh list from the database instead.
	 */
	List<SpecializationBean> specList;
	/**
	 * The working selection, shared by the selection dialog's listeners and saveSpec; doCreate
	 * never leaves it null.
	 */
	List<PartySpecializationBean> selectedSpec;
	StringBuilder selSpec = new StringBuilder();
	String userName,token;
	User user;
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_profile);
		user = getDbService().getUser();
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbar.setTitle("Profile Detail");
		setSupportActionBar(toolbar);
		user = getDbService().getUser();
		txtname = (TextView) findViewById(R.id.lblProfileName);
		txtmob = (TextView) findViewById(R.id.lblProfileMobile);
		txtmail = (TextView) findViewById(R.id.lblProfileEmail);
		txtgen = (TextView) findViewById(R.id.lblProfileGender);
		txtrole = (TextView) findViewById(R.id.lblProfileRole);
		txtCountry = (TextView) findViewById(R.id.lblCountry);
		btnVerified = (ImageView) findViewById(R.id.btnVerify);
		txtadd = (TextView) findViewById(R.id.lblCity);
		txtmail.setEnabled(false);
		
		specList = getDbService().getAllSpecializations();
		selectedSpec = getDbService().getAllPartySpecialization();
		// Joins the stored descriptions with commas for the button label, e.g. "Cardio" and
		// "Neuro" give "Cardio,Neuro".
		if(selectedSpec != null)
		{
            int i=0;
            for(PartySpecializationBean sel : selectedSpec){
                if(i>0)
                {
                    selSpec.append(","+sel.getDescription());
                    
                }else{
                    selSpec.append(sel.getDescription());
                }
                i++;
            }

            
            Button btn=(Button)findViewById(R.id.txtSpecialization);
             btn.setText(selSpec.toString());
		}
		else
		{
			selectedSpec = new ArrayList<PartySpecializationBean>();
		}
		
		btnSpec = (Button)findViewById(R.id.txtSpecialization) ;
		btnSpec.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelectSpecialization();		
			}
		});

		// A session "Verified" flag shows the verified image and disables the fields; otherwise
		// the image opens VerificationDialog, whose refresh callback reloads the email from the
		// database.
		if (user != null) {
			String validTill = getMyApp().getSessionHandler().getStringValue("ValidTill");
			if (getMyApp().getSessionHandler().getBooleanValue("Verified")) {
				btnVerified.setImageResource(R.drawable.verified);
				txtname.setEnabled(false);
				txtmob.setEnabled(false);
				txtadd.setEnabled(false);
				txtmail.setEnabled(false);
				txtgen.setEnabled(false);
				txtrole.setEnabled(false);
				txtCountry.setEnabled(false);
			} else {
				userName = getMyApp().getSessionHandler().getUserName();
				token = getMyApp().getSessionHandler().getToken();
				btnVerified.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VerificationDialog dlg = VerificationDialog
								.newInstance(user, userName,token, new OnDataChange() {
									
									@Override
									public void refresh() {
										txtmail.setText(CommonUtils.emptyIfNull(getDbService().getUser()
												.getEmailId()));
										
									}
								});
						showDialog(dlg, "dialog");
					}
				});
			}
			// The session keeps the expiry as yyyyMMdd and it is shown as dd-MM-yyyy.
			if(validTill != null) {
			    TextView txtValidity = (TextView)findViewById(R.id.lblValidity);
			    txtValidity.setText("Valid till "+CommonUtils.formatDateForDisplay(com.garvitro.android.util.CommonUtils.toDate(validTill, "yyyyMMdd"), "dd-MM-yyyy"));
			}
			// The literal string "null" is treated the same as a missing value, so the field keeps
			// its layout text.
			if (user.getName() != null && !user.getName().equals("null"))
				txtname.setText(CommonUtils.emptyIfNull(user.getName()));
			if (user.getMobile() != null && !user.getMobile().equals("null"))
				txtmob.setText(CommonUtils.emptyIfNull(user.getMobile()));
			if(user.getCity() != null && !user.getCity().equals("null"))
				txtadd.setText(CommonUtils.emptyIfNull(user.getCity()));
			if (user.getEmailId() != null && !user.getEmailId().equals("null"))
				txtmail.setText(CommonUtils.emptyIfNull(user.getEmailId()));
			// Any value other than "M", including a missing gender, is shown as Female.
			txtgen.setText(CommonUtils.emptyIfNull("M".equals(user.getGender())
					? "Male" : "Female"));
			// Any authority other than ROLE_DOCTOR leaves the role text empty.
			if (user.getAuthority() != null
					&& !user.getAuthority().equals("null"))
				txtrole.setText(CommonUtils.emptyIfNull(user.getAuthority()
						.equals("ROLE_DOCTOR") ? "Doctor" : ""));
			if(user.getCity() != null && !user.getCity().equals("null"))
				txtadd.setText(CommonUtils.emptyIfNull(user.getCity()));
			if(user.getCountry() != null && !user.getCountry().equals("null"))
				txtCountry.setText(CommonUtils.emptyIfNull(user.getCountry()));
			}
		
	}
	
	/**
	 * Builds a multi-choice dialog over every stored specialization, with each item pre-checked
	 * when its description matches a selected entry. Each tick edits selectedSpec at once, so
	 * changes stay in the list even if the dialog is closed without pressing Done.
	 */
	public void onSelectSpecialization() {

		final List<SpecializationBean> cats = getDbService().getAllSpecializations();

		DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					
					// On Done the button label is rebuilt from the current selection's
					// descriptions, skipping null entries.
					if (selectedSpec != null) {
					    StringBuilder s1=new StringBuilder(),s2=new StringBuilder();
						for (PartySpecializationBean s : selectedSpec) {
							if(s !=null){
							    if (s1.length() > 0) {
									s1.append(",");
								}
								s1.append(s.getId());
							    if (s2.length() > 0) {
									s2.append(",");
								}
								s2.append(s.getDescription());
							}
						}
                        btnSpec.setText(s2.toString());
					}

					dialog.dismiss();
					break;
				default:
					break;
				}

			}
		};

		String[] labels = new String[cats.size()];
		boolean[] checked = new boolean[cats.size()];
		int i = 0;
		for (SpecializationBean iT : cats) {
			labels[i] = iT.getDescription();
			// A match is exact on description, and once an item is checked a later non-matching
			// entry does not clear it.
			if(selectedSpec.size()>0){
				for (PartySpecializationBean idv : selectedSpec) {
					if (idv.getDescription().equals(iT.getDescription())) {
					    checked[i] = true;
					    
					} else {
					   if(!checked[i]){
					    	checked[i] = false;		
					    }
					}
				
				}
			}else{
				checked[i] = false;
			}
			
			i++;
		}
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("Select Specialization")
				.setPositiveButton("Done", action)
				.setMultiChoiceItems(labels, checked,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Unchecking removes the first entry whose description matches the
								// item ignoring case, found by counting its index in the list.
								if (!isChecked) {
									
									int i=0;
									for (PartySpecializationBean idv : selectedSpec) {
										if (idv.getDescription().equalsIgnoreCase(cats.get(which).getDescription())) {
										    break;
										}
										i++;
									}

									selectedSpec.remove(i);

									
								} else {
									 // A newly checked item becomes an entry with the
									 // specialization's remote id and description; its party id is
									 // filled in later by saveSpec.
									 PartySpecializationBean psb = new PartySpecializationBean();
									 psb.setSpecializationId(cats.get(which).getRemoteId());
									 psb.setDescription(cats.get(which).getDescription());
									 
									 selectedSpec.add(psb);
									 
								}
							}
						}).create();

		dlg.show();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	/**
	 * Deletes the stored entries that are no longer selected, then stamps every selected entry
	 * with the user's remote id, stores it and queues a "Specialization" sync by entry id.
	 */
	public void saveSpec() {

		User user = getDbService().getUser();
		// Running the delete before the inserts leaves the store holding only the current
		// selection.
		getDbService().deletePartySpecializationsExcept(selectedSpec);
		if(selectedSpec.size()>0){
			for(PartySpecializationBean psb : selectedSpec){
				// Relies on getUser returning a stored user; its remote id becomes each entry's
				// party id.
				psb.setPartyId(user.getRemoteId());
				getDbService().insertUpdatePartySpecialization(psb);
				getDbService().sync("Specialization", psb.getId());
			}
		}
	}
	
	/**
	 * Copies the edited text fields into user. Only non-empty fields overwrite, so a field the
	 * user cleared keeps its earlier value in the upload.
	 */
	private void bindModel() {
		if (!StringUtils.isEmpty(CommonUtils.getString(txtname)))
			user.setName(CommonUtils.emptyIfNull(CommonUtils
					.getString(txtname)));
		if (!StringUtils.isEmpty(CommonUtils.getString(txtmob)))
			user.setMobile(CommonUtils.emptyIfNull(CommonUtils
					.getString(txtmob)));
		if (!StringUtils.isEmpty(CommonUtils.getString(txtmail)))
			user.setEmailId(CommonUtils.emptyIfNull(CommonUtils
					.getString(txtmail)));
		if (!StringUtils.isEmpty(CommonUtils.getString(txtadd)))
			user.setCity(CommonUtils.emptyIfNull(CommonUtils.getString(txtadd)));
		if (!StringUtils.isEmpty(CommonUtils.getString(txtCountry)))
			user.setCountry(CommonUtils.emptyIfNull(CommonUtils
					.getString(txtCountry)));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile_edit, menu);
		// The first menu item is the save action; it is hidden for verified users so they cannot
		// submit edits.
		menu.getItem(0).setIcon(R.drawable.checkmark_white);
		if (getMyApp().getSessionHandler().getBooleanValue("Verified")) {
			menu.getItem(0).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item tap starts a save. Nothing happens without a user, and when offline
		// nothing is sent or stored and false is returned.
		if (user == null) {
			return false;
		}
		bindModel();
		boolean edited = false;
		if (HttpUtils.isOnline(this)) {
			new updateProfileTask(this, user, getMyApp().getSessionHandler().getUserName(), getMyApp().getSessionHandler().getToken()).execute();
			// saveSpec runs straight after the upload is started and does not wait for its result,
			// so specializations are stored even if the server rejects the profile.
			saveSpec();
			edited = true;
		}
		return edited;
	}

	/**
	 * Posts the profile fields with the session user name and token, then reports the outcome on
	 * the UI thread through a toast and an alert. It holds the activity as its context to show
	 * dialogs and to reach the database and session.
	 */
	public static class updateProfileTask extends
			AsyncTask<Void, Integer, Boolean> {
		ProgressDialog dlg;
		AbstractActivity context;
		HttpUtils connection;
		/**
		 * userName and token are captured when the task is built; they are not read from the
		 * session again.
		 */
		String userName;String token;
		/**
		 * ex is set only when the request or parsing throws; errorMsg only when the server answers
		 * with success false.
		 */
		Throwable ex;
		String errorMsg;
		User currentUser;

		public updateProfileTask(AbstractActivity context, User user, String userName, String token) {
			this.context = context;
			this.currentUser = user;
			this.connection = new HttpUtils(context.getMyApp());
			this.userName = userName;
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.hideSoftKeyboard();
			dlg = new ProgressDialog(context);
			dlg.setMessage("Sending request, please wait...");
			dlg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean edited = false;
			try {
				
				JSONObject json = new JSONObject();
				final NameValuePair[] inputParams = {
						new BasicNameValuePair("userName",
								userName),
								new BasicNameValuePair("token",
										token),
						new BasicNameValuePair("email", currentUser.getEmailId()),
						new BasicNameValuePair("partyName", currentUser.getName()),
						new BasicNameValuePair("mobile", currentUser.getMobile()),
						new BasicNameValuePair("city", currentUser.getCity()),
						new BasicNameValuePair("country", currentUser.getCountry()),
									
				};
				JsonResponse result = connection.post("/ws/sync/updateEmail", inputParams);
				// On success the user is saved locally and the session user name is switched to
				// the submitted email.
				if (result.getBoolean("success")) {
					PasDbService db = context.getDbService();
					currentUser.setEmailId(currentUser.getEmailId());
					db.insertUpdateUser(currentUser);
					userName = currentUser.getEmailId();
					context.getMyApp().getSessionHandler()
							.setUserName(currentUser.getEmailId());
					edited = true;
				}else{
					// The server's "message" text is kept for the failure toast.
					errorMsg = result.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();

				ex = e;

			}
			return edited;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dlg.dismiss();
			// A thrown error shows only a toast; errorMsg is normally null here, so the "can not
			// reach" text is shown.
			if (ex != null) {
				Toast.makeText(
						context,
						new StringBuilder("Failed to Save\n")
								.append((errorMsg != null)?errorMsg :
									"can not reach to server..").toString(), Toast.LENGTH_LONG)
						.show();
			} else if (!result)
				{
			    	// A refused update shows the server message and then an "email already
			    	// registered" alert.
			    	Toast.makeText(
							context,
							new StringBuilder("Failed to Save\n")
									.append((errorMsg != null)?errorMsg :
										"can not reach to server..").toString(), Toast.LENGTH_LONG)
							.show();
				    new AlertDialog.Builder(context)
				    .setTitle("Registered")
				    .setMessage("Email already Registered.\n Please try any other.")
				    .setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						   dialog.dismiss();
					   }
				   }).show();
				} else
				new AlertDialog.Builder(context)
				    .setTitle("Updated Successfull")
				    .setMessage("Profile is updated.")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   dialog.dismiss();
					   }
				   }).show();

		}

	}

	@Override
	protected boolean enableHome() {
	    return false;
	}

}
