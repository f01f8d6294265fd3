/*
 * Edits the stored permission list of the user that Login.getUser() returns, as one step inside a
 * ChangePermissionsPanel. The constructor reads that user's encrypted permission list and type
 * from system Preferences. jbInit ticks one check box per permission from those two values and
 * lays the boxes out. submit turns the ticked boxes back into a comma-terminated list, encrypts it
 * and writes it under the same key. Navigation goes back to the parent: prev shows its addUser
 * card, and submit asks it for the next panel.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import talvilin.util.EncryptUtil;
import talvilin.util.ListUtil;

public class Permissions extends JPanel 
{
  JLabel titleLabel = new JLabel();
  JPanel jPanel1 = new JPanel();
  JPanel actionPanel = new JPanel();
  JButton okButton = new JButton();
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
   * Preferences node holding per-user entries under the keys "<user>_permissions" and
   * "<user>_type"; both values are stored encrypted.
   */
  protected Preferences prefs;
  /**
   * Created first in the constructor's try. If the EncryptUtil constructor throws, enc stays null,
   * so the encrypt call in submit fails inside its own try and nothing is written.
   */
  protected EncryptUtil enc;
  /**
   * The decrypted list as read at construction time. submit does not update this field; the
   * rebuilt list goes to newPermissions.
   */
  public String permissions = "";
  String newPermissions = "";
  public String currentUser = "";
  public String userType = "";
  ChangePermissionsPanel parent;
  JCheckBox postAuthCheckBox = new JCheckBox();

  public Permissions(ChangePermissionsPanel parent)
  {
    this.parent = parent;
    // systemRoot means the node is machine-wide rather than tied to the current OS account.
    prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
    // The user is fixed here, so submit writes to the key of whoever was logged in when this panel
    // was built.
    currentUser = Login.getUser();
System.out.println("User: " + currentUser);
	try
	{
		enc = new EncryptUtil();	
    // A missing key passes an empty string to decrypt.
    permissions = enc.decrypt(prefs.get(currentUser+"_permissions", ""));
System.out.println("Per: " + permissions);
    userType = enc.decrypt(prefs.get(currentUser+"_type", ""));
System.out.println("Type: " + userType);
	}catch(Exception exe)
	{
		System.out.println(exe.getMessage());
	}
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
    okButton.setText("Submit");
    okButton.addActionListener(new java.awt.event.ActionListener() 
	{
      public void actionPerformed(ActionEvent e)
	  {
        submit();
      }
    });
    actionPanel.setLayout(borderLayout2);
    prevButton.setText("Previous");
    prevButton.addActionListener(new java.awt.event.ActionListener() 
	{
      public void actionPerformed(ActionEvent e) 
	  {
        prev();
      }
    });
    // A box is ticked when the type is anything other than exactly "user", or when its token is in
    // the stored list. With type "" or "admin", all nine are ticked whatever the list says. With
    // type "user" and list "sales,void,", only Sales and Void are ticked.
    creditCheckBox.setSelected(!userType.equals("user") || ListUtil.isItemInList("credit",permissions));
    salesCheckBox.setSelected(!userType.equals("user") || ListUtil.isItemInList("sales",permissions));
    voidCheckBox.setSelected(!userType.equals("user") || ListUtil.isItemInList("void",permissions));
    settingsCheckBox.setSelected(!userType.equals("user") ||  ListUtil.isItemInList("settings",permissions));
    reportsCheckBox.setSelected(!userType.equals("user") || ListUtil.isItemInList("reports",permissions));
    eCheckCheckBox.setSelected(!userType.equals("user") || ListUtil.isItemInList("echeck",permissions));
    captureCheckBox.setSelected(!userType.equals("user") || ListUtil.isItemInList("capture",permissions));
    authCheckBox.setSelected(!userType.equals("user") || ListUtil.isItemInList("auth",permissions));
    postAuthCheckBox.setSelected(!userType.equals("user") || ListUtil.isItemInList("postauth",permissions));
 	postAuthCheckBox.setText("Post Auth");   
	
	this.add(jPanel1, BorderLayout.CENTER);
    // Grid rows run from top to bottom: title 0, sales 1, credit 2, auth 3, capture 4, void 5,
    // eCheck 6, post auth 7, reports 8, settings 9.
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
    // Post Auth is the only box placed in column 1 with width 1, so it sits indented under the
    // others, which span columns 0 and 1.
    jPanel1.add(postAuthCheckBox, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 2), 0, 0));
    this.add(actionPanel, BorderLayout.SOUTH);
    actionPanel.add(prevButton, BorderLayout.WEST);
    actionPanel.add(okButton, BorderLayout.EAST);
  }
  public void prev()
  {
  	// Switches the parent's card display back to the card named "addUser" without saving anything.
  	this.parent.steps.show(this.parent.setupPanel,"addUser");
  
  }
  public void submit()
  {
  
	// Saving an empty list is refused: the dialog is shown and the panel stays on this step.
	if (!creditCheckBox.isSelected() && !salesCheckBox.isSelected() && !voidCheckBox.isSelected() && !settingsCheckBox.isSelected() && !reportsCheckBox.isSelected() && !eCheckCheckBox.isSelected() && !captureCheckBox.isSelected() && !authCheckBox.isSelected() && !postAuthCheckBox.isSelected())
	{
	  JOptionPane.showMessageDialog(null,"Please select at least one option. ","Warning",JOptionPane.INFORMATION_MESSAGE);
	}else
	{
			// Cleared first so that a second submit does not append to the previous result.
			newPermissions = "";
			// Tokens are appended in a fixed order, each followed by a comma, and must match the
			// names jbInit looks up. For example, Sales, Void and Post Auth ticked gives
			// "sales,void,postauth,".
			if(salesCheckBox.isSelected())
			{
				newPermissions += "sales,";
			}
 			if(creditCheckBox.isSelected())
			{
				newPermissions += "credit,";
			}
			if(voidCheckBox.isSelected())
			{
				newPermissions += "void,";
			}
 			if(settingsCheckBox.isSelected())
			{
				newPermissions += "settings,";
			}
 			if(reportsCheckBox.isSelected())
			{
				newPermissions += "reports,";
			}
 			if(eCheckCheckBox.isSelected())
			{
				newPermissions += "echeck,";
			}
 			if(captureCheckBox.isSelected())
			{
				newPermissions += "capture,";
			}
			if(authCheckBox.isSelected())
			{
				newPermissions += "auth,";
			}
			if(postAuthCheckBox.isSelected())
			{
				newPermissions += "postauth,";
			}
			try
			{
				// Overwrites the user's previous entry with the encrypted new list.
				prefs.put(currentUser+"_permissions",enc.encrypt(newPermissions));
			}catch(Exception exe)
			{
				exe.printStackTrace();
			}
			// Reached even when the save above threw, because the exception is only printed.
			parent.createNextPanel();
	}
	
  }
}
