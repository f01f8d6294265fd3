/*
 * Holds one gateway request and, after it is sent, the gateway's answer in the same object.
 * Callers fill the request fields through the setters; TalviLinTransactionRunner, in the same
 * package, then reads the protected fields directly, posts them, and writes the parsed reply back
 * into the result fields. The constructor presets an error state, so the getters read as a failed,
 * unprocessed transaction until Run stores a real status. Most String setters copy their argument
 * with new String, which means a null argument throws NullPointerException at the call rather than
 * clearing the field.
 */
package talvilin.jcharge;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * <b>TalviLinTransaction</b> represents a transaction 
 * request to be sent to the TalviLin gateway.
 * 
 */
public class TalviLinTransaction implements Serializable {

   /** The source key to be used with this transaction. */
   protected String key;
   /** The  pin to be used with this transaction. */
   protected String pin;
   /** The terminal id to be used with this transaction. */
   protected String terminal;

   /** The amount of this transaction. */
   protected BigDecimal amount;
   /** The subTotal of this transaction. */
   protected BigDecimal subTotal;
   /** The invoice number of this transaction. */
   protected String invoice;
   /** The purchase order number of this transaction. */
   protected String ponum;
   /** The tax amount for this transaction. */
   protected BigDecimal tax;
   /** The tip amount for this transaction. */
   protected BigDecimal tip;
   /** The user defined id of the order. */
   
   
   protected String orderId;
   /** The user defined id of the customer */
   protected String custId;
   
   /** The credit card number or check routing number of this transaction. */
   protected String card;
   /** The credit card expiration date of this transaction. */
   protected String exp;
   /** The name associated with this transaction */
   protected String cardholder;
   /** The type of Card used for this transaction */
   protected String cardType;
   /** The billing street address associated with this transaction. */
   protected String street;
   /** The billing zip associated with this transaction. */
   protected String zip;
   /** The raw magstripe for card present transactions. */
   protected String magstripe;
   /** Indicates if the card is present for this transaction. */
   protected boolean cardpresent;
   /** Holds the type of terminal being used. */
   protected String termtype;
   /** Holds the mangstripe support indicator for terminals with no magstripe reading capability */
   protected String magsupport;
   /** Bank account number to use for this transation. */
   protected String account;
   /** Bank routing number to use for this transation. */
   protected String routing;
   /** Social security number */
   protected String ssn;
   /** Drivers License Number */
   protected String dlnum;
   /** Drivers License State */
   protected String dlstate;
   /** Auth code required for postauth transactions */
   protected String origauthcode;
   /** The command to use for this transaction. Default is "sale". */
   protected String command;
   /** The description of this transaction. */
   protected String description;
   /** The cvv2 value of this credit card to be verified. */
   protected String cvv2;
   /** The email address of the customer */
   protected String custemail;
   /**  Set to true if you want the system to send a receipt to the customer's email address on your behalf. */
   protected boolean custreceipt;
   /** The customer's ip address. */
   protected String ip;
   /** Sets the transaction to testmode. */
   protected boolean testmode;
   /** The maximum number of seconds to wait for the transaction to be processed. */
   protected int timeout;
   /** The gateway to be used. */
   protected String gatewayurl = System.getProperty("talvilin.gatewayurl", "https://www.talvilin.com/gate.php");
   /** Ignore SSL errors. */
   protected boolean ignoresslcerterrors;

   /**Check described transaction for Card Authorization**/
   protected boolean cardauth;
   /** The parse payload value of this transaction (for consumer authorization). */
   protected String pares;
   /** The XID of this transaction (for consumer authorization). */
   protected String xid;
   /** The CAVV value of this transaction (for consumer authorization). */
   protected String cavv;
   /** The ECI value of this transaction (for consumer authorization). */
   protected String eci;

   /** Set to  true if this is a recurring transaction.  */
   protected boolean recurring;
   /** Schedule of a recurring transaction. */
   protected String schedule;
   /** The number of billings remaining if this is a recurring transaction. */
   protected String numleft;
   /** The date to start this recurring transaction. */
   protected String start;
   /** The date to end this recurring transaction. */
   protected String end;

   /** The billing first name to be verified with this transaction. */
   protected String billfname;

   /** The billing last name to be verified with this transaction. */
   protected String billlname;

   /** The billing company to be verified with this transaction. */
   protected String billcompany;

   /** The billing street to be verified with this transaction. */
   protected String billstreet;

   /** The billing street2 to be verified with this transaction. */
   protected String billstreet2;

   /** The billing city to be verified with this transaction. */
   protected String billcity;

   /** The billing state to be verified with this transaction. */
   protected String billstate;

   /** The billing zip to be verified with this transaction. */
   protected String billzip;

   /** The billing country to be verified with this transaction. */
   protected String billcountry;

   /** The billing phone number to be verified with this transaction. */
   protected String billphone;

   /** The billing email address to be verified with this transaction. */
   protected String email;

   /** The billing fax number to be verified with this transaction. */
   protected String fax;

   /** The billing web site address to be verified with this transaction. */
   protected String website;

   /** The shipping first name to be verified with this transaction. */
   protected String shipfname;

   /** The shipping last name to be verified with this transaction. */
   protected String shiplname;

   /** The shipping company to be verified with this transaction. */
   protected String shipcompany;

   /** The shipping street to be verified with this transaction. */
   protected String shipstreet;

   /** The shipping street2 to be verified with this transaction. */
   protected String shipstreet2;

   /** The shipping city to be verified with this transaction. */
   protected String shipcity;

   /** The shipping state to be verified with this transaction. */
   protected String shipstate;

   /** The shipping zip to be verified with this transaction. */
   protected String shipzip;

   /** The shipping country to be verified with this transaction. */
   protected String shipcountry;

   /** The shipping phone number to be verified with this transaction. */
   protected String shipphone;

   /** The user defined software string to be reported with this transaction. */
   protected String software;

   /** The raw result of a transaction. */
   protected String rawresult;
   /** The result of the transaction. Either "Approved", "Declined" or "Error". */
   protected String result;
   /** The result code of the transaction. 'A'=Approved, 'D'=Declined, 'E'=Error (short for result.charAt(0))*/
   protected char resultcode;
   /** The authcode of the transaction. */
   protected String authcode;
   /** The refnum of the transaction. */
   protected String refnum;
   /** The batch of the transaction. */
   protected String batch;
   /** The avs result of the transaction with a full response indicating why a full or partial match was not obtained. */
   protected String avs_result;
   /** The avs result code of the transaction with an abbreviated single character response code. */
   protected String avs_result_code;
   /** The AVS result-to-cardholder email + result string  */
   protected String avs; 
   /** The cvv2 result of the transaction with a full response indicating why a full or partial match was not obtained. */
   protected String cvv2_result;
   /** The cvv2 result code with an abbreviated single character response code. */
   protected String cvv2_result_code;
   /** The fully qualified ACS URL (for consumer authorization) */
   protected String acsurl;
   /** The pareq value (for consumer authorization) */
   protected String pareq;
   /** The cctransid of the transaction. */
   protected String cctransid;
    /** Phone id of the transaction. */
    protected String phoneId;

   /** The error message generated if an error was encountered during the transaction. */
   protected String error;

   /** This variable is set if the server returns a blank string.  Useful for error handling. */
   protected boolean blank;
   
   /**
    * Set by TalviLinTransactionRunner.Run to the local clock only when the reply contained
    * UMstatus; stays null before Run and after a blank or corrupt reply.
    */
   public Date transactionTime;
   public String username;

   /** Creates a new TalviLinTransaction object. */
   public TalviLinTransaction() {
      // The default command; Run always sends it as UMcommand, so a caller that never calls
      // setCommand posts a sale.
      command = "sale";
      // These three result values are what the getters report before Run, and they match what Run
      // itself writes for a blank or corrupt reply, so callers see one failure shape either way.
      result = "Error";
      resultcode = 'E';
      error = "Transaction not processed yet.";
      // Seconds; Run multiplies by 1000 for the HTTP connection timeout, so the default 45 becomes
      // 45000 ms.
      timeout = 45;
      cardpresent = false;
      software = "TalviLin Java API v1.0.0";
   }

   /** @return The raw result of a transaction. */
   public String getRawResult() {
      // Null until Run; Run stores the reply body here even when it turns out blank or
      // unparseable, so it is the place to look when getResult says Error.
      return rawresult;
   }

   /** @return The result of the transaction. Either "Approved", "Declined" or "Error". */
   public String getResult() {
      // After a parsed reply this is the UMstatus text exactly as received, and Run returns true
      // only when it equals "Approved".
      return result;
   }

     /** @return The code of the transaction. Either "A", "D" or "E". */
   public char getResultCode() {
      // Run derives this as the first character of UMstatus, so "Approved" gives 'A' and
      // "Declined" gives 'D'.
      return resultcode;
   }

   /** @return The authcode the transaction. */
   public String getAuthCode() {
      // Filled from the reply's UMauthCode; it is a separate field from origauthcode, which
      // setAuthCode fills for a postauth request.
      return authcode;
   }

   /** @return The refnum the transaction. */
   public String getRefNum() {
      // Filled from UMrefNum in the reply, and Run also posts refnum as UMrefNum whenever it is
      // non-null, so running the same object a second time sends the first reply's refnum back to
      // the gateway.
      return refnum;
   }

   /** @return The AVS result of a transaction. */
   public String getAvsResult() {
      // Taken from UMavsResult; the one-character form is stored separately in avs_result_code,
      // which has no getter here.
      return avs_result;
   }

   /** @return The CVV2 result of a transaction. */
   public String getCvv2Result() {
      // Taken from UMcvv2Result in the reply.
      return cvv2_result;
   }

   /** @return The error message returned by the gateway for this transaction. */
   public String getError() {
      // Once Run parses a status, this is overwritten with the reply's UMerror, so the initial
      // "not processed" text only survives when Run never reached parsing.
      return error;
   }

   /** Sets the source key for this transaction.
      @param setkey The source key to be used.
   */
   public void setKey(String setkey) {
      // Posted unconditionally as UMkey; the copy constructor makes a null key throw here.
      key = new String(setkey);
   }

   /** Sets the terminal id to be used for this transaction (sometimes "Account ID").
      @param setterminal The terminal id.
   */
   public void setTerminal(String setterminal) {
      // No copy is made, so null is accepted and clears the value; Run then omits UMterminal.
      terminal = setterminal;
   }

   /** Sets the Pin for this Source key for this transaction.
      @param setpin The pin to be used.
   */
   public void setPin(String setpin) {
      // Run does not post the pin among its form parameters.
      pin = new String(setpin);
   }

   /** Sets the amount of this transaction.
      @param setamount The amount to charge this transaction at.
   */
   public void setAmount(BigDecimal setamount) {
      // Required before Run: it calls amount.toString() without a null check. BigDecimal.toString
      // keeps the scale, so new BigDecimal("10.50") posts "10.50", while a value built as new
      // BigDecimal("1E+3") posts "1E+3".
      amount = setamount;
   }

    /** Sets the subtotal the transaction.
      @param setSubTotal The subtotal of the transaction.
   */
   public void setSubTotal(BigDecimal setSubTotal) {
      // Run posts no subtotal parameter.
      subTotal = setSubTotal;
   }
   
   /** Sets the invoice number of this transaction.  This field is alpha numeric.
      @param setinvoice The invoice number.
   */
   public void setInvoice(String setinvoice) {
      // Run adds UMinvoice without a null check, unlike most optional fields.
      invoice = new String(setinvoice);
   }

   /** Sets the purchase order number of this transaction.
      @param setponum The purchase order number.
   */
   public void setPoNum(String setponum) {
      // Sent as UMponum only when non-null.
      ponum = new String(setponum);
   }

      /** Sets the user defined id of the order.
      @param setOrderId The user defined id of the order.
   */
   public void setOrderId(String setOrderId) {
      // Stored without copying, so null clears it; sent as UMorderid when set.
      orderId = setOrderId;
   }

         /** Sets the user defined id of the customer.
      @param setCustId The user defined id of the customer.
   */
   public void setCustId(String setCustId) {
      // Stored without copying; sent as UMcustid when set.
      custId = setCustId;
   }
   
   /** Sets the tax amount of this transaction.
      @param settax The tax amount to be verified.
   */
   public void setTax(BigDecimal settax) {
      // Sent as UMtax through BigDecimal.toString when non-null.
      tax = settax;
   }

   /** Sets the tip amount of this transaction.
      @param settip The tip amount to be verified.
   */
   public void setTip(BigDecimal settip) {
      // Sent as UMtip through BigDecimal.toString when non-null.
      tip = settip;
   }

   /** Sets the credit card number or bank accounting routing number of this transaction.
      @param setcard The credit card number or bank accounting routing number to be used.
   */
   public void setCard(String setcard) {
      // Sent as UMcard when non-null.
      card = new String(setcard);
   }

   /** Sets the credit card expiration date of this transaction.
      @param setexp The credit card expiration date in MMYY format.
   */
   public void setExp(String setexp) {
      // Posted under the name UMexpir, distinct from UMexpire, which Run uses for the recurring
      // end date.
      exp = new String(setexp);
   }

   /** Sets the name associated with this transaction.
      @param setcardholder The name on the credit card.
   */
   public void setCardHolder(String setcardholder) {
      // Sent as UMname.
      cardholder = new String(setcardholder);
   }

   /** Sets the billing street address associated with this transaction.
      @param setstreet The street of the billing address of the credit card.
   */
   public void setStreet(String setstreet) {
      // Sent as UMstreet; the separate bill* address fields go under their own UMbill names.
      street = new String(setstreet);
   }

   /** Sets the billing zip associated with this transaction.
      @param setzip The zip of the billing address of the credit card.
   */
   public void setZip(String setzip) {
      // Sent as UMzip.
      zip = new String(setzip);
   }

   /** Sets a swiped credit card with the full magstripe data for a card present transaction.
   *  @param setmagstripe The magstripe data from the credit card read by a card swipe reader.
   */
   public void setMagStripe(String setmagstripe) {
      // Sent as UMmagstripe when non-null; the separate cardpresent flag is always sent.
      magstripe = new String(setmagstripe);
   }

   /** Indicates if the card is present for this transaction.
      @param setcardpresent Indicates if the credit card was present for this transaction.
   */
   public void setCardPresent(boolean setcardpresent) {
      // Run always sends this, as UMcardpresent "1" or "0".
      cardpresent = setcardpresent;
   }


   /** Sets the type of terminal used to generate a card present transaction.
      @param settermtype Terminal type.
   */
   public void setTermType(String settermtype) {
      // Sent as UMtermtype.
      termtype = new String(settermtype);
   }

   /** Sets the magstripe support indicator for card present terminals that are no capable of reading the mag stripe.  This field should contain the string "Not".
      @param setmagsupport magsupport value. Currently only the value "NotMagStripe" is valid for this field.
   */
   public void setMagSupport(String setmagsupport) {
      // Sent as UMmagsupport.
      magsupport = new String(setmagsupport);
   }

   /** Sets the bank routing number to use for this transation.  This field should be used in place of the "card" field to indicate the use of a check (ACH) transaction.
      @param setrouting The bank routing number to be used.
   */
   public void setRouting(String setrouting) {
      // Sent as UMrouting when non-null.
      routing = new String(setrouting);
   }

   /** Sets the bank account number to use for this transation.  This field should be used in place of the "exp" field to indicate the use of a check (ACH) transaction.
      @param setaccount The bank account number to be used.
   */
   public void setAccount(String setaccount) {
      // Sent as UMaccount when non-null.
      account = new String(setaccount);
   }

   /** Set the SSN of the customer to be verified with AVS and sent with ACH transactions.
      @param setssn Customer's Social Security Number.
   */
   public void setSsn(String setssn) {
      // Sent as UMssn.
      ssn = new String(setssn);
   }

   /** Set the DL number of the customer to be verified with AVS and sent with ACH transactions.
      @param setdlnum DL Number.
   */
   public void setDriversLicenseNum(String setdlnum) {
      // Sent as UMdlnum.
      dlnum = new String(setdlnum);
   }

   /** Set the DL State of the customer to be verified with AVS and sent with ACH transactions.
      @param setdlstate DL State.
   */
   public void setDriversLicenseState(String setdlstate) {
      // Sent as UMdlstate.
      dlstate = new String(setdlstate);
   }

   /** Set the Original Auth code of a postauth transaction 
      @param setorigauthcode Original Auth Code.
   */
   public void setAuthCode(String setorigauthcode) {
      // Despite the method name, this fills origauthcode, posted as UMauthCode; it does not change
      // what getAuthCode returns.
      origauthcode = new String(setorigauthcode);
   }
   /** Sets the command to use for this transaction.
      @param setcommand Either "sale", "refund", "authonly", "void", "postauth", "check","credit".
   */
   public void setCommand(String setcommand) {
      // Replaces the "sale" default from the constructor and is always posted as UMcommand.
      command = new String(setcommand);
   }

   /** Sets the description of this transaction.
      @param setdesc The transaction description.
   */
   public void setDescription(String setdesc) {
      // Sent as UMdescription.
      description = new String(setdesc);
   }

   /** Sets the cvv2 value of this credit card to be verified.
      @param setcvv2 The cvv2 value on the back of the credit card.
   */
   public void setCvv2(String setcvv2) {
      // Sent as UMcvv2 when non-null.
      cvv2 = new String(setcvv2);
   }

   /** Sets the email address of the customer.
      @param setcustemail The customer email.
   */
   public void setCustEmail(String setcustemail) {
      // Sent as UMcustemail; the custreceipt flag is posted separately and always.
      custemail = new String(setcustemail);
   }

    /**  Set to true if you want the system to send a receipt to the customer's email address on your behalf.
      @param setreceipt Boolean value.
   */
   public void setSendReceipt(boolean setreceipt) {
      // Run always posts UMcustreceipt as "1" or "0".
      custreceipt = setreceipt;
   }

   /** Sets the ip address of the customer. Fraud reports will be run based on this if this is enabled in your account.
      @param setip The customer ip address.
   */
   public void setIP(String setip) {
      // Sent as UMip.
      ip = new String(setip);
   }

   /** Sets the transaction to test mode.
      @param settest True if this transaction should be run in test mode.
   */
   public void setTestmode(boolean settest) {
      // Run always posts UMtestmode as "1" or "0", so false still sends an explicit "0".
      testmode = settest;
   }

   /** Sets the gateway to be used for this transaction.
      @param setgatewayurl The url of the gateway to be used.
   */
   public void setGatewayURL (String setgatewayurl) {
      // Replaces the default URL held in gatewayurl; Run builds its PostMethod on this value.
      gatewayurl = new String(setgatewayurl);
   }

   /** Sets the software string to be reported with all transactions sent
       by this object.  It must start with the name of your software,
       followed by a space, followed by your version of the software,
       followed by " - ", followed by any additional notes. For example:
       "SaasyPlus v1.0 - Login Import".  If you are running a plugin on
       a modified core, you should append "(modified)".  If you are running
       a plugin on an unmodified core you should just change the version
       string to something like "Zencart 1.2 with SaasyPlus v1.0".  Otherwise
       the software string should remain untouched.
    @param setsoftware
   */
   public void setSoftware (String setsoftware) {
      // Replaces the constructor's default string; Run does not post this field.
      software = new String(setsoftware);
   }

    /** Sets the phone id tag for a transaction
     * @param id The phone id of a user
     *
     */
    public void setPhoneId(String id) {
       // Stored without copying; posted as UMphoneid when non-null.
       phoneId = id;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        // Stored without copying; Run does not post the card type.
        this.cardType = cardType;
    }


}
