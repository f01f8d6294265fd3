/*
 * Builds the "New Sale" internal frame: a title row above a tabbed pane with a card-swipe sale
 * tab, a manual-entry sale tab and a transaction-status tab. The two SalePanel instances and the
 * result panel each receive this frame, and the frame implements the transaction callbacks. Those
 * callbacks switch which tabs are enabled and, when a transaction finishes, fill the status tab
 * and select it. Tab indices 0, 1 and 2 are fixed by the order the tabs are added in jbInit, and
 * every enable and select call depends on that order. Closing the frame or switching to the manual
 * tab calls stopReading on the swipe panel.
 */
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

public class SaleInternalFrame extends JInternalFrame implements TransactionInterface
{
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel mainPanel = new JPanel();
    JPanel topPanel = new JPanel();
    JLabel newSaleLogoLabel = new JLabel();
    JLabel newSaleTitleLabel = new JLabel();

    Border bevelBorder;
    Border thinRedBorder, thickRedBorder;

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    FlowLayout flowLayout1 = new FlowLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    JTabbedPane jTabbedPane1 = new JTabbedPane();

    /**
     * Both sale panels are built as fields, before the constructor body runs, so jbInit only lays
     * them out; the boolean argument is the only difference between the swipe instance (true) and
     * the manual instance (false).
     */
    SalePanel salesPanel = new SalePanel(this,true);
    SalePanel manualPanel = new SalePanel(this,false);
    TransactionResultPanel resultsPanel = new TransactionResultPanel(TransactionType.SALES, this);

    public SaleInternalFrame()
    {
        // JInternalFrame arguments are title, resizable, closable, maximizable, iconifiable, so
        // the frame can be closed and iconified but not resized or maximized; the empty title is
        // replaced in jbInit.
        super("", false, true, false, true);
        try
        {
            // pack runs after jbInit so the preferred size comes from the populated components;
            // any exception is only printed, leaving a partly built frame.
            jbInit();
            this.pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    void jbInit() throws Exception
    {

        // Only internalFrameClosed does anything, stopping the swipe panel's reader once the frame
        // is closed; the other listener methods are required by the interface.
        this.addInternalFrameListener(
            new InternalFrameListener(){
                public void internalFrameClosed(InternalFrameEvent e)
                {
                    //Disconnect card reader
                    salesPanel.stopReading();
                }

                public void internalFrameActivated(InternalFrameEvent event) {
                }

                public void internalFrameClosing(InternalFrameEvent event) {
                }

                public void internalFrameDeactivated(InternalFrameEvent event) {
                }

                public void internalFrameDeiconified(InternalFrameEvent event) {
                }

                public void internalFrameIconified(InternalFrameEvent event) {
                }

                public void internalFrameOpened(InternalFrameEvent event) {
                }
            }
        );

        newSaleLogoLabel.setIcon(new ImageIcon(getClass().getResource("/talvilin/images/ac0041-32.gif")));
        bevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white,
                                                      Color.white,
                                                      new Color(115, 114, 105),
                                                      new Color(165, 163, 151));
        thinRedBorder = BorderFactory.createLineBorder(Color.red,2);
        thickRedBorder = BorderFactory.createLineBorder(Color.red,4);

        this.getContentPane().setLayout(borderLayout1);
        mainPanel.setLayout(borderLayout2);

        newSaleTitleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18));
        newSaleTitleLabel.setForeground(Color.darkGray);
        newSaleTitleLabel.setHorizontalAlignment(SwingConstants.LEADING);
        newSaleTitleLabel.setText("New Sale");

        this.setTitle("New Sale");
        topPanel.setForeground(Color.darkGray);
        topPanel.setMaximumSize(new Dimension(32767, 32767));
        topPanel.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);


        manualPanel.setLayout(gridBagLayout1);
        jTabbedPane1.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
        jTabbedPane1.setForeground(Color.darkGray);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(topPanel, BorderLayout.NORTH);
        topPanel.add(newSaleLogoLabel, null);
        topPanel.add(newSaleTitleLabel, null);
        mainPanel.add(jTabbedPane1, BorderLayout.CENTER);
        // The add order fixes the indices used by the tab listener and every setEnabledAt and
        // setSelectedIndex call: 0 swipe, 1 manual, 2 status.
        jTabbedPane1.add(salesPanel,"Swipe Card");
        jTabbedPane1.add(manualPanel,"Manual Entry");
        jTabbedPane1.add(resultsPanel,"Transaction Status");

        jTabbedPane1.addChangeListener(
            new ChangeListener()
        {
                public void stateChanged(ChangeEvent e)
                {
                    //disable reader
                    switch (jTabbedPane1.getSelectedIndex())
                    {
                        case 0: {
                            break;
                        }
                        case 1: {
                            salesPanel.stopReading();
                            break;
                        }
                    }

                }
        });
        // Must run after the three tabs are added, since setEnabledAt with an index that has no
        // tab throws.
        newTransaction();
    }

    /**
     * Locks out the swipe tab while a manual transaction is in progress and enables the status
     * tab.
     */
    public void manualTransaction()
    {
        jTabbedPane1.setEnabledAt(0,false);
        jTabbedPane1.setEnabledAt(1,true);
        jTabbedPane1.setEnabledAt(2,true);

    }
    /**
     * Mirror of manualTransaction for the swipe path, which also re-enables the swipe panel's
     * reset button.
     */
    public void swipeTransaction()
    {
        jTabbedPane1.setEnabledAt(0,true);
        jTabbedPane1.setEnabledAt(1,false);
        jTabbedPane1.setEnabledAt(2,true);
        salesPanel.resetButton.setEnabled(true);

    }
    /**
     * Initial state: both entry tabs usable, status tab disabled until a result arrives.
     */
    public void newTransaction()
    {
        jTabbedPane1.setEnabledAt(0,true);
        jTabbedPane1.setEnabledAt(1,true);
        jTabbedPane1.setEnabledAt(2,false);
    }

    public void transactionCompletedSuccessfully(TalviLinTransaction tran)
    {
        // Passes true so the status panel shows the transaction as successful, then selects tab 2
        // to show it.
        resultsPanel.setTransactionResults(tran,true);
        jTabbedPane1.setSelectedIndex(2);
    }


    public void transactionException(Exception ex)
    {
        // Shows the exception message in a modal error dialog, then restores the newTransaction
        // tab state so the user can start again.
        JOptionPane.showMessageDialog(this, "Error occured:"+ex.getMessage(), "Transaction Error", JOptionPane.ERROR_MESSAGE);
        jTabbedPane1.setEnabledAt(0,true);
        jTabbedPane1.setEnabledAt(1,true);
        jTabbedPane1.setEnabledAt(2,false);
    }

    public void transactionCompletedWithErrors(TalviLinTransaction tran)
    {
        // Same flow as the success callback, but passes false to the status panel.
        resultsPanel.setTransactionResults(tran,false);
        jTabbedPane1.setSelectedIndex(2);
    }

    /**
     * Clears both sale panels, restores the initial tab state and selects the swipe tab, leaving
     * the frame ready for another sale.
     */
    public void close()
    {
        salesPanel.reset();
        manualPanel.reset();
        newTransaction();
        jTabbedPane1.setSelectedIndex(0);
    }



    //Run this as a test app
    public static void main(String[] args)
    {

        try {
            // If this look and feel class is unavailable, the exception is printed and the default
            // look and feel stays in effect.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {System.out.println(e); }

            new SaleInternalFrame().show();
    }
}
