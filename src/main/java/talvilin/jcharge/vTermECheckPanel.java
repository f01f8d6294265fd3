/*
 * Collects a check's holder, routing number, account number and amount for the vTerm window and
 * submits them as a check transaction. process() switches vTerm's card layout to the card named
 * run. A new thread then builds the transaction, publishes it as vterm.finalTrans and runs it. On
 * approval it fills vTerm's result labels and calls transactionSuccessful. On a decline or an
 * exception it switches back to the card named tran and shows a message dialog. Approved and
 * declined transactions are both added to the history; one that threw is not.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class vTermECheckPanel extends JPanel
{
  /**
   * The owning window, whose card layout, result labels and finalTrans field this panel drives.
   */
  vTerm vterm;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel mainPanel = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel nameLabel = new JLabel();
  JLabel routingLabel = new JLabel();
  JLabel accountLabel = new JLabel();
  JLabel amountLabel = new JLabel();
  JTextField nameTextField = new JTextField();
  JTextField routingTextField = new JTextField();
  JTextField accountTextField = new JTextField();
  JTextField amountTextField = new JTextField();
  JPanel jPanel1 = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton processButton = new JButton();

  public vTermECheckPanel( vTerm vterm ) {
    this.vterm = vterm;
    try {
      jbInit();
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout( borderLayout1 );

    mainPanel.setLayout( gridBagLayout1 );

    // Style 0 is Font.PLAIN, so these labels are regular 11-point text, right-aligned against
    // their fields.
    nameLabel.setFont( new Font( "Dialog", 0, 11 ) );
    nameLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    nameLabel.setHorizontalTextPosition( SwingConstants.TRAILING );
    nameLabel.setText( "Account Holder:" );

    nameTextField.setPreferredSize( new Dimension( 150, 20 ) );
    nameTextField.setText( "" );

    routingLabel.setFont( new Font( "Dialog", 0, 11 ) );
    routingLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    routingLabel.setHorizontalTextPosition( SwingConstants.TRAILING );
    routingLabel.setText( "Routing Number:" );

    routingTextField.setPreferredSize( new Dimension( 150, 20 ) );
    routingTextField.setText( "" );

    accountLabel.setFont( new Font( "Dialog", 0, 11 ) );
    accountLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    accountLabel.setHorizontalTextPosition( SwingConstants.TRAILING );
    accountLabel.setText( "Account Number:" );

    accountTextField.setPreferredSize( new Dimension( 150, 20 ) );
    accountTextField.setText( "" );

    amountLabel.setFont( new Font( "Dialog", 0, 11 ) );
    amountLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    amountLabel.setHorizontalTextPosition( SwingConstants.TRAILING );
    amountLabel.setText( "Amount:" );

    amountTextField.setPreferredSize( new Dimension( 50, 20 ) );
    amountTextField.setText( "" );

    jPanel1.setLayout( flowLayout1 );

    processButton.setText( "Process Check" );
    processButton.addActionListener( new java.awt.event.ActionListener()
    {

      public void actionPerformed( ActionEvent e ) {
        process();
      }
    } );

    this.add(mainPanel, BorderLayout.CENTER);
    mainPanel.add( nameLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( nameTextField, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( routingLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( routingTextField, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( accountLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( accountTextField, new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( amountLabel, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( amountTextField, new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    // The button row spans both columns under the four fields, and 88 pixels of internal padding
    // widen it beyond its preferred size.
    mainPanel.add( jPanel1, new GridBagConstraints( 0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 88, 0 ) );
    jPanel1.add( processButton, null );
  }

  /**
   * Fields are not checked before sending, and their text goes out exactly as typed, without
   * trimming.
   */
  void process() {
    System.out.println( "Processing Check" );
    // The run card is shown and the content pane revalidated on the calling thread before the
    // worker starts, so it is on screen while the gateway call is in progress.
    vterm.toplevel.show( vterm.getContentPane(), "run" );
    vterm.getContentPane().validate();

    Thread t1 = new Thread()
    {
      public void run() {
        TalviLinTransaction tran = new TalviLinTransaction();
        // finalTrans is set to the new transaction before any field is filled, so vTerm holds the
        // same object that is filled and run below.
        vterm.finalTrans = tran;
        try {
          tran.setKey( Login.getSourceKey() );
          tran.setPhoneId( Login.getInstallKey() );
          tran.setCardHolder( nameTextField.getText() );
          tran.setCard( "" );
          tran.setRouting( routingTextField.getText() );
          tran.setAccount( accountTextField.getText() );
          tran.setCommand( "check" );
          // new BigDecimal needs a plain decimal, so "12.50" works. "$12.50", "1,200" or an empty
          // field throws instead and ends in the catch below as a failed transaction.
          tran.setAmount( new BigDecimal( amountTextField.getText() ) );
          tran.setInvoice( "" );
          tran.setPoNum( "" );
          tran.setDescription( "" );

          TalviLinTransactionRunner r = new TalviLinTransactionRunner( tran );
          // True leads to the approved branch, which copies the auth code, reference number, AVS
          // and CVV2 results into vTerm's labels before calling transactionSuccessful.
          if ( r.Run() ) {
            //Approved
              System.out.println( "Transaction Approved: " + tran.getAuthCode() );
              vterm.resLabel.setText( "Transaction Approved" );
              vterm.resAuthLabel.setText( tran.getAuthCode() );
              vterm.resRefLabel.setText( tran.getRefNum() );
              vterm.resAvsLabel.setText( tran.getAvsResult() );
              vterm.resCvv2Label.setText( tran.getCvv2Result() );
              vterm.transactionSuccessful( tran );
          } else {
            // A decline returns to the tran card and reports the result, error and raw reply in
            // resLabel, as well as in the dialog and on the console.
            vterm.toplevel.show( vterm.getContentPane(), "tran" );
            JOptionPane.showMessageDialog( vterm.getContentPane(), "Transaction declined:  " + tran.getError(), "Transaction Declined", JOptionPane.INFORMATION_MESSAGE );
            System.out.println( "Transaction Declined: " + tran.getResult() + " Error: " + tran.getError() + "\n" + tran.getRawResult() );
            vterm.resLabel.setText( "Transaction Declined: " + tran.getResult() + " Error: " + tran.getError() + "\n" + tran.getRawResult() );
          }
          // Reached after an approval or a decline, but not after an exception.
          TransactionHistoryManager.addTransaction( Login.getInstallKey(), tran );
        } 
        catch ( Exception e ) {
          // Any exception, including an unreadable amount, returns to the tran card and shows its
          // message, and nothing is recorded in the history.
          vterm.toplevel.show( vterm.getContentPane(), "tran" );
          JOptionPane.showMessageDialog( vterm.getContentPane(), "Transaction failed: " + e.getMessage(), "Transaction Failed", JOptionPane.INFORMATION_MESSAGE );
          System.out.println( "Bugger all, got an error: " );
          e.printStackTrace();
        }
      }
    };
    t1.start();
  }
}
