/*
 * A Swing dialog that edits serial printer settings kept in a system-root Preferences node: the
 * port, the baud rate, and whether merchant and customer receipt copies print. On construction it
 * builds the port choices from the OS name, lays out the form, and loads the saved values into it.
 * Windows and Linux get fixed COM names, with "Other" on Linux; Mac gets the serial ports whose
 * names contain "tty", found through CommPortIdentifier. Save checks the input, writes the keys,
 * calls IOStreamConnection.destroyInstance and ePayChargeConfig.load, then disposes. Cancel
 * disposes without writing anything.
 */
package talvilin.jcharge;

import gnu.io.CommPortIdentifier;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import talvilin.util.IOStreamConnection;

public class WePayPrinterSettingsDialog extends JDialog {
    JPanel mainPanel = new JPanel();
    JPanel jPanel1 = new JPanel();

    // Fonts used in the GUI
    Font titleFont, bodyFont, fieldFont;

    FlowLayout flowLayout1 = new FlowLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel titleLabel = new JLabel();
    JLabel desc1Label = new JLabel();
    JLabel desc2Label = new JLabel();
    JLabel serialPortLabel = new JLabel("Select Device:");
    JLabel baudRateLabel = new JLabel();
    JLabel enterPathLabel = new JLabel("Enter Path:");
    JTextField baudRateTextField = new JTextField();
    JTextField enterPathTextField = new JTextField();
    JButton saveButton = new JButton();
    JButton cancelButton = new JButton();
    Preferences prefs;

    // lets the user choose or enter the device file path

    String osname = null;
    String fileName = null;
    String filePath = null;
    String[] serialPorts = null;

    JComboBox serialPortComboBox = null;

    // print options for the receipt copies
    JLabel printOptionsLabel = new JLabel();
    JCheckBox customerCopyCheckBox = new JCheckBox();
    JCheckBox merchantCopyCheckBox = new JCheckBox();

    public WePayPrinterSettingsDialog(Frame frame, boolean modal) {
        super(frame, modal);
        try {
            // This opens the same node, named by USA_ePay_Charge.JCHARGESTORE, that
            // ePayChargeConfig.prefs reads, so values saved here are the ones load() picks up.
            this.prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
            // If jbInit throws, pack is skipped and the exception is only printed, so the dialog
            // can still be shown unsized.
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With no owner frame and modal set to false, showing the dialog does not block the caller.
     */
    public WePayPrinterSettingsDialog() {
        this(null, false);
    }

    private void jbInit() throws Exception {
        this.setTitle("Serial Printer Settings");
        // The empty default makes a missing property match none of the three prefixes below.
        osname = System.getProperty("os.name", "").toLowerCase();
        if (osname.startsWith("windows")) {
            serialPorts = new String[] {
                    "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7",
                    "COM8", "COM9", "COM10", "COM11", "COM12", "COM13",
                    "COM14", "COM15"
            };
            serialPortComboBox = new JComboBox(serialPorts);
        } else if (osname.startsWith("linux")) {
            // "Other" is the entry that makes serialPortComboBoxActionPerformed open a file
            // chooser.
            serialPorts = new String[] {
                    "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7",
                    "COM8", "COM9", "COM10", "COM11", "COM12", "COM13",
                    "COM14", "COM15", "Other"
            };
            serialPortComboBox = new JComboBox(serialPorts);
        } else if (osname.startsWith("mac")) {
            serialPorts = new String[] {
                    "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7",
                    "COM8", "COM9", "COM10", "COM11", "COM12", "COM13",
                    "COM14", "COM15", "Other"
            };
            // on mac the list is filled with the serial tty devices found
            serialPortComboBox = new JComboBox();
            Enumeration portList = CommPortIdentifier.getPortIdentifiers();
            while (portList.hasMoreElements()) {
                CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    System.out.println(portId.getName() + " " + portId.getCurrentOwner());
                    // indexOf returns -1 only when "tty" is absent, so a name containing it
                    // anywhere is added.
                    if (portId.getName().indexOf("tty") != -1) {
                        serialPortComboBox.addItem(portId.getName());
                    }
                }
            }
        }
        // The listener is attached before the COM1 selection below, so that selection already runs
        // the handler; COM1 is not "Other", so the handler does nothing.
        serialPortComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                serialPortComboBoxActionPerformed(evt);
            }
        });
        // On a non-editable JComboBox this leaves the selection unchanged when "COM1" is not an
        // item, as in a Mac list built from tty names.
        serialPortComboBox.setSelectedItem("COM1");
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

        setLocation(100, 100);

        mainPanel.setLayout(gridBagLayout1);

        titleLabel.setText("W-ePay SC30 Printer Settings");
        titleLabel.setFont(titleFont);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);

        desc1Label.setHorizontalAlignment(SwingConstants.CENTER);
        desc1Label.setText("Update your W-ePay SC30 printer settings and press Save");
        desc1Label.setFont(bodyFont);

        desc2Label.setHorizontalAlignment(SwingConstants.CENTER);
        desc2Label.setText("to print that field on the receipt.");
        desc2Label.setFont(bodyFont);

        serialPortLabel.setText("Serial Port:");
        serialPortLabel.setFont(fieldFont);
        serialPortLabel.setRequestFocusEnabled(true);
        baudRateLabel.setText("Baud Rate:");
        baudRateLabel.setFont(fieldFont);
        // The field is preset and disabled so the user cannot edit the rate; initFields later
        // replaces the text with the saved value.
        baudRateTextField.setText("9600");
        baudRateTextField.setEnabled(false);
        jPanel1.setLayout(flowLayout1);
        saveButton.setText("Save");

        // adds an entered device path to the combo box if the file exists
        enterPathTextField.addActionListener(new ActionListener() {
            // This runs when Enter is pressed in the path field. The typed text goes into the list
            // as typed, while filePath gets its absolute form, and entering the same path twice
            // adds it twice.
            public void actionPerformed(ActionEvent arg0) {
                String fileName = enterPathTextField.getText();
                File file = new File(fileName);
                if (file.exists()) {
                    filePath = file.getAbsolutePath();
                    serialPortComboBox.addItem(fileName);
                    serialPortComboBox.setSelectedItem(fileName);
                } else {
                    JOptionPane.showMessageDialog(null, "Invalid file path spcified");
                }
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("Save() method started********* WePayPrinterSettings");
                save();
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        enterPathLabel.setFont(new java.awt.Font("Lucida Sans", Font.BOLD, 12));

        // for print options copies
        printOptionsLabel.setFont(new java.awt.Font("Lucida Sans", Font.BOLD, 12));
        printOptionsLabel.setText("Print Copies:");
        customerCopyCheckBox.setText("Print Customer Copy");
        merchantCopyCheckBox.setText("Print Merchant Copy");

        // The grid uses rows 0 to 8. The title and descriptions span all three columns, and each
        // label sits in column 0 with its control spanning columns 1 and 2.
        this.getContentPane().add(mainPanel);
        mainPanel.add(titleLabel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 0, 10, 0), 0, 0));
        mainPanel.add(desc1Label, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 0, 20), 0, 0));
        mainPanel.add(desc2Label, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 25, 10, 20), 0, 0));
        // Only Mac and Linux get the typed-path row 4. On Windows row 4 is left empty and the grid
        // closes the gap.
        if (osname.startsWith("mac") || osname.startsWith("linux")) {
            mainPanel.add(serialPortLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 25, 2, 2), 0, 0));
            mainPanel.add(serialPortComboBox, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 25), 0, 0));

            mainPanel.add(enterPathLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 25, 2, 2), 0, 0));
            mainPanel.add(enterPathTextField, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 25), 0, 0));
        } else {
            mainPanel.add(serialPortLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 25, 2, 2), 0, 0));
            mainPanel.add(serialPortComboBox, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 25), 0, 0));
        }

        mainPanel.add(baudRateLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 25, 2, 2), 0, 0));
        mainPanel.add(baudRateTextField, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 25), 0, 0));

        mainPanel.add(printOptionsLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 25, 5, 5), 0, 0));

        // these two checkboxes choose which receipt copies are printed
        mainPanel.add(merchantCopyCheckBox, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // The customer box goes in row 7, under the merchant box, and both share the "Print
        // Copies:" label in row 6.
        mainPanel.add(customerCopyCheckBox, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        mainPanel.add(jPanel1, new GridBagConstraints(0, 8, 3, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 20, 20), 0, 0));
        jPanel1.add(saveButton, null);
        jPanel1.add(cancelButton, null);

        // This runs last so the saved values replace the defaults set above.
        initFields();
    }

    /**
     * Each key falls back to a default: COM1, 9600, and true for both copies. Boolean.valueOf
     * gives true only for "true" in any letter case, so a stored "yes" unchecks the box. A saved
     * port that is not in the list leaves the selection unchanged, and any exception is ignored so
     * the dialog still opens.
     */
    void initFields() {
        try {
            String serialPort = prefs.get("serialPort", "COM1");
            String baudRate = prefs.get("serialBAUDRate", "9600");
            String printMerchant = prefs.get("printMerchantCopy", "true");
            String printCustomer = prefs.get("printCustomerCopy", "true");

            serialPortComboBox.setSelectedItem(serialPort);
            baudRateTextField.setText(baudRate);
            merchantCopyCheckBox.setSelected(Boolean.valueOf(printMerchant));
            customerCopyCheckBox.setSelected(Boolean.valueOf(printCustomer));
        } catch (Exception ex) {
        }

    }

    // "Other" lets the user pick the device file
    private void serialPortComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        // Cancelling the chooser, or confirming with no file, returns and leaves "Other" selected.
        if (serialPortComboBox.getSelectedItem().toString().equals("Other")) {
            JFileChooser fileChooser = new JFileChooser();
            if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION
                    || fileChooser.getSelectedFile() == null) {
                return;
            }
            File file = new File(fileChooser.getSelectedFile().getAbsolutePath());
            fileName = file.getName();
            filePath = file.getAbsolutePath();
            // Selecting the added path runs this handler again, but the new item is not "Other",
            // so it stops there.
            serialPortComboBox.addItem(filePath);
            serialPortComboBox.setSelectedItem(filePath);
        }
    }

    /**
     * Checks run in this order: baud rate, then the port file on Mac and Linux, then the copy
     * choice. A return before the port is written leaves every preference unchanged. Keys are then
     * written, the connection is destroyed, the config is reloaded and the dialog is disposed.
     */
    void save() {
        try {
            // Format the baud rate
            int baudRate;

            try {
                // A non-number such as "96OO" throws here and lands in the catch below, which
                // shows the baud-rate message and returns.
                baudRate = Integer.parseInt(baudRateTextField.getText());
                // check whether the selected combo box item is an actual file
                if (osname.startsWith("mac") || osname.startsWith("linux")) {
                    // here, we see if we actually entered this correctly.
                    String fileName = (String) serialPortComboBox.getSelectedItem();
                    // The selected item is tested as a file path. A bare name such as "COM1" is
                    // resolved against the working directory.
                    File file = new File(fileName);
                    if (!file.exists()) {
                        System.out.println(" Invalid File Path *********WePayPrinterSettings ");
                        JOptionPane.showMessageDialog(null, "Invalid file path spcified");
                        return;
                    }
                    // filePath is refreshed from the current selection, so the saved port matches
                    // what is selected even if an earlier chooser or typed entry set filePath to
                    // something else.
                    filePath = file.getAbsolutePath();
                    serialPortComboBox.setSelectedItem(fileName);
                    System.out.println("File succesfully added click to continue *********WePayPrinterSettings");
                    // This message appears before the copy check, so a save can still stop after
                    // the user has been told the file was added.
                    JOptionPane.showMessageDialog(null, "File sucessfully added click ok to continue");
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this.getContentPane(),
                        "Error saving information: \n" + "BAUD Rate should be a number. i.e. 9600",
                        "Saving Serial Settings Failed.", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // we need at least one copy. if none is checked, then we don't
            // do anything
            if (!(merchantCopyCheckBox.isSelected() || customerCopyCheckBox.isSelected())) {
                JOptionPane.showMessageDialog(this.getContentPane(),
                        "Error saving information: \n" + "Please select at least one copy",
                        "Saving Serial Settings Failed.", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Windows stores the item text such as "COM3", while Mac and Linux store the absolute
            // path checked above. On any other OS no port key is written.
            if (osname.startsWith("windows")) {
                this.prefs.put("serialPort", serialPortComboBox.getSelectedItem().toString());
            } else {
                if (osname.startsWith("linux") || osname.startsWith("mac")) {
                    System.out.println("Serial Port  *********WePayPrinterSettings"
                            + serialPortComboBox.getSelectedItem().toString());
                    System.out.println("filePath   ************WepyPrinterSettings" + filePath);
                    this.prefs.put("serialPort", filePath);
                }
            }

            try {
                System.out.println("Before Destroy Instance *********WepayprinterSetting");
                // A failure here is only printed, and saving goes on to write the remaining keys.
                IOStreamConnection.destroyInstance();
                System.out.println("After Destroy Instance *************WePayPrintersettings");
            } catch (Exception ex) {
                System.out.println(ex);
            }

            // The parsed int is written back, so a field holding "09600" is stored as "9600".
            this.prefs.put("serialBAUDRate", "" + baudRate);
            this.prefs.put("printMerchantCopy", "" + merchantCopyCheckBox.isSelected());
            this.prefs.put("printCustomerCopy", "" + customerCopyCheckBox.isSelected());

            // load reads the keys just written into the static config. If it throws, dispose is
            // skipped, the dialog stays open, and one of the catches below reports the error.
            ePayChargeConfig.load();
            this.dispose();
        } catch (IOException e) {
            System.err.println("IOException starting process!");
            System.out.println("IO EXCEPTION THROWN " + "Cannot start process: " + e.getMessage());

        } catch (InterruptedException e) {
            System.err.println("Interrupted waiting for process!" + e.getMessage());

        } catch (Exception ex) {
            // Any other exception, including one from load, is shown to the user, and the dialog
            // stays open.
            JOptionPane.showMessageDialog(this.getContentPane(),
                    "Error saving information: " + ex.getMessage(),
                    "Saving Serial Settings Failed.", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * No preference is written, so the next opening shows the last saved values again.
     */
    void cancel() {
        this.dispose();
    }
}
