/*
 * Shows and saves the record of the patient currently selected on the main screen. load takes that
 * patient, or a blank one, and reuses the bound record when its patient detail equals it.
 * Otherwise it starts PatientRecordAsyncLoadTask, which reads the stored record off the main
 * thread or builds a dated empty one, then sets it on the fragment and refreshes. getCurrentBean
 * creates a record on demand so callers get a bean instead of null, and saveData writes it only
 * when notes exist.
 */
package com.garvitro.rxtab.fragement;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientRecordBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemGroup;
import com.garvitro.rxtab.view.ItemViewFactory;
import com.garvitro.rxtab.view.PatientReportFactory;

import java.util.Calendar;

public class PatientRecordFragment extends Itemfragment<PatientRecordBean> implements
		View.OnClickListener, View.OnLongClickListener {

	public void load() {
		PatientBean patientBean;
		if (this.getMain().getPatient() != null) {
			patientBean = this.getMain().getPatient();
		} else {
			patientBean = new PatientBean();
		}

		// The database is queried only when the record's patient differs from the selected one;
		// otherwise the existing record is rebound to the views.
		if (this.getCurrentBean() != null
				&& this.getCurrentBean().getPatientDetail() != null
				&& this.getCurrentBean().getPatientDetail()
						.equals(patientBean)) {
			rebind();
		} else {
			new PatientRecordAsyncLoadTask(this, patientBean,
					true).execute();
		}
	}

	public void onPatientChange(PatientBean bean) {
		load();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		return v;
	}

	@Override
	protected void checkAndNavigate(int id) {

	}

	/**
	 * An id that is null or not positive, as for a patient not yet saved, disables editing.
	 */
	public boolean isEditable() {
		boolean edit = this.getCurrentBean() != null
				&& this.getCurrentBean().getPatientDetail() != null
				&& this.getCurrentBean().getPatientDetail().getId() != null
				&& this.getCurrentBean().getPatientDetail().getId() > 0;
		return edit;
	}

	public void saveData() {
		// A record with no prescription notes is not written, so an empty record does not reach
		// the database.
		if (this.getCurrentBean() != null
				&& !this.getCurrentBean().getPrescNotes().isEmpty())
			this.getDbService().insertUpdatePatientRecord(this.getCurrentBean());
	}

	@Override
	protected boolean shouldAdd(PrescItem itm) {
		// Only items visible by default and belonging to group R or PR get a view on this screen.
		return itm.isDefaultVisible()
				&& (PrescItemGroup.R.equals(itm.getGroup()) || PrescItemGroup.PR
						.equals(itm.getGroup()));
	}

	@Override
	protected ItemViewFactory<PatientRecordBean> createFactory() {
		return new PatientReportFactory(this);
	}

	@Override
	protected void onDataChange(PatientRecordBean bean) {
	}

	public PatientRecordBean getCurrentBean() {
		// Creating the record here means isEditable and saveData work on a fresh record stamped
		// with the current time instead of failing on null.
		if (super.getCurrentBean() == null) {
			this.setCurrentBean(createNew());
		}
		return super.getCurrentBean();
	}

	public PatientRecordBean createNew() {
		PatientRecordBean record = new PatientRecordBean();
		Calendar c = Calendar.getInstance();
		record.setRecordDate(c.getTime());
		record.setRecordTime(c.getTime());
		return record;
	}

	public int getPosition() {
		return 2;
	}

	public static class PatientRecordAsyncLoadTask extends
			AsyncTask<Void, Void, PatientRecordBean> {

		ProgressDialog dlg;
		boolean isShowing;
		PatientRecordFragment fragment;
		PatientBean patient;
		Throwable exception;

		public PatientRecordAsyncLoadTask(PatientRecordFragment fragment,
				PatientBean patient, boolean isShowing) {
			super();
			this.fragment = fragment;
			this.patient = patient;
			this.isShowing = isShowing;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// load always passes true, so a progress dialog covers every load started there.
			if (this.isShowing) {
				this.dlg = new ProgressDialog(fragment.getMain());
				this.dlg.show();
			}
		}

		@Override
		protected PatientRecordBean doInBackground(Void... params) {
			PatientRecordBean bean = null;
			try {
				// A patient without an id cannot have a stored record, so the query is skipped and
				// a new dated record tied to this patient is built.
				if (patient.getId() != null) {
					PasDbService dbService = fragment.getDbService();
					bean = dbService.findPatientRecord(patient.getId());
				}
				if (bean == null) {
					bean = new PatientRecordBean();
					Calendar c = Calendar.getInstance();
					bean.setRecordDate(c.getTime());
					bean.setRecordTime(c.getTime());

					bean.setPatientDetail(this.patient);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				// The error is kept for onPostExecute, which runs on the UI thread and can show a
				// dialog.
				this.exception = t;
			}
			return bean;
		}

		@Override
		protected void onPostExecute(PatientRecordBean result) {
			super.onPostExecute(result);
			if (this.dlg != null) {
				this.dlg.dismiss();
			}
			// On failure this may set null, and the next getCurrentBean call then replaces it with
			// a new record.
			this.fragment.setCurrentBean(result);
			if (this.exception != null) {
				AbstractDialog.showError(this.fragment.getActivity(), "Error",
						this.exception.getMessage());
			} else {
				fragment.refresh();
			}
		}

	}
}
