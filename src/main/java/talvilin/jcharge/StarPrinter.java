/*
 * Prints one card transaction receipt on a Star TSP100 receipt printer through the JavaPOS
 * POSPrinter API. printReceipt points JavaPOS at a jpos.xml in the working directory, then opens,
 * claims and enables the named device. Unless the cover is open or the paper is out, it buffers
 * the whole receipt inside a print transaction and flushes it at the end. The receipt holds a
 * merchant header taken from per-user preferences, date, time, card and total lines, a signature
 * block, a copy title, an optional barcode and a cut. This object also handles the printer's error
 * and output-complete events, and the device is closed in a finally block.
 */
package talvilin.jcharge;

import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;

import talvilin.bluetooth.SerialPrinterNotification;
import talvilin.util.DbDate;
import talvilin.util.NumberType;

/**
 * Registered as both listeners on each printer it opens, so the service calls the two handlers
 * below while output is running.
 */
public class StarPrinter implements OutputCompleteListener, ErrorListener
{
    /**
     * Values for printReceipt's type argument; each one picks the copy title printed above the barcode,
     * and any other value prints no title.
     */
    public static final int EXTRA_COPY = 0;
    public static final int MERCHANT_RECEIPT = 1;
    public static final int CUSTOMER_RECEIPT = 2;
    private final String MERCHANT_COPY_TITLE = "** MERCHANT COPY **";
    private final String CUSTOMER_COPY_TITLE = "** CUSTOMER COPY **";
    private final String EXTRA_COPY_TITLE = "**** EXTRA COPY ****";
   
    private SerialPrinterNotification listener;
    /**
     * System-root preferences node shared with the rest of the application; header fields are read
     * from it under keys prefixed with the current user name.
     */
    private Preferences prefs;
    /**
     * Overwritten by every printReceipt call, so it only ever holds the most recent receipt's
     * transaction.
     */
    TalviLinTransaction finalTrans;
    int transactionType;
    /**
     * Not reset between calls: a transactionType with no case in printReceipt's switch, such as 5,
     * prints whatever label the previous call left here.
     */
    String transTypeStr = "";
    
    public StarPrinter(SerialPrinterNotification l)
    {
        listener = l;
        prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
    }

    public void outputCompleteOccurred(OutputCompleteEvent evnt)
    {
        // Only logs; with async mode turned off in printReceipt, each print call already returns only
        // after its output is done or has failed.
        System.out.println("OutputCompleteEvent received: time = " + System.currentTimeMillis() +
                           " output id = " + evnt.getOutputID());
    }

    public void errorOccurred(ErrorEvent evnt)
    {
        System.out.println("ErrorEvent received: time = " + System.currentTimeMillis() +
                           " error code = " + evnt.getErrorCode() +
                           " error code extended = " + evnt.getErrorCodeExtended());

        try
        {
            // Waits one second before answering, so a printer that stays in error is retried about
            // once a second rather than in a tight loop.
            Thread.sleep(1000);
        }
        catch (Exception ex)
        {
        }

        // Asks the service to retry the failed output instead of clearing or raising it.
        evnt.setErrorResponse(JposConst.JPOS_ER_RETRY);
    }
    
    /**
     * Static and rewritten on every call, so it is shared by all instances.
     */
    public static String userDir;
    /**
     * Prints a receipt for the transaction that was just executed.
     * @see TalviLinTransaction
     */
    
    public void printReceipt(TalviLinTransaction tran, int transactionType, int type)
    {
    	userDir = System.getProperty("user.dir");
    	// Must be set before printer.open, which looks up the device name in this configuration
    	// file.
    	System.setProperty("jpos.config.populatorFile",userDir+java.io.File.separator+"jpos.xml");
    	
    	String username = Login.getUser();
    	
        finalTrans = tran;
        this.transactionType = transactionType;
        
        // ESC starts the UnifiedPOS escape sequences used below: "|cA" centers, "|bC" is bold,
        // "|4C" is double width and height, and "|100fP" cuts the paper.
        final String ESC = ((char)27)+"";
        final String LF = "\n";
        final String SPACES = "                                                                      ";

        POSPrinter printer = new POSPrinter();

        try
        {
        	// The same numbers decide later which totals lines appear; 0 to 4 and 6 get labels
        	// here.
        	switch (transactionType) {		        	
            case TransactionType.SALES:
            	transTypeStr = "Sale";
            	break;

            case TransactionType.CREDIT:
        		transTypeStr = "Credit";
            	break;

        	case TransactionType.AUTH:
        		transTypeStr = "Authorization";
        		break;
        		
        	case TransactionType.POSTAUTH:
        		transTypeStr = "Post Authorization";
        		break;
        		
        	case TransactionType.CHECK:
        		transTypeStr = "Check";
        		break;
        		
        	case TransactionType.VOID:
        		transTypeStr = "Void";
	    }
        
        String last4 = "";
		String cardType = "Unknown";
		
		// A null card becomes empty so the substring and startsWith calls below cannot fail. The
		// value is written back into the transaction.
		if(finalTrans.card==null){finalTrans.card="";}
        // Keeps the last four digits only for numbers longer than four characters, so
        // "4111111111111111" gives "1111" and a short or empty number prints just "xxxx".
        if(finalTrans.card.length() > 4){
       		last4 = finalTrans.card.substring(finalTrans.card.length()-4, finalTrans.card.length());
        }
            

            printer.addErrorListener(this);
            printer.addOutputCompleteListener(this);

            // The open can throw JposException when the device is missing or not registered; the
            // catch block below turns those messages into dialogs.
            printer.open("Star TSP100 Cutter (TSP143)_1");
            // Claims exclusive access with a 1 ms timeout, so a printer held by another
            // application fails at once instead of waiting.
            printer.claim(1);

            // Status queries and output only work after the device is enabled.
            printer.setDeviceEnabled(true);

            // Synchronous mode makes every print call block until done, so a failure surfaces as
            // an exception at the call that caused it.
            printer.setAsyncMode(false);

            /*
             * metric map mode
             */
            printer.setMapMode(POSPrinterConst.PTR_MM_METRIC);
            
            
            /*
             * check for status (cover open/no paper)
             */
            if (printer.getCoverOpen()) {
                // In this case and when the paper is out, nothing is printed and no dialog is
                // shown; the method only logs and then closes the printer.
                System.out.println("printer.getCoverOpen() == true");
            }
            else if (printer.getRecEmpty()) {
                System.out.println("printer.getRecEmpty() == true");
            }

            else {
                // Starts buffering: every printNormal, barcode and cut below is held by the
                // service until the PTR_TP_NORMAL call flushes them as one job.
                printer.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_TRANSACTION);

                printer.getCapRecBitmap();
                
                // Each header line is shown only when its flag preference reads "true" (case
                // ignored); a missing flag defaults to "false". For user "bob" this reads
                // "bob_display_companyName".
                if(Boolean.valueOf(prefs.get(username+"_display_companyName", "false")).booleanValue()) 
	        	{
                	printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + ESC + "|4C"+ prefs.get(username+"_companyName","")+LF);
	        	}
	        	if(Boolean.valueOf(prefs.get(username+"_display_address", "false")).booleanValue()) 
	        	{
	        		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + prefs.get(username+"_address1","")+LF);
	        		
	        		// The second address line is skipped when empty, so no blank line is printed
	        		// for it.
	        		if(!prefs.get(username+"_address2","").equals(""))
	        		{
	        			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + prefs.get(username+"_address2","")+LF);
	        		}
	        		// City, state and zip share one line separated by single spaces; missing
	        		// values print as empty strings.
	        		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + prefs.get(username+"_city","")+" "
		        			+ prefs.get(username+"_state","")+" "
		        			+ prefs.get(username+"_zip","")+LF);
	        	}
	        	if(Boolean.valueOf(prefs.get(username+"_display_phone", "false")).booleanValue()) 
	        	{
	        		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA"+ "Phone: "+ prefs.get(username+"_phone","")+LF);
	        	}
	        	if(Boolean.valueOf(prefs.get(username+"_display_fax", "false")).booleanValue()) 
	        	{
	        		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA"+ "Fax: "+ prefs.get(username+"_fax","")+LF);
	        	}
	        	if(Boolean.valueOf(prefs.get(username+"_display_email", "false")).booleanValue()) 
	        	{
	        		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + prefs.get(username+"_email","")+LF);
	        	}
	        	if(Boolean.valueOf(prefs.get(username+"_display_website", "false")).booleanValue()) 
	        	{
	        		// The three line feeds that separate the header from the body are printed only
	        		// when the website is shown.
	        		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|cA" + prefs.get(username+"_website","")+LF+LF+LF);
	        	}

	        	if(finalTrans.card==null){finalTrans.card="";}
				// Picks the brand from the first digit only: a number starting with "4" is Visa,
				// "5" Master Card, "3" American Express, "6" Discover. Anything else, including an
				// empty number, stays "Unknown".
				if(finalTrans.card.startsWith("4"))cardType = "Visa";
				else if(finalTrans.card.startsWith("5"))cardType = "Master Card";
				else if(finalTrans.card.startsWith("3"))cardType = "American Express";
				else if(finalTrans.card.startsWith("6"))cardType = "Discover";

				
	    		// Each bold label is printed without a line feed, so the value from the next call
	    		// lands on the same line. The padded labels line the values up in one column.
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|bC"+"  Date: ");
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, DbDate.getCurrentDate("MMM dd, yyyy")+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+"  Time: ");
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, DbDate.getTime()+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+"  Transaction Type: "+transTypeStr+LF+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+"  Card Type:       ");
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, cardType+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+"  Card #:          ");
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "xxxx"+last4+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+"  Auth Code:       ");
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, finalTrans.getAuthCode()+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+"  Reference #:     ");
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, finalTrans.getRefNum()+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+"  AVS Result Code: ");
		    	printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, finalTrans.getAvsResult()+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+"  CVV2 Result Code:");
		    	printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, finalTrans.getCvv2Result()+LF);
		    	// Sub-total appears for Sale, Credit, Authorization and Check, but not for Post
		    	// Authorization (3) or Void (6).
		    	if(transactionType == TransactionType.SALES || transactionType == TransactionType.AUTH || transactionType == TransactionType.CREDIT || transactionType == TransactionType.CHECK)
		    	{
		    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+"  Sub-Total:       ");
		    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, NumberType.priceRenderer((finalTrans.subTotal == null ? finalTrans.amount : finalTrans.subTotal).doubleValue())+LF);
		    	}
		    	if(transactionType == TransactionType.SALES || transactionType == TransactionType.AUTH || transactionType == TransactionType.CREDIT || transactionType == TransactionType.CHECK)
		    	{
		    		// The tax line is governed by the "_display_add" flag and read from
		    		// USA_ePay_Charge.prefs for Login.getUser(), not from this object's prefs and
		    		// username. A null tax prints "$0.00".
		    		if(Boolean.valueOf(USA_ePay_Charge.prefs.get(Login.getUser()+ "_display_add", "false")).booleanValue()== true)
					{	 
						printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|bC"+"  Tax:              "+((finalTrans.tax == null)? "$0.00" : NumberType.priceRenderer(finalTrans.tax.doubleValue()))+LF);
					}
		    	}
		    	// Tip is limited to Sale, Credit and Authorization, so a Check receipt never shows
		    	// it even when the flag is on.
		    	if(transactionType == TransactionType.SALES || transactionType == TransactionType.AUTH || transactionType == TransactionType.CREDIT)
		    	{
		    		if(Boolean.valueOf(USA_ePay_Charge.prefs.get(Login.getUser()+ "_display_tip", "false")).booleanValue()== true)
					{
						printer.printNormal(POSPrinterConst.PTR_S_RECEIPT,ESC+"|bC"+"  Tip:             ");
						printer.printNormal(POSPrinterConst.PTR_S_RECEIPT,((finalTrans.tip == null)? "$0.00" : NumberType.priceRenderer(finalTrans.tip.doubleValue()))+LF);
					}
		    	}
	    		// The amount line is printed for every type and is preceded by a blank line.
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, LF+ESC+"|bC"+"  Amount:          "+NumberType.priceRenderer(finalTrans.amount.doubleValue())+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "   "+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "  SIGNATURE _______________________\n"+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "  Name: " +finalTrans.cardholder+LF+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "  I agree to pay above total amount"+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "  according to card issuers agreement."+LF);
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "   "+LF);
	    		
	    		switch(type)
	    		{
	    		case EXTRA_COPY:
	    			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|cA"+EXTRA_COPY_TITLE+LF);
	    			break;
	    		case MERCHANT_RECEIPT:
	    			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|cA"+MERCHANT_COPY_TITLE+LF);
	    			break;
	    		case CUSTOMER_RECEIPT:
	    			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|cA"+CUSTOMER_COPY_TITLE+LF);
	    			break;
	    		}
	    		
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, LF);
	    	    
                // The barcode is printed only if the printer reports barcode support. In the
                // metric map mode set above, 1000 and 6000 mean 10 mm high and 60 mm wide.
                if (printer.getCapRecBarCode()) printer.printBarCode(POSPrinterConst.PTR_S_RECEIPT, "123456789012", 108, 1000, 6000, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
	    		
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|cA" + ESC + "|4C" + ESC+ "|bC" + "Thank you"+LF+LF);
	    		// Cuts the paper at the end of the receipt, inside the buffered transaction.
	    		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC+"|100fP");
                // Ends the transaction; this is the call that sends the buffered receipt to the
                // paper.
                printer.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_NORMAL);

                System.out.println("Async transaction print submited: time = " + System.currentTimeMillis() +
                                   " output id = " + printer.getOutputID());

            }

        }
        
        catch(JposException ex){
        	// Errors are matched by exact message text, so only these two driver messages get
        	// friendlier wording; every other message is shown unchanged.
        	if(ex.getMessage().equals("The device communications channel could not be opened, chech the device and retry.")){
        		JOptionPane.showMessageDialog(null, "Please make sure your printer is connected.", "Warning", JOptionPane.INFORMATION_MESSAGE);
        	}else if(ex.getMessage().equals("Service does not exist in loaded JCL registry")){
        		JOptionPane.showMessageDialog(null, "Sorry,  but your printer is not of compatible type.", "Warning", JOptionPane.INFORMATION_MESSAGE);
        	}else{
        		JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        	}
        	
            ex.printStackTrace();

        }
        finally
        {
            try
            {
                // Runs on success and on failure, so the claim is released and the device freed
                // for the next receipt; a failing close is ignored.
                printer.close();
            }
            catch (Exception ex)
            {
            }
        }

        System.out.println("StarReceiptTest finished.");
    }
}
