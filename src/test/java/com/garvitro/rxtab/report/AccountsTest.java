/*
 * Tests the Accounts and Dues screens under Robolectric, with async tasks run inline so each step
 * sees the loaded lists. newAccount and trx fill the New Account form and the Enter Transaction
 * form by their visible labels. Checks read the screen text, the report PDFs through
 * ReportsTest.pdf, and the database service. The dues tests seed through ReportsTest.seed, which
 * leaves one external account with a due of 200.
 */
package com.garvitro.rxtab.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvitro.rxtab.AppHost;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.AccountType;
import com.garvitro.rxtab.model.DuesBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** Accounts with their transactions and balance, and the dues of patients' fees. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		// Runs each AsyncTask on the calling thread, so lists and reports have loaded before the
		// next step; this is set before signIn so the tasks it starts run inline too.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		host.signIn();
	}

	private PasDbService db() {
		return ((RxTabApp) host.app()).getDbService(1);
	}

	private void newAccount(String name, String type) {
		host.menu("New Account");
		host.type("Account Name", name);
		// The type is picked by tapping its label, such as Income or Expenses.
		host.tap(type);
		host.tap("OK");
	}

	private void trx(String account, String amount, String note) {
		// A long tap on the account row opens its actions.
		host.longTap(account);
		host.tap("Enter Transaction");
		host.type("Amount", amount);
		host.type("Note", note);
		host.tap("OK");
	}

	@Test
	public void incomeAndExpenseTransactionsGiveTheBalanceAndReport() throws Exception {
		ReportsTest.open(host, "Accounts");
		newAccount("CONSULTATION", "Income");
		newAccount("RENT", "Expenses");
		assertEquals(AccountType.EXPENSES, db().findAccountByName("RENT").getType());
		trx("CONSULTATION", "700", "week fees");
		trx("CONSULTATION", "300", "visit");
		trx("RENT", "250", "june");
		String list = host.texts();
		// Two income entries add up: 700 + 300 = 1000, accepted with or without a thousands
		// separator.
		assertTrue(list, list.contains("CONSULTATION\nBalance : 1,000.00") || list.contains("CONSULTATION\nBalance : 1000.00"));
		// An entry on the expense account shows as negative, so 250 becomes -250.00.
		assertTrue(list, list.contains("RENT\nBalance : -250.00"));

		host.menu("Print Report");
		String pdf = ReportsTest.pdf("account_report.pdf");
		// PDF strings are matched with their parentheses; the expense line carries Dr.
		assertTrue(pdf, pdf.contains("(ACCOUNT:RENT)") && pdf.contains("(-250.00)") && pdf.contains("(Dr)") && pdf.contains("(june)"));
		assertTrue(pdf, pdf.contains("(ACCOUNT:CONSULTATION)") && pdf.contains("(700.00)") && pdf.contains("(week fees)"));

		host.tap("RENT");
		assertTrue(host.texts(), host.texts().contains("Amount: -250.00\njune\nBalance: -250.00"));
	}

	@Test
	public void dateRangeZeroAmountAndDuplicateNameRules() {
		ReportsTest.open(host, "Accounts");
		newAccount("CONSULTATION", "Income");
		trx("CONSULTATION", "500", "fees");
		// Last Month leaves out the entry just made, so the account's detail no longer lists it.
		host.menu("Last Month");
		assertTrue(host.texts(), host.texts().contains("Transactions Between"));
		host.tap("CONSULTATION");
		assertTrue(host.texts(), !host.texts().contains("Amount: 500.00"));
		host.back();

		trx("CONSULTATION", "0", "none");
		// A zero amount is refused with an alert and is not stored, so the one 500 entry remains.
		assertTrue(host.texts(), host.texts().contains("Amount can not be Zero"));
		host.tap("Ok");
		assertEquals(1, db().getTrx(db().findAccountByName("CONSULTATION").getId(), null, null).size());
		newAccount("CONSULTATION", "Others");
		// A second account with the same name is refused, so the account list keeps one row.
		assertTrue(host.texts(), host.texts().contains("Account Already Exists with Same Name"));
		assertEquals(1, db().getAccBal().size());
	}

	@Test
	public void aReceivedDueIsRecordedAndReported() throws Exception {
		ReportsTest.seed(host);
		ReportsTest.open(host, "Dues");
		assertTrue(host.texts(), host.texts().contains("STAR HEALTH\nDue: 200.00"));
		host.menu("Print");
		String pdf = ReportsTest.pdf("dues_report.pdf");
		assertTrue(pdf, pdf.contains("(ACCOUNT:STAR HEALTH)") && pdf.contains("(DUES:200.00)") && pdf.contains("(ASHA RAO)"));

		host.tap("STAR HEALTH");
		host.tap("ASHA RAO");
		host.type("Amount", "50");
		host.tap("OK");
		// 50 received from the due of 200 leaves 150. The next 250 is more than 150 and is
		// refused, so the stored due stays at 150.
		assertTrue(host.texts(), host.texts().contains("DUE: 150.00"));
		host.tap("ASHA RAO");
		host.type("Amount", "250");
		host.tap("OK");
		assertTrue(host.texts(), host.texts().contains("Received  Can not be more then Dues"));
		List<DuesBean> dues = db().getDues(null);
		assertEquals(150, dues.get(0).getDue());
		host.back(); // the error, the amount, then the list
		host.back();
		host.back();
		assertTrue(host.texts(), host.texts().contains("STAR HEALTH\nDue: 150.00"));
	}

	@Test
	public void clearAllDuesEmptiesTheList() {
		ReportsTest.seed(host);
		ReportsTest.open(host, "Dues");
		host.longTap("STAR HEALTH");
		host.tap("Clear All Dues");
		host.tap("Yes");
		assertTrue(host.texts(), host.texts().contains("No Records Found!"));
		// Clearing removes every due row, both on screen and in the database.
		assertTrue(db().getDues(null).isEmpty());
	}
}
