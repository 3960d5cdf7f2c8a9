/*
 * Shows the patients that match the search parameters held by the hosting PatientListActivity, and
 * lets the user filter, open or message them. The filter fields and gender checkboxes write into
 * those shared parameters through Watcher and then call the adapter's filter. The adapter then
 * runs selPatientByCriteria off the UI thread and puts the patient count in the title on the first
 * row it binds. A status map built once at creation from today's appointments and prescriptions
 * picks each row's icon. A row tap opens history, or opens a prescription when the "action"
 * argument is "presc". Swipes on the view flipper and the Filter menu item show or hide the filter
 * panel.
 */
package com.garvitro.rxtab.fragement;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.HistoryActivity;
import com.garvitro.rxtab.activity.PatientActivity;
import com.garvitro.rxtab.activity.PatientEditActivity;
import com.garvitro.rxtab.activity.PatientListActivity;
import com.garvitro.rxtab.activity.PatientTab;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.activity.SendSMSService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.SMSDialog;
import com.garvitro.rxtab.model.PatientAppointmentBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientSearchParameter;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.util.general.AgeValue;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PatientListFragment extends BasicListFragment implements View.OnClickListener,
		PatientTab {

	private static String[] menu_option = new String[] { "Write Prescription",
			"Add Patient Record", "View History" };

	/**
	 * Copied from the "action" argument. Only "presc" sends a row tap to PrescriptionActivity;
	 * null or any other value opens the patient's history.
	 */
	String action;
	List<PatientAppointmentBean> appointmentBean;
	ScrollView filter;
	List<PrescriptionBean> prescriptionBean;

	// patient id -> 0 appointment, 1 appointment shown, 2 prescribed today
	Map<Integer, Integer> patientStatus = new HashMap<Integer, Integer>();

	/**
	 * Created with no cursor, so the list stays empty until load() or a Watcher triggers the first
	 * filter pass.
	 */
	PatientSearchAdapter mAdapter;

	/**
	 * Reassigned on every bindView call, so after a pass it holds only the button of the last row
	 * bound.
	 */
	ImageButton imgBtn;
	private ViewFlipper mViewFlipper;
	private Context mContext;
	/**
	 * Minimum horizontal travel in pixels between the down and up events of a fling, for either
	 * direction.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * Minimum absolute horizontal fling speed in pixels per second, as reported by
	 * GestureDetector.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Receives events only through the flipper's touch listener set in onActivityCreated.
	 */
	private final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());
	Calendar cal = Calendar.getInstance();
	private Animation.AnimationListener mAnimationListener;
	Map<String, String> mapQuery = new HashMap<String, String>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The view already exists here, so toolbar, flipper and list lookups by id succeed.
		super.onActivityCreated(savedInstanceState);
		boolean today = false;
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
		getMyActivity().setSupportActionBar(toolbar);
		getMyActivity().getSupportActionBar().setTitle("Patient List");
		getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The filter button starts hidden; its click listener is still attached at the end of this
		// method.
		getView().findViewById(R.id.btnFilter).setVisibility(View.GONE);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMyActivity().finish();
			}
		});
		getView().findViewById(R.id.floatingPlus).setOnClickListener(this);
		prescriptionBean = this.getDbService().findTodaysPrescription();
		appointmentBean = this.getDbService().findTodaysPatientAppointment();
		if (getArguments() != null && getArguments().getString("action") != null) {
			action = getArguments().getString("action");
		}
		// Today-only mode sets a title, hides the add-patient button and sets the today flag on
		// the search parameters shared with the activity.
		if (getArguments() != null && getArguments().getBoolean("appointmentKey")) {
			today = true;
			getMyActivity().getSupportActionBar().setTitle("Todays Patient");
			getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getView().findViewById(R.id.floatingPlus).setVisibility(View.GONE);
		}
		if (today) {
			getMyActivity().getSearchParams().setToday(true);
		}
		// Appointments go in first so the prescription loop can overwrite them. A patient with a
		// shown appointment (1) and a prescription today ends as 2.
		for (PatientAppointmentBean appointment : appointmentBean) {
			patientStatus.put(appointment.getPatientId(), appointment.isPatientShow() ? 1 : 0);
		}
		for (PrescriptionBean prescription : prescriptionBean) {
			patientStatus.put(prescription.getPatientDetail().getId(), 2);
		}
		// Must exist before init(), because every Watcher keeps this adapter reference.
		mAdapter = new PatientSearchAdapter((AbstractActivity) getActivity(),
				R.layout.list_item_appoint_pres, null, new String[] { "_id" },
				new int[] { android.R.id.text1 });

		mContext = getMyActivity();
		mViewFlipper = (ViewFlipper) getView().findViewById(R.id.view_flipper1);
		// Returning true consumes every touch on the flipper, so its children never get touch
		// events directly.
		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});
		filter = (ScrollView) getView().findViewById(R.id.layFilter);
		setHasOptionsMenu(true);
		this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.getListView().setAdapter(mAdapter);
		registerForContextMenu(this.getListView());
		// Resetting the title and filtering twice on first display is expected: onResume runs
		// after this method and calls load() again.
		init();
		if (getArguments() == null || !getArguments().containsKey("DO_NOT_LOAD")) {
			load();
		}
		getView().findViewById(R.id.btnFilter).setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	public PatientListActivity getMyActivity() {
		return (PatientListActivity) getActivity();
	}

	/**
	 * Resets the title, then re-runs the filter with the current search parameters. The real count
	 * replaces the text when the first row binds; with zero rows the reset text stays.
	 */
	@Override
	public void load() {
		((TextView) getView().findViewById(R.id.txtTitle)).setText("0 Patient Found");
		mAdapter.getFilter().filter(null);
	}

	@Override
	public void onPatientChange(PatientBean patient) {
	}

	/**
	 * Each field gets its own Watcher, which updates the matching parameter from the field's id.
	 * The contact watcher also serves as the click listener for both checkboxes, because its
	 * onClick switches on the clicked view's id rather than its stored view.
	 */
	protected void init() {
		View parent = this.getView();
		EditText txtId = (EditText) parent.findViewById(R.id.txtId);
		EditText txtName = (EditText) parent.findViewById(R.id.txtName);
		EditText txtAgeMin = (EditText) parent.findViewById(R.id.txtAgeMin);
		EditText txtAgeMax = (EditText) parent.findViewById(R.id.txtAgeMax);
		EditText txtArea = (EditText) parent.findViewById(R.id.txtArea);
		EditText txtContact = (EditText) parent.findViewById(R.id.txtContactNo);
		EditText txtFollowup = (EditText) parent.findViewById(R.id.txtFollowup);

		CheckBox chkMale = (CheckBox) parent.findViewById(R.id.chkMail);
		CheckBox chkFeMale = (CheckBox) parent.findViewById(R.id.chkFemale);

		txtId.addTextChangedListener(new Watcher(parent, txtId, mAdapter));
		txtName.addTextChangedListener(new Watcher(parent, txtName, mAdapter));
		txtAgeMin.addTextChangedListener(new Watcher(parent, txtAgeMin, mAdapter));
		txtAgeMax.addTextChangedListener(new Watcher(parent, txtAgeMax, mAdapter));
		txtArea.addTextChangedListener(new Watcher(parent, txtArea, mAdapter));
		txtFollowup.addTextChangedListener(new Watcher(parent, txtFollowup, mAdapter));
		Watcher commonWatcher = new Watcher(parent, txtContact, mAdapter);
		txtContact.addTextChangedListener(commonWatcher);
		chkMale.setOnClickListener(commonWatcher);
		chkFeMale.setOnClickListener(commonWatcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.patient_list, container, false);
		return view;
	}

	@Override
	public void onItemClicked(ListView l, View v, int position, long id) {

		// Column 0 of the result row is the patient id, the same column bindView reads for the
		// status lookup.
		int objectId = ((Cursor) l.getItemAtPosition(position)).getInt(0);

		if (action != null) {
			if (action.equals("presc")) {
				Intent intentB = new Intent(getAapiActivity(), PrescriptionActivity.class);
				intentB.putExtra("pId", objectId);
				startActivity(intentB);
				getMyActivity().overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
				// The host activity is closed after handing the patient to the prescription
				// screen.
				getAapiActivity().finish();
			} else {
				openMenu(objectId);
			}
		} else {
			openMenu(objectId);
		}
	}

	@SuppressLint("NewApi")
	private void openMenu(final int objectId) {
		getMyActivity().getFragmentManager().popBackStack();
		getMyActivity().setPatient(getDbService().findPatientById(objectId));
		Intent intentB = new Intent(getMyActivity(), HistoryActivity.class);
		intentB.putExtra("pId", objectId);
		startActivity(intentB);
		getMyActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

	}

	@Override
	@SuppressLint("NewApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Both items are added only on devices with telephony. Elsewhere the filter panel can
		// still be toggled by swiping.
		if (this.getActivity().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			MenuItem item = menu.add("Send SMS");
			item.setIcon(R.drawable.ic_sms);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			MenuItem filterItem = menu.add("Filter");
			filterItem.setIcon(R.drawable.filter);
			filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items are matched by title, ignoring case, so these strings must stay equal to the ones
		// given to menu.add. Every item returns true.
		if (item.getTitle().toString().equalsIgnoreCase("Send SMS")) {

			// The dialog gets the same search parameter object as the list, so the messaged set
			// matches the current filter.
			SMSDialog dlg = SMSDialog.newInstance(SendSMSService.PATIENT_SMS,
					"SMS body, Use @name for patient name", R.string.pref_patient_sms,
					getMyActivity().getSearchParams());
			getMyActivity().showDialog(dlg, "SMS");
		} else if (item.getTitle().toString().equalsIgnoreCase("Filter")) {
			if (filter.getVisibility() == View.GONE) {
				filter.setVisibility(View.VISIBLE);
			} else {
				filter.setVisibility(View.GONE);
			}
		}
		return true;
	}

	@Override
	public void saveData() {
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public PatientActivity getMain() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The add button opens PatientEditActivity in new-patient mode. The filter button toggles
		// the panel just as the Filter menu item does.
		switch (v.getId()) {
		case R.id.floatingPlus:
			Intent intent = new Intent(getMyActivity(), PatientEditActivity.class);
			intent.putExtra("fromNewPatient", true);
			startActivity(intent);
			getMyActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			break;
		case R.id.btnFilter:
			if (filter.getVisibility() == View.GONE) {
				filter.setVisibility(View.VISIBLE);
			} else {
				filter.setVisibility(View.GONE);
			}
		default:
			break;
		}

	}

	/**
	 * Runs the list's current query off the UI thread, collects distinct non-empty numbers and
	 * hands them to an SMS app through one smsto intent.
	 */
	class SendSmsTask extends AsyncTask<Void, Integer, Set<String>> {

		ProgressDialog dlg;

		@Override
		protected void onPreExecute() {
			dlg = new ProgressDialog(getActivity());
			dlg.show();
			super.onPreExecute();
		}

		@Override
		protected Set<String> doInBackground(Void... params) {
			Set<String> numbers = new HashSet<String>();
			// Uses the same parameters the adapter filters with. Column 7 of each row is read as
			// the contact number.
			Cursor rs = getDbService().selPatientByCriteria(mAdapter.getParam());
			while (rs.moveToNext()) {
				String contact = rs.getString(7);
				if (!TextUtils.isEmpty(contact)) {
					if (!contact.startsWith("0")) {
						numbers.add(contact);
					} else {
						numbers.add(contact);
					}
				}
			}
			// The cursor is closed here because it is never given to an adapter.
			rs.close();
			return numbers;
		}

		@Override
		protected void onPostExecute(Set<String> result) {
			super.onPostExecute(result);
			dlg.dismiss();
			if (!result.isEmpty()) {
				// Joins the numbers with ";", so {"981", "972"} becomes "smsto:981;972" in
				// whatever order the HashSet iterates.
				StringBuilder sb = new StringBuilder();
				boolean first = true;
				for (String s : result) {
					if (!first)
						sb.append(";");
					sb.append(s);
					first = false;
				}
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
						+ sb.toString()));
				try {
					startActivity(smsIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Please install a SMS app", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// An empty result shows an error dialog instead of starting an SMS app with no
				// recipients.
				AbstractDialog.showError(getActivity(), "Error",
						"No numbers to send SMSs, please check patient does have contact no ");

			}
		}
	}

	@SuppressLint("NewApi")
	class PatientSearchAdapter extends SimpleCursorAdapter implements FilterQueryProvider {

		/**
		 * Together with resultCount, guarded by countLock. A query stores the count and clears
		 * this flag; the first bindView afterwards sets it, so the title is rewritten once per
		 * query.
		 */
		private Boolean updateCount = false;
		private final Object countLock = new Object();
		private final AbstractActivity appContext;
		private int resultCount = 0;

		public PatientSearchAdapter(final AbstractActivity context, final int layout, Cursor rs,
				final String[] from, final int[] to) {
			// Starts with the given cursor, here null, until the first filter pass returns one.
			super(context, layout, rs, from, to, -1);
			appContext = context;
			this.setFilterQueryProvider(this);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			boolean rewrite;
			int count;
			// Reads and claims the flag in one locked step. A count stored by a background query
			// is then shown exactly once. Example: 3 rows give "3 Patients Found" on the first
			// bind, and the later binds skip it.
			synchronized (countLock) {
				rewrite = !updateCount;
				count = resultCount;
				updateCount = true;
			}
			if (rewrite) {
				TextView txtTitle = (TextView) PatientListFragment.this.getView().findViewById(R.id.txtTitle);
				String txt = "";
				// Any count above zero gets the plural, so 1 becomes "1 Patient Found" and 2
				// becomes "2 Patients Found".
				txt = txt + count + (count > 0 ? " Patients" : " Patient") + " Found";
				txtTitle.setText(txt);
			}
			int patientId = DbMapper.getInt(cursor, 0);
			TextView txtpname = (TextView) view.findViewById(R.id.name);
			// The age text comes from CommonUtils.getAge applied to columns 3, 4 and 5, and an
			// absent value prints as empty.
			AgeValue age = CommonUtils.getAge(DbMapper.getInt(cursor, 3),
					DbMapper.getInt(cursor, 4), DbMapper.getInt(cursor, 5));
			DbMapper.getDate(cursor, 8);
			txtpname.setText(cursor.getString(1) + " " + "(" + cursor.getString(2) + ")" + " "
					+ CommonUtils.emptyIfNull(age));
			imgBtn = (ImageButton) view.findViewById(R.id.btnDelete);
			// Every branch sets the visibility explicitly, because row views are recycled and
			// would keep a previous patient's icon. Status 2 means prescribed today, 1 means shown
			// appointment, and any other stored value means appointment.
			if (patientStatus.containsKey(patientId)) {
				if (patientStatus.get(patientId) == 2) {
					imgBtn.setVisibility(View.VISIBLE);
					imgBtn.setImageResource(R.drawable.todays_prescription);
				} else if (patientStatus.get(patientId) == 1) {
					imgBtn.setVisibility(View.VISIBLE);
					imgBtn.setImageResource(R.drawable.show_appointment);
				} else {
					imgBtn.setVisibility(View.VISIBLE);
					imgBtn.setImageResource(R.drawable.appointment);
				}
			} else {
				imgBtn.setVisibility(View.GONE);
			}

		}

		public PatientSearchParameter getParam() {
			return getMyActivity().getSearchParams();
		}

		/**
		 * Runs the query on the calling thread. It closes the current cursor first and stores the
		 * new count so the next bind updates the title.
		 */
		public void query() {

			if (this.getCursor() != null && !this.getCursor().isClosed()) {
				this.getCursor().close();
			}
			Cursor cursor = appContext.getDbService().selPatientByCriteria(getParam());
			this.updateCount(cursor.getCount());
			this.changeCursor(cursor);
		}

		/**
		 * A null cursor records a count of 0, so the title reads "0 Patient Found" once a row is
		 * bound again.
		 */
		public void setCursor(Cursor cursor) {

			if (this.getCursor() != null && !this.getCursor().isClosed()) {
				this.getCursor().close();
			}
			if (cursor != null)
				this.updateCount(cursor.getCount());
			else
				this.updateCount(0);
			this.changeCursor(cursor);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence str) {
			Cursor cursor = getDbService().selPatientByCriteria(getParam());
			updateCount(cursor.getCount());
			return cursor;
		}

		@Override
		public Cursor runQuery(CharSequence strins) {
			Cursor cursor = getDbService().selPatientByCriteria(getParam());
			updateCount(cursor.getCount());
			return cursor;
		}

		/**
		 * Called from the filter's worker thread as well as from the UI thread, hence the lock
		 * shared with bindView.
		 */
		private void updateCount(int count) {
			synchronized (countLock) {
				this.resultCount = count;
				updateCount = false;
			}
		}

	}

	/**
	 * Static, so it reaches the list only through the adapter and parent view passed in at
	 * construction.
	 */
	public static class Watcher implements TextWatcher, View.OnClickListener {
		View view;
		PatientSearchAdapter adapter;
		View parent;

		public Watcher(View parent, View view, PatientSearchAdapter adapter) {
			this.view = view;
			this.adapter = adapter;
			this.parent = parent;
		}

		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A null sequence passes null on to the setters; numeric fields go through
			// CommonUtils.asInt with null as the default.
			String txt = null;
			if (s != null) {
				txt = s.toString();
			}
			// Switches on the watched view's id, not the one that changed, so each field needs its
			// own Watcher instance.
			switch (view.getId()) {
			case R.id.txtName:
				adapter.getParam().setName(txt);
				break;
			case R.id.txtContactNo:
				adapter.getParam().setContact(txt);
				break;
			case R.id.txtId:
				adapter.getParam().setPatientId(CommonUtils.asInt(txt, null));
				break;
			case R.id.txtAgeMin:
				adapter.getParam().setAgeMin(CommonUtils.asInt(txt, null));
				break;
			case R.id.txtAgeMax:
				adapter.getParam().setAgeMax(CommonUtils.asInt(txt, null));
				break;
			case R.id.txtArea:
				adapter.getParam().setArea(txt);
				break;
			case R.id.txtFollowup:
				adapter.getParam().setFollowup(CommonUtils.asInt(txt, null));
				break;
			}
			((TextView) parent.findViewById(R.id.txtTitle)).setText("Found 0 Patient");
			adapter.getFilter().filter(null);
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.chkMail:
				CheckBox chk = (android.widget.CheckBox) v;
				boolean checked = chk.isChecked();
				adapter.getParam().setMale(checked);
				// Checking one gender clears the other in both the parameters and the UI, so at
				// most one is set. Unchecking leaves both unset. setChecked does not fire this
				// click listener, so there is no loop.
				if (checked) {
					adapter.getParam().setFemale(false);
					((CheckBox) parent.findViewById(R.id.chkFemale)).setChecked(false);
				}
				adapter.getFilter().filter(null);
				break;
			case R.id.chkFemale:
				CheckBox chk1 = (android.widget.CheckBox) v;
				boolean checked1 = chk1.isChecked();
				adapter.getParam().setFemale(checked1);
				if (checked1) {
					adapter.getParam().setMale(false);
					((CheckBox) parent.findViewById(R.id.chkMail)).setChecked(false);
				}
				adapter.getFilter().filter(null);
				break;
			}

		}

	}

	/**
	 * Turns horizontal flings on the flipper into filter panel visibility: right-to-left hides it
	 * and left-to-right shows it.
	 */
	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Example: down at x=400, up at x=250, velocityX=-500. 400-250=150 exceeds 120 and
			// |−500| exceeds 200, so the panel is hidden.
			try {
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.left_in));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.left_out));
					mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
					filter.setVisibility(View.GONE);
					return true;
				}

				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.right_in));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.right_out));
					mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
					filter.setVisibility(View.VISIBLE);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;

		}
	}
}
