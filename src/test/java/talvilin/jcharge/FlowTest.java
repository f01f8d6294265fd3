/*
 * Drives the credit, auth-only, capture and history screens end to end. Each flow test logs a user
 * in with TestSupport, fills a panel's fields, calls calculate and then process, and blocks on a
 * TestSupport.Parent until the panel reports its result and transaction. The capture test finds
 * the auth in the installation's history through TransactionHistoryManager, so it depends on the
 * panel writing to that history after it reports. The history test writes its own entries under
 * one install key and then checks pruning and per-user filtering.
 */
package talvilin.jcharge;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

/** Credit, auth only and its capture from the history, and the history itself. */
public class FlowTest {

	@Test
	public void creditThroughItsPanel() throws Exception {
		TestSupport.login("refunder", "secret1", "admin", null);
		TestSupport.Parent parent = new TestSupport.Parent();
		CreditPanel panel = new CreditPanel(parent, false);
		panel.ccNameTextField.setText("JOHN DOE");
		panel.ccTextField.setText("4111111111111111");
		panel.expirationField.setText("1229");
		panel.subtotalTextField.setText("19.99");
		panel.calculate(false);
		panel.process();
		// await blocks until the panel hands back its result; approved and tran are read only
		// after it returns.
		parent.await();
		assertTrue(parent.approved);
		assertEquals("credit", parent.tran.command);
		// BigDecimal.equals compares scale as well as value, so the amount must reach the
		// transaction as 19.99 with two decimals.
		assertEquals("the amount as typed", new java.math.BigDecimal("19.99"), parent.tran.amount);
	}

	@Test
	public void authOnlyIsCapturedFromTheHistory() throws Exception {
		TestSupport.login("capturer", "secret1", "admin", null);
		TestSupport.Parent authParent = new TestSupport.Parent();
		AuthPanel auth = new AuthPanel(authParent, false);
		auth.ccNameTextField.setText("JOHN DOE");
		auth.ccTextField.setText("4111111111111111");
		auth.expirationField.setText("1229");
		auth.subtotalTextField.setText("50.10");
		auth.calculate(false);
		auth.process();
		assertTrue(authParent.await().approved);
		// the panel stores the transaction after reporting it
		TalviLinTransaction stored = null;
		// The loop polls the last history entry up to 100 times, 100 ms apart (about 10 seconds),
		// until its reference number matches the reported one. stored stays null while the history
		// is empty; if time runs out, the assert below fails on null or on an older entry.
		for (int i = 0; i < 100 && (stored == null || !authParent.tran.getRefNum().equals(stored.getRefNum())); i++) {
			Thread.sleep(100);
			// The database is loaded again on every pass, so a write made after an earlier read is
			// still seen.
			ArrayList list = TransactionHistoryManager.loadTransactionDatabase(Login.getInstallKey()).getAllTransactions();
			stored = list.isEmpty() ? null : (TalviLinTransaction) list.get(list.size() - 1);
		}
		assertEquals("authonly", stored.command);
		TestSupport.Parent captureParent = new TestSupport.Parent();
		CapturePanel capture = new CapturePanel(captureParent, false);
		capture.setCaptureItems(stored);
		// setCaptureItems has filled the subtotal from the stored auth, shown with two decimals as
		// typed.
		assertEquals("50.10", capture.subtotalTextField.getText());
		capture.process();
		assertTrue(captureParent.await().approved);
		// The capture reuses the auth's reference number rather than getting a new one.
		assertEquals(stored.getRefNum(), captureParent.tran.getRefNum());
		// The typed 50.10 is expected back as 50.1, scale one; because equals checks scale, the
		// capture's amount must carry exactly that scale.
		assertEquals(new java.math.BigDecimal("50.1"), captureParent.tran.amount);
		// waitFor polls until the button is enabled again, so the next assert sees the state after
		// the capture finished.
		TestSupport.waitFor(capture.processButton::isEnabled);
		assertTrue("another capture can be run", capture.processButton.isEnabled());
	}

	@Test
	public void userSeesOwnHistoryAndOldEntriesAreDropped() throws Exception {
		// A name unique to this run keeps earlier runs' entries from counting as this user's own;
		// "reports," lets a plain user open the history.
		TestSupport.login("historian" + System.nanoTime(), "secret1", "user", "reports,");
		String key = Login.getInstallKey();
		// Removing the key's history file leaves only the four entries added below.
		new java.io.File(TransactionHistoryManager.path, "txn_" + key).delete(); // the key's history so far
		TalviLinTransaction old = TestSupport.sale("4111111111111111", "1299", "1.00");
		new TalviLinTransactionRunner(old).Run();
		// Back-dates the entry by 100 days. 100 × 24 × 60 × 60 × 1000 = 8,640,000,000 ms, which
		// exceeds Integer.MAX_VALUE, so the long literal 100L keeps the product from overflowing.
		old.transactionTime = new Date(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000);
		TransactionHistoryManager.addTransaction(key, old);
		TalviLinTransaction blank = TestSupport.sale("4111111111111111", "1299", "2.00");
		TransactionHistoryManager.addTransaction(key, blank); // never sent: no reply time
		TalviLinTransaction recent = TestSupport.sale("4111111111111111", "1299", "3.00");
		new TalviLinTransactionRunner(recent).Run();
		TransactionHistoryManager.addTransaction(key, recent);
		TalviLinTransaction other = TestSupport.sale("4111111111111111", "1299", "4.00");
		new TalviLinTransactionRunner(other).Run();
		TransactionHistoryManager.addTransaction(key, other);
		other.username = "someoneElse";
		// Index 3 is the fourth entry added, other; its stored username is changed through the
		// reloaded database and saved back.
		TransactionDatabase db = TransactionHistoryManager.loadTransactionDatabase(key);
		((TalviLinTransaction) db.getAllTransactions().get(3)).username = "someoneElse";
		TransactionHistoryManager.saveTransactionDatabase(db);

		TransactionHistoryManager.removeOldTransaction(key);
		// One of the four entries must have been removed, leaving three.
		assertEquals(3, TransactionHistoryManager.loadTransactionDatabase(key).getAllTransactions().size());

		TransactionHistory history = new TransactionHistory(null);
		// Two rows are expected; the entry reassigned to someoneElse must not be among them.
		assertEquals("the user's own two, not someoneElse's", 2, history.jTable.getRowCount());
		history.dispose();
		// A CXTable built from a plain array must report its cells as editable.
		assertTrue(new talvilin.cxswing.CXTable(new Object[][] {{"a"}}, new String[] {"A"}).isCellEditable(0, 0));
	}
}
