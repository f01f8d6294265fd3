/*
 * Forwards Remove button clicks to UserDeleteDialog.deleteButton_actionPerformed, where every
 * check and preference change for the removal takes place.
 */
package talvilin.jcharge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UserDeleteDialog_deleteButton_actionAdapter implements ActionListener
{
    UserDeleteDialog adaptee;

    UserDeleteDialog_deleteButton_actionAdapter(UserDeleteDialog adaptee)
    {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.deleteButton_actionPerformed(e);
    }
}
