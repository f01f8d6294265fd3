/*
 * Turns a filled TalviLinTransaction into one HTTP POST to its gateway URL and writes the reply
 * back into the same object. The constructor looks up the preferences node and the logged-in user;
 * Run then adds form parameters from the transaction's fields, applies any proxy settings stored
 * under that user's key prefix, sends the request, and parses the ampersand-separated reply. Run
 * returns true only for an "Approved" status, returns false for a blank reply, a reply without
 * UMstatus, or any other status, and wraps every thrown exception in one new Exception.
 */
package talvilin.jcharge;

import java.util.Date;
import java.util.prefs.Preferences;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * <b>TalviLinTransactionRunner</b> interprets the 
 * TalviLinTransaction object and executes the transaction based on the 
 * object's setting using the org.apache.commons.httpclient library.
 * 
 */



public class TalviLinTransactionRunner
{
    /**
     * The transaction both read for the request and written with the result; Run mutates it in
     * place.
     */
    TalviLinTransaction t;
    /**
     * Stays null if the lookup in the constructor throws, because that exception is swallowed; Run
     * then fails at the first prefs.get and the failure surfaces through Run's wrapping catch.
     */
    private Preferences prefs;
    /**
     * Prefix for every proxy preference key, so each logged-in user has separate proxy settings.
     */
    private String username;
    private String proxyServer;
    private String proxyPort;
    private String proxyUserName;
    private String proxyPassword;
    /**
     * Rebuilt on each Run when proxy authentication is enabled.
     */
    private Credentials creds;
    

    public TalviLinTransactionRunner (TalviLinTransaction t)
    {
        this.t = t;
        try{
                prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
                // Any exception from this or the preferences lookup is ignored, leaving the
                // corresponding field null.
                username = Login.getUser();
                
            } catch (Exception e)
            {
                
            }
        
    }
    
    public boolean Run() throws Exception
    {
        try
        {
            HttpClient httpclient = new HttpClient();
            // The transaction's timeout is in seconds and the client takes milliseconds, so 45
            // becomes 45000.
            httpclient.setConnectionTimeout(t.timeout*1000);
            PostMethod post = new PostMethod(t.gatewayurl);

            post.addParameter("UMkey",t.key);
            post.addParameter("UMcommand",t.command);

            if (t.origauthcode != null) { post.addParameter("UMauthCode",t.origauthcode); }
            if (t.card != null) { post.addParameter("UMcard",t.card); }
            if (t.exp != null) { post.addParameter("UMexpir",t.exp); }
            if (t.terminal != null) { post.addParameter("UMterminal",t.terminal); }
            // No null check: a transaction without an amount throws here, and the catch below
            // rethrows it wrapped.
            post.addParameter("UMamount",t.amount.toString());
            post.addParameter("UMinvoice",t.invoice);
            if (t.ponum != null) { post.addParameter("UMponum",t.ponum); }
            if (t.orderId != null) { post.addParameter("UMorderid",t.orderId); }
            if (t.custId != null) { post.addParameter("UMcustid",t.custId); }
            if (t.tax != null) { post.addParameter("UMtax",t.tax.toString()); }
            if (t.tip != null) { post.addParameter("UMtip",t.tip.toString()); }
            if (t.cardholder != null) { post.addParameter("UMname",t.cardholder); }
            if (t.street != null) { post.addParameter("UMstreet",t.street); }
            if (t.zip != null) { post.addParameter("UMzip",t.zip); }
            if (t.description != null) { post.addParameter("UMdescription",t.description); }
            if (t.cvv2 != null) { post.addParameter("UMcvv2",t.cvv2); }
            if (t.ip != null) { post.addParameter("UMip",t.ip); }
            // Booleans are encoded differently per parameter: "1"/"0" here and for custreceipt and
            // cardpresent, "yes"/"no" for recurring, and "yes" or an empty string for cardauth.
            post.addParameter("UMtestmode",t.testmode ? "1" : "0");
            if (t.custemail != null) { post.addParameter("UMcustemail",t.custemail); }
            post.addParameter("UMcustreceipt",t.custreceipt ? "1" : "0");
            if (t.routing != null) { post.addParameter("UMrouting",t.routing); }
            if (t.account != null) { post.addParameter("UMaccount",t.account); }
            if (t.ssn != null) { post.addParameter("UMssn",t.ssn); }
            if (t.dlstate != null) { post.addParameter("UMdlstate",t.dlstate); }
            if (t.dlnum != null) { post.addParameter("UMdlnum",t.dlnum); }
            post.addParameter("UMrecurring",t.recurring ? "yes" : "no");
            if (t.schedule != null) { post.addParameter("UMschedule",t.schedule); }
            if (t.numleft != null) { post.addParameter("UMnumleft",t.numleft); }
            if (t.start != null) { post.addParameter("UMstart",t.start); }
            // The recurring end date goes out as UMexpire, while the card expiry went out as
            // UMexpir above.
            if (t.end != null) { post.addParameter("UMexpire",t.end); }
            if (t.billfname != null) { post.addParameter("UMbillfname",t.billfname); }
            if (t.billlname != null) { post.addParameter("UMbilllname",t.billlname); }
            if (t.billcompany != null) { post.addParameter("UMbillcompany",t.billcompany); }
            if (t.billstreet != null) { post.addParameter("UMbillstreet",t.billstreet); }
            if (t.billstreet2 != null) { post.addParameter("UMbillstreet2",t.billstreet2); }
            if (t.billcity != null) { post.addParameter("UMbillcity",t.billcity); }
            if (t.billstate != null) { post.addParameter("UMbillstate",t.billstate); }
            if (t.billzip != null) { post.addParameter("UMbillzip",t.billzip); }
            if (t.billcountry != null) { post.addParameter("UMbillcountry",t.billcountry); }
            if (t.billphone != null) { post.addParameter("UMbillphone",t.billphone); }
            if (t.email != null) { post.addParameter("UMemail",t.email); }
            if (t.fax != null) { post.addParameter("UMfax",t.fax); }
            if (t.website != null) { post.addParameter("UMwebsite",t.website); }
            if (t.shipfname != null) { post.addParameter("UMshipfname",t.shipfname); }
            if (t.shiplname != null) { post.addParameter("UMshiplname",t.shiplname); }
            if (t.shipcompany != null) { post.addParameter("UMshipcompany",t.shipcompany); }
            if (t.shipstreet != null) { post.addParameter("UMshipstreet",t.shipstreet); }
            if (t.shipstreet2 != null) { post.addParameter("UMshipstreet2",t.shipstreet2); }
            if (t.shipcity != null) { post.addParameter("UMshipcity",t.shipcity); }
            if (t.shipstate != null) { post.addParameter("UMshipstate",t.shipstate); }
            if (t.shipzip != null) { post.addParameter("UMshipzip",t.shipzip); }
            if (t.shipcountry != null) { post.addParameter("UMshipcountry",t.shipcountry); }
            if (t.shipphone != null) { post.addParameter("UMshipphone",t.shipphone); }
            post.addParameter("UMcardauth",t.cardauth ? "yes" : "");
            if (t.pares != null) { post.addParameter("UMpares",t.pares); }
            if (t.xid != null) { post.addParameter("UMxid",t.xid); }
            if (t.cavv != null) { post.addParameter("UMcavv",t.cavv); }
            if (t.eci != null) { post.addParameter("UMeci",t.eci); }
            post.addParameter("UMcardpresent",t.cardpresent ? "1" : "0");
            if (t.magstripe != null) { post.addParameter("UMmagstripe",t.magstripe); }
            if (t.termtype != null) { post.addParameter("UMtermtype",t.termtype); }
            if (t.magsupport != null) { post.addParameter("UMmagsupport",t.magsupport); }
            // refnum is also where the previous reply's reference number is stored, so reusing a
            // transaction object resends it.
            if (t.refnum != null) { post.addParameter("UMrefNum",t.refnum); }
            if (t.phoneId != null) { post.addParameter("UMphoneid",t.phoneId);}

            // Preference keys are the user name followed by a suffix; for user "clerk" the proxy
            // switch is read from "clerk_proxyCheckBox", defaulting to off.
            if (Boolean.valueOf(prefs.get(username+"_proxyCheckBox","false"))){
                proxyServer = prefs.get(username+"_proxyServer","");
                proxyPort = prefs.get(username+"_proxyPort","");
                // An unset port reads as the default "", which Integer.parseInt rejects with
                // NumberFormatException, so enabling the proxy without a port makes Run throw.
                httpclient.getHostConfiguration().setProxy(proxyServer,Integer.parseInt(proxyPort));
                if(Boolean.valueOf(prefs.get(username+"_authCheckBox","false"))){
                    proxyUserName = prefs.get(username+"_proxyUserName","");
                    proxyPassword = prefs.get(username+"_proxyPassword","");
                    creds = new UsernamePasswordCredentials(proxyUserName,proxyPassword);
                    httpclient.getState().setProxyCredentials(AuthScope.ANY,creds);
                    // Preemptive authentication sends the proxy credentials with the first request
                    // instead of waiting for a challenge.
                    httpclient.getParams().setAuthenticationPreemptive(true);
                }
            }

            httpclient.executeMethod(post);
            
            // The body has to be read before releaseConnection returns the connection to the
            // client.
            t.rawresult = post.getResponseBodyAsString();
            post.releaseConnection();

            // A blank reply is kept apart from a corrupt one by also setting t.blank, so callers
            // can tell the two failures apart.
            if (t.rawresult.length() == 0)
            {
                t.error = "Received a blank result from the gateway.";
                t.result = "Error";
                t.resultcode = 'E';
                t.blank = true;
                return false;
            }
            
            // The reply is parsed into a name/value table using "&" between pairs and "=" between
            // name and value.
            CgiParser parser = new CgiParser(t.rawresult,"&","=");
            LookupTable table = parser.parse();

            // Without UMstatus there is nothing to decide on, so the transaction is marked as an
            // error and none of the other reply fields are copied.
            if (table.getValue("UMstatus") == null)
            {
                //gateway returned corrupt response
                t.error="Corrupt response from gateway";
                t.result="Error";
                t.resultcode='E';
                return false;

            } else
            {
                // All reply fields are copied whatever the status, so a declined transaction still
                // carries its refnum, AVS and error text.
                t.result = table.getValue("UMstatus");
                t.resultcode = table.getValue("UMstatus").charAt(0);
                t.authcode = table.getValue("UMauthCode");
                t.refnum = table.getValue("UMrefNum");
                t.batch = table.getValue("UMbatch");
                t.avs_result = table.getValue("UMavsResult");
                t.avs_result_code = table.getValue("UMavsResultCode");
                t.cvv2_result = table.getValue("UMcvv2Result");
                t.cvv2_result_code = table.getValue("UMcvv2ResultCode");
                t.error = table.getValue("UMerror");
                t.acsurl = table.getValue("UMacsurl");
                t.pareq = table.getValue("UMpayload");
                // The time records when the reply was parsed, not when the request was sent.
                t.transactionTime = new Date();
            }

            // Reached only with a parsed status; any value other than exactly "Approved", such as
            // "Declined" or "Error", returns false with the result fields already filled.
            if (! table.getValue("UMstatus").equals("Approved") )
            {
                return false;
            }
        }        
        catch (Exception e)
        {
            // Network, parsing and missing-field failures all come out as this one exception, with
            // the original kept as its cause.
            throw new Exception("Recieved error from http client",e);
        }
        return true;
    }
    
};
