package talvilin.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;

/**
 * Prints the document of an editor pane on the system printer, scaled to the page's width and
 * cut into as many pages as its height needs.
 */
public class DocumentRenderer implements Printable {
	private JEditorPane pane;

	public void print(JEditorPane pane) throws Exception {
		this.pane = pane;
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		if (job.printDialog()) {
			job.print();
		}
	}

	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		double scale = pageFormat.getImageableWidth() / pane.getWidth();
		double pageHeight = pageFormat.getImageableHeight() / scale;
		if (pageIndex * pageHeight >= pane.getHeight()) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.scale(scale, scale);
		g2.translate(0, -pageIndex * pageHeight);
		g2.clipRect(0, (int) (pageIndex * pageHeight), pane.getWidth(), (int) Math.ceil(pageHeight));
		pane.print(g2);
		return PAGE_EXISTS;
	}
}
