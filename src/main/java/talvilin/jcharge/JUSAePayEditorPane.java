/*
 * A JEditorPane that also declares Printable; its print method draws nothing and returns 0 for
 * every page index.
 */
package talvilin.jcharge;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JEditorPane;

public class JUSAePayEditorPane extends JEditorPane implements Printable {
    public JUSAePayEditorPane() {
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws
            PrinterException {
        return 0;
    }
}
