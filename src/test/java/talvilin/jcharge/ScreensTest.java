package talvilin.jcharge;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

/** Post Auth and Check panels against the stand-in gateway, and the Company Settings dialog. */
public class ScreensTest {

	@Test
	public void postAuthSendsTheAuthCodeGotByPhone() throws Exception {
		TestSupport.login("poster", "secret1", "admin", null);
		TestSupport.Parent parent = new TestSupport.Parent();
		PostAuthPanel panel = new PostAuthPanel(parent, false);
		panel.ccNameTextField.setText("JANE ROE");
		panel.ccTextField.setText("5555555555554444");
		panel.expirationField.setText("1130");
		panel.subtotalTextField.setText("40");
		panel.calculate(false);
		panel.authCodeTextField.setText("PH1234");
		panel.process();
		parent.await();
		assertTrue(parent.approved);
		assertEquals("postauth", parent.tran.command);
		assertEquals("PH1234", parent.tran.getAuthCode());
	}

	@Test
	public void checkIsApprovedOrDeclinedOnTheRoutingNumber() throws Exception {
		TestSupport.login("checker", "secret1", "admin", null);
		String[][] cases = {{"011000015", "true"}, {"123456789", "false"}};
		for (String[] c : cases) {
			TestSupport.Parent parent = new TestSupport.Parent();
			CheckPanel panel = new CheckPanel(parent, false);
			panel.nameTextField.setText("JOHN DOE");
			panel.routingTextField.setText(c[0]);
			panel.accountTextField.setText("000123456");
			panel.amountTextField.setText("25.00");
			panel.process();
			parent.await();
			assertEquals(c[0], Boolean.valueOf(c[1]), parent.approved);
			assertEquals("check", parent.tran.command);
			if (!parent.approved)
				assertEquals("Invalid routing number.", parent.tran.getError());
		}
	}

	@Test
	public void virtualTerminalRunsACheck() throws Exception {
		TestSupport.login("terminal", "secret1", "admin", null);
		vTerm vterm = new vTerm(null);
		vTermECheckPanel check = (vTermECheckPanel) vterm.panelCheck;
		check.nameTextField.setText("JOHN DOE");
		check.routingTextField.setText("011000015");
		check.accountTextField.setText("000123456");
		check.amountTextField.setText("30.00");
		check.process();
		for (int i = 0; i < 100 && vterm.resRefLabel.getText().equals(""); i++)
			Thread.sleep(100);
		assertEquals("check", vterm.finalTrans.command);
		assertEquals("Approved", vterm.finalTrans.getResult());
		assertEquals(vterm.finalTrans.getRefNum(), vterm.resRefLabel.getText());
		vterm.dispose();
		java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(vterm);
	}

	@Test
	public void companySettingsReachTheReceipt() throws Exception {
		TestSupport.login("owner", "secret1", "admin", null);
		CompanyInfoDialog dialog = new CompanyInfoDialog(null, false);
		dialog.textFields[Arrays.asList(CompanyInfoDialog.TEXT_KEYS).indexOf("companyName")].setText("Corner Store");
		dialog.textFields[Arrays.asList(CompanyInfoDialog.TEXT_KEYS).indexOf("taxrate")].setText("7.5");
		dialog.checkBoxes[Arrays.asList(CompanyInfoDialog.FLAG_KEYS).indexOf("display_companyName")].setSelected(true);
		dialog.checkBoxes[Arrays.asList(CompanyInfoDialog.FLAG_KEYS).indexOf("display_add")].setSelected(true);
		dialog.ok();
		assertEquals("done", TestSupport.prefs().get("owner_companySetup", "new"));

		TalviLinTransaction sale = TestSupport.sale("4111111111111111", "1299", "10.75");
		sale.setTax(new BigDecimal("0.75"));
		String receipt = new PrinterReceipt(sale, TransactionType.SALES).generateReceipt(PrinterReceipt.MERCHANT_RECEIPT);
		assertTrue(receipt, receipt.startsWith("Corner Store\n"));
		assertTrue(receipt, receipt.contains("Tax: $0.75"));
	}
}
