/*
 * Runs a first-run and add-user wizard as one dialog whose cards share a single CardLayout, and
 * saves accounts in a system Preferences node. On the registration path, the welcome card leads to
 * the install-information card, whose Continue button calls register. That method starts a thread
 * which checks the username, posts the install key, location name and pin through
 * sendregistration, stores the returned source key and an admin user, marks setup done, logs in
 * and notifies the parent window. On the add-user path, the welcome card leads to the add-user
 * card and then the permissions card, and addUser later writes a user tied to an existing install
 * key's source key. Both paths show the wait card first, then the completion card on success, or
 * their form card with a message on failure.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

import talvilin.util.EncryptUtil;
import talvilin.util.ListUtil;

/**
 * Dialog holding every wizard card. The create methods called by the constructor fill the fields
 * below, and button listeners and the worker threads read them later.
 */
public class Setup extends JDialog {
	
	/**
	 * Reminder questions shared by the combo boxes on the registration card and the add-user card.
	 * The chosen question text is stored per user exactly as it appears here.
	 */
	private String[] passwordQuestions = {
		"Place of birth",
		"Mother's maiden name",
		"First pet's name"
	};
	
	//Layout
	protected CardLayout steps;
	/**
	 * Cards added to setupPanel under the names "one", "two", "three", "four" and "addUser". Every
	 * steps.show call switches cards by these names.
	 */
	private JPanel one;
	private JPanel two;
	private JPanel three;
	private JPanel four;
	private JPanel five;
	private JPanel addUserPanel;
	/**
	 * Card registered as "permissionPanel". addUser reads its check boxes to build the new user's
	 * permission list.
	 */
	protected PermissionsPanel permissionPanel;
	/**
	 * Container whose layout is steps. Every steps.show call must pass this panel, not an
	 * individual card.
	 */
	protected JPanel setupPanel;
	
	//Labels
	private JLabel[] oneLabels;
	private JLabel[] threeLabels;
	
	//Fonts
	private Font titleFont;
	private Font bodyFont;
	private Font fieldFont;
	
	//buttons
	private JButton oneContinueButton;
	private JButton oneCancelButton;
	private JButton oneAddUserOnlyButton;
	private JButton twoContinueButton;
	private JButton twoPrevButton;
	private JButton fourFinishButton;
	
	//Input fields
	private JTextField installKeyField;
	private JTextField sourceNameField;
	private JTextField sourcePinField;
	private JTextField usernameField;
	private JTextField addUserUsernameField;
	private JTextField passwordAnswerField;
	private JTextField addUserPasswordAnswerField;
	private JPasswordField passwordField;
	private JPasswordField addUserPasswordField;
	/**
	 * Filled once, when the add-user card is built, from the comma-separated "installkey"
	 * preference. A key registered later in this same dialog is not listed until a new Setup is
	 * constructed.
	 */
	private JComboBox keysListComboBox;
	private JComboBox passwordQuestionComboBox;
	private JComboBox addUserPasswordQuestionComboBox;
	
	//Preferences
	protected Preferences prefs;
	
	//Are we just adding a user?
	boolean addUser;
	
	/**
	 * Window that owns the dialog. register calls its afterLogin once the new admin user has been
	 * logged in.
	 */
	USA_ePay_Charge parent;
	
	/**
	 * Opens the full wizard, exactly as passing false for addUser would.
	 */
	public Setup(USA_ePay_Charge parent) {
		this(parent, false);
		this.parent = parent;
	}
	
	/**
	 * Builds all cards, starts on the welcome card and shows the dialog before returning. super
	 * creates the dialog modal, but setModal(false) below runs before setVisible, so the dialog is
	 * modeless and the constructor does not block.
	 */
	public Setup(USA_ePay_Charge parent, boolean addUser) {
		super(parent, true);
		
		this.parent = parent;
		this.addUser = addUser;
		
		// Every read and write in this class goes to this node under the system root. Users,
		// install keys and the "setup" flag are therefore shared by all accounts on the machine.
		prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);		
		this.getContentPane().setLayout(new BorderLayout());
		
		// The fonts must exist before the create methods run, because each card applies them to
		// its labels as it is built.
		titleFont = new Font("Lucida Grande", Font.BOLD, 14);
		if(titleFont == null) {
			titleFont = new Font("SansSerif", Font.BOLD, 14);
		}
		
		fieldFont = new Font("Lucida Grande", Font.BOLD, 12);
		if(fieldFont == null) {
			fieldFont = new Font("SansSerif", Font.BOLD, 12);
		}
		
		bodyFont = new Font("Lucida Grande", Font.PLAIN, 10);
		if(bodyFont == null) {
			bodyFont = new Font("SansSerif", Font.PLAIN, 10);
		}
		
		
		setupPanel = new JPanel();
		steps = new CardLayout();
		setupPanel.setLayout(steps);
		
		// Order matters here. createTwoPanel assigns twoPrevButton and twoContinueButton, and
		// createAddUserOnlyPanel then reassigns them, so after construction those fields point at
		// the add-user card's buttons. Each listener was already attached to the button that
		// existed when it was created.
		createOnePanel();
		createTwoPanel();
		createThreePanel();
		createFourPanel();
		createAddUserOnlyPanel();
		permissionPanel = new PermissionsPanel(this);
		
		setupPanel.add(one, "one");
		setupPanel.add(two, "two");
		setupPanel.add(three, "three");
		setupPanel.add(four, "four");
		setupPanel.add(addUserPanel, "addUser");
		setupPanel.add(permissionPanel, "permissionPanel");
		// The wizard always opens on the welcome card, whichever path the user takes next.
		steps.show(setupPanel, "one");
		
		
	    this.getContentPane().add("West", new JLabel(new ImageIcon(this.getClass().getResource("/talvilin/images/setupsidebar.png"))));
	    this.getContentPane().add("Center", setupPanel);
	    
		// The size is fixed and resizing is disabled, so every card has to fit in 480x370 minus
		// the side image.
		this.setSize(480, 370);
		this.setLocation(200, 100);
		this.setModal(false);
		this.setResizable(false);
		this.setVisible(true);
		
	}
	
	/**
	 * Builds the add-user card, which holds an install-key selector, username, password, reminder
	 * question and answer. Its Continue button validates only the username and password before
	 * moving on to the permissions card.
	 */
	private void createAddUserOnlyPanel() {
		addUserPanel = new JPanel(new BorderLayout());
		// Builds the selector from the comma-separated install-key preference. If no key has been
		// registered yet, the list is empty.
		keysListComboBox = new JComboBox(ListUtil.parseList(prefs.get("installkey", ""), ",").toArray());
		
		GridBagLayout layout = new GridBagLayout();
		
        JPanel twoFieldPanel = new JPanel(layout);
        
        JLabel selectInstallKey = new JLabel();
        selectInstallKey.setFont(fieldFont);
        selectInstallKey.setMinimumSize(new Dimension(150, 23));
        selectInstallKey.setPreferredSize(new Dimension(150, 23));
        selectInstallKey.setText("Select Install Key: ");
        JLabel selectedUserLabel = new JLabel();
        selectedUserLabel.setFont(fieldFont);
        selectedUserLabel.setMinimumSize(new Dimension(150, 23));
        selectedUserLabel.setPreferredSize(new Dimension(150, 23));
        selectedUserLabel.setText("Select Username: ");
        JLabel passwordLabel = new JLabel();
        passwordLabel.setFont(fieldFont);
        passwordLabel.setMinimumSize(new Dimension(150, 23));
        passwordLabel.setPreferredSize(new Dimension(150, 23));
        passwordLabel.setText("Password           : ");
        
        addUserUsernameField = new JTextField(10);
        Dimension usernameDM = new Dimension();
        usernameDM.setSize(100.0d,addUserUsernameField.getMinimumSize().getHeight());
        addUserUsernameField.setMinimumSize(usernameDM);
        addUserUsernameField.setText("");
	
        addUserPasswordField = new JPasswordField(10);
        Dimension passwordDM = new Dimension();
        passwordDM.setSize(100.0d,addUserPasswordField.getMinimumSize().getHeight());
        addUserPasswordField.setMinimumSize(passwordDM);
        addUserPasswordField.setText("");
        
        JLabel titleLabel = new JLabel();
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setFont(titleFont);
        titleLabel.setText("TalviLin JCharge Add User");
        
        JLabel addUserPasswordQuestionLabel = new JLabel("Password Reminder: ");
        addUserPasswordQuestionLabel.setFont(fieldFont);
        addUserPasswordQuestionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        addUserPasswordQuestionComboBox = new JComboBox(this.passwordQuestions);
        
        JLabel addUserPasswordAnswerLabel = new JLabel("Answer: ");
        addUserPasswordAnswerLabel.setFont(fieldFont);
        addUserPasswordAnswerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        addUserPasswordAnswerField = new JTextField(10);
        Dimension addUserPasswordAnswerDM = new Dimension();
        addUserPasswordAnswerDM.setSize(100.0d,addUserPasswordAnswerField.getMinimumSize().getHeight());
        addUserPasswordAnswerField.setMinimumSize(addUserPasswordAnswerDM);
        addUserPasswordAnswerField.setText("");
        
        addUserPanel.setMinimumSize(new Dimension(450, 360));
        addUserPanel.setPreferredSize(new Dimension(450, 360));
        
        
        
        // Labels sit in column 0, inputs in column 1, and blank labels span both columns as
        // spacers. GridBagLayout gives no height to row numbers that hold nothing, so gaps in the
        // numbering (rows 2, 5 to 7, 13) add no space.
        addComponent(twoFieldPanel, layout, titleLabel,		0, 0, 2, 1, GridBagConstraints.CENTER);
        addComponent(twoFieldPanel, layout, selectInstallKey,	0, 1, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, keysListComboBox,1, 1, 1, 1, GridBagConstraints.WEST);

        addComponent(twoFieldPanel, layout, new JLabel(""),			0, 3, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, selectedUserLabel,		0, 4, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, addUserUsernameField,		1, 4, 1, 1, GridBagConstraints.WEST);
        
        addComponent(twoFieldPanel, layout, new JLabel(""),     		0, 8, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, passwordLabel,     0, 9, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, addUserPasswordField,     1, 9, 1, 1, GridBagConstraints.WEST);
        
        addComponent(twoFieldPanel, layout, new JLabel(""),     		0, 10, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, addUserPasswordQuestionLabel,	0, 11, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, addUserPasswordQuestionComboBox,		1, 11, 1, 1, GridBagConstraints.WEST);
        
        addComponent(twoFieldPanel, layout, new JLabel(""),	0, 12, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, addUserPasswordAnswerLabel,		0, 14, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, addUserPasswordAnswerField,		1, 14, 1, 1, GridBagConstraints.WEST);
        
        JPanel twoButtonPanel = new JPanel(new BorderLayout());
        twoPrevButton = new JButton("Previous");
        twoContinueButton = new JButton("Continue");
        twoButtonPanel.add(twoPrevButton, BorderLayout.WEST);
        twoButtonPanel.add(twoContinueButton, BorderLayout.EAST);
        
        addUserPanel.add(twoFieldPanel, BorderLayout.CENTER);
        addUserPanel.add(twoButtonPanel, BorderLayout.SOUTH);
        
        twoContinueButton.addActionListener(
        		new ActionListener() {
        			public void actionPerformed(ActionEvent event) {
        					String mesg = "";
        					// Both fields are checked before anything is reported, so one message
        					// lists every missing field. With both fields empty, the text is
        					// "Missing field(s): " followed by "\nUser Name\nPassword".
        					if(addUserUsernameField.getText().trim().equals("")) mesg += "\nUser Name";
        					if(addUserPasswordField.getText().trim().equals("")) mesg += "\nPassword";
        					if(!mesg.equals("")) {
        						JOptionPane.showMessageDialog(null, "Missing field(s): "+mesg, "Warning", JOptionPane.INFORMATION_MESSAGE);
        						return;
        					} else if(addUserPasswordField.getText().trim().length() < 6) {
        						JOptionPane.showMessageDialog(Setup.this.getContentPane(), "Password should be at least 6 characters in length", "Warning", JOptionPane.INFORMATION_MESSAGE);
        						return;
        					}
        					// Nothing is saved at this point; the entered values stay in the
        					// fields until addUser reads them.
        					steps.show(setupPanel, "permissionPanel");
        			}
        		});
        
        twoPrevButton.addActionListener(
        		new ActionListener() {
        			public void actionPerformed(ActionEvent event) {
        					steps.show(setupPanel, "one");
        			}
        		});
	}
	
	/**
	 * Builds the welcome card: a ten-row grid of centred labels, with blank rows as spacing, above
	 * a bar holding Cancel, Add New Install Key and, after setup, Add User Only.
	 */
	private void createOnePanel() {
		one = new JPanel();
		one.setLayout(new BorderLayout(5,5));
		
		// labelCount sizes both the grid and the label array. Adding a line means raising this
		// count and filling the new index; otherwise the loop below reaches a null entry.
		int labelCount = 10;
		
		JPanel oneTextPanel = new JPanel(new GridLayout(labelCount, 1));
		oneLabels = new JLabel[labelCount];
		
		oneLabels[0] = new JLabel("");
		oneLabels[1] = new JLabel("Welcome to USA ePay Charge");
		oneLabels[1].setFont(titleFont);
		
		oneLabels[2] = new JLabel("");
		
		oneLabels[3] = new JLabel("Before you will be able to process credit card transactions");
		oneLabels[3].setFont(bodyFont);
		
		oneLabels[4] = new JLabel("we will need to configure your connection to the USA ePay Gateway.");
		oneLabels[4].setFont(bodyFont);
		
		oneLabels[5] = new JLabel("Please make sure you are connected to the Internet and you have your");
		oneLabels[5].setFont(bodyFont);

		oneLabels[6] = new JLabel("Install Key before continuing. If you do not have an Install Key,  ");
		oneLabels[6].setFont(bodyFont);
		
		oneLabels[7] = new JLabel("please contact customer service.  Click 'Continue' to get started.");
		oneLabels[7].setFont(bodyFont);
		
		oneLabels[8] = new JLabel("");
		oneLabels[9] = new JLabel("");
		
		for(int i = 0; i < labelCount; i++) {
			oneLabels[i].setHorizontalAlignment(SwingConstants.CENTER);
			oneTextPanel.add(oneLabels[i]);
		}
		
		JPanel oneButtonPanel = new JPanel(new BorderLayout());
		
		one.add(oneButtonPanel, BorderLayout.SOUTH);
		one.add(oneTextPanel, BorderLayout.CENTER);
		
		oneCancelButton = new JButton("Cancel");
		oneContinueButton = new JButton("Add New Install Key");
		oneAddUserOnlyButton = new JButton("Add User Only");
		oneButtonPanel.add(oneCancelButton, BorderLayout.WEST);
		oneButtonPanel.add(oneContinueButton, BorderLayout.EAST);
		// This is evaluated only once, at build time. The "setup" preference defaults to "new" and
		// only register sets it to "done", so on a first run the add-user path cannot be reached
		// from this card.
		if(prefs.get("setup", "new").equals("done")) oneButtonPanel.add(oneAddUserOnlyButton, BorderLayout.CENTER);
		
		oneCancelButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Before setup is done, Cancel disposes the dialog. Afterwards it only
						// hides it, so the same instance, with its typed values and current card,
						// can be shown again.
						if(Setup.this.prefs.get("setup", "new").equals("new")) {
							Setup.this.dispose();
						} else {
							Setup.this.setVisible(false);
						}
					}
				});
		
		oneContinueButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						steps.show(setupPanel, "two");
					}
				});
		
		oneAddUserOnlyButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						steps.show(setupPanel, "addUser");
					}
				});
	}
	
	/**
	 * Builds the install-information card with the install key, location name, pin, username,
	 * password, reminder question and answer. Continue hands everything to register.
	 */
	private void createTwoPanel() {
		two = new JPanel(new BorderLayout());
		GridBagLayout layout = new GridBagLayout();
        JPanel twoFieldPanel = new JPanel(layout); 
        
        JLabel l2 = new JLabel("Install Information");
        l2.setFont(titleFont);
        l2.setHorizontalAlignment(SwingConstants.CENTER);
        
        JLabel installKeyLabel = new JLabel("Install Key: ");
        installKeyLabel.setFont(fieldFont);
        installKeyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // This text, untrimmed, is both the key sent to the server and the prefix of the per-key
        // preferences written by register.
        installKeyField = new JTextField(16);
        Dimension installKeyDM = new Dimension();
        installKeyDM.setSize(150.0d,installKeyField.getMinimumSize().getHeight());
        installKeyField.setMinimumSize(installKeyDM);
        installKeyField.setText("");
        
        JLabel installKeyDesc = new JLabel("If you do not have an install key, please contact customer service.");
        installKeyDesc.setFont(bodyFont);
        installKeyDesc.setHorizontalAlignment(SwingConstants.CENTER);
        
        JLabel sourceNameLabel = new JLabel("Location Name: ");
        sourceNameLabel.setFont(fieldFont);
        sourceNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        sourceNameField = new JTextField(40);
        Dimension sourceNameDM = new Dimension();
        sourceNameDM.setSize(200.0d,sourceNameField.getMinimumSize().getHeight());
        sourceNameField.setMinimumSize(sourceNameDM);
        sourceNameField.setText("");
        
        JLabel sourceNameDesc = new JLabel("You may choose any description you like.  It will be used to");
        sourceNameDesc.setFont(bodyFont);
        sourceNameDesc.setHorizontalAlignment(SwingConstants.CENTER);
        
        JLabel sourceNameDesc2 = new JLabel("reference transactions coming from this software. If you have");
        sourceNameDesc2.setFont(bodyFont);
        sourceNameDesc2.setHorizontalAlignment(SwingConstants.CENTER);
        
        JLabel sourceNameDesc3 = new JLabel("multiple locations this can be used to run reports by location.");
        sourceNameDesc3.setFont(bodyFont);
        sourceNameDesc3.setHorizontalAlignment(SwingConstants.CENTER);
        
        JLabel sourcePinLabel = new JLabel("Choose a Pin: ");
        sourcePinLabel.setFont(fieldFont);
        sourcePinLabel.setHorizontalAlignment(SwingConstants.CENTER);
        sourcePinField = new JTextField(8);
        Dimension sourcePinDM = new Dimension();
        sourcePinDM.setSize(80.0d,sourcePinField.getMinimumSize().getHeight());
        sourcePinField.setMinimumSize(sourcePinDM);
        
        JLabel sourcePinDesc = new JLabel("You must choose a pin.  The pin is used to ensure that unauthorized");
        sourcePinDesc.setFont(bodyFont);
        sourcePinDesc.setHorizontalAlignment(SwingConstants.CENTER);
        
        JLabel sourcePinDesc2 = new JLabel("users are not able to processes transactions.");
        sourcePinDesc2.setFont(bodyFont);
        sourcePinDesc2.setHorizontalAlignment(SwingConstants.CENTER);
        
        JLabel usernameLabel = new JLabel("Username: ");
        usernameLabel.setFont(fieldFont);
        usernameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        usernameField = new JTextField(10);
        Dimension usernameDM = new Dimension();
        usernameDM.setSize(100.0d,usernameField.getMinimumSize().getHeight());
        usernameField.setMinimumSize(usernameDM);
        usernameField.setText("");
        
        // register checks neither the length nor the emptiness of this password, so an empty value
        // is encrypted and stored as the admin password.
        JLabel passwordLabel = new JLabel("Password (Optional): ");
        passwordLabel.setFont(fieldFont);
        passwordLabel.setHorizontalAlignment(SwingConstants.CENTER);
        passwordField = new JPasswordField(10);
        Dimension passwordDM = new Dimension();
        passwordDM.setSize(100.0d,passwordField.getMinimumSize().getHeight());
        passwordField.setMinimumSize(passwordDM);
        passwordField.setText("");
        
        JLabel passwordQuestionLabel = new JLabel("Password Reminder: ");
        passwordQuestionLabel.setFont(fieldFont);
        passwordQuestionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        passwordQuestionComboBox = new JComboBox(this.passwordQuestions);
        
        JLabel passwordAnswerLabel = new JLabel("Answer: ");
        passwordAnswerLabel.setFont(fieldFont);
        passwordAnswerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        passwordAnswerField = new JTextField(10);
        Dimension passwordAnswerDM = new Dimension();
        passwordAnswerDM.setSize(100.0d,passwordAnswerField.getMinimumSize().getHeight());
        passwordAnswerField.setMinimumSize(passwordAnswerDM);
        passwordAnswerField.setText("");
        
        JPanel twoButtonPanel = new JPanel(new BorderLayout());
        twoPrevButton = new JButton("Previous");
        twoContinueButton = new JButton("Continue");
        
        addComponent(twoFieldPanel, layout, l2,				0, 0, 2, 1, GridBagConstraints.CENTER);
        addComponent(twoFieldPanel, layout, installKeyLabel,	0, 1, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, installKeyField,	1, 1, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, installKeyDesc,	0, 2, 2, 1, GridBagConstraints.WEST);
        
        addComponent(twoFieldPanel, layout, new JLabel(""),		0, 3, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, sourceNameLabel,		0, 4, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, sourceNameField,		1, 4, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, sourceNameDesc,		0, 5, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, sourceNameDesc2,		0, 6, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, sourceNameDesc3,		0, 7, 2, 1, GridBagConstraints.WEST);
        
        addComponent(twoFieldPanel, layout, new JLabel(""),     	0, 8, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, sourcePinLabel,     	0, 9, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, sourcePinField,     	1, 9, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, sourcePinDesc,     	0, 10, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, sourcePinDesc2,     	0, 11, 2, 1, GridBagConstraints.WEST);
        
        addComponent(twoFieldPanel, layout, new JLabel(""),     		0, 12, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, usernameLabel,	0, 13, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, usernameField,		1, 13, 1, 1, GridBagConstraints.WEST);
        

        addComponent(twoFieldPanel, layout, new JLabel(""),	0, 14, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, passwordLabel,	0, 15, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, passwordField,	1, 15, 1, 1, GridBagConstraints.WEST);
        
        addComponent(twoFieldPanel, layout, new JLabel(""),	0, 16, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, passwordQuestionLabel,	0, 17, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, passwordQuestionComboBox,		1, 17, 1, 1, GridBagConstraints.WEST);
        
        addComponent(twoFieldPanel, layout, new JLabel(""),	0, 17, 2, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, passwordAnswerLabel,		0, 18, 1, 1, GridBagConstraints.WEST);
        addComponent(twoFieldPanel, layout, passwordAnswerField,		1, 18, 1, 1, GridBagConstraints.WEST);
        
        addComponent(twoFieldPanel, layout, new JLabel(""),     		0, 19, 2, 1, GridBagConstraints.WEST);
        
        two.add(twoFieldPanel, BorderLayout.CENTER);
        twoButtonPanel.add(twoPrevButton, BorderLayout.WEST);
        twoButtonPanel.add(twoContinueButton, BorderLayout.EAST);
        two.add(twoButtonPanel, BorderLayout.SOUTH);
        
        twoContinueButton.addActionListener(
        		new ActionListener() {
        			public void actionPerformed(ActionEvent event) {
        					// No field checks happen here. register checks the username, and
        					// sendregistration rejects only null values.
        					register();
        			}
        		});
        
        twoPrevButton.addActionListener(
        		new ActionListener() {
        			public void actionPerformed(ActionEvent event) {
        					steps.show(setupPanel, "one");
        			}
        		});
	}
	
	/**
	 * Wait card shown by register and addUser while their worker threads run.
	 */
	private void createThreePanel() {
		three = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		three.setLayout(layout);
		
		JLabel l1 = new JLabel("Configuring TalviLin.com Account");
		JLabel l2 = new JLabel("Please wait while we register your account and create a source key");
		JLabel l3 = new JLabel("on the USA ePay Gateway. This should only take a few moments...");
		
		l1.setFont(titleFont);
		l2.setFont(bodyFont);
		l3.setFont(bodyFont);
		
		addComponent(three, layout, l1,			0, 0, 1, 1, GridBagConstraints.WEST);
		addComponent(three, layout, new JLabel(""),			0, 1, 1, 1, GridBagConstraints.WEST);
		addComponent(three, layout, l2,			0, 2, 1, 1, GridBagConstraints.WEST);
		addComponent(three, layout, l3,			0, 3, 1, 1, GridBagConstraints.WEST);
	}
	
	/**
	 * Completion card reached from both paths. Finish only hides the dialog and writes nothing.
	 */
	private void createFourPanel() {
		four = new JPanel();
		four.setLayout(new BorderLayout(5,5));
		JPanel fourTextPanel = new JPanel(new GridLayout(7, 1));
		fourTextPanel.add(new JLabel(""));
		JLabel l1 = new JLabel("Setup Complete");
		l1.setFont(titleFont);
		l1.setHorizontalAlignment(SwingConstants.CENTER);
		fourTextPanel.add(l1);
		JLabel l2 = new JLabel("Your account is now fully configured and ready to process");
		l2.setFont(bodyFont);
		l2.setHorizontalAlignment(SwingConstants.CENTER);
		fourTextPanel.add(l2);
		JLabel l3 = new JLabel("transactions. Click the 'Finish' button below to start.");
		l3.setFont(bodyFont);
		l3.setHorizontalAlignment(SwingConstants.CENTER);
		fourTextPanel.add(l3);
		fourTextPanel.add(new JLabel(""));
		fourTextPanel.add(new JLabel(""));
		fourTextPanel.add(new JLabel(""));
		four.add(fourTextPanel, BorderLayout.CENTER);
		
		JPanel fourButtonPanel = new JPanel(new BorderLayout());
        fourFinishButton = new JButton("Finish");
        fourButtonPanel.add(fourFinishButton, BorderLayout.EAST);
        
        four.add(fourButtonPanel, BorderLayout.SOUTH);
        
        fourFinishButton.addActionListener(
        		new ActionListener() {
        			public void actionPerformed(ActionEvent event) {
        					Setup.this.setVisible(false);
        			}
        		});
	}
	
	/**
	 * Writes a non-admin user from the add-user and permissions cards on a background thread,
	 * after switching to the wait card. The user takes the source key already stored for the
	 * selected install key.
	 */
	public void addUser() {
		steps.show(setupPanel, "three");
		new Thread() {
			public void run() {
				try {	
					EncryptUtil enc = new EncryptUtil();
					// If the combo box has no items, getSelectedItem returns null and toString
					// throws a NullPointerException. The catch below reports it with its own
					// message.
					String currKey = keysListComboBox.getSelectedItem().toString();
					if(currKey == null || currKey.trim().equals("")) {throw new Exception("Select Key");}
					String currUser = addUserUsernameField.getText();
					String password = addUserPasswordField.getText();
					String users = prefs.get("jchargeusers", "");
					String passwordQuestiong = Setup.this.addUserPasswordQuestionComboBox.getSelectedItem().toString();
					String passwordAnswer = Setup.this.addUserPasswordAnswerField.getText();
					
					// The duplicate check compares against the stored "jchargeusers" list through
					// ListUtil.isItemInList, before any preference is written.
					if(currUser == null || currUser.trim().equals("")) { 
						throw new Exception("Username is required");
					} else if(ListUtil.isItemInList(currUser, users)) {
						throw new Exception("Username already exists");
					}
					// Reads the source key stored by register under the "<installkey>_sourcekey"
					// name. It falls back to "" if that key has no entry.
					String sourcekey = prefs.get(currKey+"_sourcekey", "");
					
					// Each selected box appends its name and a comma. For example, with sales and
					// void checked, the result is "sales,void,", trailing comma included.
					String permissions = "";
					if(Setup.this.permissionPanel.salesCheckBox.isSelected()) permissions += "sales,";
					if(Setup.this.permissionPanel.creditCheckBox.isSelected()) permissions += "credit,";
					if(Setup.this.permissionPanel.voidCheckBox.isSelected()) permissions += "void,";
					if(Setup.this.permissionPanel.settingsCheckBox.isSelected()) permissions += "settings,";
					if(Setup.this.permissionPanel.reportsCheckBox.isSelected()) permissions += "reports,";
					if(Setup.this.permissionPanel.eCheckCheckBox.isSelected()) permissions += "echeck,";
					if(Setup.this.permissionPanel.captureCheckBox.isSelected()) permissions += "capture,";
					if(Setup.this.permissionPanel.authCheckBox.isSelected()) permissions += "auth,";
					if(Setup.this.permissionPanel.postAuthCheckBox.isSelected()) permissions += "postauth,";
					
					// The user is added to the shared list, then the per-user entries are written
					// under "<user>_" names. The single flush below persists all of them together.
					users = ListUtil.addItemToList(currUser, users);
					prefs.put("jchargeusers", users);
					
					// The type, permissions, password and reminder answer go through
					// EncryptUtil.encrypt. The source key, install key and question text are
					// stored as given.
					prefs.put(currUser+"_type", enc.encrypt("user"));
					prefs.put(currUser+"_permissions", enc.encrypt(permissions));
					prefs.put(currUser+"_password", enc.encrypt(password));
					prefs.put(currUser+"_sourcekey", sourcekey);
					prefs.put(currUser+"_installkey", currKey);
					prefs.put(currUser+"_passwordQuestion", passwordQuestiong);
					prefs.put(currUser+"_passwordAnswer", enc.encrypt(passwordAnswer));
					
					prefs.flush();
					steps.show(setupPanel, "four");
				} catch(Exception e) {
					steps.show(setupPanel, "addUser");
					JOptionPane.showMessageDialog(Setup.this.getContentPane(), "Error Adding User: "+e.getMessage(), "Adding User Failed", JOptionPane.INFORMATION_MESSAGE);
					System.out.println("Bugger all, got an error: ");
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Registers a new install key and its admin user on a background thread, after switching to
	 * the wait card. The network call runs inside this thread, so no preference is written unless
	 * the server accepts the key.
	 */
	private void register() {
		steps.show(setupPanel, "three");
		new Thread() {
			public void run() {
				try {	
					EncryptUtil enc = new EncryptUtil();
					// The install key is used untrimmed, while the username, password and answer
					// are trimmed before they are checked and stored.
					String currKey = installKeyField.getText();
					String currUser = usernameField.getText().trim();
					String password = passwordField.getText().trim();
					String passwordQuestiong = Setup.this.passwordQuestionComboBox.getSelectedItem().toString();
					String passwordAnswer = Setup.this.passwordAnswerField.getText().trim();
					String users = prefs.get("jchargeusers", "");
					
					// Duplicate and empty usernames are rejected before contacting the server, so
					// a taken name never triggers a registration request.
					if(currUser == null || currUser.trim().equals("")) { 
						throw new Exception("Username is required");
					} else if(ListUtil.isItemInList(currUser, users)) {
						throw new Exception("Username already exists");
					}
						String sourcekey = Setup.this.sendregistration(installKeyField.getText(), sourceNameField.getText(), sourcePinField.getText());
					
					//Registration was a success....
					//Save registration info....
					
					String installedKeys = prefs.get("installkey", "");
					// Appends the key to the comma-separated list that the add-user card's
					// selector reads, then stores the location name and source key under
					// "<installkey>_" names.
					installedKeys = ListUtil.addItemToList(currKey, installedKeys);
					prefs.put("installkey", installedKeys);
					prefs.put(currKey+"_sourcename", sourceNameField.getText());
					prefs.put(currKey+"_sourcekey", sourcekey);
					
					//Admin user is automatically added....
					
					users = ListUtil.addItemToList(currUser, users);
					prefs.put("jchargeusers", users);
					
					// The admin user gets the same per-user entries as addUser writes, except for
					// "_permissions", which is never written on this path.
					prefs.put(currUser+"_type", enc.encrypt("admin"));
					prefs.put(currUser+"_password", enc.encrypt(password));
					prefs.put(currUser+"_sourcekey", sourcekey);
					prefs.put(currUser+"_installkey", currKey);
					prefs.put(currUser+"_passwordQuestion", passwordQuestiong);
					prefs.put(currUser+"_passwordAnswer", enc.encrypt(passwordAnswer));
					
					//Mark setup as done
					prefs.put("setup", "done");
					prefs.flush();
					
					steps.show(setupPanel, "four");
					// Logs in with the trimmed password. If this or afterLogin throws, the
					// preferences are already flushed, but the catch below still returns to card
					// "two" with an error.
					Login.login(currUser, password);
					parent.afterLogin();
				} catch(Exception e) {
					steps.show(setupPanel, "two");
					JOptionPane.showMessageDialog(Setup.this.getContentPane(), "Error registering account: "+e.getMessage(), "Account Registration Failed", JOptionPane.INFORMATION_MESSAGE);
					System.out.println("Bugger all, got an error: ");
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Posts the registration to the server and returns the source key from the reply. It throws
	 * with a user-facing message when the input is null, the server cannot be reached or the
	 * server declines.
	 */
	private String sendregistration(String installkey, String sourcename, String sourcepin) throws Exception {
		try {
			// Only null is rejected, so an empty field's text still reaches the server. The
			// surrounding catch rethrows the same exception unchanged.
			if(installkey == null ) {throw new Exception("You must enter a valid install key.");}
			if(sourcename == null)  {throw new Exception("You must enter a location name.");}
			if(sourcepin == null)   {throw new Exception("You must enter a pin.");}
		} catch(Exception e) {
			throw e;
		}
		
		LookupTable table;
		
		try {
			HttpClient httpclient = new HttpClient();
			// The 15000 ms value is the connection timeout of the commons HttpClient.
			httpclient.setConnectionTimeout(15000);
			
			// The endpoint comes from the talvilin.registerurl system property and falls back to a
			// built-in default when that property is unset.
			PostMethod post = new PostMethod(System.getProperty("talvilin.registerurl", "https://www.talvilin.com/interface/register"));
			post.addParameter("installkey",installkey);
			post.addParameter("sourcename",sourcename);
			post.addParameter("sourcepin",sourcepin);
			System.out.println("sourcename  " + sourcename);
			httpclient.executeMethod(post);
			System.out.println("Reached....");
			String rawresult = post.getResponseBodyAsString();
			
			// The body is read into a string before the connection is released, because the
			// response stream is not usable after release.
			post.releaseConnection();
			
			// The reply is name=value pairs joined by "&". For example, "UMstatus=A&UMkey=k1"
			// gives UMstatus "A" and UMkey "k1".
			CgiParser parser = new CgiParser(rawresult, "&", "=");
			table = parser.parse();
		} catch(Exception e) {
			// Any failure while sending, reading or parsing becomes one generic message, with the
			// original exception kept as the cause.
			throw new Exception("Unabled to contact talvilin.com.  Please contact support or try again.", e);
		}
		
		try {
			// A missing status gives a generic error. Any status other than "A" uses the server's
			// UMerror text as the message. Only "A" returns UMkey.
			if(table.getValue("UMstatus") == null) {
				throw new Exception("Error communicating with talvilin.com.  Please contact Support.");
			} else if(!table.getValue("UMstatus").equals("A")) {
				throw new Exception(table.getValue("UMerror"));
			} 
	
			return table.getValue("UMkey");
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Places one component in the given GridBagLayout cell with the given span and anchor. Weights
	 * and fill stay at their defaults, so components keep their preferred sizes and the grid is
	 * centred in its panel.
	 */
	private void addComponent(JPanel targetparent, GridBagLayout layout, Component component, int column, int row, int width, int height, int anchor) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = column;
		constraints.gridy = row;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		constraints.anchor = anchor;
		layout.setConstraints(component, constraints);
		targetparent.add(component);
	}
}
