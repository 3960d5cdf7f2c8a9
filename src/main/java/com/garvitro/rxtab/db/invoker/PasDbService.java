package com.garvitro.rxtab.db.invoker;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.android.db.mapper.IntMapper;
import com.garvitro.android.db.mapper.StringMapper;
import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.mapper.AccBalMapper;
import com.garvitro.rxtab.db.mapper.AccountMapper;
import com.garvitro.rxtab.db.mapper.ChartMapper;
import com.garvitro.rxtab.db.mapper.ChemistMapper;
import com.garvitro.rxtab.db.mapper.CodeValueMapper;
import com.garvitro.rxtab.db.mapper.CompanyMapper;
import com.garvitro.rxtab.db.mapper.ContactMapper;
import com.garvitro.rxtab.db.mapper.DoctorMapper;
import com.garvitro.rxtab.db.mapper.DocumentMapper;
import com.garvitro.rxtab.db.mapper.DoubleMapper;
import com.garvitro.rxtab.db.mapper.DuesMapper;
import com.garvitro.rxtab.db.mapper.FeesBreakupMapper;
import com.garvitro.rxtab.db.mapper.FreeTextMapper;
import com.garvitro.rxtab.db.mapper.IdValueMapper;
import com.garvitro.rxtab.db.mapper.LocationMapper;
import com.garvitro.rxtab.db.mapper.MedDefaultMapper;
import com.garvitro.rxtab.db.mapper.MedicineByTmplMapper;
import com.garvitro.rxtab.db.mapper.MedicineMapper;
import com.garvitro.rxtab.db.mapper.MedicineTmplMapper;
import com.garvitro.rxtab.db.mapper.NonAvailabilityMapper;
import com.garvitro.rxtab.db.mapper.PartySpecializationMapper;
import com.garvitro.rxtab.db.mapper.PatientAppointmentMapper;
import com.garvitro.rxtab.db.mapper.PatientMapper;
import com.garvitro.rxtab.db.mapper.PatientNoteDataMapper;
import com.garvitro.rxtab.db.mapper.PatientNotesMapper;
import com.garvitro.rxtab.db.mapper.PatientRecordIdMapper;
import com.garvitro.rxtab.db.mapper.PatientRecordMapper;
import com.garvitro.rxtab.db.mapper.PopupNotesMapper;
import com.garvitro.rxtab.db.mapper.PrescItemMapper;
import com.garvitro.rxtab.db.mapper.PrescMapper;
import com.garvitro.rxtab.db.mapper.PrescMedicineMapper;
import com.garvitro.rxtab.db.mapper.PrescNotesMapper;
import com.garvitro.rxtab.db.mapper.ReceiptMapper;
import com.garvitro.rxtab.db.mapper.RefMapper;
import com.garvitro.rxtab.db.mapper.RefSummaryMapper;
import com.garvitro.rxtab.db.mapper.RxFillerMapper;
import com.garvitro.rxtab.db.mapper.RxItemTmplMapper;
import com.garvitro.rxtab.db.mapper.RxTemplateMapper;
import com.garvitro.rxtab.db.mapper.RxTmplMapper;
import com.garvitro.rxtab.db.mapper.ServiceMapper;
import com.garvitro.rxtab.db.mapper.SpecializationMapper;
import com.garvitro.rxtab.db.mapper.SummaryMapper;
import com.garvitro.rxtab.db.mapper.TmpFillerMapper;
import com.garvitro.rxtab.db.mapper.TreatmentMedicineMapper;
import com.garvitro.rxtab.db.mapper.TreatmentNoteDataMapper;
import com.garvitro.rxtab.db.mapper.TreatmentPlanMapper;
import com.garvitro.rxtab.db.mapper.TrxMapper;
import com.garvitro.rxtab.db.mapper.UserMapper;
import com.garvitro.rxtab.db.mapper.VisitHoursMasterMapper;
import com.garvitro.rxtab.db.mapper.VisitsMapper;
import com.garvitro.rxtab.model.AccBalBean;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.model.ChemistBean;
import com.garvitro.rxtab.model.CodeValue;
import com.garvitro.rxtab.model.CompanyBean;
import com.garvitro.rxtab.model.ContactBean;
import com.garvitro.rxtab.model.DoctorBean;
import com.garvitro.rxtab.model.Documents;
import com.garvitro.rxtab.model.DuesBean;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.FreeTextType;
import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.model.LocationBean;
import com.garvitro.rxtab.model.MedDefaultBean;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineTemplate;
import com.garvitro.rxtab.model.MedicineTmplEntry;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.NonAvailabilityBean;
import com.garvitro.rxtab.model.NotesBean;
import com.garvitro.rxtab.model.PartySpecializationBean;
import com.garvitro.rxtab.model.PatientAppointmentBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PatientNotes;
import com.garvitro.rxtab.model.PatientRecordBean;
import com.garvitro.rxtab.model.PatientRecordIds;
import com.garvitro.rxtab.model.PatientSearchParameter;
import com.garvitro.rxtab.model.PlanServicesBean;
import com.garvitro.rxtab.model.PopupBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescNotesBean;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.ReceiptBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.model.RefSummaryBean;
import com.garvitro.rxtab.model.RegisteredUser;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.model.RxFiller.RxFillerType;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.model.RxTemplateBean;
import com.garvitro.rxtab.model.RxTemplateMedcineBean;
import com.garvitro.rxtab.model.SearchParameter;
import com.garvitro.rxtab.model.ServiceBean;
import com.garvitro.rxtab.model.SpecializationBean;
import com.garvitro.rxtab.model.SummaryBean;
import com.garvitro.rxtab.model.SyncData;
import com.garvitro.rxtab.model.TemplateFiller;
import com.garvitro.rxtab.model.TreatmentMedicine;
import com.garvitro.rxtab.model.TreatmentNotesBean;
import com.garvitro.rxtab.model.TreatmentPlanBean;
import com.garvitro.rxtab.model.TrxBean;
import com.garvitro.rxtab.model.User;
import com.garvitro.rxtab.model.VisitBean;
import com.garvitro.rxtab.model.VisitHoursMasterBean;
import com.garvitro.rxtab.model.rep.CompanyPrescVolumeRepBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PasDbService extends DbInvoker {

	/**
	 * Application object kept for its cached lookups (getItemById, getPrescItems, getLocations)
	 * and for clearing those caches (cleanItemCache, cleanLocationCache) after this class changes
	 * the underlying rows.
	 */
	private final RxTabApp mContext;
	/**
	 * Filler lists grouped by filler type, filled on first use by loadRxFiller() and kept until
	 * clearRxCache(). getRxFiller hands out these same list objects, so a caller that changes one
	 * changes what later callers see.
	 */
	private final Map<RxFillerType, List<RxFiller>> rxCache = new HashMap<RxFillerType, List<RxFiller>>();

	/**
	 * The same context goes to DbInvoker, which runs the queries, and is also kept here typed as
	 * RxTabApp for the cache calls.
	 */
	public PasDbService(final RxTabApp context) {
		super(context);
		mContext = context;
	}

	/**
	 * A null id means the doctor is new: the row is inserted and the long row id is narrowed to
	 * int and stored on the bean. Any other id updates the row whose _id matches. The holder gets
	 * no table here, so the bean's dbBinding must supply the table as well as the column values.
	 */
	public void insertUpdateDoctor(final DoctorBean bean) {
		final ContentHolder holder = new ContentHolder();
		if (bean.getId() == null) {
			bean.dbBinding(holder);
			final long id = executeCreate(holder);
			bean.setId((int) id);
		} else {
			bean.dbBinding(holder);
			// Where arguments are strings, so the id is concatenated with "" to bind it to the
			// single ? in "_id=?".
			final String[] params = { bean.getId() + "" };
			holder.setWhereClause("_id=?");
			holder.setWhereArgs(params);
			executeUpdate(holder);
		}
	}

	public void insertUpdateSpecialization(final SpecializationBean sb) {
		insertUpdateBean(sb);
	}

	public void insertUpdatePartySpecialization(final PartySpecializationBean sb) {
		insertUpdateBean(sb);
	}

	/**
	 * Same insert-or-update rule as insertUpdateDoctor, keyed on a null id. After the row is
	 * written, a non-empty address is also offered to the ADDRESS free-text list.
	 * insertUpdateFreeText with a null id inserts only when no entry with the same text already
	 * exists, ignoring case, so saving the same patient again does not add a duplicate address.
	 */
	public void insertUpdatePatient(final PatientBean bean) {
		final ContentHolder holder = new ContentHolder();
		if (bean.getId() == null) {
			bean.dbBinding(holder);
			final long id = executeCreate(holder);
			bean.setId((int) id);
		} else {
			bean.dbBinding(holder);
			final String[] params = { bean.getId() + "" };
			holder.setWhereClause("_id=?");
			holder.setWhereArgs(params);
			executeUpdate(holder);
		}
		// TextUtils.isEmpty treats both null and "" as empty, so patients without an address add
		// nothing to the free-text list.
		if (!TextUtils.isEmpty(bean.getAddress())) {
			insertUpdateFreeText(FreeTextType.ADDRESS, null, bean.getAddress());
		}
	}
	
	public void insertUpdateSlot(final VisitHoursMasterBean bean) {
		insertUpdateBean(bean);
	}

	/**
	 * The holder has a table but no where clause, so every patient row is removed; prescriptions,
	 * notes and records that point at those patients are left as they are.
	 */
	public void deleteAllPatient() {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("patient");
		executeDelete(holder);
	}
	
	

	/**
	 * No where clause is set, so every prescription row goes; child tables such as presc_medicines
	 * and presc_notes are cleared by their own deleteAll methods.
	 */
	public void deleteAllPrescription() {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("prescription");
		executeDelete(holder);
	}

	/**
	 * Children go before the patient row. Every record id of the patient is visited in the order
	 * selPatientRecordIds sorts them: type "P" entries go through deletePrescription, which also
	 * clears that prescription's medicines, notes and reference, and any other type is removed
	 * from patient_record. The patient row itself is removed last.
	 */
	public void deletePatient(final Integer patientId) {
		// delete all prescriptions and records of the patient
		final List<PatientRecordIds> ids = selPatientRecordIds(patientId);
		for (final PatientRecordIds id : ids) {
			if ("P".equals(id.getType())) {
				deletePrescription(id.getId());
			} else {
				deletePatientRecord(id.getId());
			}
		}

		final ContentHolder holder = new ContentHolder();
		holder.setTable("patient");
		final String[] params = { patientId + "" };
		holder.setWhereClause("_id=?");
		holder.setWhereArgs(params);
		executeDelete(holder);
	}

	/**
	 * Works out the next id as the largest stored prescription id plus one. An empty table makes
	 * the query yield null, which counts as 0, so the first id is 1; with a largest id of 41 the
	 * result is 42. Nothing is inserted here.
	 */
	public Integer selNextPrescriptionId() {
		final String[] params = {};
		Integer max = executeSelectOne(SQLs.sel_max_presc_id, params,
				new IntMapper());
		if (max == null) {
			max = 0;
		}
		return max + 1;
	}

	/**
	 * Binds the current id to sel_next_presc_id and returns the single integer it yields, which is
	 * used to step to a neighbouring prescription.
	 */
	public Integer getNextPrescId(final Integer current) {
		final String[] params = { current.toString() };
		return executeSelectOne(SQLs.sel_next_presc_id, params, new IntMapper());
	}

	/**
	 * Mirror of getNextPrescId using sel_prev_presc_id, for stepping in the other direction.
	 */
	public Integer getPrevPrescId(final Integer current) {
		final String[] params = { current.toString() };
		return executeSelectOne(SQLs.sel_prev_presc_id, params, new IntMapper());
	}

	/**
	 * Status 0 marks a prescription that has not been stored yet. The insert path creates the row
	 * first because every later step needs its id: the search index entry uses it as docid, the
	 * reference uses it as ref_id, and the fee breakup rows use it as their ref_id. The update
	 * path refreshes the reference, clears the old medicine and note rows, updates the row and
	 * then its index entry. Both paths end by writing the current medicines and notes, so after a
	 * save the child tables hold exactly what the bean carries.
	 */
	public void insertUpdatePrescription(final PrescriptionBean bean) {

		final ContentHolder holder = new ContentHolder();
		// Binding happens once, before the branch, so both the insert and the update write the
		// same column values.
		bean.dbBinding(holder);

		if (bean.getStatus() == 0) {
			final long id = executeCreate(holder);
			bean.setId((int) id);
			// Setting status 1 right after the insert means a second save of the same bean takes
			// the update path instead of inserting a duplicate row.
			bean.setStatus(1); // created
			// manage index
			managePrescIndex(bean, true);
			insertUpdateRef(bean, true);
			insertBreakup(bean);
		} else {
			// On update the reference is saved before the medicines and notes are cleared;
			// insertUpdateRef looks up the existing reference row by prescription id so it is
			// updated rather than added again.
			insertUpdateRef(bean, false);
			delPrescMedicines(bean.getId());
			delPrescNotes(bean.getId());
			final String[] params = { bean.getId() + "" };
			holder.setWhereClause("_id=?");
			holder.setWhereArgs(params);
			executeUpdate(holder);
			managePrescIndex(bean, false);
		}
		// Runs on both paths. On update the old rows were deleted above, so re-inserting every row
		// replaces the previous lists.
		insPrescMedicines(bean.getPrescMedicines(), bean.getId());
		insPrescNotes(bean.getPrescNotes(), bean.getId());
		// Clears the bean's pending-change flag once the row and its children are written.
		bean.setRequireUpdate(false);
		// A follow-up date is copied into the patient's next_followup column, formatted by
		// CommonUtils.format, which is the value selPatientByCriteria later compares against when
		// filtering by follow-up days.
		if (bean.getFollowupDate() != null) {
			executeSQL("Update patient set next_followup='"
					+ CommonUtils.format(bean.getFollowupDate()) + "' Where _id= "
					+ bean.getPatientDetail().getId());
		}
	}

	/**
	 * Variant of insertUpdatePrescription that keeps notes in patient_notes, keyed by patient and
	 * visit date, instead of presc_notes keyed by prescription. On update it deletes that
	 * patient's notes for the visit date before saving, and after either path every note is saved
	 * again linked to the patient and date. It does not touch presc_notes, the requireUpdate flag
	 * or the patient's next_followup.
	 */
	public void insertUpdatePrescriptionNew(final PrescriptionBean bean) {

		final ContentHolder holder = new ContentHolder();
		bean.dbBinding(holder);

		if (bean.getStatus() == 0) {
			final long id = executeCreate(holder);
			bean.setId((int) id);
			bean.setStatus(1); // created
			// manage index
			managePrescIndex(bean, true);
			insertUpdateRef(bean, true);
			insertBreakup(bean);
		} else {
			insertUpdateRef(bean, false);
			delPrescMedicines(bean.getId());
			// Notes are matched by patient id and the formatted visit date, so all notes of that
			// visit are removed, including any not present in the bean.
			deletePatientNotes(bean.getPatientDetail().getId(),
					CommonUtils.format(bean.getVisitDate()));
			for (final PatientNoteData p : bean.getPatientNotes()) {
				if (null == p.getId()) {
					break;
				}
			}
			final String[] params = { bean.getId() + "" };
			holder.setWhereClause("_id=?");
			holder.setWhereArgs(params);
			executeUpdate(holder);
			managePrescIndex(bean, false);
		}
		insPrescMedicines(bean.getPrescMedicines(), bean.getId());
		for (final PatientNoteData p : bean.getPatientNotes()) {
			// Each note's id is cleared so it is written as a fresh row; on update the previous
			// rows for this date were deleted just above.
			p.setId(null);
			p.setPatientId(bean.getPatientDetail().getId());
			p.setNoteDate(bean.getVisitDate());
			insertUpdatePatientNoteData(p);

		}
	}

	/**
	 * Same flow as insertUpdatePrescriptionNew, except that note ids are kept as they arrive
	 * rather than cleared. On the update path the notes for the visit date are deleted first, then
	 * each note is saved again with the patient id and visit date set.
	 */
	public void insertUpdatePrescriptionSync(final PrescriptionBean bean) {

		final ContentHolder holder = new ContentHolder();
		bean.dbBinding(holder);

		if (bean.getStatus() == 0) {
			final long id = executeCreate(holder);
			bean.setId((int) id);
			bean.setStatus(1); // created
			// manage index
			managePrescIndex(bean, true);
			insertUpdateRef(bean, true);
			for (final PatientNoteData p : bean.getPatientNotes()) {
				if (null == p.getId()) {
					break;
				}
			}
			insertBreakup(bean);
		} else {
			insertUpdateRef(bean, false);
			delPrescMedicines(bean.getId());
			deletePatientNotes(bean.getPatientDetail().getId(),
					CommonUtils.format(bean.getVisitDate()));
			final String[] params = { bean.getId() + "" };
			holder.setWhereClause("_id=?");
			holder.setWhereArgs(params);
			executeUpdate(holder);
			managePrescIndex(bean, false);
		}
		insPrescMedicines(bean.getPrescMedicines(), bean.getId());
		for (final PatientNoteData p : bean.getPatientNotes()) {
			p.setPatientId(bean.getPatientDetail().getId());
			p.setNoteDate(bean.getVisitDate());
			insertUpdatePatientNoteData(p);
		}
	}

	/**
	 * Removes every patient_notes row of the patient whose note_date equals the given text. The
	 * date is placed straight into the SQL, so it must be passed in the same CommonUtils.format
	 * form that the note rows were saved with.
	 */
	public void deletePatientNotes(final int patientId, final String date) {
		final String sql = "delete from patient_notes where patient_id="
				+ patientId + " and note_date=" + date;
		executeSQL(sql);
	}

	/**
	 * Copies the prescription's id, visit date and patient name onto its reference before saving,
	 * so the reference, the patient and the prescription stay in step. A pending reference has its
	 * received date cleared; a settled one with no received date gets the visit date. The
	 * prescription must already have an id, a reference and patient details. On insert the
	 * reference is just saved. On update the stored reference's row id is copied onto the bean so
	 * the save updates that row, and when a breakup is present the old fee rows are replaced with
	 * the new ones.
	 */
	public void insertUpdateRef(final PrescriptionBean presc,
			final boolean insert) {
		final RefBean ref = presc.getReference();
		ref.setRefId(presc.getId());
		ref.setRefDate(presc.getVisitDate());
		ref.setRefName(presc.getPatientDetail().getName());

		if (ref.isPending()) {
			ref.setReceivedDate(null);
		} else if (ref.getReceivedDate() == null) {
			ref.setReceivedDate(presc.getVisitDate());
		}
		// insert
		if (insert) {
			insertUpdateBean(ref);
		} else {
			// update
			// retrieve old ref, update ref
			if (getPrescRefByRefId(presc.getId()) != null) {
				final int id = getPrescRefByRefId(presc.getId());
				ref.setId(id);
			}
			insertUpdateBean(ref);
			// The old fee rows are deleted only when the bean carries a breakup list, so a null
			// list leaves the stored breakup as it was.
			if (ref.getBreakup() != null) {
				// delete old breakup
				deleteBreakup(presc.getId());
				for (FeesDetail b : ref.getBreakup()) {
					b.setRefId(presc.getId());
					insertFeesDetail(b);
				}
			}
		}
	}

	/**
	 * Returns the _id of the presc_ref row whose ref_id matches the prescription, or null when the
	 * query finds no reference.
	 */
	public Integer getPrescRefByRefId(final Integer prescId) {
		final String sql = SQLs.sel_presc_ref;
		final String[] params = { prescId.toString() };
		final RefBean ref = executeSelectOne(sql, params, new RefMapper());
		return (ref != null ? ref.getId() : null);
	}

	/**
	 * Writes the fee breakup the bean's reference carries, if any, under the prescription's id.
	 */
	private void insertBreakup(final PrescriptionBean bean) {
		// A null breakup writes nothing. Each row's ref_id is set to the prescription id, which is
		// the key that deleteBreakup and the sel_fees_breakup read in selectePrescRefByRefId use.
		if (bean.getReference().getBreakup() != null) {
			for (FeesDetail c : bean.getReference().getBreakup()) {
				c.setRefId(bean.getId());
				insertFeesDetail(c);
			}
		}
	}

	private void insertFeesDetail(final FeesDetail f) {
		insertUpdateBean(f);
	}

	/**
	 * Clears the prescription's medicines, notes and reference before deleting its row, so that no
	 * child row is left pointing at a removed prescription.
	 */
	public void deletePrescription(final int prescId) {
		delPrescMedicines(prescId);
		delPrescNotes(prescId);
		delReference(prescId);
		final ContentHolder holder = new ContentHolder();
		holder.setTable("prescription");
		final String[] params = { prescId + "" };
		holder.setWhereClause("_id=?");
		holder.setWhereArgs(params);
		executeDelete(holder);
	}

	/**
	 * Matches on ref_id, the prescription id stored by insertUpdateRef, not on the reference's own
	 * _id.
	 */
	public void delReference(final int prescId) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("presc_ref ");
		final String[] params = { prescId + "" };
		holder.setWhereClause("ref_id=?");
		holder.setWhereArgs(params);
		executeDelete(holder);
	}

	/**
	 * Deletes every medicine row of the prescription; used before re-inserting the current list on
	 * update and when deleting a prescription.
	 */
	public void delPrescMedicines(final int prescId) {

		final ContentHolder holder = new ContentHolder();
		holder.setTable("presc_medicines ");

		final String[] params = { prescId + "" };
		holder.setWhereClause("presc_id=?");
		holder.setWhereArgs(params);
		executeDelete(holder);
	}

	public void delPrescNotes(final int prescId) {

		final ContentHolder holder = new ContentHolder();
		holder.setTable("presc_notes");

		final String[] params = { prescId + "" };
		holder.setWhereClause("presc_id=?");
		holder.setWhereArgs(params);
		executeDelete(holder);
	}

	/**
	 * A null collection is ignored. Rows whose notes are empty are skipped, and every other row
	 * gets the prescription id as its record id and is inserted as a new row, so callers that
	 * re-save must delete the old rows first, as insertUpdatePrescription does.
	 */
	public void insPrescNotes(final Collection<PrescNotesBean> rows,
			final int prescId) {
		if (rows != null) {
			for (final PrescNotesBean row : rows) {

				if (!CommonUtils.isEmpty(row.getNotes())) {

					row.setRecordId(prescId);

					final ContentHolder holder = new ContentHolder();
					row.dbBinding(holder);
					executeCreate(holder);
				}
			}
		}

	}

	/**
	 * Rows without a medicine are dropped, so blank lines in the editor are not stored. Each
	 * remaining row is tied to the prescription and inserted as a new row.
	 */
	public void insPrescMedicines(final Collection<PrescMedicine> rows,
			final int prescId) {
		if (rows != null) {
			for (final PrescMedicine row : rows) {
				if (row.getMedicine() != null) {
					row.setPrescId(prescId);

					final ContentHolder holder = new ContentHolder();
					row.dbBinding(holder);
					executeCreate(holder);
				}
			}
		}

	}

	/**
	 * The base SQL is extended with " And", so sel_doctor must already end in a WHERE clause. The
	 * method returns a doctor only when exactly one row matches; zero or several matches give
	 * null.
	 */
	public DoctorBean selectDoctorById(final Integer id) {
		final String sql = SQLs.sel_doctor + " And _id = ?";
		final String[] params = { id + "" };
		final Collection<DoctorBean> result = executeSelect(sql, params,
				new DoctorMapper());
		return (result.size() == 1 ? result.iterator().next() : null);
	}

	/**
	 * Returns the first row sel_doctor yields, or null when there is none.
	 */
	public DoctorBean selectDoctor() {
		final String sql = SQLs.sel_doctor;
		final String[] params = {};
		final Collection<DoctorBean> lst = executeSelect(sql, params,
				new DoctorMapper());
		return (lst.isEmpty() ? null : lst.iterator().next());
	}

	/**
	 * Thin helpers that run caller-supplied SQL through the matching mapper; the SQL text and the
	 * parameter array must have the same number of ? placeholders and values.
	 */
	public Collection<MedicineBean> findMedicines(final String sql,
			final String[] params) {
		return executeSelect(sql, params, new MedicineMapper());
	}
	
	public Collection<VisitHoursMasterBean> findVisitHours(final String sql,
			final String[] params) {
		return executeSelect(sql, params, new VisitHoursMasterMapper());
	}
	
	public Collection<PatientAppointmentBean> findPatientAppointment(final String sql,
			final String[] params) {
		return executeSelect(sql, params, new PatientAppointmentMapper());
	}
	
	public Collection<PatientNoteData> findPatientNoteData(final String sql,
			final String[] params) {
		return executeSelect(sql, params, new PatientNoteDataMapper());
	}
	public Collection<NonAvailabilityBean> findNonAvailability(final String sql,
			final String[] params) {
		return executeSelect(sql, params, new NonAvailabilityMapper());
	}

	/**
	 * Reports max(_id) from medicine rather than a row count, read through IntMapper.
	 */
	public Integer getMedicineCount() {
		final String sql = "Select max(_id) From medicine";
		return executeSelectOne(sql, new String[] {}, new IntMapper());
	}

	/**
	 * Collects every medicine name in upper case so that callers can test names without regard to
	 * case. The cursor is closed in finally, so it is released even if reading a row throws.
	 */
	public Set<String> findAllMedicines() {
		final String[] params = {};
		final String sql = SQLs.sel_medicine_name;
		Cursor rs = null;
		final Set<String> set = new HashSet<String>();
		try {
			rs = executeSelect(sql, params);
			while (rs.moveToNext()) {
				// Column 0 is read as a string and upper-cased, so a row whose name is null would
				// fail here.
				set.add(rs.getString(0).toUpperCase());
			}
			return set;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	public Collection<RxItemTmpl> findItemTmpl(final String sql,
			final String[] params) {
		return executeSelect(sql, params, new RxItemTmplMapper());
	}

	/**
	 * Loads the medicine rows of one prescription, then replaces each row's medicine, which the
	 * mapper fills with only an id, with the full medicine from getMedicineById. This costs one
	 * query per row, and a medicine that no longer matches exactly one row comes back as null.
	 */
	public Collection<PrescMedicine> selPrescMedicine(final int prescId) {
		String sql = SQLs.sel_presc_medicines;
		sql += " where presc_id = ? ";
		final String[] params = { prescId + "" };
		final Collection<PrescMedicine> lst = executeSelect(sql, params,
				new PrescMedicineMapper());
		for (final PrescMedicine r : lst) {
			r.setMedicine(getMedicineById(r.getMedicine().getId()));
		}
		return lst;
	}

	/**
	 * Note rows carry an item_id in their extra data; it is resolved against the item cache held
	 * by the application, not by another query.
	 */
	public Collection<PrescNotesBean> selPrescNotes(final int prescId) {
		final String sql = SQLs.sel_presc_notes;
		final String[] params = { prescId + "" };
		final Collection<PrescNotesBean> notes = executeSelect(sql, params,
				new PrescNotesMapper());
		for (final PrescNotesBean n : notes) {
			n.setItem(mContext.getItemById((Integer) n.getData("item_id")));
		}
		return notes;
	}

	/**
	 * Expands every prescription that the SQL returns into a full bean. Each one gets its patient,
	 * its location name, its medicines and prescription notes, the patient notes of the same visit
	 * date, and its reference with contact and account names. Each of these is a separate query
	 * per prescription, so large result sets cost many queries.
	 */
	private Collection<PrescriptionBean> findPresc(final String sql,
			final String[] params) {
		// get reference data also
		final Collection<PrescriptionBean> lst = executeSelect(sql, params,
				new PrescMapper());
		for (final PrescriptionBean prescBean : lst) {
			prescBean.setPatientDetail(findPatientById(prescBean
					.getPatientDetail().getId()));
			LocationBean locBean = findLocationById(prescBean.getLocationId());
			// A location id that matches no row leaves the location name as the mapper set it.
			if (locBean != null) {
				prescBean.setLocationName(locBean.getName());
			}

			final List<PrescMedicine> rows = (List<PrescMedicine>) selPrescMedicine(prescBean
					.getId());
			prescBean.setPrescMedicines(rows);
			final List<PrescNotesBean> prescNotes = (List<PrescNotesBean>) selPrescNotes(prescBean
					.getId());
			prescBean.setPrescNotes(prescNotes);
			// select all notes
			final List<PatientNoteData> patientNotes = getPatientNoteData(
					prescBean.getPatientDetail().getId(),
					prescBean.getVisitDate());
			prescBean.setPatientNotes(patientNotes);
			// When no reference row exists an empty RefBean is attached, so callers can read
			// getReference() without a null check.
			final RefBean ref = selectePrescRefByRefId(prescBean.getId());
			if (ref != null) {
				if (ref.getRefFromId() != null) {
					ref.setRefFrom(getContactName(ref.getRefFromId()));
				}
				if (ref.getRefToId() != null)
					ref.setRefTo(getContactName(ref.getRefToId()));
				if (ref.getAccountId() != null)
					ref.setAccountName(getAccountName(ref.getAccountId()));
				prescBean.setReference(ref);
			} else {
				prescBean.setReference(new RefBean());
			}
		}
		return lst;
	}

	/**
	 * The conditions are appended in the order visit_date, then patient_id, matching the parameter
	 * array; swapping either would bind the date to the patient column. Example: patient 7 on a
	 * given day binds the formatted day to visit_date and "7" to patient_id.
	 */
	public PrescriptionBean findTodaysPrescriptionByPatientId(
			final Integer id, final Date visitDate) {
		String sql = SQLs.sel_prescription;
		sql += makeCondition("visit_date", "=");
		sql += makeCondition("patient_id", "=");
		final String[] params = { CommonUtils.format(visitDate), id.toString() };
		final Collection<PrescriptionBean> lst = findPresc(sql, params);
		return (lst.isEmpty() ? null : lst.iterator().next());
	}

	/**
	 * Same query shape as findTodaysPrescriptionByPatientId but with visit_date != ?, so it
	 * returns the first fully loaded prescription of the patient from any other day, in whatever
	 * order sel_prescription returns them.
	 */
	public PrescriptionBean findLastPrescriptionByPatientId(
			final Integer id, final Date visitDate) {
		String sql = SQLs.sel_prescription;
		sql += makeCondition("visit_date", "!=");
		sql += makeCondition("patient_id", "=");
		final String[] params = { CommonUtils.format(visitDate), id.toString() };
		final Collection<PrescriptionBean> lst = findPresc(sql, params);
		return (lst.isEmpty() ? null : lst.iterator().next());

	}

	/**
	 * Runs the same query as findLastPrescriptionByPatientId and keeps only the visit date of the
	 * first row, or null when the patient has no prescription on any other day.
	 */
	public Date findLastVisitByPatientId(
			final Integer id, final Date visitDate) {
		String sql = SQLs.sel_prescription;
		sql += makeCondition("visit_date", "!=");
		sql += makeCondition("patient_id", "=");
		final String[] params = { CommonUtils.format(visitDate), id.toString() };
		final Collection<PrescriptionBean> lst = findPresc(sql, params);
		Date visitDate1 = null;
		if (!lst.isEmpty()) {
			final PrescriptionBean p = lst.iterator().next();
			visitDate1 = p.getVisitDate();
		}
		return visitDate1;
	}

	/**
	 * Binds the from date and the patient id to sel_last_prescription and reads column 0 of the
	 * first row as a date; with no rows the result is null. The cursor is closed in finally.
	 */
	public Date findRecentPatientRecord(Integer patientId, Date from, Date to) {
		final String sql = SQLs.sel_last_prescription;
		String[] params = { CommonUtils.format(from), patientId + "" };
		Date lastVisitDate = null;
		Cursor rs = null;
		try {
			rs = executeSelect(sql, params);
			if (rs.moveToNext()) {
				lastVisitDate = DbMapper.getDate(rs, 0);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return lastVisitDate;

	}

	/**
	 * Same query as findRecentPatientRecord with the given day as its date argument; returns null
	 * when the query yields no row.
	 */
	public Date findLastPrescriptionDate(final Integer patientId,
			final Date dateToday) {
		final String sql = SQLs.sel_last_prescription;
		String[] params = { CommonUtils.format(dateToday), patientId + "" };
		Date lastVisitDate = null;
		Cursor rs = null;
		try {
			rs = executeSelect(sql, params);
			if (rs.moveToNext()) {
				lastVisitDate = DbMapper.getDate(rs, 0);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return lastVisitDate;
	}

	/**
	 * Full load through findPresc by _id; returns null unless exactly one prescription matches.
	 */
	public PrescriptionBean findPrescriptionById(final Integer id) {

		final String sql = SQLs.sel_prescription;
		final String cond = makeCondition("_id", "=");
		final String[] params = { "" + id };
		final Collection<PrescriptionBean> lst = findPresc(sql + cond, params);
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}

	/**
	 * Upper-cases every patient name into a set, so duplicate names in different cases collapse to
	 * one entry.
	 */
	public Set<String> getAllPatientNames() {
		final String sql = "Select name From patient p";
		final Collection<String> result = executeSelect(sql, new String[] {},
				new StringMapper());
		final Set<String> set = new HashSet<String>();
		for (final String s : result) {
			set.add(s.toUpperCase());
		}
		return set;
	}

	/**
	 * Builds the patient search step by step; each condition that uses ? adds its value to
	 * lstParams at the same moment, so the placeholders and values stay in order. The id and name
	 * use prefix matching, so id 12 also matches 120 and 1234, while the area may appear anywhere
	 * in the address. Sex and follow-up conditions are written straight into the SQL. The returned
	 * cursor is open and must be closed by the caller.
	 */
	public Cursor selPatientByCriteria(final PatientSearchParameter param) {
		String sql = SQLs.sel_patient_search;
		final List<String> lstParams = new ArrayList<String>();
		if (param.getPatientId() != null) {
			sql += " And _id like ?";
			lstParams.add(param.getPatientId().toString() + "%");
		}
		if (!TextUtils.isEmpty(param.getName())) {
			sql += " And name like ?";
			lstParams.add(param.getName() + "%");
		}
		if (!TextUtils.isEmpty(param.getArea())) {
			sql += " And address like ?";
			lstParams.add("%" + param.getArea() + "%");
		}
		// Ages are turned into birth-year limits from the current year Y: ageMin 30 keeps
		// birth_year <= Y-30 and ageMax 40 keeps birth_year >= Y-40, so both together select
		// people born from Y-40 to Y-30.
		if (param.getAgeMin() != null) {
			final Calendar c = Calendar.getInstance();
			sql += " And birth_year <= ?";
			lstParams.add("" + (c.get(Calendar.YEAR) - param.getAgeMin()));
		}
		if (param.getAgeMax() != null) {
			final Calendar c = Calendar.getInstance();
			sql += " And birth_year >= ?";
			lstParams.add("" + (c.get(Calendar.YEAR) - param.getAgeMax()));
		}
		// Restricts to patients with an appointment or a prescription today; the same formatted
		// date is bound twice, once for each part of the UNION ALL.
		if (param.isToday()) {
			sql += " and ( _id IN (Select patient_id  from patient_appointment where appointment_date=? UNION ALL "
					+ "Select patient_id from prescription where visit_date=?)) ";
			final String today = CommonUtils.format(Calendar.getInstance()
					.getTime());
			lstParams.add(today);
			lstParams.add(today);
		}
		// Ticking both male and female means no sex filter. Both flags are set to null on the
		// caller's parameter object, so the object is changed by the search.
		if (Boolean.TRUE.equals(param.getMale())
				&& Boolean.TRUE.equals(param.getFemale())) {
			param.setMale(null);
			param.setFemale(null);
		}
		if (Boolean.TRUE.equals(param.getMale())) {
			sql += " And sex = 'M'";
		}
		if (Boolean.TRUE.equals(param.getFemale())) {
			sql += " And sex = 'F'";
		}
		if (!TextUtils.isEmpty(param.getContact())) {
			sql += " And contact_no like ?";
			lstParams.add(param.getContact() + "%");
		}
		// Follow-up is a day offset from today. For 7 the range runs from today to today+7; for -7
		// the ends swap so the range runs from today-7 to today, which keeps the lower bound first
		// in both cases.
		if (param.getFollowup() != null) {
			final Calendar c = Calendar.getInstance();
			final String today = CommonUtils.format(c.getTime());
			c.add(Calendar.DAY_OF_YEAR, param.getFollowup());
			final String other = CommonUtils.format(c.getTime());
			if (param.getFollowup() >= 0) {
				sql += " And next_followup >=" + today
						+ " And next_followup <= " + other;
			} else {
				sql += " And next_followup >=" + other
						+ " And next_followup <= " + today;
			}
		}

		sql += " Order by name";

		return executeSelect(sql, lstParams.toArray(new String[lstParams
				.size()]));
	}

	/**
	 * Matches exactly one patient by _id; zero or several matches give null.
	 */
	public PatientBean findPatientById(final int id) {
		final String[] params = { "" + id };
		final String sql = SQLs.sel_patient;
		final String cond = makeCondition("_id", "=");
		final Collection<PatientBean> lst = executeSelect(sql + cond, params,
				new PatientMapper());
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}

	/**
	 * Same as findPatientById but keyed on remote_id; used to look up a local row by the id kept
	 * in that column.
	 */
	public PatientBean findPatientByRemoteId(final int id) {
		final String[] params = { "" + id };
		final String sql = SQLs.sel_patient;
		final String cond = makeCondition("remote_id", "=");
		final Collection<PatientBean> lst = executeSelect(sql + cond, params,
				new PatientMapper());
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}

	/**
	 * Looks up a medicine by remote_id; null unless exactly one row matches.
	 */
	public MedicineBean findMedicineByRemoteId(final int id) {
		final String[] params = { "" + id };
		final String sql = SQLs.sel_medicine;
		final String cond = makeCondition("remote_id", "=");
		final Collection<MedicineBean> lst = executeSelect(sql + cond, params,
				new MedicineMapper());
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}

	/**
	 * Looks up a company by remote_id; null unless exactly one row matches.
	 */
	public CompanyBean findCompanyByRemoteId(final int id) {
		final String[] params = { "" + id };
		final String sql = SQLs.sel_company;
		final String cond = makeCondition("remote_id", "=");
		final Collection<CompanyBean> lst = executeSelect(sql + cond, params,
				new CompanyMapper());
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}

	/**
	 * Maps the prescription row only, without the patient, medicines, notes and reference that
	 * findPresc adds.
	 */
	public PrescriptionBean findPrescByRemoteId(final int id) {
		final String[] params = { "" + id };
		final String sql = SQLs.sel_prescription;
		final String cond = makeCondition("remote_id", "=");
		final Collection<PrescriptionBean> lst = executeSelect(sql + cond,
				params, new PrescMapper());
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}

	/**
	 * " where 1=1" is appended so that makeCondition's leading " and" has a WHERE clause to attach
	 * to.
	 */
	public RxItemTmpl findRxItemTmplByRemoteId(final int id) {
		final String[] params = { "" + id };
		String sql = SQLs.sel_item_tmpl + "  where 1=1";
		final String cond = makeCondition("remote_id", "=");
		final Collection<RxItemTmpl> lst = executeSelect(sql + cond, params,
				new RxItemTmplMapper());
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}
	
	public RxItemTmpl findRxItemTmplById(final int id) {
		final String[] params = { "" + id };
		String sql = SQLs.sel_item_tmpl + "  where 1=1";
		final String cond = makeCondition("_id", "=");
		final Collection<RxItemTmpl> lst = executeSelect(sql + cond, params,
				new RxItemTmplMapper());
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}

	/**
	 * Returns the local id of the service with this remote_id, or -1 when there is none, so
	 * callers test for -1 rather than null.
	 */
	public Integer findServiceByRemoteId(final int id) {
		final String[] params = { id + "" };
		final String sql = SQLs.sel_service;
		final String cond = makeCondition("remote_id", "=");
		final ServiceBean sb = executeSelectOne(sql + cond, params,
				new ServiceMapper());
		return (sb != null ? sb.getId() : Integer.valueOf(-1));
	}

	/**
	 * Looks up an item by remote_id; null unless exactly one row matches.
	 */
	public PrescItem findPrescItemByRemoteId(final int id) {

		final String[] params = { "" + id };
		String sql = SQLs.sel_presc_items + "  where 1=1";
		final String cond = makeCondition("remote_id", "=");
		final Collection<PrescItem> lst = executeSelect(sql + cond, params,
				new PrescItemMapper());
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}

	/**
	 * The query aliases _id and remote_id to the id and value columns IdValueMapper reads. It
	 * returns the local id, or -1 when no template has that remote_id.
	 */
	public Integer findRxTemplateByRemoteId(final int id) {
		final String[] params = { "" + id };
		final String sql = "select _id as  id,remote_id as value from rx_template where 1=1";
		final String cond = makeCondition("remote_id", "=");
		final IdValue lst = executeSelectOne(sql + cond, params,
				new IdValueMapper());
		return (lst != null ? lst.getId() : -1);
	}
	
	/**
	 * Same lookup as findRxTemplateByRemoteId against treatment_plan; -1 when none matches.
	 */
	public Integer findTreatmentByRemoteId(final int id) {
		final String[] params = { "" + id };
		final String sql = "select _id as  id,remote_id as value from treatment_plan where 1=1";
		final String cond = makeCondition("remote_id", "=");
		final IdValue lst = executeSelectOne(sql + cond, params,
				new IdValueMapper());
		return (lst != null ? lst.getId() : -1);
	}

	/**
	 * Builds a map from remote_id to local _id over all patients, so sync code can resolve many
	 * ids without one query each. If two rows share a remote_id, the row read last wins, since put
	 * replaces the earlier value.
	 */
	public Map<Integer, Integer> patientByRemoteId() {
		final String[] params = {};
		final String sql = "select _id as  id,remote_id as value from patient where 1=1";
		final List<IdValue> lst = (List<IdValue>) executeSelect(sql, params,
				new IdValueMapper());
		final Map<Integer, Integer> patientMap = new HashMap<Integer, Integer>();
		if (lst != null) {
			for (final IdValue i : lst) {
				patientMap.put(CommonUtils.toInt(i.getValue()), i.getId());
			}
		} else {
			return null;
		}
		return patientMap;
	}

	/**
	 * Same remote_id to local _id map as patientByRemoteId, built over prescriptions.
	 */
	public Map<Integer, Integer> prescByRemoteId() {
		final String[] params = {};
		final String sql = "select _id as  id,remote_id as value from prescription where 1=1";
		final List<IdValue> lst = (List<IdValue>) executeSelect(sql, params,
				new IdValueMapper());
		final Map<Integer, Integer> patientMap = new HashMap<Integer, Integer>();
		if (lst != null) {
			for (final IdValue i : lst) {
				patientMap.put(CommonUtils.toInt(i.getValue()), i.getId());
			}
		} else {
			return null;
		}
		return patientMap;
	}

	/**
	 * Produces a fragment such as " and visit_date = ? " for makeCondition("visit_date", "="). The
	 * SQL it is appended to must already contain a WHERE clause, and the caller must add one bound
	 * value for each fragment, in the same order.
	 */
	private String makeCondition(final String column, final String oper) {
		return " and " + column + " " + oper + " ? ";
	}

	/**
	 * Lists the free-text values stored for one type code.
	 */
	public List<String> findFreeText(final String type) {
		final String sql = SQLs.sel_free_text;
		final String[] params = { type };
		return (List<String>) executeSelect(sql, params, new FreeTextMapper());
	}

	/**
	 * Counts the templates of an item through sel_template_count; the result is unboxed to int.
	 */
	public int getTemplateCount(final Integer itemId) {
		final String[] params = { itemId.toString() };
		return executeSelectOne(SQLs.sel_template_count, params,
				new IntMapper());
	}

	/**
	 * An item counts as in use when sel_note_usage_count finds at least one row for it.
	 */
	public boolean isItemInUse(final int itemId) {
		final int count = executeSelectOne(SQLs.sel_note_usage_count,
				new String[] { "" + itemId }, new IntMapper());
		return count > 0;
	}

	/**
	 * Refuses to delete an item that notes still use and returns false. Otherwise its templates
	 * are deleted first and then the item row, so no template is left without its item. The
	 * application's item cache is cleared afterwards, so later lookups reload the list without the
	 * removed item.
	 */
	public boolean deleteItem(final Integer itemId) {
		if (isItemInUse(itemId)) {
			return false;
		}
		ContentHolder holder = new ContentHolder();
		holder.setTable("rx_item_tmpl");
		holder.setWhereClause("item_id=?");
		String[] params = { itemId + "" };
		holder.setWhereArgs(params);
		executeDelete(holder);
		holder = new ContentHolder();
		holder.setTable("presc_item");
		holder.setWhereClause("_id=?");
		params = new String[] { itemId + "" };
		holder.setWhereArgs(params);
		executeDelete(holder);

		// reload prescItem
		mContext.cleanItemCache();
		return true;
	}

	/**
	 * Templates are not removed, only marked inactive, and the change is recorded in the sync
	 * table under "NoteTemplate".
	 */
	public void deleteItemTmpl(final Integer templateId) {
		final String sql = "update rx_item_tmpl set is_active=0 where _id="
				+ templateId;
		executeSQL(sql);
		sync("NoteTemplate", templateId);
	}

	/**
	 * Soft delete: the filler row is kept with active=0 and logged for sync as "RxFiller". The
	 * in-memory rxCache is not cleared here.
	 */
	public void deleteRxFiller(final Integer templateId) {
		final String sql = "update rx_filler set active=0 where _id="
				+ templateId;
		executeSQL(sql);
		sync("RxFiller", templateId);
	}

	/**
	 * Soft delete: the medicine keeps its row so that past prescriptions can still resolve it, and
	 * the change is logged as "Medicine".
	 */
	public void deleteMedicine(final Integer medicineId) {
		executeSQL("update MEDICINE set active=0 where _id=" + medicineId);
		sync("Medicine", medicineId);
	}

	/**
	 * Inserts when the id is null and otherwise updates by _id, then clears the application's item
	 * cache so the next read sees the change.
	 */
	public void insertUpdatePrescItem(final PrescItem type) {
		final ContentHolder holder = new ContentHolder();
		type.dbBinding(holder);
		if (type.getId() == null) {
			executeCreate(holder);
		} else {
			holder.setWhereArgs(new String[] { "" + type.getId() });
			holder.setWhereClause("_id = ?");
			executeUpdate(holder);
		}
		// reload prescItem
		mContext.cleanItemCache();
	}

	public void insertUpdatePrescNotesItem(final PrescItem type) {
		insertUpdateBean(type);
	}

	/**
	 * Saves the template first so its id exists, then links and saves each medicine. Existing
	 * medicine rows of the template are not deleted first, unlike insertUpdateRxTemplateSync.
	 */
	public void insertUpdateRxTemplate(final RxTemplateBean bean) {// multiple
																	// rx saved
																	// in one
																	// template
		insertUpdateBean(bean);
		for (final RxTemplateMedcineBean rx : bean.getRxTemplateMedicine()) {
			rx.setTemplateId(bean.getId());
			insertUpdateRxTemplateMedicine(rx);
		}
	}

	/**
	 * Saves the template, then deletes all its medicine rows and re-saves the given list, so
	 * afterwards the template holds exactly the medicines in the bean.
	 */
	public void insertUpdateRxTemplateSync(final RxTemplateBean bean) {
		// insert
		insertUpdateBean(bean);
		deleteRxTempMed(bean.getId());
		for (final RxTemplateMedcineBean rx : bean.getRxTemplateMedicine()) {
			rx.setTemplateId(bean.getId());
			insertUpdateRxTemplateMedicine(rx);
		}

	}
	
	/**
	 * Saves the plan first for its id, then links and saves each service. Old service rows are not
	 * cleared here, unlike insertUpdateTreatmentPlanSync.
	 */
	public void insertUpdateTreatmentPlan(final TreatmentPlanBean bean) {
		insertUpdateBean(bean);
		for (final PlanServicesBean rx : bean.getPlanServicesBean()) {
			rx.setPlanId(bean.getId());
			insertUpdatePlanServices(rx);
		}
	}
	
	/**
	 * Replaces all children of the plan. After the plan is saved, its services, medicines and
	 * notes are each deleted and then written again from the bean. Note ids are cleared so every
	 * note is inserted as a new row after the delete.
	 */
	public void insertUpdateTreatmentPlanSync(final TreatmentPlanBean bean) {
		// insert
		insertUpdateBean(bean);
		deletePlanServices(bean.getId());
		for (final PlanServicesBean rx : bean.getPlanServicesBean()) {
			rx.setPlanId(bean.getId());
			insertUpdatePlanServices(rx);
		}
		
		deleteTreatmentMedicine(bean.getId());
		
		for (TreatmentMedicine tm : bean.getPrescribedMedicines()) {
			tm.setTreatmentId(bean.getId());
			insertUpdateTreatmentMedicines(tm);
		}
		deleteTreatmentNotes(bean.getId());
		for (final TreatmentNotesBean p : bean.getPatientNotes()) {
			p.setTreatmentId(bean.getId());
			p.setId(null);
			insertUpdateTreatmentNotes(p);
		}

	}
	
	private void deleteTreatmentMedicine(Integer planId) {
		executeSQL("Delete From treatment_medicines Where treatment_id="+planId);
		
	}
	
	private void deleteTreatmentNotes(Integer planId) {
		executeSQL("Delete From treatment_notes Where treatment_id="+planId);
		
	}

	public void insertUpdateTreatmentNotes(final TreatmentNotesBean bean) {
		insertUpdateBean(bean);
	}
	
	public void insertUpdatePlanServices(final PlanServicesBean bean) {
		insertUpdateBean(bean);
	}

	public void insertUpdateRxTemplateMedicine(final RxTemplateMedcineBean bean) {
		insertUpdateBean(bean);
	}

	/**
	 * Ignores null or empty template text. The text is trimmed and stored under an item_id: type 2
	 * is saved under the fixed item_id 108004, and every other type is saved as given. A null
	 * templateId inserts a new row and uses the new row id for the sync entry; otherwise the row
	 * is updated by _id. Either way the change is logged as "NoteTemplate".
	 */
	public void insertUpdateTemplate(final Integer type,
			final Integer templateId, final String template) {
		if (!TextUtils.isEmpty(template)) {
			final ContentHolder holder = new ContentHolder();
			holder.setTable("rx_item_tmpl");

			if (type == 2) {
				holder.getValues().put("item_id", 108004);
			} else {
				holder.getValues().put("item_id", type);
			}
			holder.getValues().put("template", template.trim());
			Integer syncId = templateId;
			if (templateId == null) {
				syncId = (int) executeCreate(holder);
			} else {
				holder.setWhereArgs(new String[] { "" + templateId });
				holder.setWhereClause("_id = ?");
				executeUpdate(holder);
			}
			sync("NoteTemplate", syncId);
		}

	}

	/**
	 * Empty template text is skipped entirely. The sync entry reads the id from the bean after
	 * insertUpdateBean has returned.
	 */
	public void insertUpdateRxTemplate(final RxItemTmpl t) {
		if (!TextUtils.isEmpty(t.getTemplate())) {
			insertUpdateBean(t);
			sync("NoteTemplate", t.getId());
		}
	}

	/**
	 * Inserts or updates the medicine keyed on a null id, storing any new id on the bean. The
	 * weight update runs last because it needs that id in its where clause.
	 */
	public void insertUpdateMedicine(final MedicineBean medicineBean) {
		final ContentHolder holder = new ContentHolder();
		medicineBean.dbBinding(holder);
		if (medicineBean.getId() == null) {

			final long id = executeCreate(holder);
			medicineBean.setId((int) id);
		} else {
			holder.setWhereClause("_id=?");
			final String[] params = { medicineBean.getId() + "" };
			holder.setWhereArgs(params);
			executeUpdate(holder);
		}
		updateMedicineWeight(medicineBean);
	}

	public void insertUpdatePatientNoteData(final PatientNoteData patientNote) {
		insertUpdateBean(patientNote);
	}

	public void insertUpdateRxItem(final RxItemTmpl rxitem) {
		insertUpdateBean(rxitem);
	}

	/**
	 * No where clause, so every medicine row is deleted, active or not.
	 */
	public void deleteAllMedicine() {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("medicine");
		executeDelete(holder);
	}

	public void deleteAllPrescItem() {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("presc_item");
		executeDelete(holder);
	}

	/**
	 * Despite the name, this empties patient_notes completely.
	 */
	public void deleteAllPrescNoteItem() {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("patient_notes");
		executeDelete(holder);
	}

	public void deleteAllPrescMedicineItem() {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("presc_medicines");
		executeDelete(holder);
	}

	/**
	 * Removes every template and then, through deleteAllRxTemplateMedicine, every template
	 * medicine row.
	 */
	public void deleteAllRxTemplate() {
		ContentHolder holder = new ContentHolder();
		holder.setTable("rx_template");
		executeDelete(holder);
		deleteAllRxTemplateMedicine();
	}

	public void deleteAllRxTemplateMedicine() {
		ContentHolder holder = new ContentHolder();
		holder.setTable("rx_template_medicine");
		executeDelete(holder);
	}

	/**
	 * Removes every template row but, unlike deleteAllRxTemplate, leaves rx_template_medicine
	 * untouched.
	 */
	public void deleteRxTemplate() {
		ContentHolder holder = new ContentHolder();
		holder.setTable("rx_template");
		executeDelete(holder);

	}

	public void deleteAllRxItem() {
		ContentHolder holder = new ContentHolder();
		holder.setTable("rx_item_tmpl");
		executeDelete(holder);

	}

	public void insertUpdateDefaultMedValue(final MedDefaultBean bean) {
		insertUpdateBean(bean);
	}
	
	/**
	 * Deletes all default instructions stored for one medicine.
	 */
	public void deleteDefaultMedValue(final Integer medicineId) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("med_default");
		holder.setWhereClause("medicine_id=?");
		final String[] params = { medicineId + "" };
		holder.setWhereArgs(params);
		executeDelete(holder);
	}

	/**
	 * Stores the rating together with a weight of (year + day of year) * rating. Example: rating 3
	 * on day 40 of year Y gives 3Y + 120, so the same rating saved on a later day or year gets a
	 * larger weight, and a rating of 0 always gives a weight of 0.
	 */
	public void updateMedicineWeight(final MedicineBean bean) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("medicine");
		holder.setWhereClause("_id=?");
		final Calendar c = Calendar.getInstance();
		final int yr = c.get(Calendar.YEAR);
		final int day = c.get(Calendar.DAY_OF_YEAR);
		final int rating = bean.getRatting();
		// weight scales the rating by the current date
		final int weight = yr * rating + day * rating;
		final String[] params = { bean.getId() + "" };
		holder.setWhereArgs(params);
		holder.getValues().put("rating", rating);
		holder.getValues().put("weight", weight);
		executeUpdate(holder);
	}

	/**
	 * Stores the defaulted flag as 1 or 0 on the medicine row.
	 */
	public void updateMedicineDefaulted(final int medicineId,
			final boolean defaulted) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("medicine");
		holder.setWhereClause("_id=?");
		final String[] params = { medicineId + "" };
		holder.setWhereArgs(params);
		holder.getValues().put("defaulted", (defaulted ? 1 : 0));
		executeUpdate(holder);
	}

	/**
	 * Returns the medicine with this _id, inactive ones included, or null unless exactly one row
	 * matches.
	 */
	public MedicineBean getMedicineById(final int id) {
		String sql = SQLs.sel_medicine;
		sql += makeCondition("_id", "=");
		final String[] params = { id + "" };
		final Collection<MedicineBean> lst = findMedicines(sql, params);
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}
	
	/**
	 * Takes a primitive int, so Java picks this overload for int arguments; it has no active
	 * filter, unlike the Integer overload further down.
	 */
	public VisitHoursMasterBean getVisitHoursById(final int id) {
		String sql = SQLs.sel_visit_hours;
		sql += makeCondition("_id", "=");
		final String[] params = { id + "" };
		final Collection<VisitHoursMasterBean> lst = findVisitHours(sql, params);
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}
	
	/**
	 * The appointment query joins other tables, so the id column is qualified as pa._id.
	 */
	public PatientAppointmentBean getPatientAppointmentById(final int id) {
		String sql = SQLs.sel_pat_appointment;
		sql += makeCondition("pa._id", "=");
		final String[] params = { id + "" };
		final Collection<PatientAppointmentBean> lst = findPatientAppointment(sql, params);
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}
	
	public NonAvailabilityBean getDoctorNonAvaById(final int id) {
		String sql = SQLs.sel_non_availability;
		sql += makeCondition("_id", "=");
		final String[] params = { id + "" };
		final Collection<NonAvailabilityBean> lst = findNonAvailability(sql, params);
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}
	
	
	
	/**
	 * Joins notes to their items, so the notes come back sorted by item_order. The date is
	 * formatted the same way notes are saved, so that the string comparison on note_date matches.
	 */
	public List<PatientNoteData> getPatientNoteData(final int id,final Date date) {
		String sql = SQLs.sel_patient_note_data + " and pn.patient_id=? and pn.note_date=? order by pi.item_order";
		
		final String[] params = { id + "",""+CommonUtils.format(date) };
		final Collection<PatientNoteData> lst = findPatientNoteData(sql, params);
		final List<PatientNoteData> lstNoteData = new ArrayList<PatientNoteData>(lst);
		return lstNoteData;
	}
	/**
	 * Splits a visit's notes at item_order 10: index 1 returns items ordered up to 10, and any
	 * other index returns those above 10. Example: items ordered 3, 10 and 12 split into {3, 10}
	 * for index 1 and {12} for any other index.
	 */
	public List<PatientNoteData> getPatientNoteDataByOrder(final int id, final Date date, int index) {
		String sql;
		if (index==1) {
			 sql = SQLs.sel_patient_note_data + " and pn.patient_id=? and pn.note_date=? and pi.item_order <= 10 order by pi.item_order";
}
		else
		{
			 sql = SQLs.sel_patient_note_data + " and pn.patient_id=? and pn.note_date=? and pi.item_order > 10 order by pi.item_order";
		}
		
		final String[] params = { id + "", "" + CommonUtils.format(date) };
		final Collection<PatientNoteData> lst = findPatientNoteData(sql, params);
		final List<PatientNoteData> lstNoteData = new ArrayList<PatientNoteData>(lst);
		return lstNoteData;
	}

	/**
	 * Same lookup as getMedicineById but keyed on remote_id; null unless exactly one row matches.
	 */
	public MedicineBean getMedicineByRemoteId(final int id) {
		String sql = SQLs.sel_medicine;
		sql += makeCondition("remote_id", "=");
		final String[] params = { id + "" };
		final Collection<MedicineBean> lst = findMedicines(sql, params);
		return (lst.size() == 1 ? lst.iterator().next() : null);
	}

	/**
	 * Binds the id to sel_medicine_default and returns the first row, or null when none; more than
	 * one row is not an error here.
	 */
	public MedDefaultBean getMedDefaultById(final int id) {
		final String sql = SQLs.sel_medicine_default;
		final String[] params = { id + "" };
		final Collection<MedDefaultBean> lst = executeSelect(sql, params,
				new MedDefaultMapper());
		return (lst.size() > 0 ? lst.iterator().next() : null);
	}

	/**
	 * Returns every medicine linked to the company, active or not.
	 */
	public List<MedicineBean> getMedicineByCompanyId(final Integer id) {
		String sql = SQLs.sel_medicine;
		sql += makeCondition("company_id", "=");
		final String[] params = { id.toString() };
		return (List<MedicineBean>) findMedicines(sql, params);

	}

	/**
	 * Only medicines with active=1, so soft-deleted ones are hidden.
	 */
	public List<MedicineBean> getAllMedicine() {
		String sql = SQLs.sel_medicine;
		sql += " and active=1";
		final String[] params = {};
		return (List<MedicineBean>) findMedicines(sql, params);

	}

	/**
	 * Compares upper(medicine_name) with the upper-cased name, so the match ignores case; if
	 * several rows match, the first is returned.
	 */
	public MedicineBean getMedicineByName(final String name) {
		String sql = SQLs.sel_medicine;
		sql += makeCondition("upper(medicine_name)", "=");
		final String[] params = { name.toUpperCase() + "" };
		final Collection<MedicineBean> lst = findMedicines(sql, params);
		return (lst.size() > 0 ? lst.iterator().next() : null);
	}

	/**
	 * A medicine counts as existing when sel_check_dup finds the upper-cased name together with
	 * the given type's label.
	 */
	public boolean checkMedicineExists(final String name,
			final MedicineType type) {
		final String sql = SQLs.check_dup_medicine;
		final String[] params = { name.toUpperCase() + "", type.getLbl() };
		return executeSelectOne(sql, params, new IntMapper()) > 0;
	}

	public void insertUpdateRxFiller(final RxFiller filler) {
		insertUpdateBean(filler);
	}

	public void insertUpdateCompany(final CompanyBean bean) {
		insertUpdateBean(bean);
	}

	/**
	 * True when does_any_service_exists counts at least one service.
	 */
	public boolean doesServiceConfigured() {
		return executeSelectOne(SQLs.does_any_service_exists, new String[] {},
				new IntMapper()) > 0;
	}

	/**
	 * For a saved service the condition _id != ? is added, so the service's own row does not count
	 * as a duplicate of itself. The parameter order, upper-cased name first and then id, follows
	 * the order of the placeholders.
	 */
	public boolean checkServiceExists(final ServiceBean bean) {
		String sql = SQLs.check_service_exists;
		String[] params = null;
		if (bean.getId() != null) {
			sql += makeCondition("_id", "!=");
			params = new String[] { bean.getName().toUpperCase(),
					bean.getId().toString() };
		} else {
			params = new String[] { bean.getName().toUpperCase() };
		}
		return executeSelectOne(sql, params, new IntMapper()) > 0;
	}

	/**
	 * Blank names are ignored. A service that already has an id is saved unchanged. A new service
	 * is inserted only when no other service has the same name ignoring case, and otherwise it is
	 * skipped without notice.
	 */
	public void insertUpdateService(final ServiceBean bean) {
		if (!TextUtils.isEmpty(bean.getName())) {
			if (bean.getId() != null) {
				insertUpdateBean(bean);
			} else if (!checkServiceExists(bean)) {
				insertUpdateBean(bean);
			}
		}

	}

	/**
	 * A null value writes nothing and returns null. With an id the row is updated and the same id
	 * returned. Without one, a new row is inserted and its id returned, unless the same text
	 * already exists for this type ignoring case, in which case null comes back.
	 */
	public Integer insertUpdateFreeText(final FreeTextType type,
			final Integer id, final String value) {
		Integer integer = null;
		if (value != null) {
			final ContentHolder holder = new ContentHolder();
			holder.setTable("free_text");
			holder.getValues().put("text_type", type.getId());
			holder.getValues().put("text_lbl", value);
			if (id != null) {
				holder.setWhereClause("_id=?");
				holder.setWhereArgs(new String[] { id + "" });
				executeUpdate(holder);
				integer = id;
			} else {
				if (!isFreeDataExists(type, value)) {
					integer = (int) executeCreate(holder);
				}
			}
		}
		return integer;
	}

	/**
	 * The order matters. Medicines of the company that appear in any prescription are first marked
	 * deleted and detached from the company, so the delete that follows, which only removes rows
	 * of this company with deleted=0, keeps them for old prescriptions. The company row is removed
	 * last.
	 */
	public void deleteCompany(final Integer companyId) {
		executeSQL("Update Medicine set deleted=1,company_id=null Where company_id="
				+ companyId
				+ " and _id IN (Select distinct medicine_id From presc_medicines)");
		executeSQL("Delete From Medicine Where company_id=" + companyId
				+ " and deleted=0");
		executeSQL("Delete From Company  Where _id=" + companyId);
	}
	
	/**
	 * Transactions of the account are removed before the account itself, so none remain pointing
	 * at it.
	 */
	public void deleteAccount(final Integer accountId) {
		executeSQL("Delete From trx  Where account_id="
				+ accountId);
		executeSQL("Delete From account Where _id=" + accountId);
	}

	/**
	 * References to the contact in either direction are set to null first, so prescriptions keep
	 * their reference rows after the contact row is removed.
	 */
	public void deleteContact(final Integer contactId) {
		executeSQL("Update presc_ref set ref_to_id = null Where ref_to_id = " + contactId);
		executeSQL("Update presc_ref set ref_from_id = null Where ref_from_id = " + contactId);
		executeSQL("Delete From contact Where _id=" + contactId);
	}
	
	public void deleteRxTempMed(Integer templateId){
		executeSQL("Delete From rx_template_medicine Where template_id="+templateId);
	}
	
	public void deletePlanServices(Integer planId){
		executeSQL("Delete From plan_service Where plan_id="+planId);
	}

	public void deleteFreeText(final Integer id) {
		if (id != null) {
			final ContentHolder holder = new ContentHolder();
			holder.setTable("free_text");
			holder.setWhereClause("_id=?");
			holder.setWhereArgs(new String[] { id + "" });
			executeDelete(holder);
		}
	}

	/**
	 * Returns the matching prescription ids, newest first. Bound values are added in placeholder
	 * order: from, to, then the text searches. Location ids are written into an IN list instead of
	 * being bound. Name, note and medicine searches each match one column of the presc_raw
	 * full-text index, with a trailing * that makes them prefix matches, and they are combined
	 * with INTERSECT, so all must hold. Example: name "ram" with medicine "para" keeps only
	 * prescriptions whose index row matches both.
	 */
	public List<IdValue> selPrescriptionIdByCriteria(
			final SearchParameter param) {
		final StringBuilder sql = new StringBuilder(
				SQLs.sel_prescription_ids);
		final List<String> params = new ArrayList<String>();

		final StringBuilder filter = new StringBuilder();
		if (param.getFrom() != null) {
			sql.append(makeCondition("visit_date", ">="));
			params.add(CommonUtils.format(param.getFrom()));
		}

		if (param.getTo() != null) {
			sql.append(makeCondition("visit_date", "<="));
			params.add(CommonUtils.format(param.getTo()));
		}

		// getLocationId() must return a list, even an empty one, since isEmpty is called on it; an
		// empty list means no location filter.
		if (!param.getLocationId().isEmpty()) {
			final StringBuilder cond = new StringBuilder();
			for (final Integer id : param.getLocationId()) {
				if (cond.length() > 0) {
					cond.append(",");
				}
				cond.append(id.toString());
			}
			sql.append(" And location_id IN(" + cond.toString() + ")");
		}

		if (!TextUtils.isEmpty(param.getName())) {
			if (filter.length() > 0) {
				filter.append(" INTERSECT ");
			}
			filter.append("Select rowid as value from presc_raw Where patient MATCH ?");
			params.add(param.getName() + "*");
		}
		if (!TextUtils.isEmpty(param.getNote())) {
			if (filter.length() > 0) {
				filter.append(" INTERSECT ");
			}
			filter.append("Select rowid as value from presc_raw Where notes MATCH ?");
			params.add(param.getNote() + "*");
		}
		if (!TextUtils.isEmpty(param.getMedicine())) {
			if (filter.length() > 0) {
				filter.append(" INTERSECT ");
			}
			filter.append("Select rowid as value from presc_raw Where medicine MATCH ?");
			params.add(param.getMedicine() + "*");
		}
		if (filter.length() > 0) {
			sql.append(" AND _id IN (" + filter.toString() + ")");
		}

		// A patient id is written straight into the SQL and overrides every other patient filter
		// below.
		if (param.getPatientId() != null) {
			sql.append(" AND patient_id = " + param.getPatientId());
		} else {
			// other parameters; bound values follow all earlier placeholders
			final List<String> patientFilter = new ArrayList<String>();
			if (!TextUtils.isEmpty(param.getArea())) {
				patientFilter.add(" address like ?");
				params.add("%" + param.getArea() + "%");
			}
			// Age limits become birth-year bounds as in selPatientByCriteria, but the numbers are
			// written into the SQL rather than bound.
			if (param.getAgeMin() != null) {
				final Calendar c = Calendar.getInstance();
				patientFilter.add(" birth_year <= "
						+ (c.get(Calendar.YEAR) - param.getAgeMin()));
			}
			if (param.getAgeMax() != null) {
				final Calendar c = Calendar.getInstance();
				patientFilter.add(" birth_year >= "
						+ (c.get(Calendar.YEAR) - param.getAgeMax()));
			}
			// Both sexes ticked means no sex filter; the flags on the caller's object are cleared.
			if (Boolean.TRUE.equals(param.getMale())
					&& Boolean.TRUE.equals(param.getFemale())) {
				param.setMale(null);
				param.setFemale(null);
			}
			if (Boolean.TRUE.equals(param.getMale())) {
				patientFilter.add(" sex = 'M'");
			}
			if (Boolean.TRUE.equals(param.getFemale())) {
				patientFilter.add("  sex = 'F'");
			}
			if (!TextUtils.isEmpty(param.getContact())) {
				patientFilter.add(" contact_no like ?");
				params.add(param.getContact() + "%");
			}
			// The collected patient conditions are joined with And into one subquery on patient,
			// so a prescription is kept only when its patient matches all of them.
			if (patientFilter.size() > 0) {
				final StringBuilder sb = new StringBuilder();
				boolean first = true;
				for (final String s : patientFilter) {
					if (first) {
						first = false;
						sb.append("Select  _id from patient p Where ")
								.append(s);
					} else {
						sb.append(" And ").append(s);
					}
				}
				sql.append(" And patient_id IN (" + sb.toString() + ")");
			}
		}
		sql.append(" order by _id desc");
		final List<IdValue> result = (List<IdValue>) executeSelect(
				sql.toString(), params.toArray(new String[params.size()]),
				new IdValueMapper());
		return result;
	}

	/**
	 * Binds the patient id once to sel_patient_records_ids and returns the ids as integers.
	 */
	public List<Integer> selPatientRecordsIds(Integer patientId) {
		String sql = SQLs.sel_patient_records_ids;
		String[] params = { patientId.toString() };
		return (List<Integer>) executeSelect(sql, params, new IntMapper());
	}

	/**
	 * The query binds the patient id twice. The results are sorted by PatientRecordIds' natural
	 * order, which is the order deletePatient walks them in.
	 */
	public List<PatientRecordIds> selPatientRecordIds(Integer patientId) {
		String sql = SQLs.sel_patient_record_ids;
		String[] params = { patientId + "", patientId + "" };
		final List<PatientRecordIds> result = new ArrayList<PatientRecordIds>(
				executeSelect(sql, params, new PatientRecordIdMapper()));
		Collections.sort(result);
		return result;
	}

	public List<IdValue> selPrescriptionIds(Integer patientId) {
		String sql = SQLs.sel_prescription_id_by_patient;
		String[] params = { patientId.toString(), patientId.toString() };
		return (List<IdValue>) executeSelect(sql, params, new IdValueMapper());
	}

	/**
	 * Parameter order is patient id, today's formatted date, patient id, matching the placeholders
	 * of sel_last_prescription_id_by_patient.
	 */
	public List<IdValue> selLastPrescriptionIds(Integer patientId) {
		String sql = SQLs.sel_last_prescription_id_by_patient;
		String[] params = { patientId.toString(),
				CommonUtils.format(Calendar.getInstance().getTime()),
				patientId.toString() };
		return (List<IdValue>) executeSelect(sql, params, new IdValueMapper());
	}

	/**
	 * Only templates with active=1, so soft-deleted templates from deleteItemTmpl are hidden.
	 */
	public Collection<RxItemTmpl> selAllRxItemTmpl() {
		String sql = SQLs.sel_item_tmpl + " where active=1";		
		final String[] params = {};
		return findItemTmpl(sql, params);
	}
	
	/**
	 * Reads one template by _id, active or not, and returns null when none matches.
	 */
	public RxItemTmpl selTemplateById(final int id) {
		String sql = SQLs.sel_item_tmpl + " Where _id=?";		
		final String[] params = {id+""};
		Collection<RxItemTmpl> tmpls = findItemTmpl(sql, params);
		return tmpls.isEmpty() ? null :  tmpls.iterator().next();
	}

	/**
	 * Matches on the tag's code type id and the exact template text; the cursor is closed on both
	 * branches before returning.
	 */
	public boolean checkTemplateExists(final PrescItem tag, final String template) {
		final String[] params = { "" + tag.getCodeTypeId(), template };
		final Cursor rs = executeSelect(SQLs.check_item_tmpl_exists, params);
		if (rs.moveToNext()) {
			final boolean exists = rs.getInt(0) > 0;
			rs.close();
			return exists;
		} else {
			rs.close();
		}
		return false;
	}

	/**
	 * Active templates of an item, keyed on the item's _id taken from the tag.
	 */
	public Collection<RxItemTmpl> selRxItemTmpl(PrescItem tag) {
		String sql = SQLs.sel_item_tmpl
				+ " Where active=1 and item_id=?";
		String[] params = { tag.getId()+""  };
		return findItemTmpl(sql, params);
	}
	
	/**
	 * Same as the PrescItem overload but takes the item id directly.
	 */
	public Collection<RxItemTmpl> selRxItemTmpl(Integer id) {
		String sql = SQLs.sel_item_tmpl
				+ " Where active=1 and item_id=?";
		String[] params = { id.toString() };
		return findItemTmpl(sql, params);
	}

	public List<CompanyPrescVolumeRepBean> getMedicineUsage(final Date from,
			final Date to) {
		return getMedicineUsage(null, from, to);
	}

	/**
	 * Sums prescribed quantities per medicine in the date range and groups them into one report
	 * bean per company. A company filter is bound as a third parameter after from and to. Column
	 * positions are fixed: 0 medicine id, 1 quantity, 2 company id, 3 name, 4 type label, 5 pack
	 * size, 6 average rate, 7 company name. The GROUP BY is added after any company condition, so
	 * the base SQL must end in a WHERE clause. The result follows HashMap order, not any sort.
	 */
	public List<CompanyPrescVolumeRepBean> getMedicineUsage(
			final Integer companyId, final Date from, final Date to) {

		final Map<Integer, CompanyPrescVolumeRepBean> map = new HashMap<Integer, CompanyPrescVolumeRepBean>();
		final Map<Integer, List<MedicineBean>> medicines = new HashMap<Integer, List<MedicineBean>>();
		String sql = SQLs.SEL_MEDICINE_USAGE;
		String[] params = null;
		if (companyId != null) {
			sql += " And pm.medicine_id IN (Select _id from medicine m Where m.company_id=?) ";
			params = new String[] { CommonUtils.format(from),
					CommonUtils.format(to), companyId.toString() };
		} else {
			params = new String[] { CommonUtils.format(from),
					CommonUtils.format(to) };
		}
		sql += " Group by pm.medicine_id,m.medicine_type,m.medicine_name,"
				+ "m.avg_rate,m.pack_size,m.company_id,c.name ";
		final Cursor rs = executeSelect(sql, params);
		while (rs.moveToNext()) {
			Integer mId = DbMapper.getInt(rs, 0, -1);
			int qty = DbMapper.getInt(rs, 1, 0);
			Integer cId = DbMapper.getInt(rs, 2, -1);
			CompanyPrescVolumeRepBean bean = map.get(cId);
			if (bean == null) {
				bean = new CompanyPrescVolumeRepBean(cId);
				// Medicines without a company read -1 through the default and are grouped under
				// one bean named "Others".
				if (cId == -1) {
					bean.setCompanyName("Others");
				} else {
					bean.setCompanyName(rs.getString(7));
				}
				map.put(cId, bean);
			}
			final String medicineName = rs.getString(3);
			final MedicineType type = MedicineType.getByLbl(DbMapper.getString(
					rs, 4));
			// A pack size of zero or less is replaced by 1, so 0 reads as 1, while a missing value
			// already defaults to 1; a missing average rate defaults to 1.0.
			final int i = DbMapper.getInt(rs, 5, 1);
			final int packSize = (i > 0 ? DbMapper.getInt(rs, 5, 1) : 1);
			final double avgRate = DbMapper.getDouble(rs, 6, 1.0);
			bean.add(mId, medicineName, type, qty, avgRate, packSize);
		}
		rs.close();
		final List<CompanyPrescVolumeRepBean> result = new ArrayList<CompanyPrescVolumeRepBean>(
				map.values());
		return result;
	}

	/**
	 * Returns the first filler whose name matches, or null when none does.
	 */
	public TemplateFiller getTemplateFiller(String name) {
		String[] params = { name };
		Collection<TemplateFiller> fillers = executeSelect(
				SQLs.sel_template_filler, params, new TmpFillerMapper());
		return (fillers != null && fillers.size() > 0 ? fillers.iterator()
				.next() : null);
	}

	/**
	 * Both getters return the same cached list from the application, so prescription and note
	 * items are served from one cache.
	 */
	public List<PrescItem> getPrescItems() {
		return mContext.getPrescItems();
	}
	
	public List<PrescItem> getPrescNotesItems() {
		return mContext.getPrescItems();
	}
	
	/**
	 * Linear scan of the cached items comparing _id; the int is boxed for equals. Returns null
	 * when nothing matches.
	 */
	public PrescItem findPrescItemById(final int _id) {
		for (final PrescItem itm : getPrescItems()) {
			if (itm.getId().equals(_id)) {
				return itm;
			}
		}
		return null;
	}
	
	/**
	 * Scans the cached items by code type id and returns the label of the first match, or null
	 * when none matches.
	 */
	public String findPrescItemByCodeId(final int _id) {
		for (final PrescItem itm : getPrescItems()) {
			if (itm.getCodeTypeId().equals(_id)) {
				return itm.getLbl();
			}
		}
		return null;
	}

	/**
	 * Reads items straight from the database, ordered by item_order, without using the application
	 * cache.
	 */
	public Collection<PrescItem> loadPrescItems() {
		final String[] params = {};
		return executeSelect(SQLs.sel_presc_items + " order by  item_order",
				params, new PrescItemMapper());
	}

	/**
	 * Despite the name, this matches code_value_id, not _id.
	 */
	public PrescItem getPrescItemById(final Integer id) {
		final String[] params = { id + "" };
		return executeSelectOne(SQLs.sel_presc_items
				+ " where code_value_id=? ", params, new PrescItemMapper());
	}

	/**
	 * Reads the note item list through sel_presc_notes_items.
	 */
	public List<PrescItem> loadPrescNoteItems() {
		final String[] params = {};
		return (List<PrescItem>) executeSelect(SQLs.sel_presc_notes_items,
				params, new PrescItemMapper());
	}
	
	/**
	 * Runs the same query as loadPrescNoteItemsGE.
	 */
	public List<PrescItem> loadPrescNoteItemsHistory() {
		final String[] params = {};
		return (List<PrescItem>) executeSelect(SQLs.sel_presc_notes_items_for_ge,
				params, new PrescItemMapper());
	}
	
	public List<PrescItem> loadPrescNoteItemsGE() {
		final String[] params = {};
		return (List<PrescItem>) executeSelect(SQLs.sel_presc_notes_items_for_ge,
				params, new PrescItemMapper());
	}
	
	/**
	 * The code is written into the SQL and the label of the first row returned; the query is
	 * expected to find a row.
	 */
	public String loadPrescNoteItemsBycode(int id) {
		final String[] params = {};
		final String sql = SQLs.sel_presc_notes_labl +" and code_value_id="+id+" order by item_order";
		return executeSelectOne(sql,
				params, new PrescItemMapper()).getLbl();
	}
	
	public PrescItem findPrescNoteItemsBycode(int id) {
		final String[] params = {};
		final String sql = SQLs.sel_presc_notes_items + " and code_value_id="+id;
		return executeSelectOne(sql,
				params, new PrescItemMapper());
	}
	
	/**
	 * Returns every template of the item, active or not, unlike selRxItemTmpl.
	 */
	public List<RxItemTmpl> findPrescItemListBycode(final int id) {
		final String[] params = {};
		final String sql = SQLs.sel_item_tmpl + " where item_id="+id;
		return (List<RxItemTmpl>) executeSelect(sql,
				params, new RxItemTmplMapper());
	}

	/**
	 * Fills the cache on first use and returns the cached list for the type. A type with no
	 * fillers gets a new empty list that is not stored in the cache.
	 */
	public List<RxFiller> getRxFiller(final RxFillerType type) {
		loadRxFiller();
		final List<RxFiller> list = rxCache.get(type);
		return (list == null ? new ArrayList<RxFiller>() : list);
	}

	/**
	 * Empties the cache so the next getRxFiller or loadRxFiller() call reads the table again.
	 */
	public void clearRxCache() {
		rxCache.clear();
	}

	/**
	 * Reads one filler by _id; null when none matches.
	 */
	public RxFiller findRxRemarkById(final Integer id) { 
		final String[] params = { id.toString() };
		final String sql = SQLs.sel_rx_filler + " Where _id = ?";
		return executeSelectOne(sql, params, new RxFillerMapper());
	}

	/**
	 * Returns the local id of the filler with this remote_id, or 0 when none exists; other remote
	 * lookups here use -1 for the same case.
	 */
	public Integer findRxRemarkByRemoteId(final Integer id) {

		final String[] params = { id.toString() };
		final String sql = SQLs.sel_rx_filler + " Where remote_id = ?";
		final RxFiller rf = executeSelectOne(sql, params, new RxFillerMapper());
		return (rf != null ? rf.getId() : Integer.valueOf(0));
	}

	/**
	 * Binds the subtype to sel_rx_filler_freq and returns the matching fillers.
	 */
	public List<RxFiller> selFreq(String subtype) {
		String[] params = { subtype+"" };
		return (List<RxFiller>) executeSelect(SQLs.sel_rx_filler_freq,
				params, new RxFillerMapper());
		
	}
	
	public RxFiller selFreqByLabel(String subType, String lbl) {
		String[] params = { subType,lbl };
		return executeSelectOne(SQLs.sel_rx_filler_freq_by_lbl, params, new RxFillerMapper());
		
	}
	
	/**
	 * Reads one type straight from the table, sorted by label; the cache is neither used nor
	 * filled.
	 */
	public List<RxFiller> loadRxFiller(RxFillerType type) {
		final String[] params = { type.name() };
		return (List<RxFiller>) executeSelect(SQLs.sel_rx_filler
				+ " Where item_type=?" + " order by label", params,
				new RxFillerMapper());
	}

	/**
	 * Builds the cache only when it is empty. Rows come sorted by item_type and code, and each is
	 * appended to its type's list, so every list keeps code order. If the table has no rows the
	 * cache stays empty and the query runs again on the next call.
	 */
	public Map<RxFillerType, List<RxFiller>> loadRxFiller() {
		if (rxCache.isEmpty()) {
			final String[] params = {};
			final Collection<RxFiller> fillers = executeSelect(
					SQLs.sel_rx_filler + " order by item_type, code", params,
					new RxFillerMapper());
			for (final RxFiller f : fillers) {
				List<RxFiller> lst = rxCache.get(f.getType());
				if (lst == null) {
					lst = new ArrayList<RxFiller>();
					rxCache.put(f.getType(), lst);
				}
				lst.add(f);
			}
		}
		return rxCache;
	}

	/**
	 * Each entry is the second and third columns of the dictionary query joined with no separator.
	 */
	public Set<String> loadDictionary() {
		final Cursor rs = executeSelect(SQLs.sel_rx_full_dictionary,
				new String[] {});
		final Set<String> result = new HashSet<String>();
		while (rs.moveToNext()) {
			result.add(rs.getString(1) + rs.getString(2));
		}
		rs.close();
		return result;
	}

	/**
	 * Returns the second and third columns of the matching row, or null when no row has this id.
	 */
	public String[] findSynonumById(final Integer id) {
		final String sql = SQLs.sel_rx_full_dictionary + " Where _id = ? ";
		final String[] params = { id.toString() };
		final Cursor rs = executeSelect(sql, params);
		String[] result = null;
		if (rs.moveToNext()) {
			result = new String[] { rs.getString(1), rs.getString(2) };
		}
		rs.close();
		return result;
	}

	/**
	 * Inserts a dictionary row when id is null and otherwise updates the code and text of that
	 * row.
	 */
	public void insertUpdateSynonum(final Integer id, final String code,
			final String label) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("rx_dictionary");
		holder.getValues().put("code", code);
		holder.getValues().put("text_value", label);
		if (id == null) {
			executeCreate(holder);
		} else {
			holder.setWhereArgs(new String[] { id + "" });
			holder.setWhereClause("_id=?");
			executeUpdate(holder);
		}
	}

	/**
	 * Soft delete that sets active=0 and logs the change as "Service".
	 */
	public void deleteService(final Integer id) {
		final String sql = "update service set active=0 where _id=" + id;
		executeSQL(sql);
		sync("Service", id);
	}

	/**
	 * A service can be deleted only when check_service_usage counts zero uses.
	 */
	public boolean canDeleteServiceTemplate(final Integer id) {
		final String[] params = { id.toString() };
		return executeSelectOne(SQLs.check_service_usage, params,
				new IntMapper()) == 0;
	}

	public void deleteSynonum(final Integer id) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("rx_dictionary");
		holder.setWhereArgs(new String[] { id + "" });
		holder.setWhereClause("_id=?");
		executeDelete(holder);
	}

	/**
	 * Compares upper(text_lbl) with the upper-cased value within one type, so "Main Road" and
	 * "MAIN ROAD" count as the same entry.
	 */
	public boolean isFreeDataExists(final FreeTextType freeTextType,
			final String value) {
		final String[] params = { freeTextType.getId() + "", value.toUpperCase() };
		final Collection<Integer> result = executeSelect(
				SQLs.sel_free_text + " And upper(text_lbl)=? ", params,
				new IntMapper());
		return !result.isEmpty();
	}

	public List<CompanyBean> getCompanyList() {
		return (List<CompanyBean>) executeSelect(SQLs.sel_company
				+ " Order by name", new String[] {}, new CompanyMapper());
	}

	/**
	 * Reads column 0 as the id and column 2 as the text of each free-text row of the type.
	 */
	public Map<Integer, String> getFreeData(final FreeTextType freeTextType) {
		final String[] params = { freeTextType.getId() + "" };
		final Cursor rs = executeSelect(SQLs.sel_free_text
				+ " Order by text_lbl", params);
		final Map<Integer, String> data = new HashMap<Integer, String>();
		while (rs.moveToNext()) {
			final Integer id = rs.getInt(0);
			final String value = rs.getString(2);
			data.put(id, value);
		}
		rs.close();
		return data;
	}

	/**
	 * A null name returns null without querying; otherwise the match ignores case and the first
	 * row is returned.
	 */
	public CompanyBean getCompanyByName(final String name) {
		if (name == null) {
			return null;
		}
		final String[] params = { name.toUpperCase() };
		final String sql = SQLs.sel_company + " and upper(name)=?";
		return executeSelectOne(sql, params, new CompanyMapper());
	}

	/**
	 * Same name match as getCompanyByName, but maps each row through IntMapper into a list.
	 */
	public List<Integer> getCompanyIdByName(final String name) {
		if (name == null) {
			return null;
		}
		final String[] params = { name.toUpperCase() };
		final String sql = SQLs.sel_company + " And upper(name)=?";
		return (List<Integer>) executeSelect(sql, params, new IntMapper());
	}

	/**
	 * A null id returns null without running a query.
	 */
	public ServiceBean findServiceById(final Integer id) {
		if (id == null) {
			return null;
		}
		final String[] params = { id.toString() };
		final String sql = SQLs.sel_service + " And _id=?";
		return executeSelectOne(sql, params, new ServiceMapper());
	}

	public List<ServiceBean> getAllService() {
		return (List<ServiceBean>) executeSelect(SQLs.sel_service,
				new String[] {}, new ServiceMapper());
	}

	/**
	 * A null remote id returns null without running a query.
	 */
	public CompanyBean getCompanyByRemoteId(final Integer remoteId) {
		if (remoteId == null) {
			return null;
		}
		final String[] params = { remoteId.toString() };
		final String sql = SQLs.sel_company + "  and remote_id = ?";
		return executeSelectOne(sql, params, new CompanyMapper());
	}

	/**
	 * Returns the name of the company with this id, or null for a null id.
	 */
	public String getCompanyName(final Integer id) {
		if (id == null) {
			return null;
		}
		final String[] params = { id.toString() };
		return executeSelectOne(SQLs.sel_company_name, params,
				new StringMapper());
	}

	/**
	 * Saves the record first so it has an id, then replaces its notes: old rows with that record
	 * id are deleted and the non-empty notes are inserted again.
	 */
	public void insertUpdatePatientRecord(final PatientRecordBean bean) {
		insertUpdateBean(bean);
		// replace notes
		delPatientNotes(bean.getId());
		insPatientNotes(bean.getPrescNotes(), bean.getId());
	}

	/**
	 * Rows with empty notes are skipped; the others get the record id and are inserted as new
	 * rows.
	 */
	public void insPatientNotes(final Collection<PatientNotes> rows,
			final int recordId) {
		if (rows != null) {
			for (final PatientNotes row : rows) {
				if (!CommonUtils.isEmpty(row.getNotes())) {
					row.setRecordId(recordId);
					// create contentHolder
					final ContentHolder holder = new ContentHolder();
					row.dbBinding(holder);
					executeCreate(holder);
				}
			}
		}

	}

	/**
	 * Deletes the notes of one record, matched on record_id.
	 */
	public void delPatientNotes(final int recordId) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("patient_notes ");

		final String[] params = { recordId + "" };
		holder.setWhereClause("record_id=?");
		holder.setWhereArgs(params);
		executeDelete(holder);
	}
	
	/**
	 * Despite the parameter name, this deletes every patient_notes row whose patient_id equals the
	 * value.
	 */
	public void delPatientNote(final int recordId) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("patient_notes ");

		final String[] params = { recordId + "" };
		holder.setWhereClause("patient_id=? ");
		holder.setWhereArgs(params);
		executeDelete(holder);
	}

	/**
	 * Loads the record of a patient, then attaches the patient read from the record's patient_id
	 * data and the record's notes. Null when no record exists.
	 */
	public PatientRecordBean findPatientRecord(final Integer patientId) {
		final String[] params = { patientId + "" };
		final PatientRecordBean result = executeSelectOne(
				SQLs.sel_patient_record, params, new PatientRecordMapper());
		if (result != null) {
			result.setPatientDetail(findPatientById((Integer) result
					.getData("patient_id")));
			// select all notes
			result.setPrescNotes(new ArrayList<PatientNotes>(
					selPatientNotes(result.getId())));
		}
		return result;
	}

	/**
	 * Each note's item is resolved from the application's item cache using the item_id kept in the
	 * row data.
	 */
	public List<PatientNotes> selPatientNotes(final int recordId) {
		final String sql = SQLs.sel_patient_record_notes;
		final String[] params = { recordId + "" };
		final List<PatientNotes> notes = (List<PatientNotes>) executeSelect(
				sql, params, new PatientNotesMapper());
		for (final NotesBean n : notes) {
			n.setItem(mContext.getItemById((Integer) n.getData("item_id")));
		}
		return notes;
	}

	/**
	 * Returns the first account name for the id, or null when none matches.
	 */
	public String getAccountName(final Integer id) {
		final Collection<String> result = executeSelect(
				SQLs.sel_account_name, new String[] { id + "" },
				new StringMapper());
		return (result.size() > 0 ? result.iterator().next() : null);
	}
	
	/**
	 * Returns the first contact name for the id, or null when none matches.
	 */
	public String getContactName(final Integer id) {
		final Collection<String> result = executeSelect(
				SQLs.sel_contact_name, new String[] { id + "" },
				new StringMapper());
		return (result.size() > 0 ? result.iterator().next() : null);
	}

	public List<AccountBean> selecteAccounts() {
		return (List<AccountBean>) executeSelect(SQLs.sel_account,
				new String[] {}, new AccountMapper());
	}

	/**
	 * Despite the parameter name, the lookup is on trx._id. A found transaction gets its account
	 * name filled in by a second query.
	 */
	public TrxBean findTrxByRefId(final Integer refId) {
		final String sql = "Select _id,trx_date,account_id,amnt,acc_balance,epoch,note from trx where _id=?";
		final String[] params = { refId + "" };
		final TrxBean trx = executeSelectOne(sql, params, new TrxMapper());
		if (trx != null) {
			trx.setAccName(getAccountName(trx.getAccountId()));
		}
		return trx;
	}

	/**
	 * Names are filled only for positive contact and account ids, so 0 and null are treated as not
	 * set. The fee breakup is loaded only when fees are above zero, reusing the same prescription
	 * id parameter.
	 */
	public RefBean selectePrescRefByRefId(final Integer prescId) {
		final String sql = SQLs.sel_presc_ref;
		final String[] params = { prescId + "" };
		final RefBean ref = executeSelectOne(sql, params, new RefMapper());
		if (ref == null) {
			return null;
		}
		if (ref.getRefFromId() != null && ref.getRefFromId() > 0) {
			ref.setRefFrom(findContactById(ref.getRefFromId())
					.getName());
		}
		if (ref.getAccountId() != null && ref.getAccountId() > 0) {
			ref.setAccountName(findAccountById(ref.getAccountId()).getName());
		}
		if (ref.getRefToId() != null && ref.getRefToId() > 0)
			ref.setRefTo(findContactById(ref.getRefToId())
					.getName());
		if (ref != null && ref.getFees().intValue() > 0) {
			ref.setBreakup((List<FeesDetail>) executeSelect(
					SQLs.sel_fees_breakup, params, new FeesBreakupMapper()));
		}
		return ref;
	}

	/**
	 * Returns the application's cached location list; loadLocations reads the table directly.
	 */
	public List<LocationBean> selecteLocations() {
		return mContext.getLocations();
	}

	/**
	 * Reads all locations straight from the database through sel_location.
	 */
	public List<LocationBean> loadLocations() {
		return (List<LocationBean>) executeSelect(SQLs.sel_location,
				new String[] {}, new LocationMapper());
	}

	/**
	 * Reads one location by _id; null when none matches.
	 */
	public LocationBean findLocationById(final Integer id) {
		final String[] params = { id.toString() };
		final String sql = SQLs.sel_location + " Where _id = ?";
		return executeSelectOne(sql, params, new LocationMapper());
	}

	/**
	 * Returns the first contact with this _id, or null.
	 */
	public ContactBean findContactById(final Integer id) {
		final String sql = SQLs.sel_contact + " Where _id=?";
		final String[] params = { id + "" };
		final Collection<ContactBean> result = executeSelect(sql, params,
				new ContactMapper());
		return (result.isEmpty() ? null : result.iterator().next());
	}

	public ContactBean findContactByRemoteId(final Integer id) {
		final String sql = SQLs.sel_contact + " Where remote_id=?";
		final String[] params = { id + "" };
		final Collection<ContactBean> result = executeSelect(sql, params,
				new ContactMapper());
		return (result.isEmpty() ? null : result.iterator().next());
	}

	/**
	 * Matches account names ignoring case.
	 */
	public AccountBean findAccountByName(final String name) {
		final String sql = SQLs.sel_account + " Where upper(name)=?";
		final String[] params = { name.toUpperCase() + "" };
		return executeSelectOne(sql, params, new AccountMapper());
	}

	public AccountBean findAccountById(final Integer id) {
		final String sql = SQLs.sel_account + " Where _id=?";
		final String[] params = { id + "" };
		final Collection<AccountBean> result = executeSelect(sql, params,
				new AccountMapper());
		return (result.isEmpty() ? null : result.iterator().next());
	}
	
	/**
	 * Unlike the id lookups on contact and account, sel_visit_hours already has a WHERE clause, so
	 * the id condition is appended with "and".
	 */
	public VisitHoursMasterBean findVisitHoursById(final Integer id) {
		String sql = SQLs.sel_visit_hours;
		sql += " and _id=?";		
		final String[] params = { id + "" };
		final Collection<VisitHoursMasterBean> result = executeSelect(sql, params,
				new VisitHoursMasterMapper());
		return (result.isEmpty() ? null : result.iterator().next());
	}

	public AccountBean findAccountByRemoteId(final Integer id) {
		final String sql = SQLs.sel_account + " Where remote_id=?";
		final String[] params = { id + "" };
		final Collection<AccountBean> result = executeSelect(sql, params,
				new AccountMapper());
		return (result.isEmpty() ? null : result.iterator().next());
	}
	
	public VisitHoursMasterBean findVisitHoursByRemoteId(final Integer id) {
		String sql = SQLs.sel_visit_hours;
		sql += " and remote_id=?";
		final String[] params = { id + "" };
		final Collection<VisitHoursMasterBean> result = executeSelect(sql, params,
				new VisitHoursMasterMapper());
		return (result.isEmpty() ? null : result.iterator().next());
	}
	public NonAvailabilityBean findNonAvailabilityByRemoteId(final Integer id) {
		String sql = SQLs.sel_non_availability;
		sql += " and remote_id=?";
		final String[] params = { id + "" };
		final Collection<NonAvailabilityBean> result = executeSelect(sql, params,
				new NonAvailabilityMapper());
		return (result.isEmpty() ? null : result.iterator().next());
	}
	
	public PatientAppointmentBean findPatientAppointmentByRemoteId(final Integer id) {
		String sql = SQLs.sel_pat_appointment;
		sql += " and pa.remote_id=?";
		final String[] params = { id + "" };
		final Collection<PatientAppointmentBean> result = executeSelect(sql, params,
				new PatientAppointmentMapper());
		return (result.isEmpty() ? null : result.iterator().next());
	}

	/**
	 * All contacts, sorted by name.
	 */
	public List<ContactBean> selecteContacts() {
		final String sql = SQLs.sel_contact + " Order by name";
		return (List<ContactBean>) executeSelect(sql, new String[] {},
				new ContactMapper());
	}

	/**
	 * Clears the application's location cache after saving, so selecteLocations picks up the
	 * change.
	 */
	public void insertUpdateLocation(final LocationBean location) {
		insertUpdateBean(location);
		mContext.cleanLocationCache();
	}

	/**
	 * Keeps a running balance per account in which the latest transaction is the one with epoch 0.
	 * A new transaction's balance is the previous latest balance plus its amount; for example, 500
	 * plus -200 gives 300. The previous latest is saved with epoch -1 before the new one is saved
	 * with epoch 0, so only the new row is found as latest afterwards. The first transaction of an
	 * account starts its balance at its own amount.
	 */
	public void createTrx(final TrxBean trx) {
		final TrxBean latest = getLatestTrx(trx.getAccountId());
		if (latest != null) {
			trx.setBalance(latest.getBalance() + trx.getAmnt());
			latest.setEpoch(-1); // no longer the latest
			insertUpdateBean(latest);
		} else {
			trx.setBalance(trx.getAmnt());
		}
		trx.setEpoch(0);
		insertUpdateBean(trx);
	}

	/**
	 * sel_trx takes the account id first; the epoch condition is appended after it and bound to
	 * "0".
	 */
	public TrxBean getLatestTrx(final Integer accId) {
		final String sql = SQLs.sel_trx + makeCondition("epoch", "=");
		final String[] params = { accId.toString(), "0" };
		return executeSelectOne(sql, params, new TrxMapper());
	}

	/**
	 * Returns every transaction of the account in sel_trx's order.
	 */
	public List<TrxBean> getTrx(final Integer accId) {
		final String sql = SQLs.sel_trx;
		final String[] params = { accId.toString() };
		return (List<TrxBean>) executeSelect(sql, params, new TrxMapper());
	}

	public void insertUpdateAccount(final AccountBean acc) {
		insertUpdateBean(acc);
	}

	public void insertUpdateContact(final ContactBean acc) {
		insertUpdateBean(acc);
	}

	public void insertUpdateCodeValue(final CodeValue cv) {
		insertUpdateBean(cv);
	}

	/**
	 * Deletes all fee rows whose ref_id matches, which is the prescription id they were written
	 * with.
	 */
	public void deleteBreakup(final Integer refId) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable(" fees_breakup ");

		final String[] params = { refId + "" };
		holder.setWhereClause("ref_id=?");
		holder.setWhereArgs(params);
		executeDelete(holder);
	}

	/**
	 * Deletes the reference by ref_id, the prescription id, like delReference.
	 */
	public void deleteRef(final Integer refId) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable(" presc_ref ");

		final String[] params = { refId + "" };
		holder.setWhereClause("ref_id=?");
		holder.setWhereArgs(params);
		executeDelete(holder);
	}

	/**
	 * Clears the location cache after the delete, as insertUpdateLocation does after a save.
	 */
	public void deleteLocation(final Integer locationId) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable(" location ");

		final String[] params = { locationId + "" };
		holder.setWhereClause("_id=?");
		holder.setWhereArgs(params);
		executeDelete(holder);
		mContext.cleanLocationCache();
	}

	/**
	 * Sets the positive flag on the reference row with this _id.
	 */
	public void updateRef(final Integer id, final boolean positive) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("presc_ref");
		holder.getValues().put("positive", (positive ? 1 : 0));
		final String[] params = { id.toString() };
		holder.setWhereClause("_id=?");
		holder.setWhereArgs(params);
		executeUpdate(holder);
	}

	/**
	 * The label joins the account's name and contact with " - " through CommonUtils.append.
	 */
	public AccBalBean getAccBal(final Integer accId) {
		final String[] params = { accId.toString() };
		final AccBalBean result = executeSelectOne(
				SQLs.sel_acc_summary_by_acc_id, params, new AccBalMapper());
		if (result != null) {
			final AccountBean c = findAccountById(result.getId());
			result.setAccount(CommonUtils.append(" - ", c.getName(), c.getContact()));
		}
		return result;
	}

	/**
	 * The account id is always the first bound value; the from and to dates are added after it
	 * only when given, in the same order as their conditions.
	 */
	public List<TrxBean> getTrx(final Integer accId, final Date from,
			final Date to) {
		final List<String> params = new ArrayList<String>();
		String sql = SQLs.sel_trx;

		params.add(accId.toString());
		if (from != null) {
			sql += "And trx_date >= ?";
			params.add(CommonUtils.format(from));
		}
		if (to != null) {
			sql += "And trx_date <= ?";
			params.add(CommonUtils.format(to));
		}
		sql += " Order by _id desc";

		return (List<TrxBean>) executeSelect(sql,
				params.toArray(new String[params.size()]), new TrxMapper());
	}

	/**
	 * Returns true when check_location_delete counts more than zero rows for the location.
	 */
	public boolean canDeleteLocation(final Integer locationId) {
		final String[] params = { locationId.toString() };
		return executeSelectOne(SQLs.check_location_delete, params,
				new IntMapper()) > 0;
	}

	/**
	 * Returns the balance summary of every account.
	 */
	public List<AccBalBean> getAccBal() {
		final String[] params = {};
		final List<AccBalBean> result = (List<AccBalBean>) executeSelect(
				SQLs.sel_acc_summary, params, new AccBalMapper());
		return result;
	}

	/**
	 * A positive account id filters to that account, -1 selects references with no account, and
	 * null or any other value leaves all accounts in. Results are grouped per account. The group
	 * with no account gets id -1 and the label "Others", which is the same -1 a caller can pass
	 * back to select it.
	 */
	public List<DuesBean> getDues(final Integer accountId) {
		String[] params = {};
		String sql = SQLs.sel_dues;
		if (accountId != null && accountId > 0) {
			sql += makeCondition("account_id", "=");
			params = new String[] { accountId.toString() };
		} else if (accountId != null && accountId == -1) {
			sql += " And account_id is null ";
		}
		sql+=" group by ref.account_id ";
		List<DuesBean> result = (List<DuesBean>) executeSelect(sql,
				params, new DuesMapper());
		for (final DuesBean b : result) {
			if (b.getId() != null) {
				AccountBean c = findAccountById(b.getId());
				if (c != null) {
					b.setAccount(CommonUtils.append(" - ", c.getName(), c.getContact()));
				}
			} else {
				b.setId(-1);
				b.setAccount("Others");
			}
		}
		return result;
	}

	/**
	 * Sets the due to zero and stamps today's formatted date as received for every reference still
	 * owing money, either for one account or, for an id of zero or less, for references without an
	 * account.
	 */
	public void clearAllDues(final int accountId) {
		final Calendar c = Calendar.getInstance();
		if (accountId > 0) {
			executeSQL("Update presc_ref set due=0,received_date="
					+ CommonUtils.format(c.getTime())
					+ "  Where due>0 and account_id=" + accountId);
		} else {
			executeSQL("Update presc_ref set due=0,received_date="
					+ CommonUtils.format(c.getTime())
					+ "  Where due>0 and account_id is null");
		}
	}

	/**
	 * Stores the remaining due and today's date as received. The note is written only when
	 * non-empty, so an empty note keeps the one already stored.
	 */
	public void updateDueReceived(final int id, final int due,
			final String note) {
		final ContentHolder holder = new ContentHolder();
		holder.setTable("presc_ref");
		holder.setWhereClause("_id=?");
		final Calendar c = Calendar.getInstance();
		final String[] params = { id + "" };
		holder.setWhereArgs(params);
		holder.getValues().put("due", due);
		holder.getValues().put("received_date", CommonUtils.format(c.getTime()));
		if (!TextUtils.isEmpty(note)) {
			holder.getValues().put("note", note);
		}

		executeUpdate(holder);
	}

	/**
	 * A positive account id filters to that account; null, zero or a negative value selects
	 * references with no account. The returned cursor must be closed by the caller.
	 */
	public Cursor getDuesDetail(final Integer accountId) {
		String sql = SQLs.sel_dues_detail;
		String[] params = null;
		if (accountId != null && accountId > 0) {
			sql += " And account_id = ? ";
			params = new String[] { accountId + "" };
		} else {
			sql += " And account_id is null ";
			params = new String[] {};
		}
		return executeSelect(sql, params);
	}

	/**
	 * The contact id and the date range are bound in the order contact, contact, from, to that
	 * sel_contact_ref expects. The cursor is returned open.
	 */
	public Cursor getRefDetail(final Integer contactId, final Date from,
			final Date to) {
		final String pFrom = CommonUtils.format(from);
		final String pTo = CommonUtils.format(to);
		final String[] params = { contactId.toString(), contactId.toString(),
				pFrom, pTo };
		return executeSelect(SQLs.sel_contact_ref, params);
	}

	public List<RefSummaryBean> getRefSummary(final Date from, final Date to) {
		return getRefSummary(null, from, to);
	}

	/**
	 * The summary queries use the date range twice, so the parameters repeat it, with the contact
	 * id after each pair when one is given.
	 */
	public List<RefSummaryBean> getRefSummary(final Integer contactId,
			final Date from, final Date to) {
		String sql;
		String[] params;
		final String pFrom = CommonUtils.format(from);
		final String pTo = CommonUtils.format(to);
		if (contactId != null) {
			sql = SQLs.sel_ref_summary_by_contact_id;
			params = new String[] { pFrom, pTo, contactId.toString(), pFrom,
					pTo, contactId.toString() };
		} else {
			sql = SQLs.sel_ref_summary;
			params = new String[] { pFrom, pTo, pFrom, pTo };
		}
		final List<RefSummaryBean> result = (List<RefSummaryBean>) executeSelect(
				sql, params, new RefSummaryMapper());
		return result;
	}

	/**
	 * A null id is ignored; otherwise the single patient_record row with that _id is removed.
	 */
	public void deletePatientRecord(final Integer id) {
		if (id != null) {
			final ContentHolder holder = new ContentHolder();
			holder.setTable("patient_record ");

			final String[] params = { id.toString() };
			holder.setWhereClause("_id=?");
			holder.setWhereArgs(params);
			executeDelete(holder);
		}
	}

	public List<SummaryBean> findLocationSummary(final Date from,
			final Date to) {
		return findLocationSummary(null, from, to);
	}

	/**
	 * Groups visits by location over the date range, optionally for a single location. Each
	 * summary then gets the location's name, or null for an unknown location. It also gets the
	 * total dues of that location, where a missing total reads as 0, and the requested from and to
	 * dates.
	 */
	public List<SummaryBean> findLocationSummary(final Integer locationId,
			final Date from, final Date to) {
		final String[] ss = { CommonUtils.format(from), CommonUtils.format(to) };
		String sql = SQLs.sel_location_rep;
		String[] params;
		if (locationId != null) {
			sql += " And p.location_id=?";
			params = new String[] { CommonUtils.format(from),
					CommonUtils.format(to), locationId.toString() };
		} else {
			params = new String[] { CommonUtils.format(from),
					CommonUtils.format(to) };
		}
		sql += " group by location_id";
		final List<SummaryBean> result = (List<SummaryBean>) executeSelect(sql,
				params, new SummaryMapper());
		for (final SummaryBean b : result) {
			final LocationBean location = findLocationById(b.getLocationId());
			b.setTitle(location == null ? null : location.getName());
			final String[] params1 = { b.getLocationId() + "" };
			final Double dues = executeSelectOne(SQLs.sel_location_rep_dues,
					params1, new DoubleMapper());
			b.setTotalDues(dues == null ? 0 : dues);
			b.setFromDate(from);
			b.setToDate(to);
		}
		return result;
	}

	/**
	 * Binds the date range to sel_c3_report_data and returns the open cursor for the caller to
	 * read and close.
	 */
	public Cursor findC3ReportData(final Date from, final Date to) {
		final String[] params = { CommonUtils.format(from),
				CommonUtils.format(to) };
		final Cursor rs = executeSelect(SQLs.sel_c3_report_data, params);
		return rs;
	}

	/**
	 * The date range is bound twice after the location id, matching the placeholders of
	 * sel_location_summary_by_location_id.
	 */
	public Cursor findLocationDetail(final Integer locationId, final Date from,
			final Date to) {
		final String[] params = { locationId.toString(),
				CommonUtils.format(from), CommonUtils.format(to),
				CommonUtils.format(from), CommonUtils.format(to) };
		final Cursor rs = executeSelect(
				SQLs.sel_location_summary_by_location_id, params);
		return rs;
	}

	/**
	 * Keeps the presc_raw full-text row that selPrescriptionIdByCriteria searches in step with the
	 * prescription. It stores the patient name, the medicine names joined by commas, and the
	 * patient notes joined by commas followed by the medicine remarks. Example: medicines A and B,
	 * with a remark "after food" on B, and notes "fever" and "cough" give medicine "A,B" and notes
	 * "fever,cough after food ". A new row takes the prescription id as its docid, and an update
	 * finds the row by that docid.
	 */
	public void managePrescIndex(final PrescriptionBean bean,
			final boolean create) {

		final ContentHolder holder = new ContentHolder();
		holder.setTable("presc_raw");
		// A prescription without patient details is indexed with an empty name rather than null.
		if (bean.getPatientDetail() != null) {
			holder.getValues().put("patient", bean.getPatientDetail().getName());
		} else {
			holder.getValues().put("patient", "");
		}
		StringBuilder sb;
		final StringBuilder medRemark = new StringBuilder();
		if (bean.getPrescMedicines() != null
				&& bean.getPrescMedicines().size() > 0) {
			sb = new StringBuilder();
			for (final PrescMedicine m : bean.getPrescMedicines()) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				if (m.getMedicine() != null) {
				sb.append(m.getMedicine().getMedicineName());
			}if (!TextUtils.isEmpty(m.getRemark())) {
				medRemark.append(m.getRemark()).append(" ");
			}
		}
			holder.getValues().put("medicine", sb.toString());
		}
		// Medicine remarks go into the notes column, so they are stored only when the notes list
		// is not null.
		if (bean.getPatientNotes() != null) {
			sb = new StringBuilder();
			for (final PatientNoteData m : bean.getPatientNotes()) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(m.getNotes());
			}
			sb.append(" ").append(medRemark);
			holder.getValues().put("notes", sb.toString());
		}

		if (create) {
			holder.getValues().put("docid", bean.getId().toString());
			executeCreate(holder);
		} else {
			final String[] params = { bean.getId().toString() };
			holder.setWhereClause("docid=?");
			holder.setWhereArgs(params);
			executeUpdate(holder);
		}

	}

	/**
	 * An empty filter uses the unfiltered query; otherwise the filter is bound twice as a prefix
	 * pattern, so "ra" matches names that start with "ra".
	 */
	public Cursor findPatientAndGroup(String filter) {
		final String sql;
		final String[] params;
		if (TextUtils.isEmpty(filter)) {
			sql = SQLs.sel_patient_group;
			params = new String[] {};
		} else {
			sql = SQLs.sel_patient_group_filter;
			params = new String[] { filter + "%", filter + "%" };
		}
		return executeSelect(sql, params);
	}

	/**
	 * A positive account id takes precedence over the patient id; if neither is positive, no such
	 * filter is added. Dates are added only when given, each with its bound value in the same
	 * order as its condition.
	 */
	public Cursor findVisitReport(final int accId, final int patientId,
			final Date from, final Date to) {
		String sql = SQLs.sql_report_visit_summary;
		final List<String> params = new ArrayList<String>();
		if (accId > 0) {
			params.add("" + accId);
			sql += " And  ref.account_id =  ? ";
		} else if (patientId > 0) {
			params.add("" + patientId);
			sql += " And  p.patient_id =  ? ";
		}
		if (from != null) {
			sql += " And p.visit_date >= ?";
			params.add(CommonUtils.format(from));
		}
		if (to != null) {
			sql += " And p.visit_date <= ?";
			params.add(CommonUtils.format(to));
		}
		sql += " Order by acc._id desc,p.patient_id,p.visit_date ";
		return executeSelect(sql, params.toArray(new String[params.size()]));
	}

	/**
	 * A positive patient id filters by patient; otherwise the account id is always bound, even
	 * when it is zero. Results are ordered newest prescription first.
	 */
	public List<VisitBean> findVisits(final int accId,final int patientId, final Date from,
			final Date to) {
		String sql = SQLs.sel_visit_summary;
		final List<String> params = new ArrayList<String>();
		if (patientId > 0) {
			sql += " And p.patient_id = ?";
			params.add("" + patientId);
		} else {
			sql += " And ref.account_id = ?";
			params.add("" + accId);			
		}
		if (from != null) {
			sql += " And p.visit_date >= ?  ";
			params.add(CommonUtils.format(from));
		}
		if (to != null) {
			params.add(CommonUtils.format(to));
			sql += " And p.visit_date <= ? ";
		}
		sql+=" Order by p._id desc ";
		return (List<VisitBean>) executeSelect(sql,
				params.toArray(new String[params.size()]), new VisitsMapper());
	}

	public void insertUpdateReceipt(final ReceiptBean bean) {
		insertUpdateBean(bean);
	}

	public ReceiptBean findReceiptByRefId(final int refId) {
		final String sql = SQLs.sel_receipt + " Where ref_id = ?";
		final String[] params = { "" + refId };
		return executeSelectOne(sql, params, new ReceiptMapper());
	}

	/**
	 * Parameters follow the placeholder order: patient, today's date, patient.
	 */
	public List<PopupBean> getPopupData(final Integer patientId) {
		final String sql = SQLs.sel_notes_popup;
		final String today = CommonUtils.format((Calendar.getInstance()
				.getTime()));

		final String[] params = { patientId.toString(), today,
				patientId.toString() };

		return (List<PopupBean>) executeSelect(sql, params, new ChartMapper());

	}

	/**
	 * Binds patient, today and the note type, in that order.
	 */
	public List<PopupBean> getChartData(final Integer noteType,
			final Integer patientId) {
		final String sql = SQLs.sel_presc_note_chart;
		final String today = CommonUtils.format((Calendar.getInstance()
				.getTime()));

		final String[] params = { patientId.toString(), today,
				noteType.toString() };

		return (List<PopupBean>) executeSelect(sql, params,
				new PopupNotesMapper());
	}

	/**
	 * Stores the current time in milliseconds as last_used.
	 */
	public void updateMedicineTmplLastUsed(final Integer tmplId) {

		executeSQL("Update medicine_tmpl  set last_used="
				+ System.currentTimeMillis() + " Where _id=" + tmplId);
	}

	/**
	 * Each row's medicine is resolved from the medicine_id in its data with a further query per
	 * row.
	 */
	public List<PrescMedicine> getMedicineListByTmpl(final Integer tmplId) {
		final String[] params = { tmplId.toString() };
		List<PrescMedicine> lst = (List<PrescMedicine>) executeSelect(
				SQLs.sel_medicine_by_tmpl, params, new MedicineByTmplMapper());
		for (PrescMedicine m : lst) {
			m.setMedicine(getMedicineById((Integer) m.getData("medicine_id")));
		}
		return lst;
	}

	/**
	 * The medicine table is joined with an inner join, so a template with no medicine rows yields
	 * no row and null is returned.
	 */
	public RxTemplateBean getRxTemplateById(final Integer tmplId) {
		final String[] params = {};
		final RxTemplateBean bean = executeSelectOne("SELECT rt._id as id,rt.remote_id as remote_id, rt.name as name,rt.tag as tag, rtm.medicine_type_id as medicineTypeId, rtm.medicine_type_name as medicineTypeName, rtm.medicine_id as medicineId, p.medicine_name as medicineName ,"
				+ "rtm.dose as dose, rtm.frequency as frequency, rtm.remark as remark, rtm.duration as duration, rtm.other as other,"
				+ "rtm.duration_type as duration_type FROM rx_template as rt "
				+ "left outer JOIN rx_template_medicine rtm ON(rtm.template_id = rt._id) "
				+ "inner JOIN medicine p ON(p._id = rtm.medicine_id) "
				+ "WHERE 1=1 and rt._id=" + tmplId, params, new RxTemplateMapper());
		return bean;
	}

	/**
	 * Entries are removed before the template they belong to.
	 */
	public void deleteTemplate(final Integer tmplId) {
		executeSQL("Delete from medicine_tmpl_entry where tmpl_id=" + tmplId);
		executeSQL("Delete from medicine_tmpl where _id=" + tmplId);

	}

	/**
	 * Any existing entry for the same medicine is removed first, so the template keeps one entry
	 * per medicine. The instruction is saved before the entry because the entry's def_ins_id
	 * points at a med_default row.
	 */
	public void addMedicineTemplate(final int tmplId,
			final MedicineTmplEntry tmpl) {
		//delete exiting entry same medicine
		executeSQL("Delete from medicine_tmpl_entry where tmpl_id="+tmplId+" And def_ins_id IN(Select _id from med_default where medicine_id = "+tmpl.getInstruction().getMedicineId()+")");
		
		// insert
		tmpl.setTmplId(tmplId);
		insertUpdateDefaultMedValue(tmpl.getInstruction());
		insertUpdateBean(tmpl);
	}

	public void addEditRxTemplate(final int tmplId,RxTemplateBean tmpl) {
		// insert
		tmpl.setId(tmplId);
		insertUpdateBean(tmpl);
	}
		

	/**
	 * For an existing template, its default instructions are deleted before its entries, because
	 * the first delete finds them through the entries. The template is then saved and each entry
	 * is written after its instruction.
	 */
	public void insertUpdateMedicineTemplate(final MedicineTemplate tmpl,
			final List<MedicineTmplEntry> lst) {
		if (tmpl.getId() != null) {
			executeSQL("Delete from med_default where _id in (Select def_ins_id From  medicine_tmpl_entry where tmpl_id="
					+ tmpl.getId() + ")");
			executeSQL("Delete from medicine_tmpl_entry where tmpl_id="
					+ tmpl.getId());
			
		}
		// insert
		insertUpdateBean(tmpl);
		for (final MedicineTmplEntry e : lst) {
			e.setTmplId(tmpl.getId());
			insertUpdateDefaultMedValue(e.getInstruction());
			insertUpdateBean(e);
		}

	}
	
	/**
	 * For an existing template, its row and all its medicine rows are deleted, then the template
	 * is saved again and each medicine is written under the template's id.
	 */
	public void insertUpdateRxTemplate(final RxTemplateBean tmpl,
			final List<RxTemplateMedcineBean> lst) {
		if (tmpl.getId() != null) {
			executeSQL("Delete from rx_template where _id="
					+ tmpl.getId());
			executeSQL("Delete From  rx_template_medicine where template_id=" +tmpl.getId());
			
		}
		// insert
		insertUpdateBean(tmpl);
		for (final RxTemplateMedcineBean e : lst) {
			e.setTemplateId(tmpl.getId());
			insertUpdateBean(e);
		}

	}
	
	/**
	 * Saves a single medicine row under the template; a null row is ignored.
	 */
	public void editUpdateRxTemplate(final RxTemplateBean tmpl, final RxTemplateMedcineBean lst) {
		
		if(lst != null){
			lst.setTemplateId(tmpl.getId());
		insertUpdateBean(lst);
		}
	}
	

	/**
	 * Reads every medicine template through sel_medicine_tmpls.
	 */
	public List<MedicineTemplate> selMedicineTemplates() {
		return (List<MedicineTemplate>) executeSelect(SQLs.sel_medicine_tmpls,
				new String[] {}, new MedicineTmplMapper());
	}
	
	public List<RxTemplateBean> selRxTemplates() {
		return (List<RxTemplateBean>) executeSelect("SELECT rt._id as id,rt.remote_id as remote_id, rt.name as name,rt.tag as tag, rtm.medicine_type_id as medicineTypeId, rtm.medicine_type_name as medicineTypeName, rtm.medicine_id as medicineId, p.medicine_name as medicineName ,"
				+ "rtm.dose as dose, rtm.frequency as frequency, rtm.remark as remark, rtm.duration as duration, rtm.other as other,"
				+ "rtm.duration_type as duration_type FROM rx_template as rt "
				+ "left outer JOIN rx_template_medicine rtm ON(rtm.template_id = rt._id) "
				+ "inner JOIN medicine p ON(p._id = rtm.medicine_id) "
				+ "WHERE 1=1",
				new String[] {}, new RxTemplateMapper());
	}
	
	/**
	 * Template rows only, without the medicine join that selRxTemplates uses.
	 */
	public List<RxTemplateBean> selRxTemplateList() {
		return (List<RxTemplateBean>) executeSelect("select _id,remote_id,company_id,name ,tag from rx_template where 1=1",
				new String[] {}, new RxTmplMapper());
	}
	
	/**
	 * Exact, case-sensitive name match; the first row wins.
	 */
	public RxTemplateBean findRxTemplateByName(final String name) {
		final String[] params = { name };
		final Collection<RxTemplateBean> lst = executeSelect(
				"select _id,remote_id,company_id,name ,tag from rx_template where 1=1" + " and name=?", params,
				new RxTmplMapper());
		return (lst.size() > 0 ? lst.iterator().next() : null);
	}
	
	public RxTemplateBean findRxTemplateById(final Integer id) {
		final String[] params = { id + "" };
		final Collection<RxTemplateBean> lst = executeSelect(
				"SELECT rt._id as id,rt.remote_id as remote_id, rt.name as name,rt.tag as tag, rtm.medicine_type_id as medicineTypeId, rtm.medicine_type_name as medicineTypeName, rtm.medicine_id as medicineId, p.medicine_name as medicineName ,"
				+ "rtm.dose as dose, rtm.frequency as frequency, rtm.remark as remark, rtm.duration as duration, rtm.other as other,"
				+ "rtm.duration_type as duration_type FROM rx_template as rt "
				+ "left outer JOIN rx_template_medicine rtm ON(rtm.template_id = rt._id) "
				+ "inner JOIN medicine p ON(p._id = rtm.medicine_id) "
				+ "WHERE 1=1 and rt._id=?", params,
				new RxTemplateMapper());
		return (lst.size() > 0 ? lst.iterator().next() : null);
	}

	public MedicineTemplate findMedicineTemplateByName(final String name) {
		final String[] params = { name };
		final Collection<MedicineTemplate> lst = executeSelect(
				SQLs.sel_medicine_tmpl_by_name, params, new MedicineTmplMapper());
		return (lst.size() > 0 ? lst.iterator().next() : null);
	}
    
	/**
	 * Active plans come with their services joined in. Each plan's medicines and notes are then
	 * loaded with two more queries per plan.
	 */
	public List<TreatmentPlanBean> selTreatementPlan() {
		List<TreatmentPlanBean> lst = (List<TreatmentPlanBean>) executeSelect("SELECT rt._id as id,rt.remote_id as remote_id, rt.name as name,rt.tag as tag,rt.active as active, "
				+ "rtm.company_id as companyId,rtm.remote_id as remoteId,rtm.service_id as serviceId, p.service as serviceName ,rtm.value as value "
				+ "FROM treatment_plan as rt left outer JOIN plan_service rtm ON(rtm.plan_id = rt._id) "
				+ "left outer JOIN service p ON(p._id = rtm.service_id) WHERE 1=1 and rt.active=1",
				new String[] {}, new TreatmentPlanMapper());
		for (TreatmentPlanBean t: lst) {
			  t.setPrescribedMedicines(this.getTreatmentMedicineByPlanId(t.getId()));
			  t.setPatientNotes(this.getTreatmentNotesByPlanId(t.getId()));
		}
		return lst;
	}

	/**
	 * Loads one plan, with its services joined in, by _id. Medicines and notes are added only when
	 * the plan is found, and null is returned otherwise.
	 */
	public TreatmentPlanBean findTreatementPlanById(final Integer id) {
		final String[] params = { id + "" };
		final Collection<TreatmentPlanBean> lst = executeSelect(
				"SELECT rt._id as id,rt.remote_id as remote_id, rt.name as name,rt.tag as tag,rt.active as active, "
				+ "rtm.company_id as companyId,rtm.remote_id as remoteId,rtm.service_id as serviceId, p.service as serviceName ,rtm.value as value "
				+ "FROM treatment_plan as rt left outer JOIN plan_service rtm ON(rtm.plan_id = rt._id) "
				+ "left outer JOIN service p ON(p._id = rtm.service_id) WHERE 1=1 and rt._id=?", params,
				new TreatmentPlanMapper());
		TreatmentPlanBean bean=null;
		if (lst.size() > 0) 
		{			
			bean = lst.iterator().next();
			bean.setPrescribedMedicines (this.getTreatmentMedicineByPlanId(id));
			bean.setPatientNotes(this.getTreatmentNotesByPlanId(id));
		}
		return bean;
	}

	/**
	 * Matches on the exact name. Medicines and notes are not loaded, unlike
	 * findTreatementPlanById.
	 */
	public TreatmentPlanBean findTreatementPlanByName(final String name) {
		final String[] params = { name };
		final Collection<TreatmentPlanBean> lst = executeSelect(
				"SELECT rt._id as id,rt.remote_id as remote_id, rt.name as name,rt.tag as tag,rt.active as active, "
				+ "rtm.company_id as companyId,rtm.remote_id as remoteId,rtm.service_id as serviceId, p.service as serviceName ,rtm.value as value "
				+ "FROM treatment_plan as rt left outer JOIN plan_service rtm ON(rtm.plan_id = rt._id) "
				+ "left outer JOIN service p ON(p._id = rtm.service_id) WHERE 1=1 and rt.name=?", params,
				new TreatmentPlanMapper());
		return (lst.size() > 0 ? lst.iterator().next() : null);
	}
	
	/**
	 * Each medicine, which the mapper fills with only an id, is replaced by the full medicine with
	 * a further query per row.
	 */
	public List<TreatmentMedicine> getTreatmentMedicineByPlanId(final Integer id) {
        final String[] params = { id + "" };
        String sql = SQLs.sel_treatment_medicines + " where treatment_id=?";
        final List<TreatmentMedicine> lst = (List<TreatmentMedicine>) executeSelect(sql ,
                params, new TreatmentMedicineMapper());
        for (TreatmentMedicine t : lst) {
              t.setMedicine(this.getMedicineById(t.getMedicine().getId()));
        }
        return lst;
    }
	
	/**
	 * Returns the plan's notes ordered by their item's item_order.
	 */
	public List<TreatmentNotesBean> getTreatmentNotesByPlanId(final Integer id) {
        final String[] params = { id + "" };
        String sql = SQLs.sel_treatment__note_data + " and treatment_id=? order by pi.item_order";
        final List<TreatmentNotesBean> lst = (List<TreatmentNotesBean>) executeSelect(sql ,
                params, new TreatmentNoteDataMapper());
        return lst;
    }
	
	/**
	 * Returns at most 5 patients with exactly this name and sex, enough to warn about a likely
	 * duplicate.
	 */
	public List<PatientBean> checkDuplicatePatient(String name, String sex) {
		String sql = SQLs.sel_patient;
        sql += " And name=? and sex =? limit 5";
        String[] params = new String[] { name, sex };
        return (List<PatientBean>) executeSelect(sql, params, new PatientMapper());
    }

	/**
	 * Medicines prescribed on visits strictly before the given date, in prescription id order;
	 * each one's medicine is resolved by a further query.
	 */
	public List<PrescMedicine> getOldMedicines(final int patientId, final Date upto) {
		String sql = SQLs.sel_presc_medicines;
		String[] params = new String[] { patientId + "", CommonUtils.format(upto) };
		sql += " Where presc_id in (Select _id from prescription where patient_id=? and visit_date < ?) " + "order by presc_id ";
		Collection<PrescMedicine> lst = executeSelect(sql, params, new PrescMedicineMapper());
		for (final PrescMedicine r : lst) {
			r.setMedicine(this.getMedicineById(r.getMedicine().getId()));
		}
		return (List<PrescMedicine>) lst;
	}

    /**
     * The filter condition and the order-by text are added to the SQL as they are, and nothing is
     * bound. The returned cursor is open and must be closed by the caller.
     */
    public Cursor executeSelect(final SearchAdapter.SqlParam param) {
        String sqlStr = param.getSql();
        String[] params = {};
        if (!TextUtils.isEmpty(param.getFilterCondition())) {
            sqlStr += " " + param.getFilterCondition();
        }
        sqlStr += " Order by " + param.getOrderBy();
        return executeSelect(sqlStr, params);
    }

    /**
     * Lists sync entries of every type except image, one per object and type because of the GROUP
     * BY.
     */
    public List<IdValue> getObjectToSync() {
        final String[] params={};
        String sql = "select object_id,type,timestamp,status from sync s  where type <> 'image' group by s.object_id, s.type";
        return (List<IdValue>) executeSelect(sql,params, new IdValueMapper());
    }

    /**
     * Combines patients logged for sync that have no remote_id yet with entries of the listed
     * master types.
     */
    public List<IdValue> getMasterObjectToSync() {
        final String[] params={};
        String sql="select s.object_id as objectId,type as type,timestamp,status from sync s  left outer join patient p ON(p._id=s.object_id) where s.type='Patient' and p.remote_id is null union "+"select c.object_id as objectId,c.type as type,c.timestamp as timestamp,status  from sync c where 1=1 and (c.type='patient' or c.type='Company' or c.type='Service'  or c.type='Contact' or c.type='Profile' or c.type='Specialization')  group by objectId,type";
        return (List<IdValue>) executeSelect(sql,params, new IdValueMapper());
    }
    
    /**
     * Lists sync entries for the Medicine and Accounts types, one per object.
     */
    public List<IdValue> getSemiMasterObjectToSync() {
        final String[] params={};
        String sql="select s.object_id as objectId,type as type,timestamp,status from sync s where s.type='Medicine' or s.type='Accounts' group by objectId,type";
        return (List<IdValue>) executeSelect(sql,params, new IdValueMapper());
    }

    /**
     * Marks the current non-image entries as ready (status 1) so that cleanSync, run afterwards,
     * removes only them; entries added between the two calls keep status 0 and remain for the next
     * run.
     */
    public void markReadyToSync()
    {
        executeSQL("update sync set status=1 where type <> 'image'");
    }

    /**
     * Marks a single entry by object id and by the type held in the IdValue's value.
     */
    public void markMAsterReadyToSync(final IdValue id) {

        executeSQL("update sync set status=1 where (object_id=" + id.getId() + " and type='" + id.getValue() + "')");

    }

    public void cleanSync() {

        executeSQL("delete from sync where status =1 ");
    }

    /**
     * Removes one marked entry, matched the same way as markMAsterReadyToSync.
     */
    public void cleanMasterSync(final IdValue id) {

        executeSQL("delete from sync where status =1 and (object_id=" + id.getId() + " and type='" + id.getValue() + "')");
    }

    public void updateSync(final SyncData sync) {

        insertUpdateBean(sync);
    }

    /**
     * Called by the soft deletes and template saves above with the type names "NoteTemplate",
     * "RxFiller", "Medicine" and "Service".
     */
    public void sync(final String type, final int objectId) {
        // record the changed object in the sync table
        final SyncData d = new SyncData(type, objectId);
        updateSync(d);
    }

    public List<RxTemplateBean> getRxTemplates()
    {
        final String[] params={};
        String sql="SELECT rt._id as id,rt.remote_id as remote_id, rt.name as name,rt.tag as tag, rtm.medicine_type_id as medicineTypeId, rtm.medicine_type_name as medicineTypeName, rtm.medicine_id as medicineId, p.medicine_name as medicineName ," + "rtm.dose as dose, rtm.frequency as frequency, rtm.remark as remark, rtm.duration as duration, rtm.other as other," + "rtm.duration_type as duration_type FROM rx_template as rt " + "left outer JOIN rx_template_medicine rtm ON(rtm.template_id = rt._id) " + "inner JOIN medicine p ON(p._id = rtm.medicine_id) " + "WHERE 1=1";
        return (List<RxTemplateBean>) executeSelect(sql,params, new RxTemplateMapper());
    }

    public List<PatientBean> getAllPatient()
    {
        final String[] params={};
        String sql = SQLs.sel_patient;
        return (List<PatientBean>) executeSelect(sql,params, new PatientMapper());
    }

    public User getUser()
    {
        String sql="select _id, remote_id, user_name,mobile,gender,city,company_name,name,email_id,authority,country from user_login";
        final String[] params={};
        return executeSelectOne(sql, params, new UserMapper());

    }

    public ChemistBean getChemist() {
        String sql="select _id, remote_id, chemist_name,mobile,gender,city,company_name,name,email_id,authority from chemist";
        final String[] params={};
        return executeSelectOne(sql, params, new ChemistMapper());
    }

    public void insertUpdateDocuments(final Documents documents)
    {
        insertUpdateBean(documents);
    }

    public List<Documents> getAllDocuments()
    {
        final String[] params={};
        String sql = SQLs.sel_documents;
        return (List<Documents>) executeSelect(sql,params, new DocumentMapper());
    }


    public Documents getDocumentById(final Integer id)
    {
        final String[] params={};
        String sql = SQLs.sel_documents+" where _id="+id;
        return executeSelectOne(sql,params, new DocumentMapper());
    }

    public void deleteDocumentImageById(final int id) {
        executeSQL("Delete from txn_documents where _id="+id);
    }

    public Documents getDocumentByRemoteId(final Integer id)
    {
        final String[] params={};
        String sql = SQLs.sel_documents+" where remote_id="+id;
        return executeSelectOne(sql,params, new DocumentMapper());
    }

    public List<Documents> getNonSyncDocuments()
    {
        final String[] params={};
        String sql = SQLs.sel_documents+" where (remote_id is null or remote_id<=0)";
        return (List<Documents>) executeSelect(sql,params, new DocumentMapper());
    }

    public void insertUpdateRegisteredUser(final RegisteredUser bean) {
        insertUpdateBean(bean);
    }

    public void insertUpdateUser(final User bean)
    {
        insertUpdateBean(bean);
    }

    /**
     * Deletes any stored chemist first, so at most one chemist row remains after the save.
     */
    public void insertUpdateChemist(final ChemistBean bean) {
        if(getChemist()!=null){
            executeSQL("DELETE FROM chemist");
        }
        insertUpdateBean(bean);
     }

    /**
     * Clears local tables. Only rx_item_tmpl and presc_item rows with a remote_id are removed, so
     * entries that have none are kept. The sync table is emptied last.
     */
    public void deleteAllLocalData() {
        executeSQL("DELETE FROM patient");
        executeSQL("DELETE FROM MEDICINE");
        executeSQL("DELETE FROM specialization");
        executeSQL("DELETE FROM party_specialization");
        executeSQL("DELETE FROM company");
        executeSQL("DELETE FROM user_login");
        executeSQL("DELETE FROM account");
        executeSQL("DELETE FROM prescription");
        executeSQL("DELETE FROM presc_notes");
        executeSQL("DELETE FROM patient_notes");
        executeSQL("DELETE FROM presc_medicines");
        executeSQL("DELETE FROM rx_item_tmpl WHERE remote_id is not null");
        executeSQL("DELETE FROM presc_item WHERE remote_id is not null");
        executeSQL("DELETE FROM txn_documents");
        executeSQL("DELETE FROM rx_filler");
        executeSQL("DELETE FROM contact");
        executeSQL("DELETE FROM account");
        executeSQL("DELETE FROM presc_ref");
        executeSQL("DELETE FROM fees_breakup");
        executeSQL("DELETE FROM service");
        executeSQL("DELETE FROM patient_record");
        executeSQL("DELETE FROM treatment_plan");
        executeSQL("DELETE FROM patient_appointment");
        executeSQL("DELETE FROM non_availability");
        executeSQL("DELETE FROM visit_hours_master");
        executeSQL("DELETE FROM medicine_tmpl");
        executeSQL("DELETE FROM rx_template");
        executeSQL("DELETE FROM rx_template_medicine");
        executeSQL("DELETE FROM user_login");
        executeSQL("DELETE FROM sync");
    }

    public List<IdValue> getAttachmentObjectToSync() {
        final String[] params={};
        String sql = "select object_id,type,timestamp,status from sync s where s.type='image'  group by s.object_id ";
        return (List<IdValue>) executeSelect(sql,params, new IdValueMapper());
    }

    public void markAttachDataReadyToSync()
    {
        executeSQL("update sync set status=1 where type='image'");
    }

    public CompanyBean getCompanyById(final int id)
    {
        final String[] params={id+""};
        String sql = SQLs.sel_company+" and _id=?";
        return executeSelectOne(sql, params, new CompanyMapper());
    }

    /**
     * Runs any SQL text against the base class's database handle and returns a list of two
     * cursors. Slot 0 holds the result cursor, moved to its first row, or null when the query
     * fails or returns no rows. Slot 1 is a one-column cursor holding "Success" or the exception
     * message.
     */
    public ArrayList<Cursor> getData(final String Query){
        final SQLiteDatabase sqlDB = database;
        final String[] columns = new String[] { "mesage" };
        final ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        final MatrixCursor Cursor2= new MatrixCursor(columns);
        alc.add(null);
        alc.add(null);


        String maxQuery = Query ;
        try{
            final Cursor c = sqlDB.rawQuery(maxQuery, null);
            Cursor2.addRow(new Object[] { "Success" });
            alc.set(1,Cursor2);
            if (null != c && c.getCount() > 0) {
                alc.set(0,c);
                c.moveToFirst();
            }


        }catch(SQLException sqlEx){
            Log.d("printing exception", sqlEx.getMessage());
            Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });
            alc.set(1,Cursor2);
        }catch(Exception ex){

            Log.d("printing exception", ex.getMessage());

            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            alc.set(1,Cursor2);
        }

        return alc;
    }

    /**
     * Reads only the prescription rows for today's yyyyMMdd date, without the patient, medicine
     * and note details that findPresc adds.
     */
    public List<PrescriptionBean> findTodaysPrescription() {
        final Calendar cal = Calendar.getInstance();
        final String[] params={CommonUtils.formatDateForDisplay(cal.getTime(),"yyyyMMdd")};
        String sql = SQLs.sel_prescription+" and visit_date=?";

        return (List<PrescriptionBean>) executeSelect(sql,params, new PrescMapper());

    }
    
    /**
     * Lists only slots with active=1.
     */
    public List<VisitHoursMasterBean> getAllSlot() {
		final String[] params = {};
		String sql = SQLs.sel_visit_hours + " and active=1";
		return (List<VisitHoursMasterBean>) executeSelect(sql, params,
				new VisitHoursMasterMapper());

	}
    
    /**
     * Java picks this Integer overload for boxed arguments; unlike getVisitHoursById(int) it also
     * requires active=1.
     */
    public VisitHoursMasterBean getVisitHoursById(final Integer id) {
		final String[] params = { id + "" };
		String sql = SQLs.sel_visit_hours + " and _id=? and active=1";
		return executeSelectOne(sql, params, new VisitHoursMasterMapper());
	}
    
    /**
     * Binds the day text and returns every slot for that day, active or not.
     */
    public List<VisitHoursMasterBean> getSlotByDay(String day) {
		final String[] params = { day };
    	String sql = SQLs.sel_visit_hours	+ " and day=?";
		return (List<VisitHoursMasterBean>) executeSelect(sql, params, new VisitHoursMasterMapper());
	}
    
    /**
     * Reads one slot with the id written into the SQL and no active filter.
     */
    public VisitHoursMasterBean getSlodById(final int id) {
    	final String[] params = {};
		String sql = SQLs.sel_visit_hours	+ " and"
		+ " _id=" + id;
		return executeSelectOne(sql, params, new VisitHoursMasterMapper());
	}
    
    /**
     * Hard delete of the slot row, unlike deleteUpdateVisitHoursById, which only changes its
     * active flag.
     */
    public void deleteSlotById(final int id) {
		executeSQL("Delete from "
				+ "visit_hours_master where _id=" + id);
	}
    
    public void insertUpdatePatientAppointment(final PatientAppointmentBean bean) {
    	insertUpdateBean(bean);
	}
    
    public void insertUpdateNonAvailability(final NonAvailabilityBean bean) {
    	insertUpdateBean(bean);
	}
    public void insertUpdateTreatmentMedicines(final TreatmentMedicine bean) {
		insertUpdateBean(bean);
	}   
    
   /**
    * Active appointments from today on, earliest first. The date is written as yyyyMMdd so that
    * comparing it numerically matches date order.
    */
   public List<PatientAppointmentBean> getPatientAppointment() {
		final String[] params = {};
		final Calendar cal = Calendar.getInstance();
		String date = CommonUtils.formatDateForDisplay(cal.getTime(), "yyyyMMdd");
		String sql = SQLs.sel_pat_appointment + " and pa.active=1 and  pa.appointment_date >=" + date + "  ORDER BY  pa.appointment_date ASC";
		return (List<PatientAppointmentBean>) executeSelect(sql, params, new PatientAppointmentMapper());
	}
    
    /**
     * Today's active appointments of patients who do not yet have a prescription dated today.
     */
    public List<PatientAppointmentBean> getOngoingAppoint() {
		final String[] params = {};
		final Calendar cal = Calendar.getInstance();
		String date = CommonUtils.formatDateForDisplay(cal.getTime(), "yyyyMMdd");
		String sql = SQLs.sel_pat_appointment + " and  pa.patient_id NOT IN (select DISTINCT patient_id FROM prescription where visit_date=" + date + ")  and pa.appointment_date=" + date + "  and pa.active=1";
		return (List<PatientAppointmentBean>) executeSelect(sql, params, new PatientAppointmentMapper());
	}
    
    /**
     * Sets the appointment's active flag to the given value; 0 hides it from the active-only lists
     * above.
     */
    public void deleteUpdatePatientAppointmentById(final int id, int active) {
		String sql = "update patient_appointment set active=" + active + " where _id= " + id;
		executeSQL(sql);
	}
    
    /**
     * Appointments on the given day for one slot, with the day bound in yyyyMMdd form.
     */
    public List<PatientAppointmentBean> getPatientAppointmentByVisitHours(final Date date, int VisitHoursId) {
    	final String[] params = { "" + CommonUtils.formatDateForDisplay(date, "yyyyMMdd"),VisitHoursId+"" };
    	String sql = SQLs.sel_pat_appointment	+ " and pa.appointment_date=? and pa.visit_hours_id=?";
		return (List<PatientAppointmentBean>) executeSelect(sql, params, new PatientAppointmentMapper());
	}
    
    /**
     * Sets the slot's active flag, which getAllSlot and the Integer getVisitHoursById overload
     * filter on.
     */
    public void deleteUpdateVisitHoursById(final int id, int active) {
		String sql = "update visit_hours_master set active=" + active + " where _id= " + id;
		executeSQL(sql);
	}

	/**
	 * Returns the first code value of the given type.
	 */
	public CodeValue getCodeValue(final String str) {
		final String[] params = { str};
		final String sql = "select _id,value,type,code_value_id from code_value WHERE 1=1 and type =?";
		return executeSelectOne(sql, params, new CodeValueMapper());
	}
	
	/**
	 * Looks up by code_value_id rather than _id.
	 */
	public CodeValue getCodeValueById(final Integer id) {
		final String[] params = { id+""};
		final String sql = "select _id,value,type,code_value_id from code_value WHERE 1=1 and code_value_id =?";
		return executeSelectOne(sql, params, new CodeValueMapper());
		
	}
	
	/**
	 * Appointments dated today, active or not.
	 */
	public List<PatientAppointmentBean> findTodaysPatientAppointment() {
    	final Calendar cal = Calendar.getInstance();
        final String[] params={CommonUtils.formatDateForDisplay(cal.getTime(),"yyyyMMdd")};
    	String sql = SQLs.sel_pat_appointment + " and pa.appointment_date=?";
    
    	return (List<PatientAppointmentBean>) executeSelect(sql,params, new PatientAppointmentMapper());
    }

	/**
	 * Despite the name, this matches doctor_id and returns the first non-availability row of that
	 * doctor.
	 */
	public NonAvailabilityBean findNonAvailabilityById(final Integer id) {
		final String[] params = {};
		String sql = SQLs.sel_non_availability	+ " and"
		+ " doctor_id=" + id;
		return executeSelectOne(sql, params, new NonAvailabilityMapper());
	}

	public List<NonAvailabilityBean> getAllNonAvailability() {
		final String[] params = {};
		final String sql = SQLs.sel_non_availability;
		return (List<NonAvailabilityBean>) executeSelect(sql, params, new NonAvailabilityMapper());
	}
	
	/**
	 * Despite the name, this matches patient_id and returns the first appointment of that patient.
	 */
	public PatientAppointmentBean getPatientAppointmentId(final int id) {
		final String[] params = {};
		String sql = SQLs.sel_pat_appointment + " and"
		+ " pa.patient_id=" + id;
		return executeSelectOne(sql, params, new PatientAppointmentMapper());
	}
	
	public List<SpecializationBean>  getAllSpecializations() {
    	final String[] params={};
        String sql = SQLs.sel_specialization;
        return (List<SpecializationBean>) executeSelect(sql,params, new SpecializationMapper());
    }
	
	/**
	 * Lists every stored party specialization through sel_party_specialization.
	 */
	public List<PartySpecializationBean> getAllPartySpecialization() {
		final String[] params = {};
		String sql = SQLs.sel_party_specialization;
		return (List<PartySpecializationBean>) executeSelect(sql, params, new PartySpecializationMapper());
	}
	
	/**
	 * Reads one party specialization with the id written into the SQL.
	 */
	public PartySpecializationBean getPartySpecializationById(final int id)
	{
		final String[] params={};
	    String sql = SQLs.sel_party_specialization+" and _id="+id;
	    return executeSelectOne(sql, params, new PartySpecializationMapper());
	}

	/**
	 * Deletes the stored specializations that are not among the given picks (matched by id).
	 */
	public void deletePartySpecializationsExcept(final List<PartySpecializationBean> kept) {
		// Each stored row is compared by id with every kept bean and deleted only if none matches.
		// Example: stored ids 1, 2 and 3 with kept {2} delete rows 1 and 3. A kept bean without an
		// id matches nothing.
		for (PartySpecializationBean saved : getAllPartySpecialization()) {
			boolean found = false;
			for (PartySpecializationBean psb : kept) {
				found |= saved.getId().equals(psb.getId());
			}
			if (!found) {
				final ContentHolder holder = new ContentHolder();
				holder.setTable("party_specialization");
				holder.setWhereClause("_id=?");
				holder.setWhereArgs(new String[] { saved.getId() + "" });
				executeDelete(holder);
			}
		}
	}
}
