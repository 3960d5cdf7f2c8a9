/*
 * Shows and edits the patient section of a prescription: a read-only summary built by
 * patientDetail and an edit form copied to and from the PatientBean held by the fragment's current
 * PrescriptionBean. Editing attaches auto-complete adapters for patient names and saved addresses,
 * and cleanUpEditView closes their cursors. Picking a patient from the name drop-down or the
 * PatientSelector dialog reloads it by id, puts it on the prescription and main screen, and may
 * replace the prescription with that patient's existing one for the visit date after merging the
 * current medicines and notes into it. validateAndSave copies the form into the bean, requires
 * name, sex and age, and writes the patient through the fragment's database service. check()
 * creates an empty PatientBean where it is called, so the edit and save paths never see a null
 * patient.
 */
package com.garvitro.rxtab.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvitro.android.app.App;
import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.CursorPopUp;
import com.garvitro.rxtab.dialog.PatientSelector;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.fragement.PrescItemfragment;
import com.garvitro.rxtab.model.FreeTextType;
import com.garvitro.rxtab.model.NotesBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.util.general.AgeValue;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.Calendar;

/**
 * Patient section of the prescription screen, with a collapsed summary and an edit form; it also
 * receives date-picker callbacks as a DatePickerDialog.OnDateSetListener.
 */
public class PatientView extends TwoViewPrecItem<PrescriptionBean> implements DatePickerDialog.OnDateSetListener {

	/**
	 * init runs after the superclass constructor because it uses getNormalView() and registers
	 * this view as the click listener for the search and clear buttons.
	 */
	public PatientView(PrescItemfragment context, View view, PrescItem tag) {
		super(context, view, tag);
		init(context, view);
	}

	@Override
	protected View createEditView() {
		// The form is inflated without a parent. Preferences hide the blood group and email
		// fields, and the blood group field only gets a click listener when it is shown.
		View view = LayoutInflater.from(getContext().getActivity()).inflate(
				R.layout.patient, null);
		if (!CommonUtils.getBooleanPreference(getContext().getActivity(),
				R.string.pref_patient_show_blood_group)) {
			view.findViewById(R.id.txtBloodGroup).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.txtBloodGroup).setOnClickListener(this);
		}
		if (!CommonUtils.getBooleanPreference(getContext().getActivity(),
				R.string.pref_patient_show_email)) {
			view.findViewById(R.id.txtEmail).setVisibility(View.GONE);
		} 
		view.findViewById(R.id.txtDateType).setOnClickListener(this);
		view.findViewById(R.id.txtDOB).setOnClickListener(this);
		view.findViewById(R.id.btnDobClear).setOnClickListener(this);
		return view;
	}

	@Override
	protected void onNormal() {
		super.onNormal();
		bindNormalView(getContext().getCurrentBean());
	}

	public void onAdd() {
		// In any state other than 1, the fragment is asked to handle the tap as a view click; in
		// state 1 focus just moves to the patient field.
		if (getState() != 1) {
			getContext().onViewClick(getTag(), false);
		} else {
			getEditView().findViewById(R.id.txtPatient).requestFocus();
		}
	}

	@Override
	protected void cleanUpEditView(View editView) {
		super.cleanUpEditView(editView);
		AutoCompleteTextView txtName = (AutoCompleteTextView) editView
				.findViewById(R.id.txtName);
		// Each adapter's cursor is closed before the adapter is detached, so the drop-down queries
		// opened in onEdit don't stay open after editing ends.
		SearchAdapter<PasDbService> adapter = (SearchAdapter<PasDbService>) txtName.getAdapter();
		if (adapter != null && adapter.getCursor() != null) {
			adapter.getCursor().close();
		}
		txtName.setAdapter((SearchAdapter<?>) null);

		AutoCompleteTextView txtAddress = (AutoCompleteTextView) editView
				.findViewById(R.id.txtAddress);
		SearchAdapter<PasDbService> adapter1 = (SearchAdapter<PasDbService>) txtAddress.getAdapter();
		if (adapter1 != null && adapter1.getCursor() != null) {
			adapter1.getCursor().close();
		}
		txtAddress.setAdapter((SearchAdapter<?>) null);

	}

	/**
	 * Shows the clear button and locks the age and unit inputs while a date of birth is set; the
	 * DOB decides the age, so both can't be edited at once. Does nothing if the prescription has
	 * no patient.
	 */
	private void manageDob() {
		View btnClear = getView().findViewById(R.id.btnDobClear);
		TextView vDate = (TextView) getView().findViewById(R.id.txtAge);
		TextView vDateType = (TextView) getView().findViewById(R.id.txtDateType);
		if (getContext().getCurrentBean().getPatientDetail() != null) {
			TextView vTxt = (TextView) getView()
					.findViewById(R.id.txtDOB);
			vTxt.setText(CommonUtils.formatDateForDisplay(getContext()
					.getActivity(), getContext().getCurrentBean()
					.getPatientDetail().getDob()));
			boolean isDobSelected = getContext().getCurrentBean()
					.getPatientDetail().getDob() != null;
			btnClear.setVisibility(isDobSelected ? View.VISIBLE : View.GONE);
			vDateType.setEnabled(!isDobSelected);
			vDate.setEnabled(!isDobSelected);
		}
	}

	/**
	 * Search is offered only for a patient without an id (not yet stored), and clear only once a
	 * stored patient is chosen. Both buttons are hidden when the prescription isn't editable.
	 */
	private void managePatientControl() {
		View btnSearch = getView().findViewById(R.id.search);
		View btnClear = getView().findViewById(R.id.btnClear);
		if (!getContext().isEditable()) {
			btnSearch.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
		} else {
			PatientBean bean = getContext().getCurrentBean().getPatientDetail();
			if (bean.getId() == null) {
				btnSearch.setVisibility(View.VISIBLE);
				btnClear.setVisibility(View.GONE);
			} else {
				btnSearch.setVisibility(View.GONE);
				btnClear.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The argument is not used; the visit-history section, if the fragment has one, is rebound
	 * from the current prescription.
	 */
	private void updateLastVisit(PatientBean patientDetail) {
		VisitHistoryView vhView = (VisitHistoryView) getContext().getContainer(
				getContext().getItem(PrescItemType.VH));
		if (vhView != null) {
			vhView.bind(getContext().getCurrentBean());
		}
	}

	@Override
	protected void bindNormalView(PrescriptionBean bean) {
		TextView txt = (TextView) getNormalView();
		updateLastVisit(bean.getPatientDetail());
		txt.setText(patientDetail(getContext().getActivity(), getContext()
				.getCurrentBean().getPatientDetail()));
		managePatientControl();
	}

	/**
	 * Builds one HTML string and converts it with Html.fromHtml. The order is reg no, upper-cased
	 * name (app locale), then age and sex joined as "<age> /<sex>", or just one of them if the
	 * other is missing. A line break follows, then DOB and blood group, with address, contact
	 * number and email each on a new line. A null patient gives an empty result.
	 */
	public static Spanned patientDetail(Context context, PatientBean pat) {
		StringBuilder patient = new StringBuilder();
		if (pat != null) {
			if (pat.getId() != null) {
				patient.append("Reg No:").append(pat.getId());
				PrescriptionViewHelper.addSpace(patient, 2);
			}
			if (!CommonUtils.isEmpty(pat.getName())) {
				patient.append(pat.getName().toUpperCase(App.getAppLocale()));
				PrescriptionViewHelper.addSpace(patient, 3);
			}
			String patAgeSex = "";
			if (pat.getAge() != null) {
				patAgeSex = pat.getAge().toString();
			}
			if (!TextUtils.isEmpty(pat.getSex())) {
				if (!patAgeSex.isEmpty()) {
					patAgeSex = patAgeSex + " /";
				}
				patAgeSex = patAgeSex + pat.getSex();
			}
			patient.append(patAgeSex);
			PrescriptionViewHelper.addLine(patient);
			if (pat.getDob() != null) {
				patient.append("Birth Date:").append(
						CommonUtils.formatDateForDisplay(context, pat.getDob()));
				PrescriptionViewHelper.addSpace(patient, 3);
			}
			if (!TextUtils.isEmpty(pat.getBloodGroup())) {
				patient.append("Blood Group: ").append(pat.getBloodGroup());
				PrescriptionViewHelper.addSpace(patient, 3);

			}
			if (!TextUtils.isEmpty(pat.getAddress())) {
				PrescriptionViewHelper.addLine(patient);
				patient.append(pat.getAddress() );
				PrescriptionViewHelper.addSpace(patient, 3);
			}
			if (!TextUtils.isEmpty(pat.getContactNo())) {
				PrescriptionViewHelper.addLine(patient);
				patient.append(pat.getContactNo());
				PrescriptionViewHelper.addSpace(patient, 3);
			}
			if (!TextUtils.isEmpty(pat.getEmail())) {
				PrescriptionViewHelper.addLine(patient);
				patient.append(pat.getEmail());
			}
			

		}
		return Html.fromHtml(patient.toString());
	}

	/**
	 * Lazily creates an empty PatientBean so the edit, bind and save paths can dereference
	 * getPatientDetail() safely.
	 */
	private void check() {
		if (getContext().getCurrentBean().getPatientDetail() == null) {
			getContext().getCurrentBean()
					.setPatientDetail(new PatientBean());
		}
	}
	
	@Override
	protected void onEdit() {
		// check() must run before bindEditView, which reads the patient's fields without a null
		// test.
		super.onEdit();
		check();
		PrescriptionBean presc = getContext().getCurrentBean();
		bindEditView(presc);
		
		AutoCompleteTextView txtName = (AutoCompleteTextView) getEditView()
				.findViewById(R.id.txtName);
		// Name suggestions come from getPatientSqlParam, and the chosen row is shown in the field
		// via getPatientCtoS.
		SearchAdapter adapter = new SearchAdapter<>(
				getContext().getMain(), android.R.layout.simple_dropdown_item_1line,
				null, new String[] { "name" },
				new int[] { android.R.id.text1 },getSqlParam());
		
		adapter.setCursorToStringConverter(getCursorToStringConvertor());
		txtName.setAdapter(adapter);
		adapter.setCursorToStringConverter(getCursorToStringConvertor());
		txtName.setAdapter(adapter);

		AutoCompleteTextView txtAddress = (AutoCompleteTextView) getEditView()
				.findViewById(R.id.txtAddress);
		// Address suggestions query free-text entries of type ADDRESS, filtered by a text_lbl LIKE
		// clause; the converter puts column 2 of the chosen row into the field.
		SearchAdapter.SqlParam addressParam = new SearchAdapter.SqlParam(PasDbService.parseQuery(SQLs.sel_free_text, new String[]{""+FreeTextType.ADDRESS.getId()}), " And text_lbl like ? "," text_lbl ");
		
		SearchAdapter addressAdapter = new SearchAdapter<>(
				getContext().getMain(), android.R.layout.simple_dropdown_item_1line,
				null, new String[] { "text_lbl" },
				new int[] { android.R.id.text1 },addressParam);
		addressAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
			 return cursor.getString(2);
			}
			});
		txtAddress.setAdapter(addressAdapter);

		// Puts the caret after any existing name, focuses the field and opens the keyboard, since
		// hideKeyBoardOnShow keeps the view from doing it.
		txtName.setSelection(CommonUtils.getString(txtName).length());
		txtName.requestFocus();
		getContext().getMain().showKeyBoard(txtName);
		txtName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Column 0 of a suggestion row is the patient id, which is reloaded from the
				// database in onSelect(int).
				Cursor rs = (Cursor) parent.getItemAtPosition(position);
				PatientView.this.onSelect(rs.getInt(0));
			}

		});
		 
	}

	private void hideKeyBoard() {
		getContext().getMain().hideSoftKeyboard();
	}

	@Override
	public void onClick(View v) {
		// Pop-up actions hide the keyboard first so it doesn't cover them. The clear button resets
		// the patient and then rebinds the whole view from the current prescription.
		switch (v.getId()) {
		case R.id.search:
			hideKeyBoard();
			openSearch();
			break;
		case R.id.txtBloodGroup:
			hideKeyBoard();
			showBloodGroupMenu((TextView) v);
			break;
		case R.id.txtDateType:
			hideKeyBoard();
			showDateTypeMenu((TextView) v);
			break;
		case R.id.txtDOB:
			hideKeyBoard();
			showCalendar();
			break;
		case R.id.btnDobClear:
			clearDob();
			break;
		case R.id.btnClear:
			clear();
			bind(getContext().getCurrentBean());
			break;
		default:
			super.onClick(v);
			break;
		}

	}

	private void clearDob() {
		// Resets the DOB through setDob(0, 0, 0) and then refreshes the DOB text, clear button and
		// age inputs.
		getContext().getCurrentBean().getPatientDetail().setDob(0, 0, 0);
		manageDob();
	}

	private void openSearch() {
		// A patient chosen in the dialog goes through the same id-based onSelect path as the name
		// drop-down; cancelling changes nothing.
		final PatientSelector selector = new PatientSelector(getContext()
				.getAppActivity(), this);
		selector.show(new CursorPopUp.PopupListner<PatientBean>() {

			@Override
			public void onSelect(PatientBean ob, DialogInterface.OnDismissListener dismissListner) {
				PatientView.this.onSelect(ob.getId().intValue());
			}

			@Override
			public void onCancel() {
			}

		});

	}

	private void showCalendar() {
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
	 
	}

	@Override
	public void disable() {
		// Hides the search and clear buttons whatever patient is set, beyond what the superclass
		// disables.
		super.disable();
		getView().findViewById(R.id.search).setVisibility(View.GONE);
		getView().findViewById(R.id.btnClear).setVisibility(View.GONE);
	}

	private void init(Itemfragment<PrescriptionBean> context, View view) {
		// Adds the patient header row to the header container at full width and wraps its height,
		// and makes links in the summary text clickable.
		LinearLayout container = (LinearLayout) view
				.findViewById(R.id.headerContainer);
		View addItems = LayoutInflater.from(context.getActivity()).inflate(
				R.layout.patient_list_item, null);
		container.addView(addItems, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.findViewById(R.id.search).setOnClickListener(this);
		view.findViewById(R.id.btnClear).setOnClickListener(this);
		TextView txt = (TextView) getNormalView();
		txt.setMovementMethod(LinkMovementMethod.getInstance());
	 

	}

	private void showDateTypeMenu(TextView txtDateType) {

	}

	private void showBloodGroupMenu(TextView txtBloodGroup) {
	 
	}

	@Override
	protected boolean validateAndSave(boolean silent) {
		// check() and bindModel run first, so the checks below see the values currently in the
		// form.
		check();
		PatientBean bean = getContext().getCurrentBean().getPatientDetail();
		bindModel(bean);
		// A new patient with nothing entered is accepted without saving, so a prescription can be
		// kept with no patient.
		if ((bean.getId()) == null && bean.isEmpty()) {
			return true;
		}
		// Every missing field adds its own line, so one dialog lists all the problems. In silent
		// mode no dialog is shown but false is still returned, and nothing is saved.
		StringBuilder builder = new StringBuilder();
		if (TextUtils.isEmpty(bean.getName())) {
			builder.append("Name Missing \n");
		}
		if (TextUtils.isEmpty(bean.getSex())) {
			builder.append("gender Missing \n");
		}
		if (bean.getAge() == null) {
			builder.append("Age Missing \n");
		}
		if (builder.length() > 0) {
			if (!silent) { 
			AbstractDialog.showError(getContext().getMain(),"Invalid Information",builder.toString()); 
			}
			return false;
		}
		addUpdatePatient(bean);
		return true;
	}

	/**
	 * Copies the form into the bean. Sex is "M" or "F" from the radio buttons, or null when
	 * neither is checked.
	 */
	protected void bindModel(PatientBean bean) {
		View parent = getEditView();
		EditText txtPatientName = (EditText) parent.findViewById(R.id.txtName);
		TextView vDate = (TextView) parent.findViewById(R.id.txtAge);
		TextView vDateType = (TextView) parent.findViewById(R.id.txtDateType);
		EditText vAddress = (EditText) parent.findViewById(R.id.txtAddress);
		RadioButton vMale = (RadioButton) parent.findViewById(R.id.rbMale);
		RadioButton vfemale = (RadioButton) parent.findViewById(R.id.rbFemale);
		TextView vBloodGroup = (TextView) parent.findViewById(R.id.txtBloodGroup);
		EditText vEmail = (EditText) parent.findViewById(R.id.txtEmail);
		EditText vContactNo = (EditText) parent.findViewById(R.id.txtContactNo);
		String sex= null; 
		if (vMale.isChecked()) {
			sex = "M";
		} else if (vfemale.isChecked()) {
			sex = "F";
		} 
		bean.setSex(sex);
		bean.setAddress(CommonUtils.getString(vAddress));
		bean.setBloodGroup(CommonUtils.getString(vBloodGroup));
		bean.setContactNo(CommonUtils.getString(vContactNo));
		bean.setEmail(CommonUtils.getString(vEmail));
		
		// Without a date of birth, derive the birth year/month/day from the entered age
		if(bean.getDob()==null){
			bean.setBirthYear(null);
			bean.setBirthMonth(null);
			bean.setBirthDay(null);
			// The calendar starts at now and moves back by the age, and only fields as fine as the
			// unit are stored. Example: age 5 with unit "Mo" in March moves back to October of the
			// previous year, storing month 9 (Calendar.MONTH is zero-based) and that year, with
			// day left null. A unit not starting with Y, M or D, or an age that isn't a number,
			// leaves all three birth fields null.
			Calendar c = Calendar.getInstance();
			Integer ageValue = CommonUtils.asInt(vDate);
			String dateType = CommonUtils.getString(vDateType);
			if(dateType.startsWith("Y") && ageValue!= null){
				c.add(Calendar.YEAR, ageValue*-1);
				bean.setBirthYear(c.get(Calendar.YEAR));
			}else if(dateType.startsWith("M") && ageValue!= null){
				c.add(Calendar.MONTH, ageValue*-1);
				bean.setBirthMonth(c.get(Calendar.MONTH));
				bean.setBirthYear(c.get(Calendar.YEAR));
			}else if(dateType.startsWith("D") && ageValue!= null){
				c.add(Calendar.DAY_OF_YEAR, ageValue*-1);
				bean.setBirthDay(c.get(Calendar.DATE));
				bean.setBirthMonth(c.get(Calendar.MONTH));
				bean.setBirthYear(c.get(Calendar.YEAR));
			}
		}
		
		// The name is upper-cased with the default locale, while the summary uses
		// App.getAppLocale().
		bean.setName(CommonUtils.getString(txtPatientName).toUpperCase());
		bean.setSex(sex);
		 
	}

	@Override
	public void bind(PrescriptionBean bean) {
		// After the superclass binds, check() ensures the prescription holds a PatientBean, e.g.
		// after onSelect was given null.
		super.bind(bean);
		check();
	}    
	@Override
	protected void bindEditView(PrescriptionBean bean) {
		
		// Fills the form from the prescription's patient. The radio group is cleared before the
		// buttons are set, so a patient with no sex shows neither checked.
		View parent = getEditView();
		EditText txtPatientName = (EditText) parent.findViewById(R.id.txtName);  
		TextView vDob = (TextView) parent.findViewById(R.id.txtDOB);
		TextView vDateType = (TextView) parent.findViewById(R.id.txtDateType); 
		TextView vTxtDate = (TextView) parent
				.findViewById(R.id.txtAge);
		EditText vAddress = (EditText) parent.findViewById(R.id.txtAddress);
		RadioButton vMale = (RadioButton) parent.findViewById(R.id.rbMale);
		RadioButton vfemale = (RadioButton) parent.findViewById(R.id.rbFemale);
		TextView vBloodGroup = (TextView) parent.findViewById(R.id.txtBloodGroup);
		RadioGroup rgSex = (RadioGroup) parent.findViewById(R.id.rgp_Sex);
		EditText vEmail = (EditText) parent.findViewById(R.id.txtEmail);
		EditText vContactNo = (EditText) parent.findViewById(R.id.txtContactNo);
		rgSex.clearCheck();
		PatientBean patient = bean.getPatientDetail(); 
		String sex = CommonUtils.emptyIfNull(patient.getSex());
		txtPatientName.setText(CommonUtils.emptyIfNull(patient.getName())); 
		String dob = "";
		if(patient.getDob() != null){
			dob = CommonUtils.formatDateForDisplay(getContext().getActivity(), patient.getDob());
			}
		vDob.setText(dob);
		AgeValue age = patient.getAge();
		// Without an age the unit shows "Yr" and the value is empty, which bindModel then reads as
		// a year-based age.
		if(age != null){
			vDateType.setText(age.getTypeStr());
			vTxtDate.setText(""+age.getValue());
		}else{
			vDateType.setText("Yr");
			vTxtDate.setText("");
		}
		
		// The DOB clear button is found through getView(), as in manageDob, not through the edit
		// view.
		View btnClear = getView().findViewById(R.id.btnDobClear);
		
		// A set DOB locks the age inputs and shows the clear button, matching manageDob, which
		// runs again at the end.
		if(patient.getDob() != null){
			vDateType.setEnabled(false);
			vTxtDate.setEnabled(false);
			vDob.setText(CommonUtils.formatDateForDisplay(getContext().getActivity(), patient.getDob()));
			btnClear.setVisibility(View.VISIBLE);
		}else{
			vDateType.setEnabled(true);
			vTxtDate.setEnabled(true);
			btnClear.setVisibility(View.GONE);	
		}
		
		vAddress.setText(CommonUtils.emptyIfNull(patient.getAddress()));
		vEmail.setText(CommonUtils.emptyIfNull(patient.getEmail()));
		vContactNo.setText(CommonUtils.emptyIfNull(patient.getContactNo())); 
		vBloodGroup.setText(CommonUtils.emptyIfNull(patient.getBloodGroup())); 
		vMale.setChecked("M".equals(sex));
		vfemale.setChecked("F".equals(sex));
		manageDob();	
	}  
	 
	/**
	 * Writes the patient first, then sets the same object on the prescription and on the main
	 * screen.
	 */
	private void addUpdatePatient(PatientBean patient) {
		getContext().getDbService().insertUpdatePatient(patient);
		getContext().getCurrentBean().setPatientDetail(patient);
		getContext().getMain().setPatient(patient);
	}

	public SearchAdapter.SqlParam getSqlParam() {
		return	getPatientSqlParam();
	}
	
	/**
	 * Matches names starting with the typed text or a patient id equal to it. Typing "12" binds
	 * "12%" and "12", so both names beginning with 12 and patient 12 appear.
	 */
	public static SearchAdapter.SqlParam getPatientSqlParam() {
		return new SearchAdapter.SqlParam(SQLs.sel_patient_search," And (name like ? OR _id=?) "," name ",new SearchAdapter.QueryParamBuilder() {
			
			@Override
			public String[] build(SearchAdapter.SqlParam inst, CharSequence constraint) {
				
				return new String[]{constraint + "%",constraint.toString()};
			}
		});
	}

	public SimpleCursorAdapter.CursorToStringConverter getCursorToStringConvertor() {
		return getPatientCtoS();
	} 

	/**
	 * The suggestion text is columns 1 and 2 joined by two spaces, then the age computed by
	 * CommonUtils.getAge from the year, month and day values in columns 3, 4 and 5. A missing age
	 * becomes empty text.
	 */
	public static SimpleCursorAdapter.CursorToStringConverter getPatientCtoS() {
		SimpleCursorAdapter.CursorToStringConverter binder = new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor rs) {
				Integer age = DbMapper.getInt(rs, 3);
				Integer month = DbMapper.getInt(rs, 4);
				Integer day = DbMapper.getInt(rs, 5);
				AgeValue ageVal = CommonUtils.getAge(age, month, day);
				return rs.getString(1) + "  " +rs.getString(2)+"  "+ CommonUtils.emptyIfNull(ageVal);
			}
		};
		return binder;
	}

	
	private void onSelect(final int patientId) {
		// Loads the full patient by id, since the drop-down row and dialog bean are only used for
		// the id.
		PatientBean patient = getContext().getDbService().findPatientById(patientId);
		onSelect(patient);
	}
	
	public void onSelect(PatientBean patient) {
		// Sets the patient on the main screen and the prescription and redraws the summary before
		// checking for an existing prescription for the visit date.
		getContext().getMain().setPatient(patient);
		getContext().getMain().hideSoftKeyboard();
		getContext().getCurrentBean().setPatientDetail(patient);
 
		bindNormalView(getContext().getCurrentBean());
		// Merge the current medicines and notes into today's existing prescription, if any
		if (patient != null) {
			PrescriptionBean current = getContext().getCurrentBean();
			PrescriptionBean bean = getContext().getDbService()
					.findTodaysPrescriptionByPatientId(patient.getId(),
							current.getVisitDate());
			if (bean != null) {
				// Medicines are appended, and notes for the same item are joined with " , ": an
				// existing "fever" plus a current "cough" becomes "fever , cough".
				for (PrescMedicine med : current.getPrescMedicines()) {
					bean.addMedicine(med);
				}
				for (NotesBean note : current.getPrescNotes()) {
					NotesBean presNote = bean.getNote(note.getItem());
					String strNote = "";
					if (presNote != null) {
						strNote = presNote.getNotes() + " , ";

					}
					strNote += note.getNotes();
					bean.addPrescNotes(note.getItem(), strNote);
				}
				// The merged prescription replaces the current one and the fragment refreshes;
				// returning here skips onStateChange(0).
				getContext().setCurrentBean(bean);
				getContext().refresh();
				return;
			}
		}
			 
		// Without a matching prescription, the view switches to state 0.
		super.onStateChange(0);
	}

	@Override
	public void clear() { 
		// Replaces the patient with an empty one and drops the visit history, then updates the
		// search/clear buttons and tells the main screen about the empty patient.
		getContext().getCurrentBean().setPatientDetail(new PatientBean());
		getContext().getCurrentBean().setVisitHistory(null);
		managePatientControl();
		getContext().getMain().setPatient(getContext().getCurrentBean().getPatientDetail());
	}
	@Override
	public boolean hideKeyBoardOnShow() {
		return false;
	}
}
