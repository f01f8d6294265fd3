/*
 * Drives the account dialogs end to end. Users are registered through TestSupport.login, each
 * dialog method is run, and answer() reads and answers the message it pops up. Each test checks
 * the messages given for bad input, then the stored effect through Login.login,
 * Login.isActionPermitted and the preferences. Several tests expect the user registered last to be
 * the one logged in.
 */
package talvilin.jcharge;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

import talvilin.util.ListUtil;

/** Add User Only, forgot and change password, delete users and About, answered the way a clerk answers them. */
public class AccountsTest {

	/** Runs an action that shows a message or question, answers it, and returns what it said. */
	static String answer(Runnable action, Object choice) throws Exception {
		// The open windows are noted first, so that awaitWindow can pick out the dialog the action
		// opens rather than one already on screen.
		java.util.List<Window> before = Arrays.asList(Window.getWindows());
		// The action runs off the test thread because a modal message blocks its caller until it
		// is answered.
		Thread t = TestSupport.background(action);
		JDialog dialog = (JDialog) TestSupport.awaitWindow(JDialog.class, before);
		String message = String.valueOf(TestSupport.message(dialog));
		JOptionPane pane = TestSupport.pane(dialog);
		// Setting the value on the event thread answers the option pane, which closes its dialog
		// and lets the action continue. The join then waits up to five seconds for the action to
		// finish.
		javax.swing.SwingUtilities.invokeAndWait(() -> pane.setValue(choice));
		t.join(5000);
		return message;
	}

	@Test
	public void forgotPasswordIsShownOnlyForTheRightAnswer() throws Exception {
		TestSupport.login("forgetful", "secret1", "user", "sales,");
		ForgotDialog dialog = new ForgotDialog(null, "Forgot", true);
		dialog.userListComboBox.setSelectedItem("forgetful");
		dialog.passwordAnswerTextField.setText("London");
		assertTrue(answer(dialog::viewPassword, JOptionPane.OK_OPTION).contains("Answer provided does not match record on file"));
		dialog.passwordAnswerTextField.setText("paris");
		// The test expects paris to match the answer on file for this user and London not to, and
		// a correct answer to reveal the plain password.
		assertTrue(answer(dialog::viewPassword, JOptionPane.OK_OPTION).contains("Your password is secret1"));
		dialog.dispose();
	}

	@Test
	public void changePasswordChecksMatchLengthAndOldPassword() throws Exception {
		TestSupport.login("changer", "secret1", "user", "sales,");
		ChangePassword dialog = new ChangePassword(null, "Change", true);
		dialog.userListComboBox.setSelectedItem("changer");
		// The cases run in order on one dialog: a mismatched confirmation, a three-letter password
		// below the six-character minimum, a wrong old password, and finally a valid change. The
		// valid change must come last because it replaces secret1.
		String[][] cases = {
			{"secret1", "newpass1", "newpass2", "do not match"},
			{"secret1", "abc", "abc", "at least 6 characters"},
			{"wrong11", "newpass1", "newpass1", "does not match record on file"},
			{"secret1", "newpass1", "newpass1", "Password changed Successfully."}};
		for (String[] c : cases) {
			dialog.oldPasswordField.setText(c[0]);
			dialog.newPasswordField.setText(c[1]);
			dialog.confirmPasswordField.setText(c[2]);
			assertTrue(c[3], answer(dialog::changePassword, JOptionPane.OK_OPTION).contains(c[3]));
		}
		assertTrue(Login.login("changer", "newpass1"));
		dialog.dispose();
	}

	@Test
	public void deleteUsersRefusesYourselfAndRemovesAnother() throws Exception {
		TestSupport.login("leaver", "secret1", "user", "sales,");
		TestSupport.login("remover", "secret1", "admin", null);
		UserDeleteDialog dialog = new UserDeleteDialog(null, "Delete", true);
		dialog.jList.setSelectedValue("remover", false);
		// remover was registered last and is expected to be the logged-in user, whom the dialog
		// refuses to delete. OK dismisses that notice, while YES confirms the second deletion.
		assertTrue(answer(() -> dialog.deleteButton_actionPerformed(null), JOptionPane.OK_OPTION).contains("You are currently logged in as: remover"));
		dialog.jList.setSelectedValue("leaver", false);
		assertTrue(answer(() -> dialog.deleteButton_actionPerformed(null), JOptionPane.YES_OPTION).contains("remove leaver?"));
		assertFalse(ListUtil.isItemInList("leaver", TestSupport.prefs().get("jchargeusers", "")));
		assertFalse(Login.login("leaver", "secret1"));
	}

	@Test
	public void aboutShowsTheLoginAndCloses() throws Exception {
		TestSupport.login("curious", "secret1", "admin", null);
		AboutDialog about = new AboutDialog(null, "About ePay Charge", false);
		about.setVisible(true);
		assertEquals("curious", about.userValueLabel.getText());
		// The test expects the install key shown to be the user name prefixed with INSTALL.
		assertEquals("INSTALLcurious", about.installKeyValueLabel.getText());
		// The click must close the dialog, so it is no longer showing afterwards.
		about.closeButton.doClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void addUserOnlyStoresAPostAuthOnlyUser() throws Exception {
		Setup setup = new Setup(null, true);
		TestSupport.<javax.swing.JTextField>field(setup, "addUserUsernameField").setText("shortpass");
		TestSupport.<javax.swing.JTextField>field(setup, "addUserPasswordField").setText("abc");
		javax.swing.JButton next = TestSupport.field(setup, "twoContinueButton");
		// A three-letter password is refused at the continue step with the six-character warning.
		assertTrue(answer(next::doClick, JOptionPane.OK_OPTION).contains("at least 6 characters"));
		setup.dispose();
		TestSupport.login("postonly", "secret1", "user", "postauth,");
		// The current source key must equal the value stored under the install key followed by
		// _sourcekey.
		assertEquals(TestSupport.prefs().get(Login.getInstallKey() + "_sourcekey", ""), Login.getSourceKey());
		assertTrue(Login.isActionPermitted("postauth"));
		assertFalse(Login.isActionPermitted("sales"));
	}

	@Test
	public void changePermissionsNeedsAnAdminAndStoresTheUsersNewPermissions() throws Exception {
		TestSupport.login("permadmin", "secret1", "admin", null);
		TestSupport.login("permuser", "secret1", "user", "sales,");
		ChangePermissionsPanel dialog = new ChangePermissionsPanel(null);
		TestSupport.<javax.swing.JTextField>field(dialog, "addUserUsernameField").setText("permadmin");
		TestSupport.<javax.swing.JTextField>field(dialog, "addUserPasswordField").setText("wrong11");
		assertTrue(answer(dialog::validateUser, JOptionPane.OK_OPTION).contains("No such Admin name or Password."));
		TestSupport.<javax.swing.JTextField>field(dialog, "addUserUsernameField").setText("permadmin");
		TestSupport.<javax.swing.JTextField>field(dialog, "addUserPasswordField").setText("secret1");
		dialog.validateUser();
		dialog.permissionPanel.salesCheckBox.setSelected(false);
		dialog.permissionPanel.creditCheckBox.setSelected(true);
		dialog.permissionPanel.submit();
		assertTrue(Login.login("permuser", "secret1"));
		assertTrue(Login.isActionPermitted("credit"));
		assertFalse(Login.isActionPermitted("sales"));
		dialog.permissionPanel.creditCheckBox.setSelected(false); // Previous, then a second choice
		dialog.permissionPanel.voidCheckBox.setSelected(true);
		// The second submit replaces the earlier choice rather than adding to it, so credit is
		// gone once void is granted.
		dialog.permissionPanel.submit();
		assertTrue(Login.login("permuser", "secret1"));
		assertTrue(Login.isActionPermitted("void"));
		assertFalse(Login.isActionPermitted("credit"));
		dialog.dispose();
	}
}
