/*
 * Shows and edits one prescription record at a time for the current patient, and handles new,
 * delete, previous/next, print, preview and receipt actions from the options menu. Records are
 * loaded off the main thread by PrescAsyncLoadTask, which installs the result as the current bean
 * and calls refresh. Refresh stores the bean's id in the app as the prescription number, which
 * onActivityCreated and load read back to reopen the same record. Saving goes through saveData or,
 * in the background, PrescUpdate. Both skip beans without a patient id, beans that need no update,
 * and empty beans with status 0.
 */
package com.garvitro.rxtab.fragement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.app.DbUpdateTask;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.export.PrescriptionBuilder;
import com.garvitro.rxtab.export.ReceiptBuilder;
import com.garvitro.rxtab.export.ReportBuilder;
import com.garvitro.rxtab.model.NotesBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemGroup;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.model.PrescNotesBean;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.PrintParam;
import com.garvitro.rxtab.model.ReceiptBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.view.ItemViewFactory;
import com.garvitro.rxtab.view.PrecViewFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class PrescItemfragment extends Itemfragment<PrescriptionBean> implements View.OnClickListener,
		View.OnLongClickListener {

	@Override
	protected boolean shouldAdd(PrescItem item) {
		boolean added = false;
		if (item.isDefaultVisible()) {
			if (PrescItemType.FS.equals(item.getItemType())) {
				added = getDbService().doesServiceConfigured();
			} else if (PrescItemGroup.P.equals(item.getGroup())
					|| PrescItemGroup.PR.equals(item.getGroup())) {
				added = true;
			}
		}
		return added;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// A blank bean is installed before the async load starts, so code that reads
		// getCurrentBean during the load does not see null.
		setCurrentBean(createNew());
		new PrescAsyncLoadTask(this, getMain().getPatient(), getMain()
				.getPasApp().getPrescNo(), true).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.presc_actions, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		getMain().hideSoftKeyboard();
		Log.i("RxTab", "Menu Clicked -- " + item.getItemId());
		// onViewClick(null, false) gates every menu action. When it returns false nothing is saved
		// and the method returns false, leaving the item unhandled.
		if (!onViewClick(null, false)) {
			Log.i("RxTab", "Menu Clicked and returung  ");
		} else {
			saveData();
			// Actions run only if the superclass did not consume the item. Unknown ids fall to
			// default, which asks the superclass again and returns its answer.
			if (!super.onOptionsItemSelected(item)) {
				switch (item.getItemId()) {
				case R.id.action_new:
					create();
					break;
				case R.id.action_print:
					Log.i("RxTab", "Print Menu Clicked");
					printWithOption();
					break;
				case R.id.action_back:
					previous();
					break;
				case R.id.action_next:
					next();
					break;
				case R.id.action_receipt:
					onReceipt(getCurrentBean());
					break;
				case R.id.action_delete:
					// New beans get an id from createNew before they are ever saved. A non-null id
					// alone does not mean a stored record, so the database lookup decides whether
					// there is anything to delete.
					if (getCurrentBean().getId() != null
							&& loadPrescriptionBean(getCurrentBean().getId()) != null) {
						AbstractDialog.showConfirm(getMain(), "Confirmation",
								"Delete current prescription record ?",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog,
											final int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											// The id is read before the delete so its neighbouring
											// ids can be looked up while the record still exists.
											int id = getCurrentBean().getId();
											Integer nextId = getDbService().getNextPrescId(id);
											Integer prevId = getDbService().getPrevPrescId(id);
											getDbService().deletePrescription(
													getCurrentBean().getId());
											// try the next record, then the previous one, then an empty one
											if (nextId != null && nextId > 0) {
												new PrescAsyncLoadTask(PrescItemfragment.this, null, nextId, true).execute();
											} else if (prevId != null && prevId > 0) {
												new PrescAsyncLoadTask(PrescItemfragment.this, null, prevId, true).execute();
											} else {
												navigate(0);
											}
											break;
										}
									}
								});
					} else {
						create();
					}
					break;
				default:
					return super.onOptionsItemSelected(item);
				}
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void create() {
		super.create();
		setCurrentBean(createNew());
		if (getMain().getPatient() != null) {
			getCurrentBean().setPatientDetail(getMain().getPatient());
			refresh();
		} else {
			onViewClick(getItem(PrescItemType.P), false);
		}
	}

	/**
	 * The sign of counter picks the move. Zero loads with an empty PatientBean and id -1, so no
	 * record is fetched by id. A positive value moves to the next stored id and a negative one to
	 * the previous. When there is no neighbour (null or not above 0), the current record stays on
	 * screen.
	 */
	private void navigate(int counter) {
		if (counter == 0) {
			new PrescAsyncLoadTask(this, new PatientBean(), -1, true).execute();
		} else if (counter > 0) {
			Integer id = getDbService().getNextPrescId(
					getCurrentBean().getId());
			if (id != null && id > 0) {
				new PrescAsyncLoadTask(this, null, id, true).execute();
			}
		} else {
			Integer id = getDbService().getPrevPrescId(
					getCurrentBean().getId());
			if (id != null && id > 0) {
				new PrescAsyncLoadTask(this, null, id, true).execute();
			}
		}
	}

	@Override
	protected void checkAndNavigate(int counter) {
		// A non-empty bean without a patient id cannot be saved. The user is asked whether to
		// leave it; answering yes navigates without calling saveData, so the entry is dropped.
		String errorMsg = null;
		PrescriptionBean bean = getCurrentBean();
		if (!bean.isEmpty()) {
			if (bean.getPatientDetail() == null
					|| bean.getPatientDetail().getId() == null) {
				errorMsg = "Missing patient information";
			}
		}
		if (errorMsg != null) {
			final int counterToNavigate = counter;
			AbstractDialog.showConfirm(getMain(), "Incomplete Prescription",
					errorMsg + "\n Prescription will not be saved ! \n Continue ?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								navigate(counterToNavigate);
								break;
							}
						}
					});
		} else {
			saveData();
			navigate(counter);
		}
	}

	public void handWrite() {
	}

	public PrescriptionBean loadPrescriptionBean(int id) {
		// Ids of 0 or less return null without touching the database.
		return id > 0 ? getDbService().findPrescriptionById(id) : null;
	}

	@Override
	public void refresh() {
		// Recording the id here lets a later onActivityCreated or load reopen this prescription.
		getMain().getPasApp().setPrescNo(getCurrentBean().getId());
		super.refresh();
		// A bean still lacking a patient id sends the user straight to the patient item after
		// every refresh.
		if (getCurrentBean().getPatientDetail() == null
				|| getCurrentBean().getPatientDetail().getId() == null) {
			onViewClick(getItem(PrescItemType.P), false);
		}
	}

	public void printWithOption() {
		saveData();
		Log.i("RxTab", "printWithOption");
		// Printing happens only on response 1. check passes 1 when the bean is empty or has a
		// patient, and passes 0 when the user goes to the patient item instead.
		CallBack callBack = new CallBack() {
			@Override
			public void execute(int response) {
				if (response == 1) {
					// Print settings are built fresh on each print from the stored note history
					// and the current bean.
					printPrescription(PrintParam.createDefault(getMain(), getDbService().loadPrescNoteItemsHistory(), getCurrentBean()));
				}
			}
		};
		// check shows the missing-patient error dialog instead of printing.
		check(callBack, true);
		getMain().hideSoftKeyboard();
	}

	public void printPrescription(PrintParam printSetting) {
		if (RxTabApp.checkExternalFileStorage(getMain())) {
			// Each run overwrites the same prescription.pdf in the app directory, so only the
			// latest output is kept.
			File pdfFile = new File(RxTabApp.getPasDir(), "prescription.pdf");
			try {
				// Paper width and height from the print settings are given in inches and converted
				// by ReportBuilder.fromInch for the PDF page.
				PDFContext pdfContext = new PDFContext(RxTabApp.getTempDir(),
						new FileOutputStream(pdfFile),
						ReportBuilder.fromInch(printSetting.getPaperWidth()),
						ReportBuilder.fromInch(printSetting.getPaperHeight()));
				new PrescriptionBuilder(pdfContext, getMain(), printSetting)
						.buildPdf(getCurrentBean());
			} catch (Exception e) {
				Log.e(getClass().getName(), "Fail to Generate PDF", e);
				AbstractDialog.showError(getMain(), "Error",
						"Fail to Generate PDF \n" + e);
				return;
			}
			// File existence is checked after building, because a failed write may leave no file
			// without raising an exception.
			if (pdfFile.exists()) {
				getMain().sendPdfPrintRequest(pdfFile);
			} else {
				AbstractDialog
						.showError(
								getMain(),
								"Error",
								"Unable to Print. check external drive has enough space to generate PDF file");
			}
		}
	}

	/**
	 * Builds the same PDF as printPrescription into the same file, but opens it in an external
	 * viewer instead of sending a print request.
	 */
	public void previewPrescription(PrintParam printSetting) {
		if (RxTabApp.checkExternalFileStorage(getMain())) {
			File pdfFile = new File(RxTabApp.getPasDir(), "prescription.pdf");
			try {
				PDFContext pdfContext = new PDFContext(RxTabApp.getTempDir(),
						new FileOutputStream(pdfFile),
						ReportBuilder.fromInch(printSetting.getPaperWidth()),
						ReportBuilder.fromInch(printSetting.getPaperHeight()));
				new PrescriptionBuilder(pdfContext, getMain(), printSetting)
						.buildPdf(getCurrentBean());
			} catch (Exception e) {
				Log.e(getClass().getName(), "Fail to Generate PDF", e);
				AbstractDialog.showError(getMain(), "Error",
						"Fail to Generate PDF \n" + e);
				return;
			}
			if (pdfFile.exists()) {
				Uri path = Uri.fromFile(pdfFile);
				Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(path, "application/pdf");
				pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					// Request code 2 identifies this viewer launch. If no installed app handles
					// application/pdf, ActivityNotFoundException is caught and reported.
					this.startActivityForResult(pdfIntent, 2);
				} catch (ActivityNotFoundException e) {
					AbstractDialog.showError(getMain(), "Error",
							"No Application available to view pdf");
				}
			} else {
				AbstractDialog.showError(getMain(), "Error",
						"File not Generated.Ensure Sd cad has enough space");
			}
		}
	}

	@Override
	public void saveData() {
		// Returns early for a null bean, a missing patient or patient id, a bean not flagged for
		// update, or an empty bean with status 0. Only otherwise is the record written
		// synchronously.
		PrescriptionBean dataBean = getCurrentBean();
		if (dataBean == null || dataBean.getPatientDetail() == null
				|| dataBean.getPatientDetail().getId() == null || !dataBean.isRequireUpdate() || (dataBean.getStatus()==0 && dataBean.isEmpty())) {
			return;
		}
		// Clears the edit flag before the write.
		edit = false;
		getDbService().insertUpdatePrescription(dataBean);
	}

	@Override
	protected void saveDataInBackGround() {
		// Uses the same guard as saveData, but runs the write in a PrescUpdate task so the caller
		// does not wait for the database.
		PrescriptionBean dataBean = getCurrentBean();
		if (dataBean == null || dataBean.getPatientDetail() == null
				|| dataBean.getPatientDetail().getId() == null
				|| !dataBean.isRequireUpdate() || (dataBean.getStatus()==0 && dataBean.isEmpty())) {
			return;
		}
		new PrescUpdate(getActivity(), getCurrentBean()).execute();
	}

	private PrescItem findItem(String lbl) {
		// Returns the first item whose label matches ignoring case, for example "notes" matches
		// "Notes", or null when none does.
		for (PrescItem p : getPrescItemList()) {
			if (p.getLbl().equalsIgnoreCase(lbl)) {
				return p;
			}
		}
		return null;
	}

	public void onReceipt(PrescriptionBean prescBean) {
		// A receipt needs a reference whose fees are non-zero after intValue. A fee below 1, such
		// as 0.5, counts as zero here and is refused.
		if (prescBean.getReference() != null
				&& prescBean.getReference().getFees().intValue() != 0) {
			if (prescBean.getPatientDetail() != null
					&& prescBean.getPatientDetail().getId() != null) {
				// Receipts are keyed by prescription id. An existing receipt is reused, and only a
				// missing one is created from the fees, visit date, patient and services, then
				// stored.
				ReceiptBean bean = getDbService().findReceiptByRefId(
						prescBean.getId());
				if (bean == null) {
					bean = new ReceiptBean();
					bean.setAmount(prescBean.getReference().getFees());
					bean.setReceiptDate(prescBean.getVisitDate());
					bean.setPatientId(prescBean.getPatientDetail().getId());
					bean.setPatientName(prescBean.getPatientDetail().getName());
					bean.setService(prescBean.getReference().getServices());
					bean.setRefId(prescBean.getId());
					getDbService().insertUpdateReceipt(bean);

				}
				// The patient name is copied onto the receipt each time, so a renamed patient
				// prints correctly even on an older receipt. This copy is not written back to the
				// database.
				bean.setPatientName(prescBean.getPatientDetail().getName());
				File pdfFile = new File(RxTabApp.getPasDir(), "receipt.pdf");
				try {
					// Receipts use a fixed page size instead of the print settings, and overwrite
					// receipt.pdf on each run.
					PDFContext context = new PDFContext(RxTabApp.getTempDir(),
							new FileOutputStream(pdfFile), 595, 842);

					new ReceiptBuilder(context, getMain()).buildPdf(prescBean,
							bean);
				} catch (Exception e) {
					Log.e(getClass().getName(), "Fail to Generate PDF", e);
					AbstractDialog.showError(getActivity(), "Error",
							"Fail to Generate PDF \n" + e);
					return;
				}
				if (pdfFile.exists()) {
					getMain().sendPdfPrintRequest(pdfFile);
				} else {
					AbstractDialog
							.showError(
									getActivity(),
									"Error",
									"Unable to Print. check external drive has enough space to generate PDF file");
				}

			} else {
				AbstractDialog.showError(getMain(), "No Patient",
						"Patient information is required");
			}
		} else {
			AbstractDialog.showError(getMain(), "No Fees",
					"Sorry Receipt required some amount");
		}
	}

	/**
	 * Runs callBack at once with 1 unless the bean is non-empty and has no patient id. In that
	 * case a dialog is shown: the positive button continues with 1, and the negative button opens
	 * the patient item and passes 0. The error flag only selects an error dialog instead of a
	 * confirm dialog; the listener is the same.
	 */
	private void check(CallBack callBack, boolean error) {
		PrescriptionBean bean = getCurrentBean();
		if (!bean.isEmpty()) {
			if (bean.getPatientDetail() == null
					|| bean.getPatientDetail().getId() == null) {
				DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE: {
							dialog.dismiss();
							callBack.execute(1);
							break;
						}
						case DialogInterface.BUTTON_NEGATIVE: {
							dialog.dismiss();
							PrescItem p = getItem(PrescItemType.P);
							onViewClick(p, false);
							callBack.execute(0);
							break;
						}
						}
					}
				};
				if (!error) {
					AbstractDialog
							.showConfirm(
									getActivity(),
									"Incomplete Prescription",
									"Missing patient information \n Prescription will not be saved ! \n Continue ?",
									listner);
				} else {
					AbstractDialog
							.showError(
									getActivity(),
									"Incomplete Prescription",
									"Missing patient information \n ",
									listner);
				}
			} else {
				callBack.execute(1);
			}
		} else {
			callBack.execute(1);
		}
	}

	/**
	 * Receives the outcome of check: 1 to go on with the action, 0 when the user chose to fill in
	 * the patient instead.
	 */
	interface CallBack {
		public void execute(int response);
	}

	@Override
	protected ItemViewFactory<PrescriptionBean> createFactory() {
		return new PrecViewFactory(this);
	}

	@Override
	public void load() {
		// prescId stays null when a current bean already exists, so in that case the load is
		// driven by the patient alone.
		Integer prescId = null;
		PatientBean patient = null;
		if (getMain().getPatient() == null) {
			patient = new PatientBean();
		} else {
			patient = getMain().getPatient();
		}
		if (getCurrentBean() == null) {
			// On first load an intent extra "prescId" wins. The default of -1 means no extra, and
			// then the prescription number stored in the app is used.
			prescId = getActivity().getIntent().getIntExtra("prescId", -1);
			if (prescId == -1) {
				prescId = getMain().getPasApp().getPrescNo();
			}

		} else {
			// If the shown bean already belongs to this patient, the view is only redrawn and
			// nothing is reloaded.
			if (getCurrentBean().getPatientDetail().equals(patient)) {
				refresh();
				return;
			}
		}
		setCurrentBean(createNew());
		new PrescAsyncLoadTask(this, patient, prescId, true).execute();
	}

	@Override
	public void onPatientChange(PatientBean patient) {
		load();
	}

	/**
	 * Loads a prescription off the main thread and installs it in the fragment. It looks up by
	 * patient first, then by id, and falls back to a fresh bean.
	 */
	public static class PrescAsyncLoadTask extends
	AsyncTask<Void, Void, PrescriptionBean> {
		PrescItemfragment fragment;
		ProgressDialog dlg;
		/**
		 * Holds any Throwable from doInBackground for onPostExecute, which shows it instead of
		 * installing the result.
		 */
		Throwable exception;
		private PatientBean patient;
		private final boolean isShowing;
		private final Integer prescId;

		public PrescAsyncLoadTask(PrescItemfragment fragment,
				PatientBean patient, Integer prescId, boolean showProgressBar) {
			this.fragment = fragment;
			this.patient = patient;
			this.isShowing = showProgressBar;
			this.patient = patient;
			this.prescId = prescId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowing) {
				dlg = new ProgressDialog(fragment.getMain());
				dlg.show();
			}
		}

		@Override
		protected PrescriptionBean doInBackground(Void... params) {
			PrescriptionBean bean = null;
			try {
				PasDbService dbService = fragment.getDbService();
				// A patient with an id takes priority over prescId. That patient's prescription
				// for today is reused, or a new one is made for them. Without a patient id, a
				// positive prescId is looked up directly.
				if (patient != null && patient.getId() != null) {
					bean = dbService.findTodaysPrescriptionByPatientId(
							patient.getId(), Calendar.getInstance().getTime());
					if (bean == null) {
						bean = createNew();
						bean.setPatientDetail(patient);
					}
				} else if (prescId != null && prescId > 0) {
					bean = dbService.findPrescriptionById(prescId);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				exception = t;
			}
			// Runs after an exception too, so a bean is always returned. onPostExecute still
			// discards it when exception is set.
			if (bean == null) {
				bean = createNew();
			}
			return bean;
		}

		/**
		 * Mirrors the fragment's createNew, but attaches the task's own patient instead of the
		 * main screen's. It runs on the background thread, including the database calls for the
		 * next id and location name.
		 */
		public PrescriptionBean createNew() {
			int prescID = fragment.getDbService().selNextPrescriptionId();
			PrescriptionBean bean = new PrescriptionBean();
			bean.setId(prescID);
			Date today = Calendar.getInstance().getTime();
			bean.setVisitDate(today);
			bean.setVisitTime(CommonUtils.formatDateForDisplay(today, "HHmm"));
			bean.setPatientDetail(patient != null ? patient : new PatientBean());
			bean.setLocationId(fragment.getMain().getCurrentLocation());
			bean.setReference(new RefBean());
			bean.setLocationName(fragment.getMain()
					.getDbService()
					.findLocationById(fragment.getMain().getCurrentLocation())
					.getName());
			bean.setRequireUpdate(true);
			return bean;
		}

		@Override
		protected void onPostExecute(PrescriptionBean result) {
			super.onPostExecute(result);
			if (dlg != null) {
				dlg.dismiss();
			}
			// On failure the current bean, the main screen's patient and the stored prescription
			// number are all left unchanged.
			if (exception != null) {
				AbstractDialog.showError(fragment.getMain(), "Error",
						exception.getMessage());
			} else {
				if (fragment != null) {
					fragment.setCurrentBean(result);
					// The loaded bean's patient becomes the main screen's patient. refresh then
					// records the bean's id as the current prescription number.
					fragment.getMain().setPatient(
							result.getPatientDetail());
					fragment.refresh();
				}
			}
		}
	}

	public static class PrescUpdate extends DbUpdateTask {

		public PrescUpdate(final Activity activity,
				final PrescriptionBean bean) {
			super(activity);
			this.bean = bean;
		}

		private final PrescriptionBean bean;

		@Override
		protected void perform() {
			// requireUpdate is checked again when the task runs, since the bean may have changed
			// after it was queued.
			if (bean != null && bean.isRequireUpdate()) {
				getDbService().insertUpdatePrescription(bean);
			}
		}
	}

	@Override
	public PrescriptionBean createNew() {
		// The id is taken from the database's next prescription id when the bean is created,
		// before any save. Visit time is the hour and minute as "HHmm", for example 14:05 gives
		// "1405".
		int prescID = getMain().getDbService().selNextPrescriptionId();
		PrescriptionBean bean = new PrescriptionBean();
		bean.setId(prescID);
		Date today = Calendar.getInstance().getTime();
		bean.setVisitDate(today);
		bean.setVisitTime(CommonUtils.formatDateForDisplay(today, "HHmm"));
		bean.setPatientDetail(getMain().getPatient() != null ? getMain()
				.getPatient() : new PatientBean());
		bean.setLocationId(getMain().getCurrentLocation());
		bean.setReference(new RefBean());
		bean.setLocationName(getMain()
				.getDbService()
				.findLocationById(getMain().getCurrentLocation())
				.getName());
		// Flagged for update so saveData and PrescUpdate will write it once it has a patient id
		// and content.
		bean.setRequireUpdate(true);
		return bean;
	}

	@Override
	public void onDataChange(PrescriptionBean bean) {
		// Collects the ids of the bean's notes. A shown item that is not visible by default keeps
		// its view only while a note with its id exists.
		Collection<PrescNotesBean> notes = bean.getPrescNotes();
		List<Integer> itemsIds = new ArrayList<Integer>();
		if (notes != null) {
			for (NotesBean n : notes) {
				itemsIds.add(n.getId());
			}
		}
		// Items to drop are gathered first and removed after the loop, so the child map's key set
		// is not changed while it is being iterated.
		List<PrescItem> removed = new ArrayList<PrescItem>();
		for (PrescItem itm : getChildMap().keySet()) {
			if (!itemsIds.contains(itm.getId()) && !itm.isDefaultVisible()) {
				removed.add(itm);
			}
		}
		for (PrescItem r : removed) {
			removeView(r);
		}
	}

	@Override
	public int getPosition() {
		return 1;
	}
}
