/*
 * Shows the outcome of a transaction in a text pane, with buttons to view the invoice or start a
 * new transaction. setTransactionResults stores the transaction and writes approval or decline
 * text. On approval it also sends receipts to a serial printer when one of the two serial printer
 * types is chosen in the preferences. As the printer's notification target, the panel shows any
 * printing error in a dialog.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import talvilin.bluetooth.SerialPrinter;
import talvilin.bluetooth.SerialPrinterNotification;

public class TransactionResultPanel extends JPanel implements SerialPrinterNotification {
  
  /**
   * One of the TransactionType codes; it is passed to the receipt and to the invoice dialog.
   */
  int transactionType;
  /**
   * Set by setTransactionResults and used later by viewInvoice.
   */
  TalviLinTransaction tran;
  TransactionInterface parent;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel resultsPanel = new JPanel();
  TitledBorder titledBorder1;
  JTextPane resultsTextPane = new JTextPane();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel actionPanePanel = new JPanel();
  JButton viewInvoiceButton = new JButton();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton newButton = new JButton();

  public TransactionResultPanel(int transactionType, TransactionInterface parent) {
    this.transactionType = transactionType;
    this.parent = parent;
    try {
      jbInit();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public TransactionResultPanel(int transactionType) {
    this.transactionType = transactionType;
    try {
      jbInit();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),"Transaction Results");
    this.setLayout(borderLayout1);
    resultsPanel.setBorder(titledBorder1);
    resultsPanel.setDebugGraphicsOptions(0);
    resultsPanel.setLayout(borderLayout2);
    resultsTextPane.setFont(new Font("Arial", Font.PLAIN, 16));
    resultsTextPane.setBorder(BorderFactory.createLineBorder(Color.black));
    resultsTextPane.setToolTipText("");
    resultsTextPane.setEditable(false);
    resultsTextPane.setSelectedTextColor(SystemColor.control);
    resultsTextPane.setText("");
    actionPanePanel.setLayout(flowLayout1);
    viewInvoiceButton.setText("View/Print Invoice");
    viewInvoiceButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        viewInvoice();
      }
    });
    newButton.setText("New");
    newButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        newButton_actionPerformed(e);
      }
    });
    this.add(resultsPanel, BorderLayout.CENTER);
    resultsPanel.add(resultsTextPane, BorderLayout.CENTER);
    this.add(actionPanePanel, BorderLayout.SOUTH);
    actionPanePanel.add(viewInvoiceButton, null);
    actionPanePanel.add(newButton, null);
  }
  
  public void setTransactionResults(TalviLinTransaction tran, boolean success) {
    // Stored before the text is built, so the invoice button works even if building the text
    // fails.
    this.tran = tran;
    try {
      String results = "";
      if(success) {
        results += "TRANSACTION APPROVED\n\n";
        results += "Auth Code: " + tran.getAuthCode() + "\n";
        results += "Reference Number:" + tran.getRefNum() + "\n\n";
        results += "AVS Result: " + tran.getAvsResult() + "\n";
        results += "CVV2 Result: " + tran.getCvv2Result() + "\n";
        // Only an approved transaction is printed.
        printTransaction(tran);
      } else {
        results += "TRANSACTION DECLINED\n\n";
        results += "Error: " + tran.getResult() + "\n";
        results += "Error: " + tran.getError() + "\n";
      }
      resultsTextPane.setText(results);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public void printTransaction(TalviLinTransaction tran) {
    //Print slip in new thread
    String PRINTER_TYPE = USA_ePay_Charge.prefs.get("printerType", USA_ePay_Charge.NO_PRINTER);
    // Printing happens only for the two serial printer types; any other setting, including the
    // default NO_PRINTER, prints nothing.
    if(PRINTER_TYPE.equals(USA_ePay_Charge.SERIAL_PRINTER) || PRINTER_TYPE.equals(USA_ePay_Charge.W_EPAY_SC30_PRINTER)) {
      PrinterReceipt receipt = new PrinterReceipt(tran, this.transactionType);
      // The merchant copy is printed by default and the customer copy is not. A copy that is
      // turned off is passed as null bytes.
      SerialPrinter printer = new SerialPrinter(this,
          ((Boolean.valueOf(USA_ePay_Charge.prefs.get("printMerchantCopy", "true")).booleanValue())) ? receipt.generateReceipt(PrinterReceipt.MERCHANT_RECEIPT).getBytes() : null,
          ((Boolean.valueOf(USA_ePay_Charge.prefs.get("printCustomerCopy", "false")).booleanValue())) ? receipt.generateReceipt(PrinterReceipt.CUSTOMER_RECEIPT).getBytes() : null);
      printer.start();
    }
  }

  //From SerialPrinterNotification. Ignoring status from here.
  public void printJobSuccessful() {
  }

  //From SerialPrinterNotification
  public void errorWhilePrinting(String error) {
    // Passing a null parent centres the dialog on the screen instead of on this panel.
    JOptionPane.showMessageDialog(null, error, "Warning", JOptionPane.INFORMATION_MESSAGE);
  }

  void viewInvoice() {
    // Uses the transaction saved by setTransactionResults, together with this panel's type code.
    InvoiceDialog dl = new InvoiceDialog(tran, this.transactionType);
    dl.show();
  }

  void newButton_actionPerformed(ActionEvent e) {
    // New hands control back to the owner through its close callback.
    parent.close();
  }
}
