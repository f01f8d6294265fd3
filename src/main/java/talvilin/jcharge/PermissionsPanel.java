/*
 * Shows the same nine permission check boxes as Permissions, as one step of the Setup flow, with
 * every box ticked at start. It reads and writes no stored state of its own. previous returns to
 * Setup's addUser card. next, once at least one box is ticked, calls setup.addUser() without
 * arguments, so the choices remain only in this panel's check box fields.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PermissionsPanel extends JPanel 
{
  JLabel titleLabel = new JLabel();
  JPanel jPanel1 = new JPanel();
  JPanel actionPanel = new JPanel();
  JButton nextButton = new JButton();
  JButton prevButton = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  protected JCheckBox creditCheckBox = new JCheckBox();
  protected JCheckBox salesCheckBox = new JCheckBox();
  protected JCheckBox voidCheckBox = new JCheckBox();
  protected JCheckBox settingsCheckBox = new JCheckBox();
  protected JCheckBox reportsCheckBox = new JCheckBox();
  protected JCheckBox eCheckCheckBox = new JCheckBox();
  protected JCheckBox captureCheckBox = new JCheckBox();
  protected JCheckBox authCheckBox = new JCheckBox();
  /**
   * Owner whose steps, setupPanel and addUser() the two navigation methods use.
   */
  Setup setup;
  JCheckBox postAuthCheckBox = new JCheckBox();

  public PermissionsPanel(Setup setup)
  {
  	this.setup = setup;
	try 
	{
      jbInit();
    }
    catch(Exception ex) 
	{
        ex.printStackTrace();
    }

  }
  void jbInit() throws Exception
  {
    titleLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
    titleLabel.setRequestFocusEnabled(true);
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("Assign User Permissions");
    this.setLayout(borderLayout1);
    jPanel1.setLayout(gridBagLayout2);
    creditCheckBox.setMinimumSize(new Dimension(83, 23));
    creditCheckBox.setPreferredSize(new Dimension(150, 23));
    creditCheckBox.setMnemonic('0');
    creditCheckBox.setText("Credit");
    salesCheckBox.setPreferredSize(new Dimension(150, 23));
    salesCheckBox.setText("Sales");
    jPanel1.setMaximumSize(new Dimension(32767, 32767));
    jPanel1.setPreferredSize(new Dimension(175, 220));
    voidCheckBox.setText("Void");
    settingsCheckBox.setText("Configure Software");
    reportsCheckBox.setText("Reports");
    eCheckCheckBox.setText("eCheck");
    captureCheckBox.setText("Capture");
    authCheckBox.setText("Auth Only");
    nextButton.setText("Continue");
    nextButton.addActionListener(new java.awt.event.ActionListener() 
	{
      public void actionPerformed(ActionEvent e)
	  {
        next();
      }
    });
    actionPanel.setLayout(borderLayout2);
    prevButton.setText("Previous");
    prevButton.addActionListener(new java.awt.event.ActionListener() 
	{
      public void actionPerformed(ActionEvent e) 
	  {
        previous();
      }
    });
    // Every box starts ticked, unlike Permissions, which reads stored values. Unless the user
    // clears some, all nine permissions are selected when Continue is pressed.
    creditCheckBox.setSelected(true);
    salesCheckBox.setSelected(true);
    voidCheckBox.setSelected(true);
    settingsCheckBox.setSelected(true);
    reportsCheckBox.setSelected(true);
    eCheckCheckBox.setSelected(true);
    captureCheckBox.setSelected(true);
    authCheckBox.setSelected(true);
	postAuthCheckBox.setSelected(true);
 	postAuthCheckBox.setText("Post Auth");   
	
	this.add(jPanel1, BorderLayout.CENTER);
    // Grid rows match Permissions: title 0, sales 1, credit 2, auth 3, capture 4, void 5, eCheck
    // 6, post auth 7, reports 8, settings 9.
    jPanel1.add(salesCheckBox, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 2), 0, 0));
    jPanel1.add(creditCheckBox, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 2), 0, 0));
    jPanel1.add(voidCheckBox, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 2), 0, 0));
    jPanel1.add(settingsCheckBox, new GridBagConstraints(0, 9, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 2), 0, 0));
    jPanel1.add(reportsCheckBox, new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 2), 0, 0));
    jPanel1.add(eCheckCheckBox, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 2), 0, 0));
    jPanel1.add(captureCheckBox, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 2), 0, 0));
    jPanel1.add(authCheckBox, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 2), 0, 0));
    jPanel1.add(titleLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // The only box in column 1 with width 1, so it appears indented relative to the two-column
    // boxes.
    jPanel1.add(postAuthCheckBox, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 2), 0, 0));
    this.add(actionPanel, BorderLayout.SOUTH);
    // Continue sits on the right and Previous on the left of the bottom strip.
    actionPanel.add(nextButton, BorderLayout.EAST);
    actionPanel.add(prevButton, BorderLayout.WEST);
  }
  public void previous()
  {
  	// Shows Setup's "addUser" card; the current ticks are kept in the fields if the user comes
  	// back.
  	this.setup.steps.show(this.setup.setupPanel,"addUser");
  
  }
  public void next()
  {
  
	// With no box ticked, a dialog is shown and the flow stays on this step.
	if (!creditCheckBox.isSelected() && !salesCheckBox.isSelected() && !voidCheckBox.isSelected() && !settingsCheckBox.isSelected() && !reportsCheckBox.isSelected() && !eCheckCheckBox.isSelected() && !captureCheckBox.isSelected() && !authCheckBox.isSelected() && !postAuthCheckBox.isSelected())
	{
	  JOptionPane.showMessageDialog(null,"Please select at least one option. ","Warning",JOptionPane.INFORMATION_MESSAGE);
	}else
	{
		// The selections are not passed along; only the call itself moves Setup forward.
		setup.addUser();
	}
	
  }
}
