/*
 * Fills the database with generated prescriptions as a load test. On start it caches the largest
 * medicine and patient ids, the prescription items and all item templates. A background thread
 * then writes one prescription per randomly drawn patient, 100 per day for 600 consecutive days.
 * Each prescription gets up to six random medicines with fixed dosing. It also gets a complaint
 * note when a complaint item and a template for that item exist. The class runs as a service that
 * clients can bind through LocalBinder, and it starts its work from onStartCommand rather than
 * onHandleIntent.
 */
package com.garvitro.rxtab.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garvitro.android.db.mapper.IntMapper;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescNotesBean;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class LoadTestActivity extends AbstractService {
	Random random = new Random();
	Collection<PrescItem> items;
	private List<RxItemTmpl> lstTmpl;
	private int maxMedicineId, maxPatient;

	@SuppressLint("Instantiatable")
	public LoadTestActivity(String name) {
		super(name);
	}

	public LoadTestActivity() {
		super("LoadTestActivity");
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Binder that hands this service to local clients.
	 */
	public class LocalBinder extends Binder {
		LoadTestActivity getService() {
			return LoadTestActivity.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// These queries run on the thread that calls onStartCommand. Only the generation loop
		// moves to the new thread, and it reads the values cached here.
		maxMedicineId = getDbService()
				.executeSelectOne("Select MAX(_id) from medicine ",
						new String[] {}, new IntMapper());
		maxPatient = getDbService().executeSelectOne(
				"Select MAX(_id) from patient ", new String[] {},
				new IntMapper());
		items = getDbService().loadPrescItems();
		lstTmpl = new ArrayList<RxItemTmpl>(getDbService().selAllRxItemTmpl());
		new Thread(new Runnable() {

			@Override
			public void run() {
				startTest();
			}
		}).start();
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	private void startTest() {
		Calendar c = Calendar.getInstance();
		// Dates start 499 days back and advance one day per outer pass, so the 600 days end 100
		// days after today. The time of day stays the current one throughout.
		c.add(Calendar.DAY_OF_YEAR, -499);
		PrescItem itmComplain = null;
		for (PrescItem itm : items) {
			// The first item whose label begins with COMP, ignoring case, becomes the complaint
			// item. If there is none, no notes are added.
			if (itm.getLbl().toUpperCase().startsWith("COMP")) {
				itmComplain = itm;
				break;
			}
		}

		for (int i = 0; i < 600; i++) {
			Random rp = new Random();
			for (int j = 0; j < 100; j++) {
				PatientBean p = getPatient(rp);
				create(p, c.getTime(), getMedicineList(), getNote(itmComplain));
			}
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
	}

	private PatientBean getPatient(Random rp) {
		// nextInt needs maxPatient to be above zero.
		PatientBean bean = null;
		do {
			// nextInt(maxPatient) + 1 gives 1 to maxPatient. Draws repeat until an id matches a
			// patient.
			bean = getDbService().findPatientById(rp.nextInt(maxPatient) + 1);
		} while (bean == null);
		return bean;
	}

	private PrescNotesBean getNote(PrescItem itm) {
		PrescNotesBean b = null;
		if (itm != null && !lstTmpl.isEmpty()) {
			Random r = new Random();
			RxItemTmpl it = null;
			// The search starts at a random template, runs to the end and returns the first
			// template for the item. For example, with 5 templates and a start of 3, only indices
			// 3 and 4 are checked, so an earlier match is passed over and null is returned.
			for (int i = r.nextInt(lstTmpl.size()); i < lstTmpl.size(); i++) {
				for (int j = i; j < lstTmpl.size(); j++) {
					it = lstTmpl.get(j);
					if (it.getItemId().equals(itm.getId())) {
						b = new PrescNotesBean();
						b.setItem(itm);
						b.setNotes(it.getTemplate());
						return b;
					}
				}
			}
		}
		return b;
	}

	private List<MedicineBean> getMedicineList() {
		List<MedicineBean> lst = new ArrayList<MedicineBean>();
		MedicineBean bean = null;
		for (int i = 0; i < 6; i++) {
			// Each of the six slots draws an id and retries once if no medicine has it. The list
			// therefore holds zero to six medicines, possibly repeated.
			bean = getDbService().getMedicineById(random.nextInt(maxMedicineId) + 1);
			if (bean == null)
				bean = getDbService().getMedicineById(
						random.nextInt(maxMedicineId) + 1);
			if (bean != null) {
				lst.add(bean);
			}
		}
		return lst;
	}

	private void create(PatientBean p, Date visitDate,
			List<MedicineBean> lstMedicine, PrescNotesBean complain) {
		PrescMedicine prM = null;
		PrescriptionBean bean = createNew(p, visitDate);
		for (MedicineBean m : lstMedicine) {
			prM = new PrescMedicine();
			prM.setMedicine(m);
			prM.setDose("1");
			prM.setFreq("1-1-1");
			prM.setRemark("Before Meal");
			prM.setDuration(10);
			prM.setDurationType("D");
			// Runs after dose, frequency and duration are set, so RxViewHelper sees the finished
			// values.
			RxViewHelper.updateQty(this, prM);
			bean.addMedicine(prM);
		}
		if (complain != null)
			bean.getPrescNotes().add(complain);
		getDbService().insertUpdatePrescription(bean);
	}

	private PrescriptionBean createNew(PatientBean patient, Date visitDate) {
		// The id comes from the database before anything is inserted. Every prescription gets
		// location 1, a fee of 100, and the visit date's hour and minute formatted as HHmm.
		final int prescID = getDbService().selNextPrescriptionId();
		PrescriptionBean currentBean = new PrescriptionBean();
		currentBean.setId(prescID);
		currentBean.setVisitDate(visitDate);
		currentBean.setVisitTime(CommonUtils.formatDateForDisplay(visitDate,
				"HHmm"));
		currentBean.setPatientDetail(patient);
		currentBean.setLocationId(1);
		currentBean.setReference(new RefBean());
		currentBean.getReference().setFees(100);
		return currentBean;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
