/*
 * Produces an OPD receipt PDF for one prescription. It prints the shared template header, a title
 * between rules, and receipt and patient details in two columns. A fee table built from the
 * reference breakup follows, then the total, the amount in words and a signatory label. Any
 * exception is logged and shown in an error dialog instead of being thrown.
 */
package com.garvitro.rxtab.export;

import android.content.Context;
import android.util.Log;

import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.ReceiptBean;
import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.util.AmountInWords;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;

public class ReceiptBuilder extends ReportBuilder {

    private final Context context;

    public ReceiptBuilder(PDFContext io, Context context) throws Exception {
        super(io, 1.0, 0.5, 0.7, 0.5, 10);
        this.context = context;
    }

    public void buildPdf(final PrescriptionBean prescription, final ReceiptBean bean) {
        try {
            start();
            TmplReportBuilder.printHeader(context, this);
            newLine();
            printLine(true);
            print("OPD Receipt ", 4, STYLE.BOLD, 12, 0);
            printLine(true);
            newLine();
            print("Receipt No", 0);
            print(" : " + bean.getId(), 2);
            print("Receipt Date:", 6);
            // The receipt date is taken from the clock when the PDF is built.
            print(" : " + CommonUtils.formatDate(Calendar.getInstance().getTime()), 7.5);
            newLine();
            print("Patient Name", 0);
            print(" : " + prescription.getPatientDetail().getName(), 2);
            print("Reg No.", 6);
            print(" : " + prescription.getPatientDetail().getId(), 7.5);
            newLine();
            print("Age/Gender", 0);
            String ageSex = CommonUtils.emptyIfNull(prescription.getPatientDetail().getAge()) + "/" + CommonUtils.emptyIfNull(prescription.getPatientDetail().getSex());
            print(" : " + ageSex, 2);
            print("Contact", 6);
            print(" : " + CommonUtils.emptyIfNull(prescription.getPatientDetail().getContactNo()), 7.5);
            newLine();

            printLine(true);
            print("Particular", .3, STYLE.BOLD);
            print("Amount", 7, STYLE.BOLD);
            printLine(true);

            // Each fee goes through intValue before it is shown and added, so a fee of 150.75
            // prints and counts as 150. The total is the sum of these whole values.
            double fees = 0;
            // The reference and its breakup must be non-null. Otherwise the NullPointerException
            // reaches the handler after start() has run.
            for (FeesDetail d : prescription.getReference().getBreakup()) {
                print(d.getService().toUpperCase(), .8);
                print(CommonUtils.formatAmount(d.getFees().intValue()), 7);
                fees += (double) d.getFees().intValue();
                newLine();
            }
            print("Total Amount", 0, STYLE.BOLD);
            print(" : " + CommonUtils.formatAmount(fees), 2, STYLE.BOLD);
            newLine();
            print("In Words", 0);
            // The words come from the receipt bean's amount, not from the fees total above, so the
            // two lines can disagree.
            print(" : " + AmountInWords.convert(bean.getAmount().intValue()) + " ONLY", 2);
            newLine();
            newLine();
            print("Authorised Signatory", 8, STYLE.BOLD, 8, 0);
            finish();

        } catch (Exception e) {
            Log.e("Pdf", "Failed to generate pdf ", e);
            AbstractDialog.showError(context, "Error", "Failed to generate pdf " + e.getMessage());
        }
    }
}
