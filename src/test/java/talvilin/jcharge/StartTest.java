package talvilin.jcharge;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the first-run registration, and the update check, as a clerk meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first start runs before Clear All empties the store
public class StartTest {

	@Test
	public void firstStartShowsMainWindowAndRegistration() throws Exception {
		USA_ePay_Charge main = TestSupport.main();
		Setup setup = TestSupport.firstSetup;
		// The main window must have five menus, with Virtual Terminal as the last item of the
		// transaction menu.
		assertEquals(5, main.getJMenuBar().getMenuCount());
		assertEquals("Virtual Terminal", main.tranMenu.getItem(main.tranMenu.getItemCount() - 1).getText());

		// Preferences live under the system root and outlast a run, so a nanoTime suffix keeps the
		// user name new each time.
		String boss = "boss" + System.nanoTime();
		TestSupport.prefs().put(boss + "_autoUpdate", "false");
		javax.swing.JButton register = TestSupport.registration(setup, "", boss, "secret1");
		// With an empty install key, register is refused and shows this message.
		String refused = AccountsTest.answer(register::doClick, JOptionPane.OK_OPTION);
		assertTrue(refused, refused.contains("You must enter a valid install key."));
		((javax.swing.JTextField) TestSupport.field(setup, "installKeyField")).setText("INST-1");
		register.doClick();
		// Registration completes asynchronously; waitFor polls until the new user is logged in.
		TestSupport.waitFor(() -> boss.equals(Login.getUser()));
		assertEquals(boss, Login.getUser());
		assertEquals("done", TestSupport.prefs().get("setup", "new"));
		// Registration must store a non-empty source key under the install key, and Login must
		// report that key.
		assertFalse(TestSupport.prefs().get("INST-1_sourcekey", "").isEmpty());
		assertEquals(TestSupport.prefs().get("INST-1_sourcekey", ""), Login.getSourceKey());

		// Logout clears the user's own Notify Later, and another user logs in
		TestSupport.login("next" + boss, "secret1", "user", "sales,");
		assertTrue(Login.login(boss, "secret1"));
		// Set true for boss, then expected to be "false" after the logout.
		TestSupport.prefs().put(boss + "_notifyLater", "true");
		javax.swing.SwingUtilities.invokeAndWait(main.saleMenuItem::doClick);
		// logout asks a question first, so it runs on a background thread while answerMessage
		// replies.
		TestSupport.background(main::logout);
		TestSupport.answerMessage("want to logout", JOptionPane.NO_OPTION);
		assertNotNull("No keeps the open sale", TestSupport.frame(SaleInternalFrame.class));
		java.util.List<Window> before = Arrays.asList(Window.getWindows());
		TestSupport.background(main::logout);
		TestSupport.answerMessage("want to logout", JOptionPane.YES_OPTION);
		// After Yes the login dialog appears and is found as the new window.
		LoginDialog login = (LoginDialog) TestSupport.awaitWindow(LoginDialog.class, before);
		assertEquals("false", TestSupport.prefs().get(boss + "_notifyLater", ""));
		login.userListComboBox.setSelectedItem("next" + boss);
		login.passwordField.setText("secret1");
		javax.swing.SwingUtilities.invokeAndWait(login::login);
		TestSupport.waitFor(() -> main.getTitle().contains("next" + boss));
		assertTrue(main.getTitle(), main.getTitle().endsWith("(next" + boss + ")"));
		// A sales-only user must have sale enabled and credit and report disabled.
		assertTrue("a sales-only user", main.saleButton.isEnabled() && main.saleMenuItem.isEnabled());
		assertFalse(main.creditButton.isEnabled() || main.creditMenuItem.isEnabled() || main.reportButton.isEnabled());
		setup.dispose();
	}

	@Test
	public void settingsClearAllKeysAndUsersEmptiesTheStore() throws Exception {
		TestSupport.login("clearer", "secret1", "admin", null);
		// Throwing on an exitVM permission turns the program's exit after clearing into an
		// exception instead of ending the JVM; every other permission is allowed because the
		// method simply returns.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
				if (perm.getName().startsWith("exitVM"))
					throw new SecurityException("the program would end here");
			}
		});
		try {
			String asked = AccountsTest.answer(TestSupport.menuItem(TestSupport.main().getJMenuBar(), "Clear All Keys/Users")::doClick, JOptionPane.YES_OPTION);
			assertTrue(asked, asked.contains("remove ALL USERS"));
			// The whole JCHARGESTORE node must be gone, not just emptied.
			assertFalse(java.util.prefs.Preferences.systemRoot().nodeExists(USA_ePay_Charge.JCHARGESTORE));
		} finally {
			System.setSecurityManager(null);
			// Methods of a removed Preferences node throw IllegalStateException, so both shared
			// prefs fields are pointed at a freshly created node for later tests.
			USA_ePay_Charge.prefs = ePayChargeConfig.prefs = java.util.prefs.Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
		}
	}

	@Test
	public void updateCheckSaysUpToDateOrOffersTheNewerRelease() throws Exception {
		TestSupport.login("updater", "secret1", "admin", null);
		// With 2.4.5 installed and no newer release served, the check must report up to date.
		TestSupport.prefs().put("installedRelease", "2.4.5");
		JDialog told = (JDialog) updateCheck(JDialog.class);
		assertEquals("Congratulations, your software is up to date.\n", TestSupport.message(told));
		told.dispose();

		// A 2.5.0 folder holding a jar makes a newer release available, so the check must offer
		// the update dialog.
		new java.io.File(TestSupport.releases, "2.5.0").mkdirs();
		java.nio.file.Files.write(new java.io.File(TestSupport.releases, "2.5.0/ePayCharge.jar").toPath(), "jar".getBytes());
		UpdateAvailableDialog offer = (UpdateAvailableDialog) updateCheck(UpdateAvailableDialog.class);
		java.io.File landed = new java.io.File(LiveUpdate.downloadTempURL + "ePayCharge.jar");
		// The earlier download is deleted so the read below sees only this one.
		landed.delete();
		long start = System.currentTimeMillis();
		TestSupport.background(offer.startDownloadButton::doClick);
		TestSupport.answerMessage("Update was downloaded", JOptionPane.NO_OPTION);
		// Finishing in under 8 seconds shows the download stopped at the end of the three-byte
		// file.
		assertTrue("read to the end of the file", System.currentTimeMillis() - start < 8000);
		assertEquals("jar", new String(java.nio.file.Files.readAllBytes(landed.toPath())));

		// Downloading a file that does not exist must end in the download error message.
		TestSupport.background(() -> new DownloadInstallDialog(null, "missing.jar", 3, true, "2.5.0").show());
		TestSupport.answerMessage("error occured while downloading", JOptionPane.OK_OPTION);
	}

	/** Runs the check the way the Help menu does; returns the window it shows. */
	Window updateCheck(Class<?> type) throws Exception {
		// The window snapshot is taken before LiveUpdate starts so awaitWindow can find the window
		// it opens.
		java.util.List<Window> before = Arrays.asList(Window.getWindows());
		TestSupport.background(new LiveUpdate(true));
		return TestSupport.awaitWindow(type, before);
	}
}
