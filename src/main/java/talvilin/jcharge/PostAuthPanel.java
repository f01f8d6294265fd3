/*
 * Extends AuthPanel's manual charge form with an authorization-code field and switches its command
 * to postauth. process() demands the code before handing over to AuthPanel, and reset() clears it
 * along with the inherited fields.
 */
package talvilin.jcharge;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Manual entry of a charge authorized offline: AuthPanel's card and amount fields plus the
 * authorization code got by phone, sent as a "postauth".
 */
public class PostAuthPanel extends AuthPanel {
	JLabel authCodeLabel = new JLabel();
	JTextField authCodeTextField = new JTextField();

	public PostAuthPanel(TransactionInterface parent, boolean swipeMode) {
		super(parent, swipeMode);
		command = "postauth";
		processButton.setText("Process Post Auth");
		authCodeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
		authCodeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		authCodeLabel.setText("Auth Code:");
		authCodeTextField.setPreferredSize(new java.awt.Dimension(80, 20));
		// The code row goes into row 3 of the inherited manual panel.
		manualPanel.add(authCodeLabel,    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		manualPanel.add(authCodeTextField,     new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(3, 3, 3, 3), 0, 0));
	}

	void process(){
		if(authCodeTextField.getText().trim().equals("")){
			JOptionPane.showMessageDialog(null,"Missing field(s): \nAuth Code","Warning", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The trimmed code goes into the inherited authCode field before AuthPanel's process runs.
		// A blank code stops earlier with a warning, and nothing is sent.
		authCode = authCodeTextField.getText().trim();
		super.process();
	}

	void reset(){
		super.reset();
		authCodeTextField.setText("");
	}
}
