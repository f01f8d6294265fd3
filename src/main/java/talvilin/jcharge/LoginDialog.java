/*
 * A login dialog that lists the users stored in the preferences node and takes a password. Enter
 * in the password field and the Login button both call login, which hands the pair to Login.login
 * and closes the dialog only on success; any failure shows an error box and clears the password.
 * The other two buttons open the change-password and forgot-password dialogs. Closing the window
 * ends the whole program, so the user cannot get past this dialog without logging in.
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

import talvilin.util.ListUtil;

public class LoginDialog extends JDialog {
    Frame frame;
    private Preferences prefs;
    JPanel mainPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * The sidebar image is loaded from the classpath when the dialog is created, before the
     * constructor body runs.
     */
    JLabel leftImage = new JLabel(new ImageIcon(getClass().getResource("/talvilin/images/setupsidebar.png")));
    JLabel usersListLabel = new JLabel();
    JLabel passwordLabel = new JLabel();
    JLabel jLabel1 = new JLabel();
    BorderLayout borderLayout2 = new BorderLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    Font titleFont;
    Font bodyFont;
    Font fieldFont;
    JPanel loginPanel = new JPanel();
    JComboBox userListComboBox;
    JPasswordField passwordField = new JPasswordField();
    JButton loginButton = new JButton();
    JButton forgotPswdButton = new JButton();
    JButton changePswdButton = new JButton();
    public LoginDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        this.frame = frame;
        // Must be set before jbInit, because jbInit reads the user list from this node to fill the
        // combo box.
        prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
        try {
            // Build errors are only printed, so the dialog can still appear partly built. pack
            // runs after jbInit, so the final size follows the components' preferred sizes rather
            // than the fixed size set inside jbInit.
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    public LoginDialog() {
        this(null, "", false);
    }
    private void jbInit() throws Exception {
        // The combo lists the names from the comma-separated "jchargeusers" entry, in stored
        // order; the first name is selected by default.
        userListComboBox = new JComboBox(ListUtil.parseList(prefs.get("jchargeusers",""),",").toArray());
        this.setSize(480,320);
        this.setLocation(100,100);
        this.setResizable(false);
        // Closing the window calls this_windowClosing, which exits the JVM before the
        // DISPOSE_ON_CLOSE default set further down can take effect.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                this_windowClosing(e);
            }
        });
        // Each font is tried as "Lucida Grande" first, with SansSerif as the fallback.
        titleFont = new java.awt.Font("Lucida Grande", Font.BOLD, 14);
        if (titleFont==null)
            titleFont = new java.awt.Font("SansSerif", Font.BOLD, 14);
        fieldFont = new java.awt.Font("Lucida Grande", Font.BOLD, 12);
        if (fieldFont==null)
            fieldFont = new java.awt.Font("SansSerif", Font.BOLD, 12);
        bodyFont = new java.awt.Font("Lucida Grande", Font.PLAIN, 10);
        if (bodyFont==null)
            bodyFont = new java.awt.Font("SansSerif", Font.PLAIN, 10);
        mainPanel.setLayout(borderLayout1);
        this.getContentPane().setLayout(borderLayout2);
        usersListLabel.setFont(fieldFont);
        usersListLabel.setMinimumSize(new Dimension(81, 23));
        usersListLabel.setPreferredSize(new Dimension(100, 23));
        usersListLabel.setText("Select User: ");
        loginPanel.setLayout(gridBagLayout1);
        passwordLabel.setFont(fieldFont);
        passwordLabel.setMinimumSize(new Dimension(81, 23));
        passwordLabel.setPreferredSize(new Dimension(100, 23));
        passwordLabel.setText("Password: ");
        passwordField.setMinimumSize(new Dimension(81, 23));
        passwordField.setPreferredSize(new Dimension(150, 23));
        passwordField.setText("");
        // Pressing Enter in the password field logs in just like the Login button.
        passwordField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                login();
            }
        });
        loginButton.setHorizontalAlignment(SwingConstants.CENTER);
        loginButton.setHorizontalTextPosition(SwingConstants.LEADING);
        loginButton.setText("Login");
        loginButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        loginButton.setMaximumSize(new Dimension(150, 23));
        loginButton.setMinimumSize(new Dimension(150, 23));
        loginButton.setPreferredSize(new Dimension(150, 23));
        loginButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                login();
            }
        });
        changePswdButton.setHorizontalAlignment(SwingConstants.CENTER);
        changePswdButton.setHorizontalTextPosition(SwingConstants.LEADING);
        changePswdButton.setText("Change Password");
        changePswdButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        changePswdButton.setMaximumSize(new Dimension(150, 23));
        changePswdButton.setMinimumSize(new Dimension(150, 23));
        changePswdButton.setPreferredSize(new Dimension(150, 23));
        changePswdButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The change-password dialog gets the owner frame passed to this dialog, not this
                // dialog itself.
                ChangePassword cp = new ChangePassword(frame, "Change Password", true);
                cp.show();
            }
        });
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setFont(titleFont);
        jLabel1.setText("ePay Charge Login");
        userListComboBox.setMinimumSize(new Dimension(81, 23));
        userListComboBox.setPreferredSize(new Dimension(150, 23));
        mainPanel.setMinimumSize(new Dimension(550, 360));
        mainPanel.setPreferredSize(new Dimension(550, 360));
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        leftImage.setMinimumSize(new Dimension(108, 400));
        leftImage.setPreferredSize(new Dimension(108, 360));
        loginPanel.setMinimumSize(new Dimension(450, 360));
        loginPanel.setPreferredSize(new Dimension(450, 360));
        forgotPswdButton.setText("Forgot Password");
        forgotPswdButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                forgotPswd();
            }
        });
        forgotPswdButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        forgotPswdButton.setMaximumSize(new Dimension(150, 23));
        forgotPswdButton.setMinimumSize(new Dimension(150, 23));
        forgotPswdButton.setPreferredSize(new Dimension(150, 23));
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(loginPanel, BorderLayout.CENTER);
        mainPanel.add(leftImage, BorderLayout.WEST);
        // Grid rows: 0 is the title across both columns, 1 the user, 2 the password, and 6 to 8
        // the buttons in column 1. Rows 3 to 5 hold no component, so GridBagLayout gives them no
        // height and the buttons sit right under the password row.
        loginPanel.add(usersListLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 50, 5, 5), 0, 0));
        loginPanel.add(userListComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 5, 50), 0, 0));
        loginPanel.add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 50, 5, 5), 0, 0));
        loginPanel.add(passwordField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 5, 50), 0, 0));
        loginPanel.add(loginButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 50), 0, 0));
        loginPanel.add(jLabel1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 50, 10, 50), 0, 0));
        loginPanel.add(forgotPswdButton, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 50), 0, 0));
        loginPanel.add(changePswdButton, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 50), 0, 0));
    }
    void login(){
        String username = userListComboBox.getSelectedItem().toString();
        // Leading and trailing spaces are trimmed, so a stored password that begins or ends with
        // spaces can never match.
        String password = passwordField.getText().trim();
        try {
            boolean success = Login.login(username, password);
            if (!success){
                passwordField.setText("");
                // A false result is turned into an exception, so a rejected login and an error
                // thrown by Login.login end in the same message box.
                throw new Exception("System couldn't log you in");
            }
            // Disposing only on success lets a caller that shows this dialog modally continue once
            // a login succeeds.
            dispose();
        } catch (Exception ex){
            JOptionPane.showMessageDialog(getContentPane(),"Login failed: "+ex.getMessage(),"Login", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }
    void this_windowClosing(WindowEvent e) {
        // Ends the whole program, so closing the login window cannot be used to skip
        // authentication.
        System.exit(0);
    }
    void forgotPswd(){
        // The forgot-password dialog is opened with no owner.
        ForgotDialog fd = new ForgotDialog(null, "Forgot Dialog", true);
        fd.show();
    }
}
