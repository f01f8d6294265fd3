/*
 * Forwards mouse clicks on the dialog's address label to its urlLabel_mouseClicked handler.
 */
package talvilin.jcharge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AboutDialog_urlLabel_mouseAdapter extends MouseAdapter {
    AboutDialog adaptee;

    AboutDialog_urlLabel_mouseAdapter(AboutDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.urlLabel_mouseClicked(e);
    }
}
