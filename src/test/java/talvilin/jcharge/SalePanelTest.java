package talvilin.jcharge;

import static org.junit.Assert.*;

import org.junit.Test;

/** SalePanel's total: tax from the user's tax rate, tip, and the "add tax" setting. */
public class SalePanelTest {

	@Test
	public void totalAddsTaxFromRateAndTip() throws Exception {
		TestSupport.login("taxclerk", "secret1", "admin", null);
		TestSupport.prefs().put("taxclerk_taxrate", "8.25");
		TestSupport.prefs().put("taxclerk_display_add", "true");
		SalePanel panel = new SalePanel(new TestSupport.Parent(), false);
		panel.subtotalTextField.setText("$1,000.00");
		panel.tipTextField.setText("10");
		panel.calculate(false);
		assertEquals("$82.50", panel.taxTextField.getText());
		assertEquals("$1,092.50", panel.totalTextField.getText());

		TestSupport.prefs().put("taxclerk_display_add", "false");
		panel.calculate(true);
		assertEquals("$1,010.00", panel.totalTextField.getText());
	}
}
