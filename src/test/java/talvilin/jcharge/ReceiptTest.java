/*
 * Builds an approved sale with company details in preferences and checks its receipt three ways:
 * the HTML of InvoiceDialog under each template, the number of pages DocumentRenderer prints, and
 * the text StarPrinter writes. approvedSale is the shared setup. It logs in "printer", sets the
 * printer_ keys that show the company name and added tax, and runs the sale.
 */
package talvilin.jcharge;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.Test;


/** Receipts of an approved sale: the invoice view and the Star TSP100. */
public class ReceiptTest {

	static TalviLinTransaction approvedSale() throws Exception {
		TestSupport.login("printer", "secret1", "admin", null);
		TestSupport.prefs().put("printer_companyName", "Acme Shop");
		TestSupport.prefs().put("printer_display_companyName", "true");
		TestSupport.prefs().put("printer_display_add", "true");
		TalviLinTransaction sale = TestSupport.sale("4111111111111111", "1299", "108.25");
		// A subtotal of 100.00 plus tax of 8.25 equals the 108.25 amount, so the receipt's figures
		// agree.
		sale.setSubTotal(new BigDecimal("100.00"));
		sale.setTax(new BigDecimal("8.25"));
		assertTrue(new TalviLinTransactionRunner(sale).Run());
		return sale;
	}

	@Test
	public void invoiceShowsTheSaleInEveryTemplate() throws Exception {
		TalviLinTransaction sale = approvedSale();
		for (String template : new String[] {"Full Page", "Half Page - Horizontally Divided", "Half Page - Vertically Divided"}) {
			Login.setTemplateName(template);
			InvoiceDialog invoice = new InvoiceDialog(sale, TransactionType.SALES);
			String html = invoice.jEditorPane.getText();
			invoice.dispose();
			assertTrue(template, html.contains("Acme Shop"));
			assertTrue(template, html.contains("$108.25"));
			// These are the last four digits of the card number used.
			assertTrue(template, html.contains("1111"));
			assertTrue(template, html.contains(sale.getRefNum()));
			assertTrue(template, html.contains("1001"));
			// Splitting on "Signature" yields one more piece than there are matches, so pieces
			// minus one counts them. Half-page templates must show it twice and the full page
			// once.
			assertEquals(template, template.startsWith("Half") ? 2 : 1, html.split("Signature").length - 1);
		}
	}

	@Test
	public void printLaysTheInvoiceOutOnPages() throws Exception {
		Login.setTemplateName("Full Page");
		InvoiceDialog invoice = new InvoiceDialog(approvedSale(), TransactionType.SALES);
		javax.swing.JEditorPane pane = invoice.jEditorPane;
		// A width of 600 and the preferred height fix the layout that the page math below assumes.
		pane.setSize(600, pane.getPreferredSize().height);
		talvilin.print.DocumentRenderer renderer = new talvilin.print.DocumentRenderer();
		// The renderer's private pane field is set by reflection so print can be called on this
		// pane directly.
		java.lang.reflect.Field field = renderer.getClass().getDeclaredField("pane");
		field.setAccessible(true);
		field.set(renderer, pane);
		java.awt.print.PageFormat format = new java.awt.print.PageFormat();
		// The page height in pane pixels is the imageable height scaled by 600 over the imageable
		// width. For example, with 468 × 648 points this gives 648 × 600 / 468 ≈ 830.8.
		double pageHeight = format.getImageableHeight() * 600 / format.getImageableWidth();
		int pages = 0;
		java.awt.image.BufferedImage paper = new java.awt.image.BufferedImage(612, 792, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// print is called with page indexes 0, 1, 2, … until it stops returning PAGE_EXISTS, so
		// pages ends as the page count. Each call draws on a fresh Graphics from the 612 × 792
		// image.
		while (renderer.print(paper.createGraphics(), format, pages) == java.awt.print.Printable.PAGE_EXISTS)
			pages++;
		// A partial last page counts as a page. A pane 1000 high with pages 830.8 high gives
		// ceil(1.2) = 2.
		assertEquals((int) Math.ceil(pane.getHeight() / pageHeight), pages);
		assertTrue(pages >= 1);
		invoice.dispose();
	}

	@Test
	public void starPrinterWritesTheReceipt() throws Exception {
		File out = File.createTempFile("star", ".txt");
		// The property names the file whose text is read back below; jpos.xml is copied into the
		// working directory for the JavaPOS setup.
		System.setProperty("talvilin.starprinter.file", out.getPath());
		Files.copy(new File("../stubs/starprinter/jpos.xml").toPath(), new File("jpos.xml").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		TalviLinTransaction sale = approvedSale();
		sale.setSubTotal(null); // as the virtual terminal leaves it
		new StarPrinter(null).printReceipt(sale, TransactionType.SALES, StarPrinter.CUSTOMER_RECEIPT);
		String text = new String(Files.readAllBytes(out.toPath()));
		assertTrue(text, text.contains("Acme Shop"));
		// With no subtotal, the full 108.25 amount is expected as the sub-total, padded with
		// spaces.
		assertTrue(text, text.contains("Sub-Total:       $108.25"));
		assertTrue(text, text.contains("** CUSTOMER COPY **"));
	}
}
