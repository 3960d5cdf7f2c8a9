/*
 * Presents a no-title dialog of patient actions over the prescription screen and carries each one
 * out: opening a new prescription, the patient editor or the history screen while closing the
 * current activity; picking a gallery image into a new attachment file; setting a follow-up date;
 * and choosing a treatment plan whose services go to a selection fragment. getAppContext casts the
 * host to PrescriptionActivity, so the dialog must be shown from that activity. onStart loads the
 * patient into PatBean, which the follow-up picker later updates and saves. The ref and services
 * fields collect chosen services and their fee total for the current prescription bean.
 */
package com.garvitro.rxtab.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvitro.android.fragment.OnDataChange;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.HistoryActivity;
import com.garvitro.rxtab.activity.PatientEditActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.adapter.PrescriptionViewAdapter;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PlanServicesBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.model.TreatmentPlanBean;
import com.garvitro.rxtab.util.file.FileHelper;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrescOptionDialogFragment extends DialogFragment implements
		OnClickListener {

	LinearLayout layoption;
	private AbstractActivity activity;
	private OnDataChange dataChangeListner;
	private int patientId;
	PatientBean PatBean;
	
	private Context mContext;
	PasDbService dbService;
	private String path;
	private PrescriptionViewAdapter mAdapter;
	private final static int CAPTURE = 2;
	private static int RESULT_LOAD_IMAGE = 1;

	Bitmap thumbnail = null;

	/**
	 * ref and services live as long as the fragment, so each copyRx call appends to the same
	 * services list, while fees counts only that call's selection. Example: picking values 100 and
	 * 50, then 30 in a later call, leaves three entries in services and fees of 30.
	 */
	RefBean ref = new RefBean();
	List<FeesDetail> services = new ArrayList<FeesDetail>();

	/**
	 * The values go only into fields, not an arguments bundle, so a fragment re-created by the
	 * system starts with patientId 0 and no activity or listener, and init then works with a blank
	 * PatientBean.
	 */
	public static PrescOptionDialogFragment createInstance(int pId,
			AbstractActivity activity, OnDataChange listner) {
		PrescOptionDialogFragment sft = new PrescOptionDialogFragment();
		sft.activity = activity;
		sft.dataChangeListner = listner;
		sft.patientId = pId;
		return sft;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes first.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setContentView(R.layout.presc_option_dialog);
		View view = inflater.inflate(R.layout.presc_option_dialog, container);
		getDialog().setCanceledOnTouchOutside(true);
		layoption = (LinearLayout) view.findViewById(
				R.id.layDialogOption);
		// The root layout takes clicks that miss a button, and onClick dismisses the dialog for
		// them.
		layoption.setOnClickListener(this);
		view.findViewById(R.id.btnPatientAdd).setOnClickListener(this);
		view.findViewById(R.id.btnPatientEdit).setOnClickListener(this);
		view.findViewById(R.id.btnMedHistory).setOnClickListener(this);
		view.findViewById(R.id.btnAttach).setOnClickListener(this);
		view.findViewById(R.id.btnDialogFollowUp).setOnClickListener(this);
		view.findViewById(R.id.btnTreatmentPlan).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Running init in onStart re-reads the patient and refreshes the follow-up label each time
		// the dialog becomes visible.
		init();
	}

	/**
	 * Only ids above zero are looked up; zero, a negative id or an id with no record leaves a new
	 * PatientBean, so bindView never gets null.
	 */
	private void init() {
		if (patientId > 0)
			PatBean = getAppContext().getDbService().findPatientById(patientId);
		if (PatBean == null)
			PatBean = new PatientBean();
		bindView(PatBean);
	}

	protected void bindView(PatientBean bean) {
		Button vDob = (Button) getView().findViewById(R.id.btnDialogFollowUp);
		if (bean.getFolloup() != null) {
			vDob.setText("Follow Up "
					+ CommonUtils.formatDateForDisplay(getAppContext(),
							bean.getFolloup()));
		}
	}

	private void addUpdatePatient(PatientBean bean) {
		getAppContext().getDbService().insertUpdatePatient(bean);
		getAppContext().getDbService().sync("patient", bean.getId());
	}

	/**
	 * Casts the host activity; a host of another type throws ClassCastException, and getActivity()
	 * is null before attach.
	 */
	public PrescriptionActivity getAppContext() {
		return (PrescriptionActivity) getActivity();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layDialogOption:
			getDialog().dismiss();
			break;
		case R.id.btnTreatmentPlan:
			openTemplates();
			getDialog().dismiss();
			break;
		case R.id.btnPatientAdd:
			// Starts a fresh PrescriptionActivity with no patient id and finishes the current one,
			// so the new screen replaces it; the override call sets the slide animation for this
			// switch.
			Intent intent = new Intent(getAppContext(),
					PrescriptionActivity.class);
			startActivity(intent);
			getAppContext().overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
			getAppContext().finish();
			break;
		case R.id.btnPatientEdit:
			Intent intentEdit = new Intent(getAppContext(),
					PatientEditActivity.class);
			intentEdit.putExtra("pId", patientId);
			startActivity(intentEdit);
			getAppContext().overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
			getAppContext().finish();
			break;
		case R.id.btnMedHistory:
			Intent intentHistory = new Intent(getAppContext(),
					HistoryActivity.class);
			intentHistory.putExtra("pId", patientId);
			startActivity(intentHistory);
			getAppContext().overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
			getAppContext().finish();
			break;
		// Creates an empty file named from the current time as the gallery reads it, e.g.
		// "attch_261217093000.jpg" (yyMMddHHmmss), in the patient's attachment directory. The path is handed to
		// the activity because the result comes back to the activity with request code
		// RESULT_LOAD_IMAGE (1), not to this fragment.
		case R.id.btnAttach:
			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			String fileName = FileHelper.attachmentName() + ".jpg";
			File file = new File(RxTabApp.getAttachmentDir(getAppContext(),
					patientId), fileName);
			try {
				file.createNewFile();
			} catch (Exception e) {
				AbstractDialog.showError(getAppContext(), "Error",
						"Error while creating image file \n"
								+ file.getAbsolutePath() + e);
				// If the file cannot be created, an error dialog is shown and the picker is not
				// started, leaving path unchanged.
				break;
			}
			path = file.getAbsolutePath();
			pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			getAppContext().setPath(path);
			getAppContext().startActivityForResult(pickIntent,
					RESULT_LOAD_IMAGE);
			break;
		case R.id.btnDialogFollowUp:
			// A follow-up date needs a patient on the current prescription bean; without one only
			// a toast appears.
			if (getAppContext().getCurrentBean().getPatientDetail() == null) {
				Toast.makeText(getAppContext(), "Please select a patient",
						Toast.LENGTH_SHORT).show();
				break;
			}
			onFollowUpSelect();
			break;
		}
	}

	// For Treatment Plan
	private void openTemplates() {
		// Loads every stored plan; with none, only a toast shows. Otherwise the adapter shows one
		// row per plan and is given the dialog so it can set the title and close the list after a
		// plan is chosen.
		List<TreatmentPlanBean> lst = getAppContext().getDbService()
				.selTreatementPlan();
		if (lst.isEmpty()) {
			Toast.makeText(getAppContext(), "No Favourite found",
					Toast.LENGTH_LONG).show();
		} else {
			TreatmentAdapter adapter = new TreatmentAdapter(this,
					getAppContext(), R.layout.list_item_delete,
					android.R.id.text1, lst);
			String[] strs = toStringArray(lst);
			AlertDialog dlg = new AlertDialog.Builder(getAppContext())
					.setAdapter(adapter, null).setItems(strs, null).create();
			adapter.setDialog(dlg);
			dlg.show();
		}
	}

	/**
	 * Calls toString on each element in list order; an empty list gives an empty array.
	 */
	private static String[] toStringArray(List<?> lst) {
		String[] strs = new String[lst.size()];
		for (int i = 0; i < lst.size(); i++) {
			strs[i] = lst.get(i).toString();
		}
		return strs;
	}

	/**
	 * List adapter for plan rows: each row's text and delete button carry their plan as a tag, so
	 * one click handler can tell which plan was touched.
	 */
	private class TreatmentAdapter extends
			ArrayAdapter<TreatmentPlanBean> implements OnClickListener {
		private final PrescOptionDialogFragment rxView;
		Context context;
		AlertDialog dialog;
		private final PrescriptionActivity prescriptionActivity;

		public void setDialog(AlertDialog dialog) {
			this.dialog = dialog;
			dialog.setTitle("Select Template");
		}

		public TreatmentAdapter(PrescOptionDialogFragment rxView,
				Context context, int delList, int textViewItem,
				List<TreatmentPlanBean> templates) {
			super(context, delList, textViewItem, templates);
			this.rxView = rxView;
			this.context = context;
			this.prescriptionActivity = rxView.getAppContext();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			TreatmentPlanBean tmpl = getItem(position);
			v.findViewById(R.id.btnDelete).setTag(tmpl);
			v.findViewById(android.R.id.text1).setTag(tmpl);
			v.findViewById(R.id.btnDelete).setOnClickListener(this);
			// The delete button is hidden on every row, so in use only the text view's click
			// reaches onClick.
			v.findViewById(R.id.btnDelete).setVisibility(View.GONE);
			v.findViewById(android.R.id.text1).setOnClickListener(this);
			return v;
		}

		@Override
		public void onClick(View v) {
			TreatmentPlanBean t = (TreatmentPlanBean) v.getTag();
			switch (v.getId()) {
			case R.id.btnDelete:
				AbstractDialog.showConfirm(rxView.getAppContext(),
						"Remove Favourite", "Remove " + t.getName(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				break;
			case android.R.id.text1:
				// The plan is read again by id from the database to get its services, the service
				// dialog opens, and then the plan list is dismissed.
				TreatmentPlanBean treatmentPlan = prescriptionActivity
						.getDBservices().findTreatementPlanById(t.getId());
				showPlanServiceDialog(treatmentPlan.getPlanServicesBean(),
						"Select Services", prescriptionActivity);
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		}
	}

	private void onFollowUpSelect() {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(getAppContext(),
				new DatePickerDialog.OnDateSetListener() {
					// This field initializer runs when the listener is built, that is when the
					// picker opens, not when a date is set.
					Button vDob = (Button) getView().findViewById(
							R.id.btnDialogFollowUp);

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Only the date fields are replaced, so the stored time keeps the current
						// time of day; DatePicker months start at 0 like Calendar.MONTH, so
						// picking 5 March passes 2 and sets March directly.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// The date is saved to the patient record, shown on the button, and copied
						// to the current bean's patient detail and to the prescription itself.
						PatBean.setFolloup(cal.getTime());
						addUpdatePatient(PatBean);
						vDob.setText("Follow Up "
								+ CommonUtils.formatDateForDisplay(
										getAppContext(), cal.getTime()));
						getAppContext().getCurrentBean().getPatientDetail()
								.setFolloup(cal.getTime());
						getAppContext().getCurrentBean().setFollowupDate(cal.getTime());
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dlg.setTitle("Select Report Date");
		Calendar.getInstance();
		dlg.show();
	}

	// Select Treatment
	private void showPlanServiceDialog(final List<PlanServicesBean> lst,
			String prompt,
			final PrescriptionActivity p) {
		// An empty service list shows a toast instead of the selection fragment.
		if (!lst.isEmpty()) {

			// Group services by name
			Map<String, List<PlanServicesBean>> map = new HashMap<String, List<PlanServicesBean>>();
			// Grouping runs before duplicates are removed, so the map keeps every row. Example:
			// rows (4, X-ray), (4, X-ray), (7, Scaling) give X-ray with two rows and Scaling with
			// one.
			for (PlanServicesBean r : lst) {
				List<PlanServicesBean> rxM = map.get(r.getServiceName());
				if (rxM == null) {
					rxM = new ArrayList<PlanServicesBean>();
				}
				rxM.add(r);
				map.put(r.getServiceName(), rxM);
			}

			// Removing duplicate values from List

			Set<Integer> set = new HashSet<Integer>();
			// Keeps the first row for each service id and removes later ones from the plan's own
			// list in place; the example above leaves the rows with ids 4 and 7.
			for (Iterator<PlanServicesBean> iter = lst.iterator(); iter
					.hasNext();) {
				PlanServicesBean pr = iter.next();
				if (!set.add(pr.getServiceId()))
					iter.remove();
			}

			List<String> lstStr = new ArrayList<String>();

			// making List of service names
			for (PlanServicesBean pr : lst) {
				lstStr.add(pr.getServiceName());
			}

			// One flag per remaining row, all false at first; index i matches lst.get(i) in
			// copyRx.
			final boolean[] selected = new boolean[lstStr.size()];
			// selection
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						copyRx(lst, selected);
						getAppContext().getCurrentBean().setReference(ref);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						break;
					}
				}
			};

			// creating Fragment and showing it
			final SelectPlanServiceFragment frg = SelectPlanServiceFragment
					.createInstance(map, activity, new OnDataChange() {
						@Override
						public void refresh() {
						}
					});

			p.showDialog(frg, "MSG");

		} else {
			Toast.makeText(p, "No Medicines Found",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * For each true flag a FeesDetail is built with null id and refId, and the row's value is
	 * added to fees through intValue. Example: flags [true, false, true] on values 100, 60 and 50
	 * add two entries and a total of 150.
	 */
	private void copyRx(List<PlanServicesBean> lst, boolean selected[]) {
		getAppContext().getCurrentBean();

		int fees = 0;

		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				PlanServicesBean pr = lst.get(i);
				FeesDetail prm = new FeesDetail();
				prm.setService(pr.getServiceName());
				prm.setServiceId(pr.getServiceId());
				prm.setFees(pr.getValue());
				fees = fees + pr.getValue().intValue();
				prm.setId(null);
				prm.setRefId(null);
				services.add(prm);
			}
		}

		// ref gets the whole services list, including entries from earlier calls, before it is set
		// on the current bean.
		ref.setBreakup(services);
		ref.setFees(fees);
		getAppContext().getCurrentBean().setReference(ref);
	}

}
