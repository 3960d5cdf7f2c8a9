/*
 * Builds a referral report for a date range. Summary rows for the selected value are loaded and
 * sorted, and a header is printed. For each contact, its counts and a table heading print,
 * followed by one row per record from that contact's detail cursor over the same range. Each
 * cursor is closed after its rows, and each contact block ends with a rule.
 */
package com.garvitro.rxtab.export;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.RefSummaryBean;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReferenceReportBuilder extends ReportBuilder {

    AbstractActivity context;

    public ReferenceReportBuilder(PDFContext io, AbstractActivity context) throws Exception {
        super(io, 1.0, 0.5, 0.7, 0.5, 10);
        this.context = context;
    }

    public void buildReport(ReportParam param) throws Exception {
        List<RefSummaryBean> data = context.getDbService().getRefSummary(param.getSelected(), param.getFrom(), param.getTo());

        // highest referred-to count first
        Comparator<RefSummaryBean> c = new Comparator<RefSummaryBean>() {
            @Override
            public int compare(RefSummaryBean lhs, RefSummaryBean rhs) {
                // Comparing with < and > avoids the overflow that subtraction could cause.
                // Collections.sort is stable, so counts 3, 7, 7 sort to 7, 7, 3, and the tied rows
                // keep their query order.
                return lhs.getRefToCount() < rhs.getRefToCount() ? 1 : (lhs.getRefToCount() > rhs.getRefToCount()) ? -1 : 0;
            }
        };
        Collections.sort(data, c);
        start();
        printHeader(param.getFrom(), param.getTo());
        for (RefSummaryBean bean : data) {
            printRowHeader(bean);
            Cursor rs = context.getDbService().getRefDetail(bean.getContactId(), param.getFrom(), param.getTo());
            // newLine comes before each row, so the first row starts below the table heading.
            while (rs.moveToNext()) {
                newLine();
                printRows(bean, rs);
            }
            rs.close();
            printLine(false);
        }
        finish();
    }

    private void printHeader(Date from, Date to) throws Exception {
        TmplReportBuilder.printHeader(context, this);
        newLine();
        newLine();
        Calendar c = Calendar.getInstance();
        print("REFERENCE REPORT", 3, STYLE.BOLD, 12, 0);
        newLine();
        print("REPORT DATE:" + CommonUtils.formatDate(c.getTime()), 0);
        newLine();
        print("DATE FROM: " + CommonUtils.formatDate(from), 0);
        print("DATE TO: " + CommonUtils.formatDate(to), 6);
        newLine();
    }

    private void printRowHeader(RefSummaryBean bean) throws Exception {
        newLine();
        print("Contact Name:" + bean.getContact(), 0, STYLE.BOLD);
        newLine();
        print("Referred By Count:", 0);
        print(CommonUtils.formatNumber(bean.getRefByCount()), 2);
        print("Referred To Count:", 4);
        print(CommonUtils.formatNumber(bean.getRefToCount()), 6);
        print("Positive:", 7);
        print(CommonUtils.formatNumber(bean.getPositive()), 8);
        printLine(true);
        print("Visit Date", 0, STYLE.NORMAL);
        print("Patient Name", 2, STYLE.NORMAL);
        print("Ref By", 4, STYLE.NORMAL);
        print("Ref To", 6, STYLE.NORMAL);
        print("Positive", 8, STYLE.NORMAL);
        printLine(false);
    }

    /**
     * Columns are read by position: 1 is the visit date and 2 the patient name. Columns 3 and 4
     * print "Yes" when not null, and column 5 prints "Yes" when true. The detail query must return
     * them in this order.
     */
    private void printRows(RefSummaryBean bean, Cursor rs) throws Exception {
        print(CommonUtils.formatDateForDisplay(context,DbMapper.getDate(rs, 1)), 0, STYLE.NORMAL);
        print(DbMapper.getString(rs, 2), 2, STYLE.NORMAL);
        print(DbMapper.getInt(rs, 3) != null ? "Yes" : "", 4, STYLE.NORMAL);
        print(DbMapper.getInt(rs, 4) != null ? "Yes" : "", 6, STYLE.NORMAL);
        print(DbMapper.getBoolean(rs, 5) ? "Yes" : "", 8, STYLE.NORMAL);
    }
}
