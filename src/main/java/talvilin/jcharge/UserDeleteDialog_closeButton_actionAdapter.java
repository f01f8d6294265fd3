/*
 * Forwards Cancel button clicks to UserDeleteDialog.closeButton_actionPerformed, which disposes
 * the dialog, so the handler logic stays in the dialog class.
 */
package talvilin.jcharge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UserDeleteDialog_closeButton_actionAdapter implements ActionListener
{
    UserDeleteDialog adaptee;

    UserDeleteDialog_closeButton_actionAdapter(UserDeleteDialog adaptee)
    {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.closeButton_actionPerformed(e);
    }
}
