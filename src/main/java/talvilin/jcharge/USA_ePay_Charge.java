/*
 * Main desktop window of the charge application. It builds a menu bar and a toolbar whose entries
 * open transaction internal frames, dialogs and settings, hosts those frames in a shared static
 * desktop pane, and keeps its settings in a system Preferences node. Construction runs in a fixed
 * order: load configuration, open the preference node, apply the stored look and feel, build menus
 * and toolbar, create the desktop, run jbInit, show the window, close the splash on the event
 * thread, then start setup or log in. After each login, afterLogin enables actions by permission,
 * restores the per-user template, the printer choice, the background and the release record, and
 * may start an update thread. Per-user keys are the user name plus an underscore and a suffix,
 * while printerType, lookAndFeel, setup and installedRelease are plain keys.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * A single application frame whose main shared state (prefs, theDesktop, mainMenuBar,
 * fSplashScreen) sits in static fields, so static code such as startNewTerminal and the splash
 * closer can reach it without an instance reference.
 */
public class USA_ePay_Charge extends JFrame  {
        /**
         * Values stored under the global printerType key; afterLogin maps each back to its
         * checkbox, and a missing or unrecognised value falls back to the NO_PRINTER item.
         */
        static public String NO_PRINTER = "noprinter";
	static public String SERIAL_PRINTER = "serialprinter";
	static public String W_EPAY_SC30_PRINTER = "wepaysc30printer";
	static public String STAR_TSP100_PRINTER = "starTsp100printer";
	static public String SERIAL_PORT = "com1";
	static public String SERIAL_BAUD_RATE = "9600";
	
	// Do not change this 
	static public String softwareRelease = "2.4.5";
	
	/**
	 * Starts equal to softwareRelease and is replaced in setPreferences by whatever release string
	 * the version comparison leaves in the preferences.
	 */
	static public String installedRelease = softwareRelease;
	
	/**
	 * Base window title; afterLogin appends the logged-in user name and logout restores this bare
	 * form.
	 */
	static public  String title = "ePay Charge ";

	/**
	 * Refreshed from the user's _autoUpdate key in setPreferences.
	 */
	public boolean autoUpdate = true;

	/**
	 * Look-and-feel strings; a menu choice stores one under the lookAndFeel key, and the
	 * constructor hands the stored value to UIManager on the next start, defaulting to windowLook.
	 */
	String windowLook = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	String javaLook = "com.sun.java.swing.plaf.windows";
	String liquidLook = "com.birosoft.liquid.LiquidLookAndFeel";

	/**
	 * Path of the node under the system preference root that holds every key this class reads or
	 * writes.
	 */
	public static String JCHARGESTORE = "/corticalx/talvilin/epayJCharge";

	/**
	 * Set by showSplashScreen and disposed by SplashScreenCloser, so main has to create the splash
	 * before it constructs the frame.
	 */
	private static SplashScreen fSplashScreen;
	
	/**
	 * Static and final, so one bar exists per JVM and each run of addMenus adds its menus to that
	 * same bar.
	 */
	static final JMenuBar mainMenuBar = new JMenuBar();

	//ResourceBundle var
	private Font font = new Font("serif", Font.BOLD | Font.ITALIC, 36);
      	/**
      	 * Loaded in the constructor for the default locale; ResourceBundle.getBundle throws
      	 * MissingResourceException when no bundle matches, and the constructor does not catch it.
      	 */
      	protected ResourceBundle resbundle;
	protected AboutDialog aboutBox;


        /**
         * Static so startNewTerminal can add frames without an instance; jbInit gives it a
         * BorderLayout holding bgLabel, and opening a frame switches it to a null layout.
         */
        public static JDesktopPane theDesktop;


	protected JToolBar toolBar;
	protected JMenu fileMenu, editMenu, tranMenu, settingsMenu, helpMenu;
	protected JButton saleButton, creditButton, authButton, captureButton, 
			  voidButton, eCheckButton, reportButton, settingsButton,
			  logoutButton,exitButton;
	/**
	 * Kept as fields so setPermissions can enable them and afterLogin can check the items that
	 * match the stored template and printer.
	 */
	protected JMenuItem changeUserPermissionsMenuItem, prefsMenuItem, saleMenuItem, creditMenuItem, authMenuItem,postauthMenuItem,
			    checkMenuItem,captureMenuItem,voidMenuItem, clearRegistryMenuItem, 
                            deleteUsersMenuItem, checkUpdatesMenuItem, exitMenuItem, undoMenuItem, cutMenuItem,
                            copyMenuItem, pasteMenuItem, companyInfoMenuItem, aboutMenuItem, vTermMenuItem;
	protected JCheckBoxMenuItem template1MenuItem, template2MenuItem, template3MenuItem, 
				    noprinterMenuItem, serialPrinterMenuItem, wEpaySC30PrinterMenuItem, starTsp100PrinterMenuItem;

    	/**
    	 * Assigned in the constructor before any menu action can run; static and instance code all
    	 * share this one node.
    	 */
    	public static Preferences prefs;

	


	public USA_ePay_Charge() {
		
		super("");
		
		try{
			// A configuration load failure is only printed, so the window still opens.
			ePayChargeConfig.load();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
                // systemRoot is the machine-wide preference tree, so these settings are shared by
                // every account on the computer; node creates the path when it does not exist yet.
                prefs = Preferences.systemRoot().node(JCHARGESTORE);

                resbundle = ResourceBundle.getBundle("talvilin/jcharge/USA_ePay_Charge_strings", Locale.getDefault());
                
                this.setTitle(title);
                
	        try {
	            // Must come before addMenus and addToolBar, because a new look and feel only
	            // styles components created after it is set; an unknown class name is printed and
	            // the current look stays.
	            UIManager.setLookAndFeel(prefs.get("lookAndFeel",windowLook));
	        } catch (Exception e) {
	            System.out.println(e);
	        }

		Image img=Toolkit.getDefaultToolkit().getImage(getClass().getResource("/talvilin/images/ac0022-16.gif"));
		this.setIconImage(img);
		
		// addMenus and addToolBar have to run before jbInit, which styles menu fields, and before
		// afterLogin, which enables and selects them.
		addMenus();

		getContentPane().setLayout(new BorderLayout());
		addToolBar();
		getContentPane().add("North", toolBar);

		// Created after the menus but before jbInit, which places bgLabel inside it; without it
		// jbInit would fail on a null desktop.
		theDesktop = new JDesktopPane();           


                getContentPane().add("Center", theDesktop);

		setSize(1000,700);               
	
		try {
			// An exception in jbInit is only printed and the frame is shown anyway.
			jbInit();
		}
        	catch(Exception e) {
            		e.printStackTrace();
        	}
		
		try {
            		// Runs on the thread that builds the frame, so when called from main the
            		// splash stays on screen at least two seconds before the window appears.
            		Thread.sleep(2000);
        	}
		catch (InterruptedException ex) {
            		System.out.println(ex);
        	}

		setVisible(true);
        	// The splash is disposed on the Event Dispatch Thread, after the events already queued
        	// for showing the window.
        	EventQueue.invokeLater( new SplashScreenCloser() );

		// A missing setup key reads as new, so a fresh or cleared preference node goes to Setup;
		// otherwise the login dialog is shown and afterLogin applies the user's settings, and only
		// this login path calls afterLogin here.
		if(prefs.get("setup","new").equals("new"))
			new Setup(this);
		else{
			LoginDialog login = new LoginDialog(this,"Login",true);	
			login.show();
			afterLogin();
		}
		
		
		
	}

	public void setPreferences(){
		// Two stages: reconcile the stored release with installedRelease, then apply the current
		// user's background colour, auto-update flag and background image; a failure in the first
		// stage is printed and the second still runs.
		try{		  
		  try{
			  // for previous Release of EPAYCHARGE
		    String tempInstalledRelease = "";
		    try{
		        tempInstalledRelease = prefs.get("installedRelease","1.0.0.0");
		        System.out.println("Stored Release version:"+tempInstalledRelease);
		    }catch(Exception ex){
		      tempInstalledRelease = "1.0.0.0";
		    }

		    // Each string is split on dots into at most four numbers and absent parts stay 0, so
		    // 2.4.5 compares as 2.4.5.0. A non-numeric part throws NumberFormatException, caught
		    // below, and leaves both the key and installedRelease unchanged.
		    int tempRel1 = 0;
		    int tempRel2 = 0;
		    int tempRel3 = 0;
		    int tempRel4 = 0;

		    StringTokenizer newVer = new StringTokenizer(tempInstalledRelease,".");

		    if(newVer.hasMoreTokens())
		      tempRel1 = Integer.parseInt(newVer.nextToken());
		    System.out.println("1st: " + tempRel1);

		    if(newVer.hasMoreTokens())
		      tempRel2 = Integer.parseInt(newVer.nextToken());
		    System.out.println("1st: " + tempRel2);

		    if(newVer.hasMoreTokens())
		      tempRel3 = Integer.parseInt(newVer.nextToken());
		    System.out.println("1st: " + tempRel3);

		    if(newVer.hasMoreTokens())
		      tempRel4 = Integer.parseInt(newVer.nextToken());
		    System.out.println("1st: " + tempRel4);

		    int insRel1 = 0;
		    int insRel2 = 0;
		    int insRel3 = 0;
		    int insRel4 = 0;

		    StringTokenizer installedVer = new StringTokenizer(installedRelease, ".");

		    if(installedVer.hasMoreTokens())
		      insRel1 = Integer.parseInt(installedVer.nextToken());
		    System.out.println("1st: " + insRel1);

		    if(installedVer.hasMoreTokens())
		      insRel2 = Integer.parseInt(installedVer.nextToken());
		    System.out.println("1st: " + insRel2);

		    if(installedVer.hasMoreTokens())
		      insRel3 = Integer.parseInt(installedVer.nextToken());
		    System.out.println("1st: " + insRel3);

		    if(installedVer.hasMoreTokens())
		      insRel4 = Integer.parseInt(installedVer.nextToken());
		    System.out.println("1st: " + insRel4);


		    // Compared part by part from the left: the running release is written only when the
		    // stored one is strictly older, otherwise the stored string is written back. Example:
		    // stored 2.4.3 against 2.4.5 ties on 2 and 4, then 3 < 5, so 2.4.5 is stored; stored
		    // 3.0 against 2.4.5 has 3 > 2, so 3.0 is kept.
		    if(tempRel1 < insRel1){
		      prefs.put("installedRelease",softwareRelease);
		    }else if(tempRel1 == insRel1){
		      if(tempRel2 < insRel2){
		        prefs.put("installedRelease",softwareRelease);
		      }else if(tempRel2 == insRel2){
		        if(tempRel3 < insRel3){
		          prefs.put("installedRelease",softwareRelease);
		        }else if(tempRel3 == insRel3){
		            if(tempRel4 < insRel4){
		            prefs.put("installedRelease",softwareRelease);
		          }else{
		            prefs.put("installedRelease",tempInstalledRelease);
		          }
		        }else {
		          prefs.put("installedRelease",tempInstalledRelease);
		        }
		      }else{
		        prefs.put("installedRelease",tempInstalledRelease);
		      }
		    }else{
		      prefs.put("installedRelease",tempInstalledRelease);
		    }
		    // The key was just written, so the default is only a fallback; installedRelease now
		    // holds the newer of the two releases.
		    installedRelease = prefs.get("installedRelease",softwareRelease);
		    System.out.println("Final install Release stored: " +installedRelease);
		  }catch(Exception ex){
		    System.out.println("Exception: " + ex.getMessage());
		  }
			
			
		  // The keys below start with this user name, so each user keeps a separate background and
		  // update setting.
		  String username = Login.getUser();

			// Stored as red,green,blue decimal text; the default 0,0,0 is black.
			String bgColor = prefs.get(username+"_bgColor","0,0,0");
			if(bgColor == null)
				bgColor = "";

			int r=0,g=0,b=0;
			// Fewer than three parts or a non-numeric part lands in the catch and gives black; for
			// example 255,128 throws NoSuchElementException at the third token.
			try{
			StringTokenizer st = new StringTokenizer(bgColor,",");
			r = Integer.parseInt(st.nextToken());
			g = Integer.parseInt(st.nextToken());
			b = Integer.parseInt(st.nextToken());
			}catch(Exception ex){
			 r=0;g=0;b=0;
			}
			
			// Color throws IllegalArgumentException for any part outside 0 to 255; that reaches
			// the outer catch and skips the auto-update and image steps.
			Color color = new Color(r,g,b);

        		theDesktop.setBackground(color);
			// The label is opaque (see jbInit), so its background is the colour that shows around
			// the centred image.
			bgLabel.setBackground(color);			


			try{
			 // The Boolean string constructor gives true only for a case-insensitive true, so any
			 // other stored text turns updates off.
			 autoUpdate = new Boolean(prefs.get(username+"_autoUpdate","true")).booleanValue();
			}catch(Exception ex){
			 autoUpdate = true;
			}

			String imagePath = prefs.get(username+"_bgImagePath","");


			// An empty or blank path clears the icon; otherwise Toolkit.getImage reads the path as
			// a file name and the image is shown centred on the label.
			if(imagePath == null ||    imagePath.trim().equals("")){
				bgLabel.setIcon(null);
			}else{
				Icon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imagePath));
				bgLabel.setIcon(icon);
			}


		}catch(Exception ex){
		     ex.printStackTrace();
		}	
	}
		
	
	

       // adding menus..........................
	
	public void addMenus(){
			// file menu...
			fileMenu = new JMenu("File");

			// Builds every menu, puts the menus on the shared mainMenuBar, then attaches all
			// listeners; the item fields have to exist before jbInit and setPermissions touch
			// them.
			changeUserPermissionsMenuItem = new JMenuItem("Change user permissions");
			fileMenu.add(changeUserPermissionsMenuItem);
			
			prefsMenuItem = new JMenuItem("Preferences...");
			fileMenu.add(prefsMenuItem);

			fileMenu.addSeparator();

			exitMenuItem = new JMenuItem("Exit");
			// The modifier comes from the platform's menu shortcut key, while the transaction
			// items below use Alt with a letter.
			exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,	Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			fileMenu.add(exitMenuItem);

			// Edit menu...
			editMenu = new JMenu("Edit");

			undoMenuItem = new JMenuItem("Undo");
			editMenu.add(undoMenuItem);

			editMenu.addSeparator();
			
			cutMenuItem = new JMenuItem("Cut");
			editMenu.add(cutMenuItem);
			
			copyMenuItem = new JMenuItem("Copy");
			editMenu.add(copyMenuItem);
			
			pasteMenuItem = new JMenuItem("Paste");
			editMenu.add(pasteMenuItem);
			

			// Transactions menu...
			tranMenu = new JMenu("Transactions");

			saleMenuItem = new JMenuItem("Sale");
			saleMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.ALT_MASK ));
			tranMenu.add(saleMenuItem);
			
			creditMenuItem = new JMenuItem("Credit");
			creditMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_C, ActionEvent.ALT_MASK ));
			tranMenu.add(creditMenuItem);
			
			authMenuItem = new JMenuItem("Auth Only");
			authMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_A, ActionEvent.ALT_MASK ));
			tranMenu.add(authMenuItem);
			
			postauthMenuItem = new JMenuItem("Post Authorization");
			postauthMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_P, ActionEvent.ALT_MASK ));
			tranMenu.add(postauthMenuItem);
			
			checkMenuItem = new JMenuItem("Electronic Check");
			checkMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_E, ActionEvent.ALT_MASK ));
			tranMenu.add(checkMenuItem);
			
			captureMenuItem = new JMenuItem("Capture");
			// Capture uses G and Post Authorization P because C and A already belong to Credit and
			// Auth Only.
			captureMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_G, ActionEvent.ALT_MASK ));
			tranMenu.add(captureMenuItem);
			
			voidMenuItem = new JMenuItem("Void");
			voidMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_V, ActionEvent.ALT_MASK ));
			tranMenu.add(voidMenuItem);
			
			tranMenu.addSeparator();// separating...

			vTermMenuItem = new JMenuItem("Virtual Terminal");
			tranMenu.add(vTermMenuItem);
			
	
			// Settings Menu........
			settingsMenu = new JMenu("Settings");
			
			JMenu templateMenuItem = new JMenu("Receipt Template");
        		
        		JMenu printerMenu = new JMenu("Receipt Printers");
    			noprinterMenuItem = new JCheckBoxMenuItem("Default System Printer");
			serialPrinterMenuItem = new JCheckBoxMenuItem("Serial Printer");	
			wEpaySC30PrinterMenuItem = new JCheckBoxMenuItem("W-ePay Sc30");	
			starTsp100PrinterMenuItem = new JCheckBoxMenuItem("Star TSP100");	
			printerMenu.add(noprinterMenuItem);
		 	printerMenu.add(serialPrinterMenuItem);
		 	printerMenu.add(wEpaySC30PrinterMenuItem);
		 	printerMenu.add(starTsp100PrinterMenuItem);
			// The group keeps one printer checked at a time; Default System Printer is checked
			// until afterLogin restores the stored choice.
			ButtonGroup receiptPrinterGroup = new ButtonGroup();
			receiptPrinterGroup.add(serialPrinterMenuItem);
			receiptPrinterGroup.add(noprinterMenuItem);
			receiptPrinterGroup.add(wEpaySC30PrinterMenuItem);
			receiptPrinterGroup.add(starTsp100PrinterMenuItem);
			noprinterMenuItem.setSelected(true);
			
        				
			companyInfoMenuItem = new JMenuItem("Company Settings...");
	
			JMenu lookFeelMenu = new JMenu("Look and Feel");
			
	                clearRegistryMenuItem = new JMenuItem("Clear All Keys/Users");
	                deleteUsersMenuItem = new JMenuItem("Delete Users...");
	
	        	// Help menu...
	        	helpMenu = new JMenu("Help");
	        	
	        	aboutMenuItem = new JMenuItem("About...");
	        	checkUpdatesMenuItem = new JMenuItem("Check For Update");

			// The three templates share one group, so checking one clears the others; Full Page
			// starts checked and afterLogin replaces it with the stored choice.
			ButtonGroup group = new ButtonGroup();//place radio buttons in
											  //same button group
			template1MenuItem = new JCheckBoxMenuItem("Full Page");
			template2MenuItem = new JCheckBoxMenuItem("Half Page - Horizontally Divided");
			template3MenuItem = new JCheckBoxMenuItem("Half Page - Vertically Divided");	
			templateMenuItem.add(template1MenuItem);
			templateMenuItem.add(template2MenuItem);
			templateMenuItem.add(template3MenuItem);	
			group.add(template1MenuItem);
			group.add(template2MenuItem);
			group.add(template3MenuItem);
			template1MenuItem.setSelected(true);


			// These items start unchecked, and none is matched against the stored lookAndFeel
			// value.
			ButtonGroup lookFeelGroup = new ButtonGroup();//place radio buttons 

        		JCheckBoxMenuItem windowsMenuItem = new JCheckBoxMenuItem("Window");
			JCheckBoxMenuItem javaMenuItem = new JCheckBoxMenuItem("Java");
			JCheckBoxMenuItem liquidMenuItem = new JCheckBoxMenuItem("Liquid");

			lookFeelMenu.add(windowsMenuItem);
			lookFeelMenu.add(javaMenuItem);
			lookFeelMenu.add(liquidMenuItem);

			lookFeelGroup.add(windowsMenuItem);
			lookFeelGroup.add(javaMenuItem);
			lookFeelGroup.add(liquidMenuItem);

			// adding template, printer and company menus to Settings Menu
        		settingsMenu.add(templateMenuItem);
        		// The Look and Feel, Clear All Keys/Users and Delete Users entries are added to
        		// this menu after the bar is assembled, so they appear below these three.
        		settingsMenu.add(printerMenu);
        		settingsMenu.add(companyInfoMenuItem);
		     
			// adding menus to mainMenuBar.......................
			mainMenuBar.add(fileMenu);
			mainMenuBar.add(editMenu);
			mainMenuBar.add(tranMenu); 
			mainMenuBar.add(settingsMenu);
			mainMenuBar.add(helpMenu);

			// Adding menuItems to settingsMenu
			settingsMenu.add(lookFeelMenu);
			settingsMenu.addSeparator();
			settingsMenu.add(clearRegistryMenuItem);
			settingsMenu.addSeparator();
			settingsMenu.add(deleteUsersMenuItem);
			
			// Adding menuItems to helpMenu
			
			helpMenu.add(aboutMenuItem);
			helpMenu.addSeparator();
			helpMenu.add(checkUpdatesMenuItem);
			

			setJMenuBar(mainMenuBar);

			// add action listeners
			changeUserPermissionsMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						changePermissions();
					}
				}
			);

			exitMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						int confirmValue = JOptionPane.showConfirmDialog(null,"Are you sure you want to exit....?\nPress Yes to continue.","Exit", JOptionPane.YES_NO_OPTION);
						// OK_OPTION and YES_OPTION are both 0, so this matches Yes; No returns 1
						// and closing the dialog returns CLOSED_OPTION (-1), and neither of them
						// exits.
						if(confirmValue == JOptionPane.OK_OPTION)
							System.exit(0);
					}
				}
			);


			saleMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						// Menu items and toolbar buttons both go through startNewTerminal, so each
						// transaction frame is created in one place.
						startNewTerminal(TransactionType.SALES);
					}
				}
			);	

			creditMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						startNewTerminal(TransactionType.CREDIT);
					}
				}
			);	

			authMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						startNewTerminal(TransactionType.AUTH);
					}
				}
			);	

			postauthMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						startNewTerminal(TransactionType.POSTAUTH);
					}
				}
			);	

			checkMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						startNewTerminal(TransactionType.CHECK);
					}
				}
			);	

			captureMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						startNewTerminal(TransactionType.CAPTURE);
					}
				}
			);	

			voidMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						startNewTerminal(TransactionType.VOID);
					}
				}
			);			

			vTermMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						// Null layout for the same reason as in startNewTerminal; unlike the
						// transaction frames, vTerm is given this frame.
						theDesktop.setLayout(null);
						vTerm vterm = new vTerm(USA_ePay_Charge.this);
						theDesktop.add(vterm);
						vterm.setVisible(true);
					}
				}
			);

			// Edit menu acts on the focused text field
			final UndoManager undoManager = new UndoManager();
			// One undo history for the whole window, attached to whichever text component last
			// took permanent focus.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
				new PropertyChangeListener(){
					JTextComponent edited;
					public void propertyChange(PropertyChangeEvent event){
						// Only a different text component resets tracking: the old document is
						// detached and its edits discarded, so Undo never reaches into a field the
						// user has left. Focus moving to a non-text component leaves the last
						// field attached, so Undo still acts on it.
						if(event.getNewValue() instanceof JTextComponent && event.getNewValue() != edited){
							if(edited != null)
								edited.getDocument().removeUndoableEditListener(undoManager);
							undoManager.discardAllEdits();
							edited = (JTextComponent)event.getNewValue();
							edited.getDocument().addUndoableEditListener(undoManager);
						}
					}
				}
			);
			undoMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						// canUndo guards the call because undo throws CannotUndoException when
						// nothing is left to undo.
						if(undoManager.canUndo())
							undoManager.undo();
					}
				}
			);
			// The DefaultEditorKit actions find their target text component themselves, so they
			// act on whichever field has focus.
			cutMenuItem.addActionListener(new DefaultEditorKit.CutAction());
			copyMenuItem.addActionListener(new DefaultEditorKit.CopyAction());
			pasteMenuItem.addActionListener(new DefaultEditorKit.PasteAction());

			// For template saving
	
			template1MenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						// The item's visible text is the stored template name, and afterLogin
						// matches stored values against this text, so renaming an item stops
						// earlier saved values from matching.
						templateSettings(template1MenuItem.getText());	
					}
				}
			);	
	
			template2MenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						templateSettings(template2MenuItem.getText());	
					}
				}
			);	
			template3MenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						templateSettings(template3MenuItem.getText());	
					}
				}
			);	


			companyInfoMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
							CompanyInfoDialog dl = new CompanyInfoDialog(null,false);
							dl.show();
					}
				}
			);
		
			windowsMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						try {
            						// Each choice only stores the class name; setNewLookAndFeel
            						// asks for a restart because the constructor is the only place
            						// the stored value is applied.
            						setNewLookAndFeel(windowLook);
                    				}catch (Exception e) {
                        				System.out.println(e);
                    				}
					}
				}
			);

			javaMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						try {
            						setNewLookAndFeel(javaLook);
                    				}catch (Exception e) {
                        				System.out.println(e);
                    				}
					}
				}
			);

			liquidMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						try {
            						setNewLookAndFeel(liquidLook);
                    				}catch (Exception e) {
                        				System.out.println(e);
                    				}						
					}
				}
			);

		
			prefsMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){					   			
						try {
            						showPrefDialog();
                    				}catch (Exception e) {
                        				System.out.println(e);
                    				}
						
					}
				}
			);		



			aboutMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){					   	
						try {
						AboutDialog ad = new AboutDialog(null,"About ePay Charge",false);		
            			ad.show();
                    			} catch (Exception e) {
                        				System.out.println(e);
                    			}
					}
				}
			);		

                        clearRegistryMenuItem.addActionListener(
                                new ActionListener() {
                                        public void actionPerformed(ActionEvent event) {
                                                try {
								// Removing the node deletes every user's keys and the setup flag,
								// so the next start goes through Setup; the program exits at once
								// because a removed Preferences node throws IllegalStateException
								// on later get or put calls.
								int confirmValue = JOptionPane.showConfirmDialog(getContentPane(),"This operation will remove ALL USERS and install KEYs from this software\nand it will close your application.Are you sure you want to proceed?","Removing All Users and Keys",JOptionPane.YES_NO_OPTION);
								if(confirmValue == JOptionPane.YES_OPTION){
											prefs.removeNode();
											System.exit(0);
								}	
                                                } catch (Exception e) {
                                                        System.out.println(e);
                                                }
                                        }
                                }
                        ); //End of Clear Registry





                        deleteUsersMenuItem.addActionListener(
                                new ActionListener() {
                                        public void actionPerformed(ActionEvent event) {
                                                try {
						UserDeleteDialog udd = new UserDeleteDialog(null,"Delete Users",true); 
						udd.show();
                                                } catch (Exception e) {
                                                        System.out.println(e);
                                                }
                                        }
                                }
                        );


                        checkUpdatesMenuItem.addActionListener(
                                new ActionListener() {
                                        public void actionPerformed(ActionEvent event) {

							try{
	                                        	// LiveUpdate runs on its own thread so the event
	                                        	// thread stays free while it works; afterLogin
	                                        	// starts it the same way.
	                                        	LiveUpdate lu = new LiveUpdate(true);
						
							Thread t = new Thread(lu);
							t.start();
							}catch(Exception e){
								System.out.println(e);
							}
					
                                        }
                                }
                        );

			noprinterMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						noPrinterSelected();
					}
				}
			);
				
       	
			serialPrinterMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						serialPrinterSelected();
					}
				}
			);
			wEpaySC30PrinterMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						wEpayPrinterSelected();
					}
				}
			);
			
			starTsp100PrinterMenuItem.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						starTsp100PrinterSelected();
					}
				}
			);


	}	


	/**
	 * The printer choice is stored under one key for all users, unlike the template, which is per
	 * user; the system printer writes only that key.
	 */
	void  noPrinterSelected(){
				  prefs.put("printerType",NO_PRINTER);
	}	

	/**
	 * The serial, W-ePay and Star handlers each store their constant and then show the matching
	 * settings dialog.
	 */
	void  serialPrinterSelected(){
				  prefs.put("printerType",SERIAL_PRINTER);
				  SerialPrinterSettingsDialog dl = new SerialPrinterSettingsDialog();
				  dl.show();
	}

	void wEpayPrinterSelected(){

		prefs.put("printerType",W_EPAY_SC30_PRINTER);
		WePayPrinterSettingsDialog dl = new WePayPrinterSettingsDialog();
		dl.show();
	}

	void starTsp100PrinterSelected(){
		prefs.put("printerType",STAR_TSP100_PRINTER);
		StarTspPrinterSettingsDialog dl = new StarTspPrinterSettingsDialog();	
		dl.show();
	}

	void showPrefDialog(){
		PreferencesDialog dlg = new PreferencesDialog(this);
		dlg.show();
	  }

	/**
	 * Only records the class name; the running window keeps its current look until the next start,
	 * when the constructor passes the value to UIManager.
	 */
	void setNewLookAndFeel(String look){
		prefs.put("lookAndFeel",look);
		JOptionPane.showInternalMessageDialog(
							getContentPane(),
							"The setting you have chosen requires that you restart your application.\n",
							"Look and Feel Settings",
							JOptionPane.INFORMATION_MESSAGE);
	}


        /**
         * Static entry used by the toolbar and the Transactions menu. The TransactionType values
         * must be compile-time int constants to serve as case labels, and a value matching no case
         * opens nothing.
         */
        public static void startNewTerminal(int type){
                // Switched first so that the BorderLayout installed by jbInit does not take the
                // new frame into its centre region in place of bgLabel.
                theDesktop.setLayout(null);
                switch (type){
                        case TransactionType.SALES:
                                // sale.
                                SaleInternalFrame saleFrame = new SaleInternalFrame();
                                theDesktop.add(saleFrame);
                                saleFrame.setVisible(true);
                        break;

                        case TransactionType.CREDIT:
                                // credit.
                                CreditInternalFrame creditFrame = new CreditInternalFrame();
                                theDesktop.add(creditFrame);
                                creditFrame.setVisible(true);
                        break;

                        case TransactionType.AUTH:
                                // Auth
                                AuthInternalFrame authFrame = new AuthInternalFrame();
                                theDesktop.add(authFrame);
                                authFrame.setVisible(true);
                        break;

                        case TransactionType.POSTAUTH:
                                // postAuth
                                PostAuthInternalFrame pAuthFrame = new PostAuthInternalFrame();
                                theDesktop.add(pAuthFrame);
                                pAuthFrame.setVisible(true);
                        break;

                        case TransactionType.CHECK:
                                // Check
                                CheckInternalFrame checkFrame = new CheckInternalFrame();
                                theDesktop.add(checkFrame);
                                checkFrame.setVisible(true);
                        break;

                        case TransactionType.CAPTURE:
                                // Capture
                                CaptureInternalFrame captureFrame = new CaptureInternalFrame();
                                theDesktop.add(captureFrame);
                                captureFrame.setVisible(true);
                        break;

                        case TransactionType.VOID:
                                // Void
                                VoidInternalFrame voidFrame = new VoidInternalFrame();
                                theDesktop.add(voidFrame);
                                voidFrame.setVisible(true);
                        break;

                }

        }


	/**
	 * Writes the per-user template key and passes the same name to Login, keeping the menu, the
	 * stored value and the login state in step; afterLogin calls it to re-store a restored choice.
	 */
	void templateSettings(String templateName){
		prefs.put(Login.TalviLinUsername+"_templateName",templateName);
		Login.setTemplateName(templateName);		
	}


	
	/**
	 * Each button shows its label under its icon; the spaces in the labels widen the buttons. The
	 * icons come from getResource, and a missing image gives a null URL, which makes the ImageIcon
	 * constructor throw while the frame is built.
	 */
	private void addToolBar(){
			toolBar = new JToolBar();

			saleButton= new JButton( "        New Sale        ",
						  new ImageIcon(getClass().getResource("/talvilin/images/ac0041-32.gif"))
			);

			saleButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        		saleButton.setToolTipText("New Sale");
			saleButton.setHorizontalTextPosition(AbstractButton.CENTER);
        		toolBar.add(saleButton);
        		toolBar.addSeparator();
				    
			creditButton = new JButton("      New Credit      ",
				   new ImageIcon(getClass().getResource("/talvilin/images/ac0016-32.gif"))
			);

			creditButton.setToolTipText("New Credit");
			creditButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			creditButton.setHorizontalTextPosition(AbstractButton.CENTER);
			toolBar.add(creditButton);
   			toolBar.addSeparator(); 
			
			authButton = new JButton("   New AuthOnly   ",
						 new ImageIcon(getClass().getResource("/talvilin/images/ac0005-32.gif"))
			);

			authButton.setToolTipText("New AuthOnly");
			authButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			authButton.setHorizontalTextPosition(AbstractButton.CENTER);
			toolBar.add(authButton);
			toolBar.addSeparator();


			captureButton = new JButton("      Capture       ",
						  new ImageIcon(getClass().getResource("/talvilin/images/ac0006-32.gif"))
			);

			captureButton.setToolTipText("Capture");
			captureButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			captureButton.setHorizontalTextPosition(AbstractButton.CENTER);
			toolBar.add(captureButton);
			toolBar.addSeparator();


			voidButton = new JButton("      Void       ",
						  new ImageIcon(getClass().getResource("/talvilin/images/ac0028-32.gif"))
			);

			voidButton.setToolTipText("Void");
			voidButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			voidButton.setHorizontalTextPosition(AbstractButton.CENTER);
			toolBar.add(voidButton);
			toolBar.addSeparator();


			eCheckButton = new JButton("       eCheck       ",		
						   new ImageIcon(getClass().getResource("/talvilin/images/ac0010-32.gif"))
			);

			eCheckButton.setToolTipText("eCheck");
			eCheckButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			eCheckButton.setHorizontalTextPosition(AbstractButton.CENTER);
			toolBar.add(eCheckButton);
			toolBar.addSeparator();


			reportButton = new JButton("       Reports       ",
						   new ImageIcon(getClass().getResource("/talvilin/images/ac0023-32.gif"))
			);

			reportButton.setToolTipText("Reports");
			reportButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			reportButton.setHorizontalTextPosition(AbstractButton.CENTER);
			toolBar.add(reportButton);
			toolBar.addSeparator();

			settingsButton = new JButton("Configure Software",		
							new ImageIcon(getClass().getResource("/talvilin/images/ac0017-32.gif"))
			);

			settingsButton.setToolTipText("Configure Software");
			settingsButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			settingsButton.setHorizontalTextPosition(AbstractButton.CENTER);
			toolBar.add(settingsButton);
			toolBar.addSeparator();


			logoutButton = new JButton("          Logout          ",
						   new ImageIcon(getClass().getResource("/talvilin/images/ac0021-32.gif"))
			);

			logoutButton.setToolTipText("Logout");
			logoutButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			logoutButton.setHorizontalTextPosition(AbstractButton.CENTER);
			toolBar.add(logoutButton);
			toolBar.addSeparator();



 			exitButton = new JButton("          Exit          ",
						   new ImageIcon(getClass().getResource("/talvilin/images/exit_icon.gif"))
			);

			exitButton.setToolTipText("Exit");
			exitButton.setVerticalTextPosition(AbstractButton.BOTTOM);
			exitButton.setHorizontalTextPosition(AbstractButton.CENTER);
			toolBar.add(exitButton);
			toolBar.addSeparator();


			// action listener for the buttons......................

			saleButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
					   	startNewTerminal(TransactionType.SALES);					
					}
				}
			);
			

			creditButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
					   	startNewTerminal(TransactionType.CREDIT);
					}
				}
			);
			

			authButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						startNewTerminal(TransactionType.AUTH);
					}
				}
			);
			

			captureButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						startNewTerminal(TransactionType.CAPTURE);
					}
				}
			);
			

			voidButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						startNewTerminal(TransactionType.VOID);
					}
				}
			);
			

			eCheckButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						startNewTerminal(TransactionType.CHECK);
					}
				}
			);
			

			reportButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						// Reports, settings, logout and exit call methods of this frame rather
						// than startNewTerminal.
						transactionReports();					
					}
				}
			);			

				
			settingsButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						// Reruns the same Setup that a fresh install starts with.
						runSetup();
					}
				}
			);

			logoutButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						logout();
					}
				}
			);

			exitButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent event){
						int confirmValue = JOptionPane.showConfirmDialog(null,"Are you sure you want to exit....?\nPress Yes to continue.","Exit", JOptionPane.YES_NO_OPTION);
						// Same Yes check as the File menu's Exit item.
						if(confirmValue == JOptionPane.OK_OPTION)
					   		System.exit(0);
					}
				}
			);
	} 
	

	/**
	 * Asks first; on Yes it closes all internal frames, logs the user out, shows the login dialog
	 * again, and afterLogin reapplies permissions and settings for whoever logs in next.
	 */
	void logout(){
	   int confirmValue = JOptionPane.showConfirmDialog(null,"Are you sure you want to logout....?\nPress Yes to continue.","Logout", JOptionPane.YES_NO_OPTION);
	   if(confirmValue == JOptionPane.OK_OPTION){
	  JInternalFrame [] frames = theDesktop.getAllFrames();

	  // Exceptions while disposing are swallowed so that a failure there does not stop the logout.
	  try{
	    for(int i=0;i<frames.length;i++){
	      frames[i].dispose();
	    }
	  }catch(Exception e){}

				   // Written before Login.logout while getUser still returns the leaving user,
				   // which sets that user's _notifyLater key to false.
				   prefs.put(Login.getUser()+"_notifyLater","false");
				   Login.logout();
				   setTitle(title);
				   LoginDialog login = new LoginDialog(this,"Login",true);
				   login.show();
				   afterLogin();	   
	   }	
	}
	


	/**
	 * Enables each button and menu item through Login.isActionPermitted with a fixed action name;
	 * toolbar and menu entries for the same action use the same name, so they agree. Post
	 * authorization has only a menu item, and Clear All Keys/Users follows the settings
	 * permission.
	 */
	void setPermissions(){
	
		saleButton.setEnabled(Login.isActionPermitted("sales"));
		creditButton.setEnabled(Login.isActionPermitted("credit"));
		authButton.setEnabled(Login.isActionPermitted("auth"));
		captureButton.setEnabled(Login.isActionPermitted("capture"));
		voidButton.setEnabled(Login.isActionPermitted("void"));
		eCheckButton.setEnabled(Login.isActionPermitted("echeck"));
		reportButton.setEnabled(Login.isActionPermitted("reports"));
		settingsButton.setEnabled(Login.isActionPermitted("settings"));

		saleMenuItem.setEnabled(Login.isActionPermitted("sales"));
		creditMenuItem.setEnabled(Login.isActionPermitted("credit"));
		authMenuItem.setEnabled(Login.isActionPermitted("auth"));
		postauthMenuItem.setEnabled(Login.isActionPermitted("postauth"));
		checkMenuItem.setEnabled(Login.isActionPermitted("echeck"));
		captureMenuItem.setEnabled(Login.isActionPermitted("capture"));
		voidMenuItem.setEnabled(Login.isActionPermitted("void"));

		clearRegistryMenuItem.setEnabled(Login.isActionPermitted("settings"));
		// Delete Users depends on the admin user type, not on a permission; getUserType has to
		// return a non-null value here or equals throws NullPointerException.
		deleteUsersMenuItem.setEnabled(Login.getUserType().equals("admin"));

	}

	/**
	 * Runs after the login dialog, both at start and after logout, in this order: permissions,
	 * removal of old transactions for the install key, title, template, printer, setPreferences,
	 * company prompt, auto-update.
	 */
	void afterLogin(){
		setPermissions();	

		TransactionHistoryManager.removeOldTransaction(Login.getInstallKey());
		setTitle(title + " - Logged In As (" + Login.getUser() + ")");
				
		// Example: a stored Half Page - Vertically Divided checks template3 and re-stores it; an
		// empty value falls back to Full Page; any other text matches no branch, so the checked
		// item and Login's template stay as they were.
		String template = prefs.get(Login.TalviLinUsername+"_templateName","");
		if (template == null || template.equals("")){
				template1MenuItem.setSelected(true);
				templateSettings(template1MenuItem.getText());
		}else{
				if (template.equals(template1MenuItem.getText())){
					template1MenuItem.setSelected(true);
					templateSettings(template);
				} else if (template.equals(template2MenuItem.getText())){
					template2MenuItem.setSelected(true);
					templateSettings(template);
				} else if (template.equals(template3MenuItem.getText())){
					template3MenuItem.setSelected(true);
					templateSettings(template);
				} 
		}
                // printerType is a global key, so every user sees the printer last chosen on this
                // machine.
                String PRINTER_TYPE = prefs.get("printerType", NO_PRINTER);
		if (PRINTER_TYPE.equals(SERIAL_PRINTER)){
			serialPrinterMenuItem.setSelected(true);
		}else if(PRINTER_TYPE.equals(W_EPAY_SC30_PRINTER)){
			wEpaySC30PrinterMenuItem.setSelected(true);
		}else if(PRINTER_TYPE.equals(STAR_TSP100_PRINTER)){
			starTsp100PrinterMenuItem.setSelected(true);
		}else {
  			noprinterMenuItem.setSelected(true);
                }
		

		// Needs a logged-in user, since setPreferences builds its keys from Login.getUser.
		setPreferences();

		// The company dialog opens while the user's _companySetup key is missing or still reads
		// new.
		if(prefs.get(Login.getUser()+"_companySetup","new").equals("new")){
			CompanyInfoDialog dl = new CompanyInfoDialog(null,false);
			dl.show();
		}
		// auto update 
		System.out.println("Reached...." + prefs.get(Login.getUser()+"_autoUpdateDone","true"));
		System.out.println("Reached...." + prefs.get(Login.getUser()+"_autoUpdate","true"));

		// Boolean.valueOf is true only for a case-insensitive true, so a missing key starts an
		// update thread, and false or any other text skips it.
		if(Boolean.valueOf(prefs.get(Login.getUser()+"_autoUpdate","true")).booleanValue()){
			try{
                		LiveUpdate lu = new LiveUpdate(true);
                		Thread t = new Thread(lu);
                		t.start();                                 
			}catch(Exception e){
         		   System.out.println(e);
        		}      
    		}

	}
	

	// Internal Methods......
	private void transactionReports(){
		// The report frame is given this frame and opened on the shared desktop.
		TransactionHistory tn = new TransactionHistory(this);
		theDesktop.add(tn);
		tn.setVisible(true);
	}

	private void runSetup(){
			new Setup(this);
	}
		
	
	/**
	 * Admins get a notice instead of the panel, a null user name gets only a console message, and
	 * any other user gets the permissions panel.
	 */
	private void changePermissions(){
		if (Login.getUserType().equals("admin")){
				JOptionPane.showInternalMessageDialog(
									getContentPane(),
									"You are loged in as admin. You have all permissions.\n",
									"Warning", 
									JOptionPane.INFORMATION_MESSAGE);
		} else if (Login.getUser() == null){
				System.out.println("Login first.");
		} else{
			ChangePermissionsPanel changePermission = new ChangePermissionsPanel(this);
			changePermission.show();
		}	
	}


	/**
	 * Same node removal as the Clear All Keys/Users item, but this reports the outcome in a dialog
	 * and keeps running.
	 */
	private void clearRegistry(){
		try{
				prefs.removeNode();
				JOptionPane.showMessageDialog(getContentPane(),"Registry Cleared Successfully: ","Registry Cleared Successfully",JOptionPane.INFORMATION_MESSAGE);
		}catch (Exception ex){
				JOptionPane.showMessageDialog(getContentPane(),"Error Clearing Registry: "+ex.getMessage(),"Error clearing registry",JOptionPane.INFORMATION_MESSAGE);
		}	
	}


	
	/**
	 * Must run before the frame is constructed, because the constructor schedules
	 * SplashScreenCloser, which disposes fSplashScreen.
	 */
	private static void showSplashScreen(){
            fSplashScreen = new SplashScreen("/talvilin/images/ePayChargeSplashv2.jpg");
            fSplashScreen.splash();
        }


	/**
	 * Posted with invokeLater, so the splash is disposed on the Event Dispatch Thread once the
	 * main window has been made visible.
	 */
	private static final class SplashScreenCloser implements Runnable {
            public void run(){
                //close splash window from within the Event Dispatch Thread :
                fSplashScreen.dispose();
            }
        }


    	/**
    	 * Both steps run on the main thread, which also carries out the constructor's two-second
    	 * sleep and its login or Setup handling.
    	 */
    	public static void main(String[] args) {
        	showSplashScreen();

		new USA_ePay_Charge();

	}


        /**
         * Instance field initializers run before the constructor body, so bgLabel already exists
         * when jbInit and setPreferences use it.
         */
        BorderLayout borderLayout1 = new BorderLayout();
        JLabel bgLabel = new JLabel();
        /**
         * Loads the splash image a second time as an Icon, resolving the path through
         * SplashScreen's class.
         */
        URL imageURL = SplashScreen.class.getResource("/talvilin/images/ePayChargeSplashv2.jpg");
        Icon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imageURL));
        BorderLayout borderLayout2 = new BorderLayout();

	/**
	 * Installs the close confirmation, sets system colours on menus and the content pane, and puts
	 * bgLabel in the centre of the desktop.
	 */
	private void jbInit() throws Exception {
       		addWindowListener(
            		new WindowAdapter() {
                		public void windowClosing(WindowEvent e) {
                    			// confirm.
                    			int confirmValue = JOptionPane.showConfirmDialog(null,
                                               "Are you sure you want to exit....?\nPress Yes to continue.",
                                               "Exit", JOptionPane.YES_NO_OPTION);
					System.out.println("Confirm:" + confirmValue);
                    			if (confirmValue == JOptionPane.OK_OPTION) { // Yes
                        			System.exit(0);
                    			}
                		}
            		}
        	);		

        	bgLabel.setBackground(Color.black);
		// A JLabel is transparent by default; making it opaque lets the background colour from
		// setPreferences actually paint.
		bgLabel.setOpaque(true);
        	bgLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bgLabel.setIcon(null);
        	template1MenuItem.setBackground(SystemColor.control);
        	fileMenu.setBackground(SystemColor.control);
        	tranMenu.setBackground(SystemColor.control);
        	template2MenuItem.setBackground(SystemColor.control);
        	settingsMenu.setBackground(SystemColor.control);
        	helpMenu.setBackground(SystemColor.control);
        	template3MenuItem.setBackground(SystemColor.control);
        	mainMenuBar.setBackground(SystemColor.control);
        	editMenu.setBackground(SystemColor.control);
        	getContentPane().setBackground(SystemColor.control);
		// Without DO_NOTHING_ON_CLOSE the JFrame default would hide the window whatever the
		// answer; with it, only the listener's Yes branch ends the program.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

				// The BorderLayout makes bgLabel fill the desktop; after the first transaction or
				// vTerm frame switches the desktop to a null layout, the label keeps the bounds it
				// was last given.
				theDesktop.setLayout(borderLayout2);
        	theDesktop.add(bgLabel, BorderLayout.CENTER);

    	}
}
