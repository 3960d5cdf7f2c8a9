/*
 * Runs the prescription screen for one visit. It shows either a patient header or a patient search
 * box above four tabs (Rx, Vitals, Notes, Fees) that share android.R.id.tabcontent, plus actions
 * for saving, printing, sharing, attaching images, setting a follow-up date and applying treatment
 * plans. Every tab and dialog reads and writes the same PrescriptionBean held by
 * PrescriptionActivity, and the field id travels to each tab fragment as "pId". Saving goes
 * through check, which also saves the fragment in tabcontent, then save, which stamps the visit
 * time and persists. A treatment plan is applied as a chain of selection dialogs:
 * selectTreatmentPlan, TmplAdapter, showTreatmentDialog, then showDialog stepping through
 * showNotes, showRx and showService.
 */
package com.garvitro.rxtab.fragement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.android.activity.DbProvider;
import com.garvitro.android.fragment.SearchAdapter;
import org.apache.commons.lang.StringUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddEditTreatmentActivity;
import com.garvitro.rxtab.activity.HistoryActivity;
import com.garvitro.rxtab.activity.PatientEditActivity;
import com.garvitro.rxtab.activity.PatientListActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.activity.RxViewHelper;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.mapper.PatientMapper;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.DynamicTmplDialog;
import com.garvitro.rxtab.dialog.LastVisitHistoryDialog;
import com.garvitro.rxtab.dialog.PrintDialog;
import com.garvitro.rxtab.dialog.TmplDialog;
import com.garvitro.rxtab.export.PrescriptionBuilder;
import com.garvitro.rxtab.export.ReportBuilder;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PlanServicesBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.PrintParam;
import com.garvitro.rxtab.model.StringHolder;
import com.garvitro.rxtab.model.TreatmentMedicine;
import com.garvitro.rxtab.model.TreatmentNotesBean;
import com.garvitro.rxtab.model.TreatmentPlanBean;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.util.file.FileHelper;
import com.garvitro.rxtab.util.general.AgeValue;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;
import com.garvitro.rxtab.view.RxView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import widget.input.ContactTextView;

/**
 * Serves as its own tab-change listener and as the single click handler for every header button,
 * the last-visit link and the floating button; onClick dispatches on the view id.
 */
public class PrescriptionFragment extends AbstractFragment implements
		TabHost.OnTabChangeListener, View.OnClickListener {

	/**
	 * Tab tags. onTabChanged compares them case-insensitively, and setupTabs uses the same text
	 * for each tab's indicator.
	 */
	public static final String TAB_RX = "Rx";
	public static final String TAB_GE = "Vitals";
	public static final String TAB_OTHER = "Notes";
	public static final String TAB_FEES = "Fees";
	/**
	 * Assigned only when the fragment starts with a positive "pId"; a patient picked from the
	 * search box goes to the current bean instead.
	 */
	PatientBean patient;
	private TabHost mTabHost;
	/**
	 * Absolute path of the most recently created attachment file, also handed to the activity
	 * before the gallery pick starts.
	 */
	private String path;
	TextView pName;
	TextView pContact;
	TextView pBgrp;
	TextView pAge;
	TextView lastVisit;
	/**
	 * Patient id passed as "pId" to every tab fragment. It stays 0 without arguments and becomes
	 * -1 when the arguments lack "pId"; both values lead to the search branch, and picking a
	 * search result overwrites it.
	 */
	int id;
	LinearLayout layOption;
	TabWidget tabWidget;
	CardView patientCard;
	PatientSearchAdapter productsearch;
	/**
	 * Request code for the gallery pick. The pick is started on the activity, so the result is
	 * delivered to the activity's onActivityResult, not to this fragment's.
	 */
	private static int RESULT_LOAD_IMAGE = 1;

	ContactTextView txtMed;

	Button btnmore;
	/**
	 * Base patient query, ordered by name with leading spaces trimmed and case ignored; runQuery
	 * rewrites its filter condition on every lookup, so this one object holds only the latest
	 * filter.
	 */
	SearchAdapter.SqlParam sqlParam1 = new SearchAdapter.SqlParam(SQLs.sel_patient, "  ", " LTRIM(p.name) COLLATE NOCASE ");

	ImageButton btnFloating;

	/**
	 * Registers listeners, then either loads the patient given by "pId" or prepares the search
	 * box, and only then builds the tabs. The Rx tab's fragment is opened here only when the
	 * current bean already has a patient; otherwise the tab strip stays disabled until bindPatient
	 * runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		Toolbar toolbar = (Toolbar) getView().findViewById(
				R.id.my_awesome_toolbar);
		getAapiActivity().setSupportActionBar(toolbar);

		getView().findViewById(R.id.btnSavePatient).setOnClickListener(this);
		getView().findViewById(R.id.btnPatientAdd).setOnClickListener(this);
		getView().findViewById(R.id.btnPatientEdit).setOnClickListener(this);
		getView().findViewById(R.id.btnMedHistory).setOnClickListener(this);
		getView().findViewById(R.id.btnAttach).setOnClickListener(this);
		getView().findViewById(R.id.btnDialogFollowUp).setOnClickListener(this);
		getView().findViewById(R.id.btnTreatmentPlan).setOnClickListener(this);
		getView().findViewById(R.id.patientDetail).setOnClickListener(this);
		getView().findViewById(R.id.btnSavePresc).setOnClickListener(this);

		getPrescriptionActivity().getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Handle navigation click
				getPrescriptionActivity().finish();

			}
		});

		mTabHost = (TabHost) getView().findViewById(android.R.id.tabhost);

		lastVisit = (TextView) getView().findViewById(R.id.pLastVisit);
		btnFloating = (ImageButton) getView().findViewById(R.id.btnFloating);
		btnFloating.setOnClickListener(this);

		lastVisit.setOnClickListener(this);
		setHasOptionsMenu(true);
		layOption = (LinearLayout) getView().findViewById(R.id.layPrescOption);

		patientCard = (CardView) getView().findViewById(R.id.card1);
		txtMed = (ContactTextView) getView().findViewById(R.id.pName1);

		// Keeps the soft keyboard closed when the screen opens, even though the search box can
		// take focus.
		getAapiActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		getAapiActivity().getSupportActionBar().setTitle("Prescription");

		// Without arguments id keeps its default of 0, which sends control to the search branch
		// below.
		if (getArguments() != null) {
			id = getArguments().getInt("pId", -1);
		}
		if (id > 0) {
			// If this patient already has a prescription dated today, it replaces the activity's
			// current bean, so the screen edits that record.
			PrescriptionBean currentPresc = getDbService()
					.findTodaysPrescriptionByPatientId(id,
							Calendar.getInstance().getTime());
			if (currentPresc != null)
				getPrescriptionActivity().setCurrentBean(currentPresc);
			// The id must name a stored patient, because bindPdetails reads fields of the returned
			// bean straight away.
			patient = getDbService().findPatientById(id);
			getView().findViewById(R.id.patientDetail).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.choosePatient).setVisibility(View.GONE);
			initPdetails();
			bindPdetails(patient);
		} else {
			getView().findViewById(R.id.btnSearchPatient).setOnClickListener(
					this);
			getView().findViewById(R.id.patientDetail).setVisibility(
					View.GONE);
			getView().findViewById(R.id.choosePatient).setVisibility(
					View.VISIBLE);

			// Maps the "_id" column to text1, but PatientSearchAdapter.bindView fills
			// R.id.txtMedName itself, so the row text comes from bindView.
			productsearch = new PatientSearchAdapter(getAapiActivity(),
					R.layout.medicine_search_list_item, null,
					new String[] { "_id" }, new int[] { android.R.id.text1 },
					sqlParam1);
			((ContactTextView) getView().findViewById(R.id.pName1))
					.setAdapter(productsearch);
			((ContactTextView) getView().findViewById(R.id.pName1))
					.forceLayout();
			((ContactTextView) getView().findViewById(R.id.pName1))
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The adapter's item is the cursor positioned on the chosen row:
							// column 0 is the patient id and column 1 the name, as the lines below
							// read them.
							Cursor c = (Cursor) parent
									.getItemAtPosition(position);
							PatientBean p = PatientMapper.mapPatient(c);
							PrescriptionBean currentPresc = getDbService()
									.findTodaysPrescriptionByPatientId(
											p.getId(), Calendar.getInstance()
													.getTime());
							// The patient goes onto the bean that is current at this moment; if
							// today's prescription then replaces that bean, bindPdetails later
							// sets the patient on the new current bean as well.
							getPrescriptionActivity().getCurrentBean()
									.setPatientDetail(p);
							if (currentPresc != null) {
								getPrescriptionActivity().setCurrentBean(
										currentPresc);
								Bundle args = new Bundle();
								args.putInt("pId",
										PrescriptionFragment.this.id);
							}
							txtMed.setText(c.getString(1));
							txtMed.setTag(c.getInt(0));
							// id must be updated before bindPatient, which passes it as "pId" to
							// the Rx tab fragment.
							PrescriptionFragment.this.id = c.getInt(0);
							bindPatient(p);

						}
					});
		}

		// Tabs must exist before the tab strip is looked up and disabled below.
		setupTabs();

		tabWidget = (TabWidget) getView().findViewById(android.R.id.tabs);
		tabWidget.setEnabled(false);
		// True when a patient was loaded by id; after a search pick, bindPatient does the same
		// work.
		if (getPrescriptionActivity().getCurrentBean().getPatientDetail() != null) {

			Bundle args = new Bundle();
			args.putInt("pId",
					PrescriptionFragment.this.id);
			getAppActivity().openFragment(android.R.id.tabcontent,
					RxView.class, args, "AddRx");
			tabWidget = (TabWidget) getView().findViewById(android.R.id.tabs);
			tabWidget.setEnabled(true);

		}
	}

	/**
	 * Turns the typed text into an extra "and (...)" clause for the patient query, or clears the
	 * clause when the text is empty. The text is trimmed, upper-cased with the app locale and
	 * split on single spaces, and at most the first two tokens are used: "ram kumar sharma"
	 * filters on RAM and KUMAR only. Two spaces in a row yield an empty token, so "ram  kumar"
	 * gives tokens RAM, "" and KUMAR, and the second LIKE becomes '%%', which matches every name.
	 */
	private void updateFilterAndParams1(CharSequence constraint,
			SearchAdapter.SqlParam param) {

		if (TextUtils.isEmpty(constraint)) {
			param.setFilterCondition(null);
		} else {
			String filter = "";
			String[] tokens = constraint.toString().trim()
					.toUpperCase(RxTabApp.locale).split(" ");
			// Each LIKE clause matches a token anywhere in the upper-cased name. "ram kumar"
			// gives the tokens RAM and KUMAR, and the name must contain both '%RAM%' and
			// '%KUMAR%'.
			if (tokens.length > 1) {
				filter = "and (("
						+ "upper(p.name) LIKE  "
						+ toSqlParam1(tokens[0], "%", "%")
						+ " And "
						+ "upper(p.name) LIKE "
						+ toSqlParam1(tokens[1], "%", "%")
						+ ") OR  "
						+ "(upper(p.name) LIKE "
						+ toSqlParam1(tokens[1], "%", "%")
						+ " And "
						+ "upper(p.name) LIKE " + toSqlParam1(tokens[0], "%", "%") + "))";
			} else {
				// With one token both halves of the OR hold the same test, so "ram" reduces to
				// upper(p.name) LIKE '%RAM%'.
				filter = "and (("
						+ "upper(p.name) LIKE "
						+ toSqlParam1(tokens[0], "%", "%")
						+ " And "
						+ "upper(p.name) LIKE "
						+ toSqlParam1(tokens[0], "%", "%")
						+ ") OR  "
						+ "(upper(p.name) LIKE "
						+ toSqlParam1(tokens[0], "%", "%")
						+ " And "
						+ "upper(p.name) LIKE "
						+ toSqlParam1(tokens[0], "%", "%") + "))";
			}
			param.setFilterCondition(filter);
		}
	}

	// quotes the text as an SQL string literal, escaping embedded quotes
	private String toSqlParam1(String txt, String prefix, String postFix) {
		// Example: "O'NEIL" with prefix and postfix "%" gives '%O''NEIL%'. Upper-casing happens
		// earlier, in updateFilterAndParams1.
		return "'" + prefix + txt.replace("'", "''") + postFix + "'";
	}

	/**
	 * Must run before bindPdetails, which writes into pName and lastVisit; it also re-registers
	 * the last-visit click listener.
	 */
	public void initPdetails() {
		pName = (TextView) getView().findViewById(R.id.pName);
		pContact = (TextView) getView().findViewById(R.id.pContact);
		lastVisit = (TextView) getView().findViewById(R.id.pLastVisit);
		lastVisit.setOnClickListener(this);
	}

	/**
	 * Fills the header from p and finally records p as the current bean's patient. The name line
	 * is written only when both name and age are present and are not the literal text "null"; it
	 * reads as name, sex in brackets, then age, for example "Name (M) 40".
	 */
	public void bindPdetails(PatientBean p) {

		if (p.getName() != null && !p.getName().equals("null")
				&& p.getAge() != null && !p.getAge().equals("null")) {
			pName.setText(p.getName() + " (" + p.getSex() + ") " + p.getAge());
		}

		if (!StringUtils.isEmpty(p.getBloodGroup()) && p.getBloodGroup() != null) {
			if (p.getBloodGroup().equals("null")) {
			}
		}
		// The last-visit line appears only when a prescription before now exists. The date shown
		// comes from findLastPrescriptionDate for the field id, and a tap on the line reaches
		// onClick as R.id.pLastVisit, which opens the history dialog.
		if (getDbService().findLastPrescriptionByPatientId(p.getId(),
				Calendar.getInstance().getTime()) != null) {
			String str_text = "<a " + "href=''" + " >"
					+ CommonUtils.formatDateForDisplay(getPrescriptionActivity(),
							getDbService().findLastPrescriptionDate(id,Calendar.getInstance().getTime()))
					+ "</a>";

			lastVisit.setMovementMethod(LinkMovementMethod.getInstance());
			lastVisit.setText(Html.fromHtml("Last Visit:"
					+ "<u>" + str_text + "</u>"));

		}
		// The later checks (check, follow-up, edit, history, attach) read the patient from the
		// current bean, so this step is what enables them.
		getPrescriptionActivity().getCurrentBean().setPatientDetail(p);
	}

	/**
	 * The hosting activity must be a PrescriptionActivity; any other host makes the cast throw
	 * ClassCastException.
	 */
	public PrescriptionActivity getPrescriptionActivity() {
		return (PrescriptionActivity) getAapiActivity();
	}

	/**
	 * Builds the four tabs. A TabHost found by id needs setup() before addTab. All four tabs point
	 * at the same content id, so switching tabs only swaps the fragment that onTabChanged places
	 * there.
	 */
	private void setupTabs() {
		mTabHost.setup();

		TabHost.TabSpec tab1 = mTabHost.newTabSpec(TAB_RX);
		TabHost.TabSpec tab2 = mTabHost.newTabSpec(TAB_GE);
		TabHost.TabSpec tab3 = mTabHost.newTabSpec(TAB_OTHER);
		TabHost.TabSpec tab4 = mTabHost.newTabSpec(TAB_FEES);
		// setting title and content for each tab
		tab1.setIndicator("Rx");
		tab1.setContent(android.R.id.tabcontent);
		tab2.setIndicator("Vitals");
		tab2.setContent(android.R.id.tabcontent);
		tab3.setIndicator("Notes");
		tab3.setContent(android.R.id.tabcontent);
		tab4.setIndicator("Fees");
		tab4.setContent(android.R.id.tabcontent);

		mTabHost.addTab(tab1);
		mTabHost.addTab(tab2);
		mTabHost.addTab(tab3);
		mTabHost.addTab(tab4);
		// The listener is attached after the tabs are added, so adding them does not trigger
		// onTabChanged.
		mTabHost.setOnTabChangedListener(this);

		tabWidget = (TabWidget) getView().findViewById(android.R.id.tabs);
		// Child indexes 0 to 3 follow the order of the addTab calls above; each title is kept to
		// one line.
		TextView tv = (TextView) tabWidget.getChildAt(0).findViewById(
				android.R.id.title);
		tv.setSingleLine(true);
		TextView tv2 = (TextView) tabWidget.getChildAt(1).findViewById(
				android.R.id.title);
		tv2.setSingleLine(true);
		TextView tv3 = (TextView) tabWidget.getChildAt(2).findViewById(
				android.R.id.title);
		tv3.setSingleLine(true);
		TextView tv4 = (TextView) tabWidget.getChildAt(3).findViewById(
				android.R.id.title);
		tv4.setSingleLine(true);
	}

	/**
	 * First saves whatever AbstractFragment sits in tabcontent, so its edits reach the shared bean
	 * before it is replaced, then opens the fragment for the chosen tab with the current id. A
	 * fragment must already be in tabcontent, because frg is dereferenced without a null test.
	 */
	@Override
	public void onTabChanged(String tabId) {
		AbstractFragment frg = (AbstractFragment) getAapiActivity().getSupportFragmentManager().findFragmentById(
				android.R.id.tabcontent);
		frg.save();
		if (TAB_GE.equalsIgnoreCase(tabId)) {
			Bundle args = new Bundle();
			args.putInt("pId",
					PrescriptionFragment.this.id);
			getAppActivity().openFragment(android.R.id.tabcontent,
					GeneralExamFragment.class, args, "GE");
		}
		if (TAB_RX.equalsIgnoreCase(tabId)) {

			Bundle args = new Bundle();
			args.putInt("pId",
					PrescriptionFragment.this.id);
			getAppActivity().openFragment(android.R.id.tabcontent,
					RxView.class, args, "AddRx");
		}
		if (TAB_OTHER.equalsIgnoreCase(tabId)) {

			Bundle args = new Bundle();
			args.putInt("pId",
					PrescriptionFragment.this.id);
			getAapiActivity().openFragment(android.R.id.tabcontent,
					OtherFragment.class, args, "other");
		}
		if (TAB_FEES.equalsIgnoreCase(tabId)) {
			Bundle args = new Bundle();
			args.putInt("pId",
					PrescriptionFragment.this.id);
			getAapiActivity().openFragment(android.R.id.tabcontent,
					FeesFragment.class, args, "fees");
		}
	}

	/**
	 * Response codes used in this class: 1 means go on and 0 means stop, as check(CallBack,
	 * boolean) sends them.
	 */
	interface CallBack {

		void execute(int responseCode);
	}

	@Override
	protected int getResourceId() {
		return R.layout.prescription_fragment;
	}

	/**
	 * Returns false and writes nothing when check fails. On success it stamps the visit with the
	 * current date and a four-digit 24-hour time (14:05 gives "1405"), stores the bean, then
	 * queues it for sync under "prescription" using the bean's id as it stands after the insert.
	 */
	@Override
	public boolean save() {
		if (!check()) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		getPrescriptionActivity().getCurrentBean().setVisitDate(cal.getTime());
		getPrescriptionActivity()
				.getCurrentBean()
				.setVisitTime(
						CommonUtils.formatDateForDisplay(cal.getTime(), "HHmm"));

		getDbService().insertUpdatePrescriptionNew(
				getPrescriptionActivity().getCurrentBean());
		getDbService().sync("prescription",
				getPrescriptionActivity().getCurrentBean().getId());

		return true;
	}

	/**
	 * Returns true only when a patient is set and the bean already holds at least one medicine or
	 * note, or a value for bp1, bp2, height or weight; only then is the fragment in tabcontent
	 * saved. The content test runs before that save, so values still pending in the open tab do
	 * not count toward it. With no patient it returns false without any message.
	 */
	public boolean check() {
		PrescriptionBean pB = getPrescriptionActivity().getCurrentBean();
		if (pB.getPatientDetail() != null) {
			if (pB.getPrescMedicines().size() > 0
					|| pB.getPatientNotes().size() > 0 || pB.getBp1() != null
					|| pB.getBp2() != null || pB.getHeight() != null
					|| pB.getWeight() != null) {
				AbstractFragment frg = (AbstractFragment) getAapiActivity()
						.getSupportFragmentManager().findFragmentById(
								android.R.id.tabcontent);
				frg.save();
				return true;
			} else {
				Toast.makeText(getPrescriptionActivity(),
						"Please Enter either Medicines or Vitals or Notes ",
						Toast.LENGTH_SHORT).show();
			}

		}
		return false;
	}

	/**
	 * Most branches start another activity and finish this one, so state not saved beforehand is
	 * dropped; only btnPatientAdd and btnSavePresc call save first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the text typed into the search box as "newName", so a patient not found in the
		// search can be created from it.
		case R.id.btnSavePatient:
			Intent i = new Intent(getPrescriptionActivity(),
					PatientEditActivity.class);
			i.putExtra("newName",
					CommonUtils.getString(txtMed));
			i.putExtra("page", "PRESCRIPTION");
			i.putExtra("fromPresc", true);
			startActivity(i);
			getPrescriptionActivity().overridePendingTransition(
					R.anim.pull_in_left, R.anim.push_out_right);
			getActivity().finish();
			break;
		case R.id.btnFloating:
			PrescOptionDialogFragment.createInstance(id, getPrescriptionActivity(), null).show(getFragmentManager(), "option");
			break;
		// Tapping the patient header toggles the options bar.
		case R.id.patientDetail:
			if (layOption.getVisibility() == View.GONE)
				layOption.setVisibility(View.VISIBLE);
			else
				layOption.setVisibility(View.GONE);
			break;
		case R.id.btnTreatmentPlan:
			selectTreatmentPlan();
			break;
		// The result of save() is not checked: a fresh PrescriptionActivity opens even when check
		// refused the save.
		case R.id.btnPatientAdd:

			save();

			Intent intent = new Intent(getPrescriptionActivity(),
					PrescriptionActivity.class);
			startActivity(intent);
			getPrescriptionActivity().overridePendingTransition(
					R.anim.pull_in_left, R.anim.push_out_right);
			getPrescriptionActivity().finish();

			break;

		case R.id.btnPatientEdit:

			Intent intentC = new Intent(getPrescriptionActivity(),
					PatientEditActivity.class);
			// Requires a patient on the current bean; getPatientDetail() is dereferenced directly,
			// and the same holds for the history, attach and last-visit branches.
			intentC.putExtra("pId",
					getPrescriptionActivity().getCurrentBean()
							.getPatientDetail().getId());
			startActivity(intentC);
			getPrescriptionActivity().overridePendingTransition(
					R.anim.pull_in_left, R.anim.push_out_right);
			getPrescriptionActivity().finish();

			break;

		case R.id.btnMedHistory:

			Intent intentB = new Intent(getPrescriptionActivity(),
					HistoryActivity.class);
			intentB.putExtra("pId",
					getPrescriptionActivity().getCurrentBean()
							.getPatientDetail().getId());
			startActivity(intentB);
			getPrescriptionActivity().overridePendingTransition(
					R.anim.pull_in_left, R.anim.push_out_right);
			getPrescriptionActivity().finish();

			break;

		// Creates an empty file in the patient's attachment directory, passes its URI as
		// EXTRA_OUTPUT and records its path on the activity before starting the gallery pick. If
		// the file cannot be created, an error is shown and the pick is not started.
		case R.id.btnAttach:
			
			Intent in = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			// "attch_<yyMMddHHmmss>.jpg" in the patient's attachment directory, the time the gallery reads.
			String fileName = FileHelper.attachmentName() + ".jpg";
			File file = new File(RxTabApp.getAttachmentDir(getPrescriptionActivity(),
					getPrescriptionActivity().getCurrentBean().getPatientDetail()
							.getId()), fileName);

			try {
				file.createNewFile();
			} catch (Exception e) {
				AbstractDialog.showError(getPrescriptionActivity(), "Error",
						"Error while creating image file \n"
								+ file.getAbsolutePath() + e);

				break;
			}
			path = file.getAbsolutePath();
			Uri outputFileUri = Uri.fromFile(file);
			in.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			getPrescriptionActivity().setPath(path);
			
			
			getPrescriptionActivity().startActivityForResult(in, RESULT_LOAD_IMAGE);
			
			break;

		case R.id.btnDialogFollowUp:
			if (getPrescriptionActivity().getCurrentBean().getPatientDetail() != null)
				onFollowUpSelect();
			else
				Toast.makeText(getPrescriptionActivity(),
						"Please select a patient", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btnSearchPatient:
			Intent i1 = new Intent(getPrescriptionActivity(),
					PatientListActivity.class);
			i1.putExtra("action", "presc");
			startActivity(i1);
			getPrescriptionActivity().overridePendingTransition(
					R.anim.pull_in_left, R.anim.push_out_right);
			getPrescriptionActivity().finish();
			break;
		case R.id.pLastVisit:

			openHistory();
			break;

		// Opens the patient's history only when save succeeded; otherwise check has already shown
		// its message, or returned quietly when no patient was set.
		case R.id.btnSavePresc:

			if (save()) {
				Toast.makeText(getPrescriptionActivity(), "Prescription Saved",
						Toast.LENGTH_SHORT).show();
				Intent intentSave = new Intent(getPrescriptionActivity(),
						HistoryActivity.class);
				intentSave.putExtra("pId",
						getPrescriptionActivity().getCurrentBean()
								.getPatientDetail().getId());
				getPrescriptionActivity().overridePendingTransition(
						R.anim.pull_in_left, R.anim.push_out_right);
				getPrescriptionActivity().finish();
				startActivity(intentSave);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Stores the patient, then queues it for sync under "patient"; onFollowUpSelect calls it after
	 * each date change.
	 */
	private void addUpdatePatient(PatientBean bean) {
		getPrescriptionActivity().getDbService().insertUpdatePatient(bean);
		getPrescriptionActivity().getDbService().sync("patient",
				bean.getId());
	}

	/**
	 * Shows a date picker that starts on today. The vDob field of the listener is looked up when
	 * the listener is created, before the dialog appears.
	 */
	private void onFollowUpSelect() {
		Calendar c = Calendar.getInstance();

		DatePickerDialog dlg = new DatePickerDialog(getPrescriptionActivity(),
				new DatePickerDialog.OnDateSetListener() {
					Button vDob = (Button) getView().findViewById(
							R.id.btnDialogFollowUp);

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Only the date parts change and the current time of day is kept;
						// monthOfYear is zero-based, so picking January arrives as 0.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						// The follow-up date is written to the patient and stored before the
						// button text changes, then written to the prescription bean as its
						// follow-up date.
						getPrescriptionActivity().getCurrentBean()
								.getPatientDetail().setFolloup(cal.getTime());
						addUpdatePatient(getPrescriptionActivity()
								.getCurrentBean().getPatientDetail());
						vDob.setText("Follow Up "
								+ CommonUtils.formatDateForDisplay(
										getPrescriptionActivity(), cal.getTime()));
						getPrescriptionActivity().getCurrentBean()
								.getPatientDetail().setFolloup(cal.getTime());
						getPrescriptionActivity().getCurrentBean().setFollowupDate(cal.getTime());
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));
		dlg.setTitle("Select Report Date");
		Calendar c1 = Calendar.getInstance();

		dlg.show();
	}

	/**
	 * With a patient, shows the header, enables the tabs, opens the Rx tab fragment with the
	 * current id and fills the header; with null it only shows "Invalid Patient". Callers must set
	 * id first.
	 */
	public void bindPatient(PatientBean p1) {
		getAapiActivity().hideSoftKeyboard();
		if (p1 != null) {
			getView().findViewById(R.id.patientDetail)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.choosePatient)
					.setVisibility(View.GONE);
			tabWidget = (TabWidget) getView().findViewById(android.R.id.tabs);
			tabWidget.setEnabled(true);
			Bundle args = new Bundle();
			args.putInt("pId",
					PrescriptionFragment.this.id);
			getAppActivity().openFragment(android.R.id.tabcontent,
					RxView.class, args, "AddRx");
			initPdetails();
			bindPdetails(p1);

		} else
			Toast.makeText(getPrescriptionActivity(), "Invalid Patient",
					Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Adds the print and share actions to the toolbar.
		inflater.inflate(R.menu.main_action_prescription, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Print and share act only after a successful save. Share sends the bean's toString() as plain
	 * text, with the patient's name in the subject. Items handled here return true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		PrescriptionBean bean = getPrescriptionActivity().getCurrentBean();

		switch (item.getItemId()) {

		case R.id.prescPrint:
			if (save())
				if (bean != null && bean.getPatientDetail() != null) {
					if (save()) {

						printWithOption();
					}
				}
			break;

		case R.id.prescShare:
			if (save()) {

				if (bean != null && bean.getPatientDetail() != null) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					PrescriptionBean pb = new PrescriptionBean();
					pb.setPatientDetail(bean.getPatientDetail());
					pb.setPrescMedicines(bean.getPrescMedicines());
					String shareBody = bean.toString();
					sharingIntent.putExtra(
							Intent.EXTRA_SUBJECT,
							"Prescription for "
									+ bean.getPatientDetail().getName() + "\n");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent,
							"Share via"));

				}
			}
			break;
		default:
			// other items belong to the tab's fragment (the Rx tab's Medicines)
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Opens the last-visit history for the current bean's patient, using the activity's platform
	 * fragment manager.
	 */
	@SuppressLint("NewApi")
	public void openHistory() {

		LastVisitHistoryDialog dialog = LastVisitHistoryDialog.createInstance(
				this, getPrescriptionActivity().getCurrentBean()
						.getPatientDetail().getId());
		dialog.show(getPrescriptionActivity().getFragmentManager(), "lastVisit");

	}

	/**
	 * The CallBack runs at once with code 1, so the print path always proceeds. When the
	 * "printDialog" preference is false or unset, the user picks options in PrintDialog, which is
	 * filled with defaults. Otherwise printing starts directly with only the default sections
	 * whose label preference is true, kept in default order: defaults A, B, C with only B enabled
	 * print just B.
	 */
	public void printWithOption() {
		Log.i("RxTab", "printWithOption");
		new CallBack() {

			@Override
			public void execute(int responseCode) {
				switch (responseCode) {
				case 1:
					if (!getAapiActivity().getMyApp()
							.getSessionHandler().getPreference()
							.getBoolean("printDialog", false)) {

						PrintDialog prDialog = new PrintDialog(
								PrescriptionFragment.this);
						prDialog.show(
								PrintParam.createDefault(
										getPrescriptionActivity(),
										getDbService()
												.loadPrescNoteItemsHistory(),
										getPrescriptionActivity()
												.getCurrentBean()),
								getPrescriptionActivity().getCurrentBean());

					} else {
						List<PrescriptionBean> presc = new ArrayList<PrescriptionBean>();
						List<PrintParam.PrintSetting> setting1 = new ArrayList<PrintParam.PrintSetting>();
						// keep only the print sections enabled in the preferences
						for (PrintParam.PrintSetting ps : PrintParam.createDefault(
								getPrescriptionActivity(),
								getDbService().loadPrescNoteItemsHistory(),
								getPrescriptionActivity().getCurrentBean())
								.getPrintOrder()) {
							if (getAapiActivity().getMyApp()
									.getSessionHandler().getPreference()
									.getBoolean("" + ps.getLabel(), false)) {
								setting1.add(ps);

							}

						}
						// A fresh default PrintParam is built again here, and only its print order
						// is replaced by the filtered list.
						PrintParam p = new PrintParam();
						p = PrintParam.createDefault(
								getPrescriptionActivity(),
								getDbService().loadPrescNoteItemsHistory(),
								getPrescriptionActivity().getCurrentBean());
						p.setPrintOrder(setting1);
						printPrescription(p);
					}

					break;
				default:
					break;
				}

			}
		}.execute(1);

		getPrescriptionActivity().hideSoftKeyboard();
	}

	/**
	 * Writes the PDF to the fixed file prescription.pdf in the app's PDF directory, overwriting
	 * the previous one, with a page size converted from the setting's inches. On failure it closes
	 * the stream, logs and shows the error, then returns without printing.
	 */
	public void printPrescription(PrintParam printSetting) {
		if (RxTabApp.checkExternalFileStorage(getPrescriptionActivity())) {
			File pdfFile = new File(RxTabApp.getPasDir(), "prescription.pdf");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(pdfFile);
				PDFContext pdfContext = new PDFContext(
						RxTabApp.getTempDir(),
						out, ReportBuilder.fromInch(printSetting.getPaperWidth()),
						ReportBuilder.fromInch(printSetting.getPaperHeight()));
				PrescriptionBuilder builder = new PrescriptionBuilder(
						pdfContext, getPrescriptionActivity(), printSetting);
				builder.buildPdf(getPrescriptionActivity().getCurrentBean());

			} catch (Exception e) {
				closeQuietly(out);
				Log.e(getClass().getName(), "Fail to Generate PDF", e);
				AbstractDialog.showError(getPrescriptionActivity(), "Error",
						"Fail to Generate PDF \n" + e);
				return;
			}

			// The print request is sent only if the file exists after the build.
			if (pdfFile.exists()) {
				getPrescriptionActivity().sendPdfPrintRequest(pdfFile);
			} else {
				AbstractDialog
						.showError(
								getPrescriptionActivity(),
								"Error",
								"Unable to Print. check external drive has enough space to generate PDF file");
			}
		}

	}

	/**
	 * Builds the same PDF as printPrescription, then asks any installed viewer to open it with
	 * request code 2. If no app handles application/pdf, an error dialog is shown.
	 */
	public void previewPrescription(PrintParam printSetting) {
		if (RxTabApp.checkExternalFileStorage(getPrescriptionActivity())) {

			File pdfFile = new File(RxTabApp.getPasDir(), "prescription.pdf");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(pdfFile);
				PDFContext pdfContext = new PDFContext(
						RxTabApp.getTempDir(),
						out, ReportBuilder.fromInch(printSetting.getPaperWidth()),
						ReportBuilder.fromInch(printSetting.getPaperHeight()));
				PrescriptionBuilder builder = new PrescriptionBuilder(
						pdfContext, getPrescriptionActivity(), printSetting);
				builder.buildPdf(getPrescriptionActivity().getCurrentBean());
			} catch (Exception e) {
				closeQuietly(out);
				Log.e(getClass().getName(), "Fail to Generate PDF", e);
				AbstractDialog.showError(getPrescriptionActivity(), "Error",
						"Fail to Generate PDF \n" + e);
				return;
			}

			if (pdfFile.exists()) {
				Uri path = Uri.fromFile(pdfFile);
				Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(path, "application/pdf");
				pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivityForResult(pdfIntent, 2);
				} catch (ActivityNotFoundException e) {
					AbstractDialog.showError(getPrescriptionActivity(),
							"Error", "No Application available to view pdf");
				}
			} else {
				AbstractDialog.showError(getPrescriptionActivity(), "Error",
						"File not Generated.Ensure Sd cad has enough space");
			}
		}
	}

	/**
	 * Accepts null and ignores close errors, so it can run on the error path without hiding the
	 * original exception.
	 */
	private static void closeQuietly(FileOutputStream out) {
		if (out == null)
			return;
		try {
			out.close();
		} catch (IOException ignored) {
		}
	}

	private static final int CAPTURE = 2;

	/**
	 * Returns the first item of the given type, or null when none matches; the list is reloaded
	 * from the database on every call.
	 */
	public PrescItem getItem(PrescItemType type) {
		PrescItem itm = null;

		for (PrescItem rst : getPrescItemList()) {
			if (rst.getItemType().equals(type)) {
				itm = rst;

				break;
			}
		}
		return itm;
	}

	public List<PrescItem> getPrescItemList() {
		return getDbService().getPrescItems();
	}

	/**
	 * Asks for confirmation only when the bean has content but no patient, or a patient without an
	 * id. Cancel sends 0 and OK sends 1 to callBack; with error set, an error dialog with the same
	 * listener is shown instead. In every other case callBack receives 1 at once.
	 */
	private void check(final CallBack callBack, boolean error) {
		PrescriptionBean bean = getPrescriptionActivity().getCurrentBean();
		if (!bean.isEmpty()
				&& (bean.getPatientDetail() == null || bean.getPatientDetail()
						.getId() == null)) {
			DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						callBack.execute(0);
						break;
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						callBack.execute(1);

						break;
					}
				}
			};
			if (!error) {

				AbstractDialog.showConfirm(getActivity(),
						"Incomplete Prescription",
						"Missing patient information \n "
								+ "Prescription will not be saved ! \n"
								+ " Continue ?", listner);

			} else {

				AbstractDialog.showError(getActivity(),
						"Incomplete Prescription",
						"Missing patient information \n ", listner);

			}

		} else {
			callBack.execute(1);
		}
	}

	/**
	 * With no stored plans, offers to open the screen that adds one. Otherwise it lists the plans
	 * through TmplAdapter, whose rows handle their own clicks because the dialog's item listeners
	 * are null.
	 */
	private void selectTreatmentPlan() {
		List<TreatmentPlanBean> lst = getDbService().selTreatementPlan();
		if (lst.isEmpty()) {
			new AlertDialog.Builder(getPrescriptionActivity())
					.setTitle("No Treatments Found")
					.setMessage("Do you want to add a new treatment?")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent(
											getPrescriptionActivity(),
											AddEditTreatmentActivity.class);
									startActivity(i);
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert).show();

		} else {

			TmplAdapter adapter = new TmplAdapter(this,
					getPrescriptionActivity(), R.layout.list_item_delete,
					android.R.id.text1, lst);
			String[] strs = toStringArray(lst);

			AlertDialog dlg = new AlertDialog.Builder(getPrescriptionActivity())
					.setAdapter(adapter, null).setItems(strs, null).create();
			// The adapter needs the dialog so it can dismiss it after a pick and set its title.
			adapter.setDialog(dlg);
			dlg.show();
		}

	}

	/**
	 * One string per element, built with toString(), in list order.
	 */
	private static String[] toStringArray(List<?> lst) {
		String[] strs = new String[lst.size()];
		for (int i = 0; i < lst.size(); i++) {
			strs[i] = lst.get(i).toString();
		}
		return strs;
	}

	/**
	 * Row adapter for the plan picker. The delete button is hidden in every row; tapping a row's
	 * text loads the full plan and starts the treatment dialogs.
	 */
	private class TmplAdapter extends ArrayAdapter<TreatmentPlanBean> implements
			View.OnClickListener {

		private final PrescriptionFragment rxView;
		AlertDialog dialog;

		public void setDialog(AlertDialog dialog) {
			this.dialog = dialog;
			dialog.setTitle("Select Template");
		}

		public TmplAdapter(PrescriptionFragment rxView, Context context,
				int resource, int textViewResourceId,
				List<TreatmentPlanBean> objects) {
			super(context, resource, textViewResourceId, objects);
			this.rxView = rxView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TreatmentPlanBean tmpl = getItem(position);
			// Both clickable views carry the plan as their tag, because onClick reads the plan
			// from the tag of the view that was tapped.
			view.findViewById(R.id.btnDelete).setTag(tmpl);
			view.findViewById(android.R.id.text1).setTag(tmpl);
			view.findViewById(R.id.btnDelete).setOnClickListener(this);
			view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
			view.findViewById(android.R.id.text1).setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View v) {
			final TreatmentPlanBean t = (TreatmentPlanBean) v.getTag();
			switch (v.getId()) {

			case android.R.id.text1:

				// The last-used update is posted to run after the current click has been handled,
				// on the handler of this thread.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						rxView.getPrescriptionActivity().getDbService()
								.updateMedicineTmplLastUsed(t.getId());
					}
				});

				// The plan is loaded again by id so the dialogs work on its stored medicines,
				// notes and services rather than on the list entry.
				TreatmentPlanBean rxTemplate = rxView.getPrescriptionActivity()
						.getDbService().findTreatementPlanById(t.getId());
				PrescriptionFragment.this.showTreatmentDialog(rxTemplate,
						"Select Treatment Plan");
				if (dialog != null)
					dialog.dismiss();
				break;
			case R.id.btnDelete:
				AbstractDialog.showConfirm(rxView.getPrescriptionActivity(),
						"Remove Favourite", "Remove " + t.getName(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									rxView.getPrescriptionActivity()
											.getDbService()
											.deleteTemplate(t.getId());
									// The parameter named dialog shadows the field here: the null
									// test reads the confirm dialog, and TmplAdapter.this.dialog
									// reaches the plan picker, which is closed when at most one
									// row remains.
									if (getCount() > 1) {
										notifyDataSetChanged();
									} else if (dialog != null) {
										TmplAdapter.this.dialog.dismiss();
									}
									break;
								}

							}
						});

			}
		}
	}

	/**
	 * Appends every medicine and note of the plan to the current bean. The fee breakup, however,
	 * is replaced by a new list, so fees already on the bean are dropped before the plan's
	 * services are added. The Rx tab is reopened only when a patient is set.
	 */
	private void bindPrescription(TreatmentPlanBean t) {
		PrescMedicine pm;
		for (TreatmentMedicine tm : t.getPrescribedMedicines()) {
			pm = new PrescMedicine();

			pm.setDose(tm.getDose());
			pm.setDuration(tm.getDuration());
			pm.setDurationType(tm.getDurationType());
			pm.setFreq(tm.getFreq());
			pm.setInstruction(tm.getInstruction());
			pm.setQty(tm.getQty());
			pm.setRemark(tm.getRemark());
			pm.setMedicine(getDbService().getMedicineById(
					tm.getMedicine().getId()));
			getPrescriptionActivity().getCurrentBean().getPrescMedicines()
					.add(pm);
		}

		for (TreatmentNotesBean tn : t.getPatientNotes()) {

			PatientNoteData pn = new PatientNoteData();
			pn.setCodeTypeId(tn.getCodeTypeId());
			pn.setNoteDate(tn.getNoteDate());
			pn.setNotes(tn.getNotes());
			pn.setNoteTime(tn.getNoteTime());
			pn.setValue1(tn.getValue1());
			pn.setValue2(tn.getValue2());
			pn.setValue3(tn.getValue3());
			pn.setValue4(tn.getValue4());

			getPrescriptionActivity().getCurrentBean().getPatientNotes()
					.add(pn);
		}
		getPrescriptionActivity().getCurrentBean().getReference()
				.setBreakup(new ArrayList<FeesDetail>());

		for (PlanServicesBean tn : t.getPlanServicesBean()) {

			FeesDetail fees = new FeesDetail();

			fees.setFees(tn.getValue());
			fees.setService(tn.getServiceName());
			fees.setServiceId(tn.getServiceId());

			getPrescriptionActivity().getCurrentBean().getReference()
					.getBreakup().add(fees);
		}

		if (getPrescriptionActivity().getCurrentBean().getPatientDetail() != null) {

			Bundle args = new Bundle();
			args.putInt("pId",
					PrescriptionFragment.this.id);
			getAppActivity().openFragment(android.R.id.tabcontent,
					RxView.class, args, "AddRx");
			tabWidget = (TabWidget) getView().findViewById(android.R.id.tabs);
			tabWidget.setEnabled(true);

		}
	}

	/**
	 * Shows the plan's medicines as a multi-choice list. Duplicates by medicine id are removed
	 * from the plan's own list in place, so the indexes in selected line up with lst when copyRx
	 * reads them: ids [5, 7, 5] become [5, 7]. Done copies the checked entries, then goes on to
	 * the next step when the plan has services, or else reopens the Rx tab.
	 */
	private void showFavRxMedicinceDialog(final String view,
			final List<String> stack, final TreatmentPlanBean rxTemp,
			String prompt) {

		final List<TreatmentMedicine> lst = rxTemp.getPrescribedMedicines();

		if (!lst.isEmpty()) {

			// drop duplicate medicines
			Set<Integer> set = new HashSet<Integer>();
			Iterator<TreatmentMedicine> iter = lst.iterator();

			while (iter.hasNext()) {
				TreatmentMedicine pr = iter.next();
				if (!set.add(pr.getMedicine().getId())) {
					iter.remove();
				}
			}

			List<String> lstStr = new ArrayList<String>();
			iter = lst.iterator();

			while (iter.hasNext()) {
				TreatmentMedicine pr = iter.next();
				// Each row shows the two parts returned by buildInstruction, separated by two
				// spaces.
				String[] txt = PrescriptionViewHelper.buildInstruction(pr);
				lstStr.add(txt[0] + "  " + txt[1]);
			}

			final boolean[] selected = new boolean[lstStr.size()];

			DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:

						copyRx(lst, selected);
						

						if (rxTemp.getPlanServicesBean() != null
								&& rxTemp.getPlanServicesBean().size() > 0) {
							showDialog(view, stack, rxTemp);
						} else
						{
							Bundle args = new Bundle();
							args.putInt("pId",
									PrescriptionFragment.this.id);

							getAppActivity().openFragment(
									android.R.id.tabcontent, RxView.class,
									args, "AddRx");
						}
						break;
					}
				}
			};
			// The dialog has only a Done button; closing it any other way copies nothing and ends
			// the remaining steps.
			AlertDialog dlg = new AlertDialog.Builder(getAppActivity())
					.setMultiChoiceItems(
							lstStr.toArray(new String[lstStr.size()]),
							selected,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									selected[which] = isChecked;
								}
							}).setPositiveButton("Done", action)
					.setTitle(prompt).create();
			dlg.show();
		} else {
			Toast.makeText(getAppActivity(), "No Medicines Found",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Groups the plan's services by name into the map passed to TreatmentFeesFragment, then
	 * removes duplicate service ids from the plan's list in place. When that fragment reports a
	 * change, the Rx tab is reopened.
	 */
	private void showFeesTreatmentDialog(final TreatmentPlanBean rxTemp,
			String promp) {

		List<PlanServicesBean> lst = rxTemp.getPlanServicesBean();
		if (!lst.isEmpty()) {

			Map<String, List<PlanServicesBean>> map = new HashMap<String, List<PlanServicesBean>>();
			for (PlanServicesBean r : lst) {

				List<PlanServicesBean> rxM = map
						.get(r.getServiceName());

				if (rxM == null) {
					rxM = new ArrayList<PlanServicesBean>();
				}

				rxM.add(r);

				map.put(r.getServiceName(), rxM);
			}

			Set<Integer> set = new HashSet<Integer>();
			Iterator<PlanServicesBean> iter = lst.iterator();

			while (iter.hasNext()) {
				PlanServicesBean pr = iter.next();
				if (!set.add(pr.getServiceId())) {
					iter.remove();
				}
			}

			List<String> lstStr = new ArrayList<String>();
			iter = lst.iterator();

			while (iter.hasNext()) {
				PlanServicesBean pr = iter.next();
				lstStr.add(pr.getServiceName());
			}

			boolean[] selected = new boolean[lstStr.size()];

			DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};

			TreatmentFeesFragment frg = TreatmentFeesFragment.createInstance(
					map, getAapiActivity(), new com.garvitro.android.fragment.OnDataChange() {
						@Override
						public void refresh() {
							Bundle args = new Bundle();
							args.putInt("pId",
									PrescriptionFragment.this.id);

							getAppActivity().openFragment(
									android.R.id.tabcontent, RxView.class,
									args, "AddRx");

							TabHost.TabSpec tab1 = mTabHost.newTabSpec(TAB_RX);
							mTabHost.setTag(tab1);
						}
					});
			getAapiActivity().showDialog(frg, "TreatmentFees");

		} else {
			Toast.makeText(getPrescriptionActivity(), "No Fees Service Found",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds the ordered list of steps: one entry per distinct note code type in note order, then
	 * "Rx" if the plan has medicines, then "fees" if it has services. Notes with codes 3, 3 and 8
	 * plus medicines and services give ["3", "8", "Rx", "fees"]. It then starts at the first step;
	 * a plan with nothing in it only shows "Empty Template".
	 */
	private void showTreatmentDialog(final TreatmentPlanBean rxTemp,
			String prompt) {
		List<TreatmentNotesBean> lst = rxTemp.getPatientNotes();
		if (!lst.isEmpty() || !rxTemp.getPrescribedMedicines().isEmpty()
				|| !rxTemp.getPlanServicesBean().isEmpty()) {

			// one step per note type, then medicines, then fees
			List<String> stack = new ArrayList<String>();

			for (TreatmentNotesBean r : rxTemp.getPatientNotes()) {
				if (!stack.contains("" + r.getCodeTypeId()))
					stack.add("" + r.getCodeTypeId());
			}
			if (!rxTemp.getPrescribedMedicines().isEmpty()) {
				stack.add("Rx");
			}
			if (!rxTemp.getPlanServicesBean().isEmpty()) {
				stack.add("fees");
			}

			showDialog(null, stack, rxTemp);

		} else {
			Toast.makeText(getPrescriptionActivity(), "Empty Template",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Picks the step after current in stack, or the first step when current is null, and opens the
	 * matching dialog; when current is the last entry, next stays null and the chain ends. With
	 * ["3", "8", "Rx", "fees"] and current "8", next becomes "Rx". stack must not be empty when
	 * current is null, which showTreatmentDialog ensures.
	 */
	private void showDialog(String current, List<String> stack,
			TreatmentPlanBean plan) {
		String next = null;

		if (current != null) {

			for (int i = 0; i < stack.size(); i++) {
				String s = stack.get(i);
				if (s.equalsIgnoreCase(current)) {
					if (stack.size() > i + 1) {
						if ("Rx".equalsIgnoreCase(next)) {
							if (plan.getPrescribedMedicines() != null
									&& plan.getPrescribedMedicines().size() > 0) {
								next = stack.get(i + 1);
							}
						} else {
							next = stack.get(i + 1);
						}
						// Whatever the branches above chose, next ends as the entry right after
						// current.
						next = stack.get(i + 1);
					}
					break;
				}
			}

		} else {
			next = stack.get(0);
		}

		if (next != null) {

			if ("Rx".equalsIgnoreCase(next)) {
				showRx(next, stack, plan);

			} else if ("fees".equalsIgnoreCase(next)) {
				showService(next, stack, plan);
			}

			else {
				// Any step that is neither "Rx" nor "fees" is a note code type id in text form.
				showNotes(next, stack, plan);
			}
			// Switches to the first tab (Rx) whenever a step dialog opens.
			mTabHost.setCurrentTab(0);
		}

	}

	/**
	 * Lists the plan's notes whose code type matches the step and uses that type's name from the
	 * database as the title. view must parse as an integer, which holds because the only
	 * non-numeric steps, "Rx" and "fees", are sent elsewhere. Done copies the checked notes and
	 * moves to the next step.
	 */
	private void showNotes(final String view, final List<String> stack,
			final TreatmentPlanBean plan) {
		List<TreatmentNotesBean> lst;
		lst = new ArrayList<TreatmentNotesBean>();
		for (TreatmentNotesBean n : plan.getPatientNotes()) {
			if (n.getCodeTypeId().toString().equals(view))
				lst.add(n);
		}

		List<String> lstStr;
		Iterator<TreatmentNotesBean> iter;
		lstStr = new ArrayList<String>();
		iter = lst.iterator();
		while (iter.hasNext()) {
			TreatmentNotesBean pr = iter.next();
			lstStr.add(pr.getNotes());
		}
		final boolean[] selected = new boolean[lstStr.size()];
		final List<TreatmentNotesBean> finalLst = lst;
		DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					copyNotes(finalLst, selected);

					showDialog(view, stack, plan);

					break;
				}
			}
		};
		AlertDialog dlg = new AlertDialog.Builder(getAppActivity())
				.setMultiChoiceItems(lstStr.toArray(new String[lstStr.size()]),
						selected,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								selected[which] = isChecked;
							}
						})
				.setPositiveButton("Done", action)
				.setTitle(
						getDbService().loadPrescNoteItemsBycode(
								Integer.parseInt(view))).create();
		dlg.show();
	}

	/**
	 * Hands the medicine step to showFavRxMedicinceDialog with the title "Medicine".
	 */
	private void showRx(final String view, final List<String> stack,
			final TreatmentPlanBean plan) {
		List<TreatmentMedicine> lst;
		lst = new ArrayList<TreatmentMedicine>();
		for (TreatmentMedicine medicine : plan.getPrescribedMedicines()) {
		}

		showFavRxMedicinceDialog(view, stack, plan, "Medicine");

	}

	/**
	 * Lists every service as "name ( Rs value )". Done copies the checked ones and reopens the Rx
	 * tab without calling showDialog, which ends the chain here; "fees" is always the last step.
	 */
	private void showService(final String view, final List<String> stack,
			final TreatmentPlanBean plan) {
		List<PlanServicesBean> lst;
		lst = new ArrayList<PlanServicesBean>();
		for (PlanServicesBean tplan : plan.getPlanServicesBean()) {
			lst.add(tplan);
		}

		List<String> lstStr;
		Iterator<PlanServicesBean> iter;
		lstStr = new ArrayList<String>();
		iter = lst.iterator();
		while (iter.hasNext()) {
			PlanServicesBean pr = iter.next();
			lstStr.add(pr.getServiceName() + " ( Rs " + pr.getValue() + " )");
		}
		final boolean[] selected = new boolean[lstStr.size()];
		final List<PlanServicesBean> finalLst = lst;
		DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					copyFees(finalLst, selected);
					Bundle args = new Bundle();
					args.putInt("pId",
							PrescriptionFragment.this.id);
					getAppActivity().openFragment(android.R.id.tabcontent,
							RxView.class, args, "AddRx");
					break;
				}
			}
		};
		AlertDialog dlg = new AlertDialog.Builder(getAppActivity())
				.setMultiChoiceItems(lstStr.toArray(new String[lstStr.size()]),
						selected,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								selected[which] = isChecked;
							}
						}).setPositiveButton("Done", action)
				.setTitle("Fees").create();
		dlg.show();
	}

	/**
	 * Shows one notes fragment per map key. Each refresh removes the key it handled and shows the
	 * next entry in the map's iteration order. When the map is empty and the plan has services but
	 * no medicines, it moves on to the fees dialog.
	 */
	private void showNotesDialog(final String key,
			final TreatmentPlanBean rxTemp,
			final List<TreatmentNotesBean> notes,
			final Map<String, List<TreatmentNotesBean>> mapTemp) {
		TreatmentNotesFragment frg = TreatmentNotesFragment.createInstance(
				getDbService().loadPrescNoteItemsBycode(
						Integer.parseInt(key)), notes, getAapiActivity(),
				new com.garvitro.android.fragment.OnDataChange() {
					@Override
					public void refresh() {
						mapTemp.remove(key);

						if (!mapTemp.isEmpty() && mapTemp.size() > 0) {
							Map.Entry<String, List<TreatmentNotesBean>> entry = mapTemp
									.entrySet().iterator().next();
							showNotesDialog(entry.getKey(), rxTemp,
									entry.getValue(), mapTemp);
						} else {
							if ((rxTemp.getPrescribedMedicines() == null || rxTemp
									.getPrescribedMedicines().size() <= 0)
									&& rxTemp.getPlanServicesBean() != null
									&& rxTemp.getPlanServicesBean().size() > 0) {
								showFeesTreatmentDialog(rxTemp, "Select Fees");
							}
						}

					}
				});
		getAapiActivity().showDialog(frg, "MSG");
	}

	/**
	 * Copies each checked medicine to the current bean. selected and lst must share indexes, which
	 * the in-place removal of duplicates guarantees. Quantity is not copied;
	 * RxViewHelper.updateQty sets it. id and prescId are cleared so the copy keeps no identity
	 * from earlier records.
	 */
	private void copyRx(List<TreatmentMedicine> lst, boolean[] selected) {
		PrescriptionBean bean = getPrescriptionActivity().getCurrentBean();

		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				TreatmentMedicine pr = lst.get(i);

				PrescMedicine prm = new PrescMedicine();
				prm.setDose(pr.getDose());
				prm.setDurationType(pr.getDurationType());
				prm.setDuration(pr.getDuration());
				prm.setFreq(pr.getFreq());
				prm.setInstruction(pr.getInstruction());
				prm.setRemark(pr.getRemark());
				prm.setMedicine(getDbService().getMedicineById(
						pr.getMedicine().getId()));
				RxViewHelper.updateQty(getAapiActivity(), prm);
				prm.setId(null);
				prm.setPrescId(null);
				bean.addMedicine(prm);

			}
		}
	}

	/**
	 * Appends each checked service to the bean's fee breakup, creating the list first when it is
	 * null. Unlike bindPrescription, fees already present are kept.
	 */
	private void copyFees(List<PlanServicesBean> lst, boolean[] selected) {
		PrescriptionBean bean = getPrescriptionActivity().getCurrentBean();

		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				PlanServicesBean tn = lst.get(i);
				FeesDetail pm = new FeesDetail();

				FeesDetail fees = new FeesDetail();

				fees.setFees(tn.getValue());
				fees.setService(tn.getServiceName());
				fees.setServiceId(tn.getServiceId());
				if (getPrescriptionActivity().getCurrentBean().getReference()
						.getBreakup() == null) {
					getPrescriptionActivity().getCurrentBean().getReference()
							.setBreakup(new ArrayList<FeesDetail>());
				}

				getPrescriptionActivity().getCurrentBean().getReference()
						.getBreakup().add(fees);

			}
		}
	}

	/**
	 * For each checked note, looks up its note type by code id and passes the note text to
	 * useTemplate, which adds it to the bean at once or after a fill-in dialog.
	 */
	private void copyNotes(final List<TreatmentNotesBean> lst,
			final boolean[] selected) {
		PrescriptionBean bean = getPrescriptionActivity().getCurrentBean();

		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				final TreatmentNotesBean pr = lst.get(i);

				PatientNoteData prm = new PatientNoteData();
				prm.setCodeTypeId(pr.getCodeTypeId());
				prm.setNoteDate(pr.getNoteDate());
				prm.setNotes(pr.getNotes());

				final PrescItem noteType = getDbService().getPrescItemById(
						pr.getCodeTypeId());

				useTemplate(pr, noteType, pr.getNotes(), null);
			}
		}
	}

	/**
	 * Wraps the text in a StringHolder that the fill-in dialog edits; when that dialog reports a
	 * change, the holder's current value is appended as a note. A text that parses as a valid
	 * Template opens TmplDialog, and any other text containing '?' opens DynamicTmplDialog.
	 * dismissListner may be null; copyNotes passes null.
	 */
	private void useTemplate(final TreatmentNotesBean pr,
			final PrescItem noteType, String t,
			final DialogInterface.OnDismissListener dismissListner) {

		final StringHolder holder = new StringHolder(t);

		// notes containing '?' need the user to fill in values first
		boolean dynamic = t.contains("?");
		if (dynamic) {
			com.garvitro.rxtab.dialog.OnDataChange listner = new com.garvitro.rxtab.dialog.OnDataChange() {
				@Override
				public void refresh() {
					appendNoteText(pr, noteType, holder.getValue());
					if (dismissListner != null) {
						dismissListner.onDismiss(null);
					}
				}
			};

			final Template tmpl = Template.create(t);
			AbstractDialog dlg;
			if (tmpl != null && tmpl.isValid()) {
				dlg = TmplDialog.newInstance(holder, listner);
			} else {
				dlg = DynamicTmplDialog.newInstance(holder, listner);
			}
			dlg.setDismissListner(dismissListner);

			getAapiActivity().showDialog(dlg, "dialog");
		} else {
			appendNoteText(pr, noteType, t);
		}
	}

	/**
	 * Adds str to the current bean under noteType; the note passed in pr is not read.
	 */
	public void appendNoteText(TreatmentNotesBean pr, PrescItem noteType,
			String str) {
		PrescriptionBean bean = getPrescriptionActivity().getCurrentBean();
		bean.addPatientNotes(noteType, str);
	}

	/**
	 * Inner class, so runQuery can use the fragment's updateFilterAndParams1 and database service.
	 */
	public class PatientSearchAdapter extends com.garvitro.rxtab.adapter.SearchAdapter {

		public PatientSearchAdapter(DbProvider context, int layout, Cursor rs,
				String[] from, int[] to, SearchAdapter.SqlParam sqlParam) {
			super(context, layout, rs, from, to, sqlParam);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			AgeValue age = CommonUtils.getAge(cursor.getInt(5), // yr
					cursor.getInt(6), // months
					cursor.getInt(7));// days

			// Each row shows the name (column 1), then column 2 and the computed age, with a null
			// in either one replaced by an empty string.
			String patientDetail = cursor.getString(1) + " "
					+ CommonUtils.emptyIfNull(cursor.getString(2)) + " "
							+ CommonUtils.emptyIfNull(age);

			((TextView) view.findViewById(R.id.txtMedName))
					.setText(patientDetail);

		}

		/**
		 * Applies the typed text to the shared SqlParam, then runs the query. Each call overwrites
		 * the filter from the previous keystroke.
		 */
		@Override
		public Cursor runQuery(CharSequence constraint) {
			SearchAdapter.SqlParam param = getParam();
			updateFilterAndParams1(constraint, param);
			return getDbService().executeSelect(param);
		}
	}

}
