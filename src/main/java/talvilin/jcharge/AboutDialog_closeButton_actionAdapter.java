/*
 * Forwards the About dialog's close-button clicks to AboutDialog.closeButton_actionPerformed,
 * using the dialog reference it was built with.
 */
package talvilin.jcharge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutDialog_closeButton_actionAdapter implements ActionListener {
    AboutDialog adaptee;

    AboutDialog_closeButton_actionAdapter(AboutDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.closeButton_actionPerformed(e);
    }
}
