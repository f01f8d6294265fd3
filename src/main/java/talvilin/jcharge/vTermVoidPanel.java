/*
 * Takes a reference number, authorization code and amount, which can be prefilled through
 * setVoidItems, and sends them as a "void" transaction. process switches vterm to its "run" view
 * and starts a thread that builds the request from the form and the Login keys, then runs it. On
 * approval the thread fills vterm's result labels and shows "res". On a decline it shows "tran", a
 * dialog and the decline text. Each run that completes is added to the transaction history. The
 * thread shares vterm's finalTrans field and result labels with the rest of the terminal.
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

public class vTermVoidPanel extends JPanel
{
  /**
   * Terminal that process drives and reports into. Only the vTerm constructor sets it; process
   * dereferences it immediately.
   */
  vTerm vterm;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel mainPanel = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel refNumLabel = new JLabel();
  JLabel authCodeLabel = new JLabel();
  JLabel amountLabel = new JLabel();
  JTextField refNumTextField = new JTextField();
  JTextField authCodeTextField = new JTextField();
  JTextField amountTextField = new JTextField();
  JPanel jPanel1 = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton processButton = new JButton();

  public vTermVoidPanel() {
    try {
      jbInit();
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }

  public vTermVoidPanel( vTerm vterm ) {
    this.vterm = vterm;
    try {
      jbInit();
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }

  /**
   * Overwrites all three fields with the given strings. The amount must be text that BigDecimal
   * can parse, or the void fails in process.
   */
  public void setVoidItems( String rfnbr, String authCode, String amnt ) {
  	refNumTextField.setText( rfnbr );
  	authCodeTextField.setText( authCode );
  	amountTextField.setText( amnt );
  }
  
  /**
   * Builds a two-column grid, with right-aligned plain 11-point labels beside fixed-size fields
   * and the button row spanning both columns below them.
   */
  void jbInit() throws Exception {
    this.setLayout( borderLayout1 );

    mainPanel.setLayout( gridBagLayout1 );

    refNumLabel.setFont( new Font( "Dialog", 0, 11 ) );
    refNumLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    refNumLabel.setHorizontalTextPosition( SwingConstants.TRAILING );
    refNumLabel.setText( "Reference Number:" );

    refNumTextField.setPreferredSize( new Dimension( 150, 20 ) );
    refNumTextField.setText( "" );

    authCodeLabel.setFont( new Font( "Dialog", 0, 11 ) );
    authCodeLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    authCodeLabel.setHorizontalTextPosition( SwingConstants.TRAILING );
    authCodeLabel.setText( "Authorization Code:" );

    authCodeTextField.setPreferredSize( new Dimension( 150, 20 ) );
    authCodeTextField.setText( "" );

    amountLabel.setFont( new Font( "Dialog", 0, 11 ) );
    amountLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    amountLabel.setHorizontalTextPosition( SwingConstants.TRAILING );
    amountLabel.setText( "Amount:" );

    // At 50 pixels wide, the amount field is a third of the width of the other two.
    amountTextField.setPreferredSize( new Dimension( 50, 20 ) );
    amountTextField.setText( "" );

    jPanel1.setLayout( flowLayout1 );

    processButton.setText( "Process Void" );
    // Clicking the button calls process on the event thread, and process hands the transaction
    // work to a new thread.
    processButton.addActionListener( new java.awt.event.ActionListener()
    {

      public void actionPerformed( ActionEvent e ) {
        process();
      }
    } );

    this.add(mainPanel, BorderLayout.CENTER);
    mainPanel.add( refNumLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( refNumTextField, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( authCodeLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( authCodeTextField, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( amountLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    mainPanel.add( amountTextField, new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    // Grid row 3 with gridwidth 2 centers the button panel under both columns, padded 88 pixels
    // wider.
    mainPanel.add( jPanel1, new GridBagConstraints( 0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 88, 0 ) );
    jPanel1.add( processButton, null );
  }

  /**
   * The "run" view is shown and laid out before the worker thread starts, so it appears while the
   * request is in flight.
   */
  void process() {
    System.out.println( "Processing Void" );
    vterm.toplevel.show( vterm.getContentPane(), "run" );
    vterm.getContentPane().validate();

    Thread t1 = new Thread()
    {
      public void run() {
        TalviLinTransaction tran = new TalviLinTransaction();
        // vterm's finalTrans points at this transaction from the start, whatever the outcome.
        vterm.finalTrans = tran;
        try {
          tran.setKey( Login.getSourceKey() );
          tran.setPhoneId( Login.getInstallKey() );
          tran.setCardHolder( "" );
          tran.setCard( "" );
          tran.setExp( "" );
          // Only the command string separates this request from the capture panel's. Card, holder,
          // address, invoice and CVV2 values stay empty, and tax is zero.
          tran.setCommand( "void" );
          // Parsing here throws on blank or non-numeric input before any request is made, which
          // sends control to the catch block.
          tran.setAmount( new BigDecimal( amountTextField.getText() ) );
          tran.setTax( new BigDecimal( 0 ) );
          tran.setInvoice( "" );
          tran.setPoNum( "" );
          tran.setDescription( "" );
          tran.setStreet( "" );
          tran.setZip( "" );
          tran.setCvv2( "" );

          tran.setAuthCode( authCodeTextField.getText() );
          // The reference number is stored straight into the refnum field, and the authorization
          // code through its setter.
          tran.refnum = refNumTextField.getText();

          TalviLinTransactionRunner r = new TalviLinTransactionRunner( tran );
          // A true result means approved. Otherwise, the error and raw result explain the decline
          // in both the dialog and resLabel.
          if ( r.Run() ) {
            //Approved
              System.out.println( "Transaction Approved: " + tran.getAuthCode() );
              vterm.resLabel.setText( "Transaction Approved" );
              vterm.resAuthLabel.setText( tran.getAuthCode() );
              vterm.resRefLabel.setText( tran.getRefNum() );
              vterm.resAvsLabel.setText( tran.getAvsResult() );
              vterm.resCvv2Label.setText( tran.getCvv2Result() );
              vterm.toplevel.show( vterm.getContentPane(), "res" );
          } else {
            vterm.toplevel.show( vterm.getContentPane(), "tran" );
            JOptionPane.showMessageDialog( vterm.getContentPane(), "Transaction declined:  " + tran.getError(), "Transaction Declined", JOptionPane.INFORMATION_MESSAGE );
            System.out.println( "Transaction Declined: " + tran.getResult() + " Error: " + tran.getError() + "\n" + tran.getRawResult() );
            vterm.resLabel.setText( "Transaction Declined: " + tran.getResult() + " Error: " + tran.getError() + "\n" + tran.getRawResult() );
          }
          // Runs after approval or decline alike, so voids that were declined are logged as well.
          // An exception earlier in the block skips logging.
          TransactionHistoryManager.addTransaction( Login.getInstallKey(), tran );
        } 
        catch ( Exception e ) {
          // On any exception, the user returns to the entry view and sees the exception message in
          // a dialog.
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
