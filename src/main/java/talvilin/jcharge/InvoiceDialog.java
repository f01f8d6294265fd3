/*
 * Builds an invoice window for one finished transaction. The constructor settles the transaction
 * type, and jbInit lays out a read-only HTML pane with Print and Close buttons, then calls
 * generateInvoice. generateInvoice assembles XML from per-user company preferences and the
 * transaction fields and turns it into HTML through an XSL template. Print sends a receipt to an
 * SC30 serial printer on its own thread, to a Star printer, or to the page printer through
 * DocumentRenderer, depending on the stored printer type. The serial printer reports back through
 * the SerialPrinterNotification callbacks, which re-enable the Print button.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import talvilin.bluetooth.SerialPrinter;
import talvilin.bluetooth.SerialPrinterNotification;
import talvilin.print.DocumentRenderer;
import talvilin.print.JComponentPage;
import talvilin.util.DbDate;
import talvilin.util.NumberType;
import talvilin.util.XSLTUtil;

public class InvoiceDialog extends JFrame implements SerialPrinterNotification{
	/**
	 * Last four card digits shown on the invoice; stays empty when the card number has four or
	 * fewer characters.
	 */
	String last4 = "";
    String transTypeStr = "";
    String cardType = "";
    Thread writeThread;
    SerialPrinter serialPrinter;
    PrinterReceipt receipt;
    TalviLinTransaction finalTrans;
    JPanel invoicePanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel buttonPanel = new JPanel();
    JButton printButton = new JButton();
    JButton closeButton = new JButton();
    JScrollPane jScrollPane1 = new JScrollPane();
    JEditorPane jEditorPane = new JEditorPane();
    JComponentPage page;
    /**
     * System-wide preference node read in generateInvoice; company keys there are prefixed with
     * the logged-in user's name.
     */
    Preferences prefs;

    /**
     * Holds a TransactionType constant; it picks the invoice label and is passed on to the receipt
     * printers.
     */
    int transType;

    /**
     * Takes the type directly. The fields must be set before jbInit, because jbInit ends by
     * generating the invoice from them. A failure in jbInit is only printed, which can leave a
     * partly built window.
     */
    public InvoiceDialog(TalviLinTransaction finalTrans, int transactionType) {
        super("Invoice");
        this.transType = transactionType;
        this.finalTrans=finalTrans;
        prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Derives the type from the transaction's command string; a command matching none of these
     * leaves transType at its default of 0.
     */
    public InvoiceDialog(TalviLinTransaction finalTrans) {
        super("Invoice");
        String command = finalTrans.command;
        if(command.equals("authonly")){
        	transType = TransactionType.AUTH;
        }else if(command.equals("capture")){
        	transType = TransactionType.CAPTURE;
        }else if(command.equals("check")){
        	transType = TransactionType.CHECK;
        }else if(command.equals("credit")){
        	transType = TransactionType.CREDIT;
        }else if(command.equals("postauth")){
        	transType = TransactionType.POSTAUTH;
        }else if(command.equals("sale")){
        	transType = TransactionType.SALES;
        }else if(command.equals("void")){
        	transType = TransactionType.VOID;
        }
        this.finalTrans=finalTrans;
        prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the scrolling HTML pane above a bar holding Print and Close and packs the frame. It
     * fills the pane last, once the layout exists.
     */
    private void jbInit() throws Exception {
    	invoicePanel.setLayout(borderLayout1);
        setLocation(100, 100);
        printButton.setPreferredSize(new Dimension(75, 40));
        printButton.setText("Print");
        this.printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                print();
            }
        });
        closeButton.setPreferredSize(new Dimension(75, 40));
        closeButton.setText("Close");
        this.closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        invoicePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.
                MAX_VALUE));
        invoicePanel.setMinimumSize(new Dimension(650, 300));
        invoicePanel.setPreferredSize(new Dimension(650, 300));
        invoicePanel.setToolTipText("");
        jEditorPane.setEditable(false);
        jEditorPane.setContentType("text/html");
        this.getContentPane().add(invoicePanel);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(printButton, null);
        buttonPanel.add(closeButton, null);
        invoicePanel.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jEditorPane, null);
        pack();
        generateInvoice();
    }

    private void generateInvoice() {

        try {
        	// Maps the type to the label written into the type element; a value matching no case
        	// leaves the label empty.
        	switch (transType) {
            case TransactionType.SALES:
                transTypeStr="Sale";
                break;
            case TransactionType.CREDIT:
            	transTypeStr="Credit";
                break;
            case TransactionType.AUTH:
            	transTypeStr="Authorization";
                break;
            case TransactionType.POSTAUTH:
            	transTypeStr="Post Authorization";
                break;
            case TransactionType.CHECK:
            	transTypeStr="Check";
                break;
            case TransactionType.CAPTURE:
            	transTypeStr="Capture";
                break;
            case TransactionType.VOID:
            	transTypeStr="Void";
                break;
            }
        	String username = Login.getUser();
			// The stylesheet name is the login's template name plus ".xsl", e.g. template "basic"
			// becomes "basic.xsl".
			String xslt = Login.getTemplateName() + ".xsl";
            String xml = "<?xml version='1.0' encoding='UTF-8'?>";
            xml += "<invoice>";

            xml += "  <companyInfo>";
            //COMPANY INFO
            if(Boolean.valueOf(prefs.get(username+"_display_companyName", "false"))){
            	xml += "  <companyName><![CDATA["+prefs.get(username+"_companyName","")+"]]></companyName>";
            }
            if(Boolean.valueOf(prefs.get(username + "_display_address", "false"))){
            	xml += "  <address>";
            	xml += "    <address1><![CDATA["+prefs.get(username+"_address1", "")+"]]></address1>";
            	if(!Boolean.valueOf(prefs.get(username+"_address2", "").equals(""))){
            		xml += "    <address2><![CDATA["+prefs.get(username+"_address2", "")+"]]></address2>";
            	}
            	xml += "    <city><![CDATA["+prefs.get(username+"_city", "")+"]]></city>";
            	xml += "    <state><![CDATA["+prefs.get(username+"_state", "")+"]]></state>";
            	xml += "    <zip><![CDATA["+prefs.get(username+"_zip", "")+"]]></zip>";
            	xml += "  </address>";
            }
            if(Boolean.valueOf(prefs.get(username+"_display_phone", "false"))){
            	xml += "  <phone><![CDATA["+prefs.get(username+"_phone", "")+"]]></phone>";
            }
            if(Boolean.valueOf(prefs.get(username+"_display_fax", "false"))){
            	xml += "  <fax><![CDATA["+prefs.get(username+"_fax", "")+"]]></fax>";
            }
            if(Boolean.valueOf(prefs.get(username+"_display_email", "false"))){
            	xml += "  <email><![CDATA["+prefs.get(username+"_email", "")+"]]></email>";
            }
            if(Boolean.valueOf(prefs.get(username+"_display_website", "false"))){
            	xml += "  <website><![CDATA["+prefs.get(username+"_website", "")+"]]></website>";
            }
            if(Boolean.valueOf(prefs.get(username+"_display_logo", "false"))){
            	xml += "  <logo><![CDATA["+prefs.get(username+"_logo", "")+"]]></logo>";
            }
            xml += "  </companyInfo>";

            xml += "  <transaction>";
            //TRANS INFO
            String auth = finalTrans.getAuthCode();
            String ref = finalTrans.getRefNum();
            // A missing or empty authorization code or reference number appears as "--" in both
            // the results and info sections.
            if (auth == null || auth.equals("")) {
                auth = "--";
            }
            if (ref == null || ref.equals("")) {
                ref = "--";
            }
            xml +=  "    <results>";
            xml +=	"      <authCode><![CDATA["+auth+"]]></authCode>";
            xml +=	"      <refrenceNumber><![CDATA["+ref+"]]></refrenceNumber>";
            xml +=	"      <avsResults><![CDATA["+finalTrans.getAvsResult()+"]]></avsResults>";
            xml +=	"      <cvv2Results><![CDATA["+finalTrans.getCvv2Result()+"]]></cvv2Results>";
            xml +=	"      <result><![CDATA["+finalTrans.getResult()+"]]></result>";
            xml +=	"      <resultCode><![CDATA["+finalTrans.getResultCode()+"]]></resultCode>";
            xml +=	"    </results>";
            // Sets the card to empty so the length check here and the prefix tests below never run
            // on null.
            if(finalTrans.card == null){
            	finalTrans.card = "";
            }
            // Example: "4111111111111111" gives last4 "1111", which is written as the masked value
            // "****************1111".
            if (finalTrans.card.length() > 4) {
                last4 = finalTrans.card.substring(finalTrans.card.length() - 4,
                        finalTrans.card.length());
            }

            xml += "    <info>";
            xml += "      <name><![CDATA["+finalTrans.cardholder+"]]></name>";
            xml += "      <amount><![CDATA["+NumberType.priceRenderer(finalTrans.amount.doubleValue())+"]]></amount>";
            // Tax is written only when both the user's display_tax flag and the display_add flag
            // read from USA_ePay_Charge.prefs are "true"; a null tax is shown as "$0.00".
            if(Boolean.valueOf(prefs.get(username+"_display_tax", "false")) && Boolean.valueOf(USA_ePay_Charge.prefs.get(Login.getUser()+"_display_add",
				"false"))){
            	xml += "      <tax><![CDATA["+(finalTrans.tax==null?"$0.00":NumberType.priceRenderer(finalTrans.tax.doubleValue()))+"]]></tax>";
            }
            if(Boolean.valueOf(prefs.get(username+"_display_tip", "false"))){
            	xml += "      <tip><![CDATA["+(finalTrans.tip==null?"$0.00":NumberType.priceRenderer(finalTrans.tip.doubleValue()))+"]]></tip>";
            }
            xml += "      <invoice><![CDATA["+finalTrans.invoice+"]]></invoice>";
            xml += "      <date><![CDATA["+DbDate.getCurrentDate("MMM dd, yyyy")+"]]></date>";
            xml += "      <auth><![CDATA["+auth+"]]></auth>";
            xml += "      <rfnbr><![CDATA["+ref+"]]></rfnbr>";
            xml += "      <cardNo><![CDATA[****************"+last4+"]]></cardNo>";
            xml += "      <type><![CDATA["+transTypeStr+"]]></type>";
            if(finalTrans.card == null){
            	finalTrans.card = "";
            }
            // Card type comes from the first digit only: 4 is Visa, 5 Master Card, 3 American
            // Express, 6 Discover; any other start leaves cardType empty.
            if(finalTrans.card.startsWith("4")){
            	cardType = "Visa";
            }else if(finalTrans.card.startsWith("5")){
            	cardType = "Master Card";
            }else if(finalTrans.card.startsWith("3")){
            	cardType = "American Express";
            }else if(finalTrans.card.startsWith("6")){
            	cardType = "Discover";
            }
            xml += "      <cardType><![CDATA["+cardType+"]]></cardType>";
            // The shipping block is added when either the first name or the company is set; the
            // remaining fields are copied as they are.
            if(finalTrans.shipfname!=null || finalTrans.shipcompany!=null){
            	xml += "      <shipping>";
            	xml += "        <shipcompany><![CDATA["+finalTrans.shipcompany+"]]></shipcompany>";
                xml += "        <shipfname><![CDATA["+finalTrans.shipfname+"]]></shipfname>";
                xml += "        <shiplname><![CDATA["+finalTrans.shiplname+"]]></shiplname>";
                xml += "        <shipphone><![CDATA["+finalTrans.shipphone+"]]></shipphone>";
                xml += "        <shipstreet><![CDATA["+finalTrans.shipstreet+"]]></shipstreet>";
                xml += "        <shipstreet2><![CDATA["+finalTrans.shipstreet2+"]]></shipstreet2>";
                xml += "        <shipcity><![CDATA["+finalTrans.shipcity+"]]></shipcity>";
                xml += "        <shipstate><![CDATA["+finalTrans.shipstate+"]]></shipstate>";
                xml += "        <shipzip><![CDATA["+finalTrans.shipzip+"]]></shipzip>";
                xml += "        <shipcountry><![CDATA["+finalTrans.shipcountry+"]]></shipcountry>";
                xml += "      </shipping>";
            }
            // The billing block follows the same rule, keyed on the billing first name or company.
            if(finalTrans.billfname!=null || finalTrans.billcompany!= null){
            	xml += "      <billing>";
            	xml += "        <billcompany><![CDATA["+finalTrans.billcompany+"]]></billcompany>";
                xml += "        <billfname><![CDATA["+finalTrans.billfname+"]]></billfname>";
                xml += "        <billlname><![CDATA["+finalTrans.billlname+"]]></billlname>";
                xml += "        <billphone><![CDATA["+finalTrans.billphone+"]]></billphone>";
                xml += "        <billstreet><![CDATA["+finalTrans.billstreet+"]]></billstreet>";
                xml += "        <billstreet2><![CDATA["+finalTrans.billstreet2+"]]></billstreet2>";
                xml += "        <billcity><![CDATA["+finalTrans.billcity+"]]></billcity>";
                xml += "        <billstate><![CDATA["+finalTrans.billstate+"]]></billstate>";
                xml += "        <billzip><![CDATA["+finalTrans.billzip+"]]></billzip>";
                xml += "        <billcountry><![CDATA["+finalTrans.billcountry+"]]></billcountry>";
                xml += "      </billing>";
            }
            xml += "    </info>";

            //END TRANS INFO
            xml += "  </transaction>";


            xml += "</invoice>";

            // Converts the XML with the chosen stylesheet and shows the resulting markup in the
            // read-only HTML pane.
            String invoiceHTML = XSLTUtil.transformToXhtml(xml, xslt);
            jEditorPane.setText(invoiceHTML);
        } catch (Exception ex) {
            // Any failure while building or transforming is printed and shown in an error dialog,
            // and the pane keeps its earlier content.
            System.out.println("Exception while generating invoice");
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Exception while generating invoice: " + ex, "Warning", JOptionPane.ERROR_MESSAGE);
        }
    }

    void print() {
		// The printer type defaults to NO_PRINTER, which falls through to the page-printing branch
		// at the end.
		String PRINTER_TYPE = USA_ePay_Charge.prefs.get("printerType", USA_ePay_Charge.NO_PRINTER);
		if(PRINTER_TYPE.equals(USA_ePay_Charge.W_EPAY_SC30_PRINTER)){
		    receipt = new PrinterReceipt(finalTrans, transType);
			// The SC30 job runs on its own thread. A copy is sent only when its flag is true
			// (merchant defaults to true, customer to false); otherwise null is passed for it.
			// Print stays disabled until a callback comes back.
			new SerialPrinter(this,
					Boolean.valueOf(USA_ePay_Charge.prefs.get("printMerchantCopy", "true")).booleanValue() ? receipt.generateReceipt(PrinterReceipt.MERCHANT_RECEIPT).getBytes() : null,
					Boolean.valueOf(USA_ePay_Charge.prefs.get("printCustomerCopy", "false")).booleanValue() ? receipt.generateReceipt(PrinterReceipt.CUSTOMER_RECEIPT).getBytes() : null
			).start();
			//Disable button for better "Printer in use indication" during print job
			printButton.setEnabled(false);
		}else if(!PRINTER_TYPE.equals(USA_ePay_Charge.NO_PRINTER) && !PRINTER_TYPE.equals(USA_ePay_Charge.SERIAL_PRINTER)){
			// Other printer types also reach this branch, but only the Star type prints. Each
			// requested copy prints in turn before the button is re-enabled.
			if(PRINTER_TYPE.equals(USA_ePay_Charge.STAR_TSP100_PRINTER)){
				if(Boolean.valueOf(USA_ePay_Charge.prefs.get("printMerchantCopy", "true"))){
	        		new StarPrinter(this).printReceipt(this.finalTrans, transType, StarPrinter.MERCHANT_RECEIPT);
	        	}
				if(Boolean.valueOf(USA_ePay_Charge.prefs.get("printCustomerCopy", "false"))){
					new StarPrinter(this).printReceipt(this.finalTrans, transType, StarPrinter.CUSTOMER_RECEIPT);
	        	}
				printButton.setEnabled(true);
			}
		}else{
			try {
			    // The no-printer and serial types print the rendered editor pane through
			    // DocumentRenderer; errors go to errorWhilePrinting, which also re-enables the
			    // button.
			    DocumentRenderer doc = new DocumentRenderer();
			    doc.print(jEditorPane);
			} catch (Exception ex) {
				System.out.println("Error: " + ex.toString());
				errorWhilePrinting("Error: " + ex.toString());
			}
			printButton.setEnabled(true);
		}
    }

	/**
	 * Success callback from SerialPrinter; it re-enables Print, which print disabled for the SC30
	 * job.
	 */
	public void printJobSuccessful(){
		printButton.setEnabled(true);
	}

	/**
	 * Shows the error in a dialog with no parent window, then re-enables Print so the user can try
	 * again.
	 */
	public void errorWhilePrinting(String error){
		JOptionPane.showMessageDialog(null,
			    error,
			    "Warning",
			    JOptionPane.INFORMATION_MESSAGE);
		printButton.setEnabled(true);
	}

    /**
     * Disposes the frame and releases its window resources.
     */
    void close() {
        dispose();
    }

}
