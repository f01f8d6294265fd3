/*
 * Lists saved transactions in an internal frame and lets the user act on one of them. loadData
 * reads the stored transaction database, keeps the rows that match the type chosen in the combo
 * box and that the current user may see, and fills the table from them. filteredList holds those
 * rows in table order, so the Void, Capture and Reprint handlers can turn the selected row index
 * into a transaction. Each of them opens its own frame or dialog for that transaction.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import talvilin.cxswing.CXTable;
import talvilin.util.DbDate;
import talvilin.util.NumberType;

class TransactionHistory extends JInternalFrame {
  
  USA_ePay_Charge parent;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel filterPanel = new JPanel();
  JPanel transactionsPanel = new JPanel();
  JPanel actionsPanel = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  FlowLayout flowLayout2 = new FlowLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  Border border1;
  TitledBorder titledBorder1;
  JButton voidButton = new JButton();
  JButton captureButton = new JButton();
  JButton reprintButton = new JButton();
  JButton closeButton = new JButton();
  JButton searchButton = new JButton();
  JLabel typeLabel = new JLabel();
  /**
   * Item order matters: loadData maps each index to a command string, so inserting or reordering
   * items here needs the same change in its switch.
   */
  JComboBox typeComboBox = new JComboBox(new String[] {"All", "Auth Only", "Capture", "Check", "Credit", "Post Auth", "Sale", "Void" } );
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Built in jbInit. loadData and every row-based handler use it, so jbInit must run before
   * either.
   */
  CXTable jTable = null;
       
  Object[][] params;
  Object[][] data;

  /**
   * Left null until loadData has read the database; the Void, Capture and Reprint handlers return
   * early while it is still null.
   */
  ArrayList transList;
  /**
   * One entry per table row, in the same order as the rows, so jTable.getSelectedRow() can be used
   * directly as an index here.
   */
  ArrayList<TalviLinTransaction> filteredList;

  public TransactionHistory(USA_ePay_Charge parent) {
    super("Transaction History", true, true, true, true);
    this.parent = parent;
    try {
      jbInit();
      // pack resizes the frame to the panels' preferred sizes, so it replaces the size set in
      // jbInit.
      this.pack();
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    // Runs after jbInit because it fills jTable, which jbInit creates.
    loadData();
    
  }

  private void jbInit() throws Exception {
    // One entry per table column, in the same order as the values that loadData passes to addRow.
    params = new Object[][]{
        {   "Txn Type", new String(), "false", "50" },
        {   "Card Holder", new String(), "false", "120" },
        {   "CC No.", new String(), "false", "100" },
        {   "Amount", new String(), "false", "50" },
        {   "Results", new String(), "false", "150" },
        {   "Time", new String(), "false", "80" },
        {   "Ref No.", new String(), "false", "80" },
        {   "User", new String(), "false", "80" }
    };
    data = new Object[][]{}; 
    jTable = new CXTable(data, params);
    // Single selection, so each action handler works on exactly one selected row.
    jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.setSize(800, 300);
    this.setLocation(100, 100);
    border1 = BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151));
    titledBorder1 = new TitledBorder(border1,"Transaction HIstory");
    this.getContentPane().setLayout(borderLayout1);
    actionsPanel.setLayout(flowLayout1);
    voidButton.setText("Void");
    voidButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        voidButton_actionPerformed(e);
      }
    });
    captureButton.setText("Capture");
    captureButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        captureButton_actionPerformed(e);
      }
    });
    reprintButton.setText("Reprint");
    reprintButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        reprintButton_actionPerformed(e);
      }
    });
    closeButton.setText("Close");
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeButton_actionPerformed(e);
      }
    });
    filterPanel.setLayout(flowLayout2);
    typeLabel.setText("Transaction Type:");
    transactionsPanel.setLayout(borderLayout2);
    transactionsPanel.setBorder(titledBorder1);
    transactionsPanel.setPreferredSize(new Dimension(800, 250));
    filterPanel.setPreferredSize(new Dimension(800, 29));
    actionsPanel.setPreferredSize(new Dimension(800, 33));
    typeComboBox.setPreferredSize(new Dimension(100, 19));
    typeComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        typeComboBox_actionPerformed(e);
      }
    });
    searchButton.setText("Refresh");
    searchButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        searchButton_actionPerformed(e);
      }
    });
    this.getContentPane().add(filterPanel, BorderLayout.NORTH);
    filterPanel.add(typeLabel, null);
    this.getContentPane().add(transactionsPanel, BorderLayout.CENTER);
    this.getContentPane().add(actionsPanel, BorderLayout.SOUTH);
    actionsPanel.add(voidButton, null);
    actionsPanel.add(captureButton, null);
    actionsPanel.add(reprintButton, null);
    actionsPanel.add(closeButton, null);
    filterPanel.add(typeComboBox, null);
    filterPanel.add(searchButton, null);
    transactionsPanel.add(jScrollPane1,  BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTable, null);
  }
  
  public void loadData() {
    try {
      // Permission is checked again on every reload, so the button tracks the current login each
      // time the list is refreshed.
      voidButton.setEnabled(Login.isActionPermitted("void"));
      int type = typeComboBox.getSelectedIndex();
      String command = "";
      // Turns the combo index into the stored command name. For example, index 5 ("Post Auth")
      // gives "postauth", and index 0 ("All") keeps the empty string, which matches every row.
      switch(type) {
        case 0:
          command = "";
          break;
        case 1:
          command = "authonly";
          break;
        case 2:
          command = "capture";
          break;
        case 3:
          command = "check";
          break;
        case 4:
          command = "credit";
          break;
        case 5:
          command = "postauth";
          break;
        case 6:
          command = "sale";
          break;
        case 7:
          command = "void";
          break;
      }
      
      // Clears the old rows first, so a refresh replaces the table instead of adding to it.
      jTable.clearTableData();
      // The database is read from disk on every reload and is keyed by the install key.
      TransactionDatabase db = TransactionHistoryManager.loadTransactionDatabase(Login.getInstallKey());
      transList = db.getAllTransactions();
      filteredList = new ArrayList<TalviLinTransaction>();
      for(int i =0;i<transList.size();i++) {
        TalviLinTransaction tn = (TalviLinTransaction) transList.get(i);
        if(command.equals("") || command.equals(tn.command)) {
          String result = tn.getResult();
          // Any result other than "Approved" has the error text added after " - ".
          if(tn.getResult() != null &&  !tn.getResult().equals("Approved")) {
            result += " - " + tn.getError();
          }
          
          // A transaction with no time shows an empty date cell.
          String date = tn.transactionTime == null?"":DbDate.getFormattedDate(tn.transactionTime, new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"));
          
          // Accounts of type "user" see only rows whose username matches their own; every other
          // account type sees all rows.
          if(Login.userType.equals("user") && !Login.getUser().equals(tn.username)) {
            //Skip, since a user can only view his own transactions.
          } else {
            String cardNo = tn.card;
            try {
              // Drops the first character of the stored masked number, e.g. "4############1111"
              // becomes "############1111". If the card is null or empty the call throws and the
              // stored value is kept.
              cardNo = tn.card.substring(1);
            } catch(Exception ex) {
              cardNo = tn.card;
            }
            // Added in the same step as the table row, which keeps filteredList and the table in
            // the same order.
            filteredList.add(tn);
            jTable.addRow(new Object[] { tn.command, tn.cardholder, cardNo, NumberType.priceRenderer("" + tn.amount), result, date, tn.getRefNum(),tn.username });
          }
        }
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void typeComboBox_actionPerformed(ActionEvent e) {
    this.loadData();
  }

  void searchButton_actionPerformed(ActionEvent e) {
    this.loadData();
  }

  void voidButton_actionPerformed(ActionEvent e) {
    try {
      if(transList == null) return;
      
      // The selected row index picks the matching transaction from filteredList.
      TalviLinTransaction tn = filteredList.get(jTable.getSelectedRow());
      // With a null layout the desktop places the added frame by the frame's own bounds.
      USA_ePay_Charge.theDesktop.setLayout(null);
      VoidInternalFrame voidFrame = new VoidInternalFrame(); 
      USA_ePay_Charge.theDesktop.add(voidFrame);
      voidFrame.setVoidItems(tn);
      voidFrame.setVisible(true);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void captureButton_actionPerformed(ActionEvent e) {
    try {
      if(transList == null) return;
      
      // Same steps as Void, but the selected transaction is passed to a capture frame.
      TalviLinTransaction tn = filteredList.get(jTable.getSelectedRow());
      USA_ePay_Charge.theDesktop.setLayout(null);
      CaptureInternalFrame captureFrame = new CaptureInternalFrame(); 
      USA_ePay_Charge.theDesktop.add(captureFrame);
      captureFrame.setCaptureItems(tn);
      captureFrame.setVisible(true);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void reprintButton_actionPerformed(ActionEvent e) {
    try {
      if(transList == null) return;
      
      // Reprint shows the invoice dialog for the selected transaction.
      TalviLinTransaction tn = filteredList.get(jTable.getSelectedRow());
      InvoiceDialog dl = new InvoiceDialog(tn);
      dl.show();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void closeButton_actionPerformed(ActionEvent e) {
    this.dispose();
  }
}
