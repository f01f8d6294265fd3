/*
 * Shows a modal settings window for the logged-in user's background colour, background image path
 * and startup update check, stored in the system-wide preference tree under keys prefixed with
 * that user's name. The constructor builds the widgets in jbInit, sizes them with pack and then
 * loads stored values through initFields. Until apply writes them back, the widgets themselves
 * hold the working values. OK applies and closes, Apply writes and stays open, Reset reloads the
 * stored values and Cancel closes without writing.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class PreferencesDialog extends JDialog {
  JPanel mainPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel titleLabel = new JLabel();
  Font titleFont, bodyFont, fieldFont;
  /**
   * System-root node shared by every account on the machine; settings are kept apart per user by
   * prefixing each key with Login.getUser(), as in "<user>_bgColor".
   */
  Preferences prefs;
  JPanel actionPanel = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton okButton = new JButton();
  JButton applyButton = new JButton();
  JButton cancelButton = new JButton();
  JButton resetButton = new JButton();
  JPanel fieldsPanel = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel bgColorLabel = new JLabel();
  JLabel colorLabel = new JLabel();
  JButton changeBgButton = new JButton();
  JLabel bgImageLabel = new JLabel();
  JButton chooseButton = new JButton();
  JTextField logoTextField = new JTextField();
  JPanel bgImageFeaturesPanel = new JPanel();
  FlowLayout flowLayout2 = new FlowLayout();
  /**
   * Owning window; apply calls its setPreferences after each write.
   */
  USA_ePay_Charge epay;
  JCheckBox checkUpdatesCheckBox = new JCheckBox();

  /**
   * Order matters: prefs must exist and jbInit must have created the widgets before initFields
   * reads keys into them. Any exception is printed and the dialog is still constructed, possibly
   * without stored values loaded.
   */
  public PreferencesDialog(USA_ePay_Charge epay) {
    super(epay, "ePay Charge Application Preferences", true);
    this.epay = epay;
    try {
      prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
      jbInit();
      pack();
      initFields();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  //Construct the dialog
  public PreferencesDialog() {
    // Passes a null owner, so the epay field stays null.
    this(null);
  }

  //Component initialization
  private void jbInit() throws Exception {
    titleFont = new Font("Lucida Grande", Font.BOLD, 14);;
    if (titleFont == null) {
      titleFont = new Font("SansSerif", Font.BOLD, 14);;
    }
    fieldFont = new Font("Lucida Grande", Font.BOLD, 12);;
    if (fieldFont == null) {
      fieldFont = new Font("SansSerif", Font.BOLD, 12);;
    }
    bodyFont = new Font("Lucida Grande", Font.PLAIN, 10);;
    if (bodyFont == null) {
      bodyFont = new Font("SansSerif", Font.PLAIN, 10);;
    }
    setLocation(100,100);

    mainPanel.setLayout(borderLayout1);
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("ePay Charge Preferences");
    titleLabel.setFont(titleFont);
    titleLabel.setMinimumSize(new Dimension(185, 40));
    titleLabel.setPreferredSize(new Dimension(185, 40));
    actionPanel.setLayout(flowLayout1);
    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    });
    applyButton.setText("Apply");
    applyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    });
    resetButton.setText("Reset");
    resetButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        reset();
      }
    });
    fieldsPanel.setLayout(gridBagLayout1);
    bgColorLabel.setText("Background Color:");
    // The swatch starts at the desktop colour and initFields replaces it with the stored colour;
    // foreground equals background and the text is empty, so only the fill shows.
    colorLabel.setBackground(UIManager.getColor("Desktop.background"));
    colorLabel.setForeground(UIManager.getColor("Desktop.background"));
    colorLabel.setMaximumSize(new Dimension(30, 30));
    colorLabel.setMinimumSize(new Dimension(30, 20));
    // A JLabel paints its background only when opaque, so without this the swatch colour would not
    // show.
    colorLabel.setOpaque(true);
    colorLabel.setPreferredSize(new Dimension(30, 20));
    colorLabel.setText("");
    changeBgButton.setText("Change");
    changeBgButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        changeBgColor();
      }
    });
    bgImageLabel.setText("Background Image:");
    chooseButton.setText("Choose");
    chooseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseImage();
      }
    });
    logoTextField.setMaximumSize(new Dimension(300, 20));
    logoTextField.setMinimumSize(new Dimension(250, 20));
    logoTextField.setPreferredSize(new Dimension(250, 20));
    bgImageFeaturesPanel.setLayout(flowLayout2);
    checkUpdatesCheckBox.setMinimumSize(new Dimension(167, 30));
    checkUpdatesCheckBox.setPreferredSize(new Dimension(167, 30));
    checkUpdatesCheckBox.setText("Check for updates on startup");
    getContentPane().add(mainPanel);
    mainPanel.add(titleLabel, BorderLayout.NORTH);
    mainPanel.add(actionPanel, BorderLayout.SOUTH);
    actionPanel.add(okButton, null);
    actionPanel.add(applyButton, null);
    actionPanel.add(resetButton, null);
    actionPanel.add(cancelButton, null);
    mainPanel.add(fieldsPanel, BorderLayout.CENTER);
    // Grid rows: 0 holds the update checkbox, 1 the colour label, swatch and Change button, 2 the
    // image label, path field and Choose button, and 3 bgImageFeaturesPanel, which gets no
    // children here; swatch and path field span columns 1 and 2.
    fieldsPanel.add(bgColorLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    fieldsPanel.add(colorLabel, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    fieldsPanel.add(changeBgButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    fieldsPanel.add(bgImageLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    fieldsPanel.add(logoTextField, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    fieldsPanel.add(chooseButton, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    fieldsPanel.add(bgImageFeaturesPanel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    fieldsPanel.add(checkUpdatesCheckBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

  }

  /**
   * Loads the stored values into the widgets, falling back to defaults for missing keys, so it
   * serves both first display and Reset.
   */
  void initFields() {
    String username = Login.getUser();
    String bgColor = prefs.get(username+"_bgColor", "0,0,0");
    if (bgColor == null) {
      bgColor = "";
    }
    int r = 0;
    int g = 0;
    int b = 0;
    try {
      // Colour is stored as "r,g,b"; "12,34,56" gives 12, 34 and 56, while a value with fewer than
      // three numeric parts throws inside the try and falls back to black.
      StringTokenizer st = new StringTokenizer(bgColor, ",");
      r = Integer.parseInt(st.nextToken());
      g = Integer.parseInt(st.nextToken());
      b = Integer.parseInt(st.nextToken());
    }
    catch (Exception e) {
      r = 0;
      g = 0;
      b = 0;
    }
    // A missing path shows an empty field.
    logoTextField.setText(prefs.get(username+"_bgImagePath", ""));
    Color color = new Color(r,g,b);
    colorLabel.setBackground(color);
    String layout = prefs.get(username+"_bgImageLayout", "center");
    boolean autoUpdate=true;
    try {
      // Boolean(String) is true only for "true" ignoring case, so a missing key yields true but
      // any other stored text yields false.
      autoUpdate = new Boolean(prefs.get(username+"_autoUpdate","true")).booleanValue();
    }
    catch (Exception e) {
      autoUpdate = true;
    }
    checkUpdatesCheckBox.setSelected(autoUpdate);
  }

  /**
   * Writes before disposing so the owner is updated before the window closes.
   */
  void ok() {
    apply();
    dispose();
  }

  /**
   * Copies the current widget state into the three per-user keys and only then calls the owner's
   * setPreferences, so anything read from prefs sees the new values; the image path is stored
   * exactly as typed.
   */
  void apply() {
    String username = Login.getUser();
    Color color = colorLabel.getBackground();
    prefs.put(username+"_bgColor",color.getRed()+","+color.getGreen()+","+color.getBlue());
    prefs.put(username+"_bgImagePath",logoTextField.getText());
    prefs.put(username+"_autoUpdate",checkUpdatesCheckBox.isSelected()+"");
    epay.setPreferences();
  }

  /**
   * Closes without writing; values from an earlier Apply stay stored.
   */
  void cancel() {
    dispose();
  }

  /**
   * Reloads from prefs, discarding unsaved edits but not undoing earlier Apply writes.
   */
  void reset() {
    initFields();
  }

  void changeBgColor() {
    // The chooser opens on the current swatch colour and returns null when dismissed, which leaves
    // the swatch unchanged.
    Color newColor = JColorChooser.showDialog(null, "Choose Background Color", colorLabel.getBackground());
    if (newColor != null)
      colorLabel.setBackground(newColor);
  }

  void chooseImage() {
    JFileChooser fc = new JFileChooser();
    int returnVal = fc.showOpenDialog(PreferencesDialog.this);
    // Only an approved selection replaces the field, and the path written is absolute.
    if (returnVal == fc.APPROVE_OPTION) {
      logoTextField.setText(fc.getSelectedFile().getAbsolutePath());
    }

  }
}
