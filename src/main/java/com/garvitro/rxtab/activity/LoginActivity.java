/*
 * Gates app entry on a stored doctor record. doCreate loads the record and its locations, or
 * creates one through onActivation. start then picks one of four outcomes: activation, a
 * trial-expired dialog, the profile screen when the pin or locations are missing, or the pin
 * screen. On the pin screen, each text change triggers onLogin once four characters are typed. A
 * matching pin stores the doctor id in the session and opens MainActivity.
 */
package com.garvitro.rxtab.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.model.DoctorBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class LoginActivity extends AbstractActivity implements TextWatcher {
    /**
     * Loaded once in doCreate; onLogin compares the typed pin against its password.
     */
    private DoctorBean doc;
    private EditText txtPassword;
    private TextView txtErrMsg;

    @Override
    protected boolean enableHome() {
        return false;
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Login");
        }
        getDbService();
        doc = getDbService().selectDoctor();
        if (doc != null) {
            doc.setLocations(getDbService().selecteLocations());
        }
        // With no stored record, onActivation either saves and returns a trial record or launches
        // activation and returns null, in which case doCreate stops.
        if (doc == null) {
            doc = onActivation();
            if(doc == null){
                return;
            }
            doc.setLocations(getDbService().selecteLocations());
        }
        start(doc);
    }

    @Override
    protected boolean lockOrientation() {
        return false;
    }

    // Dispatches a synthetic touch-up event to the given view.
    private void simulateTouch(TextView txtView) {
        // Only an ACTION_UP at (0,0) is sent, stamped 100 ms after its down time.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );
        txtView.dispatchTouchEvent(motionEvent);
        // The event goes back to MotionEvent's pool and must not be touched after this.
        motionEvent.recycle();
    }

    private void start(DoctorBean doc) {
        if (doc == null) {
            onActivation();
            return;
        }
        // Activation is needed when the serial number is empty, the stored device id is not this
        // device's, or there is no expiry date. This check also means getExpiryDate is non-null on
        // the next test.
        if (requireActivation(doc)) {
            onActivation();
            return;
        }
        Date currentDate = Calendar.getInstance().getTime();
        if (currentDate.after(doc.getExpiryDate())) {
            // OK leads to onActivation and Cancel finishes the activity.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Trial period for product is expired.")
                    .setMessage(" To continue using this product Please contact support@vendor.example or if you have activation key then press OK")
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onActivation();
                            return;
                        }

                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            return;
                        }

                    })
                    .create();
            alertDialog.show();
        } else if (TextUtils.isEmpty(doc.getPassword()) || doc.getLocations() == null || doc.getLocations().isEmpty()) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.login);
            txtPassword = (EditText) findViewById(R.id.txtLgnPwd);
            txtPassword.requestFocus();
            txtErrMsg = (TextView) findViewById(R.id.txtLgnErrMsg);
            txtPassword.addTextChangedListener(this);
            // Clearing the field fires onTextChanged with length 0, which does not attempt a
            // login.
            txtPassword.setText("");
            txtErrMsg.setText("");
            // The Handler binds to the calling thread's looper. The synthetic touch is therefore
            // posted 50 ms later on that thread, after the content view has been set.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    simulateTouch(txtPassword);
                    return;
                }
            }, 50);
        }
    }




    private void login(DoctorBean doc) {
        hideSoftKeyboard();

        RxTabApp app = (RxTabApp) getApplication();
        // The doctor id is stored under "doc_id" in the application's session handler before the
        // main screen opens.
        app.getSessionHandler().putValue("doc_id", doc.getId());

        Intent intentMain = new Intent(this, MainActivity.class);
        startActivity(intentMain);
        finish();
    }

    /**
     * In the PLAY_STORE build, this saves a trial record that expires 30 days from now and uses
     * this device's id with a non-empty serial, so requireActivation passes for it. Otherwise it
     * opens ActivationActivity, finishes and returns null.
     */
    protected DoctorBean onActivation() {
        DoctorBean bean = null;
        if(RxTabApp.PLAY_STORE){
            bean = new DoctorBean();
            Calendar cal=Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR,30);
            bean.setExpiryDate(cal.getTime());
            bean.setName("Rxtab");
            bean.setDeviceId(CommonUtils.getDeviceId(this));
            bean.setSerialNo("123456");
            bean.setContactNo("000000000000");
            getDbService().insertUpdateDoctor(bean);
        } else {
            Intent i = new Intent(this, ActivationActivity.class);
            startActivity(i);
            finish();
        }
        return bean;
    }



    private boolean requireActivation(DoctorBean doc) {
        String device = CommonUtils.getDeviceId(this);
        boolean require = TextUtils.isEmpty(doc.getSerialNo()) || !device.equals(doc.getDeviceId()) || doc.getExpiryDate() == null;
        return require;
    }

    private void onLogin() {
        String pwd = CommonUtils.getString(txtPassword);

        if (doc != null) {
            try {
                String pass = doc.getPassword();
                // start only shows the pin screen when the password is non-empty, so pass is
                // non-null here.
                if (pass.equals(pwd)) {
                    login(doc);
                } else {
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    txtPassword.startAnimation(shake);
                    // A wrong pin shakes the field, shows the message and clears the input for a
                    // fresh attempt.
                    setErrMsg("Invalid pin");
                    txtPassword.setText("");
                    txtPassword.requestFocus();
                }
            } catch (Exception e) {
                setErrMsg("Failed to login!! Please check with support@vendor.example" + e.getMessage());
                Log.e(getClass().getName(), e.getMessage(), e);
            }
        }

    }

    protected void setErrMsg(String errMsg) {
        txtErrMsg.setText(errMsg);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A login is tried only when the text is exactly four characters long, so a stored pin of
        // another length can never match through this path.
        if (s != null && s.length() == 4) {
            onLogin();

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
