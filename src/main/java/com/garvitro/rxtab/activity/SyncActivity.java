/*
 * Shows when the last sync ran and whether a sync error is stored, and lets the user start a
 * forced sync. The sync button hands the work to SyncService with the force and notf extras, then
 * closes the screen. The "error" value the service stores is what the error icon opens. bindError
 * and refreshUI form a loop: each binding schedules the next one ten seconds later on
 * refreshHandler, and onPause cancels the pending one. LogUploader is a separate task that posts a
 * log file to the server in pieces.
 */
package com.garvitro.rxtab.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.android.util.file.FileHelper;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.fragement.DialogHelper;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SyncActivity extends AbstractActivity {
	
	public static final String TAB = "tab";
	public static final int            PATIENT_LIST        = 0;
	public static final int            PRESCRIPTION        = 1;
	public static final int            RECORD              = 2;
	public static final int            HISTORY             = 3;
	public static final int            IMAGES              = 4;
	
	public static final int            TMPL_REQUEST        = 1;
	public static final int            CAMERA_REQUEST      = 2;
	public static final int            ATTCH_REQUEST       = 3;
	private final Stack<Integer>	   navigationStack	   = new Stack<>();
    private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    private TextView btnerror;
    /**
     * Main-thread handler holding at most one pending bindError refresh, since refreshUI clears it
     * before each post.
     */
    private final Handler refreshHandler = new Handler();

	@Override
	protected boolean enableHome() {
		return true;
	}

	@Override
	protected boolean lockOrientation() {
		return true;
	}
	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sync_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Synchronization");
		bindError();

		findViewById(R.id.btnSync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The connection check comes first so no service is started while offline; the
				// preference check below matches the one SyncService makes itself.
				if (!HttpUtils.isOnline(SyncActivity.this))
				{
					Toast.makeText(getApplicationContext(), "OOOPS !! No internet connection found.", Toast.LENGTH_SHORT).show();
					return;
				}
				if (CommonUtils.getBooleanPreference(getMyActivity(), R.string.pref_patient_sync)) {
					Intent intent = new Intent(SyncActivity.this, SyncService.class);
					// "force" makes SyncService skip its requiresSync check and "notf" makes it
					// post a result notification; the service only tests whether force is present,
					// so its value does not matter.
					intent.putExtra("notf", true);
					intent.putExtra("force", true);
					startService(intent);
					Toast.makeText(getApplicationContext(), "Synchronization started. You will be notified once synchronization is completed", Toast.LENGTH_SHORT).show();
					// The screen closes at once; the service's notification reopens SyncActivity
					// after a failure or MainActivity after success.
					finish();
				} else {
					Toast.makeText(getMyActivity(), "Please enable sync in setting", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Returns null when the fragment manager holds no fragment under the tag built for pos.
	 */
	public Fragment findFragment(int pos) {
		return getSupportFragmentManager().findFragmentByTag(makeFragmentName(pos));
	}

	/**
	 * Pager adapter built from a list of fragment classes and argument bundles; constructing it
	 * also installs it on the given pager.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter {
		
		private final Context         mContext;
		private final ArrayList<TabInfo> mTabs = new ArrayList<>();
		private final ViewPager mViewPager;
		
		static final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;
			
			TabInfo(Class<?> _class, Bundle _args) {
				clss = _class;
				args = _args;
			}
		}
		
		public TabsAdapter(AppCompatActivity activity, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mViewPager = pager;
			mViewPager.setAdapter(this);
		}
		
		public void addItem(Class<?> clss, Bundle args) {
			final TabInfo info = new TabInfo(clss, args);
			mTabs.add(info);
			// Lets an attached pager pick up the new page count.
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mTabs.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment is stored under the page's
			// tag, so a fresh instance is built from the class name and stored args each time it
			// is asked.
			final TabInfo info = mTabs.get(position);
			final Fragment frg = Fragment.instantiate(mContext, info.clss.getName(), info.args);
			return frg;
		}
	}

	/**
	 * Background task that reads the file passed as its first argument and posts its text to
	 * activation.php as an m=log pair plus a data pair.
	 */
	public static class LogUploader extends AsyncTask<java.io.File, Integer, Boolean> {
		RxTabApp context;

		public LogUploader(RxTabApp context) {
			this.context = context;
		}

		// Uploads the log file in chunks of about 10000 characters and deletes it when all uploads succeeded
		@Override
		protected Boolean doInBackground(java.io.File... params) {
			BufferedReader reader = null;
			try {
				File file = params[0];
				if (!file.exists()) return null;
				StringBuffer sb = new StringBuffer();
				String line;
				// Index 0 keeps the fixed m=log pair; before each post, subList(1, size).clear()
				// drops the previous data pair so exactly two pairs are sent.
				List<NameValuePair> lstParam = new ArrayList<>();
				lstParam.add(new BasicNameValuePair("m", "log"));
				boolean sucess = true;
				HttpUtils connection = new HttpUtils(context);
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
					// A chunk goes out once the buffer passes 10000 characters, so every chunk but
					// the last has at least 10001. With 120 lines of 100 characters, each line
					// adds 101; after 100 lines the buffer holds 10100 and is sent, and the last
					// 20 lines (2020 characters) go out after the loop.
					if (sb.length() > 10000) {
						lstParam.subList(1, lstParam.size()).clear();
						lstParam.add(new BasicNameValuePair("data", sb.toString()));
						sb.setLength(0);
						// &= does not short-circuit, so chunks after a failed one are still
						// posted, but one false reply keeps sucess false.
						sucess &= connection.getJSONFromUrl("activation.php", lstParam.toArray(new NameValuePair[lstParam.size()]))
								.getBoolean("sucess");
					}
				}
				// Posts the leftover tail; skipped when the file is empty or its text ended
				// exactly on a flush.
				if (sb.length() > 0) {
					lstParam.subList(1, lstParam.size()).clear();
					lstParam.add(new BasicNameValuePair("data", sb.toString()));
					sb.setLength(0);
					sucess &= connection.getJSONFromUrl("activation.php", lstParam.toArray(new NameValuePair[lstParam.size()]))
							.getBoolean("sucess");
				}
				// The file is deleted only if every reply reported success; an exception from
				// reading or from a reply jumps to the catch and leaves the file in place.
				if (sucess) {
					file.delete();
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			} finally {
				// Runs on every path so the reader opened above is closed after an exception too;
				// reader is still null when the missing-file return was taken.
				FileHelper.closeFile(reader);
			}

			return null;
		}
	}

	// Tag under which FragmentPagerAdapter stores the pager's fragments
	private static String makeFragmentName(int position) {
		return "android:switcher:2131427508:" + position;
	}

	public int getCurrentTab() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * A last sync time of zero or less leaves the label unchanged. A stored error shows an icon that
	 * opens it in a dialog; otherwise the checked icon is shown.
	 */
	private void bindError() {
		long lastSync = getMyApp().getSessionHandler().getLastSyncTime();
		if (lastSync > 0) {
			final Calendar cal = Calendar.getInstance();

			cal.setTimeInMillis(lastSync);
			String time = CommonUtils.formatDateForDisplay(cal.getTime(), "dd-MM-yyyy hh:mm a");
			TextView lblLastSyn = (TextView) findViewById(R.id.lblLastSync);
			lblLastSyn.setText("Last Sync : " + time);
		}
		final String error = getMyApp().getSessionHandler().getStringValue("error");
		// StringUtils.isEmpty treats null and "" alike, so a missing error value shows the checked
		// icon.
		if (!StringUtils.isEmpty(error)) {
			findViewById(R.id.btnError).setVisibility(View.VISIBLE);
			findViewById(R.id.btnError).setBackgroundResource(R.drawable.error_icon);
			findViewById(R.id.btnError).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogHelper.showError(SyncActivity.this, "Error ", error);

				}
			});
		} else {
			findViewById(R.id.btnError).setVisibility(View.VISIBLE);
			findViewById(R.id.btnError).setBackgroundResource(R.drawable.error_checked);
		}
		// Each bind reschedules itself, so while the screen is resumed the label and icon are
		// re-read from the session every ten seconds and pick up the service's result.
		refreshUI();
	}

	private void refreshUI() {
		// Clearing first keeps a single refresh queued; doCreate and onResume both call bindError,
		// and without this each call would start another ten-second chain.
		refreshHandler.removeCallbacksAndMessages(null);
		refreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bindError();
			}
		}, 10000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindError();
	}

	@Override
	protected void onPause() {
		// Stops the refresh chain while the activity is in the background; onResume restarts it
		// through bindError.
		refreshHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	public SyncActivity getMyActivity() {
		return this;
	}
}
