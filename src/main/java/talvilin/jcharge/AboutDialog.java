package talvilin.jcharge;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Dialog showing the version and login details
 */
public class AboutDialog extends JDialog {
	JPanel mainPanel = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel titleLabel = new JLabel();
	JLabel copyRightLabel = new JLabel();
	JLabel versionLabel = new JLabel();
	JLabel versionValueLabel = new JLabel();
	JLabel userLabel = new JLabel();
	JLabel userValueLabel = new JLabel();
	JLabel installKeyLabel = new JLabel();
	JLabel installKeyValueLabel = new JLabel();
	JLabel sourceKeyLabel = new JLabel();
	JLabel sourceKeyValueLabel = new JLabel();
	JButton closeButton = new JButton();
	JLabel moreLabel = new JLabel();
	JLabel urlLabel = new JLabel();
	/**
	 * Static, so every AboutDialog shares one node, and each new dialog reassigns it from the
	 * constructor.
	 */
	public static Preferences prefs;

	/**
	 * The frame, title and modal flag go straight to JDialog; any exception from jbInit is
	 * printed, and the dialog is then left without being packed.
	 */
	public AboutDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		// Grab the application's preferences node
		prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
		// pack() must follow jbInit so that the size is computed from the components that jbInit
		// adds.
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Builds a non-modal dialog with no owner frame and an empty title.
	 */
	public AboutDialog() {
		this(null, "", false);
	}

	/**
	 * Sets fonts and texts, wires the listeners, and places every component by GridBagConstraints
	 * before filling the value labels.
	 */
	private void jbInit() throws Exception {
		// Set the dialog properties
		this.setLocation(150, 150);
		mainPanel.setLayout(gridBagLayout1);
		titleLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("About ePay Charge");
		copyRightLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		copyRightLabel.setHorizontalAlignment(SwingConstants.CENTER);
		copyRightLabel.setText("Copyright Example Payments, a Sample Holdings Company.");
		versionLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
		versionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		versionLabel.setText("Version:");
		versionValueLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		userLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
		userLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		userLabel.setText("User:");
		userValueLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		installKeyLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
		installKeyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		installKeyLabel.setText("Install Key:");
		installKeyValueLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN,
				11));
		sourceKeyLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
		sourceKeyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		sourceKeyLabel.setText("Source Key:");
		sourceKeyValueLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		sourceKeyValueLabel.setRequestFocusEnabled(true);
		closeButton.setText("Close");
		// The adapter forwards the button's action to closeButton_actionPerformed.
		closeButton.addActionListener(new AboutDialog_closeButton_actionAdapter(
				this));
		moreLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		moreLabel.setHorizontalAlignment(SwingConstants.CENTER);
		moreLabel.setText("For more information please visit");
		urlLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		urlLabel.setForeground(Color.blue);
		urlLabel.setHorizontalAlignment(SwingConstants.CENTER);
		urlLabel.setText("http://www.payments.example/charge.htm");
		// The adapter forwards mouse clicks to urlLabel_mouseClicked, which uses this label's text
		// as the address to open.
		urlLabel
				.addMouseListener(new AboutDialog_urlLabel_mouseAdapter(this));
		getContentPane().add(mainPanel);
		// Spans both columns (gridwidth 2), so the title sits centred above the label/value rows.
		mainPanel.add(titleLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(15, 0, 15, 0), 0, 0));
		mainPanel.add(copyRightLabel, new GridBagConstraints(0, 1, 2, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		// Captions go in column 0 and values in column 1 of the same gridy, so each caption lines
		// up with its value on rows 2 to 5.
		mainPanel.add(versionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));
		mainPanel.add(versionValueLabel, new GridBagConstraints(1, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));
		mainPanel.add(userLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));
		mainPanel.add(userValueLabel, new GridBagConstraints(1, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));
		mainPanel.add(installKeyLabel, new GridBagConstraints(0, 4, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));
		mainPanel.add(installKeyValueLabel, new GridBagConstraints(1, 4, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));
		mainPanel.add(sourceKeyLabel, new GridBagConstraints(0, 5, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));
		mainPanel.add(sourceKeyValueLabel, new GridBagConstraints(1, 5, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));
		// Rows come from gridy and not from the order of add calls, so the Close button still ends
		// up last, at row 8, below the rows 6 and 7 added after it. Fill NONE keeps the button at
		// its preferred size instead of stretching it across both columns.
		mainPanel.add(closeButton, new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(10, 0, 15, 0), 0, 0));
		mainPanel.add(moreLabel, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(20, 5, 2, 5), 0, 0));
		mainPanel.add(urlLabel, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 5, 2, 5), 0, 0));

		// Show the login credentials and the software version
		installKeyValueLabel.setText(Login.getInstallKey());
		// These values are taken once, at construction, so changes made later through Login are
		// not shown until a new dialog is built.
		userValueLabel.setText(Login.getUser());
		sourceKeyValueLabel.setText(Login.getSourceKey());
		versionValueLabel.setText(USA_ePay_Charge.softwareRelease);
		// Also echoes the release string to standard output each time a dialog is built.
		System.out.println("Version: "+USA_ePay_Charge.softwareRelease);
	}

	/**
	 * dispose() frees the dialog's native resources, so a new AboutDialog has to be built to show
	 * it again.
	 */
	void closeButton_actionPerformed(ActionEvent e) {
		this.dispose();
	}

	/**
	 * Wraps the label text in double quotes and runs it as an explorer.exe command; any exception
	 * from exec is caught and ignored, so a failed launch does nothing visible.
	 */
	void urlLabel_mouseClicked(MouseEvent e) {
		try {
			String path = urlLabel.getText();
			Runtime.getRuntime().exec(
					"explorer.exe \"" + path + "\"");
		} catch (Exception ex) {
		}
	}
}
