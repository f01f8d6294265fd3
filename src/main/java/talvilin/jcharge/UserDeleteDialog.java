/*
 * Modal dialog that lists the user names stored as a comma-separated value under the
 * "jchargeusers" preference key, and removes the chosen one. The constructor reads that list into
 * the JList before jbInit lays out the form. The Remove button, through its adapter class, runs
 * deleteButton_actionPerformed. That handler refuses the logged-in user and the last admin, asks
 * for confirmation, then rewrites the list and deletes that user's per-user preference entries
 * before closing. Cancel only disposes the dialog.
 */
package talvilin.jcharge;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import talvilin.util.EncryptUtil;
import talvilin.util.ListUtil;

public class UserDeleteDialog extends JDialog {
    JPanel mainPanel = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel titleLabel = new JLabel();
    JLabel descLabel = new JLabel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JList jList;
    JPanel buttonsPanel = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton deleteButton = new JButton();
    JButton closeButton = new JButton();
    JLabel note2Label = new JLabel();

    /**
     * System-root preference node shared by the constructor and the delete handler; every user
     * setting is kept here under a key made of the user name plus a suffix such as "_type".
     */
    private Preferences prefs;

    public UserDeleteDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);

            String users = prefs.get("jchargeusers", "");
            // The list must exist before jbInit runs, because jbInit configures jList and places
            // it in the scroll pane. A failure anywhere in this block is only printed, which can
            // leave the dialog partly built.
            jList = new JList(ListUtil.parseList(users, ",").toArray());

            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ownerless, untitled and modal.
     */
    public UserDeleteDialog() {
        this(null, "", true);
    }

    private void jbInit() throws Exception {
        // Single selection limits getSelectedValue to one user per removal.
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setLocation(150, 150);
        mainPanel.setLayout(gridBagLayout1);
        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        titleLabel.setText("Remove User from ePay Charge");
        descLabel.setHorizontalAlignment(SwingConstants.CENTER);
        descLabel.setText("Select the user and press \"Remove\" to  the user");
        buttonsPanel.setLayout(flowLayout1);
        deleteButton.setText("Remove");
        deleteButton.addActionListener(new
                                    UserDeleteDialog_deleteButton_actionAdapter(this));
        closeButton.setText("Cancel");
        closeButton.addActionListener(new
                                    UserDeleteDialog_closeButton_actionAdapter(this));
        note2Label.setHorizontalAlignment(SwingConstants.CENTER);
        note2Label.setText("from ePay JCharge software");
        getContentPane().add(mainPanel);
        mainPanel.add(titleLabel,
                      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.NONE,
                                             new Insets(15, 5, 15, 5), 0, 0));
        mainPanel.add(descLabel,
                      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.BOTH,
                                             new Insets(0, 5, 0, 5), 0, 0));
        mainPanel.add(jScrollPane1,
                      new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.BOTH,
                                             new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(buttonsPanel,
                      new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.BOTH,
                                             new Insets(0, 0, 0, 0), 0, 0));
        jScrollPane1.getViewport().add(jList, null);
        buttonsPanel.add(deleteButton, null);
        buttonsPanel.add(closeButton, null);
        // Added last, but gridy 2 places this label between the description and the list (rows: 0
        // title, 1 description, 2 this note, 3 list, 4 buttons), so the two labels read as one
        // sentence.
        mainPanel.add(note2Label,
                      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.BOTH,
                                             new Insets(0, 0, 5, 0), 0, 0));
    }

    void deleteButton_actionPerformed(ActionEvent e) {
        try {
            String selectedUser = (String) jList.getSelectedValue();


            // The account in use by the current session cannot remove itself.
            if (selectedUser.equals(Login.getUser())) {
                JOptionPane.
                        showMessageDialog(getContentPane(),
                                          "You are currently logged in as: " +
                                          selectedUser, "Error deleting",
                                          JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            int confirmValue = JOptionPane.
                               showConfirmDialog(getContentPane(),
                    "Are you sure you want to remove " + selectedUser + "?",
                    "Removing " + selectedUser, JOptionPane.YES_NO_OPTION);

            // Choosing No leaves the dialog open so another user can be picked.
            if (confirmValue == JOptionPane.YES_OPTION) {
                EncryptUtil en = new EncryptUtil();
                String users = prefs.get("jchargeusers", "");

                // Count the admins so the last one cannot be removed
                int adminCount = 0;
                ArrayList list = ListUtil.parseList(users, ",");
                for (int i = 0; i < list.size(); i++) {

                    // If one user's type fails to decrypt, the error is printed and that user is
                    // simply not counted.
                    try {
                        String type = en.decrypt(prefs.get(list.get(i) +
                                "_type", ""));
                        if (type != null && type.equals("admin"))
                            adminCount++;
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }

                String userType = en.decrypt(prefs.get(selectedUser + "_type",
                        ""));
                // Any type other than "user" is protected while at most one admin exists. Example:
                // with a as admin and b as user, removing a gives adminCount 1 and is refused,
                // while removing b passes the check.
                if (!userType.equals("user") && adminCount <= 1) {
                    JOptionPane.showMessageDialog(getContentPane(),
                            "You can not delete the last admin",
                            "Admin removal", JOptionPane.ERROR_MESSAGE);
                    return;
                }


                // The list is rewritten first and then each per-user key is removed. The JList is
                // not refreshed, because the dialog closes right after.
                users = ListUtil.removeItemFromList(selectedUser, users);
                prefs.put("jchargeusers", users);
                prefs.remove(selectedUser + "_password");
                prefs.remove(selectedUser + "_sourcekey");
                prefs.remove(selectedUser + "_installkey");
                prefs.remove(selectedUser + "_passwordQuestion");
                prefs.remove(selectedUser + "_passwordAnswer");
                prefs.remove(selectedUser + "_type");
                prefs.remove(selectedUser + "_permissions");

                dispose();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void closeButton_actionPerformed(ActionEvent e) {
        // Nothing is written to the preferences on cancel.
        dispose();
    }
}
