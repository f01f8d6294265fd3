package talvilin.jcharge;

import static org.junit.Assert.*;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

/** The start, the first-run registration, and the update check, as a clerk meets them. */
public class StartTest {

	@Test
	public void firstStartShowsMainWindowAndRegistration() throws Exception {
		TestSupport.prefs().put("setup", "new");
		Thread start = new Thread(() -> USA_ePay_Charge.main(new String[0]));
		start.setDaemon(true);
		start.start();
		Setup setup = (Setup) TestSupport.awaitWindow(Setup.class, Arrays.asList());
		USA_ePay_Charge main = (USA_ePay_Charge) TestSupport.awaitWindow(USA_ePay_Charge.class, Arrays.asList());
		assertEquals(5, main.getJMenuBar().getMenuCount());
		assertEquals("Virtual Terminal", main.tranMenu.getItem(main.tranMenu.getItemCount() - 1).getText());

		Method register = Setup.class.getDeclaredMethod("sendregistration", String.class, String.class, String.class);
		register.setAccessible(true);
		try {
			register.invoke(setup, "", "Main Store", "1234");
			fail("a blank install key is refused");
		} catch (InvocationTargetException ex) {
			assertTrue(ex.getCause().getMessage(), ex.getCause().getMessage().contains("You must enter a valid install key."));
		}
		String sourceKey = (String) register.invoke(setup, "INST-1", "Main Store", "1234");
		assertEquals(32, sourceKey.length());
		setup.setVisible(false);
		start.join(10000);
		main.dispose();
	}

	@Test
	public void updateCheckSaysUpToDateOrOffersTheNewerRelease() throws Exception {
		TestSupport.login("updater", "secret1", "admin", null);
		TestSupport.prefs().put("installedRelease", "2.4.5");
		assertEquals("Congratulations, your software is up to date.\n", showUpdateCheck(JDialog.class, true));

		new java.io.File(TestSupport.releases, "2.5.0").mkdirs();
		java.nio.file.Files.write(new java.io.File(TestSupport.releases, "2.5.0/ePayCharge.jar").toPath(), "jar".getBytes());
		assertNull(showUpdateCheck(UpdateAvailableDialog.class, false));
	}

	/** Runs the check the way the Help menu does and closes what it shows; returns the message. */
	Object showUpdateCheck(Class<?> type, boolean optionPane) throws Exception {
		java.util.List<Window> before = Arrays.asList(Window.getWindows());
		Thread check = new Thread(new LiveUpdate(true));
		check.setDaemon(true);
		check.start();
		Window shown = TestSupport.awaitWindow(type, before);
		Object message = TestSupport.message((JDialog) shown);
		assertEquals(optionPane, message != null);
		shown.dispose();
		check.join(5000);
		return message;
	}
}
