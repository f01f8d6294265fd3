/*
 * Edits the logged-in user's company details, receipt flags, tax rate and proxy settings, kept in
 * a Preferences node. jbInit builds one labelled text field per TEXT_KEYS entry and one check box
 * per FLAG_KEYS entry. initFields then loads their stored values. ok() writes them all back, plus
 * a companySetup marker, before closing. Cancel closes without writing anything.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog for the logged-in user's company details, receipt display flags, tax rate and proxy,
 * each stored in preferences under the user's name followed by "_" and the key.
 */
public class CompanyInfoDialog extends JDialog {
  /**
   * TEXT_KEYS and TEXT_LABELS are parallel: entry i of each names the same field, so both must
   * keep the same length and order. Their 16 entries fill grid rows 0 to 15.
   */
  static final String[] TEXT_KEYS = {"companyName", "address1", "address2", "city", "state", "zip",
      "phone", "fax", "email", "website", "logo", "taxrate",
      "proxyServer", "proxyPort", "proxyUserName", "proxyPassword"};
  static final String[] TEXT_LABELS = {"Company Name:", "Address 1:", "Address 2:", "City:", "State:", "Zip:",
      "Phone:", "Fax:", "Email:", "Website:", "Logo (image URL):", "Tax Rate (%):",
      "Proxy Server:", "Proxy Port:", "Proxy User Name:", "Proxy Password:"};
  /**
   * FLAG_KEYS and FLAG_LABELS pair up the same way, with 12 entries each, giving one check box per
   * key.
   */
  static final String[] FLAG_KEYS = {"display_companyName", "display_address", "display_phone", "display_fax",
      "display_email", "display_website", "display_logo", "display_tax", "display_tip", "display_add",
      "proxyCheckBox", "authCheckBox"};
  static final String[] FLAG_LABELS = {"Show company name", "Show address", "Show phone", "Show fax",
      "Show email", "Show website", "Show logo", "Show tax", "Show tip field", "Add tax to the total",
      "Use a proxy server", "Proxy needs a user name and password"};

  JPanel mainPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel titleLabel = new JLabel();
  JPanel fieldsPanel = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel actionPanel = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JTextField[] textFields = new JTextField[TEXT_KEYS.length];
  JCheckBox[] checkBoxes = new JCheckBox[FLAG_KEYS.length];
  JPanel flagsPanel = new JPanel();
  /**
   * Zero rows with two columns lets the grid add as many rows as the check boxes need, two boxes
   * per row.
   */
  GridLayout gridLayout1 = new GridLayout(0, 2);
  Preferences prefs;

  public CompanyInfoDialog(Frame frame, boolean modal) {
    super(frame, "Company Settings", modal);
    try {
      // The node hangs off the system root rather than a per-OS-user root. Every account on the
      // machine shares it, and users are kept apart only by the name prefix on each key.
      prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
      jbInit();
      // pack() runs before initFields, so the window size comes from the empty 20-column fields
      // and not from the stored values.
      pack();
      initFields();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    setLocation(100, 50);
    mainPanel.setLayout(borderLayout1);
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("Company Settings");
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    fieldsPanel.setLayout(gridBagLayout1);
    actionPanel.setLayout(flowLayout1);
    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    for (int i = 0; i < TEXT_KEYS.length; i++) {
      // Only the proxy password gets a JPasswordField, so its characters are masked. ok() still
      // reads it through getText like the other fields.
      textFields[i] = TEXT_KEYS[i].equals("proxyPassword") ? new JPasswordField(20) : new JTextField(20);
      fieldsPanel.add(new JLabel(TEXT_LABELS[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0
          ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
      fieldsPanel.add(textFields[i], new GridBagConstraints(1, i, 1, 1, 0.0, 0.0
          ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));
    }
    flagsPanel.setLayout(gridLayout1);
    flagsPanel.setBorder(BorderFactory.createTitledBorder("Receipt and proxy options"));
    for (int i = 0; i < FLAG_KEYS.length; i++) {
      checkBoxes[i] = new JCheckBox(FLAG_LABELS[i]);
      flagsPanel.add(checkBoxes[i]);
    }
    // The flags panel takes the row after the last text field and spans both columns.
    fieldsPanel.add(flagsPanel, new GridBagConstraints(0, TEXT_KEYS.length, 2, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));
    getContentPane().add(mainPanel);
    mainPanel.add(titleLabel, BorderLayout.NORTH);
    mainPanel.add(fieldsPanel, BorderLayout.CENTER);
    mainPanel.add(actionPanel, BorderLayout.SOUTH);
    actionPanel.add(okButton, null);
    actionPanel.add(cancelButton, null);
  }

  void initFields() {
    String username = Login.getUser();
    for (int i = 0; i < TEXT_KEYS.length; i++)
      textFields[i].setText(prefs.get(username + "_" + TEXT_KEYS[i], TEXT_KEYS[i].equals("taxrate") ? "0.00" : ""));
    for (int i = 0; i < FLAG_KEYS.length; i++)
      checkBoxes[i].setSelected(Boolean.valueOf(prefs.get(username + "_" + FLAG_KEYS[i], "false")).booleanValue());
  }

  void ok() {
    String username = Login.getUser();
    for (int i = 0; i < TEXT_KEYS.length; i++)
      prefs.put(username + "_" + TEXT_KEYS[i], textFields[i].getText().trim());
    for (int i = 0; i < FLAG_KEYS.length; i++)
      prefs.put(username + "_" + FLAG_KEYS[i], checkBoxes[i].isSelected() + "");
    // The companySetup marker is written only here, on OK, and never on Cancel.
    prefs.put(username + "_companySetup", "done");
    dispose();
  }
}
