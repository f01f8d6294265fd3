/*
 * Shows an admin login in front of the user permission editor, using a CardLayout to switch
 * between three cards in `setupPanel`. The constructor builds the fonts first, then the login
 * card, the "updated, restart" card and the `Permissions` card, and opens on the login card.
 * `validateUser` checks the typed name and password against values in the system preferences node.
 * On a match it flips to the `Permissions` card. `createNextPanel` moves on to the confirmation
 * card. The `steps`, `setupPanel` and `prefs` fields are protected and `Permissions` receives
 * `this`, so these fields act as state shared with that panel.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import talvilin.util.EncryptUtil;
import talvilin.util.ListUtil;

public class ChangePermissionsPanel extends JDialog
{
   /**
    * Switches between the cards held by `setupPanel`; the card names given to `show` must match
    * the names used when the cards were added.
    */
   protected CardLayout steps;
   private JPanel two, addUserPanel;
   protected Permissions permissionPanel;
   protected JPanel setupPanel;
   private Font titleFont, bodyFont, fieldFont;
   private JButton twoContinueButton, twoPrevButton,
      fourFinishButton;
   private JTextField addUserUsernameField;
   private JPasswordField passwordField, addUserPasswordField;
   protected Preferences prefs;
   USA_ePay_Charge parent;

   public ChangePermissionsPanel(USA_ePay_Charge parent)
   {
      // The third argument makes the dialog modal at creation, but `setModal(false)` further down
      // overrides this before the dialog is shown.
      super(parent, "ePay Charge Assign User Prefrences", true);

      this.parent = parent;

      // Users, passwords and user types are all read from this system-wide preferences node, under
      // the node name the main application class defines.
      prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);

      //Main window
      getContentPane().setLayout(new BorderLayout());

      titleFont = new Font("Lucida Grande", Font.BOLD, 14);

      if (titleFont == null)
         titleFont = new Font("SansSerif", Font.BOLD, 14);

      fieldFont = new Font("Lucida Grande", Font.BOLD, 12);

      if (fieldFont == null)
         fieldFont = new Font("SansSerif", Font.BOLD, 12);

      bodyFont = new Font("Lucida Grande", Font.PLAIN, 10);

      if (bodyFont == null)
         bodyFont = new Font("SansSerif", Font.PLAIN, 12);

      // The fonts must already be assigned before this point, because the two create methods and
      // `Permissions` read them while building their labels.
      setupPanel = new JPanel();
      steps = new CardLayout();
      setupPanel.setLayout(steps);

      createTwoPanel();

      createAddUserOnlyPanel();

      // Receives the dialog itself, which gives it access to the protected `steps`, `setupPanel`
      // and `prefs` fields.
      permissionPanel = new Permissions(this);

      //Add Panes to setupPanel
      setupPanel.add(two, "two");
      setupPanel.add(addUserPanel, "addUser");
      setupPanel.add(permissionPanel, "permissionPanel");

      //Go to first panel
      steps.show(setupPanel, "addUser");

      //Add sidebar image and setupPanel to the dialog
      getContentPane().add("West", new JLabel(
            new ImageIcon(getClass().getResource("/talvilin/images/setupsidebar.png"))));
      getContentPane().add("Center", setupPanel);

      setSize(480, 370);
      setLocation(200, 100);
      // Because the dialog is modeless here, `setVisible(true)` returns at once instead of
      // blocking the caller until the dialog is hidden.
      setModal(false);
      setResizable(false);
      setVisible(true);

   }

   /**
    * Builds the admin login card: a username field, a password field and Cancel/Continue buttons,
    * all laid out through `addComponent` on a GridBagLayout.
    */
   private void createAddUserOnlyPanel()
   {
      addUserPanel = new JPanel(new BorderLayout());
      GridBagLayout layout = new GridBagLayout();
      JPanel twoFieldPanel = new JPanel(layout);

      JLabel selectedUserLabel = new JLabel();
      selectedUserLabel.setFont(fieldFont);
      selectedUserLabel.setMinimumSize(new Dimension(130, 23));
      selectedUserLabel.setPreferredSize(new Dimension(130, 23));
      selectedUserLabel.setText("Username           : ");

      JLabel passwordLabel = new JLabel();
      passwordLabel.setFont(fieldFont);
      passwordLabel.setMinimumSize(new Dimension(130, 23));
      passwordLabel.setPreferredSize(new Dimension(130, 23));
      passwordLabel.setText("Password           : ");
      passwordField = new JPasswordField(10);
      passwordField.setMinimumSize(new Dimension(81, 23));
      passwordField.setPreferredSize(new Dimension(150, 23));
      passwordField.setText("");

      addUserUsernameField = new JTextField(10);
      Dimension usernameDM = new Dimension();
      // Keeps the field's own minimum height and sets a minimum width of 100 pixels, so
      // GridBagLayout cannot squeeze the field to nothing when space is short.
      usernameDM.setSize(100, addUserUsernameField.getMinimumSize().getHeight());
      addUserUsernameField.setMinimumSize(usernameDM);
      addUserUsernameField.setText("");

      addUserPasswordField = new JPasswordField(10);
      Dimension passwordDM = new Dimension();
      passwordDM.setSize(100, addUserPasswordField.getMinimumSize().getHeight());
      addUserPasswordField.setMinimumSize(passwordDM);
      addUserPasswordField.setText("");

      // Pressing Enter in the password field runs the same check as the Continue button.
      addUserPasswordField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               validateUser();

            }
      });

      //Title
      JLabel titleLabel = new JLabel();
      titleLabel.setHorizontalAlignment(JLabel.CENTER);
      titleLabel.setFont(titleFont);
      titleLabel.setText("Assign User Permissions");
      //Instructions
      JLabel l2 = new JLabel("Please enter your Admin Username and Password.");
      l2.setFont(fieldFont);
      addUserPanel.setMinimumSize(new Dimension(450, 360));
      addUserPanel.setPreferredSize(new Dimension(450, 360));

      // The blank labels in rows 0, 2 and 3 add vertical spacing. Rows 6 to 9 and row 11 hold no
      // component, so GridBagLayout gives them no height and rows 10 and 12 sit directly below the
      // fields.
      addComponent(twoFieldPanel, layout, new JLabel("   "), 0, 0, 2, 1, GridBagConstraints.CENTER);
      addComponent(twoFieldPanel, layout, l2, 0, 1, 2, 1, GridBagConstraints.CENTER);
      addComponent(twoFieldPanel, layout, new JLabel("   "), 0, 2, 2, 1, GridBagConstraints.CENTER);
      addComponent(twoFieldPanel, layout, new JLabel("   "), 0, 3, 2, 1, GridBagConstraints.CENTER);
      addComponent(twoFieldPanel, layout, selectedUserLabel, 0, 4, 1, 1, GridBagConstraints.WEST);
      addComponent(twoFieldPanel, layout, addUserUsernameField, 1, 4, 1, 1, GridBagConstraints.WEST);
      addComponent(twoFieldPanel, layout, passwordLabel, 0, 5, 1, 1, GridBagConstraints.WEST);
      addComponent(twoFieldPanel, layout, addUserPasswordField, 1, 5, 1, 1, GridBagConstraints.WEST);
      addComponent(twoFieldPanel, layout, new JLabel(" "), 0, 10, 2, 1, GridBagConstraints.WEST);
      addComponent(twoFieldPanel, layout, new JLabel(" "), 0, 12, 2, 1, GridBagConstraints.WEST);
      //Buttons
      JPanel twoButtonPanel = new JPanel(new BorderLayout());
      twoPrevButton = new JButton("Cancel");
      twoContinueButton = new JButton("Continue");
      twoButtonPanel.add(twoPrevButton, "West");
      twoButtonPanel.add(twoContinueButton, "East");

      addUserPanel.add(twoFieldPanel, "Center");
      addUserPanel.add(twoButtonPanel, "South");

      twoContinueButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               validateUser();

            }
         });

      // Cancel only hides the dialog. The typed text stays in the fields.
      twoPrevButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               setVisible(false);
            }
         });


   }

   /**
    * Reports any missing field first. Otherwise the user passes only if three things hold: the
    * name is in the stored user list, the decrypted type is "admin", and the stored password
    * string equals the encrypted input.
    */
   void validateUser()
   {
      String mesg = "";

      // Trimming means input made only of spaces counts as missing. With both fields blank, the
      // message reads "Missing field(s): " followed by "User Name" and "Password" on separate
      // lines.
      if (addUserUsernameField.getText().trim().equals(""))
         mesg += "\nUser Name";

      if (addUserPasswordField.getText().trim().equals(""))
         mesg += "\nPassword";

      if (!mesg.equals(""))
         {
            JOptionPane.showMessageDialog(null, "Missing field(s): " + mesg, "Warning", JOptionPane.INFORMATION_MESSAGE);
         }
      else
         {
            String systemPassword = "";
            String userPassword = "";
            String userType = "";
            String username = addUserUsernameField.getText().trim();
            String password = addUserPasswordField.getText().trim();
            // Holds the list of known user names, with an empty string when the key is absent.
            String users = prefs.get("jchargeusers", "");
            try
               {
                  EncryptUtil enc = new EncryptUtil();
                  // The stored password is compared in its encrypted form, so the input is
                  // encrypted below rather than the stored value being decrypted.
                  systemPassword = prefs.get(username + "_password", "");
                  userPassword = enc.encrypt(password);
                  userType = enc.decrypt(prefs.get(username + "_type", ""));
               }
            catch(Exception exe)
               {
                  System.out.println(exe.getMessage());
               }

            // A user who exists but whose type is not "admin" gets the same rejection as an
            // unknown name.
            if (((ListUtil.isItemInList(username, users)) && userType.equals("admin")))
               {
                  if (systemPassword.equals(userPassword))
                     {
                        // Clearing the fields after success means a later return to this card
                        // requires the credentials to be typed again.
                        steps.show(setupPanel, "permissionPanel");
	                addUserPasswordField.setText("");
			addUserUsernameField.setText("");
		}
                  else
                     {
                           // Both rejection branches show the same text, so the message does not
                           // reveal whether the name or the password was wrong.
                           JOptionPane.showMessageDialog(getContentPane(), "No such Admin name or Password." + mesg, "Warning", JOptionPane.INFORMATION_MESSAGE);
                        addUserPasswordField.setText("");
                        addUserUsernameField.setText("");
                     }
               }
            else
               {
                  JOptionPane.showMessageDialog(getContentPane(), "No such Admin name or Password." + mesg, "Warning", JOptionPane.INFORMATION_MESSAGE);
                        addUserUsernameField.setText("");
                        addUserPasswordField.setText("");

               }
         }//End else

   }


   /**
    * Builds the confirmation card shown after permissions are saved. Its one Finish button hides
    * the dialog.
    */
   public void createTwoPanel()
   {
      two = new JPanel();
      two.setLayout(new BorderLayout(5, 5));

      //Add labels
      JPanel twoTextPanel = new JPanel(new GridLayout(7, 1));
      twoTextPanel.add(new JLabel(""));

      JLabel l1 = new JLabel("User Permissions updated" );
      l1.setFont(titleFont);
      l1.setHorizontalAlignment(JLabel.CENTER);
      twoTextPanel.add(l1);

      //Instructions
      JLabel l2 =
         new JLabel(
             "The setting you have chosen requires that you restart your application.");
      l2.setFont(bodyFont);
      l2.setHorizontalAlignment(JLabel.CENTER);
      twoTextPanel.add(l2);

      JLabel l3 = new JLabel("Click the 'Finish' button below to start.");
      l3.setFont(bodyFont);
      l3.setHorizontalAlignment(JLabel.CENTER);
      twoTextPanel.add(l3);


      twoTextPanel.add(new JLabel(""));
      twoTextPanel.add(new JLabel(""));
      twoTextPanel.add(new JLabel(""));

      two.add(twoTextPanel, "Center");

      //Buttons
      JPanel fourButtonPanel = new JPanel(new BorderLayout());
      fourFinishButton = new JButton("Finish");
      fourButtonPanel.add(fourFinishButton, "East");

      two.add(fourButtonPanel, "South");

      fourFinishButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               setVisible(false);
            }
         });

   }

   /**
    * Switches to the "two" card. No other shown code displays that card.
    */
   public void createNextPanel()
   {
      steps.show(setupPanel, "two");
   }

   /**
    * Applies the grid position, span and anchor to `component` through the given layout, then adds
    * the component. The layout passed in must be the one `targetparent` uses, or the constraints
    * have no effect.
    */
   private void addComponent(JPanel targetparent, GridBagLayout layout, Component component,
                             int column, int row, int width, int height, int anchor)
   {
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
