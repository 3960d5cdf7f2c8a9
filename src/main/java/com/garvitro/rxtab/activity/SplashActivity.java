/*
 * Splash screen that sets a custom font on its label, loads the user and, after about five seconds
 * on a background thread, opens the main screen with a slide animation and finishes itself.
 */
package com.garvitro.rxtab.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.User;

public class SplashActivity extends AbstractActivity implements DialogInterface.OnClickListener {

	TextView txtspl;

	ImageView imgload;

	TextView txtload;

	User user;

	@Override
	protected void doCreate(Bundle savedInstanceState) {

		setContentView(R.layout.splash_screen);

		// Path inside the app's assets; createFromAsset loads the font from there.
		String fontPath = "fonts/HappyMonkeyRegular.ttf";

		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		user = getDbService().getUser();
		txtspl = (TextView) findViewById(R.id.lblSplash);

		txtspl.setTypeface(tf);

		Thread welcomeThread = new Thread() {

			@Override
			public void run() {
				try {
					// The finally block runs even after the return in catch, so an interrupted
					// sleep still opens the main screen unless the activity is finishing.
					super.run();

					// The delay runs on this thread, so the UI thread stays free while the splash
					// is shown.
					sleep(5000L);
				} catch (Exception e) {
					return;
				} finally {
					// the main screen opens unless the splash has been closed meanwhile
					if (!SplashActivity.this.isFinishing()) {
						Intent i = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(i);
						SplashActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
						finish();
					}
				}

			}
		};
		welcomeThread.start();
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}

	@Override
	protected boolean enableHome() {
		return false;
	}
}
