/*
 * Swing dialog that chooses whether the merchant and customer receipt copies are printed, kept as
 * "true"/"false" strings under printMerchantCopy and printCustomerCopy in the system preferences
 * node. The constructor opens that node before jbInit builds the layout, because jbInit ends by
 * calling initFields, which loads the stored flags into the check boxes. Save writes both flags,
 * then calls ePayChargeConfig.load and closes the dialog; Cancel closes it without writing.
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

public class StarTspPrinterSettingsDialog extends JDialog {

    JPanel mainPanel = new JPanel();
    JPanel jPanel1 = new JPanel();
    Font titleFont;
    Font bodyFont;
    Font fieldFont;
    FlowLayout flowLayout1 = new FlowLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel titleLabel = new JLabel();
    JLabel desc1Label = new JLabel();
    JLabel desc2Label = new JLabel();
    JLabel serialPortLabel = new JLabel();    
    JLabel baudRateLabel = new JLabel();    
    JTextField baudRateTextField = new JTextField();    
    JButton saveButton = new JButton();
    JButton cancelButton = new JButton();
    Preferences prefs;
    /**
     * Fixed choices for the serial port box; COM1 is selected in jbInit.
     */
    String[] serialPorts = {"COM1", "COM2", "COM3", "COM4", "COM5", "COM6"};
    JComboBox serialPortComboBox = new JComboBox(serialPorts);
    
    JLabel printOptionsLabel = new JLabel();
    JCheckBox customerCopyCheckBox = new JCheckBox();
    JCheckBox merchantCopyCheckBox = new JCheckBox();
    
    
    public StarTspPrinterSettingsDialog(Frame frame, boolean modal)
    {
        // The owner frame may be null, as the no-argument constructor passes.
        super(frame, modal);

        try
        {
            // Must come before jbInit, whose last step reads this node; if either throws, the
            // trace is printed and pack is skipped.
            prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
            jbInit();
            pack ();
        }

        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public StarTspPrinterSettingsDialog()
    {
        // Creates a dialog with no owner that is not modal, so the caller's code keeps running
        // while it is open.
        this(null, false);
    }

    private void jbInit() throws Exception
    {
        this.setTitle("Serial Printer Settings");
        serialPortComboBox.setSelectedItem("COM1");
        
        titleFont = new Font("Lucida Grande", Font.BOLD, 14);
        if(titleFont==null){
        	titleFont = new Font("SansSerif", Font.BOLD, 14);
        }
        
        fieldFont = new Font("Lucida Grande", Font.BOLD, 12);
        if(fieldFont==null){
        	fieldFont = new Font("SansSerif", Font.BOLD, 12);
        }
        
        this.bodyFont = new Font("Lucida Grande", Font.PLAIN, 10);
        if(bodyFont==null){
        	bodyFont = new Font("SansSerif", Font.PLAIN, 10);
        }
        
        // Fixed screen position relative to the top-left corner, not centered on the owner frame.
        this.setLocation(100, 100);
        mainPanel.setLayout(gridBagLayout1);
        
        titleLabel.setText("Star TSP100 Printer Settings");
        titleLabel.setFont(titleFont);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);

        desc1Label.setHorizontalAlignment(SwingConstants.CENTER);
        desc1Label.setText("Update your Star TSP100 printer settings and press Save");
        desc1Label.setFont(bodyFont);

        desc2Label.setHorizontalAlignment(SwingConstants.CENTER);
        desc2Label.setText("to print that field on the receipt.");
        desc2Label.setFont(bodyFont);

        serialPortLabel.setText("Serial Port:");
        serialPortLabel.setFont(fieldFont);
        serialPortLabel.setRequestFocusEnabled(true);
        
        baudRateLabel.setText("Baud Rate:");
        baudRateLabel.setFont(fieldFont);
        
        // Default text only; save does not store the baud rate or serial port.
        baudRateTextField.setText("9600");

        jPanel1.setLayout(flowLayout1);
        saveButton.setText("Save");
        // Save and Cancel are wired to methods of this dialog, which both end by disposing it.
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        
        printOptionsLabel.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        printOptionsLabel.setText("Print Copies:");
        customerCopyCheckBox.setText("Print Customer Copy");
        merchantCopyCheckBox.setText("Print Merchant Copy");
        
        getContentPane().add(mainPanel);
        // GridBag rows: title 0, descriptions 1 and 2, copy options 5 and 6, buttons 7. The empty
        // rows 3 and 4 take no space.
        mainPanel.add(titleLabel,
            new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(20, 0, 10, 0), 0, 0));
        mainPanel.add(desc1Label,
            new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 25, 0, 20), 0, 0));
        mainPanel.add(desc2Label,
                new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(5, 25, 10, 20), 0, 0));
        
        // The button panel is added before rows 5 and 6, but GridBagLayout places by gridy, so it
        // still ends up at the bottom.
        mainPanel.add(jPanel1,
            new GridBagConstraints(0, 7, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 20, 20, 20), 0, 0));

        jPanel1.add(saveButton, null);
        jPanel1.add(cancelButton, null);
        // The label takes column 0 of row 5, and each check box spans columns 1 and 2 so the two
        // boxes line up under each other.
        mainPanel.add(printOptionsLabel,
                new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                             GridBagConstraints.BOTH, new Insets(5, 25, 5, 5), 0, 0));
        mainPanel.add(merchantCopyCheckBox,
                      new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                                   GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(customerCopyCheckBox,
                      new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                                   GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
        // Runs last so the check boxes exist when their stored state is applied.
        initFields();
    }

    void initFields(){
    	try{
    		// Both flags default to "true", so on first use both copies are checked.
    		String printMerchant = prefs.get("printMerchantCopy", "true");
    		String printCustomer = prefs.get("printCustomerCopy", "true");
    		
    		// Boolean.valueOf accepts "true" in any case; any other stored text leaves the box
    		// unchecked.
    		this.merchantCopyCheckBox.setSelected(Boolean.valueOf(printMerchant));
    		this.customerCopyCheckBox.setSelected(Boolean.valueOf(printCustomer));
    	}catch(Exception ex){
    		
    	}
    }
    
    void save()
    {
        try
        {
        	// Concatenation writes "true" or "false", the exact forms initFields parses back.
        	prefs.put("printMerchantCopy", ""+merchantCopyCheckBox.isSelected());
        	prefs.put("printCustomerCopy", ""+customerCopyCheckBox.isSelected());

        	// Runs only after both flags are written. If a write or this load throws, the dialog
        	// stays open and shows the message.
        	ePayChargeConfig.load();
        	
        	this.dispose();
            
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(getContentPane(), "Error saving information: "+ex.getMessage(), "Saving Serial Settings Failed.", JOptionPane.ERROR_MESSAGE);
        }
    }

    void cancel()
    {
        // Leaves the stored flags as they were; on-screen changes are discarded with the dialog.
        this.dispose();
    }

    
}
