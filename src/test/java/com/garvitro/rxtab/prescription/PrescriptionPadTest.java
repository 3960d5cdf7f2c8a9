/*
 * Tests the prescription pad, tab 1 of PatientActivity: moving between visits, a receipt from a
 * fee, deleting, printing, and a new visit saved with a follow-up date and a fee. twoVisits signs
 * in and stores two visits of one patient; openPad starts the screen on a prescription and returns
 * the pad fragment, whose current bean tells which visit is shown. PDFs are checked through
 * PrescriptionTest.pdfText, and the view intents through the Host's outside list.
 */
package com.garvitro.rxtab.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.garvitro.rxtab.activity.PatientActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.fragement.PrescItemfragment;
import com.garvitro.rxtab.model.FeesDetail;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.RefBean;
import com.garvitro.rxtab.model.ServiceBean;
import com.garvitro.rxtab.prescription.PrescriptionTest.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/** The prescription pad: tab "Prescription" of the patient screen, with its menu. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionPadTest {

	/**
	 * The three fields are set by twoVisits, or by the test that signs in itself.
	 */
	private Host host;
	private PrescriptionBean older;
	private PrescriptionBean today;

	/** A visit three days ago written on the pad (a complaint), and today's from the prescription screen (a fee). */
	private void twoVisits() {
		host = PrescriptionTest.signedIn();
		older = new PrescriptionBean();
		older.setPatientDetail(PrescriptionTest.patient(host));
		// 3 × 86,400,000 ms, three days before now, so this visit sorts before today's.
		older.setVisitDate(new Date(System.currentTimeMillis() - 3 * 86400000L));
		// The older visit gets the first location and an empty reference with no fee.
		older.setLocationId(host.db().selecteLocations().get(0).getId());
		older.setReference(new RefBean());
		older.addPrescNotes(((RxTabApp) host.app()).getItemById(108001), "Cough");
		host.db().insertUpdatePrescription(older);
		today = new PrescriptionBean();
		today.setPatientDetail(older.getPatientDetail());
		today.setVisitDate(new Date());
		FeesDetail fee = new FeesDetail();
		fee.setService("Consultation");
		// The fee is tied to the first service, and 450 is set both in the breakup and as the
		// reference's total.
		fee.setServiceId(host.db().getAllService().get(0).getId());
		fee.setFees(450);
		today.getReference().setBreakup(new ArrayList<FeesDetail>());
		today.getReference().getBreakup().add(fee);
		today.getReference().setFees(450);
		host.db().insertUpdatePrescriptionNew(today);
	}

	/** Opens the pad on a prescription as the location report's "View Prescription" does. */
	private PrescItemfragment openPad(PrescriptionBean presc) {
		host.start(new Intent(host.app(), PatientActivity.class).putExtra("prescId", presc.getId()).putExtra("type", 1));
		// Fragment 1 is the pad, the same index as the "type" extra.
		return (PrescItemfragment) ((PatientActivity) host.current()).findFragment(1);
	}

	@Test
	public void browsesMakesAReceiptAndDeletes() throws Exception {
		twoVisits();
		PrescItemfragment pad = openPad(older);
		assertEquals(older.getId(), pad.getCurrentBean().getId());
		assertTrue(host.texts(), host.texts().contains("Cough"));
		// Next moves to the later visit, so the older one's Cough note leaves the screen.
		host.menu("Next");
		assertEquals(today.getId(), pad.getCurrentBean().getId());
		assertFalse(host.texts().contains("Cough"));

		host.menu("Receipt");
		// The receipt takes today's 450, written as FOUR HUNDRED FIFTY ONLY.
		assertEquals(450, host.db().findReceiptByRefId(today.getId()).getAmount().intValue());
		// The last intent sent outside views receipt.pdf as application/pdf.
		Intent view = host.outside.get(host.outside.size() - 1);
		assertEquals("application/pdf", view.getType());
		assertEquals(host.pdf("receipt.pdf").getAbsolutePath(), view.getData().getPath());
		String receipt = PrescriptionTest.pdfText(host.pdf("receipt.pdf"));
		assertTrue(receipt, receipt.contains(": RAVI KUMAR)") && receipt.contains("FOUR HUNDRED FIFTY ONLY"));

		host.menu("Delete");
		host.tap("Yes");
		assertNull(host.db().findPrescriptionById(today.getId()));
		// no next one, so the pad moves back to the older visit
		assertEquals(older.getId(), pad.getCurrentBean().getId());
	}

	@Test
	public void printsTheShownPrescription() throws Exception {
		twoVisits();
		openPad(older);
		host.menu("Print");
		// The print is of the visit shown, the older one with its complaint.
		String text = PrescriptionTest.pdfText(host.pdf("prescription.pdf"));
		assertTrue(text, text.contains("(RAVI KUMAR)") && text.contains("(Complaints:)") && text.contains("(Cough)"));
		assertEquals(Intent.ACTION_VIEW, host.outside.get(host.outside.size() - 1).getAction());
	}

	/** A new visit on the pad, first saved with its follow-up and fee; History lists it; the pager's Done after. */
	@Test
	public void aNewVisitKeepsItsFeeAndFollowUpAndHistoryListsIt() throws Exception {
		host = PrescriptionTest.signedIn();
		// The first service is marked primary and stored before the screen opens.
		ServiceBean primary = host.db().getAllService().get(0);
		primary.setPrimary(true); // the 3C register's services
		host.db().insertUpdateService(primary);
		PatientBean p = PrescriptionTest.patient(host);
		host.start(new Intent(host.app(), PatientActivity.class).putExtra("pId", p.getId()).putExtra("type", 1));
		// The button's label is split over three lines.
		host.tap("Follow\nUp\nDate");
		// Picks 10 January 2027, which the history shows as 1/10/27.
		host.date(2027, 1, 10);
		host.tap("OK");
		host.tap("Fees");
		host.type("txtFees", "250");
		host.tap("Done"); // the visit's first save
		host.menu("Print");
		Date today = new Date();
		// The 3C report for today: column 5 holds the 250 entered.
		Cursor c3 = host.db().findC3ReportData(today, today);
		assertTrue(c3.moveToFirst());
		assertEquals(250, c3.getInt(5));
		c3.close();

		host.tap("History");
		assertTrue(host.texts(), host.texts().contains("Followup :1/10/27"));
		host.menu("Print");
		String history = PrescriptionTest.pdfText(new File(RxTabApp.getReportsDir(), "RAVI KUMAR.pdf"));
		assertTrue(history, history.contains("Follow Up on"));

		host.tap("Prescription");
		host.tap("Vitals");
		host.tap("Done"); // the record-entry pager
		// The pager's Done sends no message.
		assertFalse(ShadowToast.showedToast("Msg send"));
	}

	@Test
	public void aReceiptNeedsAFee() throws Exception {
		twoVisits();
		openPad(older);
		host.menu("Receipt");
		// The older visit has no fee, so no receipt is made.
		assertTrue(host.texts(), host.texts().contains("Sorry Receipt required some amount"));
		assertNull(host.db().findReceiptByRefId(older.getId()));
		host.tap("Ok");

		// a fee entered on the pad's Fees item gives the receipt
		host.tap("Fees");
		host.type("txtFees", "250");
		host.tap("Done");
		host.menu("Receipt");
		// 250 is written as TWO HUNDRED FIFTY ONLY.
		assertEquals(250, host.db().findReceiptByRefId(older.getId()).getAmount().intValue());
		String receipt = PrescriptionTest.pdfText(host.pdf("receipt.pdf"));
		assertTrue(receipt, receipt.contains("TWO HUNDRED FIFTY ONLY"));
	}
}
