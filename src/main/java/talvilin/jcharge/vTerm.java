/*
 * Runs a tabbed card-payment terminal inside a JInternalFrame, with tabs for sale, credit,
 * auth-only, post-auth, electronic check, capture and void. The constructor builds every form
 * panel first and then wires the button listeners. Each process button sends a TalviLinTransaction
 * through TalviLinTransactionRunner on a new thread. While that thread runs, the content pane's
 * CardLayout moves from the "tran" form to the "run" notice and then to the "res" result card, or
 * back to "tran" on a decline or error. Card swipes arrive as typed key events, which
 * dispatchKeyEvent collects until a newline. The collected text is parsed into a MagSwipe that
 * fills the swipe form of the selected tab. The tab change listener keeps transactionType in step
 * with the selected tab, and newTerminal, the receipt and the printer all read that value.
 */
package talvilin.jcharge;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import talvilin.bluetooth.BluetoothSwiper;
import talvilin.bluetooth.SerialPrinter;
import talvilin.bluetooth.SwiperListenerInterface;
import talvilin.util.MagStripeUtil;
import talvilin.util.MagSwipe;

/**
 * Registers itself with the global KeyboardFocusManager as a KeyEventDispatcher, so it sees
 * keystrokes for the whole application and not only this frame. It unregisters in dispose.
 */
class vTerm extends JInternalFrame implements KeyEventDispatcher {
  public  USA_ePay_Charge          parent;
  /**
   * Preferences node under the system root, read only by transactionSuccessful to choose the
   * printer type.
   */
  private Preferences              prefs;
  /**
   * Set by every transaction thread before the request is sent, so the result panel's receipt
   * button always opens the most recent attempt, whether it was approved or declined.
   */
  public  TalviLinTransaction       finalTrans;
  /**
   * Switches the content pane between the cards "tran" (tabs), "run" (processing notice) and "res"
   * (result panel).
   */
  public  CardLayout        toplevel;
  /**
   * salepane, creditLayout and authLayout each switch their tab between the cards "swiperead",
   * "swipe" and "manual". The card names passed to show must match the names used when the panels
   * were added.
   */
  public  CardLayout        salepane;
  public  CardLayout        creditLayout;
  public  CardLayout        authLayout;
  public  CardLayout        postLayout;
  public  CardLayout	        checkLayout;
  /**
   * Tab indexes 0 to 6 follow the order of the addTab calls and must stay equal to the SALES to
   * VOID constants, because setTitles and dispatchKeyEvent both switch on the raw index.
   */
  public  JTabbedPane              tabs;
  public  JPanel                   panelSale;
  public  JPanel                   panelSaleManual;
  public  JPanel                   panelSaleSwipeRead;
  public  JPanel                   panelSaleSwipe;
  public  JPanel                   panelCredit;
  public  JPanel                   panelCreditManual;
  public  JPanel                   panelCreditSwipeRead;
  public  JPanel                   panelCreditSwipe;
  public  JPanel                   panelAuth;
  public  JPanel                   panelAuthManual;
  public  JPanel                   panelAuthSwipe;
  public  JPanel                   panelAuthSwipeRead;
  public  JPanel                   panelPostAuth;
  public  JPanel		panelCheck;
  public  JPanel                   panelCapture;
  /**
   * Declared with its concrete type so that setVoidFields can call setVoidItems on it.
   */
  public  vTermVoidPanel           panelVoid;
  public  JPanel                   resPanel;
  /**
   * Created by createSaleManual and also installed on panelPostAuth, so both panels are laid out
   * by this one GridBagLayout.
   */
  public  GridBagLayout     saleLayout;
  public  GridBagLayout     postAuthLayout;
  public  GridBagLayout     captureLayout;
  public  GridBagLayout     voidLayout;
  /**
   * Built at field initialisation so it already exists when the first tab change makes setTitles
   * set its text.
   */
  public  JButton           newButton          = new JButton();
  /**
   * Editable fields of the manual Sale form, read as plain text by the saleButton handler when it
   * runs.
   */
  public  JTextField        saleCardHolder;
  public  JTextField        saleCardNumber;
  public  JTextField        saleCardExp;
  public  JTextField        saleAmount;
  public  JTextField        saleTaxAmount ;
  public  JTextField        saleInvoice;
  public  JTextField        salePO ;
  public  JTextField        saleDescription;
  public  JTextField        saleBillingStreet;
  public  JTextField        saleBillingZip;
  public  JTextField        saleCID;
  /**
   * Fields of the swiped Sale form. Holder, number and expiry are filled from the parsed swipe and
   * made read-only, while amount, tax, invoice, PO and description stay editable.
   */
  public  JTextField        saleSwipeCardHolder;
  public  JTextField        saleSwipeCardNumber;
  public  JTextField        saleSwipeCardExp;
  public  JTextField        saleSwipeAmount;
  public  JTextField        saleSwipeTaxAmount;
  public  JTextField        saleSwipeInvoice;
  public  JTextField        saleSwipePO;
  public  JTextField        saleSwipeDescription;
  public  JTextField        authCardHolder;
  public  JTextField        authCardNumber;
  public  JTextField        authCardExp;
  public  JTextField        authAmount;
  public  JTextField        authTaxAmount;
  public  JTextField        authInvoice;
  public  JTextField        authPO;
  public  JTextField        authDescription;
  public  JTextField        authBillingStreet;
  public  JTextField        authBillingZip;
  public  JTextField        authCID;
  public  JTextField        authSwipeCardHolder;
  public  JTextField        authSwipeCardNumber;
  public  JTextField        authSwipeCardExp;
  public  JTextField        authSwipeAmount;
  public  JTextField        authSwipeTaxAmount;
  public  JTextField        authSwipeInvoice;
  public  JTextField        authSwipePO;
  public  JTextField        authSwipeDescription;
  public  JTextField        creditCardHolder;
  public  JTextField        creditCardNumber;
  public  JTextField        creditCardExp;
  public  JTextField        creditAmount;
  public  JTextField        creditTaxAmount;
  public  JTextField        creditInvoice;
  public  JTextField        creditPO;
  public  JTextField        creditDescription;
  public  JTextField        creditBillingStreet;
  public  JTextField        creditBillingZip;
  public  JTextField        creditCID;
  public  JTextField        creditSwipeCardHolder;
  public  JTextField        creditSwipeCardNumber;
  public  JTextField        creditSwipeCardExp;
  public  JTextField        creditSwipeAmount;
  public  JTextField        creditSwipeTaxAmount;
  public  JTextField        creditSwipeInvoice;
  public  JTextField        creditSwipePO;
  public  JTextField        creditSwipeDescription;
  /**
   * Fields of the post-auth form. postAuthAuthCode takes the place that the CVV2 field has on the
   * other manual forms.
   */
  public  JTextField        postAuthHolder;
  public  JTextField        postAuthCardNumber;
  public  JTextField        postAuthExp;
  public  JTextField        postAuthAmount;
  public  JTextField        postAuthTaxAmount;
  public  JTextField        postAuthInvoice;
  public  JTextField        postAuthPO;
  public  JTextField        postAuthDescription;
  public  JTextField        postAuthBillingStreet;
  public  JTextField        postAuthBillingZip;
  public  JTextField        postAuthAuthCode;
  public  JButton           saleButton;
  public  JButton           saleManualButton;
  public  JButton           saleSwipeButton;
  public  JButton           saleSwipeAgainButton;
  public  JButton           authButton;
  public  JButton           authManualButton;
  public  JButton           authSwipeButton;
  public  JButton           authSwipeAgainButton;
  public  JButton           creditButton;
  public  JButton           creditManualButton;
  public  JButton           creditSwipeButton;
  public  JButton           creditSwipeAgainButton;
  public  JButton           postAuthButton;
  public  JButton           captureButton;
  public  JButton           voidButton;
  /**
   * Result-card labels. Every approval path writes them before transactionSuccessful shows the
   * "res" card.
   */
  public  JLabel            resLabel;
  public  JLabel            resAuthLabel;
  public  JLabel            resRefLabel;
  public  JLabel            resCvv2Label;
  public  JLabel            resAvsLabel;
  /**
   * Status labels on the three swipe-read cards. dispatchKeyEvent changes them to show reading or
   * error states.
   */
  public  JLabel            swipeSaleLabel;
  public  JLabel            swipeAuthLabel;
  public  JLabel            swipeCreditLabel;
  /**
   * Gate for dispatchKeyEvent. While it is true, typed characters are treated as swipe data. It is
   * cleared after a successful parse or when a manual button is pressed, and set again when a
   * swiped transaction is declined or fails.
   */
  public  boolean           listenSwipe;
  /**
   * Characters collected from the current swipe so far. It is emptied after each newline, whether
   * the parse succeeds or not.
   */
  public  String            swipeBuffer;

  /**
   * Transaction types, numbered to match the tab indexes. newTerminal forwards them to
   * USA_ePay_Charge.startNewTerminal.
   */
  public static final int SALES     = 0;
  public static final int CREDIT    = 1;
  public static final int AUTH      = 2;
  public static final int POSTAUTH  = 3;
  public static final int CHECK     = 4;
  public static final int CAPTURE   = 5;
  public static final int VOID      = 6;

  /**
   * Rewritten by setTitles on each tab change. It is read by newTerminal, the receipt dialog and
   * PrinterReceipt.
   */
  public int transactionType     =  SALES;

  /**
   * The last successfully parsed swipe. It is shared by the Sale, Credit and Auth swipe handlers,
   * so it holds whichever card was swiped most recently on any of those tabs.
   */
  public MagSwipe                  swipeData;
  
  /**
   * Replaced by a fresh MagStripeUtil each time the Bluetooth reader reports completion.
   */
  MagStripeUtil mag;
  
  /**
   * Raw data string fetched from the Bluetooth reader in SwiperNotification.done.
   */
  String swipeMagData = "";
  
  /**
   * Created only when ePayChargeConfig.ENABLE_SWIPER is true, and each call on it in this class is
   * guarded by that same flag.
   */
  BluetoothSwiper swiper;

  //----------------------------------------------
  // Globals END....
  //----------------------------------------------

  //--------------------------------------------------------------
  // Initialize()
  //--------------------------------------------------------------
  public vTerm (USA_ePay_Charge parent) {
    // Title, resizable, closable and maximizable set to true, iconifiable set to false.
    super( "Virtual Terminal", true, true, true, false);
    this.parent = parent;
    prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
    swipeBuffer = new String("");
    // Starts out listening because each swipe-capable tab first shows its "swiperead" card.
    listenSwipe = true;

    // The change listener is attached before any tab exists. When the first addTab makes index 0
    // selected, setTitles runs and sets the title, transactionType and newButton text.
    this.tabs = new JTabbedPane();
    setupTabActions();

    //
    // Sale Tab
    //
    panelSale = new JPanel();
    // The sale panel stacks the swipe-read, swipe and manual cards, and the post-auth form is
    // built here as well.
    salepane = new CardLayout();
    panelSale.setLayout(salepane);
    createSaleSwipeRead();
    createSaleSwipe();
    createSaleManual();
    // Must follow createSaleManual, because the post-auth panel reuses saleLayout, which is null
    // until that method runs.
    createPostAuthManual();
    // Listener setup comes after the panel builders because it attaches to buttons those builders
    // create.
    setupSaleActions();
    // Shows the card named "swiperead" so the tab opens waiting for a swipe.
    salepane.show(panelSale, "swiperead");
    tabs.addTab("Sale", null, panelSale, "Charge Customers Card");

    //
    // Credit Tab
    //
    panelCredit = new JPanel();
    creditLayout = new CardLayout();
    panelCredit.setLayout(creditLayout);
    // Needs postAuthButton, which createPostAuthManual created during the Sale section above.
    setupPostAuthActions();
    createCreditSwipe();
    createCreditSwipeRead();
    createCreditManual();
    // Must follow the three credit builders, which create creditManualButton, creditButton and
    // creditSwipeButton.
    setupCreditActions();
    creditLayout.show(panelCredit, "swiperead");
    tabs.addTab("Credit", null, panelCredit, "Apply Credit to Customers Card");

    //
    // Auth Only Tab
    //
    panelAuth = new JPanel();
    authLayout = new CardLayout();
    panelAuth.setLayout(authLayout);
    createAuthSwipe();
    createAuthSwipeRead();
    createAuthManual();
    // Must follow the three auth builders for the same reason.
    setupAuthActions();
    authLayout.show( panelAuth, "swiperead");
    tabs.addTab("Auth Only", null, panelAuth, "Authorize charge but do not add to batch");

    //
    // PostAuth Tab
    //
    tabs.addTab("PostAuth", null, panelPostAuth, "Post charge that was obtained offline");

    //
    // Check Processing Tab
    //
    panelCheck = new vTermECheckPanel(this);
    tabs.addTab("Check", null, panelCheck, "Process electronic check transactions");
    
    //
    // Capture Tab
    //
    panelCapture = new vTermCapturePanel(this);
    tabs.addTab("Capture", null, panelCapture, "Process Capture");
    
    //
    // Void Tab
    //
    panelVoid = new vTermVoidPanel(this);
    tabs.addTab("Void", null, panelVoid, "Process Void");

    toplevel = new CardLayout();
    // The content pane's own layout is the top-level CardLayout, so every later show call uses
    // getContentPane() as the parent.
    getContentPane().setLayout ( toplevel );

    //
    // Normal selection panel
    //
    JPanel tranPanel = new JPanel();
    // Wraps the tabs in a plain panel, which becomes the "tran" card.
    tranPanel.add( tabs );
    getContentPane().add( tranPanel, "tran");

    //
    // transaction panel
    //
    createRunPanel();

    //
    // Transaction Result Panel
    //
    createTranResult();
    // createTranResult only builds resPanel, so it is registered as the "res" card here.
    getContentPane().add( resPanel, "res");
    
    // Starts on the form view; the processing and result cards appear only while a transaction
    // runs.
    toplevel.show(getContentPane(), "tran");

    // CardLayout reports the largest card's preferred size, so pack fits the biggest form or
    // result panel.
    this.pack();
    // From here on every key event in the application passes through dispatchKeyEvent until
    // dispose removes it.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);

    //----------------------------------------------
    // Disable Tabs based on permissions
    //----------------------------------------------
    tabs.setEnabledAt(0, Login.isActionPermitted("sales"));
    tabs.setEnabledAt(1, Login.isActionPermitted("credit"));
    tabs.setEnabledAt(2, Login.isActionPermitted("auth"));
    tabs.setEnabledAt(3, Login.isActionPermitted("postauth"));
    tabs.setEnabledAt(4, Login.isActionPermitted("echeck"));
    tabs.setEnabledAt(5, Login.isActionPermitted("capture"));
    tabs.setEnabledAt(6, Login.isActionPermitted("void"));
    // Selects the first permitted tab. If none is permitted, the selection stays where addTab left
    // it.
    for (int i = 0; i < tabs.getTabCount(); i++) {
      if (tabs.isEnabledAt(i)) {
        tabs.setSelectedIndex(i);
        break;
      }
    }

    // The reader is created with a SwiperNotification callback and starts listening immediately.
    if (ePayChargeConfig.ENABLE_SWIPER) {
    	swiper = new BluetoothSwiper(new SwiperNotification());
    	swiper.startListening();
    }
  }

  /**
   * Called from a transaction worker thread after an approval has filled the result labels. It
   * optionally prints a receipt, then shows the "res" card.
   */
  public void transactionSuccessful(TalviLinTransaction aTran) {
    try {
      // Defaults to NO_PRINTER, so nothing prints unless a serial or SC30 printer type has been
      // saved.
      String PRINTER_TYPE = prefs.get("printerType", USA_ePay_Charge.NO_PRINTER);
      if(PRINTER_TYPE.equals(USA_ePay_Charge.SERIAL_PRINTER) ||
         PRINTER_TYPE.equals(USA_ePay_Charge.W_EPAY_SC30_PRINTER)
         ) {
        PrinterReceipt pr = new PrinterReceipt(aTran,this.transactionType);
        // The merchant copy prints unless the stored value parses as false, and the customer copy
        // prints only if it parses as true. Boolean.valueOf ignores case and treats anything other
        // than "true" as false, so a stored "yes" disables the copy. A disabled copy is passed as
        // null.
        SerialPrinter sp = new SerialPrinter(null,
                                             Boolean.valueOf(USA_ePay_Charge.prefs.get("printMerchantCopy", "true")).booleanValue() ? pr.generateReceipt(PrinterReceipt.MERCHANT_RECEIPT).getBytes() : null,
                                             Boolean.valueOf(USA_ePay_Charge.prefs.get("printCustomerCopy", "false")).booleanValue() ? pr.generateReceipt(PrinterReceipt.CUSTOMER_RECEIPT).getBytes() : null);
        sp.start();
      }
      // Reached whether printing was configured or not.
      toplevel.show(getContentPane(),"res");
    } catch (Exception e) {
      e.printStackTrace();
      // A printing failure still moves the frame to the result card, so an approved transaction is
      // never left on the processing screen.
      toplevel.show(getContentPane(),"res");
    }
  }

  /**
   * Unregisters the key dispatcher before closing, so keystrokes stop reaching this frame once it
   * is gone.
   */
  public void dispose() {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
    super.dispose();
  }

  //------------------------------------------------------
  // addComponent()
  //------------------------------------------------------
  private void addComponent(JPanel targetparent,GridBagLayout layout, Component component, int x, int y, int width, int height,int anchor) {
    // A fresh constraints object is used on every call, so settings from one component never carry
    // over to the next. Fill, weights and insets keep their GridBagConstraints defaults.
    GridBagConstraints addConstraints = new GridBagConstraints();
    addConstraints.gridx      = x;
    addConstraints.gridy      = y;
    addConstraints.gridwidth  = width;
    addConstraints.gridheight = height;
    addConstraints.anchor     = anchor;
    // Constraints are stored on the given layout, so it must be the layout installed on
    // targetparent. Otherwise the component is placed with default constraints.
    layout.setConstraints(component, addConstraints);
    targetparent.add(component);
  }

  //------------------------------------------------------
  // createRunPanel()
  //------------------------------------------------------
  private void createRunPanel() {
    // The processing card holds a single centred label and is shown while a worker thread waits on
    // the gateway.
    JPanel runPanel = new JPanel();
    GridBagLayout runLayout = new GridBagLayout();
    runPanel.setLayout( runLayout );

    addComponent(runPanel,runLayout, new JLabel("Processing Transaction... "), 0, 0, 1, 1, GridBagConstraints.CENTER);

    getContentPane().add(runPanel,"run");
  }

  //-----------------------------------------------------
  // createSaleSwipeRead()
  //-----------------------------------------------------
  private void createSaleSwipeRead() {
    //
    // Swipe Card Read
    //
    panelSaleSwipeRead = new JPanel();
    // The sale swipe-read card has a status label, a spacer row, a switch to manual entry and a
    // button that restarts the Bluetooth reader.
    GridBagLayout swreadsaleLayout = new GridBagLayout();
    panelSaleSwipeRead.setLayout( swreadsaleLayout );
    swipeSaleLabel = new JLabel("Waiting for Card Swipe...");
    addComponent( panelSaleSwipeRead, swreadsaleLayout, swipeSaleLabel      , 0, 0, 1, 1, GridBagConstraints.CENTER);

    // An empty label in row 1 acts as a spacer between the status text and the buttons.
    addComponent( panelSaleSwipeRead, swreadsaleLayout, new JLabel("")      , 0, 1, 1, 1, GridBagConstraints.CENTER);
    saleManualButton = new JButton("Manually Key Sale");
    // Only the Sale swipe-read card has this button. Auth and Credit offer just the manual switch.
    saleSwipeAgainButton = new JButton("Swipe Again");
    addComponent( panelSaleSwipeRead, swreadsaleLayout, saleManualButton    , 0, 2, 1, 1, GridBagConstraints.CENTER);
    addComponent( panelSaleSwipeRead, swreadsaleLayout, saleSwipeAgainButton, 0, 3, 1, 1, GridBagConstraints.CENTER);
    // Registered as "swiperead", the name the constructor, decline paths and dispatchKeyEvent use
    // to return to it.
    panelSale.add( panelSaleSwipeRead, "swiperead");
  }

  //-----------------------------------------------------
  // createAuthSwipeRead()
  //-----------------------------------------------------
  private void createAuthSwipeRead() {
    //
    // Swipe Card Read
    //
    panelAuthSwipeRead = new JPanel();
    // Same layout as the sale swipe-read card, but without a Swipe Again button.
    GridBagLayout swreadsaleLayout = new GridBagLayout();
    panelAuthSwipeRead.setLayout( swreadsaleLayout );
    swipeAuthLabel = new JLabel("Waiting for Card Swipe...");
    addComponent( panelAuthSwipeRead, swreadsaleLayout, swipeAuthLabel      , 0, 0, 1, 1, GridBagConstraints.CENTER);

    addComponent( panelAuthSwipeRead, swreadsaleLayout, new JLabel("")      , 0, 1, 1, 1, GridBagConstraints.CENTER);
    authManualButton = new JButton("Manually Key Auth Only");
    addComponent( panelAuthSwipeRead, swreadsaleLayout, authManualButton    , 0, 2, 1, 1, GridBagConstraints.CENTER);
    panelAuth.add( panelAuthSwipeRead, "swiperead");
  }

  //-----------------------------------------------------
  // createCreditSwipeRead()
  //-----------------------------------------------------
  private void createCreditSwipeRead() {
    //
    // Swipe Card Read
    //
    panelCreditSwipeRead = new JPanel();
    // Same layout as the sale swipe-read card, but without a Swipe Again button.
    GridBagLayout swreadsaleLayout = new GridBagLayout();
    panelCreditSwipeRead.setLayout( swreadsaleLayout );
    swipeCreditLabel = new JLabel("Waiting for Card Swipe...");
    addComponent( panelCreditSwipeRead, swreadsaleLayout, swipeCreditLabel  , 0, 0, 1, 1, GridBagConstraints.CENTER);

    addComponent( panelCreditSwipeRead, swreadsaleLayout, new JLabel("")    , 0, 1, 1, 1, GridBagConstraints.CENTER);
    creditManualButton = new JButton("Manually Key Credit");
    addComponent( panelCreditSwipeRead, swreadsaleLayout, creditManualButton, 0, 2, 1, 1, GridBagConstraints.CENTER);
    panelCredit.add( panelCreditSwipeRead, "swiperead");
  }

  //-----------------------------------------------------
  // createSaleSwipe()
  //-----------------------------------------------------
  private void createSaleSwipe() {
    //
    // Process Sale from reader
    //
    panelSaleSwipe = new JPanel();
    // The grid has labels in columns 0 and 2 and fields in columns 1 and 3, and the full-width
    // fields span three columns.
    GridBagLayout swsaleLayout = new GridBagLayout();
    panelSaleSwipe.setLayout( swsaleLayout );

    addComponent( panelSaleSwipe, swsaleLayout, new JLabel("Card Holder: ")          , 0, 0, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleSwipe, swsaleLayout, new JLabel("Card Number: ")          , 0, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleSwipe, swsaleLayout, new JLabel("Charge Amount: ")        , 0, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleSwipe, swsaleLayout, new JLabel("Tax Amount: ")           , 0, 3, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleSwipe, swsaleLayout, new JLabel("Description: ")          , 0, 4, 1, 1, GridBagConstraints.WEST);

    addComponent( panelSaleSwipe, swsaleLayout, new JLabel(" Expiration: ")           , 2, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleSwipe, swsaleLayout, new JLabel(" Invoice #: ")            , 2, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleSwipe, swsaleLayout, new JLabel(" PO #: ")                 , 2, 3, 1, 1, GridBagConstraints.WEST);

    saleSwipeCardHolder = new JTextField(30);
    // Holder, number and expiry are read-only because dispatchKeyEvent fills them from the swipe.
    // The swipe handler also sends the card number from swipeData, not from this field.
    saleSwipeCardHolder.setEditable(false);

    addComponent(panelSaleSwipe, swsaleLayout, saleSwipeCardHolder, 1,0, 3, 1, GridBagConstraints.WEST);

    saleSwipeCardNumber = new JTextField(12);
    saleSwipeCardNumber.setEditable(false);
    addComponent( panelSaleSwipe, swsaleLayout, saleSwipeCardNumber, 1,1, 1, 1, GridBagConstraints.WEST);

    saleSwipeCardExp = new JTextField(4);
    saleSwipeCardExp.setEditable(false);
    addComponent( panelSaleSwipe, swsaleLayout, saleSwipeCardExp, 3,1, 1, 1, GridBagConstraints.WEST);

    // The amount is typed by the operator, and the handler parses it as a BigDecimal.
    saleSwipeAmount = new JTextField( 8 );
    addComponent( panelSaleSwipe, swsaleLayout, saleSwipeAmount, 1,2, 1, 1, GridBagConstraints.WEST);

    saleSwipeTaxAmount = new JTextField( 8 );
    addComponent( panelSaleSwipe, swsaleLayout, saleSwipeTaxAmount, 1,3, 1, 1, GridBagConstraints.WEST);

    saleSwipeInvoice = new JTextField(8);
    addComponent( panelSaleSwipe, swsaleLayout, saleSwipeInvoice, 3,2, 1, 1, GridBagConstraints.WEST);

    saleSwipePO = new JTextField(8);
    addComponent( panelSaleSwipe, swsaleLayout, saleSwipePO, 3,3, 1, 1, GridBagConstraints.WEST);

    saleSwipeDescription = new JTextField(30);
    addComponent( panelSaleSwipe, swsaleLayout, saleSwipeDescription, 1,4, 3, 1, GridBagConstraints.WEST);

    saleSwipeButton = new JButton("Process Sale");
    // Spans all four grid columns so the button centres under the form.
    addComponent( panelSaleSwipe, swsaleLayout, saleSwipeButton, 0,5,4,1,GridBagConstraints.CENTER);
    // The card name "swipe" is what dispatchKeyEvent shows once a card parses.
    panelSale.add( panelSaleSwipe, "swipe");
  }

  //-----------------------------------------------------
  // createAuthSwipe()
  //-----------------------------------------------------
  private void createAuthSwipe() {
    //
    // Process Auth from reader
    //
    panelAuthSwipe = new JPanel();
    // Same grid as the sale swipe form, feeding the auth-only swipe handler.
    GridBagLayout swauthLayout = new GridBagLayout();
    panelAuthSwipe.setLayout( swauthLayout );
    addComponent( panelAuthSwipe, swauthLayout, new JLabel("Card Holder: ")          , 0, 0, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthSwipe, swauthLayout, new JLabel("Card Number: ")          , 0, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthSwipe, swauthLayout, new JLabel("Charge Amount: ")        , 0, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthSwipe, swauthLayout, new JLabel("Tax Amount: ")           , 0, 3, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthSwipe, swauthLayout, new JLabel("Description: ")          , 0, 4, 1, 1, GridBagConstraints.WEST);

    addComponent( panelAuthSwipe, swauthLayout, new JLabel(" Expiration: ")           , 2, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthSwipe, swauthLayout, new JLabel(" Invoice #: ")            , 2, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthSwipe, swauthLayout, new JLabel(" PO #: ")                 , 2, 3, 1, 1, GridBagConstraints.WEST);

    authSwipeCardHolder = new JTextField(30);
    // Read-only for the same reason as the sale swipe fields: dispatchKeyEvent fills them when the
    // Auth tab is selected.
    authSwipeCardHolder.setEditable(false);
    addComponent(panelAuthSwipe, swauthLayout, authSwipeCardHolder, 1,0, 3, 1, GridBagConstraints.WEST);

    authSwipeCardNumber = new JTextField(12);
    authSwipeCardNumber.setEditable(false);
    addComponent( panelAuthSwipe, swauthLayout, authSwipeCardNumber, 1,1, 1, 1, GridBagConstraints.WEST);

    authSwipeCardExp = new JTextField(4);
    authSwipeCardExp.setEditable(false);
    addComponent( panelAuthSwipe, swauthLayout, authSwipeCardExp, 3,1, 1, 1, GridBagConstraints.WEST);

    authSwipeAmount = new JTextField( 8 );
    addComponent( panelAuthSwipe, swauthLayout, authSwipeAmount, 1,2, 1, 1, GridBagConstraints.WEST);

    authSwipeTaxAmount = new JTextField( 8 );
    addComponent( panelAuthSwipe, swauthLayout, authSwipeTaxAmount, 1,3, 1, 1, GridBagConstraints.WEST);

    authSwipeInvoice = new JTextField(8);
    addComponent( panelAuthSwipe, swauthLayout, authSwipeInvoice, 3,2, 1, 1, GridBagConstraints.WEST);

    authSwipePO = new JTextField(8);
    addComponent( panelAuthSwipe, swauthLayout, authSwipePO, 3,3, 1, 1, GridBagConstraints.WEST);

    authSwipeDescription = new JTextField(30);
    addComponent( panelAuthSwipe, swauthLayout, authSwipeDescription, 1,4, 3, 1,  GridBagConstraints.WEST);

    authSwipeButton = new JButton("Process Auth Only");
    addComponent( panelAuthSwipe, swauthLayout, authSwipeButton, 0,5,4,1,GridBagConstraints.CENTER);
    panelAuth.add( panelAuthSwipe, "swipe");
  }

  //-----------------------------------------------------
  // createCreditSwipe()
  //-----------------------------------------------------
  private void createCreditSwipe() {
    //
    // Process Credit from reader
    //
    panelCreditSwipe = new JPanel();
    // Same grid as the sale swipe form, feeding the credit swipe handler.
    GridBagLayout swcreditLayout = new GridBagLayout();
    panelCreditSwipe.setLayout( swcreditLayout );
    addComponent( panelCreditSwipe, swcreditLayout, new JLabel("Card Holder: ")          , 0, 0, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditSwipe, swcreditLayout, new JLabel("Card Number: ")          , 0, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditSwipe, swcreditLayout, new JLabel("Charge Amount: ")        , 0, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditSwipe, swcreditLayout, new JLabel("Tax Amount: ")           , 0, 3, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditSwipe, swcreditLayout, new JLabel("Description: ")          , 0, 4, 1, 1, GridBagConstraints.WEST);

    addComponent( panelCreditSwipe, swcreditLayout, new JLabel(" Expiration: ")           , 2, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditSwipe, swcreditLayout, new JLabel(" Invoice #: ")            , 2, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditSwipe, swcreditLayout, new JLabel(" PO #: ")                 , 2, 3, 1, 1, GridBagConstraints.WEST);

    creditSwipeCardHolder = new JTextField(30);
    // Read-only and filled by dispatchKeyEvent when the Credit tab is selected.
    creditSwipeCardHolder.setEditable(false);
    addComponent(panelCreditSwipe, swcreditLayout, creditSwipeCardHolder, 1,0, 3, 1, GridBagConstraints.WEST);

    creditSwipeCardNumber = new JTextField(12);
    creditSwipeCardNumber.setEditable(false);
    addComponent( panelCreditSwipe, swcreditLayout, creditSwipeCardNumber, 1,1, 1, 1, GridBagConstraints.WEST);

    creditSwipeCardExp = new JTextField(4);
    creditSwipeCardExp.setEditable(false);
    addComponent( panelCreditSwipe, swcreditLayout, creditSwipeCardExp, 3,1, 1, 1, GridBagConstraints.WEST);

    creditSwipeAmount = new JTextField( 8 );
    addComponent( panelCreditSwipe, swcreditLayout, creditSwipeAmount, 1,2, 1, 1, GridBagConstraints.WEST);

    creditSwipeTaxAmount = new JTextField( 8 );
    addComponent( panelCreditSwipe, swcreditLayout, creditSwipeTaxAmount, 1,3, 1, 1, GridBagConstraints.WEST);

    creditSwipeInvoice = new JTextField(8);
    addComponent( panelCreditSwipe, swcreditLayout, creditSwipeInvoice, 3,2, 1, 1, GridBagConstraints.WEST);

    creditSwipePO = new JTextField(8);
    addComponent( panelCreditSwipe, swcreditLayout, creditSwipePO, 3,3, 1, 1, GridBagConstraints.WEST);

    creditSwipeDescription = new JTextField(30);
    addComponent( panelCreditSwipe, swcreditLayout, creditSwipeDescription, 1,4, 3, 1, GridBagConstraints.WEST);

    creditSwipeButton = new JButton("Process Credit");
    addComponent( panelCreditSwipe, swcreditLayout, creditSwipeButton, 0,5,4,1,GridBagConstraints.CENTER);
    panelCredit.add( panelCreditSwipe, "swipe");

  }

  //-----------------------------------------------------
  // createSaleManual()
  //-----------------------------------------------------
  private void createSaleManual() {
    //
    // Transaction Panel
    //
    panelSaleManual = new JPanel();
    // Kept in a field instead of a local because createPostAuthManual lays out its panel with this
    // same object.
    saleLayout = new GridBagLayout();
    panelSaleManual.setLayout( saleLayout );

    addComponent( panelSaleManual, saleLayout, new JLabel("Card Holder: ")            , 0, 0, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleManual, saleLayout, new JLabel("Card Number: ")            , 0, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleManual, saleLayout, new JLabel("Charge Amount: ")          , 0, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleManual, saleLayout, new JLabel("Tax Amount: ")             , 0, 3, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleManual, saleLayout, new JLabel("Description: ")            , 0, 4, 1, 1, GridBagConstraints.WEST);
    // Unlike the swipe forms, the manual forms also collect the billing street, zip and CVV2.
    addComponent( panelSaleManual, saleLayout, new JLabel("Billing Street: ")         , 0, 5, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleManual, saleLayout, new JLabel("Billing Zip: ")            , 0, 6, 1, 1, GridBagConstraints.WEST);

    addComponent( panelSaleManual, saleLayout, new JLabel(" Expiration: ")            , 2, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleManual, saleLayout, new JLabel(" Invoice #: ")             , 2, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelSaleManual, saleLayout, new JLabel(" PO #: ")                  , 2, 3, 1, 1, GridBagConstraints.WEST);
    // CVV2 sits in column 2 of row 6, beside the billing zip.
    addComponent( panelSaleManual, saleLayout, new JLabel(" CVV2/CID: ")              , 2, 6, 1, 1, GridBagConstraints.WEST);

    saleCardHolder = new JTextField(30);
    addComponent(panelSaleManual, saleLayout, saleCardHolder, 1,0, 3, 1, GridBagConstraints.WEST);

    saleCardNumber = new JTextField(12);
    addComponent( panelSaleManual, saleLayout, saleCardNumber, 1,1, 1, 1, GridBagConstraints.WEST);

    saleCardExp = new JTextField(4);
    addComponent( panelSaleManual, saleLayout, saleCardExp, 3,1, 1, 1, GridBagConstraints.WEST);

    saleAmount = new JTextField( 8 );
    addComponent( panelSaleManual, saleLayout, saleAmount, 1,2, 1, 1, GridBagConstraints.WEST);

    saleTaxAmount = new JTextField( 8 );
    addComponent( panelSaleManual, saleLayout, saleTaxAmount, 1,3, 1, 1, GridBagConstraints.WEST);

    saleInvoice = new JTextField(8);
    addComponent( panelSaleManual, saleLayout, saleInvoice, 3,2, 1, 1, GridBagConstraints.WEST);

    salePO = new JTextField(8);
    addComponent( panelSaleManual, saleLayout, salePO, 3,3, 1, 1, GridBagConstraints.WEST);

    saleDescription = new JTextField(30);
    addComponent( panelSaleManual, saleLayout, saleDescription, 1,4, 3, 1, GridBagConstraints.WEST);

    saleBillingStreet = new JTextField(30);
    addComponent( panelSaleManual, saleLayout, saleBillingStreet, 1,5, 3, 1, GridBagConstraints.WEST);

    saleBillingZip = new JTextField(8);
    addComponent( panelSaleManual, saleLayout, saleBillingZip, 1,6, 1, 1, GridBagConstraints.WEST);

    saleCID = new JTextField(8);
    addComponent( panelSaleManual, saleLayout, saleCID, 3,6, 1, 1, GridBagConstraints.WEST);

    saleButton = new JButton("Process Sale");
    // Builds the same constraints addComponent would for column 0, row 7, width 4, centred.
    GridBagConstraints saleButtonConstraints = new GridBagConstraints();
    saleButtonConstraints.gridx      = 0;
    saleButtonConstraints.gridy      = 7;
    saleButtonConstraints.gridwidth  = 4;
    saleButtonConstraints.gridheight = 1;
    saleButtonConstraints.anchor     = GridBagConstraints.CENTER;
    saleLayout.setConstraints(saleButton, saleButtonConstraints);
    panelSaleManual.add( saleButton );
    panelSale.add( panelSaleManual, "manual" );
  }

  //-----------------------------------------------------
  // createAuthManual
  //-----------------------------------------------------
  private void createAuthManual() {
    //
    // Auth Only panel
    //
    panelAuthManual = new JPanel();
    // This local GridBagLayout shadows the authLayout field, which is a CardLayout. Inside this
    // method the name refers only to the grid.
    GridBagLayout authLayout = new GridBagLayout();
    panelAuthManual.setLayout( authLayout );

    addComponent( panelAuthManual, authLayout, new JLabel("Card Holder: ")            , 0, 0, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthManual, authLayout, new JLabel("Card Number: ")            , 0, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthManual, authLayout, new JLabel("Charge Amount: ")          , 0, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthManual, authLayout, new JLabel("Tax Amount: ")             , 0, 3, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthManual, authLayout, new JLabel("Description: ")            , 0, 4, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthManual, authLayout, new JLabel("Billing Street: ")         , 0, 5, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthManual, authLayout, new JLabel("Billing Zip: ")            , 0, 6, 1, 1, GridBagConstraints.WEST);

    addComponent( panelAuthManual, authLayout, new JLabel(" Expiration: ")            , 2, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthManual, authLayout, new JLabel(" Invoice #: ")             , 2, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthManual, authLayout, new JLabel(" PO #: ")                  , 2, 3, 1, 1, GridBagConstraints.WEST);
    addComponent( panelAuthManual, authLayout, new JLabel(" CVV2/CID: ")              , 2, 6, 1, 1, GridBagConstraints.WEST);

    authCardHolder = new JTextField(30);
    addComponent(panelAuthManual, authLayout, authCardHolder, 1,0, 3, 1, GridBagConstraints.WEST);

    authCardNumber = new JTextField(12);
    addComponent( panelAuthManual, authLayout, authCardNumber, 1,1, 1, 1, GridBagConstraints.WEST);

    authCardExp = new JTextField(4);
    addComponent( panelAuthManual, authLayout, authCardExp, 3,1, 1, 1, GridBagConstraints.WEST);

    authAmount = new JTextField( 8 );
    addComponent( panelAuthManual, authLayout, authAmount, 1,2, 1, 1, GridBagConstraints.WEST);

    authTaxAmount = new JTextField( 8 );
    addComponent( panelAuthManual, authLayout, authTaxAmount, 1,3, 1, 1, GridBagConstraints.WEST);

    authInvoice = new JTextField(8);
    addComponent( panelAuthManual, authLayout, authInvoice, 3,2, 1, 1, GridBagConstraints.WEST);

    authPO = new JTextField(8);
    addComponent( panelAuthManual, authLayout, authPO, 3,3, 1, 1, GridBagConstraints.WEST);

    authDescription = new JTextField(30);
    addComponent( panelAuthManual, authLayout, authDescription, 1,4, 3, 1, GridBagConstraints.WEST);

    authBillingStreet = new JTextField(30);
    addComponent( panelAuthManual, authLayout, authBillingStreet, 1,5, 3, 1, GridBagConstraints.WEST);

    authBillingZip = new JTextField(8);
    addComponent( panelAuthManual, authLayout, authBillingZip, 1,6, 1, 1, GridBagConstraints.WEST);

    authCID = new JTextField(8);
    addComponent( panelAuthManual, authLayout, authCID, 3,6, 1, 1, GridBagConstraints.WEST);

    authButton = new JButton("Process Auth Only");
    addComponent( panelAuthManual, authLayout, authButton, 0,7,4,1,GridBagConstraints.CENTER);
    // Registered as "manual", the card authManualButton shows.
    panelAuth.add( panelAuthManual, "manual" );
  }

  //-----------------------------------------------------
  // createCreditManual
  //-----------------------------------------------------
  private void createCreditManual() {
    //
    // Credit  panel
    //
    panelCreditManual = new JPanel();
    // The local grid is also named authLayout here and shadows the CardLayout field of the same
    // name.
    GridBagLayout authLayout = new GridBagLayout();
    panelCreditManual.setLayout( authLayout );

    addComponent( panelCreditManual, authLayout, new JLabel("Card Holder: ")            , 0, 0, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditManual, authLayout, new JLabel("Card Number: ")            , 0, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditManual, authLayout, new JLabel("Charge Amount: ")          , 0, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditManual, authLayout, new JLabel("Tax Amount: ")             , 0, 3, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditManual, authLayout, new JLabel("Description: ")            , 0, 4, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditManual, authLayout, new JLabel("Billing Street: ")         , 0, 5, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditManual, authLayout, new JLabel("Billing Zip: ")            , 0, 6, 1, 1, GridBagConstraints.WEST);

    addComponent( panelCreditManual, authLayout, new JLabel(" Expiration: ")            , 2, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditManual, authLayout, new JLabel(" Invoice #: ")             , 2, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditManual, authLayout, new JLabel(" PO #: ")                  , 2, 3, 1, 1, GridBagConstraints.WEST);
    addComponent( panelCreditManual, authLayout, new JLabel(" CVV2/CID: ")              , 2, 6, 1, 1, GridBagConstraints.WEST);

    creditCardHolder = new JTextField(30);
    addComponent(panelCreditManual, authLayout, creditCardHolder, 1,0, 3, 1, GridBagConstraints.WEST);

    creditCardNumber = new JTextField(12);
    addComponent( panelCreditManual, authLayout, creditCardNumber, 1,1, 1, 1, GridBagConstraints.WEST);

    creditCardExp = new JTextField(4);
    addComponent( panelCreditManual, authLayout, creditCardExp, 3,1, 1, 1, GridBagConstraints.WEST);

    creditAmount = new JTextField( 8 );
    addComponent( panelCreditManual, authLayout, creditAmount, 1,2, 1, 1, GridBagConstraints.WEST);

    creditTaxAmount = new JTextField( 8 );
    addComponent( panelCreditManual, authLayout, creditTaxAmount, 1,3, 1, 1, GridBagConstraints.WEST);

    creditInvoice = new JTextField(8);
    addComponent( panelCreditManual, authLayout, creditInvoice, 3,2, 1, 1, GridBagConstraints.WEST);

    creditPO = new JTextField(8);
    addComponent( panelCreditManual, authLayout, creditPO, 3,3, 1, 1, GridBagConstraints.WEST);

    creditDescription = new JTextField(30);
    addComponent( panelCreditManual, authLayout, creditDescription, 1,4, 3, 1, GridBagConstraints.WEST);

    creditBillingStreet = new JTextField(30);
    addComponent( panelCreditManual, authLayout, creditBillingStreet, 1,5, 3, 1, GridBagConstraints.WEST);

    creditBillingZip = new JTextField(8);
    addComponent( panelCreditManual, authLayout, creditBillingZip, 1,6, 1, 1, GridBagConstraints.WEST);

    creditCID = new JTextField(8);
    addComponent( panelCreditManual, authLayout, creditCID, 3,6, 1, 1, GridBagConstraints.WEST);

    creditButton = new JButton("Process Credit");
    addComponent( panelCreditManual, authLayout, creditButton, 0,7,4,1,GridBagConstraints.CENTER);
    // Registered as "manual", the card creditManualButton shows.
    panelCredit.add( panelCreditManual, "manual" );
  }

  //--------------------------------------------------------------
  // createPostAuthManual()
  //--------------------------------------------------------------

  private void createPostAuthManual() {
    //
    // Transaction Panel
    //
    panelPostAuth = new JPanel();
    postAuthLayout = new GridBagLayout();
    // Installs saleLayout, which createSaleManual must already have created. Every addComponent
    // call below passes that same object, so the constraints are stored on the layout that
    // actually arranges this panel.
    panelPostAuth.setLayout( saleLayout );

    addComponent( panelPostAuth, saleLayout, new JLabel("Card Holder: ")            , 0, 0, 1, 1, GridBagConstraints.WEST);
    addComponent( panelPostAuth, saleLayout, new JLabel("Card Number: ")            , 0, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelPostAuth, saleLayout, new JLabel("Charge Amount: ")          , 0, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelPostAuth, saleLayout, new JLabel("Tax Amount: ")             , 0, 3, 1, 1, GridBagConstraints.WEST);
    addComponent( panelPostAuth, saleLayout, new JLabel("Description: ")            , 0, 4, 1, 1, GridBagConstraints.WEST);
    addComponent( panelPostAuth, saleLayout, new JLabel("Billing Street: ")         , 0, 5, 1, 1, GridBagConstraints.WEST);
    addComponent( panelPostAuth, saleLayout, new JLabel("Billing Zip: ")            , 0, 6, 1, 1, GridBagConstraints.WEST);

    addComponent( panelPostAuth, saleLayout, new JLabel(" Expiration: ")            , 2, 1, 1, 1, GridBagConstraints.WEST);
    addComponent( panelPostAuth, saleLayout, new JLabel(" Invoice #: ")             , 2, 2, 1, 1, GridBagConstraints.WEST);
    addComponent( panelPostAuth, saleLayout, new JLabel(" PO #: ")                  , 2, 3, 1, 1, GridBagConstraints.WEST);
    // The auth code label takes the CVV2 position, since a post-auth sends an offline approval
    // code instead of a card security code.
    addComponent( panelPostAuth, saleLayout, new JLabel(" Auth Code: ")             , 2, 6, 1, 1, GridBagConstraints.WEST);

    postAuthHolder = new JTextField(30);
    addComponent(panelPostAuth, saleLayout, postAuthHolder, 1,0, 3, 1, GridBagConstraints.WEST);

    postAuthCardNumber = new JTextField(12);
    addComponent( panelPostAuth, saleLayout, postAuthCardNumber, 1,1, 1, 1, GridBagConstraints.WEST);

    postAuthExp = new JTextField(4);
    addComponent( panelPostAuth, saleLayout, postAuthExp, 3,1, 1, 1, GridBagConstraints.WEST);

    postAuthAmount = new JTextField( 8 );
    addComponent( panelPostAuth, saleLayout, postAuthAmount, 1,2, 1, 1, GridBagConstraints.WEST);

    postAuthTaxAmount = new JTextField( 8 );
    addComponent( panelPostAuth, saleLayout, postAuthTaxAmount, 1,3, 1, 1, GridBagConstraints.WEST);

    postAuthInvoice = new JTextField(8);
    addComponent( panelPostAuth, saleLayout, postAuthInvoice, 3,2, 1, 1, GridBagConstraints.WEST);

    postAuthPO = new JTextField(8);
    addComponent( panelPostAuth, saleLayout, postAuthPO, 3,3, 1, 1, GridBagConstraints.WEST);

    postAuthDescription = new JTextField(30);
    addComponent( panelPostAuth, saleLayout, postAuthDescription, 1,4, 3, 1, GridBagConstraints.WEST);

    postAuthBillingStreet = new JTextField(30);
    addComponent( panelPostAuth, saleLayout, postAuthBillingStreet, 1,5, 3, 1, GridBagConstraints.WEST);

    postAuthBillingZip = new JTextField(8);
    addComponent( panelPostAuth, saleLayout, postAuthBillingZip, 1,6, 1, 1, GridBagConstraints.WEST);

    postAuthAuthCode = new JTextField(8);
    addComponent( panelPostAuth, saleLayout, postAuthAuthCode, 3,6, 1, 1, GridBagConstraints.WEST);

    postAuthButton = new JButton("Process PostAuth");
    // The button starts at column 1, spans two columns and is anchored west, unlike the other
    // forms' full-width centred buttons. The panel is not added to any card here; the constructor
    // adds it directly as a tab.
    addComponent( panelPostAuth, saleLayout, postAuthButton, 1,7,2,1,GridBagConstraints.WEST);
  }

  //--------------------------------------------------------------
  // createTranResult()
  //--------------------------------------------------------------
  private void createTranResult() {
    //
    // Transaction Result
    //
    resPanel = new JPanel();
    GridBagLayout resLayout = new GridBagLayout();
    resPanel.setLayout( resLayout );

    resLabel = new JLabel("Transaction Result");
    // Font.decode reads the string as family, style and point size, here bold at 13 points.
    resLabel.setFont(Font.decode("Lucida Grande-BOLD-13"));
    resLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // The heading spans both columns so it centres over the label and value pairs below it.
    addComponent( resPanel, resLayout, resLabel, 0,0,2,1, GridBagConstraints.CENTER);

    addComponent(resPanel, resLayout, new JLabel("Auth Code: "),0,1,1,1,GridBagConstraints.WEST);

    resAuthLabel = new JLabel();
    addComponent(resPanel, resLayout, resAuthLabel, 1,1,1,1,GridBagConstraints.WEST);

    addComponent(resPanel, resLayout, new JLabel("Reference #: "),0,2,1,1,GridBagConstraints.WEST);

    resRefLabel = new JLabel();
    addComponent(resPanel, resLayout, resRefLabel, 1,2,1,1,GridBagConstraints.WEST);

    addComponent(resPanel, resLayout, new JLabel("AVS Result: "),0,3,1,1,GridBagConstraints.WEST);

    resAvsLabel = new JLabel();
    addComponent(resPanel, resLayout, resAvsLabel, 1,3,1,1,GridBagConstraints.WEST);

    addComponent(resPanel, resLayout, new JLabel("CVV2 Result: "),0,4,1,1,GridBagConstraints.WEST);

    resCvv2Label = new JLabel();
    addComponent(resPanel, resLayout, resCvv2Label, 1,4,1,1,GridBagConstraints.WEST);

    // Local button; its listener alone keeps it working, since nothing else refers to it.
    JButton printReceiptButton = new JButton("View/Print Receipt");
    addComponent(resPanel, resLayout, printReceiptButton, 1,5,1,1,GridBagConstraints.WEST);

    addComponent( resPanel, resLayout, newButton, 1, 6,1,1,GridBagConstraints.WEST);
    // Reads finalTrans and transactionType when clicked, so the dialog reflects the last
    // transaction and the currently selected tab.
    printReceiptButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         InvoiceDialog dl = new InvoiceDialog(finalTrans,transactionType);
         dl.show();
      }
    });
   // Opens a new terminal of the same type and closes this one. The button text was set by
   // setTitles.
   newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Spawn New one and Dissappear!!!!
        newTerminal();
       }
    });
   }

  //------------------------------------------------------
  // newTerminal()
  //------------------------------------------------------
  void newTerminal() {
     // Passes the current type on unchanged. For example, on the Credit tab transactionType is 1
     // and startNewTerminal(CREDIT) is called. Any other value starts nothing, but the frame is
     // still disposed.
     switch(transactionType) {
        case SALES:
           USA_ePay_Charge.startNewTerminal(SALES);
           break;
        case CREDIT:
           USA_ePay_Charge.startNewTerminal(CREDIT);
           break;
        case AUTH:
           USA_ePay_Charge.startNewTerminal(AUTH);
           break;
        case POSTAUTH:
           USA_ePay_Charge.startNewTerminal(POSTAUTH);
           break;
        case CHECK:
           USA_ePay_Charge.startNewTerminal(CHECK);
           break;
        case CAPTURE:
           USA_ePay_Charge.startNewTerminal(CAPTURE);
           break;
        case VOID:
           USA_ePay_Charge.startNewTerminal(VOID);
           break;
        default:
     }
     // Disposing also removes this frame's key dispatcher, so the old terminal no longer collects
     // swipes.
     this.dispose();
  }

  //------------------------------------------------------
  // setupTabActions()
  //------------------------------------------------------
  private void setupTabActions() {
    // Fires whenever the selected tab index changes, including the automatic selection when the
    // first tab is added.
    this.tabs.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        setTitles();
      }
    });
  }

  //------------------------------------------------------
  // setTitles()
  //------------------------------------------------------
  void setTitles() {
    // Maps the tab index to a window title and transactionType. Index 2, for example, gives "New
    // Auth Only" and AUTH. An index outside 0 to 6 changes neither.
    switch (tabs.getSelectedIndex()) {
    case 0: setTitle("New Sale");
           this.transactionType = SALES;
           break;
    case 1: setTitle("New Credit");
           this.transactionType = CREDIT;
           break;
    case 2: setTitle("New Auth Only");
           this.transactionType = AUTH;
           break;
    case 3: setTitle("New Post Auth");
           this.transactionType = POSTAUTH;
           break;
    case 4: setTitle("New eCheck");
    	   this.transactionType  = CHECK;
    	   break;
    case 5: setTitle("New Capture");
           this.transactionType = CAPTURE;
           break;
    case 6: setTitle("New Void");
           this.transactionType = VOID;
           break;
    default:
    }
    // Copies the frame title, such as "New Sale", onto the result panel's new-terminal button.
    newButton.setText(this.getTitle());
  }

  //------------------------------------------------------
  // showSaleTab()
  //------------------------------------------------------
  public void showSaleTab() {
    // Changing the selected index fires the tab listener, which also updates the title and
    // transactionType.
    tabs.setSelectedIndex(0);
  }

  //------------------------------------------------------
  // showCreditTab()
  //------------------------------------------------------
  public void showCreditTab() {
    tabs.setSelectedIndex(1);
  }

  //------------------------------------------------------
  // showAuthTab()
  //------------------------------------------------------
  public void showAuthTab() {
    tabs.setSelectedIndex(2);
  }

  //------------------------------------------------------
  // showPostAuthTab()
  //------------------------------------------------------
  public void showPostAuthTab() {
    tabs.setSelectedIndex(3);
  }

  //------------------------------------------------------
  // showCheckTab()
  //------------------------------------------------------
  public void showCheckTab() {
    tabs.setSelectedIndex(4);
  }
  
  //------------------------------------------------------
  // showCaptureTab()
  //------------------------------------------------------
  public void showCaptureTab() {
    tabs.setSelectedIndex(5);
  }

  //------------------------------------------------------
  // showVoidTab()
  //------------------------------------------------------
  public void showVoidTab() {
    tabs.setSelectedIndex(6);
  }

  //------------------------------------------------------
  // setVoidFields()
  //------------------------------------------------------
  public void setVoidFields( String rfnbr, String authCode, String amnt ) {
    // Forwards the values to the void panel so it can be prefilled, for example from an earlier
    // transaction's reference number.
    panelVoid.setVoidItems( rfnbr, authCode, amnt );
  }


  //--------------------------------------------------------------------------
  // setupSaleActions()
  //--------------------------------------------------------------------------
  public void setupSaleActions() {
    //--------------------------
    // Manual/Swipe button clicks
    //--------------------------
    saleManualButton.addActionListener(new ActionListener() {
      // Shows the manual Sale form and turns off both key-based swipe capture and the Bluetooth
      // reader, so typing in the form is not taken as card data.
      public void actionPerformed(ActionEvent e) {
        salepane.show(panelSale,"manual");
        listenSwipe = false;
        if(ePayChargeConfig.ENABLE_SWIPER) swiper.stopListening();
        
      }
    });

    // Restarts only the Bluetooth reader. listenSwipe and the current card are left as they are.
    saleSwipeAgainButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	  if(ePayChargeConfig.ENABLE_SWIPER) {
    		  swiper.startListening();
    	  }
      }
    });

    //------------
    // Process the transaction
    //------------
    saleButton.addActionListener(new ActionListener() {
      // Swaps to the processing card on the event thread, then runs the gateway request on a new
      // thread so the window stays responsive.
      public void actionPerformed(ActionEvent e) {
        System.out.println("Processing Sale");
        toplevel.show(getContentPane(), "run");
        // Revalidates so the "run" card is laid out before the worker thread starts.
        getContentPane().validate();
        new Thread() {
           public void run() {
            TalviLinTransaction aTran = new TalviLinTransaction();
            // Published before the request so the receipt button uses this attempt even if it is
            // declined.
            finalTrans = aTran;
            try {
              aTran.setKey( Login.getSourceKey());
              aTran.setPhoneId( Login.getInstallKey());
              aTran.setCardHolder( saleCardHolder.getText());
              aTran.setCard( saleCardNumber.getText());
              aTran.setExp( saleCardExp.getText());
              // A missing or malformed amount, such as "" or "12,50", is ignored here, so the
              // transaction is sent with no amount set instead of failing.
              try {
                aTran.setAmount(new BigDecimal(saleAmount.getText()));
              } catch (Exception e) {}
              // Tax is parsed only when the field has text. A malformed value such as "abc" throws
              // NumberFormatException, which the outer catch turns into a "Transaction failed"
              // dialog.
              if (saleTaxAmount.getText().length() > 0)
                aTran.setTax( new BigDecimal(saleTaxAmount.getText()));
              aTran.setInvoice( saleInvoice.getText());
              aTran.setPoNum( salePO.getText());
              aTran.setDescription( saleDescription.getText());
              aTran.setStreet( saleBillingStreet.getText());
              aTran.setZip( saleBillingZip.getText());
              aTran.setCvv2( saleCID.getText());
              aTran.setSoftware( "TalviLin Payment Center");
              TalviLinTransactionRunner r = new TalviLinTransactionRunner(aTran);
              // Run returning true means approved. Both outcomes read their details back from
              // aTran.
              if (r.Run()) {
                System.out.println("Transaction Approved: "+aTran.getAuthCode());
                resLabel.setText("Transaction Approved");
                resAuthLabel.setText(aTran.getAuthCode());
                resRefLabel.setText(aTran.getRefNum());
                resAvsLabel.setText(aTran.getAvsResult());
                resCvv2Label.setText(aTran.getCvv2Result());
                // Shows the result card, after printing a receipt if a printer is configured.
                transactionSuccessful(aTran);
              } else {
                // On a decline the form comes back with its entries intact, and the reason is
                // shown in a dialog.
                toplevel.show(getContentPane(), "tran");
                JOptionPane.showMessageDialog(getContentPane(),
                        "Transaction declined: "+" "+aTran.getError(),
                            "Transaction Declined",
                            JOptionPane.INFORMATION_MESSAGE);
                System.out.println("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
                // Fills resLabel even though the result card is not shown on a decline.
                resLabel.setText("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
              }
              // Approved and declined attempts are both saved to history. An exception skips this
              // line, so failed requests are not recorded.
              TransactionHistoryManager.addTransaction(Login.getInstallKey(), aTran);
            } catch (Exception e) {
              // Covers both parse errors and runner failures, returning to the form with the
              // exception message.
              toplevel.show(getContentPane(), "tran");
              JOptionPane.showMessageDialog(getContentPane(),
                      "Transaction failed: "+e.getMessage(),
                          "Transaction Failed",
                          JOptionPane.INFORMATION_MESSAGE);
              System.out.println("Bugger all, got an error: ");
              e.printStackTrace();
            }
          }
        }.start();
      }
    });    // End of actionPerformed Sale Button click

    // Sends a card-present sale using the parsed swipe. The card data comes from swipeData, and
    // only the amounts and references come from the form.
    saleSwipeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Processing Swiped Sale");
        toplevel.show(getContentPane(), "run");
        getContentPane().validate();
        new Thread() {
           public void run() {
            TalviLinTransaction aTran = new TalviLinTransaction();
            finalTrans = aTran;
            try {
              aTran.setKey( Login.getSourceKey());
              aTran.setPhoneId( Login.getInstallKey());
              aTran.setPhoneId( Login.getInstallKey());
              aTran.setCardHolder( saleSwipeCardHolder.getText());
              // swipeData was set by dispatchKeyEvent before the "swipe" card became visible. It
              // is shared with the other swipe tabs, so it holds the last card parsed on any of
              // them.
              aTran.setCard( swipeData.getAccountNumber());
              aTran.setMagStripe( swipeData.getRawData());
              // Marks the card as present and sends the raw stripe data along with the account
              // number.
              aTran.setCardPresent( true);
              try {
                // As in the manual sale, a blank or malformed amount is ignored and the request
                // proceeds without one.
                aTran.setAmount(new BigDecimal(saleSwipeAmount.getText()));
              } catch (Exception e) {}
              if (saleSwipeTaxAmount.getText().length() > 0)
                aTran.setTax( new BigDecimal(saleSwipeTaxAmount.getText()));
              aTran.setInvoice( saleSwipeInvoice.getText());
              aTran.setPoNum( saleSwipePO.getText());
              aTran.setDescription( saleSwipeDescription.getText());
              aTran.setSoftware( "TalviLin Payment Center");
              TalviLinTransactionRunner r = new TalviLinTransactionRunner(aTran);
              if (r.Run()) {
                System.out.println("Transaction Approved: "+aTran.getAuthCode());
                resLabel.setText("Transaction Approved");
                resAuthLabel.setText(aTran.getAuthCode());
                resRefLabel.setText(aTran.getRefNum());
                resAvsLabel.setText(aTran.getAvsResult());
                resCvv2Label.setText(aTran.getCvv2Result());
                transactionSuccessful(aTran);
              } else {
                toplevel.show(getContentPane(), "tran");
                // On a decline, swipe capture is switched back on and the read card is shown, so
                // the next swipe is collected instead of resubmitting the same card.
                listenSwipe = true;
                swipeSaleLabel.setText("Waiting for Card Swipe...");
                salepane.show(panelSale, "swiperead");
                JOptionPane.showMessageDialog(getContentPane(),
                        "Transaction declined: "+" "+aTran.getError(),
                            "Transaction Declined",
                            JOptionPane.INFORMATION_MESSAGE);
                System.out.println("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
                resLabel.setText("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
              }
              TransactionHistoryManager.addTransaction(Login.getInstallKey(), aTran);
            } catch (Exception e) {
              toplevel.show(getContentPane(), "tran");
              // The same reset as a decline, so a parse or network failure also returns to waiting
              // for a new swipe.
              listenSwipe = true;
              swipeSaleLabel.setText("Waiting for Card Swipe...");
              salepane.show(panelSale, "swiperead");
              JOptionPane.showMessageDialog(getContentPane(),
                      "Transaction failed: "+e.getMessage(),
                          "Transaction Failed",
                          JOptionPane.INFORMATION_MESSAGE);
              System.out.println("Bugger all, got an error: ");
              e.printStackTrace();
            }
          }
        }.start();
      }
    });    // End of actionPerformed Swipe Sale Button click
  }  // End setup Actions for Sales (addActionListeners)

  //--------------------------------------------------------------------------
  // setupAuthActions()
  //--------------------------------------------------------------------------
  public void setupAuthActions() {
    //--------------------------
    // Manual button click
    //--------------------------
    authManualButton.addActionListener(new ActionListener() {
      // Shows the manual auth-only form and stops key-based swipe capture.
      public void actionPerformed(ActionEvent e) {
        authLayout.show(panelAuth,"manual");
        listenSwipe = false;
      }
    });

    //------------
    // Process the transaction
    //------------
    authButton.addActionListener(new ActionListener() {
      // Same flow as the manual sale, but the request is sent with the "authonly" command.
      public void actionPerformed(ActionEvent e) {
        System.out.println("Processing Auth Only");
        toplevel.show(getContentPane(), "run");
        getContentPane().validate();
        new Thread() {
           public void run() {
            TalviLinTransaction aTran = new TalviLinTransaction();
            finalTrans = aTran;
            try {
              aTran.setKey( Login.getSourceKey());
              aTran.setPhoneId( Login.getInstallKey());
              aTran.setCommand( "authonly");
              aTran.setCardHolder( authCardHolder.getText());
              aTran.setCard( authCardNumber.getText());
              aTran.setExp( authCardExp.getText());
              // Unlike the sale handlers, the amount is parsed directly. A blank field throws
              // NumberFormatException, which reaches the catch and shows "Transaction failed"
              // without contacting the gateway.
              aTran.setAmount(new BigDecimal(authAmount.getText()));
              if (authTaxAmount.getText().length() > 0)
                aTran.setTax( new BigDecimal(authTaxAmount.getText()));
              aTran.setInvoice( authInvoice.getText());
              aTran.setPoNum( authPO.getText());
              aTran.setDescription( authDescription.getText());
              aTran.setStreet( authBillingStreet.getText());
              aTran.setZip( authBillingZip.getText());
              aTran.setCvv2( authCID.getText());
              aTran.setSoftware( "TalviLin Payment Center");
              TalviLinTransactionRunner r = new TalviLinTransactionRunner(aTran);
              if (r.Run()) {
                System.out.println("Transaction Approved: "+aTran.getAuthCode());
                resLabel.setText("Transaction Approved");
                resAuthLabel.setText(aTran.getAuthCode());
                resRefLabel.setText(aTran.getRefNum());
                resAvsLabel.setText(aTran.getAvsResult());
                resCvv2Label.setText(aTran.getCvv2Result());
                transactionSuccessful(aTran);
              } else {
                toplevel.show(getContentPane(), "tran");
                JOptionPane.showMessageDialog(getContentPane(),
                        "Transaction declined: "+" "+aTran.getError(),
                            "Transaction Declined",
                            JOptionPane.INFORMATION_MESSAGE);
                System.out.println("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
                resLabel.setText("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
              }
              TransactionHistoryManager.addTransaction(Login.getInstallKey(), aTran);
            } catch (Exception e) {
              toplevel.show(getContentPane(), "tran");
              JOptionPane.showMessageDialog(getContentPane(),
                      "Transaction failed: "+e.getMessage(),
                          "Transaction Failed",
                          JOptionPane.INFORMATION_MESSAGE);
              System.out.println("Bugger all, got an error: ");
              e.printStackTrace();
            }
          }
        }.start();
      }
    });    // End of actionPerformed Auth Button click

    // Card-present auth-only request built from swipeData and the auth swipe form.
    authSwipeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Processing Auth Only Sale");
        toplevel.show(getContentPane(), "run");
        getContentPane().validate();
        new Thread() {
           public void run() {
            TalviLinTransaction aTran = new TalviLinTransaction();
            finalTrans = aTran;
            try {
              aTran.setKey( Login.getSourceKey());
              aTran.setPhoneId( Login.getInstallKey());
              aTran.setCommand( "authonly");
              aTran.setCardHolder( authSwipeCardHolder.getText());
              aTran.setCard( swipeData.getAccountNumber());
              aTran.setMagStripe( swipeData.getRawData());
              aTran.setCardPresent( true);
              try {
                aTran.setAmount(new BigDecimal(authSwipeAmount.getText()));
              } catch (Exception e) {}
              if (authSwipeTaxAmount.getText().length() > 0)
                aTran.setTax( new BigDecimal(authSwipeTaxAmount.getText()));
              aTran.setInvoice( authSwipeInvoice.getText());
              aTran.setPoNum( authSwipePO.getText());
              aTran.setDescription( authSwipeDescription.getText());
              aTran.setSoftware( "TalviLin Payment Center");
              TalviLinTransactionRunner r = new TalviLinTransactionRunner(aTran);
              if (r.Run()) {
                System.out.println("Transaction Approved: "+aTran.getAuthCode());
                resLabel.setText("Transaction Approved");
                resAuthLabel.setText(aTran.getAuthCode());
                resRefLabel.setText(aTran.getRefNum());
                resAvsLabel.setText(aTran.getAvsResult());
                resCvv2Label.setText(aTran.getCvv2Result());
                transactionSuccessful(aTran);
              } else {
                toplevel.show(getContentPane(), "tran");
                // Resumes swipe capture and returns the Auth tab to its read card, so a new card
                // can be swiped after a decline.
                listenSwipe = true;
                authLayout.show( panelAuth, "swiperead");
                JOptionPane.showMessageDialog(getContentPane(),
                        "Transaction declined: "+" "+aTran.getError(),
                            "Transaction Declined",
                            JOptionPane.INFORMATION_MESSAGE);
                System.out.println("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
                resLabel.setText("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
              }
              TransactionHistoryManager.addTransaction(Login.getInstallKey(), aTran);
            } catch (Exception e) {
              toplevel.show(getContentPane(), "tran");
              // The same reset on failure, so the next swipe is collected for a fresh attempt.
              listenSwipe = true;
              authLayout.show( panelAuth, "swiperead");
              JOptionPane.showMessageDialog(getContentPane(),
                      "Transaction failed: "+e.getMessage(),
                          "Transaction Failed",
                          JOptionPane.INFORMATION_MESSAGE);
              System.out.println("Bugger all, got an error: ");
              e.printStackTrace();
            }
          }
        }.start();
      }
    });    // End of actionPerformed Swipe Auth Button click
  }  // End setup Actions for Auth Only (addActionListeners)

 //--------------------------------------------------------------------------
 // setupPostAuthActions()
 //--------------------------------------------------------------------------
  public void setupPostAuthActions() {
    //------------
    // Process the transaction
    //------------
    postAuthButton.addActionListener(new ActionListener() {
      // Delegates to processManualPostAuth, which runs the request on its own thread.
      public void actionPerformed(ActionEvent e) {
         processManualPostAuth();
        }
    });    // End of actionPerformed PostAuth Button Click
  }

 //--------------------------------------------------------------------------
 // setupCreditActions()
 //--------------------------------------------------------------------------
  public void setupCreditActions() {
    //--------------------------
    // Manual button click
    //--------------------------
    creditManualButton.addActionListener(new ActionListener() {
      // Shows the manual credit form and stops key-based swipe capture.
      public void actionPerformed(ActionEvent e) {
        creditLayout.show(panelCredit,"manual");
        listenSwipe = false;
      }
    });

    //------------
    // Process the transaction
    //------------
    creditButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Processing credit");
        toplevel.show(getContentPane(), "run");
        getContentPane().validate();
        new Thread() {
           public void run() {
            TalviLinTransaction aTran = new TalviLinTransaction();
            finalTrans = aTran;
            try {
              aTran.setKey(Login.getSourceKey());
              aTran.setPhoneId( Login.getInstallKey());
              // Sends the request with the "credit" command, and the rest of the fields follow the
              // manual sale.
              aTran.setCommand( "credit");
              aTran.setCardHolder( creditCardHolder.getText());
              aTran.setCard( creditCardNumber.getText());
              aTran.setExp( creditCardExp.getText());
              // The amount is parsed strictly, so an empty or malformed value ends in the failure
              // dialog without sending.
              aTran.setAmount(new BigDecimal(creditAmount.getText()));
              if (creditTaxAmount.getText().length() > 0)
                aTran.setTax( new BigDecimal(creditTaxAmount.getText()));
              aTran.setInvoice( creditInvoice.getText());
              aTran.setPoNum( creditPO.getText());
              aTran.setDescription( creditDescription.getText());
              aTran.setStreet( creditBillingStreet.getText());
              aTran.setZip( creditBillingZip.getText());
              aTran.setCvv2( creditCID.getText());
              aTran.setSoftware( "TalviLin Payment Center");
              TalviLinTransactionRunner r = new TalviLinTransactionRunner(aTran);
              if (r.Run()) {
                System.out.println("Transaction Approved: "+aTran.getAuthCode());
                resLabel.setText("Transaction Approved");
                resAuthLabel.setText(aTran.getAuthCode());
                resRefLabel.setText(aTran.getRefNum());
                resAvsLabel.setText(aTran.getAvsResult());
                resCvv2Label.setText(aTran.getCvv2Result());
                transactionSuccessful(aTran);
              } else {
                toplevel.show(getContentPane(), "tran");
                JOptionPane.showMessageDialog(getContentPane(),
                        "Transaction declined: "+" "+aTran.getError(),
                            "Transaction Declined",
                            JOptionPane.INFORMATION_MESSAGE);
                System.out.println("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
                resLabel.setText("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
              }
              TransactionHistoryManager.addTransaction(Login.getInstallKey(), aTran);
            } catch (Exception e) {
              toplevel.show(getContentPane(), "tran");
              JOptionPane.showMessageDialog(getContentPane(),
                      "Transaction failed: "+e.getMessage(),
                          "Transaction Failed",
                          JOptionPane.INFORMATION_MESSAGE);
              System.out.println("Bugger all, got an error: ");
              e.printStackTrace();
            }
          }
        }.start();
      }
    });    // End of actionPerformed Credit Button click

    // Card-present credit built from swipeData and the credit swipe form.
    creditSwipeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println( "Processing Credit");
        toplevel.show(getContentPane(), "run");
        getContentPane().validate();
        new Thread() {
           public void run() {
            TalviLinTransaction aTran = new TalviLinTransaction();
            finalTrans = aTran;
            try {
              aTran.setKey( Login.getSourceKey());
              aTran.setPhoneId( Login.getInstallKey());
              aTran.setCommand( "credit");
              aTran.setCardHolder( creditSwipeCardHolder.getText());
              // Sends the raw stripe along with the account number taken from the same parsed
              // swipe.
              aTran.setMagStripe( swipeData.getRawData());
              aTran.setCard( swipeData.getAccountNumber());
              aTran.setCardPresent( true);
              try {
                // A blank or malformed amount is ignored here, as in the swiped sale.
                aTran.setAmount(new BigDecimal(creditSwipeAmount.getText()));
              } catch (Exception e) {}
              if (creditSwipeTaxAmount.getText().length() > 0)
                aTran.setTax( new BigDecimal(creditSwipeTaxAmount.getText()));
              aTran.setInvoice( creditSwipeInvoice.getText());
              aTran.setPoNum( creditSwipePO.getText());
              aTran.setDescription( creditSwipeDescription.getText());
              aTran.setSoftware( "TalviLin Payment Center");
              TalviLinTransactionRunner r = new TalviLinTransactionRunner(aTran);
              if (r.Run()) {
                System.out.println("Transaction Approved: "+aTran.getAuthCode());
                resLabel.setText("Transaction Approved");
                resAuthLabel.setText(aTran.getAuthCode());
                resRefLabel.setText(aTran.getRefNum());
                resAvsLabel.setText(aTran.getAvsResult());
                resCvv2Label.setText(aTran.getCvv2Result());
                transactionSuccessful(aTran);
              } else {
                toplevel.show(getContentPane(), "tran");
                // Resumes swipe capture and shows the Credit read card after a decline.
                listenSwipe = true;
                creditLayout.show(panelCredit, "swiperead");
                JOptionPane.showMessageDialog(getContentPane(),
                        "Transaction declined: "+" "+aTran.getError(),
                            "Transaction Declined",
                            JOptionPane.INFORMATION_MESSAGE);
                System.out.println("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
                resLabel.setText("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
              }
              TransactionHistoryManager.addTransaction(Login.getInstallKey(), aTran);
            } catch (Exception e) {
              toplevel.show(getContentPane(), "tran");
              // The same reset on failure.
              listenSwipe = true;
              creditLayout.show(panelCredit, "swiperead");
              JOptionPane.showMessageDialog(getContentPane(),
                      "Transaction failed: "+e.getMessage(),
                          "Transaction Failed",
                          JOptionPane.INFORMATION_MESSAGE);
              System.out.println("Bugger all, got an error: ");
              e.printStackTrace();
            }
          }
        }.start();
      }
    });    // End of actionPerformed Swipe Credit Button click
  }


  //--------------------------------------------------------------------------
  // dispatchKeyEvent() - only relevant for swipes - collects the reader's
  //              key characters until a newline ends the swipe
  //--------------------------------------------------------------------------
  public boolean dispatchKeyEvent(KeyEvent e) {
    // Only KEY_TYPED events report a key code of 0 (VK_UNDEFINED), so pressed and released events
    // are skipped and each typed character is handled once.
    if (e.getKeyCode() == 0) {
      if (listenSwipe) {
        // Updates the status on the current tab's read card for every character, including the
        // final newline. Tabs 3 to 6 have no swipe label.
        switch (tabs.getSelectedIndex()) {
        case 0:         // Sales Swipe
               swipeSaleLabel.setText("Reading Card Data.");
               break;
        case 1:         // Credit Swipe
               swipeCreditLabel.setText("Reading Card Data.");
               break;
        case 2:
               swipeAuthLabel.setText("Reading Card Data.");
               break;
        default:
        }
        // A newline ends one swipe. For example, typed characters x, y, z and then Enter hand
        // "xyz" to MagSwipe.
        if (e.getKeyChar()=='\n') {
          try {
            // MagSwipe parses the buffer. If it throws, the catch below shows a re-try message and
            // the form is left unchanged.
            swipeData = new MagSwipe(swipeBuffer);
            // Fills the swipe form for the selected tab and switches that tab to its "swipe" card.
            // On tabs 3 to 6 nothing is shown, but swipeData is still replaced.
            switch (tabs.getSelectedIndex()) {
            case 0:
              saleSwipeCardNumber.setText( swipeData.getAccountNumber());
              saleSwipeCardExp.setText( swipeData.getDisplayDate());
              // The holder field shows the first and last name from the stripe, joined by a space.
              saleSwipeCardHolder.setText( swipeData.getFirstName() + " " + swipeData.getLastName());
              salepane.show(panelSale,"swipe");
              break;
            case 1:
              creditSwipeCardNumber.setText( swipeData.getAccountNumber());
              creditSwipeCardExp.setText( swipeData.getDisplayDate());
              creditSwipeCardHolder.setText( swipeData.getFirstName() + " " + swipeData.getLastName());
              creditLayout.show(panelCredit,"swipe");
              break;
            case 2:
              authSwipeCardNumber.setText( swipeData.getAccountNumber());
              authSwipeCardExp.setText( swipeData.getDisplayDate());
              authSwipeCardHolder.setText( swipeData.getFirstName() + " " + swipeData.getLastName());
              authLayout.show(panelAuth,"swipe");
              break;
            default:
            }
            // After a good parse, capture stops until a decline, a failure or a new terminal turns
            // it back on.
            listenSwipe = false; // Stop listening now....
          } catch (Exception x) {
            // A parse failure leaves listenSwipe true, so the next swipe is read straight away.
            switch (tabs.getSelectedIndex()) {
            case 0:
              swipeSaleLabel.setText("Error reading card,  please re-try or manually key data.");
              break;
            case 1:
              swipeCreditLabel.setText("Error reading card,  please re-try or manually key data.");
              break;
            case 2:
              swipeAuthLabel.setText("Error reading card,  please re-try or manually key data.");
              break;
            default:
            }
          }
          // Cleared after every newline, success or failure, so one bad swipe never carries into
          // the next.
          swipeBuffer = "";
        } else {
          // Appends one character per typed event while capture is on.
          swipeBuffer += e.getKeyChar();
        }
      }
    }
    // Returning false lets the KeyboardFocusManager deliver the key as usual, so focused fields
    // still receive it.
    return false; // let the event continue to its normal target
  }

  /**
   * Sends a post-auth for an approval obtained offline. It follows the same run, result and
   * decline flow as the manual sale, using the post-auth form.
   */
  public void processManualPostAuth() {
    System.out.println("Processing Post Auth");
    toplevel.show(getContentPane(), "run");
    getContentPane().validate();
    new Thread() {
       public void run() {
        TalviLinTransaction aTran = new TalviLinTransaction();
        finalTrans = aTran;
        try {
          aTran.setKey( Login.getSourceKey());
          aTran.setPhoneId( Login.getInstallKey());
          aTran.setCardHolder( postAuthHolder.getText());
          aTran.setCard( postAuthCardNumber.getText());
          aTran.setExp( postAuthExp.getText());
          // Sends the "postauth" command together with the auth code typed into the form.
          aTran.setCommand( "postauth");
          // A blank or malformed amount throws NumberFormatException, which is caught below and
          // shown as "Transaction failed".
          aTran.setAmount(new BigDecimal(postAuthAmount.getText()));
          if (postAuthTaxAmount.getText().length() > 0)
            aTran.setTax( new BigDecimal(postAuthTaxAmount.getText()));
          aTran.setInvoice( postAuthInvoice.getText());
          aTran.setPoNum( postAuthPO.getText());
          aTran.setDescription( postAuthDescription.getText());
          aTran.setStreet( postAuthBillingStreet.getText());
          aTran.setZip( postAuthBillingZip.getText());
          // Sends the operator-entered approval code along with the card data.
          aTran.setAuthCode( postAuthAuthCode.getText());
          aTran.setSoftware( "TalviLin Payment Center");
          TalviLinTransactionRunner r = new TalviLinTransactionRunner(aTran);
          if (r.Run()) {
            System.out.println("Transaction Approved: "+aTran.getAuthCode());
            resLabel.setText("Transaction Approved");
            resAuthLabel.setText(aTran.getAuthCode());
            resRefLabel.setText(aTran.getRefNum());
            resAvsLabel.setText(aTran.getAvsResult());
            resCvv2Label.setText(aTran.getCvv2Result());
            transactionSuccessful(aTran);
          } else {
            toplevel.show(getContentPane(), "tran");
            JOptionPane.showMessageDialog(getContentPane(),
                    "Transaction declined: "+" "+aTran.getError(),
                        "Transaction Declined",
                        JOptionPane.INFORMATION_MESSAGE);
            System.out.println("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
            resLabel.setText("Transaction Declined: " + aTran.getResult() + " Error: "+aTran.getError()+"\n"+aTran.getRawResult());
          }
          // Saved to history after an approval or a decline, but not after an exception.
          TransactionHistoryManager.addTransaction(Login.getInstallKey(), aTran);
        } catch (Exception e) {
          // Returns to the form and shows the exception message.
          toplevel.show(getContentPane(), "tran");
          JOptionPane.showMessageDialog(getContentPane(),
              "Transaction failed: "+e.getMessage(),
                  "Transaction Failed",
                  JOptionPane.INFORMATION_MESSAGE);
          System.out.println("Bugger all, got an error: ");
          e.printStackTrace();
        }
      }
    }.start();
  }
  
  /**
   * Interface class to properly respond to BluetoothSwiper events
   *
   */
  class SwiperNotification implements SwiperListenerInterface {
	  
	  /**
	   * Callback from the Bluetooth reader once a read completes. It stores the reader's data in
	   * swipeMagData and loads it into a new MagStripeUtil kept in mag.
	   */
	  public void done() {
		  try {
			  
			  // Written to the outer frame's field, as is mag below.
			  swipeMagData = swiper.getMagData();
			  
			  // Break the swipe data apart
			  mag = new MagStripeUtil();
			  mag.resetMagData(swipeMagData);
		  } catch (Exception e) {
			  // Errors are only printed. If getMagData succeeded but parsing threw, swipeMagData
			  // already holds the new data.
			  e.printStackTrace();
		  }
	  }
	  
			  
	  public void swiperError(String errorString) {
	  }
	  
	  public void readingCardData() {
	  }
	  
	  public void swiperRead(MagSwipe magData) {
	  }
  }

}
