/*
 * Prints the location summary PDF for a date range. buildSummaryReport writes the shared header,
 * title and range, then fetches one summary per location for the selected id. For each location it
 * prints the totals and a column header, then one row per record from findLocationDetail. The
 * cursor is closed before that location's closing rule. Row and header columns match at 0, 1.3, 5
 * and 6.
 */
package com.garvitro.rxtab.export;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.SummaryBean;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SummaryReportBuilder extends ReportBuilder {

	AbstractActivity context;

	public SummaryReportBuilder(PDFContext io, AbstractActivity context) throws Exception {
		super(io, 1.0, 0.5, 0.7, 0.5, 10);
		this.context = context;
	}

	public void buildSummaryReport(ReportParam param) throws Exception {
		start();
		printHeader(param.getFrom(), param.getTo());
		List<SummaryBean> lstSummary = context.getDbService().findLocationSummary(param.getSelected(),
				param.getFrom(), param.getTo());
		for (SummaryBean bean : lstSummary) {
			printRowHeader(bean);
			Cursor rs = context.getDbService().findLocationDetail(bean.getLocationId(), param.getFrom(), param.getTo());
			while (rs.moveToNext()) {
				printRow(bean, rs);
			}
			// Closes each location's cursor before the next location's detail query opens a new
			// one.
			rs.close();
			printLine(true);
		}
		finish();
	}

	private void printHeader(Date from, Date to) throws Exception {
		TmplReportBuilder.printHeader(context, this);
		newLine();
		newLine();
		Calendar c = Calendar.getInstance();
		// The title goes at column 3 in 12-point bold, with no wrapping.
		print("SUMMARY REPORT", 3, STYLE.BOLD, 12, 0);
		newLine();
		print("REPORT DATE:" + CommonUtils.formatDate(c.getTime()), 0);
		newLine();
		print("DATE FROM: "+CommonUtils.formatDate(from), 0);
		print("DATE TO: "+CommonUtils.formatDate(to), 6);
		newLine();
	}

	private void printRowHeader(SummaryBean bean) throws Exception {
		newLine();
		newLine();
		print("VISITS:"+CommonUtils.formatNumber(bean.getVisits()), 0, STYLE.NORMAL);
		print("DUES:"+CommonUtils.formatAmount(bean.getDues()), 6);
		newLine();
		print("FEES:"+CommonUtils.formatAmount(bean.getFees()), 0);
		print("TOTAL DUES:"+CommonUtils.formatAmount(bean.getTotalDues()), 6);
		printLine(true);
		print("DATE", 0);
		print("PATIENT", 1.3);
		print("FEES", 5);
		print("DUE", 6);
		// Passing false leaves the cursor on the rule's row; each printRow then moves down first.
		printLine(false);
	}
	
	private void printRow(SummaryBean bean, Cursor rs) throws Exception {
		newLine();
		// Cursor columns are read by index: 1 is the date, 2 the patient, 3 fees and 4 due, with
		// 0.0 passed as the default for the amounts.
		double fees = DbMapper.getDouble(rs,3, 0.0);
		double due = DbMapper.getDouble(rs,4, 0.0);
		print(CommonUtils.formatDateForReport(DbMapper.getDate(rs, 1)), 0);
		// StringUtils.left keeps only the first 18 characters of the patient name, so the row
		// never wraps.
		print(StringUtils.left(DbMapper.getString(rs, 2), 18), 1.3);
		print(CommonUtils.formatAmount(fees), 5);
		print(CommonUtils.formatAmount(due), 6);
	}
}
