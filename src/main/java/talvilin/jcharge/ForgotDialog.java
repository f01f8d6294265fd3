/*
 * A password-recovery dialog that lists the user names stored as a comma-separated "jchargeusers"
 * preference and shows the selected user's stored question. If the typed answer matches the
 * decrypted stored answer, ignoring case, it shows that user's decrypted password. Every per-user
 * value is read from the key formed by the user name plus a suffix such as "_passwordQuestion". A
 * reset button clears the whole preferences node after two confirmations and exits. The
 * constructor fetches prefs, builds the UI in jbInit, then calls updateQuestion; both steps depend
 * on the combo box that jbInit creates from prefs.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import talvilin.util.EncryptUtil;
import talvilin.util.ListUtil;

public class ForgotDialog extends JDialog{

    /**
     * Node under the system preferences root named by JCHARGESTORE; holds the user list and every
     * per-user key this dialog reads.
     */
    private Preferences prefs;

        JPanel mainPanel = new JPanel();
        BorderLayout borderLayout1 = new BorderLayout();
        JLabel leftImage = new JLabel(new ImageIcon(getClass().getResource("/talvilin/images/setupsidebar.png")));
        JLabel usersListLabel = new JLabel();
        JLabel jLabel2 = new JLabel();
        JLabel reminderQuestionLabel = new JLabel();
        JLabel passwordQuestionLabel = new JLabel();
        JLabel passwordAnswerLabel = new JLabel();
        BorderLayout borderLayout2 = new BorderLayout();
        GridBagLayout gridBagLayout1 = new GridBagLayout();
        Font titleFont;
        Font bodyFont;
        Font fieldFont;
        JPanel loginPanel = new JPanel();
        JTextField passwordAnswerTextField = new JTextField();
        /**
         * Left unset here because it is built from prefs, and field initializers run before the
         * constructor assigns prefs.
         */
        JComboBox userListComboBox;

        JButton viewPasswordButton = new JButton();
        JButton cancelButton = new JButton();
        JButton resetButton = new JButton();


        /**
         * Order matters: prefs must be set before jbInit reads the user list, and jbInit must
         * create the combo box before updateQuestion reads its selection.
         */
        public ForgotDialog(Frame frame, String title, boolean modal) {
            super(frame, title, modal);
            prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
            try {
                jbInit();
                pack();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

            // Fills in the question for whichever user the combo box selects first.
            updateQuestion();

        }

        /**
         * Builds a dialog with no owner frame, an empty title and no modality.
         */
        public ForgotDialog() {
            this(null, "", false);
        }

        private void jbInit() throws Exception {
            // Splits the stored user list on commas, so "clerk,admin" gives two entries in that
            // order.
            userListComboBox = new JComboBox(ListUtil.parseList(prefs.get("jchargeusers", ""),",").toArray());
            // pack() in the constructor runs after this and resizes the window to the components'
            // preferred sizes.
            this.setSize(480,320);
            this.setLocation(100, 100);
            this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    this_windowClosing(e);
                }
            });

            titleFont = new Font("Lucida Grande", Font.BOLD, 14);
            if (titleFont == null) {
                titleFont = new Font("SansSerif", Font.BOLD, 14);
            }
            fieldFont = new Font("Lucida Grande", Font.BOLD, 12);
            if (fieldFont == null) {
                fieldFont = new Font("SansSerif", Font.BOLD, 12);
            }

            bodyFont = new Font("Lucida Grande", Font.PLAIN, 10);
            if (bodyFont == null) {
                bodyFont = new Font("SansSerif", Font.PLAIN, 10);
            }
            mainPanel.setLayout(borderLayout1);
            this.getContentPane().setLayout(borderLayout2);
            usersListLabel.setFont(fieldFont);
            usersListLabel.setMinimumSize(new Dimension(81, 23));
            usersListLabel.setPreferredSize(new Dimension(100, 23));
            usersListLabel.setText("Select User: ");
            loginPanel.setLayout(gridBagLayout1);
            jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel2.setFont(titleFont);
            jLabel2.setText("Forgot Password");
            userListComboBox.setMinimumSize(new Dimension(81, 23));
            userListComboBox.setPreferredSize(new Dimension(150, 23));
            // Keeps the question label in step with the selection each time the user picks another
            // name.
            userListComboBox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    updateQuestion();
                }
            });
            mainPanel.setMinimumSize(new Dimension(550, 360));
            mainPanel.setPreferredSize(new Dimension(550, 360));
            leftImage.setMinimumSize(new Dimension(108, 400));
            leftImage.setPreferredSize(new Dimension(108, 360));
            loginPanel.setMinimumSize(new Dimension(450, 360));
            loginPanel.setPreferredSize(new Dimension(450, 360));
            reminderQuestionLabel.setFont(fieldFont);
            reminderQuestionLabel.setMinimumSize(new Dimension(135, 23));
            reminderQuestionLabel.setPreferredSize(new Dimension(129, 23));
            reminderQuestionLabel.setText("Password Question:");
            passwordAnswerTextField.setPreferredSize(new Dimension(125, 21));
            passwordAnswerTextField.setText("");
            passwordQuestionLabel.setText("");
            passwordAnswerLabel.setText("Answer:");
            passwordAnswerLabel.setFont(fieldFont);
            viewPasswordButton.setText("View Password");
            viewPasswordButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    viewPassword();
                }
            });
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    cancelButton_actionPerformed(e);
                }
            });
            resetButton.setBackground(Color.red);
            resetButton.setForeground(Color.red);
            resetButton.setText("Reset Software");
            resetButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    resetButton_actionPerformed(e);
                }
            });

            this.getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanel.add(loginPanel, BorderLayout.CENTER);
            mainPanel.add(leftImage, BorderLayout.WEST);
            // Column 0 holds labels and column 1 holds inputs; rows 0 to 3 are title, user,
            // question and answer, and rows 7 to 9 are the buttons. Rows 4 to 6 have no
            // components, so GridBagLayout gives them no height and the buttons sit right below
            // the answer row.
            loginPanel.add(usersListLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(2, 50, 5, 5),
                0, 0));
            loginPanel.add(userListComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(2, 5, 5, 50), 0, 0));
            loginPanel.add(reminderQuestionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(2, 50, 5, 5), 0, 0));
            loginPanel.add(passwordQuestionLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(2, 5, 5, 5), 0, 0));
            loginPanel.add(passwordAnswerTextField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 50),
                0, 0));
            loginPanel.add(passwordAnswerLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(2, 50, 5, 5), 0, 0));
            loginPanel.add(jLabel2, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 50, 10, 50), 0, 0));
            loginPanel.add(viewPasswordButton, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 50),
                0, 0));
            loginPanel.add(cancelButton, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 50), 0, 0));
            loginPanel.add(resetButton, new GridBagConstraints(0, 9, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 50), 0, 0));
        }

        void this_windowClosing(WindowEvent e) {
            this.dispose();
        }

        void viewPassword() {
            try {
                String answerOnFile;
                String answerProvided;
                String userPassword;
                String username;

                EncryptUtil enc = new EncryptUtil();
                // The selected name prefixes each key, so user "clerk" reads
                // "clerk_passwordAnswer" and "clerk_password".
                username = userListComboBox.getSelectedItem().toString();
                prefs.get(username + "_passwordQuestion", "");
                // Missing keys give "" to decrypt; if decrypt returns null, it is replaced by ""
                // below before comparing.
                answerOnFile = enc.decrypt(prefs.get(username + "_passwordAnswer", ""));
                answerProvided = passwordAnswerTextField.getText();
                userPassword = enc.decrypt(prefs.get(username + "_password", ""));
                if(answerOnFile == null){
                    answerOnFile = "";
                }
                if(answerProvided == null){
                    answerProvided = "";
                }

                // equalsIgnoreCase ignores case but not spaces: "Blue" matches "blue", while "blue
                // " does not.
                if (answerProvided.equalsIgnoreCase(answerOnFile)) {

                    JOptionPane.showMessageDialog(getContentPane(),
                    "Identity Validated Successfully. \n" +
                    "Your password is " + userPassword, "Identity Validation",
                    JOptionPane.INFORMATION_MESSAGE);
                }
                else {
                    // Throwing on a mismatch sends it through the same catch as other failures, so
                    // the user sees this text after "Error validating identity: ".
                    throw new Exception("Answer provided does not match record on file");
                }
            }
            catch (Exception ex) {
                // Decrypt failures and a missing selection both end up here and are shown as an
                // information message, not an error.
                JOptionPane.showMessageDialog(getContentPane(),
                "Error validating identity: " + ex.getMessage(),
                "Error validating identity",
                JOptionPane.INFORMATION_MESSAGE);
                System.out.println("Exception while matching password");
                ex.printStackTrace();
            }
        }

        /**
         * Reads the question without decrypting it; a user with no stored question gets an empty
         * label.
         */
        void updateQuestion(){
            String username;
            // Throws if the combo box has no selection, as toString is called on the selected
            // item.
            username  = userListComboBox.getSelectedItem().toString();
            String secrectQuestion = prefs.get(username + "_passwordQuestion", "");
            passwordQuestionLabel.setText(secrectQuestion);
        }

        void cancelButton_actionPerformed(ActionEvent e){
            this.dispose();
        }

        /**
         * Both confirmations must return OK_OPTION; Cancel or closing either prompt leaves all
         * stored data untouched.
         */
        void resetButton_actionPerformed(ActionEvent e){
            String msg;
            int results;

            msg="Are you sure you want to reset the software?\n" +
                 "Reseting your software will erase all the information saved on your computer, \n" +
                 "including your installation keys.\n Press OK to confirm.";
            results = JOptionPane.showConfirmDialog(this.getContentPane(),msg, "Reset Software",
                                                    JOptionPane.OK_CANCEL_OPTION);
            if(results == JOptionPane.OK_OPTION){
                msg="By pressing OK, you are erasing all install keys and records perminantely.\nPress OK to confirm.";
                results = JOptionPane.showConfirmDialog(this.getContentPane(),msg, "Reset Software",
                                                    JOptionPane.OK_CANCEL_OPTION);
                if(results  == JOptionPane.OK_OPTION){
                    try{
                    // This local prefs hides the field and fetches the same node again.
                    Preferences prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
                    // Preferences.clear removes every key in this node, including the user list
                    // and all per-user keys, and may throw BackingStoreException if the store
                    // cannot be written.
                    prefs.clear();
                    // Exits only after clear succeeds; a failed clear skips this and shows the
                    // error below instead.
                    System.exit(0);
                    }catch(Exception ex){
                        JOptionPane.showMessageDialog(this.getContentPane(),
                        "Error Reseting software: " + ex.getMessage(),
                        "Error Resetting software.", JOptionPane.INFORMATION_MESSAGE);
                        System.out.println("Exception while matching password");
                        ex.printStackTrace();
                    }
                }
            }
        }


}
