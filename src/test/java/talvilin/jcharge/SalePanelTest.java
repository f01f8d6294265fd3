/*
 * Checks SalePanel's arithmetic and validation, then runs a sale and voids it through the panels.
 * The total test sets the user's tax rate and display_add flag in preferences and reads the
 * formatted tax and total fields after calculate. The flow test first sees a sale with missing
 * card fields refused. It then approves a sale and hands its reference number and auth code to
 * VoidPanel.
 */
package talvilin.jcharge;

import static org.junit.Assert.*;

import org.junit.Test;

/** A sale through SalePanel (its total, its validation) and its void through VoidPanel. */
public class SalePanelTest {

	@Test
	public void totalAddsTaxFromRateAndTip() throws Exception {
		TestSupport.login("taxclerk", "secret1", "admin", null);
		TestSupport.prefs().put("taxclerk_taxrate", "8.25");
		TestSupport.prefs().put("taxclerk_display_add", "true");
		SalePanel panel = new SalePanel(new TestSupport.Parent(), false);
		// The subtotal is typed with a dollar sign and thousands comma, so calculate must parse
		// formatted text. 8.25% of 1,000.00 is 82.50, and 1,000.00 + 82.50 + a 10 tip = 1,092.50.
		panel.subtotalTextField.setText("$1,000.00");
		panel.tipTextField.setText("10");
		panel.calculate(false);
		assertEquals("$82.50", panel.taxTextField.getText());
		assertEquals("$1,092.50", panel.totalTextField.getText());

		// With display_add false the tax is left out of the total: 1,000.00 + 10 = 1,010.00.
		TestSupport.prefs().put("taxclerk_display_add", "false");
		panel.calculate(true);
		assertEquals("$1,010.00", panel.totalTextField.getText());
	}

	@Test
	public void saleIsApprovedAndVoidedThroughThePanels() throws Exception {
		TestSupport.login("seller", "secret1", "admin", null);
		SalePanel panel = new SalePanel(new TestSupport.Parent(), false);
		panel.subtotalTextField.setText("12.00");
		// Only the subtotal is filled, so process refuses and lists the three missing fields;
		// answer presses OK on that message and returns its text.
		assertTrue(AccountsTest.answer(panel::process, javax.swing.JOptionPane.OK_OPTION).contains("Missing field(s): \nCard Holder\nCard Number\nExpiration date"));

		TestSupport.Parent saleParent = new TestSupport.Parent();
		panel = new SalePanel(saleParent, false);
		panel.ccNameTextField.setText("JOHN DOE");
		panel.ccTextField.setText("4111111111111111");
		panel.expirationField.setText("1229");
		panel.subtotalTextField.setText("12.10");
		panel.calculate(false);
		panel.process();
		assertTrue(saleParent.await().approved);
		assertEquals("sale", saleParent.tran.command);

		TestSupport.Parent voidParent = new TestSupport.Parent();
		VoidPanel voidPanel = new VoidPanel(voidParent, false);
		// The void names the sale by the reference number and auth code the sale reported.
		voidPanel.refNumTextField.setText(saleParent.tran.getRefNum());
		voidPanel.codeTextField.setText(saleParent.tran.getAuthCode());
		voidPanel.subtotalTextField.setText("12.10");
		voidPanel.process();
		assertTrue(voidParent.await().approved);
		assertEquals("void", voidParent.tran.command);
		// The typed 12.10 must come back as 12.1, scale one, since BigDecimal.equals compares
		// scale.
		assertEquals(new java.math.BigDecimal("12.1"), voidParent.tran.amount);
	}
}
