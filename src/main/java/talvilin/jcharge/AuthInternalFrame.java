package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Implements a frame to run Auth only transactions
 */
public class AuthInternalFrame
    extends JInternalFrame
    implements TransactionInterface {
  BorderLayout borderLayout1 = new BorderLayout();
  /**Main panel for this window*/
  JPanel mainPanel = new JPanel();
  /**Panel to place the title and icon*/
  JPanel topPanel = new JPanel();
  /**Sale Icon*/
  JLabel newSaleLogoLabel = new JLabel();
  /**Title of page*/
  JLabel newSaleTitleLabel = new JLabel();
  Border bevelBorder;
  Border thinRedBorder;
  Border thickRedBorder;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  FlowLayout flowLayout1 = new FlowLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  /**Panel in the tabbed pane for processing a swiped card transaction*/
  AuthPanel salesPanel = new AuthPanel(this,true);
  /**Panel in the tabbed pane for entering information manually*/
  AuthPanel manualPanel = new AuthPanel(this,false);
  /**Panel in the tabbed pane for displaying the results of a transaction*/
  TransactionResultPanel resultsPanel = new TransactionResultPanel(TransactionType.AUTH,this);

  public AuthInternalFrame() {
    super("", false, true, false, true);
    try {
      jbInit();
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.addInternalFrameListener(new InternalFrameListener() {
      public void internalFrameClosed(InternalFrameEvent e) {
        salesPanel.stopReading();
      }
      public void internalFrameActivated(InternalFrameEvent e) {
      }
      public void internalFrameClosing(InternalFrameEvent e) {
      }
      public void internalFrameDeactivated(InternalFrameEvent e) {
      }
      public void internalFrameDeiconified(InternalFrameEvent e) {
      }
      public void internalFrameIconified(InternalFrameEvent e) {
      }
      public void internalFrameOpened(InternalFrameEvent e) {
      }

    });
    newSaleLogoLabel.setIcon(new ImageIcon(getClass().getResource(
        "/talvilin/images/ac0005-32.gif")));
    bevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white, Color.white, new Color(115, 114, 105),
        new Color(165, 163, 151));
    thinRedBorder = BorderFactory.createLineBorder(Color.red, 2);
    thickRedBorder = BorderFactory.createLineBorder(Color.red, 4);
    getContentPane().setLayout(borderLayout1);
    mainPanel.setLayout(borderLayout2);
    newSaleTitleLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 18));
    newSaleTitleLabel.setForeground(Color.darkGray);
    newSaleTitleLabel.setHorizontalAlignment(SwingConstants.LEADING);
    newSaleTitleLabel.setText("New Auth Only");
    this.setTitle("New Auth Only");
    topPanel.setForeground(Color.darkGray);
    topPanel.setMaximumSize(new Dimension(32767, 32767));
    topPanel.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    manualPanel.setLayout(gridBagLayout1);
    jTabbedPane1.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
    jTabbedPane1.setForeground(Color.darkGray);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(topPanel, java.awt.BorderLayout.NORTH);
    topPanel.add(newSaleLogoLabel, null);
    topPanel.add(newSaleTitleLabel, null);
    mainPanel.add(jTabbedPane1, BorderLayout.CENTER);
    jTabbedPane1.add(salesPanel, "Swipe Card");
    jTabbedPane1.add(manualPanel, "Manual Entry");
    jTabbedPane1.add(resultsPanel, "Transaction Status");
    newTransaction();
  }

  /**Format the tabbed pane for entering a transaction manually*/
  public void manualTransaction() {
    jTabbedPane1.setEnabledAt(0, false);
    jTabbedPane1.setEnabledAt(1, true);
    jTabbedPane1.setEnabledAt(2, true);
  }

  /**Format the tabbed pane for entering a transaction using a credit card reader*/
  public void swipeTransaction() {
    jTabbedPane1.setEnabledAt(0, true);
    jTabbedPane1.setEnabledAt(1, false);
    jTabbedPane1.setEnabledAt(2, true);
    salesPanel.resetButton.setEnabled(true);
  }

  /**Format the tabbed pane for a new transaction*/
  public void newTransaction() {
    jTabbedPane1.setEnabledAt(0, true);
    jTabbedPane1.setEnabledAt(1, true);
    jTabbedPane1.setEnabledAt(2, false);
    jTabbedPane1.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        switch (jTabbedPane1.getSelectedIndex()) {
          case 1:
            salesPanel.stopReading();
            break;
        }
      }
    });

  }

  /**Called when a transaction is completed successfully,
   * display the results by calling the results panel*/
  public void transactionCompletedSuccessfully(TalviLinTransaction tran) {
    resultsPanel.setTransactionResults(tran, true);
    jTabbedPane1.setSelectedIndex(2);

  }

  /**Called when a transaction has an exception
   * pop up an error message*/
  public void transactionException(Exception ex) {
    JOptionPane.showMessageDialog(this,
                                  "Error occured:" + ex.getMessage(),
                                  "Transaction Error",
                                  JOptionPane.ERROR_MESSAGE);
    jTabbedPane1.setEnabledAt(0, true);
    jTabbedPane1.setEnabledAt(1, true);
    jTabbedPane1.setEnabledAt(2, false);
  }

  /**Called when a transaction completes with errors*/
  public void transactionCompletedWithErrors(TalviLinTransaction tran) {
    resultsPanel.setTransactionResults(tran, false);
    jTabbedPane1.setSelectedIndex(2);
  }

  /**Resets the panels for a new transaction*/
  public void close() {
    salesPanel.reset();
    manualPanel.reset();
    newTransaction();
    jTabbedPane1.setSelectedIndex(0);
  }

  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel(
          "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    }
    catch (Exception e) {
      System.out.println(e);
    }
    AuthInternalFrame authInternalFrame1 = new AuthInternalFrame();
    authInternalFrame1.show();
  }
}
