/*
 * Builds a Swing sale-entry form that is filled either by a magnetic card swiper or by hand, and
 * sends a card sale when the user presses the process button. The constructor reads the printer
 * type from system preferences and lays out the form in jbInit. In swipe mode it then starts
 * either the USB or the Bluetooth swiper listener on a new thread, chosen by printer type. The
 * swiper calls back swiperRead, swiperError or stopReading, which fill or clear the card fields
 * and re-enable Reset. Key releases in the amount fields call calculate to refresh the tax and
 * total text, which process later reads when it builds the transaction on a background thread and
 * reports the outcome to the parent. reset clears the form and, in swipe mode, restarts listening;
 * swipeMode, PRINTER_TYPE and magData are the state these paths share.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import talvilin.bluetooth.BluetoothSwiper;
import talvilin.bluetooth.SwiperListenerInterface;
import talvilin.bluetooth.USBSwiper;
import talvilin.util.MagSwipe;
import talvilin.util.NumberType;

/**
 * 
 * SalePanel creates the GUI component that is used to display the credit card information and the entry point for sending a transaction.
 *
 */

public class SalePanel extends JPanel implements SwiperListenerInterface
{
    /**
     * Receives the mode notice before each send, then exactly one outcome callback: success,
     * errors or exception.
     */
    TransactionInterface parent;
    /**
     * Fixed at construction. It decides whether the card fields are read-only, whether the manual
     * address/CVV2 panel is shown, and whether process sends the raw stripe or the street, zip and
     * CVV2.
     */
    boolean swipeMode = false;
    /**
     * Both swipers are created in the constructor whatever the mode, each with this panel as its
     * listener; PRINTER_TYPE decides which one is started or stopped.
     */
    private USBSwiper swiper = null;
    private BluetoothSwiper bluetoothSwiper = null;
    /**
     * Holds the last successful swipe. swiperRead sets it, and swiperError and reset set it back
     * to null. In swipe mode process reads its raw data, so it must be non-null when a swipe-mode
     * sale is sent.
     */
    MagSwipe magData = null;

    BorderLayout borderLayout1 = new BorderLayout();
    JButton processButton = new JButton();
    JPanel swipePanel = new JPanel();
    JLabel expirationLabel = new JLabel();
    JLabel cardHolderLabel = new JLabel();
    JLabel cardNoLabel = new JLabel();
    JLabel subTotalLabel = new JLabel();
    JLabel desLabel = new JLabel();
    JLabel tipLabel = new JLabel();
    JLabel taxLabel = new JLabel();
    JLabel invoiceLabel = new JLabel();
    JLabel totalLabel = new JLabel();
    JLabel orderIdLabel = new JLabel();
    JLabel poLabel = new JLabel();
    JLabel custIdLabel = new JLabel();
    JLabel waitingLabel = new JLabel();
    JLabel streetLabel = new JLabel();
    JLabel zipLabel = new JLabel();
    JLabel cvv2Label = new JLabel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JTextField descTextField = new JTextField();
    JTextField ccNameTextField = new JTextField();
    JTextField totalTextField = new JTextField();
    JTextField ccTextField = new JTextField();
    JTextField subtotalTextField = new JTextField();
    JTextField tipTextField = new JTextField();
    JTextField poTextField = new JTextField();
    JTextField taxTextField = new JTextField();
    JTextField orderIdTextField = new JTextField();
    JTextField invoiceTextField = new JTextField();
    JTextField expirationField = new JTextField();
    JTextField custIdTextField = new JTextField();
    JTextField streetTextField = new JTextField();
    JTextField zipTextField = new JTextField();
    JTextField cvv2TextField = new JTextField();
    /**
     * Red two-pixel line border, set by jbInit and used only to frame the total field.
     */
    Border border1;
    JButton resetButton = new JButton();
    JPanel manualPanel = new JPanel();
    /**
     * Etched border titled for manual entry, placed around manualPanel.
     */
    TitledBorder titledBorder1;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * System-root preferences node, used here only to look up the printer type. The per-user tip,
     * tax-rate and add-tax settings come from a separate static prefs store.
     */
    Preferences prefs = null;
    
    /**
     * Read once in the constructor. Starting uses the Bluetooth swiper for one printer type and
     * the USB swiper for all others; stopping uses the USB swiper for the serial, none and TSP100
     * types.
     */
    private String PRINTER_TYPE = null;
    
    /**
     * 
     * @param parent Parent Pane for the callback.
     * @param swipeMode Boolean that if set to true causes the panel to be initialized with the swiper enabled.
     */
    public SalePanel(TransactionInterface parent, boolean swipeMode)
    {
        // The parent must be non-null, because process and the send thread call it without
        // checking.
        this.parent = parent;
        this.swipeMode = swipeMode;
        // The printer type must be read after jbInit has built the fields, but it does not depend
        // on them; if jbInit throws, the trace is printed and the key is never read.
        this.prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
        // Each swiper is handed this panel so it can call swiperRead, swiperError and stopReading.
        this.swiper = new USBSwiper(this);
        this.bluetoothSwiper = new BluetoothSwiper(this);
        try
        {
            jbInit();
            // With no stored value, the no-printer type is used, which selects the USB swiper.
            this.PRINTER_TYPE = this.prefs.get("printerType", USA_ePay_Charge.NO_PRINTER);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        // In swipe mode, listening starts on its own thread so the constructor does not run
        // startListening on the caller's thread.
        if (swipeMode)
        {
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    // Reset stays disabled while waiting for a card. swiperRead, swiperError or
                    // stopReading turns it back on.
                    resetButton.setEnabled(false);
                    if (PRINTER_TYPE.equals(USA_ePay_Charge.W_EPAY_SC30_PRINTER))
                    {
                        bluetoothSwiper.startListening();
                    }
                    else
                    {
                        swiper.startListening();
                    }
                }
            };
            t.start();
        }
    }

    /** 
     * Initialize gui components
     * 
     */
    void jbInit() throws Exception
    {
        // The total field uses this red border so the computed charge stands out from the editable
        // amounts.
        border1 = BorderFactory.createLineBorder(Color.red, 2);
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                                                                          new Color(165, 163, 151)),
                                         "Manual Transaction");

        // Fixes the form's preferred size at 420 by 320 pixels; the panel sits at the top of the
        // BorderLayout, so extra height goes unused below it.
        swipePanel.setPreferredSize(new Dimension(420, 320));
        swipePanel.setLayout(gridBagLayout2);
        taxLabel.setText("Tax:");
        taxLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        taxLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        taxLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        tipLabel.setText("Tip:");
        tipLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        tipLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        tipLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        // The total field is read-only. Only calculate writes it, and process sends its text as
        // the amount, so the typed amounts reach the sale only through a key release that calls
        // calculate.
        totalTextField.setHorizontalAlignment(SwingConstants.TRAILING);
        totalTextField.setPreferredSize(new Dimension(75, 30));
        totalTextField.setEditable(false);
        totalTextField.setForeground(Color.red);
        totalTextField.setBorder(border1);
        totalTextField.setMinimumSize(new Dimension(75, 23));
        totalTextField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
        cardHolderLabel.setText("Card Holder:");
        cardHolderLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        cardHolderLabel.setForeground(Color.black);
        cardHolderLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        expirationLabel.setText("Expiration:");
        expirationLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        expirationLabel.setForeground(Color.black);
        expirationLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        ccNameTextField.setSelectedTextColor(Color.white);
        ccNameTextField.setPreferredSize(new Dimension(200, 20));
        processButton.setText("Process New Sale");
        // Pressing the button runs the validation and send in process. A second press during a
        // send is blocked only because process disables this button.
        processButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                process();
            }
        });
        processButton.setPreferredSize(new Dimension(123, 40));
        processButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        this.setLayout(borderLayout1);
        ccTextField.setMinimumSize(new Dimension(120, 20));
        ccTextField.setPreferredSize(new Dimension(125, 20));
        ccTextField.setSelectedTextColor(Color.white);
        invoiceLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        invoiceLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        invoiceLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        invoiceLabel.setText("Invoice No:");
        totalLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        totalLabel.setForeground(Color.red);
        totalLabel.setRequestFocusEnabled(true);
        totalLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        totalLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        totalLabel.setText("Total Charge:");
        subtotalTextField.setMinimumSize(new Dimension(75, 20));
        subtotalTextField.setPreferredSize(new Dimension(75, 20));
        subtotalTextField.setRequestFocusEnabled(true);
        subtotalTextField.setText("");
        subtotalTextField.setHorizontalAlignment(SwingConstants.TRAILING);
        // Keystrokes in the subtotal call calculate(false), which recomputes tax from the user's
        // rate before totalling.
        subtotalTextField.addKeyListener(new java.awt.event.KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                calculate(false);
            }
        });
        tipTextField.setMinimumSize(new Dimension(75, 20));
        tipTextField.setPreferredSize(new Dimension(75, 20));
        tipTextField.setText("");
        tipTextField.setHorizontalAlignment(SwingConstants.TRAILING);
        // Keystrokes in the tip call calculate(true), so a tax the user typed by hand is kept and
        // only the total changes.
        tipTextField.addKeyListener(new java.awt.event.KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                calculate(true);
            }
        });
        subTotalLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        subTotalLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        subTotalLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        subTotalLabel.setText("Sub-Total:");
        desLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        desLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        desLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        desLabel.setText("Description:");
        poTextField.setText("");
        taxTextField.setMinimumSize(new Dimension(75, 20));
        taxTextField.setPreferredSize(new Dimension(75, 20));
        taxTextField.setEditable(true);
        taxTextField.setText("");
        taxTextField.setHorizontalAlignment(SwingConstants.TRAILING);
        // Editing tax also uses calculate(true): the typed tax is read back and totalled rather
        // than replaced by the rate-based value.
        taxTextField.addKeyListener(new java.awt.event.KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                calculate(true);
            }
        });
        cardNoLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        cardNoLabel.setForeground(Color.black);
        cardNoLabel.setRequestFocusEnabled(true);
        cardNoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        cardNoLabel.setText("Card Number:");
        orderIdTextField.setText("");
        orderIdLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        orderIdLabel.setVerifyInputWhenFocusTarget(true);
        orderIdLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        orderIdLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        orderIdLabel.setText("Order ID:");
        invoiceTextField.setMinimumSize(new Dimension(11, 20));
        invoiceTextField.setPreferredSize(new Dimension(100, 20));
        poLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        poLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        poLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        poLabel.setText("PO No:");
        custIdLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        custIdLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        custIdLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        custIdLabel.setText("Customer ID:");
        expirationField.setPreferredSize(new Dimension(100, 20));
        expirationField.setSelectedTextColor(Color.white);
        waitingLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        waitingLabel.setForeground(Color.red);
        waitingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        resetButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        resetButton.setText("Reset");
        resetButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                reset();
            }
        });
        manualPanel.setBorder(titledBorder1);
        manualPanel.setDebugGraphicsOptions(0);
        manualPanel.setLayout(gridBagLayout1);
        streetLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        streetLabel.setRequestFocusEnabled(true);
        streetLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        streetLabel.setText("Billing Street:");
        streetTextField.setMinimumSize(new Dimension(100, 20));
        streetTextField.setPreferredSize(new Dimension(130, 20));
        streetTextField.setText("");
        zipLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        zipLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        zipLabel.setText("Billing Zip:");
        zipTextField.setPreferredSize(new Dimension(60, 20));
        zipTextField.setText("");
        cvv2Label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
        cvv2Label.setHorizontalAlignment(SwingConstants.TRAILING);
        cvv2Label.setText("CVV2/CID:");
        cvv2TextField.setPreferredSize(new Dimension(60, 20));
        // The swipe panel grid: row 0 is the status label, row 1 the card holder, row 2 card
        // number and expiry, row 3 invoice and PO, row 4 customer and order IDs, row 6
        // description, rows 7 to 10 the amounts, and row 11 the buttons.
        swipePanel.add(cardHolderLabel,
                       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(cardNoLabel,
                       new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(ccNameTextField,
                       new GridBagConstraints(1, 1, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(ccTextField,
                       new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(expirationLabel,
                       new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(expirationField,
                       new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(subTotalLabel,
                       new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0,
                                              0));
        swipePanel.add(taxLabel,
                       new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(totalLabel,
                       new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        // Amount fields anchor WEST with no fill, so they keep their 75-pixel preferred width
        // instead of stretching across their cells.
        swipePanel.add(taxTextField,
                       new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(3, 3, 3, 0), 0, 0));
/*   TIP */
        if (Boolean.valueOf(USA_ePay_Charge.prefs.get(Login.getUser() + "_display_tip", "false")))
        {
            // The tip row appears only when the per-user preference "<user>_display_tip" parses as
            // true; Boolean.valueOf treats anything but a case-insensitive "true" as false. When
            // hidden, the tip field still exists and calculate and process still read its text.
            swipePanel.add(tipLabel,
                           new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                  GridBagConstraints.BOTH, new Insets(3, 3, 3, 3),
                                                  0, 0));
            swipePanel.add(tipTextField,
                           new GridBagConstraints(1, 9, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE,
                                                  new Insets(3, 3, 3, 3), 0, 0));
        }
/*   TOTAL    */
        swipePanel.add(totalTextField,
                       new GridBagConstraints(1, 10, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(3, 3, 3, 3), 0, 0));
        swipePanel.add(invoiceLabel,
                       new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
/*  SUB-TOTAL  */
        swipePanel.add(subtotalTextField,
                       new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 3, 3, 0), 0, 0));
/*  INVOICE */
        swipePanel.add(invoiceTextField,
                       new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(poLabel,
                       new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(poTextField,
                       new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        // The customer ID label spans rows 4 and 5 (gridheight 2), while its field covers only row
        // 4.
        swipePanel.add(custIdLabel,
                       new GridBagConstraints(0, 4, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(custIdTextField,
                       new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(orderIdLabel,
                       new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(orderIdTextField,
                       new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
/*   DESCRIPTION   */
        swipePanel.add(descTextField,
                       new GridBagConstraints(1, 6, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(desLabel,
                       new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        // Process spans columns 1 to 4 and Reset sits in column 5, so together they line up under
        // the fields above.
        swipePanel.add(processButton,
                       new GridBagConstraints(1, 11, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        swipePanel.add(resetButton,
                       new GridBagConstraints(5, 11, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
                                              0));
        // The status label spans six columns across the top row; it shows "Waiting for Swipe", a
        // read result or an error.
        swipePanel.add(waitingLabel,
                       new GridBagConstraints(0, 0, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
                                              0));
        // In swipe mode the card holder, number and expiry can only be filled by swiperRead, and
        // the manual panel is never added, so street, zip and CVV2 stay hidden and empty.
        if (swipeMode)
        {
            waitingLabel.setText("Waiting for Swipe");
            ccNameTextField.setEditable(false);
            ccTextField.setEditable(false);
            expirationField.setEditable(false);
        }
        else
        {
            // In manual mode the address/CVV2 panel fills columns 3 to 5 of rows 7 to 10, beside
            // the amount fields.
            swipePanel.add(manualPanel,
                           new GridBagConstraints(3, 7, 3, 4, 0.0, 0.0, GridBagConstraints.CENTER,
                                                  GridBagConstraints.BOTH, new Insets(3, 3, 3, 3),
                                                  0, 0));
        }
        // The whole form goes in the NORTH slot of this panel's BorderLayout.
        add(swipePanel, BorderLayout.NORTH);
        // Manual-panel children are added in both modes; in swipe mode the panel is simply never
        // attached, so they are not displayed.
        manualPanel.add(streetLabel,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        manualPanel.add(streetTextField,
                        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        manualPanel.add(zipLabel,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        manualPanel.add(zipTextField,
                        new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                               GridBagConstraints.VERTICAL, new Insets(3, 3, 3, 3), 0, 0));
        manualPanel.add(cvv2Label,
                        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        manualPanel.add(cvv2TextField,
                        new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                               GridBagConstraints.VERTICAL, new Insets(3, 3, 3, 3), 0, 0));
    }

    /**
     * Swiper callback on a good read. It copies the account number, display date and name into the
     * card fields and keeps the full read for process.
     */
    public void swiperRead(MagSwipe magData)
    {
        // An explicit stop is issued here only for the USB swiper's printer types; for other types
        // this method calls no stop.
        if (this.PRINTER_TYPE.equals(USA_ePay_Charge.SERIAL_PRINTER) || this.PRINTER_TYPE.equals(USA_ePay_Charge.NO_PRINTER) || this.PRINTER_TYPE.equals(USA_ePay_Charge.STAR_TSP100_PRINTER)) {
            swiper.stopListening();
        }
        
        resetButton.setEnabled(true);
        waitingLabel.setText("Credit card was read successfully.");
        // Stored before the fields are filled, so process can use the raw stripe whenever the card
        // fields are non-empty in swipe mode.
        this.magData = magData;
        ccTextField.setText(magData.getAccountNumber());
        expirationField.setText(magData.getDisplayDate());
        // The name parts are joined with a space and trimmed. For example, first name "" and last
        // name "SMITH" give " SMITH", which is trimmed to "SMITH".
        ccNameTextField.setText((magData.getFirstName() + " " + magData.getLastName()).trim());
    }
    
    /**
     * Stops whichever swiper the printer type selects. Any exception is discarded, and Reset is
     * re-enabled only if the stop call returns normally.
     */
    public void stopReading()
    {
        try{
        if (this.PRINTER_TYPE.equals(USA_ePay_Charge.SERIAL_PRINTER) || this.PRINTER_TYPE.equals(USA_ePay_Charge.NO_PRINTER) || this.PRINTER_TYPE.equals(USA_ePay_Charge.STAR_TSP100_PRINTER)) {
            swiper.stopListening();
        }
        else {
            bluetoothSwiper.stopListening();
        }
        resetButton.setEnabled(true);
        } catch(Exception e){}
    }

    /**
     * Listener callback for when a card read begins; this panel takes no action on it.
     */
    public void readingCardData()
    {
    }

    /**
     * Swiper callback on a failed read. It clears the card fields and magData, so a following
     * Process press reports the card holder, number and expiry as missing instead of sending a
     * stale card.
     */
    public void swiperError(String error)
    {
        // As in swiperRead, only the USB swiper's printer types get an explicit stop here.
        if (this.PRINTER_TYPE.equals(USA_ePay_Charge.SERIAL_PRINTER) || this.PRINTER_TYPE.equals(USA_ePay_Charge.NO_PRINTER) || this.PRINTER_TYPE.equals(USA_ePay_Charge.STAR_TSP100_PRINTER)) {
            swiper.stopListening();
        }
        System.out.println("Wrong Swipe Error Reading card");
        resetButton.setEnabled(true);
        waitingLabel.setText("Error reading card");
        magData = null;
        ccTextField.setText("");
        expirationField.setText("");
        ccNameTextField.setText("");
    }


    /**
     * Method that is called to send a  transaction to the gateway.
     */
    void process()
    {
        // Tracks which parse may have thrown: 0 while parsing the subtotal, 1 from the tip parse
        // onward. Any exception raised after flag becomes 1 is shown with the Tip message.
        int flag = 0;
        try
        {
            String mesg = "";
            
            // Card holder, number, expiry and subtotal are required, judged on trimmed text; tax,
            // tip, IDs and address fields may be blank.
            if (ccNameTextField.getText().trim().equals(""))
                mesg += "\nCard Holder";
            if (ccTextField.getText().trim().equals(""))
                mesg += "\nCard Number";
            if (expirationField.getText().trim().equals(""))
                mesg += "\nExpiration date";
            if (subtotalTextField.getText().trim().equals(""))
                mesg += "\nSub-Total";
            
            // Every missing field is listed, each on its own line, in a single warning, and
            // nothing is sent.
            if (!mesg.equals(""))
            {
                JOptionPane.showMessageDialog(null, "Missing field(s): " + mesg, "Warning",
                                              JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                
                double tip = 0.0;
                String data = "";
                // Double.parseDouble throws on text like "12a"; the catch below, with flag still
                // 0, turns that into the Sub-Total warning.
                double subTotal = Double.parseDouble(subtotalTextField.getText().trim());
                // The tip is parse-checked only when the tip row is shown; a blank tip counts as
                // "0", so it passes the check.
                if (Boolean.valueOf(USA_ePay_Charge.prefs.get(Login.getUser() + "_display_tip", "false")))
                {
                    flag = 1;
                    if (tipTextField.getText().trim().equals(""))
                        data = "0";
                    else
                        data = tipTextField.getText().trim();
                    tip = Double.parseDouble(data);
                }
                    
                // A subtotal that parses to exactly zero, such as "0" or "0.00", blocks the sale
                // with a warning.
                if (subTotal == 0)
                {
                    JOptionPane.showMessageDialog(null, "     Sub-Total cannot be 0.", "Warning",
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    // The parent is told which kind of sale is starting before the send thread is
                    // created.
                    if (swipeMode)
                        parent.swipeTransaction();
                    else
                        parent.manualTransaction();
                    // Both buttons stay disabled for the rest of this sale; only reset turns them
                    // back on.
                    processButton.setEnabled(false);
                    resetButton.setEnabled(false);
                    // The send runs on a new thread. It reads the text fields from there, so their
                    // values are whatever they hold when each getText runs.
                    Thread t = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            TalviLinTransaction tran = new TalviLinTransaction();
                            String cardNumber = ccTextField.getText().trim();
                            String cardType = null;
                            try
                            {
                                // Source key, install key and user name from Login identify the
                                // merchant, device and terminal for the gateway.
                                tran.setKey(Login.getSourceKey());                                
                                tran.setPhoneId(Login.getInstallKey());
                                tran.setCommand("sale");
                                tran.setTerminal(Login.getUser());
                                tran.setExp(expirationField.getText().trim());
                                tran.setCardHolder(ccNameTextField.getText().trim());
                                tran.setCard(cardNumber);
                                // getText on a text field that has a document returns a string, so
                                // this guard normally has no effect before the prefix checks.
                                if (cardNumber == null)
                                    cardNumber = "";
                                // The card type is taken from the first digit. For example,
                                // "4111..." gives Visa, "5..." Master Card, "3..." American
                                // Express and "6..." Discover; any other leading digit leaves the
                                // type null.
                                if (cardNumber.startsWith("4"))
                                    cardType = "Visa";
                                else if (cardNumber.startsWith("5"))
                                    cardType = "Master Card";
                                else if (cardNumber.startsWith("3"))
                                    cardType = "American Express";
                                else if (cardNumber.startsWith("6"))
                                    cardType = "Discover";
                                tran.setCardType(cardType);
                                // The amount is the total field as last written by calculate, not
                                // a sum recomputed here; the subtotal is parsed again through
                                // NumberType rather than reusing the earlier parse.
                                tran.setAmount(BigDecimal.valueOf(NumberType.getDouble(totalTextField.getText().trim())));
                                tran.setSubTotal(BigDecimal.valueOf(NumberType.getDouble(subtotalTextField.getText().trim())));
                                // Tax and tip are set only when their untrimmed text is non-empty,
                                // so blank fields leave those values unset on the transaction.
                                if (taxTextField.getText().length() > 0)
                                    tran.setTax(BigDecimal.valueOf(NumberType.getDouble(taxTextField.getText().trim())));
                                if (tipTextField.getText().length() > 0)
                                    tran.setTip(BigDecimal.valueOf(NumberType.getDouble(tipTextField.getText().trim())));
                                 
                                tran.setInvoice(invoiceTextField.getText().trim());
                                tran.setPoNum(poTextField.getText().trim());
                                tran.setOrderId(orderIdTextField.getText().trim());
                                tran.setCustId(custIdTextField.getText().trim());
                                tran.setDescription(descTextField.getText().trim());
                                // A swiped sale sends the raw stripe and marks the card as
                                // present. If magData is null, the resulting exception goes to
                                // transactionException.
                                if (swipeMode)
                                {
                                    tran.setMagStripe(magData.getRawData());
                                    tran.setCardPresent(true);
                                }
                                else
                                {
                                    // A manual sale sends the billing street, zip and CVV2 instead
                                    // of stripe data, as typed, possibly blank.
                                    tran.setStreet(streetTextField.getText().trim());
                                    tran.setZip(zipTextField.getText().trim());
                                    tran.setCvv2(cvv2TextField.getText().trim());
                                }
                                tran.setSoftware("ePay Charge");
                                // Run returns a boolean that chooses between the success and error
                                // callbacks.
                                TalviLinTransactionRunner r =
                                    new TalviLinTransactionRunner(tran);
                                if (r.Run())
                                {
                                    parent.transactionCompletedSuccessfully(tran);
                                }
                                else
                                {
                                    parent.transactionCompletedWithErrors(tran);
                                }
                                // The sale is added to history after either outcome, keyed by
                                // install key; it is skipped when an exception is thrown earlier
                                // in this block.
                                TransactionHistoryManager.addTransaction(Login.getInstallKey(),
                                                                         tran);
                            }
                            catch (Exception e)
                            {
                                // Any exception while building or sending goes to the parent, and
                                // no history entry is written for that sale.
                                parent.transactionException(e);
                                e.printStackTrace();
                            }
                        }
                    };
                    t.start();
                }
            }
        }
        catch (Exception exe)
        {
            // Only the parse checks on the UI thread reach this catch; failures inside the send
            // thread are handled there.
            if (flag == 0)
                JOptionPane.showMessageDialog(null, "Field \"Sub-Total\" should be numeric only.", "Warning",
                                              JOptionPane.INFORMATION_MESSAGE);
            else if (flag == 1)
                JOptionPane.showMessageDialog(null, "Field \"Tip\" should be numeric only.", "Warning",
                                              JOptionPane.INFORMATION_MESSAGE);

        }
    }

    /**
     * Returns the form to its starting state. The reset button calls it, and other code in the
     * package may call it after a sale to re-enable the buttons.
     */
    void reset()
    {
        System.out.println("SalePanel.java : reset swipeMode*****************************=" +
                           swipeMode);
        // The label is restored only in swipe mode; in manual mode it was never set.
        if (swipeMode)
            waitingLabel.setText("Waiting for Swipe");
        // Dropping magData means a swipe-mode sale cannot go out until a new card is read.
        magData = null;

        ccTextField.setText("");
        
        cvv2TextField.setText("");
        zipTextField.setText("");
        streetTextField.setText("");
        custIdTextField.setText("");
        invoiceTextField.setText("");
        orderIdTextField.setText("");
        poTextField.setText("");
        descTextField.setText("");
        expirationField.setText("");
        ccNameTextField.setText("");
        taxTextField.setText("");
        totalTextField.setText("");
        tipTextField.setText("");

        subtotalTextField.setText("");
       
        // Focus goes to the card number field, which is the first field to type into in manual
        // mode.
        ccTextField.grabFocus();
       
        // restart listening for a swipe
        if (swipeMode)
        {
            // Restarts the swiper chosen by printer type, on its own thread, as the constructor
            // does.
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    if (PRINTER_TYPE.equals(USA_ePay_Charge.W_EPAY_SC30_PRINTER))
                    {
                        bluetoothSwiper.startListening();
                    }
                    else
                    {
                        swiper.startListening();
                    }
                }
            };
            t.start();
            // In swipe mode Reset waits for the next read, error or stop callback; in manual mode
            // both buttons are enabled at once.
            resetButton.setEnabled(false);
            processButton.setEnabled(true);
        }
        else
        {
            resetButton.setEnabled(true);
            processButton.setEnabled(true);
        }
    }

    /**
     * 
     * This method performs the calculations after a sub-total to the amount field.
     * <p/>
     * Takes the tax percentage and fills in the dollar amount. If no tax is entered, then no tax is charged. 
     * <p/>
     * 
     * @param ignoreTax This prevents the sub-total from changing the hard tax amount should the setting for tax percentage be off. 
     */
    void calculate(boolean ignoreTax)
    {
        // Recomputes tax (unless ignored) and the total from the field texts. It runs on every key
        // release in the subtotal, tip or tax field.
        double subTotal = 0.0;
        double tip = 0.0;
        double tax = 0.0;
        // The per-user rate "<user>_taxrate" is stored as a percent, default "0.00", and divided
        // by 100. For example, "8.25" gives 0.0825.
        double taxRate = NumberType.getDouble(USA_ePay_Charge.prefs.get(Login.getUser()+"_taxrate", "0.00"))/100;
     
        // Raw field text goes through NumberType.getDouble, so this step does not throw on partial
        // input.
        subTotal = NumberType.getDouble(subtotalTextField.getText());
  
        // Only subtotal edits pass false. Then tax = subtotal × rate; for example, 100 × 0.0825 =
        // 8.25 is written to the tax field.
        if (!ignoreTax) {
            tax = subTotal * taxRate;
        
            taxTextField.setText(NumberType.priceRenderer(tax));
        }
        
        tip = NumberType.getDouble(tipTextField.getText());
        // Tax is read back from its field, so a typed tax, or the rendered computed one including
        // any rounding by priceRenderer, is what gets totalled.
        tax = NumberType.getDouble(taxTextField.getText());
        // The per-user "<user>_display_add" setting decides whether tax is in the total. For
        // example, subtotal 100, tax 8.25 and tip 5 give 113.25 when it is true and 105 when it is
        // false.
        if (Boolean.valueOf(USA_ePay_Charge.prefs.get(Login.getUser() + "_display_add", "false")))
            totalTextField.setText(NumberType.priceRenderer(subTotal + tax + tip));
        else
            totalTextField.setText(NumberType.priceRenderer(subTotal + tip));
    }
}
