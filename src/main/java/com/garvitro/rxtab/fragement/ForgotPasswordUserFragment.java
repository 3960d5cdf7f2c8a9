/*
 * Lets a user request a password reset by email. The save item in the options menu calls save(),
 * which reads the email field and starts ForgetPasswordUserTask on the host activity. The task
 * shows a progress dialog and posts the address in the background. On the UI thread it then
 * reports a connection failure, a server rejection, or success. Success shows a dialog whose OK
 * button finishes the activity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.ForgotPasswordUserActivity;
import com.garvitro.rxtab.model.NewUser;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.JsonResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgotPasswordUserFragment extends AbstractFragment implements View.OnClickListener {
    NewUser user=new NewUser();
    String email;
    Button sendEmail;
    EditText txtemail;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the save item that triggers
        // the request would not appear.
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        // getMyActivity() casts the host to ForgotPasswordUserActivity, so this fragment must be
        // hosted by that activity or the cast throws ClassCastException.
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle("Forgot Password");
        txtemail = (EditText) getView().findViewById(R.id.txtForgotDocEmail);

    }
    @Override
    protected int getResourceId() {
        return R.layout.forgot_password;
    }


    protected ForgotPasswordUserActivity getMyActivity() {
        return (ForgotPasswordUserActivity) getActivity();
    }

    @Override
    public boolean save() {
        // The text is sent exactly as typed, with no trimming or format check, so an empty field
        // still starts a request.
        email = txtemail.getText().toString();
        ForgetPasswordUserTask task = new ForgetPasswordUserTask(getMyActivity(), email);
        // Returns true as soon as the task is queued; the outcome is reported later from the
        // task's onPostExecute, not through this return value.
        task.execute();
        return true;
    }

    private boolean check(NewUser mcl) {
        getAapiActivity().hideSoftKeyboard();
        String mobileLength = user.getMobile();
        boolean proceed = false;
        if (mobileLength.length() >= 8 && mobileLength.length() <= 12 ) {
            if (StringUtils.isEmpty(mcl.getName())) {
                Toast.makeText(getActivity(), "Please Fill Name", Toast.LENGTH_LONG).show();
            }
            else if (!StringUtils.isEmpty(mcl.getEmail()) && !validateEmail(mcl.getEmail())){
                Toast.makeText(getActivity(), "Please enter valid email", Toast.LENGTH_LONG).show();
            }
            else if (StringUtils.isEmpty(mcl.getMobile())) {
                Toast.makeText(getActivity(), "Please Fill Contact Number", Toast.LENGTH_LONG).show();
            } else {
                proceed = true;
            }
        } else {
            Toast.makeText(getMyActivity(), "Mobile number must be between 8 to 12 Digit", Toast.LENGTH_SHORT).show();
        }
        return proceed;
    }

    // Email Validation
    public boolean validateEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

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
            // save() is the only action taken here; the method returns true for every item, so all
            // selections are reported as handled.
            case R.id.savePresc:
                if (save()) {

                }
                break;
        }
        return true;
    }

    /**
     * Being a static nested class, the task holds no implicit fragment reference and works only
     * through the activity passed to its constructor.
     */
    public static class ForgetPasswordUserTask extends AsyncTask<Void,Integer,Boolean>
    {
        HttpUtils connection;
        String currentUser;
        AbstractActivity context;
        ProgressDialog dlg;
        /**
         * Set only when doInBackground throws; onPostExecute checks it first to tell connection or
         * parsing failures apart from a server-side rejection.
         */
        Throwable ex;
        /**
         * Filled from the response message only when the server answers with success false.
         */
        String errorMsg;
        public ForgetPasswordUserTask(AbstractActivity context, String email) {
            this.context=context;
            this.currentUser=email;
            this.connection=new HttpUtils(context.getMyApp());
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context.hideSoftKeyboard();
            // Created on the UI thread before the background work starts and dismissed first thing
            // in onPostExecute, whatever the result.
            dlg = new ProgressDialog(context);
            dlg.setMessage("Sending request, please wait...");
            dlg.show();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean b = false;
            try {
                JSONObject json=new JSONObject();
                NameValuePair[] nameValues = new NameValuePair[]
                        {
                                new BasicNameValuePair("userName", currentUser)
                        };
                // Sends the entered email as the form field userName to the forgot-password
                // endpoint.
                JsonResponse result=connection.post("/ws/app/regProcess/forgotpassword",nameValues);
                if (result.getBoolean("success")==true)
                {
                    b = true;
                }
                else{
                    errorMsg = result.getMessage();
                    b = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.ex=e;
                b = false;
            }
            return b;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dlg.dismiss();
            if (ex!=null) {
                Toast.makeText(context, "Unable to send request, please check your connection", Toast.LENGTH_LONG).show();
            } else {
                if (!result){
                    Toast.makeText(context, "Please enter valid email id " + errorMsg, Toast.LENGTH_LONG).show();
                }
                else {
                    // The dialog cannot be cancelled, so the user must press OK, which dismisses
                    // it and finishes the activity, closing this screen.
                    new AlertDialog.Builder(context)
                            .setTitle("Request Successfull")
                            .setMessage("Please check your email for password.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    context.finish();
                                }
                            }).show();
                }
            }
        }
    }
}
