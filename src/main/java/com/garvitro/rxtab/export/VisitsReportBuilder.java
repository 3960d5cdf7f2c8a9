package com.garvitro.rxtab.export;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Visit register for one account ("acc_id" extra) or one patient ("patient_id" extra) over the
 * date range: one row per visit with fees and due, grouped by account, and the totals at the end.
 */
public class VisitsReportBuilder extends ReportBuilder {

	AbstractActivity context;

	public VisitsReportBuilder(PDFContext io, AbstractActivity context) throws Exception {
		super(io, 1.0, 0.5, 0.7, 0.5, 10);
		this.context = context;
	}

	public void buildVisitsReport(ReportParam param) throws Exception {
		int accId = toInt(param.getExtra("acc_id"));
		int patientId = toInt(param.getExtra("patient_id"));
		start();
		printHeader(param.getFrom(), param.getTo());
		// Columns: 0 account id, 1 patient id, 2 visit date, 3 patient, 4 account, 5 account
		// contact, 6 fees, 7 due; rows come ordered by account.
		Cursor rs = context.getDbService().findVisitReport(accId, patientId, param.getFrom(), param.getTo());
		int visits = 0;
		double fees = 0;
		double due = 0;
		Integer account = null;
		try {
			while (rs.moveToNext()) {
				Integer rowAccount = DbMapper.getInt(rs, 0);
				if (visits == 0 || (rowAccount == null ? account != null : !rowAccount.equals(account))) {
					account = rowAccount;
					printAccount(DbMapper.getString(rs, 4), DbMapper.getString(rs, 5));
				}
				visits++;
				fees += DbMapper.getDouble(rs, 6, 0.0);
				due += DbMapper.getDouble(rs, 7, 0.0);
				printRow(rs);
			}
		} finally {
			rs.close();
		}
		printLine(true);
		print("VISITS: " + CommonUtils.formatNumber(visits), 0, STYLE.BOLD);
		print(CommonUtils.formatAmount(fees), 5, STYLE.BOLD);
		print(CommonUtils.formatAmount(due), 6.5, STYLE.BOLD);
		finish();
	}

	private static int toInt(Object value) {
		return value == null ? 0 : (Integer) value;
	}

	private void printHeader(Date from, Date to) throws Exception {
		TmplReportBuilder.printHeader(context, this);
		newLine();
		newLine();
		print("VISITS REPORT", 4, STYLE.BOLD, 12, 0);
		newLine();
		print("REPORT DATE:" + CommonUtils.formatDate(Calendar.getInstance().getTime()), 0);
		newLine();
		if (from != null) {
			print("DATE FROM: " + CommonUtils.formatDate(from), 0);
		}
		if (to != null) {
			print("DATE TO: " + CommonUtils.formatDate(to), 6);
		}
		newLine();
	}

	private void printAccount(String name, String contact) throws Exception {
		newLine();
		print("ACCOUNT: " + (name == null ? "-" : name), 0, STYLE.BOLD);
		if (contact != null) {
			print("CONTACT: " + contact, 6);
		}
		printLine(true);
		print("DATE", 0);
		print("PATIENT", 1.5);
		print("FEES", 5);
		print("DUE", 6.5);
		printLine(false);
	}

	private void printRow(Cursor rs) throws Exception {
		newLine();
		print(CommonUtils.formatDateForReport(DbMapper.getDate(rs, 2)), 0);
		// The name is cut so it stays clear of the FEES column.
		print(StringUtils.left(DbMapper.getString(rs, 3), 24), 1.5);
		print(CommonUtils.formatAmount(DbMapper.getDouble(rs, 6, 0.0)), 5);
		print(CommonUtils.formatAmount(DbMapper.getDouble(rs, 7, 0.0)), 6.5);
	}
}
