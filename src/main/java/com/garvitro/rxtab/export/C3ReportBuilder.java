/*
 * Prints the Form 3C daily case register as a PDF. Rows from findC3ReportData are grouped by the
 * id in column 0. Within a group, fees are summed and services are joined with commas, and the
 * case is printed once with a running serial number. The grouping merges only adjacent rows with
 * the same id, so the query must return each id's rows together. A bold grand total of all fees
 * follows the last case.
 */
package com.garvitro.rxtab.export;

import android.content.Context;
import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Date;

public class C3ReportBuilder extends ReportBuilder {

    /**
     * Cursor column positions; column 0 is read directly as the grouping id.
     */
    private final int DATE_INDEX = 1;
    private final int NAME_INDEX = 2;
    private final int RECEIVED_DATE_INDEX = 3;
    private final int SERVICE_INDEX = 4;
    private final int FEES_INDEX = 5;
    AbstractActivity context;

    public C3ReportBuilder(PDFContext io, AbstractActivity context)
            throws Exception {
        super(io, 0.7, 0.5, 0.5, 0.5, 10);
        this.context = context;
    }

    public void buildReport(ReportParam param) throws Exception {
        start();
        printHeader(context, param.getFrom(), param.getTo());
        Cursor rs = context.getDbService().findC3ReportData(param.getFrom(),
                param.getTo());
        // The value -1 means no group has been started yet, which relies on real ids never being
        // -1.
        int lastId = -1;
        Date date = null;
        String name = null;
        Date receivedDate = null;
        StringBuilder service = new StringBuilder();
        int fees = 0;
        int counter = 0;
        long total = 0;

        while (rs.moveToNext()) {
            int obId = rs.getInt(0);
            // Example: rows (7, fee 100, "X"), (7, fee 50, "Y"), (9, fee 200, "Z") print case 7
            // with fees 150 and service "X,Y", then case 9 with 200.
            if (obId == lastId) {
                fees += rs.getInt(FEES_INDEX);
                service.append(",").append(rs.getString(SERVICE_INDEX));
            } else {
                // print the previous row before starting a new one
                if (lastId != -1) {
                    // The counter grows only when a group is flushed, so serial numbers run 1, 2,
                    // 3 with no gaps.
                    counter++;
                    printRow(counter, date, name, receivedDate,
                            service.toString(), fees);
                    total += fees;
                    // Clearing the builder stops the previous case's services from leaking into
                    // the next case.
                    service.setLength(0);
                }
                fees = rs.getInt(FEES_INDEX);
                service.append(rs.getString(SERVICE_INDEX));
            }
            // These are overwritten on every row, so a grouped case shows the date, name and
            // received date of its last row.
            date = DbMapper.getDate(rs, DATE_INDEX);
            name = DbMapper.getString(rs, NAME_INDEX);
            receivedDate = DbMapper.getDate(rs, RECEIVED_DATE_INDEX);
            lastId = obId;
        }
        rs.close();

        // The loop flushes a group only when the id changes, so the final group is printed here.
        // With an empty cursor nothing prints and the total stays 0.
        if (lastId != -1) {
            total += fees;
            counter++;
            printRow(counter, date, name, receivedDate, service.toString(), fees);
        }
        printLine(true);
        print("TOTAL", 5, STYLE.BOLD);
        print(CommonUtils.formatNumber(total), 7.5, STYLE.BOLD);
        printLine(true);
        finish();
    }

    private void printHeader(Context context, Date from, Date to)
            throws Exception {
        TmplReportBuilder.printHeader(context, this);
        newLine();
        newLine();
        print("Form 3C Register(Daily Case Register)", 3, STYLE.BOLD, 14, 0);
        newLine();
        newLine();
        print("REPORT FROM: " + CommonUtils.formatDate(from), 0);
        print("REPORT TO: " + CommonUtils.formatDate(to), 4);
        newLine();
        printRowHeader();
    }

    private void printRowHeader() throws Exception {
        printLine(true);
        {
            print("S. NO.", 0);
            print("DATE", 0.8);
            print("PATIENT'S NAME", 2);
            print("PROFESSIONAL SERVICE", 5);
            print("FEES", 7.5);
            print("RECEIPT DATE", 8.5);
        }
        printLine(false);
    }

    private void printRow(int srNo, Date date, String name, Date receivedDate,
                          String service, int fees) throws Exception {
        newLine();
        {
            print(srNo + "", 0);
            print(CommonUtils.formatDateForDisplay(date, "dd/MM/yyyy"), 0.8);
            print(name, 2, 15);
            print(service, 5, 18);
            print(CommonUtils.formatNumber(fees), 7.5);
            // When no received date is stored, the case date is shown as the receipt date.
            print((receivedDate == null) ? CommonUtils
                            .formatDateForReport(date) : CommonUtils
                            .formatDateForReport(receivedDate), 8.7);
        }
    }

}
