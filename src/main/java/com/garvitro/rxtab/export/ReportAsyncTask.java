/*
 * Generates one PDF report off the UI thread and then hands it to the activity for printing.
 * onPreExecute shows a progress dialog. doInBackground picks a builder from the report type fixed
 * at construction, writes into a file in the reports directory and stores any exception in a
 * field. onPostExecute dismisses the dialog, empties the temp directory, and then shows the error
 * or sends the file to be printed. The dialog and exception fields are the state these callbacks
 * share, and AsyncTask runs them in that order.
 */
package com.garvitro.rxtab.export;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.pdf.PDFContext;

import java.io.File;
import java.io.FileOutputStream;

public class ReportAsyncTask extends AsyncTask<ReportParam, Integer, File> {

	/**
	 * Report type codes passed to the constructor; doInBackground switches on them, and a value
	 * outside 0–8 leaves the result null with no exception recorded.
	 */
	public static final int SUMMARY_REPORT = 0;
	public static final int USAGE_REPORT = 1;
	public static final int DUES_REPORT = 2;
	public static final int REF_REPORT = 3;
	public static final int ACCOUNT_REPORT = 4;
	public static final int VISTS_REPORT = 5;
	public static final int C3_REPORT=6;
	public static final int PATIENT_HISTORY=7;
    public static final int SEARCH_RESULT = 8;

	/**
	 * Set only in doInBackground's catch block; onPostExecute reads it to choose between showing
	 * the error and printing the file.
	 */
	Exception ex;
	private final int reportType;
	AbstractActivity context;
	ProgressDialog progress;

	public ReportAsyncTask(AbstractActivity context, int reportType) {
		this.context = context;
		this.reportType = reportType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress = new ProgressDialog(context);
		progress.setMessage("Preparing report...");
		// Touching outside the dialog does not dismiss it, so it stays up until onPostExecute
		// dismisses it.
		progress.setCanceledOnTouchOutside(false);
		progress.show();
	}

	@Override
	protected File doInBackground(ReportParam... args) {
		File file = null;
		// Each PDFContext gets this directory, and onPostExecute deletes its entries after every
		// run.
		File tempDir = RxTabApp.getTempDir();
		// This read is outside the try, so calling execute() with no parameter throws here instead
		// of being recorded in ex.
		ReportParam param = args[0];
		try {
			switch (reportType) {
			case SUMMARY_REPORT:
				file = new File(RxTabApp.getReportsDir(), "location_summary.pdf");
				// A page of 595 by 842 points is A4 size; every report type uses the same page
				// size.
				PDFContext ctx = new PDFContext(tempDir, new FileOutputStream(file), 595, 842);
				SummaryReportBuilder builder = new SummaryReportBuilder(ctx, context);
				builder.buildSummaryReport(param);
				break;
			case USAGE_REPORT:
				file = new File(RxTabApp.getReportsDir(), "medicine_usage.pdf");
				PDFContext ctx1 = new PDFContext(tempDir, new FileOutputStream(file), 595, 842);
				MedicineUsageBuilder builder1 = new MedicineUsageBuilder(ctx1, context);
				builder1.buildReport(param);
				break;
			case DUES_REPORT:
				file = new File(RxTabApp.getReportsDir(), "dues_report.pdf");
				PDFContext ctx2 = new PDFContext(tempDir, new FileOutputStream(file), 595, 842);
				DuesReportBuilder builder2 = new DuesReportBuilder(ctx2, context);
				builder2.buildReport(param);
				break;
			case REF_REPORT:
				file = new File(RxTabApp.getReportsDir(), "ref_report.pdf");
				PDFContext ctx3 = new PDFContext(tempDir, new FileOutputStream(file), 595, 842);
				ReferenceReportBuilder builder3 = new ReferenceReportBuilder(ctx3, context);
				builder3.buildReport(param);
				break;
			case ACCOUNT_REPORT:
				file = new File(RxTabApp.getReportsDir(), "account_report.pdf");
				PDFContext ctx4 = new PDFContext(tempDir, new FileOutputStream(file), 595, 842);
				AccountsReportBuilder builder4 = new AccountsReportBuilder(ctx4, context);
				builder4.buildReport(param);
				break;
			case VISTS_REPORT:
				file = new File(RxTabApp.getReportsDir(), "visits_report.pdf");
				PDFContext ctx5 = new PDFContext(tempDir, new FileOutputStream(file), 595, 842);
				VisitsReportBuilder builder5 = new VisitsReportBuilder(ctx5, context);
				builder5.buildVisitsReport(param);
				break;
			case C3_REPORT:
				file = new File(RxTabApp.getReportsDir(), "c3_report.pdf");
				PDFContext ctx6 = new PDFContext(tempDir, new FileOutputStream(file), 595, 842);
				C3ReportBuilder builder6 = new C3ReportBuilder(ctx6, context);
				builder6.buildReport(param);
				break;
			case PATIENT_HISTORY:
				// The file name comes from the caller's "patient_name" extra; if that extra is
				// absent, string concatenation produces "null.pdf".
				String patientName = (String) param.getExtra("patient_name");
				file = new File(RxTabApp.getReportsDir(), patientName + ".pdf");
				PDFContext ctx7 = new PDFContext(tempDir, new FileOutputStream(file), 595, 842);
				PatientHistoryReportBuilder builder7 = new PatientHistoryReportBuilder(ctx7, context);
				builder7.buildReport(param);
				break;
            case SEARCH_RESULT:
                file = new File(RxTabApp.getReportsDir(), "search.pdf");
                PDFContext ctx8 = new PDFContext(tempDir, new FileOutputStream(file), 595, 842);
                SearchResultReportBuilder builder8=new SearchResultReportBuilder(ctx8,context);
                builder8.buildReport(param);
                break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			file = null;
			ex = e;
		}
		return file;
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		progress.dismiss();
		// Runs on both success and failure, so temp entries never carry over to the next report.
		File[] fs = RxTabApp.getTempDir().listFiles();
		for (File f : fs) {
			f.delete();
		}
		if (ex != null) {
			// The message ends with the exception's toString(), which gives its class name and
			// message.
			AbstractDialog.showError(context,"Error","Failed during report generation,"+ ex);
		} else {
			context.sendPdfPrintRequest(result);
		}
	}
}
