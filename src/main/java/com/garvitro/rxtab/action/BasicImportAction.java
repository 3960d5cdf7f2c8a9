/*
 * Bulk-loads medicines, prescription note templates, dictionary synonyms and Rx filler terms from
 * tabular input streams into the database. Each import reads rows through a FileIterator, takes
 * columns by header name or by position, and writes through the activity's database service.
 * Exceptions raised while rows are processed are wrapped in a PasException. Medicines are the one
 * import not written row by row: they are gathered into batched INSERT ... SELECT statements, with
 * companies created on first sight and cached by name.
 */
package com.garvitro.rxtab.action;

import android.util.Log;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.exception.PasException;
import com.garvitro.rxtab.model.CompanyBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.util.file.FileIterator;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Basic mass data import .This handler just inserts the data
 * 
 */
public class BasicImportAction {
    public void importMedicines(AbstractActivity context, InputStream file) throws PasException {
        FileIterator row = new FileIterator(file);
        int count = 0;
        PasDbService dbService = context.getDbService();
        // Caches company ids keyed by trimmed, upper-case name, so each company is inserted once
        // per import.
        Map<String, Integer> companies = new HashMap<String, Integer>();
        List<String> sqlPacks = new ArrayList<String>();

        try {
            while (row.next()) {
                count++;
                String name = row.get("MedicineName");
                String typeStr = row.get("MedicineType");
                // Rows without a name or type, or whose type label is unknown, are skipped
                // silently.
                if (name == null || name.trim().isEmpty() || typeStr == null || typeStr.trim().isEmpty()) {
                    continue;
                }
                MedicineType type = MedicineType.getByLbl(typeStr);
                if (type == null) {
                    continue;
                }
                Double avgRate = CommonUtils.asDouble(row.get("AvgRate"));
                Integer packSize = CommonUtils.toInt(row.get("pack_size"));
                Integer internal = CommonUtils.toInt(row.get("Internal"));
                // A null Internal value is stored as 0.
                internal = internal == null ? 0 : internal;
                String companyName = CommonUtils.emptyIfNull(row.get("CompanyName"));
                Integer cId = null;
                if (!CommonUtils.isEmpty(companyName)) {
                    Integer id = companies.get(companyName.trim().toUpperCase(Locale.getDefault()));
                    if (id == null) {
                        CompanyBean cBean = new CompanyBean();
                        cBean.setName(companyName.toUpperCase());
                        dbService.insertUpdateCompany(cBean);
                        // The id is read from the bean once insertUpdateCompany returns.
                        id = cBean.getId();

                        companies.put(companyName.trim().toUpperCase(Locale.getDefault()), id);

                    }
                    cId = id;
                }

                // Each row becomes one SELECT of literal values, later joined by
                // bulkInsertMedicine.
                sqlPacks.add("Select "
                        + CommonUtils.appendForSql(name, type.getType(), cId, packSize, avgRate, internal));
                // A batch is flushed once it holds 101 selects, the first size above 100, which
                // bounds the length of each generated statement.
                if (sqlPacks.size() > 100) {
                    bulkInsertMedicine(context, sqlPacks, count);
                    sqlPacks.clear();
                }
            }

            // the counter also counts the final read attempt that found no row
            count++;
            // Rows left after the last full batch are written here; with 250 valid rows, batches
            // of 101, 101 and 48 are inserted.
            if (sqlPacks.size() > 0) {
                bulkInsertMedicine(context, sqlPacks, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PasException("Import fail " + e.getCause(), e);
        }

    }

    public void importNotes(AbstractActivity context, InputStream file) throws PasException {
        FileIterator iter = new FileIterator(file);
        Map<String, Integer> noteTypes = new HashMap<String, Integer>();
        // Loading the items happens outside the try block, so a failure here is not wrapped in
        // PasException.
        Collection<PrescItem> items = context.getDbService().loadPrescItems();
        for (PrescItem item : items) {
            // Labels are matched case-insensitively by upper-casing; if two items share a label,
            // the later one wins.
            noteTypes.put(item.getLbl().toUpperCase(), item.getId());
        }
        try {
            while (iter.next()) {
                String type = iter.get("tmpl_type");
                String note = iter.get("template");
                // A row with no tmpl_type makes this call throw, which ends the whole import with
                // a PasException.
                Integer itemId = noteTypes.get(type.toUpperCase());
                if (itemId == null) {
                    Log.w("template_import", "Could not find Item name :" + type);
                } else {
                    context.getDbService().insertUpdateTemplate(itemId, null, note);
                }

            }

        } catch (Exception e) {
            throw new PasException("Import fail", e);
        }
    }

    private void bulkInsertMedicine(AbstractActivity context, List<String> stmts, int count) {
        Log.i("medicineImport", "inserting medicnne " + count);

        StringBuffer sb = new StringBuffer();
        // Builds one statement of the form insert into medicine(...) Select a UNION ALL Select b,
        // so a whole batch goes in with a single executeSQL call; the count argument is only
        // logged.
        sb.append("insert into medicine(medicine_name,medicine_type, company_id,pack_size,avg_rate,internal) ");

        boolean first = true;
        for (String s : stmts) {
            // Only the first select is appended bare; each later one is prefixed with UNION ALL.
            if (first) {
                sb.append(s);
            } else {
                sb.append(" UNION ALL ").append(s);
            }
            first = false;
        }
        context.getDbService().executeSQL(sb.toString());

    }

    public void importDictonary(AbstractActivity context, InputStream file) throws PasException {
        FileIterator iter = new FileIterator(file);
        PasDbService dbService = context.getDbService();

        try {
            while (iter.next()) {
                // Dictionary rows are read by column position, code first and value second; rows
                // where either is empty are skipped.
                String code = iter.get(0);
                String value = iter.get(1);
                if (!CommonUtils.isEmpty(code) && !CommonUtils.isEmpty(value)) {
                    dbService.insertUpdateSynonum(null, code, value);
                }

            }
        } catch (Exception e) {
            throw new PasException("Import fail", e);
        }
    }

    public void importRxTerms(AbstractActivity context, InputStream file) throws PasException {
        FileIterator iter = new FileIterator(file);
        PasDbService dbService = context.getDbService();

        try {
            while (iter.next()) {
                // Unlike the other imports, every row is written with no skipping, whatever type
                // findByName returns.
                RxFiller.RxFillerType type = RxFiller.RxFillerType.findByName(iter.get("type"));
                String label = iter.get("label");
                RxFiller filler = new RxFiller();
                filler.setType(type);
                filler.setSubType(iter.get("subtype"));
                filler.setLabel(label);
                dbService.insertUpdateRxFiller(filler);

            }
        } catch (Exception e) {
            throw new PasException("Import fail", e);
        }
    }

}
