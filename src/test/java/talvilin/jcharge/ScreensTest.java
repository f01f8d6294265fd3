/*
 * Runs the Post Auth and Check panels, the Virtual Terminal printing to a serial device, the
 * printer settings dialogs, and Company Settings. Panel tests follow the same path as the other
 * flows: fill fields, process, await the parent. The terminal test reads, from a pseudo-terminal
 * pair made by TestSupport.ptyPair, the receipt that printing sends. printed polls that stream for
 * the transaction's type and reference lines. Settings tests save through the dialogs and read the
 * stored keys from TestSupport.prefs().
 */
package talvilin.jcharge;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

/** Post Auth and Check panels, the Virtual Terminal, the serial printer settings and Company Settings. */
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
		// The code typed here must reach the transaction unchanged, as the last assert checks.
		panel.authCodeTextField.setText("PH1234");
		panel.process();
		parent.await();
		assertTrue(parent.approved);
		assertEquals("postauth", parent.tran.command);
		assertEquals("PH1234", parent.tran.getAuthCode());
	}

	@Test
	public void checkThroughItsPanel() throws Exception {
		TestSupport.login("checker", "secret1", "admin", null);
		TestSupport.Parent parent = new TestSupport.Parent();
		CheckPanel panel = new CheckPanel(parent, false);
		panel.nameTextField.setText("JOHN DOE");
		panel.routingTextField.setText("011000015");
		panel.accountTextField.setText("000123456");
		panel.amountTextField.setText("25.00");
		// The check panel is processed without a calculate step; the amount is taken as typed.
		panel.process();
		parent.await();
		assertTrue(parent.approved);
		assertEquals("check", parent.tran.command);
	}

	@Test
	public void virtualTerminalSaleAndCheckArePrintedOnTheSerialPrinter() throws Exception {
		TestSupport.login("terminal", "secret1", "admin", null);
		java.util.List<Process> socat = new java.util.ArrayList<Process>();
		// ptyPair adds the process it starts to socat, which is destroyed in finally; the receipt
		// is read from pty[1].
		File[] pty = TestSupport.ptyPair(socat);
		// printerType has no user prefix, so it is reset in finally for all later tests.
		TestSupport.prefs().put("printerType", USA_ePay_Charge.SERIAL_PRINTER);
		javax.swing.SwingUtilities.invokeAndWait(TestSupport.main().vTermMenuItem::doClick);
		vTerm vterm = TestSupport.frame(vTerm.class);
		// The stream is opened before the sale so no printed bytes are lost.
		try (FileInputStream in = new FileInputStream(pty[1])) {
			vterm.saleManualButton.doClick();
			vterm.saleCardHolder.setText("JOHN DOE");
			vterm.saleCardNumber.setText("4111111111111111");
			vterm.saleCardExp.setText("1230");
			vterm.saleAmount.setText("12.00");
			vterm.saleButton.doClick();
			printed(in, vterm, "Sale");

			vterm.newButton.doClick();
			vterm.tabs.setSelectedIndex(4);
			vTermECheckPanel check = (vTermECheckPanel) vterm.panelCheck;
			check.nameTextField.setText("JOHN DOE");
			check.routingTextField.setText("011000015");
			check.accountTextField.setText("000123456");
			check.amountTextField.setText("30.00");
			check.process();
			printed(in, vterm, "Check");
			// finalTrans holds the terminal's last transaction, here the check.
			assertEquals("Approved", vterm.finalTrans.getResult());
		} finally {
			// The printer type is reset and the serial connection closed after half a second. A
			// NullPointerException from destroyInstance is taken to mean no connection was opened.
			TestSupport.prefs().put("printerType", USA_ePay_Charge.NO_PRINTER);
			Thread.sleep(500);
			try {
				talvilin.util.IOStreamConnection.destroyInstance();
			} catch (NullPointerException nothingWasPrinted) {
			}
			socat.get(0).destroy();
			vterm.dispose();
		}
	}

	/** Waits for the serial printer to receive the receipt of the terminal's approved transaction of this type. */
	static void printed(FileInputStream in, vTerm vterm, String type) throws Exception {
		// Reads in chunks of up to 256 bytes, sleeping 100 ms when nothing is waiting, for at most
		// 100 passes. It returns once the text holds the type line immediately followed by
		// finalTrans's reference line. Reads and sleeps both count as passes.
		StringBuilder printed = new StringBuilder();
		byte[] buffer = new byte[256];
		for (int i = 0; i < 100; i++) {
			if (vterm.finalTrans != null && printed.indexOf("Transaction Type: " + type + "\nReference #: " + vterm.finalTrans.getRefNum()) >= 0)
				return;
			if (in.available() > 0)
				printed.append(new String(buffer, 0, in.read(buffer)));
			else
				Thread.sleep(100);
		}
		throw new AssertionError("not printed: " + printed);
	}

	@Test
	public void virtualTerminalOpensOnATabTheUserMayUse() throws Exception {
		// The permissions lack sales, so the first tab must be disabled and the terminal must open
		// on tab 1.
		TestSupport.login("nosales", "secret1", "user", "credit,auth,");
		vTerm vterm = new vTerm(null);
		assertFalse(vterm.tabs.isEnabledAt(0));
		assertEquals(1, vterm.tabs.getSelectedIndex());
		vterm.dispose();
	}

	@Test
	public void printerSettingsAreStored() throws Exception {
		SerialPrinterSettingsDialog serial = new SerialPrinterSettingsDialog(null, false);
		((javax.swing.JTextField) serial.serialPortComboBox.getEditor().getEditorComponent()).setText("/dev/ttyTYPED");
		serial.save();
		assertEquals("typed and saved at once", "/dev/ttyTYPED", TestSupport.prefs().get("serialPort", ""));

		StarTspPrinterSettingsDialog star = new StarTspPrinterSettingsDialog(null, false);
		star.merchantCopyCheckBox.setSelected(false);
		star.customerCopyCheckBox.setSelected(true);
		star.save();
		assertEquals("false", TestSupport.prefs().get("printMerchantCopy", ""));
		assertEquals("true", TestSupport.prefs().get("printCustomerCopy", ""));
		// Sets the flags to merchant true and customer false after the check.
		TestSupport.prefs().put("printMerchantCopy", "true");
		TestSupport.prefs().put("printCustomerCopy", "false");
	}

	@Test
	public void wEpayPrinterChoiceOpensItsSettingsAndStoresThePickedDevice() throws Exception {
		// The temporary file is the device picked in the chooser.
		File device = File.createTempFile("ttyWEPAY", "");
		java.util.List<java.awt.Window> before = Arrays.asList(java.awt.Window.getWindows());
		// Choosing this menu item is expected to set printerType and open the settings dialog.
		javax.swing.SwingUtilities.invokeAndWait(TestSupport.main().wEpaySC30PrinterMenuItem::doClick);
		WePayPrinterSettingsDialog dialog = (WePayPrinterSettingsDialog) TestSupport.awaitWindow(WePayPrinterSettingsDialog.class, before);
		assertEquals(USA_ePay_Charge.W_EPAY_SC30_PRINTER, TestSupport.prefs().get("printerType", ""));
		before = Arrays.asList(java.awt.Window.getWindows());
		// Choosing "Other" opens a modal JFileChooser, so it runs on a background thread and its
		// dialog is found as the new JDialog.
		Thread other = TestSupport.background(() -> dialog.serialPortComboBox.setSelectedItem("Other"));
		java.awt.Window chooserDialog = TestSupport.awaitWindow(javax.swing.JDialog.class, before);
		// The cast relies on the chooser being the first component of that dialog's content pane.
		javax.swing.JFileChooser chooser = (javax.swing.JFileChooser) ((javax.swing.JDialog) chooserDialog).getContentPane().getComponent(0);
		javax.swing.SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(device); chooser.approveSelection(); });
		// Waits at most 5 seconds for the background selection to return after the chooser closes.
		other.join(5000);
		// save shows a message containing "added", which is answered with OK.
		assertTrue(AccountsTest.answer(dialog::save, javax.swing.JOptionPane.OK_OPTION).contains("added"));
		assertEquals(device.getAbsolutePath(), TestSupport.prefs().get("serialPort", ""));
		TestSupport.prefs().put("printerType", USA_ePay_Charge.NO_PRINTER);

		String os = System.getProperty("os.name");
		// os.name is set to a Windows value so the dialog builds its Windows layout; finally
		// restores the real name for later tests.
		System.setProperty("os.name", "Windows 10");
		try {
			WePayPrinterSettingsDialog windows = new WePayPrinterSettingsDialog(null, false);
			// Identity comparison: the port combo box must sit directly on mainPanel.
			assertTrue("the COM port list is on the dialog", windows.serialPortComboBox.getParent() == windows.mainPanel);
			windows.dispose();
		} finally {
			System.setProperty("os.name", os);
		}
	}

	@Test
	public void companySettingsReachTheReceipt() throws Exception {
		TestSupport.login("owner", "secret1", "admin", null);
		java.util.List<java.awt.Window> before = Arrays.asList(java.awt.Window.getWindows());
		MenusTest.click("Company Settings...");
		CompanyInfoDialog dialog = (CompanyInfoDialog) TestSupport.awaitWindow(CompanyInfoDialog.class, before);
		// Indexes are looked up by key in TEXT_KEYS and FLAG_KEYS, so the order of the fields does
		// not matter here.
		dialog.textFields[Arrays.asList(CompanyInfoDialog.TEXT_KEYS).indexOf("companyName")].setText("Corner Store");
		dialog.textFields[Arrays.asList(CompanyInfoDialog.TEXT_KEYS).indexOf("taxrate")].setText("7.5");
		dialog.checkBoxes[Arrays.asList(CompanyInfoDialog.FLAG_KEYS).indexOf("display_companyName")].setSelected(true);
		dialog.checkBoxes[Arrays.asList(CompanyInfoDialog.FLAG_KEYS).indexOf("display_add")].setSelected(true);
		// ok stores the values and is expected to mark owner_companySetup as "done".
		dialog.ok();
		assertEquals("done", TestSupport.prefs().get("owner_companySetup", "new"));

		TalviLinTransaction sale = TestSupport.sale("4111111111111111", "1299", "10.75");
		sale.setTax(new BigDecimal("0.75"));
		// The sale is never run; the receipt is built from the transaction and the stored company
		// settings.
		String receipt = new PrinterReceipt(sale, TransactionType.SALES).generateReceipt(PrinterReceipt.MERCHANT_RECEIPT);
		assertTrue(receipt, receipt.startsWith("Corner Store\n"));
		assertTrue(receipt, receipt.contains("Tax: $0.75"));
	}
}
