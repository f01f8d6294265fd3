/*
 * Internal frame for voiding a transaction, with a manual-entry tab holding a VoidPanel and a
 * status tab holding a TransactionResultPanel of type VOID. VoidPanel calls back through
 * TransactionInterface. manualTransaction enables both tabs when a void is submitted, and the two
 * completion callbacks fill the result panel and switch to the status tab. transactionException
 * reports the error and returns to the entry-only state. setVoidItems passes an earlier
 * transaction to the panel to prefill its form.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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

public class VoidInternalFrame  extends JInternalFrame implements TransactionInterface {
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel mainPanel = new JPanel();
    JPanel topPanel = new JPanel();
    JLabel newSaleLogoLabel = new JLabel();
    JLabel newSaleTitleLabel = new JLabel();
    Border border1;
    Border border2;
    Border border3;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    FlowLayout flowLayout1 = new FlowLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    /**
     * Built with swipeMode false, so VoidPanel.process reports back through manualTransaction
     * rather than swipeTransaction.
     */
    VoidPanel manualPanel = new VoidPanel(this,false);
    TransactionResultPanel resultsPanel = new TransactionResultPanel(
            TransactionType.VOID, this);

    public VoidInternalFrame() {
        // The title is set later in jbInit; the frame is not resizable, is closable, is not
        // maximizable, and is iconifiable.
        super("", false,true, false, true);
        try {
            jbInit();
            pack();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setVoidItems(TalviLinTransaction tn){
        manualPanel.setVoidItems(tn);
    }


    void jbInit() throws Exception {
        newSaleLogoLabel.setIcon(new ImageIcon(getClass().getResource("/talvilin/images/ac0028-32.gif")));
        border1 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(115, 114, 105),new Color(165, 163, 151));
        border2 = BorderFactory.createLineBorder(Color.red,2);
        border3 = BorderFactory.createLineBorder(Color.red,4);
        this.getContentPane().setLayout(borderLayout1);
        mainPanel.setLayout(borderLayout2);
        newSaleTitleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18));
        newSaleTitleLabel.setForeground(Color.darkGray);
        newSaleTitleLabel.setHorizontalAlignment(SwingConstants.LEADING);
        newSaleTitleLabel.setText("Void");
        setTitle("Void");
        topPanel.setForeground(Color.darkGray);
        topPanel.setMaximumSize(new Dimension(32767, 32767));
        topPanel.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        manualPanel.setLayout(gridBagLayout1);
        jTabbedPane1.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        jTabbedPane1.setForeground(Color.darkGray);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(topPanel, BorderLayout.NORTH);
        topPanel.add(newSaleLogoLabel, null);
        topPanel.add(newSaleTitleLabel, null);
        mainPanel.add(jTabbedPane1, BorderLayout.CENTER);
        jTabbedPane1.add(manualPanel, "Manual Entry");
        jTabbedPane1.add(resultsPanel, "Transaction Status");
        // Must run after both tabs are added, since setEnabledAt(1, ...) needs tab index 1 to
        // exist. It starts the frame with the status tab disabled.
        newTransaction();
    }


    public void manualTransaction() {
        jTabbedPane1.setEnabledAt(0, true);
        jTabbedPane1.setEnabledAt(1, true);
    }

    /**
     * Has no body, because this frame's VoidPanel is created with swipe mode off.
     */
    public void swipeTransaction() {
    }

    public void newTransaction() {
        jTabbedPane1.setEnabledAt(0, true);
        jTabbedPane1.setEnabledAt(1, false);


    }

    /**
     * Called from the worker thread that VoidPanel.process starts. The result panel is filled
     * before the status tab is selected, so the tab opens showing this transaction.
     */
    public void transactionCompletedSuccessfully(final TalviLinTransaction tran) {
        resultsPanel.setTransactionResults(tran, true);
        jTabbedPane1.setSelectedIndex(1);
    }

    /**
     * Puts the tabs back to the newTransaction state so the entry form can be submitted again.
     */
    public void transactionException(final Exception ex){
        JOptionPane.showMessageDialog(this,"Error occured:"+ex.getMessage(),"Transaction Error",JOptionPane.ERROR_MESSAGE);
        jTabbedPane1.setEnabledAt(0, true);
        jTabbedPane1.setEnabledAt(1, false);
    }

    public void transactionCompletedWithErrors(final TalviLinTransaction tran){
        resultsPanel.setTransactionResults(tran, false);
        jTabbedPane1.setSelectedIndex(1);
    }

    /**
     * Hides the frame instead of disposing it.
     */
    public void close(){
        this.setVisible(false);
    }

    public static void main(String[] args){
        try {
            // A failure to set the look and feel is printed, and the frame still opens with the
            // default one.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

        } catch (Exception e){

            System.out.println(e);
        }
        new VoidInternalFrame().show();
    }
}
