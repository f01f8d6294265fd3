/*
 * Provides a dialog that edits the serial printer settings kept in the system-root Preferences
 * node named by USA_ePay_Charge.JCHARGESTORE: port, baud rate and whether to print merchant and
 * customer copies. The constructor opens the node, jbInit lays out the form and ends by calling
 * initFields, which fills the controls from stored values or defaults. Save checks that the baud
 * rate is an integer, writes all four keys, calls ePayChargeConfig.load and closes the dialog;
 * Cancel closes it without writing anything. The values move only one way, from preferences into
 * the controls when the dialog opens and back out on Save.
 */
package talvilin.jcharge;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SerialPrinterSettingsDialog extends JDialog {
    JPanel mainPanel = new JPanel();
    Font titleFont, bodyFont, fieldFont;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel titleLabel = new JLabel();
    JLabel desc1Label = new JLabel();
    JLabel desc2Label = new JLabel();
    JLabel serialPortLabel = new JLabel();
    JLabel baudRateLabel = new JLabel();
    JTextField baudRateTextField = new JTextField();
    JPanel jPanel1 = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton saveButton = new JButton();
    JButton cancelButton = new JButton();
    Preferences prefs;
    /**
     * Preset port names for the combo box; jbInit makes the box editable, so any other port name
     * can be typed in.
     */
    String [] serialPorts = {"COM1","COM2","COM3","COM4","COM5"};
    JComboBox serialPortComboBox = new JComboBox(serialPorts);
    JLabel printOptionsLabel = new JLabel();
    JCheckBox customerCopyCheckBox = new JCheckBox();
    JCheckBox merchantCopyCheckBox = new JCheckBox();

    public SerialPrinterSettingsDialog(Frame frame, boolean modal)
    {
        super(frame, modal);
        try
        {
            // prefs must be set before jbInit, because jbInit ends with initFields, which reads
            // from it; if opening the node throws, jbInit and pack are skipped and the exception
            // is only printed.
            prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
            jbInit();
            pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public SerialPrinterSettingsDialog()
    {
        this(null, false);
    }

    private void jbInit() throws Exception
    {
        setTitle("Serial Printer Settings");
        // Temporary selection; initFields replaces it with the stored port or its own COM1
        // default.
        serialPortComboBox.setSelectedItem("COM1");
        serialPortComboBox.setEditable(true);
        titleFont =  new Font("Lucida Grande", Font.BOLD, 14);
        if (titleFont == null)
        {
            titleFont = new Font("SansSerif", Font.BOLD, 14);
        }
        fieldFont = new Font("Lucida Grande", Font.BOLD, 12);
        if (fieldFont == null)
        {
            fieldFont = new Font("SansSerif", Font.BOLD, 12);
        }
        bodyFont = new Font("Lucida Grande", Font.PLAIN, 10);
        if (bodyFont == null)
        {
            bodyFont = new Font("SansSerif", Font.PLAIN, 10);
        }

        setLocation(100,100);
        mainPanel.setLayout(gridBagLayout1);
        titleLabel.setText("Serial Printer Settings");
        titleLabel.setFont(titleFont);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        desc1Label.setHorizontalAlignment(SwingConstants.CENTER);
        desc1Label.setText("Update your serial printer settings and press Save");
        desc1Label.setFont(bodyFont);
        desc2Label.setHorizontalAlignment(SwingConstants.CENTER);
        desc2Label.setText("to print that field on the receipt.");
        desc2Label.setFont(bodyFont);
        serialPortLabel.setText("Serial Port:");
        serialPortLabel.setFont(fieldFont);
        serialPortLabel.setRequestFocusEnabled(true);
        baudRateLabel.setText("Baud Rate:");
        baudRateLabel.setFont(fieldFont);
        baudRateTextField.setText("");
        jPanel1.setLayout(flowLayout1);
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                save();
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });
        printOptionsLabel.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        printOptionsLabel.setText("Print Copies:");
        customerCopyCheckBox.setText("Print Customer Copy");
        merchantCopyCheckBox.setText("Print Merchant Copy");
        getContentPane().add(mainPanel);
        // Grid rows: 0 title, 1-2 description, 3 port, 4 baud rate, 5-6 copy checkboxes, 7
        // buttons; labels sit in column 0 and each field spans columns 1-2.
        mainPanel.add(titleLabel,
                      new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 0, 10, 0), 0, 0));
        mainPanel.add(desc1Label,
                      new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 0, 20), 0, 0));
        mainPanel.add(desc2Label,
                      new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 25, 10, 20), 0, 0));
        mainPanel.add(serialPortLabel,
                      new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 25, 2, 2), 0, 0));
        mainPanel.add(baudRateLabel,
                      new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 25, 2, 2), 0, 0));
        mainPanel.add(baudRateTextField,
                      new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 25), 0, 0));
        mainPanel.add(jPanel1,
                      new GridBagConstraints(0, 7, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 20, 20), 0, 0));
        jPanel1.add(saveButton, null);
        jPanel1.add(cancelButton, null);
        mainPanel.add(serialPortComboBox,
                      new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 25), 0, 0));
        mainPanel.add(printOptionsLabel,
                      new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 25, 5, 5), 0, 0));
        mainPanel.add(merchantCopyCheckBox,
                      new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(customerCopyCheckBox,
                      new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // Called last so every control it fills already exists and is laid out.
        initFields();
    }

    /**
     * Missing keys take the defaults COM1, 9600 and true for both copies. Boolean.valueOf gives
     * true only for "true" in any letter case, so any other stored text leaves its checkbox
     * cleared. An exception is swallowed, leaving whatever the controls held before.
     */
    void initFields()
    {
        try
        {
            String serialPort =prefs.get("serialPort","COM1");
            String baudRate = prefs.get("serialBAUDRate","9600");
            String printMerchant = prefs.get("printMerchantCopy","true");
            String printCustomer = prefs.get("printCustomerCopy","true");
            serialPortComboBox.setSelectedItem(serialPort);
            baudRateTextField.setText(baudRate);
            merchantCopyCheckBox.setSelected(Boolean.valueOf(printMerchant).booleanValue());
            customerCopyCheckBox.setSelected(Boolean.valueOf(printCustomer).booleanValue());
        }
        catch (Exception ex)
        {
        }
    }

    void save()
    {
        try
        {
            //Parse baud rate
            int baudRate = 9600;
            // The 9600 default is never stored, because a failed parse returns before any key is
            // written; for example, "96OO" shows the message and leaves the dialog open with the
            // preferences unchanged. parseInt does not trim, so " 9600" also fails.
            try
            {
                baudRate = Integer.parseInt(baudRateTextField.getText());
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(this.getContentPane(),"Error saving information: "+
                                              "\nBAUD Rate should be a number. i.e. 9600","Saving Serial Settings Failed.",JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Reads the editor's current text rather than the selected item, so a typed port name
            // that was never committed to the list is still saved.
            prefs.put("serialPort", (serialPortComboBox.getEditor().getItem().toString()));
            // Stores the parsed number instead of the raw text, so an entry of "019200" is saved
            // as "19200".
            prefs.put("serialBAUDRate", String.valueOf(baudRate));
            prefs.put("printMerchantCopy",String.valueOf(merchantCopyCheckBox.isSelected()));
            prefs.put("printCustomerCopy",String.valueOf(customerCopyCheckBox.isSelected()));
            // Called only after all four keys are written, so a load that reads these keys sees
            // the new values; the dialog is disposed only if nothing before this point threw.
            ePayChargeConfig.load();
            this.dispose();
         }
         catch (Exception ex)
         {
             // On any failure during the writes or the load, the error is shown and the dialog
             // stays open, so keys written before the failure remain changed.
             JOptionPane.showMessageDialog(this.getContentPane(),"Error saving information: "+ex.getMessage(),"Saving Serial Settings Failed.",JOptionPane.INFORMATION_MESSAGE);
         }
    }

    void cancel()
    {
        // Closes the dialog without writing anything, so all stored settings are unchanged.
        this.dispose();
    }


}
