/*
 * Builds the printable text of one transaction's receipt: optional per-user merchant header lines
 * from the system preference tree, card and result details, optional tax and tip lines, a
 * signature block and a copy title. The constructor first, on Windows only, loads a serial-comm
 * driver by class name and registers port names with it, then stores the preference node, the
 * transaction and its type. generateReceipt reads those fields on each call and returns the
 * assembled string, which holds whatever was built before any exception.
 */
package talvilin.jcharge;

import gnu.io.CommDriver;
import gnu.io.CommPortIdentifier;

import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import talvilin.util.DbDate;
import talvilin.util.NumberType;

public class PrinterReceipt {
    /**
     * Values for generateReceipt's type argument; each selects the title line printed near the
     * end.
     */
    public static final int EXTRA_COPY = 0;
    public static final int MERCHANT_RECEIPT = 1;
    public static final int CUSTOMER_RECEIPT = 2;

    private final String MERCHANT_COPY_TITLE = "** MERCHANT COPY **";
    private final String CUSTOMER_COPY_TITLE = "** CUSTOMER COPY **";
    private final String EXTRA_COPY_TITLE = "**** EXTRA COPY ****";

    private Preferences prefs;
    TalviLinTransaction finalTrans;
    int transactionType;

    /**
     * Kept between calls; a transactionType that no case matches leaves its previous value,
     * initially empty.
     */
    String transTypeStr = "";

    /**
     * Because the assignments follow the Windows driver setup in the same try, an exception there
     * leaves prefs, finalTrans and transactionType unset.
     */
    public PrinterReceipt(TalviLinTransaction tran, int transactionType) {
        // =====================================================
        // Added to initialize 'java.comm'
        // =====================================================
        try {
            String osname = System.getProperty("os.name","").toLowerCase();

            if (osname.startsWith("windows")) {
                //
                // assume Win32 -- since that's all the port that requires explicitly loading
                //
                CommDriver commdriver = (CommDriver)Class.forName("com.sun.comm.Win32Driver").newInstance();
                commdriver.initialize();
                //
                // Add the default ports in -- not done automatically on Windows
                //
                StringTokenizer stringtokenizer = new StringTokenizer(System.getProperty("comm.devices","COM1,COM2,COM3,COM4,LPT1,LPT2,LPT3,LPT4"), ",");
                // The comm.devices system property may replace the default list; each name is
                // trimmed, COM names become serial ports, LPT names parallel ports, and any other
                // name is skipped.
                while (stringtokenizer.hasMoreTokens()) {
                    String s = stringtokenizer.nextToken().trim();
                    if (s.startsWith("COM")) CommPortIdentifier.addPortName(s, CommPortIdentifier.PORT_SERIAL, commdriver);
                    if (s.startsWith("LPT")) CommPortIdentifier.addPortName(s, CommPortIdentifier.PORT_PARALLEL, commdriver);
                }
            }
            prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
            finalTrans = tran;
            this.transactionType = transactionType;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header flags and text are read from the user's keys on every call, so changed settings show
     * on the next receipt.
     */
    public String generateReceipt(int type) {
        String username = Login.getUser();
        StringBuffer buffer = new StringBuffer();
        try {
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
                case TransactionType.CAPTURE:
                    transTypeStr = "Capture";
                    break;
                case TransactionType.CHECK:
                    transTypeStr = "Check";
                    break;
                case TransactionType.VOID:
                    transTypeStr = "Void";
                    break;
            }
            String last4 = "";
            // A null card number is replaced by empty text on the transaction object itself, so
            // the string calls below can run.
            if (finalTrans.card == null) {
                finalTrans.card = "";
            }
            // Only numbers longer than four characters yield last four digits, e.g. a 16-digit
            // number ending 1111 prints "xxxx xxxx xxxx 1111"; four or fewer characters print the
            // mask with nothing after it.
            if (finalTrans.card.length() > 4) {
                last4 = finalTrans.card.substring(finalTrans.card.length() - 4,
                                                  finalTrans.card.length());
            }
            // Each header line is printed only when its display flag reads "true" ignoring case; a
            // missing flag defaults to false.
            if (Boolean.valueOf(prefs.get(username + "_display_companyName","false")).booleanValue()) {
                buffer.append(prefs.get(username + "_companyName","") + "\n");
            }
            if (Boolean.valueOf(prefs.get(username + "_display_address","false")).booleanValue()) {
                //Address line 1
                buffer.append(prefs.get(username + "_address1","") + "\n");
                //Address line 2
                if (!prefs.get(username + "_address2","").equals("")) {
                    buffer.append(prefs.get(username + "_address2","") + "\n");
                }
                //City
                buffer.append(prefs.get(username + "_city","") + ", ");
                //State
                buffer.append(prefs.get(username + "_state","") + " ");
                //Zip
                buffer.append(prefs.get(username + "_zip","") + "\n");
            }
            if (Boolean.valueOf(prefs.get(username + "_display_phone","false")).booleanValue()) {
                buffer.append("Phone: " + prefs.get(username +"_phone","")
                              + "\n");
            }
            if (Boolean.valueOf(prefs.get(username + "_display_fax","false")).booleanValue()) {
                buffer.append("Fax: " + prefs.get(username +"_fax","") + "\n");
            }
            if (Boolean.valueOf(prefs.get(username + "_display_email","false")).booleanValue()) {
                buffer.append("E-mail: " + prefs.get(username +"_email","")
                              + "\n");
            }
            if (Boolean.valueOf(prefs.get(username + "_display_website","false")).booleanValue()) {
                buffer.append("Website: " + prefs.get(username +"_website","")
                              + "\n");
            }
            String cardType = "Unknown";
            if (finalTrans.card == null) {
                finalTrans.card = "";
            }
            // The brand label comes from the first digit alone; an empty or unmatched number keeps
            // Unknown.
            if (finalTrans.card.startsWith("4")) {
                cardType = "Visa";
            }
            else if (finalTrans.card.startsWith("5")) {
                cardType = "Master Card";
            }
            else if (finalTrans.card.startsWith("3")) {
                cardType = "American Express";
            }
            else if (finalTrans.card.startsWith("6")) {
                cardType = "Discover";
            }
            // The date is the current date at generation time; amount must be non-null, otherwise
            // the exception ends the receipt before this body is appended.
            buffer.append("\nDate: "
                          + DbDate.getCurrentDate("MMM dd, yyyy") + "\n" +
                          "Card Type: " + cardType + "\n" +
                          "Card #: xxxx xxxx xxxx " + last4 + "\n" +
                          "Result: " + finalTrans.getResult() +
                          "\n" + "Auth Code: " +
                          finalTrans.getAuthCode() + "\n" +
                          "Transaction Type: " + transTypeStr + "\n" +
                          "Reference #: " + finalTrans.getRefNum() + "\n" +
                          "AVS Result Code: " + finalTrans.getAvsResult() + "\n" +
                          "CVV2 Result Code: " + finalTrans.getCvv2Result() +
                          "\n" + "\nAmount: " +
                          NumberType.priceRenderer(finalTrans.amount.doubleValue()) + "\n");
            // Tax line for sale (0), authorization (2), check (4) and credit (1)
            if (Boolean.valueOf(USA_ePay_Charge.prefs.get(Login.getUser() + "_display_add","false")).booleanValue()) {
                // Tax and tip flags come from the main class's static prefs rather than this
                // instance's node. With the tax flag on, sales, authorizations, checks and credits
                // get a tax line, shown as $0.00 when tax is null; other types get none.
                if (transactionType == TransactionType.SALES || transactionType == TransactionType.AUTH) {
                    buffer.append("Tax: " + (finalTrans.tax == null ? "$0.00" :
                                             NumberType.priceRenderer(finalTrans.tax.
                            doubleValue())) + "\n");
                }
                else
                if (transactionType == TransactionType.CHECK) {
                 buffer.append("Tax: " + (finalTrans.tax == null ? "$0.00" :
                                             NumberType.priceRenderer(finalTrans.tax.
                           doubleValue())) + "\n");
                  }
                else if (transactionType == TransactionType.CREDIT) {
                    buffer.append("Tax: " + (finalTrans.tax == null ? "$0.00" :
                                             NumberType.priceRenderer(finalTrans.tax.
                            doubleValue())) + "\n");
                }
            }
            // Tip line for sale (0), authorization (2) and credit (1)
            if (Boolean.valueOf(USA_ePay_Charge.prefs.get(Login.getUser() + "_display_tip","false")).booleanValue()) {
                // Tips print for sales, authorizations and credits but not for checks; a null tip
                // prints $0.00.
                if (transactionType == TransactionType.SALES || transactionType == TransactionType.AUTH) {
                    buffer.append("Tip: " + (finalTrans.tip == null ? "$0.00" :
                                             NumberType.priceRenderer(finalTrans.tip.
                            doubleValue())) + "\n");
                }
                else if (transactionType == TransactionType.CREDIT) {
                    buffer.append("Tip: " + (finalTrans.tip == null ? "$0.00" :
                                             NumberType.priceRenderer(finalTrans.tip.
                            doubleValue())) + "\n");
                }
            }
            // String concatenation prints a missing cardholder as "null" on the line under the
            // signature.
            buffer.append("\n\nX_______________________\n" +
                          finalTrans.cardholder+"\n"+"\n"+
                          "I agree to pay above total\n" +
                          "amount according to card\n" +
                          "issuers agreement.\n" +
                          "\n");
            // A type other than the three constants adds no title, but the separator below is
            // still appended.
            switch (type) {
            case EXTRA_COPY:
                buffer.append(EXTRA_COPY_TITLE+"\n");
                break;
            case CUSTOMER_RECEIPT:
                buffer.append(CUSTOMER_COPY_TITLE+"\n");
                break;
            case MERCHANT_RECEIPT:
                buffer.append(MERCHANT_COPY_TITLE+"\n");
                break;
            }
            buffer.append("----------------------------\n\n");
        }
        catch (Exception e) {
            // The partly built text is still returned, never null, so callers may receive a
            // truncated receipt.
            System.out.println("Exception while generating invoice");
            e.printStackTrace();
        }
        return buffer.toString();


    }

}
