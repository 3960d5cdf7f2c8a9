/*
 * Shows the active appointments as a list built from a SQL query, with three modes: upcoming from
 * today, one chosen date, or one chosen session from today on. Each mode builds a new SqlParam and
 * a new PatientSearchAdapter, puts it on the ListView, and calls filter(null); the adapter's
 * runQuery then merges any name filter into the param through updateFilterAndParams and runs
 * executeSelect. The flag field records the active mode, so the show toggle in peformSelection can
 * rebuild the same kind of query after saving. onResume always goes back to the upcoming mode.
 * Tapping a row opens a dialog to modify, delete (with confirmation) or toggle the show state.
 */
package com.garvitro.rxtab.fragement;

import static com.garvitro.rxtab.db.SQLs.sel_pat_appointment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.android.activity.DbProvider;
import com.garvitro.android.app.App;
import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.android.fragment.SearchAdapter.SqlParam;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddPatientAppointmentActivity;
import com.garvitro.rxtab.activity.NonAvailabilityListActivity;
import com.garvitro.rxtab.activity.PatientAppointmentListActivity;
import com.garvitro.rxtab.activity.SlotListActivity;
import com.garvitro.rxtab.db.mapper.PatientAppointmentMapper;
import com.garvitro.rxtab.model.PatientAppointmentBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.VisitHoursMasterBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.List;

/**
 * The AbstractTask.Result callbacks onComplete and onException have empty bodies, so any task
 * result reaching this fragment is dropped.
 */
public class PatientAppointmentListFragment extends AbstractFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher,
		AbstractTask.Result<List<PatientAppointmentBean>> {
	ListView mclLst;
	PatientSearchAdapter patSearch;
	ImageButton imgBtn;
	/**
	 * Set once when the fragment is created; both the date field and the future check in
	 * peformSelection use this moment, not the current time.
	 */
	Calendar cal = Calendar.getInstance();
	/**
	 * The yyyyMMdd pattern gives an eight-digit year, month, day value, so the unquoted numeric >=
	 * and = comparisons in the queries order days correctly.
	 */
	String date = CommonUtils.formatDateForDisplay(cal.getTime(),
			"yyyyMMdd");

	/**
	 * selectedDate is set by the date picker and selectedSession by the session dialog; the toggle
	 * code reads them again when it rebuilds a date or session list.
	 */
	String selectedDate, selectedSession;
	/**
	 * Starting query: active appointments on or after the creation day, with no name filter,
	 * ordered by session title (leading spaces trimmed, case ignored) and then by appointment
	 * date.
	 */
	SqlParam sqlParam = new SqlParam(sel_pat_appointment
			+ " and pa.active=1 and  pa.appointment_date >=" + date + "  ",
			"  ", " LTRIM(v.title) COLLATE NOCASE , pa.appointment_date");

	// current list mode: 0 = upcoming, 1 = by selected date, 2 = by session
	int flag = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The toolbar becomes the host activity's action bar, and its navigation button closes the
		// whole activity instead of popping this fragment.
		Toolbar toolbar = (Toolbar) getView()
				.findViewById(R.id.my_awesome_toolbar);
		getMyActivity().setSupportActionBar(toolbar);
		getMyActivity().getSupportActionBar().setTitle("Appointment List");
		getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMyActivity().finish();
			}
		});

		setHasOptionsMenu(true);
		// The adapter starts with no cursor; the filter call below asks for rows with an empty
		// constraint, so updateFilterAndParams clears any name condition.
		this.patSearch = new PatientSearchAdapter(getMyActivity(),
				R.layout.list_item_appointment, null, new String[] { "_id" },
				new int[] { android.R.id.text1 }, sqlParam);
		mclLst = (ListView) getView().findViewById(R.id.lvAppointmentList);
		mclLst.setAdapter(this.patSearch);
		mclLst.setOnItemClickListener(this);
		this.patSearch.getFilter().filter(null);

		((Button) getView().findViewById(R.id.btnSelectSession))
				.setOnClickListener(this);
		getView().findViewById(R.id.floatingPlus).setOnClickListener(this);
	}

	/**
	 * The cast throws ClassCastException if this fragment is hosted by any other activity, and the
	 * toolbar setup and every navigation call rely on it.
	 */
	public PatientAppointmentListActivity getMyActivity() {
		return (PatientAppointmentListActivity) getActivity();
	}

	@Override
	protected int getResourceId() {
		return R.layout.patient_appointment_list;
	}

	@Override
	public void onClick(View v) {
		// The floating plus button opens the add screen for a new appointment; the session button
		// opens the session chooser.
		switch (v.getId()) {
		case R.id.floatingPlus:
			Intent intent = new Intent(getMyActivity(),
					AddPatientAppointmentActivity.class);
			startActivity(intent);
			getMyActivity().overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);

			break;
		case R.id.btnSelectSession:
			selectSession(v.getId());
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// The adapter item is the list cursor moved to the tapped row, so the mapper reads that
		// row's columns.
		Cursor patient = (Cursor) adapter.getItemAtPosition(pos);
		PatientAppointmentBean p = PatientAppointmentMapper.mapPatient(patient);
		this.peformSelection(p);
	}

	/**
	 * The SQL text is the base query, then the filter condition if it is not empty, then " Order
	 * by " and the order list. The argument array stays empty, so every value must already be
	 * inlined in the text.
	 */
	public Cursor executeSelect(SqlParam param) {
		String sqlStr = param.getSql();
		String[] params = new String[] {};
		if (!TextUtils.isEmpty(param.getFilterCondition())) {
			sqlStr += (" " + param.getFilterCondition());
		}
		sqlStr += (" Order by " + param.getOrderBy());
		return this.getDbService().executeSelect(sqlStr, params);
	}

	/**
	 * Changes the given SqlParam in place, so the name condition stays on it until the next call.
	 * Example: "mor eve" becomes tokens MOR and EVE, and the condition requires the title to start
	 * with MOR and contain EVE. A single token gives a prefix match, and only the first two tokens
	 * are used.
	 */
	private void updateFilterAndParams(CharSequence constraint, SqlParam param) {
		if (TextUtils.isEmpty(constraint)) {
			param.setFilterCondition(null);
		} else {
			String filter = "";
			// Splitting on a single space keeps empty tokens: "A  B" yields A, an empty token and
			// B, so the second LIKE becomes '%%' and matches any title.
			String[] tokens = constraint.toString().trim()
					.toUpperCase(App.locale).split(" ");
			if (tokens.length > 1) {
				filter = "and ((upper(v.title) LIKE"
						+ toSqlParam(tokens[0], "", "%")
						+ " And upper(v.title) LIKE"
						+ toSqlParam(tokens[1], "%", "%") + "))";
			} else {
				filter = " And (upper(v.title) like "
						+ toSqlParam(tokens[0], "", "%") + ") ";
			}
			param.setFilterCondition(filter);
		}
	}

	/**
	 * Escapes the text and wraps it in single quotes with the given affixes; for example O'NEIL
	 * with "" and "%" becomes 'O''NEIL%'.
	 */
	private String toSqlParam(String txt, String prefix, String postFix) {

		return "'" + prefix + escapeSql(txt) + postFix + "'";
	}

	// doubles single quotes so the value can be placed inside a SQL string literal
	private String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_settings, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item id, including ids not handled by the switch.
		switch (item.getItemId()) {
		case R.id.menu_today_list:
			onDateSelect();

			break;
		case R.id.menu_settings:
			Intent intentd = new Intent(getMyActivity(), SlotListActivity.class);
			startActivity(intentd);
			getMyActivity().overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);

			break;
		case R.id.non_availability:
			Intent intentnon = new Intent(getMyActivity(),
					NonAvailabilityListActivity.class);
			startActivity(intentnon);
			getMyActivity().overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);

			break;

		}
		return true;

	}

	/**
	 * Picks the dialog labels from the row's state. A shown appointment gets Modify, Delete and No
	 * Show. A hidden one gets a third Show entry only when its date is not after the time held in
	 * cal. Index 2 is therefore reachable only when three labels are offered.
	 */
	private void peformSelection(final PatientAppointmentBean vbean) {
		final String[] labels;

		if (vbean.isPatientShow()) {
			labels = new String[] { "Modify", "Delete", "No Show" };
		} else {
			if (vbean.getAppointmentDate().after(cal.getTime())) {
				labels = new String[] { "Modify", "Delete" };
			} else {
				labels = new String[] { "Modify", "Delete", "Show" };
			}
		}
		AlertDialog dlg = new AlertDialog.Builder(getActivity())

				.setItems(labels, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into labels: 0 edits, 1 asks to delete, 2 flips the
						// show state.
						dialog.dismiss();
						switch (which) {
						case 0: {
							Intent intentd = new Intent(getMyActivity(),
									AddPatientAppointmentActivity.class);
							// The appointment id goes to the add screen as the "id" extra, so it
							// opens for that appointment instead of a blank one.
							intentd.putExtra("id", vbean.getId());
							startActivity(intentd);
						}
							break;
						case 1:
							openDialog(vbean);
							break;

						case 2:
							// For a shown row this branch stores it as not shown, then rebuilds
							// the list for the current flag; the else branch mirrors it with true.
							// If flag holds any other value, the change is saved but the list is
							// not rebuilt.
							if (vbean.isPatientShow() == true) {
								if (flag == 0) {
									vbean.setPatientShow(false);
									getDbService()
											.insertUpdatePatientAppointment(
													vbean);
									// The old adapter is detached before the replacement is built
									// and attached.
									mclLst.setAdapter(null);
									Calendar cal = Calendar.getInstance();
									String date = CommonUtils
											.formatDateForDisplay(
													cal.getTime(), "yyyyMMdd");
									// Same filter as the upcoming mode, but today's date is worked
									// out again here and appointment dates sort in descending
									// order.
									SqlParam sqlParam = new SqlParam(
											sel_pat_appointment
													+ " and pa.active=1 and  pa.appointment_date >="
													+ date + "  ",
											"  ",
											" LTRIM(v.title) COLLATE NOCASE , pa.appointment_date desc ");
									patSearch = new PatientSearchAdapter(
											getMyActivity(),
											R.layout.list_item_appointment,
											null, new String[] { "_id" },
											new int[] { android.R.id.text1 },
											sqlParam);
									patSearch.getFilter().filter(null);
									mclLst.setAdapter(patSearch);
									patSearch.notifyDataSetChanged();
								}
								if (flag == 1) {
									vbean.setPatientShow(false);
									getDbService()
											.insertUpdatePatientAppointment(
													vbean);
									mclLst.setAdapter(null);
									// Date mode matches only the picked day, ordered by
									// appointment id and then date descending.
									SqlParam sqlParam = new SqlParam(
											sel_pat_appointment
													+ " and pa.active=1 and pa.appointment_date = "
													+ selectedDate + " ", " ",
											" pa._id,pa.appointment_date desc");
									patSearch = new PatientSearchAdapter(
											getMyActivity(),
											R.layout.list_item_appointment,
											null, new String[] { "_id" },
											new int[] { android.R.id.text1 },
											sqlParam);
									patSearch.getFilter().filter(null);
									mclLst.setAdapter(patSearch);
									patSearch.notifyDataSetChanged();
								}
								if (flag == 2) {
									vbean.setPatientShow(false);
									getDbService()
											.insertUpdatePatientAppointment(
													vbean);
									Calendar cal = Calendar.getInstance();
									String myDate = CommonUtils
											.formatDateForDisplay(
													cal.getTime(), "yyyyMMdd");
									// Quotes in the session title are doubled before it goes
									// inside the quoted literal.
									String mySession = escapeSql(selectedSession);
									mclLst.setAdapter(null);
									SqlParam sqlParam = new SqlParam(
											sel_pat_appointment
													+ " and pa.active=1  and pa.appointment_date >= "
													+ myDate
													+ " and v.title = " + '\''
													+ mySession + '\'' + "",
											" ",
											" pa._id,pa.appointment_date desc");
									patSearch = new PatientSearchAdapter(
											getMyActivity(),
											R.layout.list_item_appointment,
											null, new String[] { "_id" },
											new int[] { android.R.id.text1 },
											sqlParam);
									patSearch.getFilter().filter(null);
									mclLst.setAdapter(patSearch);
									patSearch.notifyDataSetChanged();

								}

							} else {

								// Marks the hidden row as shown and rebuilds the list for the
								// current mode, using the same three queries as the branch above.
								if (flag == 0) {
									vbean.setPatientShow(true);
									getDbService()
											.insertUpdatePatientAppointment(
													vbean);
									mclLst.setAdapter(null);
									Calendar cal = Calendar.getInstance();
									String date = CommonUtils
											.formatDateForDisplay(
													cal.getTime(), "yyyyMMdd");
									SqlParam sqlParam = new SqlParam(
											sel_pat_appointment
													+ " and pa.active=1 and  pa.appointment_date >="
													+ date + "  ",
											"  ",
											" LTRIM(v.title) COLLATE NOCASE , pa.appointment_date desc ");
									patSearch = new PatientSearchAdapter(
											getMyActivity(),
											R.layout.list_item_appointment,
											null, new String[] { "_id" },
											new int[] { android.R.id.text1 },
											sqlParam);
									patSearch.getFilter().filter(null);
									mclLst.setAdapter(patSearch);
									patSearch.notifyDataSetChanged();

								}
								if (flag == 1) {
									vbean.setPatientShow(true);
									getDbService()
											.insertUpdatePatientAppointment(
													vbean);
									mclLst.setAdapter(null);
									SqlParam sqlParam = new SqlParam(
											sel_pat_appointment
													+ " and pa.active=1 and pa.appointment_date = "
													+ selectedDate + " ", " ",
											" pa._id,pa.appointment_date desc");
									patSearch = new PatientSearchAdapter(
											getMyActivity(),
											R.layout.list_item_appointment,
											null, new String[] { "_id" },
											new int[] { android.R.id.text1 },
											sqlParam);
									patSearch.getFilter().filter(null);
									mclLst.setAdapter(patSearch);
									patSearch.notifyDataSetChanged();
								}

								if (flag == 2) {
									vbean.setPatientShow(true);
									getDbService()
											.insertUpdatePatientAppointment(
													vbean);
									Calendar cal = Calendar.getInstance();
									String myDate = CommonUtils
											.formatDateForDisplay(
													cal.getTime(), "yyyyMMdd");
									String mySession = escapeSql(selectedSession);
									mclLst.setAdapter(null);
									SqlParam sqlParam = new SqlParam(
											sel_pat_appointment
													+ " and pa.active=1  and pa.appointment_date >= "
													+ myDate
													+ " and v.title = " + '\''
													+ mySession + '\'' + "",
											" ",
											" pa._id,pa.appointment_date desc");
									patSearch = new PatientSearchAdapter(
											getMyActivity(),
											R.layout.list_item_appointment,
											null, new String[] { "_id" },
											new int[] { android.R.id.text1 },
											sqlParam);
									patSearch.getFilter().filter(null);
									mclLst.setAdapter(patSearch);
									patSearch.notifyDataSetChanged();
								}
							}

							break;

						}
					}
				}).create();
		dlg.show();

	}

	/**
	 * Back and outside taps cannot close this dialog; "No" only dismisses it. "Yes" calls
	 * deleteUpdatePatientAppointmentById with 0, syncs the "patientAppointment" record, then
	 * starts a new list activity and finishes this one, so the list is reloaded from scratch.
	 */
	public void openDialog(final PatientAppointmentBean dbean) {
		new AlertDialog.Builder(getMyActivity())
				.setMessage("Are you sure you want to Cancel Appointment?")
				.setCancelable(false)
				.setPositiveButton("Yes",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						getDbService().deleteUpdatePatientAppointmentById(
								dbean.getId(), 0);
						getDbService().sync("patientAppointment", dbean.getId());
						Intent intent = new Intent(getMyActivity(),
								PatientAppointmentListActivity.class);
						startActivity(intent);
						getMyActivity().finish();
						getMyActivity().overridePendingTransition(
								R.anim.pull_in_left, R.anim.push_out_right);

					}
				}).setNegativeButton("No", null).show();
	}

	@Override
	public void onException(Throwable t) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// do nothing
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change runs the current adapter's filter with the typed text, so the name
		// condition is combined with whichever mode query is active.
		patSearch.getFilter().filter(s);
	}

	@Override
	public void onComplete(List<PatientAppointmentBean> t) {

	}

	/**
	 * Binds one appointment row per cursor row; runQuery supplies the cursor for each mode and
	 * filter.
	 */
	public class PatientSearchAdapter extends com.garvitro.rxtab.adapter.SearchAdapter {
		public PatientSearchAdapter(DbProvider context, int layout, Cursor rs,
				String[] from, int[] to, SearchAdapter.SqlParam sqlParam) {
			super(context, layout, rs, from, to, sqlParam);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			PatientAppointmentBean apt = PatientAppointmentMapper
					.mapPatient(cursor);
			// The view's tag holds the appointment id.
			view.setTag(apt.getId());
			
			// One patient lookup per bound row; name, sex, age and contact number come from that
			// patient record, not from the appointment cursor.
			PatientBean pbean = getDbService().findPatientById(
					apt.getPatientId());

			TextView txtpname = (TextView) view.findViewById(R.id.lblAppPName);
			txtpname.setText(CommonUtils.emptyIfNull(pbean.getName()) + " "
					+ CommonUtils.emptyIfNull(pbean.getSex()) + " " + CommonUtils.emptyIfNull(pbean.getAge()));
			TextView dateTime = (TextView) view.findViewById(R.id.lblAppDate);
			dateTime.setText(CommonUtils.formatDateForDisplay(apt.getAppointmentDate(),
					"dd-MMM-yyyy") + " " + apt.getFromTime());

			TextView txtTiming = (TextView) view.findViewById(R.id.lblAppPMob);
			// The mobile line is removed from the layout when the contact number is empty, so rows
			// without a number are shorter.
			if (pbean.getContactNo().isEmpty())
				txtTiming.setVisibility(View.GONE);
			else {
				txtTiming.setVisibility(View.VISIBLE);
				txtTiming.setText("Mob no :" + pbean.getContactNo());
			}

			TextView txtSession = (TextView) view
					.findViewById(R.id.lblAppSession);
			txtSession.setText("Session :" + apt.getTitle());

			// The imgBtn field is overwritten on every bind, so afterwards it holds the button of
			// the last row bound.
			imgBtn = (ImageButton) view.findViewById(R.id.btnShowHide);

			// The button is visible in both states; only the image shows whether the patient is
			// marked shown.
			if (apt.isPatientShow()) {
				imgBtn.setVisibility(View.VISIBLE);
				imgBtn.setImageResource(R.drawable.show_appointment);

			} else {

				imgBtn.setVisibility(View.VISIBLE);

				imgBtn.setImageResource(R.drawable.appointment);
			}

		}

		@Override
		public Cursor runQuery(CharSequence constraint) {
			// getParam gives this adapter's own SqlParam; the name filter is written into it
			// before executeSelect builds and runs the SQL.
			SearchAdapter.SqlParam param = getParam();
			updateFilterAndParams(constraint, param);
			return PatientAppointmentListFragment.this.executeSelect(param);

		}
	}

	@SuppressLint("NewApi")
	private void onDateSelect() {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(getMyActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						selectedDate = CommonUtils.formatDateForDisplay(
								cal.getTime(), "yyyyMMdd");
						flag = 1;
						filterListViewByDate(selectedDate);

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		// A minimum one second before now leaves today as the earliest day the picker allows.
		dlg.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		dlg.setTitle("Select Date");
		Calendar.getInstance();
		dlg.show();
	}

	/**
	 * Each slot from getAllSlot becomes one label, in list order, and tapping a label selects the
	 * slot at the same index. A tap dismisses the dialog at once, stores the title, sets the mode
	 * to 2 and filters by it.
	 */
	private void selectSession(int txtViewId) {

		final List<VisitHoursMasterBean> visitHours = getDbService()
				.getAllSlot();
		String[] labels = new String[visitHours.size()];
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					int selectedPosition = ((AlertDialog) dialog).getListView()
							.getCheckedItemPosition();
					if (selectedPosition >= 0) {
						selectedSession = visitHours.get(selectedPosition)
								.getTitle();
						flag = 2;
					}

					dialog.dismiss();
					break;
				}
			}
		};
		// checked starts at -1 and changes only if a slot id equals -1, so normally no item is
		// preselected.
		int checked = -1;
		for (int i = 0; i < visitHours.size(); i++) {
			labels[i] = visitHours.get(i).getTitle();
			if (visitHours.get(i).getId().intValue() == checked) {
				checked = i;
			}
		}

		AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setTitle("Select Session")
				.setSingleChoiceItems(labels, checked,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								selectedSession = visitHours.get(which)
										.getTitle();
								flag = 2;
								filterListViewBySesion(selectedSession);

							}

						}).create();

		dlg.show();
	}

	/**
	 * The date is inlined unquoted, so it must be the eight-digit yyyyMMdd form set by
	 * onDateSelect.
	 */
	public void filterListViewByDate(String selectedDate) {
		String myDate = selectedDate;
		mclLst.setAdapter(null);
		SqlParam sqlParam = new SqlParam(sel_pat_appointment
				+ " and pa.active=1 and pa.appointment_date = " + myDate + " ",
				" ", " pa._id,pa.appointment_date desc");
		patSearch = new PatientSearchAdapter(getMyActivity(),
				R.layout.list_item_appointment, null,
				new String[] { "_id" }, new int[] { android.R.id.text1 },
				sqlParam);
		patSearch.getFilter().filter(null);
		mclLst.setAdapter(patSearch);
		patSearch.notifyDataSetChanged();

	}

	/**
	 * Session mode shows active appointments from today on whose session title equals the chosen
	 * one exactly, ordered by id and then date descending.
	 */
	public void filterListViewBySesion(String selectedSession) {
		Calendar cal = Calendar.getInstance();
		String myDate = CommonUtils.formatDateForDisplay(cal.getTime(),
				"yyyyMMdd");
		String mySession = escapeSql(selectedSession);
		mclLst.setAdapter(null);
		SqlParam sqlParam = new SqlParam(sel_pat_appointment
				+ " and pa.active=1  and pa.appointment_date >= " + myDate
				+ " and v.title = " + '\'' + mySession + '\'' + "", " ",
				" pa._id,pa.appointment_date desc");
		patSearch = new PatientSearchAdapter(getMyActivity(),
				R.layout.list_item_appointment, null,
				new String[] { "_id" }, new int[] { android.R.id.text1 },
				sqlParam);
		patSearch.getFilter().filter(null);
		mclLst.setAdapter(patSearch);
		patSearch.notifyDataSetChanged();

	}

	@Override
	public void onResume() {
		super.onResume();
		flag = 0;
		Calendar cal = Calendar.getInstance();
		CommonUtils.formatDateForDisplay(cal.getTime(), "yyyyMMdd");
		String mySession = selectedSession;

		mclLst.setAdapter(null);
		SqlParam sqlParam = new SqlParam(sel_pat_appointment
				+ " and pa.active=1 and  pa.appointment_date >=" + date + "  ",
				"  ", " LTRIM(v.title) COLLATE NOCASE , pa.appointment_date");
		patSearch = new PatientSearchAdapter(getMyActivity(),
				R.layout.list_item_appointment, null, new String[] { "_id" },
				new int[] { android.R.id.text1 }, sqlParam);
		patSearch.getFilter().filter(null);
		mclLst.setAdapter(patSearch);
		patSearch.notifyDataSetChanged();
	}

}
