/*
 * Imports rows from a tabular file, read through FileIterator by column name or position, into the
 * database behind the activity's PasDbService: medicines, patients, prescription templates,
 * synonyms and Rx abbreviations. Each import first loads the keys that already exist into an
 * in-memory set and skips rows whose key is already there, mostly comparing in upper case. It
 * posts progress to the ProgressDialog through the given Handler and wraps failures in
 * PasException. Medicines go in as batched INSERT … SELECT statements; the other kinds are saved
 * one row at a time.
 */
package com.garvitro.rxtab.action;

import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.FileImportActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.exception.PasException;
import com.garvitro.rxtab.model.CompanyBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.util.file.FileIterator;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImportAction {

	final char[] specialChar = new char[] { '\'', '"', '{', '}', '~' };

	/**
	 * Checks the header first, so a wrong file fails before any rows are read, then returns
	 * whatever FileIterator.size() reports.
	 */
	public int getSizeAndCheckFormat(FileImportActivity.FileType type, File file) throws PasException {
		FileIterator iter = new FileIterator(file);
		checkFileFormat(type, iter.getColumnNames());
		return iter.size();
	}

	/**
	 * Each required name is upper-cased and must appear exactly in the column list. Extra columns
	 * and column order are not checked. The first missing name throws, and the message lists the
	 * whole format.
	 */
	private void checkFileFormat(FileImportActivity.FileType type, List<String> columns) throws PasException {
		String[] format = getFileFormat(type);
		for (String s : format) {
			if (!columns.contains(s.toUpperCase())) {
				throw new PasException("Invalid File format\n file must have following format \n" + CommonUtils.append(",", format));
			}
		}
	}

	/**
	 * A type with no case here returns null.
	 */
	public static String[] getFileFormat(FileImportActivity.FileType type) {
		String[] format = null;
		switch (type) {
		case Medicines:
			format = new String[] { "CompanyName", "MedicineName", "MedicineType", "pack_size", "AvgRate", "Internal" };
			break;
		case Templates:
			format = new String[] { "tmpl_type", "template" };
			break;
		case Synonyms:
			format = new String[] { "Code", "value" };
			break;
		case Patient:
			format = new String[] { "PatientName", "sex", "age", "dob", "address", "email", "ContactNo", "BloodGroup" };
			break;
		case RxAbbreviation:
			format = new String[] { "type", "subtype", "label" };
			break;
		}
		return format;
	}

	/**
	 * Rows with a blank name are skipped silently. Rows with a blank or unknown type are collected
	 * as messages and shown after the import. Duplicate names, whether already stored or earlier
	 * in the file, are skipped. Unknown companies are created on the fly.
	 */
	public void importMedicines(final AbstractActivity context, final File file, final Handler progressBarHandler, final ProgressDialog progressBar)
			throws PasException {
		FileIterator row = new FileIterator(file);
		int count = 0;
		PasDbService dbService = context.getDbService();
		// Keys are upper-case company names, so the lookup ignores case.
		Map<String, Integer> companies = new HashMap<>();
		for (CompanyBean company : dbService.getCompanyList()) {
			companies.put(company.getName().toUpperCase(), company.getId());
		}
		Set<String> medicines = dbService.findAllMedicines();
		String name, c;
		Double avgRate;
		String typeStr;
		Integer packSize;
		Integer cId;
		Integer internal;
		MedicineType type;
		List<String> sqlPacks = new ArrayList<>();
		final Set<String> invalidTypes = new HashSet<>();
		try {
			while (true) {
				// count is bumped before next(), so it is the 1-based number of the row being
				// read. Progress moves only on every 100th row: after 250 rows the bar shows 200.
				count++;
				final int progress = count;
				if (!row.next()) {
					break;
				}
				if (count % 100 == 0) {
					progressBarHandler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(progress);
						}
					});
				}
				name = row.get("MedicineName");
				typeStr = row.get("MedicineType");
				if ((name == null || name.trim().isEmpty())) {
					continue;
				}
				if ((typeStr == null || typeStr.trim().isEmpty())) {
					// invalidTypes is a set, so a message repeated by many rows appears only once.
					invalidTypes.add("Type can not be Empty");
					continue;
				}
				type = MedicineType.getByLbl(typeStr);
				if (type == null) {
					invalidTypes.add("Invalid Type " + typeStr);
					continue;
				}
				// add returns false for a name already present, which also drops repeats within
				// this file. The name is trimmed and upper-cased first.
				if (!medicines.add(name.toUpperCase().trim())) {
					continue;
				}
				avgRate = CommonUtils.asDouble(row.get("AvgRate"));
				packSize = CommonUtils.toInt(row.get("pack_size"));
				internal = CommonUtils.toInt(row.get("Internal"));
				// A missing or unparsable Internal value becomes 0.
				internal = internal == null ? 0 : internal.intValue();
				c = CommonUtils.emptyIfNull(row.get("CompanyName"));
				cId = null;
				// A new company is stored with an upper-case name, and its id is read back from
				// the bean after insertUpdateCompany. The map is updated so later rows reuse that
				// id.
				if (!CommonUtils.isEmpty(c)) {
					cId = companies.get(c.trim().toUpperCase());
					if (cId == null) {
						CompanyBean cBean = new CompanyBean();
						cBean.setName(c.toUpperCase());
						dbService.insertUpdateCompany(cBean);
						cId = cBean.getId();
						companies.put(c.trim().toUpperCase(), cId);
					}
				}
				// The value order must match the column list in bulkInsertMedicine: name, type
				// label, company id, pack size, rate, internal.
				sqlPacks.add("Select " + CommonUtils.appendForSql(name, type.getLbl(), cId, packSize,avgRate,internal));
				// A batch is flushed once it exceeds 100, so full batches hold 101 rows. The
				// remainder is flushed after the loop.
				if (sqlPacks.size() > 100) {
					bulkInsertMedicine(context, sqlPacks, count);
					sqlPacks.clear();
				}
			}
			if (sqlPacks.size() > 0) {
				bulkInsertMedicine(context, sqlPacks, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PasException("Import fail " + e.getCause(), e);
		}

		if (!invalidTypes.isEmpty()) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					StringBuilder sb = new StringBuilder();
					sb.append("Import finish with following errors ");
					for (String s : invalidTypes) {
						sb.append("\n").append(s);
					}
					AbstractDialog.showError(context, "Import Error", sb.toString());
				}
			});
		}
	}

	/**
	 * A row with an id updates that stored patient only when its name and sex match ignoring case.
	 * Otherwise it is treated as new and inserted only if no patient with that upper-cased name
	 * exists. The birth date comes from dob, falling back to age.
	 */
	public void importPatient(final AbstractActivity context, final File file, final Handler progressBarHandler, final ProgressDialog progressBar)
			throws PasException {
		FileIterator row = new FileIterator(file);
		int count = 0;
		PasDbService dbService = context.getDbService();
		PatientBean bean;
		Set<String> allPatientNames = dbService.getAllPatientNames();
		Integer id;
		Integer age;
		int yr, m, d;
		String name, sex, dob;
		final Set<String> patients = allPatientNames;
		try {
			while (row.next()) {
				count++;
				final int progress = count;
				bean = new PatientBean();
				id = CommonUtils.toInt(row.get("id"));
				name = CommonUtils.emptyIfNull(row.get("PatientName"));
				sex = CommonUtils.emptyIfNull(row.get("sex"));
				age = CommonUtils.asInt(row.get("age"), null);
				dob = CommonUtils.emptyIfNull(row.get("dob"));
				// These are sentinels: year 0 and day 0 mean unset, and month -1 because Calendar
				// months start at 0 for January.
				yr = d = 0;
				m = -1;
				if (id != null) {
					bean = dbService.findPatientById(id);
					if (bean != null && name.equalsIgnoreCase(bean.getName()) && sex.equalsIgnoreCase(bean.getSex())) {

					} else {
						bean = new PatientBean();
						id = null;
					}
				}
				if (id != null || !patients.contains(name.toUpperCase())) {
					bean.setId(id);
					bean.setName(name);
					bean.setSex(sex);
					if (!TextUtils.isEmpty(dob)) {
						// An unparsable dob is ignored and leaves yr at 0, so age is used instead.
						try {
							Calendar c = Calendar.getInstance();
							c.setTime(CommonUtils.toDate(dob));
							yr = c.get(Calendar.YEAR);
							m = c.get(Calendar.MONTH);
							d = c.get(Calendar.DAY_OF_MONTH);
						} catch (Exception e) {
						}
					}
					if (yr == 0 && age != null) {
						yr = CommonUtils.ageTobirthYear(age);
					}
					if (yr != 0) {
						bean.setBirthYear(yr);
					}
					if (m >= 0) {
						bean.setBirthMonth(m);
					}
					if (d != 0) {
						bean.setBirthDay(d);
					}
					bean.setAddress(row.get("address"));
					bean.setEmail(row.get("email"));
					bean.setContactNo(row.get("ContactNo"));
					bean.setBloodGroup(row.get("BloodGroup"));
					// Rows whose bean reports no age are not saved, but their progress is still
					// posted.
					if (bean.getName() != null && bean.getSex() != null && bean.getAge() != null) {
						dbService.insertUpdatePatient(bean);
						patients.add(name.toUpperCase());
					}
					progressBarHandler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(progress);
						}
					});
				}
			}
		} catch (Exception e) {
			throw new PasException("Import fail", e);
		}
	}

	/**
	 * Template text is kept per item in upper case, so a note equal to an existing one ignoring
	 * case is skipped. Rows whose tmpl_type matches no item label are logged and skipped.
	 */
	public void importNotes(final AbstractActivity context, final File file, final Handler progressBarHandler, final ProgressDialog progressBar)
			throws PasException {
		FileIterator iter = new FileIterator(file);
		int count = 0;
		Map<String, Integer> noteTypes = new HashMap<>();
		Map<Integer, Set<String>> notes = new HashMap<>();
		Collection<PrescItem> items = context.getDbService().loadPrescItems();
		for (PrescItem item : items) {
			noteTypes.put(item.getLbl().toUpperCase(), item.getId());
			notes.put(item.getId(), new HashSet<String>());
		}
		Collection<RxItemTmpl> lst = context.getDbService().selAllRxItemTmpl();
		Set<String> tmpls;
		for (RxItemTmpl tmpl : lst) {
			// Stored templates whose item is not among the loaded items get their own set.
			tmpls = notes.get(tmpl.getItemId());
			if (tmpls == null) {
				tmpls = new HashSet<>();
				notes.put(tmpl.getItemId(), tmpls);
			}
			// tmpls is non-null at this point, so this throws only when a stored template has null
			// text.
			if (tmpl.getTemplate() == null || tmpls == null) {
				throw new RuntimeException(tmpl.getItemId() + "  " + tmpls + "  " + tmpl.getTemplate());
			}
			tmpls.add(tmpl.getTemplate().toUpperCase());
		}
		Integer itemId;
		String type, note;
		while (true) {
			count++;
			final int progress = count;
			try {
				if (!iter.next()) {
					break;
				}
				type = iter.get("tmpl_type");
				note = iter.get("template");
				// A missing tmpl_type column value throws here and surfaces as PasException.
				itemId = noteTypes.get(type.toUpperCase());
				if (itemId == null) {
					Log.w("template_import", "Could not find Item name :" + type);
					continue;
				}
				tmpls = notes.get(itemId);
				if (!tmpls.add(note.toUpperCase())) {
					Log.i("template_import", "note already present ignoring for :" + type + " " + note);
					continue;
				}
				context.getDbService().insertUpdateTemplate(itemId, null, note);
				progressBarHandler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			} catch (Exception e) {
				throw new PasException("Import fail", e);
			}
		}
	}

	/**
	 * Joins the fragments with UNION ALL into one statement. For fragments "Select a" and "Select
	 * b" it runs "insert into medicine(…) Select a UNION ALL Select b". count is only logged.
	 */
	private void bulkInsertMedicine(AbstractActivity context, List<String> stmts, int count) {
		Log.i("medicineImport", "inserting medicnne " + count);
		StringBuffer sb = new StringBuffer();
		sb.append("insert into medicine(medicine_name,medicine_type, company_id,pack_size,avg_rate,internal) ");
		boolean first = true;
		for (String s : stmts) {
			if (first) {
				sb.append(s);
			} else {
				sb.append(" UNION ALL ").append(s);
			}
			first = false;
		}
		context.getDbService().executeSQL(sb.toString());
	}

	/**
	 * Code and value are read by position, columns 0 and 1, not by header name. Duplicates are
	 * judged by the case-sensitive concatenation code+value. Progress is posted for every
	 * non-empty row, even one already present.
	 */
	public void importDictonary(AbstractActivity context, File file, final Handler progressBarHandler, final ProgressDialog progressBar) throws PasException {
		FileIterator iter = new FileIterator(file);
		int count = 0;
		String code, value;
		PasDbService dbService = context.getDbService();
		Set<String> dictonary = dbService.loadDictionary();

		while (true) {
			count++;
			final int progress = count;
			try {
				if (!iter.next()) {
					break;
				}
				code = iter.get(0);
				value = iter.get(1);
				if (!CommonUtils.isEmpty(code) && !CommonUtils.isEmpty(value)) {
					String key = code + value;
					if (!dictonary.contains(key)) {
						Log.i("dictonary_import", "inserting :" + code + "   " + value);
						dbService.insertUpdateSynonum(null, code, value);
						dictonary.add(key);
					}
					progressBarHandler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(progress);
						}
					});
				}
			} catch (Exception e) {
				throw new PasException("Import fail", e);
			}
		}
	}

	/**
	 * Labels are deduplicated per filler type, ignoring case. Rows with an unknown type or an
	 * empty label are skipped, and progress moves only when a row is inserted.
	 */
	public void importRxTerms(AbstractActivity context, File file, final Handler progressBarHandler, final ProgressDialog progressBar) throws PasException {
		FileIterator iter = new FileIterator(file);
		int count = 0;
		PasDbService dbService = context.getDbService();
		Map<RxFiller.RxFillerType, Set<String>> fillers = new HashMap<>();
		for (RxFiller.RxFillerType t : RxFiller.RxFillerType.values()) {
			List<RxFiller> lst = dbService.loadRxFiller(t);
			Set<String> values = new HashSet<>();
			for (RxFiller f : lst) {
				if (f.getLabel() != null) {
					values.add(f.getLabel().toUpperCase());
				}
			}
			fillers.put(t, values);
		}
		while (true) {
			count++;
			final int progress = count;
			try {
				if (!iter.next()) {
					break;
				}
				RxFiller.RxFillerType type = RxFiller.RxFillerType.findByName(iter.get("type"));
				String label = iter.get("label");
				if (type == null || TextUtils.isEmpty(label)) {
				} else {
					// This is never null, because every RxFillerType value was given a set above.
					Set<String> values = fillers.get(type);
					if (values.add(label.toUpperCase())) {
						RxFiller fi = new RxFiller();
						fi.setType(type);
						fi.setSubType(iter.get("subtype"));
						fi.setLabel(label);
						dbService.insertUpdateRxFiller(fi);
						progressBarHandler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}
				}
			} catch (Exception e) {
				throw new PasException("Import fail", e);
			}
		}
	}
}
