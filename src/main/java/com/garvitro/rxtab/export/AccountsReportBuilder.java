/*
 * Builds a PDF accounts report that lists every account returned by getAccBal. It prints the
 * shared template header, a title and today's date. Then, for each account, it prints a bold
 * account and balance line, column headings, and that account's transactions in the requested date
 * range. A rule closes each account block. start() must run before any print call and finish()
 * after the last one.
 */
package com.garvitro.rxtab.export;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.AccBalBean;
import com.garvitro.rxtab.model.TrxBean;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.List;

public class AccountsReportBuilder extends ReportBuilder {

    AbstractActivity context;

    public AccountsReportBuilder(PDFContext io, AbstractActivity context)
            throws Exception {
        super(io, 1.0, 0.5, 0.7, 0.5, 10);
        this.context = context;
    }

    public void buildReport(ReportParam param) throws Exception {
        // Balances are fetched before start(), so a failing query throws before the document is
        // begun.
        List<AccBalBean> data = context.getDbService().getAccBal();

        start();

        printHeader();

        for (AccBalBean bean : data) {
            printRowHeader(bean);
            // One transaction query runs per account, always bounded by the report's from and to
            // dates.
            List<TrxBean> rows = context.getDbService().getTrx(bean.getId(),
                    param.getFrom(), param.getTo());
            for (TrxBean t : rows) {
                printRows(bean, t);
            }
            printLine(true);
        }

        finish();
    }

    private void printHeader() throws Exception {
        TmplReportBuilder.printHeader(context, this);
        newLine();
        newLine();
        Calendar c = Calendar.getInstance();
        print("ACCOUNTS REPORT", 3, STYLE.BOLD, 12, 0);
        newLine();
        print(
                "REPORT DATE:"
                        + CommonUtils.formatDateForDisplay(c.getTime(),
                        "EEE, d MMM yyyy"), 0);
        newLine();

    }

    private void printRowHeader(AccBalBean bean) throws Exception {
        newLine();
        {
            print("ACCOUNT:" + bean.getAccount(), 0, STYLE.BOLD);
            print("BALANCE:" + CommonUtils.formatAmount(bean.getBalance()), 6,
                    STYLE.BOLD);
        }

        printLine(true);
        {
            // These column offsets (0, 1.5, 4, 5, 8) must stay equal to the ones printRows uses,
            // or headings and values drift apart.
            print("DATE", 0);
            print("AMOUNT", 1.5);
            print("Dr/Cr", 4);
            print("NOTE", 5);
            print("BALANCE", 8);
        }
        printLine(false);
    }

    private void printRows(AccBalBean bean, TrxBean data) throws Exception {
        newLine();
        {
            print(CommonUtils.formatDateForReport(data.getTrxDate()), 0);
            print(CommonUtils.formatAmount(data.getAmnt()), 1.5);
            String strDrCr;
            // Zero and positive amounts are labelled Cr and negative ones Dr; for example, -250
            // prints as Dr and 0 prints as Cr.
            if (data.getAmnt() >= 0)
                strDrCr = "Cr";
            else {
                strDrCr = "Dr";
            }
            print(strDrCr, 4);
            double amnt = 0;
            if (data.getAmnt() >= 0)
                amnt = data.getAmnt();
            print(data.getNote(), 5);
            print(CommonUtils.formatAmount(data.getBalance()), 8);
        }

    }

}
