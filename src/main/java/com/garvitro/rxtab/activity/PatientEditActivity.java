/*
 * Hosts a single fragment that adds or edits one patient record. On creation the fragment reads a
 * patient id from its arguments or from the launching intent. If that id is above zero it loads
 * the row into the form; otherwise it starts from an empty bean. The date of birth comes from
 * three dialogs chained in order, year then month then day, which share state through the
 * birthYear, birthMonth and birthDay fields before writing the bean. Saving copies the form into
 * the bean, validates it, writes and syncs it, then leaves for a screen chosen by argument flags.
 * The address autocomplete adapter is built in onStart and its cursor is closed in onStop.
 */
package com.garvitro.rxtab.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.android.fragment.SearchAdapter;
import org.apache.commons.lang.StringUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.fragement.AbstractFragment;
import com.garvitro.rxtab.model.FreeTextType;
import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.util.general.AgeValue;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class PatientEditActivity extends AbstractActivity {

	/**
	 * Adds the editing fragment only while the content container is empty, so after recreation the
	 * fragment restored by the fragment manager is reused instead of a second copy being stacked;
	 * the intent extras become the fragment's arguments.
	 */
	@Override
	protected void doCreate(Bundle savedInstanceState) {

		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			PatientEditFrg frg = new PatientEditFrg();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	/**
	 * The form works on one bean. The birth fields hold the dialog choices: birthMonth is
	 * zero-based like Calendar.MONTH, and birthDay is one-based.
	 */
	public static class PatientEditFrg extends AbstractFragment
			implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
		/**
		 * Replaced by the database row when an id above zero is given, otherwise a fresh instance;
		 * validateAndSave fills it and addUpdatePatient writes it.
		 */
		PatientBean bean;
		/**
		 * Holds -1 when no "pId" extra or argument is present, which marks a new patient.
		 */
		Integer id;
		/**
		 * Read by the back-key handler in onResume to pick where to go; set to "PATIENT" when no
		 * page argument is given.
		 */
		String page = "";
		int birthYear;
		int birthMonth;
		int birthDay;

		/**
		 * Builds a fresh address adapter on every start; onStop closes its cursor, so the two must
		 * stay paired.
		 */
		@Override
		public void onStart() {
			super.onStart();
			initOnStart();
		}

		@Override
		public void onStop() {
			cleanUpOnStop(getView());
			super.onStop();
		}

		private void initOnStart() {
			AutoCompleteTextView txtAddress = (AutoCompleteTextView) getView()
					.findViewById(R.id.txtAddress);

			// The base query is the free-text select with the address type id substituted as its
			// parameter; the like-clause on text_lbl is passed with it so that typed text can
			// narrow the rows.
			SearchAdapter.SqlParam addressParam = new SearchAdapter.SqlParam(
					PasDbService.parseQuery(SQLs.sel_free_text, new String[] {
							"" + FreeTextType.ADDRESS.getId() }),
					" And text_lbl like ? ", " text_lbl ");

			com.garvitro.rxtab.adapter.SearchAdapter addressAdapter = new com.garvitro.rxtab.adapter.SearchAdapter(
					getAppActivity(),
					android.R.layout.simple_dropdown_item_1line, null,
					new String[] { "text_lbl" },
					new int[] { android.R.id.text1 }, addressParam);

			// Column index 2 of the query result is the text placed into the field when a
			// suggestion is picked, so the select must keep its label at that position.
			addressAdapter.setCursorToStringConverter(
					new SimpleCursorAdapter.CursorToStringConverter() {
						@Override
						public CharSequence convertToString(Cursor cursor) {
							return cursor.getString(2);
						}
					});

			txtAddress.setAdapter(addressAdapter);
		}

		/**
		 * Runs once the view exists, because every step below reads widgets through getView().
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {

			super.onActivityCreated(savedInstanceState);
			this.id = null;
			setHasOptionsMenu(true);

			Toolbar toolbar = (Toolbar) getView()
					.findViewById(R.id.my_awesome_toolbar);
			getMyActivity().setSupportActionBar(toolbar);
			getMyActivity().getSupportActionBar().setTitle("Add Patient");
			// A "page" argument means another screen opened this form; in that case the id comes
			// from the "pId" argument and the name box is prefilled from "newName".
			if (getArguments() != null
					&& getArguments().getString("page") != null) {
				page = getArguments().getString("page");
				this.id = getArguments().getInt("pId", -1);
				@SuppressWarnings("unused")
				String newNamestr = getArguments().getString("newName");
				EditText txtPatientName = (EditText) getView()
						.findViewById(R.id.txtName);
				txtPatientName.setText(CommonUtils
						.emptyIfNull(getArguments().getString("newName")));
			} else {
				this.id = getActivity().getIntent().getIntExtra("pId", -1);
				page = "PATIENT";
			}
			// Only ids above zero load a row; -1 from a missing extra skips the lookup and leaves
			// the next check to supply an empty bean.
			if (this.id > 0) {
				this.bean = getDbService().findPatientById(id);
				bindView(this.bean);
			}
			if (this.bean == null) {
				this.bean = new PatientBean();
			}

			// These widgets route their clicks to onClick, which switches on the view id.
			getView().findViewById(R.id.txtDOB).setOnClickListener(this);

			getView().findViewById(R.id.txtBloodGroup)
					.setOnClickListener(this);

			getView().findViewById(R.id.calc_clear_txt_Prise)
					.setOnClickListener(this);
		}

		/**
		 * Closing the cursor and detaching the adapter keeps a stopped fragment from holding an
		 * open cursor while the next onStart installs a new adapter.
		 */
		protected void cleanUpOnStop(View editView) {
			AutoCompleteTextView txtAddress = (AutoCompleteTextView) editView
					.findViewById(R.id.txtAddress);

			com.garvitro.rxtab.adapter.SearchAdapter adapter = (com.garvitro.rxtab.adapter.SearchAdapter) txtAddress
					.getAdapter();

			if ((adapter != null) && (adapter.getCursor() != null)) {
				adapter.getCursor().close();
			}

			txtAddress.setAdapter(null);
		}

		private void hideKeyBoard() {
			getAppActivity().hideSoftKeyboard();
		}

		@Override
		public void onClick(View v) {
			// The keyboard is hidden first so the popup or dialog opened next is not covered by
			// it.
			hideKeyBoard();
			switch (v.getId()) {
			case R.id.txtDOB:
				selectYear(v.getId());
				break;

			// Puts the age fields back into manual entry. The age box is re-enabled and emptied,
			// the unit label returns to "Years", the clear button hides and the date text resets.
			// The bean's birth parts are nulled so the date chosen earlier is not saved.
			case R.id.calc_clear_txt_Prise:
				((EditText) getView().findViewById(R.id.txtPatientAge))
						.setEnabled(true);
				TextView tv = (TextView) getView().findViewById(R.id.txtDOB);

				TextView vTxtDate = (TextView) getView()
						.findViewById(R.id.txtPatientAge);
				vTxtDate.setText(null);
				TextView tvlabel = (TextView) getView()
						.findViewById(R.id.lblDob);
				tvlabel.setVisibility(View.VISIBLE);
				tvlabel.setText("Years");

				((ImageButton) getView().findViewById(R.id.calc_clear_txt_Prise))
						.setVisibility(View.GONE);
				tv.setText("Birth Date");
				this.bean.setBirthYear(null);
				this.bean.setBirthMonth(null);
				this.bean.setBirthDay(null);

				break;

			case R.id.txtDateType:
				showDateTypeMenu((TextView) v);
				break;

			case R.id.txtBloodGroup:
				showBloodGroupMenu((TextView) v);
				break;
			}
		}

		/**
		 * Offers three fixed unit labels; the chosen title is only written into the anchor's text,
		 * and the dismiss listener does nothing.
		 */
		private void showDateTypeMenu(final TextView anchor) {
			PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);

			popupMenu.getMenu().add("Yr");
			popupMenu.getMenu().add("Month");
			popupMenu.getMenu().add("Day");

			popupMenu.setOnMenuItemClickListener(
					new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							anchor.setText(item.getTitle());
							return true;
						}
					});

			popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu menu) {
				}
			});

			popupMenu.show();
		}

		/**
		 * The items come from the blood_group menu resource. The chosen title becomes the button
		 * text, which bindModel later reads back as the blood group.
		 */
		private void showBloodGroupMenu(final TextView anchor) {
			PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);

			popupMenu.getMenuInflater().inflate(R.menu.blood_group,
					popupMenu.getMenu());

			popupMenu.setOnMenuItemClickListener(
					new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							anchor.setText(item.getTitle());
							return true;
						}
					});

			popupMenu.show();
		}

		/**
		 * A null target gives false; otherwise the whole string must match the platform's
		 * EMAIL_ADDRESS pattern.
		 */
		public final static boolean isValidEmail(CharSequence target) {
			if (target == null) {
				return false;
			} else {
				return Patterns.EMAIL_ADDRESS.matcher(target).matches();
			}
		}

		/**
		 * Copies the form into the bean first, then runs the checks in a fixed order. Only the
		 * first failure is shown as a toast, and true is returned only when every check passes.
		 * Nothing is stored here; the caller saves. Example: a name given, gender chosen, no birth
		 * year and contact "123" shows only "Please Select Date Of Birth".
		 */
		protected boolean validateAndSave() {
			boolean valid = false;
			bindModel(this.bean);
			StringBuilder message = new StringBuilder();

			if (TextUtils.isEmpty(bean.getName())) {

				Toast.makeText(getActivity(), "Please Fill Name",
						Toast.LENGTH_LONG).show();

			} else if (TextUtils.isEmpty(bean.getSex())) {
				Toast.makeText(getActivity(), "Please Select Gender",
						Toast.LENGTH_LONG).show();
			} else if (bean.getBirthYear() == null) {

				Toast.makeText(getActivity(), "Please Select Date Of Birth",
						Toast.LENGTH_LONG).show();
			} else if (!TextUtils.isEmpty(bean.getContactNo())
					&& bean.getContactNo().length() < 8) {
				Toast.makeText(getActivity(),
						"Contact number Length should be between 8 - 12 digit",
						Toast.LENGTH_LONG).show();
			}

			else if (!StringUtils.isEmpty(bean.getEmail())
					&& !validateEmail(bean.getEmail())) {
				Toast.makeText(getActivity(), "Please enter valid email",
						Toast.LENGTH_LONG).show();
			} else {
				valid = true;
			}
			return valid;
		}

		public boolean validateEmail(String email) {

			String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(email);
			return matcher.matches();
		}

		/**
		 * Reads every form widget into the given bean and overwrites the values it held. Sex
		 * becomes "M", "F" or null from the two radio buttons, and null later fails validation.
		 * The name is upper-cased, and only the Aadhaar text is turned from null to empty.
		 */
		protected void bindModel(PatientBean bean) {
			View parent = getView();

			EditText txtPatientName = (EditText) parent
					.findViewById(R.id.txtName);

			EditText vAddress = (EditText) parent.findViewById(R.id.txtAddress);
			RadioButton vMale = (RadioButton) parent.findViewById(R.id.rbMale);
			RadioButton vfemale = (RadioButton) parent
					.findViewById(R.id.rbFemale);
			Button vBloodGroup = (Button) parent
					.findViewById(R.id.txtBloodGroup);
			EditText vEmail = (EditText) parent.findViewById(R.id.txtEmail);
			EditText vContactNo = (EditText) parent
					.findViewById(R.id.txtContactNo);

			EditText aadharNo = (EditText) parent
					.findViewById(R.id.txtAadharNo);

			EditText et = (EditText) getView()
					.findViewById(R.id.txtPatientAge);
			// The birth year is taken from the typed age only when the bean has no date of birth,
			// that is, when the date dialogs were not used or were cleared.
			if (bean.getDob() == null) {

				bean.setBirthYear(CommonUtils.getBirthYear(
						(et.getText() != null ? et.getText().toString() : null)));
			}

			String sex;
			if (vMale.isChecked()) {
				sex = "M";
			} else if (vfemale.isChecked()) {
				sex = "F";
			} else {
				sex = null;
			}
			bean.setSex(sex);
			bean.setAdharNo(CommonUtils.emptyIfNull(CommonUtils.getString(aadharNo)));

			bean.setAddress(CommonUtils.getString(vAddress));

			bean.setBloodGroup(CommonUtils.getString(vBloodGroup));

			bean.setContactNo(CommonUtils.getString(vContactNo));

			bean.setEmail(CommonUtils.getString(vEmail));

			bean.setName(CommonUtils.getString(txtPatientName).toUpperCase());

			bean.setSex(sex);

		}

		/**
		 * Does the reverse of bindModel and fills the widgets from the bean. The sex group is
		 * cleared first so that no earlier check remains when the bean has no sex.
		 */
		protected void bindView(PatientBean bean) {
			View parent = getView();
			EditText txtPatientName = (EditText) parent
					.findViewById(R.id.txtName);
			TextView vDob = (TextView) parent.findViewById(R.id.txtDOB);
			TextView view = (TextView) parent.findViewById(R.id.txtDateType);
			TextView vTxtDate = (TextView) parent
					.findViewById(R.id.txtPatientAge);
			TextView vTxtLabel = (TextView) parent.findViewById(R.id.lblDob);
			EditText vAddress = (EditText) parent.findViewById(R.id.txtAddress);
			RadioButton vMale = (RadioButton) parent.findViewById(R.id.rbMale);
			RadioButton vfemale = (RadioButton) parent
					.findViewById(R.id.rbFemale);
			Button vBloodGroup = (Button) parent
					.findViewById(R.id.txtBloodGroup);
			RadioGroup rgSex = (RadioGroup) parent.findViewById(R.id.rgp_Sex);
			EditText vEmail = (EditText) parent.findViewById(R.id.txtEmail);
			EditText vContactNo = (EditText) parent
					.findViewById(R.id.txtContactNo);

			EditText aadharNo = (EditText) parent
					.findViewById(R.id.txtAadharNo);
			rgSex.clearCheck();

			String sex = CommonUtils.emptyIfNull(bean.getSex());

			// A bean without a name falls back to the "newName" argument, so a name typed on the
			// calling screen is kept.
			if (bean.getName() == null) {
				if (getArguments() != null
						&& getArguments().getString("newName") != null) {
					txtPatientName.setText(CommonUtils
							.emptyIfNull(getArguments().getString("newName")));
				}
			} else {
				txtPatientName.setText(CommonUtils.emptyIfNull(bean.getName()));
			}
			// The long format shown here lasts only while the date is absent; a present date is
			// reformatted as dd/MM/yyyy just below.
			vDob.setText(
					(bean.getDob() != null
							? CommonUtils.formatDateForDisplay(bean.getDob(), "yyyy/MM/dd EEEE ")
							: ""));
			// The stored age is shown first; when a date of birth exists, CalculateAge below
			// replaces it with an age computed from that date.
			AgeValue age = bean.getAge();
			if (age != null) {
				vTxtDate.setText("" + age.getValue());
				vTxtLabel.setText("" + age.getTypeStr());
			}
			if (bean.getDob() != null) {
				vDob.setText(CommonUtils.formatDateForDisplay(bean.getDob(), "dd/MM/yyyy"));
				CalculateAge(bean.getDob());
			}

			// Values that are null or the literal text "null" are both skipped, so that word never
			// appears in the form.
			if (bean.getAddress() != null
					&& !bean.getAddress().equals("null")) {
				vAddress.setText(CommonUtils.emptyIfNull(bean.getAddress()));
			}

			if (bean.getEmail() != null && !bean.getEmail().equals("null")) {
				vEmail.setText(CommonUtils.emptyIfNull(bean.getEmail()));
			}

			if (bean.getContactNo() != null
					&& !bean.getContactNo().equals("null")) {
				vContactNo.setText(CommonUtils.emptyIfNull(bean.getContactNo()));
			}

			if (bean.getBloodGroup() != null
					&& !bean.getBloodGroup().equals("null")) {
				vBloodGroup.setText(CommonUtils.emptyIfNull(bean.getBloodGroup()));
			}

			vMale.setChecked("M".equals(sex));
			vfemale.setChecked("F".equals(sex));

			txtPatientName.requestFocus();
			if (bean.getAdharNo() != null) {
				aadharNo.setText("" + bean.getAdharNo());
			}
		}

		/**
		 * The id is read only after insertUpdatePatient returns, so any id it sets on the bean is
		 * the one passed to sync.
		 */
		private void addUpdatePatient(PatientBean bean) {

			getDbService().insertUpdatePatient(bean);

			getDbService().sync("patient", bean.getId());
		}

		/**
		 * Opens the first of the three chained dialogs. Picking a year stores it and opens the
		 * month dialog, which in turn opens the day dialog.
		 */
		private void selectYear(int txtViewId) {
			final List<Integer> lstYear = new ArrayList<Integer>();

			Calendar cal = Calendar.getInstance();
			String currentYear = CommonUtils.formatDateForDisplay(cal.getTime(), "yyyy");

			int Year = CommonUtils.toInt(currentYear);

			// The bound is exclusive, so for a current year Y the list holds 120 years, Y down to
			// Y-119, newest first.
			for (int i = Year; i > Year - 120; i--) {
				lstYear.add(i);
			}
			String[] labels = new String[lstYear.size()];
			// Stays -1, meaning no row is preselected, unless the bean already has a date whose
			// year is in the list.
			int checked = -1;

			String bYear = null;
			if (this.bean.getDob() != null) {
				bYear = CommonUtils.formatDateForDisplay(this.bean.getDob(), "yyyy");
			}

			for (int i = 0; i < lstYear.size(); i++) {
				labels[i] = "" + lstYear.get(i);

				if ((bYear != null)
						&& bYear.equals("" + lstYear.get(i))) {
					checked = i;
				}
			}

			AlertDialog dlg = new AlertDialog.Builder(getActivity())
					.setTitle("Select Year")
					.setSingleChoiceItems(labels, checked,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
									birthYear = lstYear.get(which);
									selectMonth();

									TextView vlable = (TextView) getView()
											.findViewById(R.id.lblDob);
									vlable.setVisibility(View.VISIBLE);

								}
							})
					.create();
			dlg.show();
		}

		/**
		 * When the birth year is the current year, only the months up to the current one are
		 * offered. For example, "MM" of 05 gives Month 5, and the loop yields ids 0 to 4, January
		 * to May. Other years list all twelve months. The names are long month names in the
		 * default locale.
		 */
		final void selectMonth() {

			final List<IdValue> lstMonth = new ArrayList<IdValue>();

			Calendar cal = Calendar.getInstance();

			String currentYear = CommonUtils.formatDateForDisplay(cal.getTime(), "yyyy");

			int Year = CommonUtils.toInt(currentYear);

			String currentMonth = CommonUtils.formatDateForDisplay(cal.getTime(), "MM");

			int Month = CommonUtils.toInt(currentMonth);

			if (Year != birthYear) {
				for (int i = 0; i < 12; i++) {
					cal.set(Calendar.MONTH, i);
					IdValue idv = new IdValue(i,
							cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
									Locale.getDefault()));
					lstMonth.add(idv);
				}
			} else {
				for (int i = 0; i < Month; i++) {
					cal.set(Calendar.MONTH, i);
					IdValue idv = new IdValue(i,
							cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
									Locale.getDefault()));
					lstMonth.add(idv);
				}
			}

			String[] labels = new String[lstMonth.size()];

			int checked = -1;

			String bMonth = null;

			if (this.bean.getDob() != null) {
				bMonth = CommonUtils.formatDateForDisplay(this.bean.getDob(), "MM");
			}
			for (int i = 0; i < lstMonth.size(); i++) {
				labels[i] = lstMonth.get(i).getValue();
				// The stored month is one-based text, so one is subtracted before comparing it
				// with the zero-based ids.
				if ((bMonth != null)
						&& CommonUtils.toInt(bMonth).intValue() - 1 == lstMonth.get(i)
								.getId()) {
					checked = i;
				}
			}

			AlertDialog dlg = new AlertDialog.Builder(getActivity())
					.setTitle("Select Month")
					.setSingleChoiceItems(
							labels, checked, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
									birthMonth = lstMonth.get(which).getId();
									selectDay();

								}
							})
					.create();
			dlg.show();
		}

		/**
		 * The day count follows birthMonth. Months 0, 2, 4, 6, 7, 9 and 11 get 31 days, and months
		 * 3, 5, 8 and 10 get 30. February gets 29 days whenever birthYear is divisible by 4,
		 * otherwise 28. The four blocks below cover every month from 0 to 11 once, so exactly one
		 * fills the list.
		 */
		final void selectDay() {

			final List<IdValue> lstday = new ArrayList<IdValue>();

			Calendar cal = Calendar.getInstance();
			String currentYear = CommonUtils.formatDateForDisplay(cal.getTime(), "yyyy");

			int Year = CommonUtils.toInt(currentYear);

			String currentMonth = CommonUtils.formatDateForDisplay(cal.getTime(), "MM");

			cal.getActualMaximum(Calendar.MONTH);

			// Made zero-based so it can be compared directly with birthMonth.
			int Month = CommonUtils.toInt(currentMonth) - 1;

			String currentDay = CommonUtils.formatDateForDisplay(cal.getTime(), "dd");

			int Day = CommonUtils.toInt(currentDay);

			if (birthMonth == 0 || birthMonth == 2 || birthMonth == 4
					|| birthMonth == 6 || birthMonth == 7 || birthMonth == 9
					|| birthMonth == 11) {
				// If the birth year and month are the current ones, only days up to today are
				// offered. Example: in the current month with "dd" of 09, the days listed are 1 to
				// 9.
				if (Year != birthYear || Month != birthMonth) {
					for (int i = 0; i < 31; i++) {
						IdValue idv = new IdValue(i + 1, "" + (i + 1));
						lstday.add(idv);
					}
				} else {
					for (int i = 0; i < Day; i++) {
						IdValue idv = new IdValue(i + 1, "" + (i + 1));
						lstday.add(idv);
					}
				}
			}
			if (birthMonth == 3 || birthMonth == 5 || birthMonth == 8
					|| birthMonth == 10) {
				if (Year != birthYear || Month != birthMonth) {
					for (int i = 0; i < 30; i++) {
						IdValue idv = new IdValue(i + 1, "" + (i + 1));
						lstday.add(idv);
					}
				} else {
					for (int i = 0; i < Day; i++) {
						IdValue idv = new IdValue(i + 1, "" + (i + 1));
						lstday.add(idv);
					}
				}
			}
			if (birthYear % 4 == 0 && birthMonth == 1) {
				if (Year != birthYear || Month != birthMonth) {
					for (int i = 0; i < 29; i++) {
						IdValue idv = new IdValue(i + 1, "" + (i + 1));
						lstday.add(idv);
					}
				} else {
					for (int i = 0; i < Day; i++) {
						IdValue idv = new IdValue(i + 1, "" + (i + 1));
						lstday.add(idv);
					}
				}
			}
			if (birthYear % 4 != 0 && birthMonth == 1) {
				if (Year != birthYear || Month != birthMonth) {
					for (int i = 0; i < 28; i++) {
						IdValue idv = new IdValue(i + 1, "" + (i + 1));
						lstday.add(idv);
					}
				} else {
					for (int i = 0; i < Day; i++) {
						IdValue idv = new IdValue(i + 1, "" + (i + 1));
						lstday.add(idv);
					}
				}
			}

			String[] labels = new String[lstday.size()];
			int checked = -1;
			String bday = null;
			if (this.bean.getDob() != null) {
				bday = CommonUtils.formatDateForDisplay(this.bean.getDob(), "dd");
			}

			for (int i = 0; i < lstday.size(); i++) {
				labels[i] = lstday.get(i).getValue();
				if ((bday != null)
						&& CommonUtils.toInt(bday).intValue() == lstday.get(i).getId()) {
					checked = i;
				}
			}

			// A picked day completes the date. The bean's date of birth is then set from the three
			// fields with a zero-based month, shown as dd/MM/yyyy and turned into an age, and the
			// clear button appears.
			new AlertDialog.Builder(getActivity())
					.setTitle("Select Day")
					.setSingleChoiceItems(
							labels, checked, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
									birthDay = lstday.get(which).getId();
									bean.setDob(birthYear, birthMonth, birthDay);

									TextView vDob = (TextView) getView()
											.findViewById(R.id.txtDOB);

									TextView vlable = (TextView) getView()
											.findViewById(R.id.lblDob);
									vlable.setVisibility(View.VISIBLE);
									vDob.setText(CommonUtils.formatDateForDisplay(
											bean.getDob(), "dd/MM/yyyy"));
									CalculateAge(bean.getDob());

									ImageButton im = (ImageButton) getView()
											.findViewById(
													R.id.calc_clear_txt_Prise);
									im.setVisibility(View.VISIBLE);
								}
							})
					.create().show();
		}

		/**
		 * Splits the date into year, zero-based month and day for CommonUtils.getAge, then shows
		 * the value and its unit label and stores the age text in the bean. The age box is
		 * disabled so a typed age cannot compete with the date; the clear button re-enables it.
		 */
		final void CalculateAge(Date dt) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);

			TextView vTxtDate = (TextView) getView()
					.findViewById(R.id.txtPatientAge);
			TextView vTxtLabel = (TextView) getView()
					.findViewById(R.id.lblDob);
			AgeValue age = CommonUtils.getAge(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

			vTxtDate.setText("" + age.getValue());
			vTxtLabel.setVisibility(View.VISIBLE);
			vTxtLabel.setText("" + age.getTypeStr());
			this.bean.setPatientAge(age.toString());

			vTxtDate.setEnabled(false);
		}

		/**
		 * Shows the bean's current date of birth through the activity-aware formatter; the year,
		 * month and day arguments are not read.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar.getInstance();

			TextView vDob = (TextView) getView().findViewById(R.id.txtDOB);
			vDob.setText(CommonUtils.formatDateForDisplay(getActivity(), this.bean.getDob()));
		}

		/**
		 * Layout inflated for this fragment; every widget id looked up here must exist in it.
		 */
		@Override
		protected int getResourceId() {
			return R.layout.patient_full;
		}

		public PatientEditActivity getMyActivity() {
			return (PatientEditActivity) getActivity();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.menu_add_patient, menu);
			super.onCreateOptionsMenu(menu, inflater);

		}

		/**
		 * The fromPresc flag is checked before fromAppointment, so it wins when both are set. Each
		 * branch saves before it finishes the activity. The method returns true for every menu
		 * item, including ones it does not handle.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Saving happens only after validation passes. With no arguments, the patient list
			// path is taken.
			if (item.getItemId() == R.id.menuActionAdd) {
				if (validateAndSave()) {
					String action = "PatientSave";
					// Falls back to an empty bundle, so with no arguments both flags read false.
					Bundle args = getArguments() != null ? getArguments()
							: new Bundle();
					if (args != null) {
						boolean presc = args.getBoolean("fromPresc",
								false);
						boolean appointment = args.getBoolean(
								"fromAppointment", false);
						if (presc == true) {
							addUpdatePatient(this.bean);

							// Only this branch passes the saved patient's id on to the next
							// screen.
							Intent intentC = new Intent(getMyActivity(),
									PrescriptionActivity.class);
							intentC.putExtra("pId", this.bean.getId());

							getMyActivity().overridePendingTransition(
									R.anim.pull_in_left, R.anim.push_out_right);
							getMyActivity().finish();
							startActivity(intentC);

						} else if (appointment == true) {

							addUpdatePatient(this.bean);

							Intent intentB = new Intent(getMyActivity(),
									AddPatientAppointmentActivity.class);

							getMyActivity().overridePendingTransition(
									R.anim.pull_in_left, R.anim.push_out_right);
							getMyActivity().finish();
							startActivity(intentB);
						} else {

							// This branch saves, shows the toast and finishes, which returns to
							// whichever screen lies underneath.
							addUpdatePatient(this.bean);
							@SuppressWarnings("unused")
							Intent intent = new Intent(getMyActivity(),
									PatientListActivity.class)
											.putExtra("action", action);

							getMyActivity().overridePendingTransition(
									R.anim.pull_in_left, R.anim.push_out_right);
							Toast.makeText(getActivity(),
									"Patient Information saved",
									Toast.LENGTH_LONG).show();
							getMyActivity().finish();

						}

					}
				}
			}
			return true;
		}

		@Override
		public void onResume() {
			super.onResume();

			// The root view must be focusable and focused to receive key events, and the listener
			// is installed again on every resume.
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();

			getView().setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Acts only when the back key is released. "APPOINTMENT" opens the appointment
					// screen before finishing; the other pages just finish. Returning true
					// consumes the key, and any other key returns false so it is handled normally.
					if (event.getAction() == KeyEvent.ACTION_UP
							&& keyCode == KeyEvent.KEYCODE_BACK) {

						if (page.equals("PRESCRIPTION")) {
							@SuppressWarnings("unused")
							Intent intent = new Intent(getMyActivity(),
									PrescriptionActivity.class);

							getMyActivity().finish();

						} else if (page.equals("APPOINTMENT")) {

							Intent i = new Intent(getMyActivity(),
									AddPatientAppointmentActivity.class);

							startActivity(i);

							getMyActivity().finish();
						} else {

							@SuppressWarnings("unused")
							Intent intent = new Intent(getMyActivity(),
									PatientListActivity.class);

							getMyActivity().finish();
						}

						return true;
					}
					return false;
				}
			});
		}
	}
}
