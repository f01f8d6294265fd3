package talvilin.jcharge;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.Test;

import talvilin.bluetooth.SerialPrinter;
import talvilin.bluetooth.SerialPrinterNotification;

/** Receipts of an approved sale: the invoice view, the serial receipt and the Star TSP100. */
public class ReceiptTest {

	static TalviLinTransaction approvedSale() throws Exception {
		TestSupport.login("printer", "secret1", "admin", null);
		TestSupport.prefs().put("printer_companyName", "Acme Shop");
		TestSupport.prefs().put("printer_display_companyName", "true");
		TestSupport.prefs().put("printer_display_add", "true");
		TalviLinTransaction sale = TestSupport.sale("4111111111111111", "1299", "108.25");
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
			assertTrue(template, html.contains("1111"));
			assertTrue(template, html.contains(sale.getRefNum()));
			assertEquals(template, template.startsWith("Half") ? 2 : 1, html.split("Signature").length - 1);
		}
	}

	@Test
	public void merchantAndCustomerCopies() throws Exception {
		PrinterReceipt receipt = new PrinterReceipt(approvedSale(), TransactionType.SALES);
		String merchant = receipt.generateReceipt(PrinterReceipt.MERCHANT_RECEIPT);
		String customer = receipt.generateReceipt(PrinterReceipt.CUSTOMER_RECEIPT);
		assertTrue(merchant.startsWith("Acme Shop\n"));
		assertTrue(merchant.contains("Card #: xxxx xxxx xxxx 1111"));
		assertTrue(merchant.contains("Tax: $8.25"));
		assertTrue(merchant.contains("** MERCHANT COPY **"));
		assertTrue(customer.contains("** CUSTOMER COPY **"));
	}

	@Test
	public void serialReceiptReachesThePrinter() throws Exception {
		java.util.List<Process> socat = new java.util.ArrayList<Process>();
		try {
			File[] pty = TestSupport.ptyPair(socat);
			final String[] result = new String[1];
			SerialPrinter printer = new SerialPrinter(new SerialPrinterNotification() {
				public void printJobSuccessful() { result[0] = "printed"; }
				public void errorWhilePrinting(String cause) { result[0] = cause; }
			}, "RECEIPT ONE\n".getBytes(), "RECEIPT TWO\n".getBytes());
			try (FileInputStream in = new FileInputStream(pty[1])) {
				printer.start();
				printer.join(10000);
				assertEquals("printed", result[0]);
				byte[] buffer = new byte[64];
				int n = 0;
				while (n < 24)
					n += in.read(buffer, n, buffer.length - n);
				assertEquals("RECEIPT ONE\nRECEIPT TWO\n", new String(buffer, 0, n));
			} finally {
				talvilin.util.IOStreamConnection.destroyInstance();
			}
		} finally {
			socat.get(0).destroy();
		}
	}

	@Test
	public void starPrinterWritesTheReceipt() throws Exception {
		File out = File.createTempFile("star", ".txt");
		System.setProperty("talvilin.starprinter.file", out.getPath());
		Files.copy(new File("../stubs/starprinter/jpos.xml").toPath(), new File("jpos.xml").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		TalviLinTransaction sale = approvedSale();
		sale.setSubTotal(null); // as the virtual terminal leaves it
		new StarPrinter(null).runTest(sale, TransactionType.SALES, StarPrinter.CUSTOMER_RECEIPT);
		String text = new String(Files.readAllBytes(out.toPath()));
		assertTrue(text, text.contains("Acme Shop"));
		assertTrue(text, text.contains("Sub-Total:       $108.25"));
		assertTrue(text, text.contains("** CUSTOMER COPY **"));
	}
}
