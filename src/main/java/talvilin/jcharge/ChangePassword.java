/*
 * Shows a dialog that changes a user's stored password. The user list and each user's encrypted
 * password are kept in a system-root Preferences node, which the constructor opens before jbInit
 * reads the comma-separated jchargeusers entry into the combo box. changePassword() checks, in
 * order, that the new password matches its confirmation, that it is at least six characters, and
 * that the encrypted old password equals the stored value for the selected user. Only when all
 * three checks pass is the encrypted new password written back under that user's key. forgotPswd()
 * opens a modal ForgotDialog.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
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
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import talvilin.util.EncryptUtil;
import talvilin.util.ListUtil;

public class ChangePassword extends JDialog {
  /**
   * System-wide preferences node, shared by every account on the machine. It holds jchargeusers
   * and one "<user>_password" entry per user.
   */
  private Preferences prefs;
  JPanel mainPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();

  /**
   * Loaded from the classpath during field initialisation, before the constructor body runs, so
   * the image must be present for construction to succeed.
   */
  JLabel leftImage = new JLabel(new ImageIcon(getClass().getResource(
      "/talvilin/images/setupsidebar.png")));
  JLabel usersListLabel = new JLabel();
  JLabel oldPasswordLabel = new JLabel();
  JLabel newPasswordLabel = new JLabel();
  JLabel confirmPasswordLabel = new JLabel();
  JLabel jLabel1 = new JLabel();
  BorderLayout borderLayout2 = new BorderLayout();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  Font titleFont;
  Font bodyFont;
  Font fieldFont;
  JPanel loginPanel = new JPanel();
  /**
   * Created in jbInit rather than here: its items come from prefs, which is still null while field
   * initialisers run.
   */
  JComboBox userListComboBox;
  JPasswordField oldPasswordField = new JPasswordField();
  JPasswordField newPasswordField = new JPasswordField();
  JPasswordField confirmPasswordField = new JPasswordField();
  JButton changeButton = new JButton();
  JButton forgotPswdButton = new JButton();
  JButton changePswdButton = new JButton();

  public ChangePassword(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    // Must come before jbInit, which reads the user list from this node.
    prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
    try {
      jbInit();
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Creates a dialog with no owner, an empty title and no modality.
   */
  public ChangePassword() {
    this(null, "", false);
  }

  private void jbInit() throws Exception {
    // The items come from splitting the stored jchargeusers value on commas with
    // ListUtil.parseList. The list is read once, so users added later appear only in a newly built
    // dialog.
    userListComboBox = new JComboBox(ListUtil.parseList(
        prefs.get("jchargeusers", ""), ",").toArray());
    // The constructor calls pack() after jbInit, which resizes the dialog to its preferred size
    // and replaces this size.
    setSize(480, 320);
    setLocation(100, 100);
    setResizable(false);
    addWindowListener(new WindowAdapter() {

      @Override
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
    getContentPane().setLayout(borderLayout2);
    usersListLabel.setFont(fieldFont);
    usersListLabel.setMinimumSize(new Dimension(81, 23));
    usersListLabel.setPreferredSize(new Dimension(100, 23));
    usersListLabel.setText("Select User: ");
    loginPanel.setLayout(gridBagLayout1);
    oldPasswordLabel.setFont(fieldFont);
    oldPasswordLabel.setMinimumSize(new Dimension(100, 23));
    oldPasswordLabel.setPreferredSize(new Dimension(130, 23));
    oldPasswordLabel.setText("Old Password: ");
    oldPasswordField.setMinimumSize(new Dimension(81, 23));
    oldPasswordField.setPreferredSize(new Dimension(150, 23));
    oldPasswordField.setText("");
    newPasswordLabel.setFont(fieldFont);
    newPasswordLabel.setMinimumSize(new Dimension(100, 23));
    newPasswordLabel.setPreferredSize(new Dimension(130, 23));
    newPasswordLabel.setText("New Password: ");
    newPasswordField.setMinimumSize(new Dimension(81, 23));
    newPasswordField.setPreferredSize(new Dimension(150, 23));
    newPasswordField.setText("");
    confirmPasswordLabel.setFont(fieldFont);
    confirmPasswordLabel.setMinimumSize(new Dimension(100, 23));
    confirmPasswordLabel.setPreferredSize(new Dimension(130, 23));
    confirmPasswordLabel.setText("Confirm Password: ");
    confirmPasswordField.setMinimumSize(new Dimension(81, 23));
    confirmPasswordField.setPreferredSize(new Dimension(150, 23));
    confirmPasswordField.setText("");
    // Pressing Enter in the confirm field submits, just like clicking the change button.
    confirmPasswordField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        changePassword();
      }
    });
    changeButton.setHorizontalAlignment(SwingConstants.CENTER);
    changeButton.setHorizontalTextPosition(SwingConstants.LEADING);
    changeButton.setText("Change Password");
    changeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    changeButton.setMaximumSize(new Dimension(150, 23));
    changeButton.setMinimumSize(new Dimension(150, 23));
    changeButton.setPreferredSize(new Dimension(150, 23));
    changeButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        changePassword();
      }
    });
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setFont(titleFont);
    jLabel1.setText("ePay Charge Change Password");
    userListComboBox.setMinimumSize(new Dimension(81, 23));
    userListComboBox.setPreferredSize(new Dimension(150, 23));
    mainPanel.setMinimumSize(new Dimension(550, 360));
    mainPanel.setPreferredSize(new Dimension(550, 360));
    // Closing disposes the dialog. The window listener added above runs first and hides it.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    leftImage.setMinimumSize(new Dimension(108, 400));
    leftImage.setPreferredSize(new Dimension(108, 360));
    loginPanel.setMinimumSize(new Dimension(450, 360));
    loginPanel.setPreferredSize(new Dimension(450, 360));
    forgotPswdButton.setText("Forgot Password");
    forgotPswdButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        forgotPswd();
      }
    });
    forgotPswdButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    forgotPswdButton.setMaximumSize(new Dimension(150, 23));
    forgotPswdButton.setMinimumSize(new Dimension(150, 23));
    forgotPswdButton.setPreferredSize(new Dimension(150, 23));
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(loginPanel, BorderLayout.CENTER);
    mainPanel.add(leftImage, BorderLayout.WEST);
    // Grid rows of loginPanel: row 0 is the title across both columns, rows 1 to 4 hold user, old,
    // new and confirm password, and row 7 holds the change button. Rows 5 and 6 hold nothing and
    // so take no height.
    loginPanel.add(usersListLabel,
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(2, 50, 5, 5), 0, 0));
    loginPanel.add(userListComboBox,
        new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(2, 5, 5, 50), 0, 0));
    loginPanel.add(oldPasswordLabel,
        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(2, 50, 5, 5), 0, 0));
    loginPanel.add(oldPasswordField,
        new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(2, 5, 5, 50), 0, 0));
    loginPanel.add(newPasswordLabel,
        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(2, 50, 5, 5), 0, 0));
    loginPanel.add(newPasswordField,
        new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(2, 5, 5, 50), 0, 0));
    loginPanel.add(confirmPasswordLabel,
        new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(2, 50, 5, 5), 0, 0));
    loginPanel.add(confirmPasswordField,
        new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(2, 5, 5, 50), 0, 0));
    loginPanel.add(changeButton,
        new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(5, 5, 5, 50), 0, 0));
    loginPanel.add(jLabel1,
        new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(10, 50, 10, 50), 0, 0));
  }

  /**
   * Each failed check clears all three password fields and leaves the dialog open, so the user
   * must retype everything. Only a full match hides the dialog.
   */
  void changePassword() {
    try {
      EncryptUtil enc = new EncryptUtil();
      // getSelectedItem() is null when the user list is empty, so toString() throws and the catch
      // below reports it.
      String username = userListComboBox.getSelectedItem().toString();
      // All three inputs are trimmed, so leading or trailing spaces are neither stored nor
      // compared.
      String oldPasswd = oldPasswordField.getText().trim();
      String newPasswd = newPasswordField.getText().trim();
      String confirmPasswd = confirmPasswordField.getText().trim();
      if (!newPasswd.equals(confirmPasswd)) {
        oldPasswordField.setText("");
        newPasswordField.setText("");
        confirmPasswordField.setText("");
        JOptionPane.showMessageDialog(getContentPane(),
            " The passwords you typed do not match.\nType the new password in both the boxes.",
            "Warning", JOptionPane.INFORMATION_MESSAGE);
      }
      else if (newPasswd.length() < 6) {
        // Length is counted after trimming: "  abc12 " becomes "abc12", which has 5 characters and
        // is rejected.
        oldPasswordField.setText("");
        newPasswordField.setText("");
        confirmPasswordField.setText("");
        JOptionPane.showMessageDialog(getContentPane(),
            "Password should be at least 6 characters in length", "Warning",
            JOptionPane.INFORMATION_MESSAGE);
      }
      else {
        // Stored values are in encrypted form, so the typed old password is encrypted the same way
        // and compared as a string. This relies on EncryptUtil.encrypt giving the same output for
        // the same input every time.
        String userPassword = prefs.get(username + "_password", "");
        String oldPassword = enc.encrypt(oldPasswd);
        if (userPassword.equals(oldPassword)) {
          // The dialog is hidden first, then the encrypted new password replaces the old entry
          // under the same key.
          setVisible(false);
          prefs.put(username + "_password", enc.encrypt(newPasswd));
          JOptionPane.showMessageDialog(getContentPane(),
              "Password changed Successfully.", "Identity Validation",
              JOptionPane.INFORMATION_MESSAGE);
        }
        else {
          oldPasswordField.setText("");
          newPasswordField.setText("");
          confirmPasswordField.setText("");
          JOptionPane.showMessageDialog(getContentPane(),
              "Password provided does not match record on file", "Error",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    catch (Exception ex) {
      // Any failure, including errors from encryption or preferences, shows its message. Appending
      // "" turns a null message into the text "null" instead of passing null to the dialog.
      JOptionPane.showMessageDialog(getContentPane(), ex.getMessage() + "",
          "Error", JOptionPane.INFORMATION_MESSAGE);
      System.out.println("Exception while matching password");
      ex.printStackTrace();
    }
  }

  /**
   * Only hides the dialog; the DISPOSE_ON_CLOSE operation then disposes it after this listener
   * returns.
   */
  void this_windowClosing(WindowEvent e) {
    this.setVisible(false);
  }

  /**
   * The dialog is modal, so show() blocks until it is closed, and it has no owner frame.
   */
  void forgotPswd() {
    ForgotDialog fd = new ForgotDialog(null, "Forgot Dialog", true);
    fd.show();
  }
}
