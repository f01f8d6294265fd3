/*
 * Builds the Swing panel that captures an earlier authorization. setCaptureItems fills the
 * reference number, authorization code and amount from a TalviLinTransaction, and the button runs
 * process(). process() first tells the parent whether the panel is in swipe or manual mode. It
 * then checks that all three fields are filled and that the amount parses to a non-zero number.
 * Only then does it build a capture transaction on a background thread, which sends it through
 * TalviLinTransactionRunner, reports the outcome to the parent and records it in the transaction
 * history.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import talvilin.util.MagSwipe;
import talvilin.util.NumberType;

public class CapturePanel extends JPanel {
  /**
   * Receives the mode call at the start of every process() call, and the success, error or
   * exception outcome of each capture run.
   */
  TransactionInterface parent;
  /**
   * Chooses which parent method process() calls first: swipeTransaction when true,
   * manualTransaction otherwise.
   */
  boolean swipeMode = false;
  MagSwipe magData;

  BorderLayout borderLayout1 = new BorderLayout();
  JButton processButton = new JButton();
  JPanel swipePanel = new JPanel();
  JLabel totalLabel = new JLabel();
  JLabel codeLabel = new JLabel();
  JLabel refNumLabel = new JLabel();
  JTextField codeTextField = new JTextField();
  JTextField refNumTextField = new JTextField();
  JTextField subtotalTextField = new JTextField();
  GridBagLayout gridBagLayout2 = new GridBagLayout();

  Border border1;
  JPanel manualPanel = new JPanel();
  TitledBorder titledBorder1;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Transaction given to setCaptureItems. While it stays null, the capture is sent with empty card
   * holder, card, expiry, card type and order id.
   */
  TalviLinTransaction tn = null;

  /**
   * An exception while building the layout is only printed, so construction still succeeds and may
   * leave a partly built panel.
   */
  public CapturePanel(TransactionInterface parent, boolean swipeMode) {
    this.parent = parent;
    this.swipeMode = swipeMode;
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    border1 = BorderFactory.createLineBorder(Color.red, 2);
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(165, 163, 151)), "Manual Transaction");
    swipePanel.setPreferredSize(new Dimension(420, 320));
    swipePanel.setLayout(gridBagLayout2);
    processButton.setText("Process Capture");
    processButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        process();
      }
    });
    processButton.setPreferredSize(new Dimension(170, 40));
    processButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
    setLayout(borderLayout1);
    refNumTextField.setMinimumSize(new Dimension(120, 20));
    refNumTextField.setPreferredSize(new Dimension(120, 20));
    refNumTextField.setSelectedTextColor(Color.white);
    subtotalTextField.setMinimumSize(new Dimension(75, 20));
    subtotalTextField.setPreferredSize(new Dimension(75, 20));
    subtotalTextField.setRequestFocusEnabled(true);
    subtotalTextField.setText("");
    subtotalTextField.setHorizontalAlignment(SwingConstants.TRAILING);
    totalLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    totalLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    totalLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
    totalLabel.setText("Amount ($):");
    manualPanel.setBorder(titledBorder1);
    manualPanel.setDebugGraphicsOptions(0);
    manualPanel.setLayout(gridBagLayout1);
    codeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    codeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    codeLabel.setText("Authorization Code:");
    codeTextField.setText("jTextField1");
    codeTextField.setText("");
    refNumLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    refNumLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    refNumLabel.setText("Reference Number:");
    // Grid rows of swipePanel: row 1 holds the reference number, row 2 the authorization code and
    // row 3 the amount, each with its label in column 0. Row 4 holds the button, which starts at
    // column 1 and spans three columns.
    swipePanel.add(refNumTextField,
        new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    swipePanel.add(totalLabel,
        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    swipePanel.add(subtotalTextField,
        new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    swipePanel.add(processButton,
        new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    swipePanel.add(codeLabel,
        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    swipePanel.add(codeTextField,
        new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    swipePanel.add(refNumLabel,
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    // Placed at NORTH, so swipePanel keeps its preferred height instead of stretching down the
    // whole panel.
    add(swipePanel, BorderLayout.NORTH);
  }

  /**
   * tn must not be null. The amount text from NumberType.priceRenderer loses its first character
   * and all commas, so the field holds a plain number that process() can parse. If the rendered
   * text were "$1,250.00", the field would show "1250.00".
   */
  public void setCaptureItems(TalviLinTransaction tn) {
    this.tn = tn;
    refNumTextField.setText(tn.refnum);
    codeTextField.setText(tn.authcode);
    String amount = NumberType.priceRenderer(tn.amount + "").substring(1);
    subtotalTextField.setText(amount.replaceAll(",", ""));
  }

  /**
   * The parent hears about the mode before any validation, so the call happens even when the input
   * is then rejected.
   */
  void process() {
    if (swipeMode) {
      parent.swipeTransaction();
    }
    else {
      parent.manualTransaction();
    }
    // Each empty field adds its name on a new line, so a single dialog lists every missing field.
    // For example, a blank code and a blank amount give "Missing field(s): " followed by two
    // lines.
    String mesg = "";
    if (refNumTextField.getText().trim().equals("")) {
      mesg += "\nReference Number";
    }
    if (codeTextField.getText().trim().equals("")) {
      mesg += "\nAuthorization Code";
    }
    if (subtotalTextField.getText().trim().equals("")) {
      mesg += "\nAmount";
    }
    if (!mesg.equals("")) {
      JOptionPane.showMessageDialog(null, "Missing field(s): " + mesg, "Warning",
          JOptionPane.INFORMATION_MESSAGE);
    }
    else {
      try {
        // This parse only screens the text; the thread below converts it again through
        // NumberType.getDouble. A non-numeric amount ends in the outer catch.
        double subTotal = Double.parseDouble(subtotalTextField.getText().trim());
        // Only exact zero is rejected here, so negative amounts pass this check.
        if (subTotal == 0) {
          JOptionPane.showMessageDialog(null, "     Sub-Total cannot be 0.", "Warning",
              JOptionPane.INFORMATION_MESSAGE);
        }
        else {
          // Disabled before the thread starts, so a second click cannot send another capture while
          // one runs. The end of run() enables it again, after both the normal path and the inner
          // catch.
          processButton.setEnabled(false);
          Thread t = new Thread() {

            @Override
            public void run() {
              TalviLinTransaction tran = new TalviLinTransaction();
              try {
                tran.setKey(Login.getSourceKey());
                tran.setPhoneId(Login.getInstallKey());

                // Only non-empty card fields of the stored transaction are copied; the others are
                // left unset on the new transaction.
                if (tn != null) {
                  if (tn.cardholder != null && !tn.cardholder.equals("")) {
                    tran.setCardHolder(tn.cardholder);
                  }
                  if (tn.card != null && !tn.card.equals("")) {
                    tran.setCard(tn.card);
                  }
                  if (tn.exp != null && !tn.exp.equals("")) {
                    tran.setExp(tn.exp);
                  }
                  if (tn.cardType != null && !tn.cardType.equals("")) {
                    tran.setCardType(tn.cardType);
                  }
                  if (tn.orderId != null && !tn.orderId.equals("")) {
                    tran.setOrderId(tn.orderId);
                  }
                }
                else {
                  // Without a stored transaction, every card field is sent as an empty string.
                  tran.setCardHolder("");
                  tran.setCard("");
                  tran.setExp("");
                  tran.setCardType("");
                  tran.setOrderId("");
                }
                tran.setCommand("capture");
                tran.setTerminal(Login.getUser());
                System.out.println("amt: " + subtotalTextField.getText());
                tran.setAmount(BigDecimal.valueOf(NumberType.getDouble(
                    subtotalTextField.getText())));
                tran.setTax(BigDecimal.ZERO);
                tran.setInvoice("");
                tran.setPoNum("");
                tran.setDescription("");
                tran.setStreet("");
                tran.setZip("");
                tran.setCvv2("");
                // The authorization code and reference number are taken as typed, without the
                // trimming that validation applied. refnum is assigned directly rather than
                // through a setter.
                tran.setAuthCode(codeTextField.getText());
                tran.refnum = refNumTextField.getText();
                tran.setSoftware("ePay Charge");
                TalviLinTransactionRunner r = new TalviLinTransactionRunner(tran);
                // Run() decides which parent callback is used. Either way, the transaction is then
                // added to the history under the install key, unless an exception skips that step.
                if (r.Run()) {
                  parent.transactionCompletedSuccessfully(tran);
                }
                else {
                  parent.transactionCompletedWithErrors(tran);
                }
                TransactionHistoryManager.addTransaction(Login.getInstallKey(), tran);
              }
              catch (Exception e) {
                // Shown for any exception raised in this block, whatever its cause. The exception
                // is then handed to the parent and printed.
                JOptionPane.showMessageDialog(null,
                    "Field \"Amount\" should be numeric only.", "Warning",
                    JOptionPane.INFORMATION_MESSAGE);
                parent.transactionException(e);
                e.printStackTrace();
              }
              processButton.setEnabled(true);
            }
          };
          t.start();
        }
      }
      catch (Exception exe) {
        // Reached when Double.parseDouble rejects the trimmed amount text, before any thread is
        // started.
        JOptionPane.showMessageDialog(null,
            "Field \"Amount\" should be numeric only.", "Warning",
            JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }
}
