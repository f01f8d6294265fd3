package talvilin.jcharge;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/**
 * Shared set-up: a Preferences store under target/, the stand-in servers on 127.0.0.1 with the
 * program's URL settings pointed at them, on a fresh store; users come from Setup.
 */
class TestSupport {
	static File releases = new File(System.getProperty("java.io.tmpdir"), "epay-test-releases-" + ProcessHandle.current().pid());
	static HttpServer stub;

	static {
		new File(System.getProperty("java.util.prefs.systemRoot"), ".systemPrefs").mkdirs();
		try {
			Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE).removeNode();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		try {
			stub = StubServer.start(0, releases);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		String base = "http://127.0.0.1:" + stub.getAddress().getPort();
		System.setProperty("talvilin.gatewayurl", base + "/gate.php");
		System.setProperty("talvilin.registerurl", base + "/interface/register");
		System.setProperty("talvilin.releasesurl", base + "/client/available-releases.jcx");
		System.setProperty("talvilin.updateurl", base + "/client/");
		USA_ePay_Charge.prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
	}

	static Preferences prefs() {
		return USA_ePay_Charge.prefs;
	}

	static USA_ePay_Charge main;
	static Setup firstSetup;

	/** The program as a clerk starts it on a fresh store: the main window and the first-run Setup. */
	static synchronized USA_ePay_Charge main() throws Exception {
		if (main == null) {
			prefs().put("setup", "new");
			background(() -> USA_ePay_Charge.main(new String[0]));
			firstSetup = (Setup) awaitWindow(Setup.class, java.util.Arrays.asList());
			main = (USA_ePay_Charge) awaitWindow(USA_ePay_Charge.class, java.util.Arrays.asList());
		}
		return main;
	}

	/**
	 * Logs a user in, adding it first if the store lacks it: an admin through Setup's registration
	 * (closing the Company Settings that its first login shows), a user through Add User Only with
	 * these permissions and the reminder answer "Paris".
	 */
	static void login(String user, String password, String type, String permissions) throws Exception {
		if (!talvilin.util.ListUtil.isItemInList(user, prefs().get("jchargeusers", ""))) {
			prefs().put(user + "_autoUpdate", "false");
			if (type.equals("admin")) {
				java.util.List<java.awt.Window> before = java.util.Arrays.asList(java.awt.Window.getWindows());
				Setup setup = new Setup(main(), false);
				registration(setup, "INSTALL" + user, user, password).doClick();
				awaitWindow(CompanyInfoDialog.class, before).dispose();
				setup.dispose();
			} else {
				if (prefs().get("installkey", "").isEmpty())
					login("keyholder", "secret1", "admin", null);
				Setup setup = new Setup(null, true);
				TestSupport.<javax.swing.JTextField>field(setup, "addUserUsernameField").setText(user);
				TestSupport.<javax.swing.JTextField>field(setup, "addUserPasswordField").setText(password);
				TestSupport.<javax.swing.JTextField>field(setup, "addUserPasswordAnswerField").setText("Paris");
				TestSupport.<javax.swing.JButton>field(setup, "twoContinueButton").doClick();
				PermissionsPanel p = setup.permissionPanel;
				javax.swing.JCheckBox[] boxes = {p.salesCheckBox, p.creditCheckBox, p.voidCheckBox, p.settingsCheckBox,
					p.reportsCheckBox, p.eCheckCheckBox, p.captureCheckBox, p.authCheckBox, p.postAuthCheckBox};
				String[] names = {"sales", "credit", "void", "settings", "reports", "echeck", "capture", "auth", "postauth"};
				for (int i = 0; i < boxes.length; i++)
					boxes[i].setSelected(("," + permissions).contains("," + names[i] + ","));
				p.nextButton.doClick();
				waitFor(() -> prefs().get(user + "_passwordAnswer", null) != null);
				setup.dispose();
			}
		}
		if (!Login.login(user, password))
			throw new AssertionError("login of " + user + " failed");
	}

	/** Fills Setup's registration page and returns its Continue button. */
	static javax.swing.JButton registration(Setup setup, String installKey, String user, String password) throws Exception {
		for (String[] f : new String[][] {{"installKeyField", installKey}, {"sourceNameField", "Store"},
				{"sourcePinField", "1234"}, {"usernameField", user}, {"passwordField", password}})
			TestSupport.<javax.swing.JTextField>field(setup, f[0]).setText(f[1]);
		return button(TestSupport.<java.awt.Container>field(setup, "two"), "Continue");
	}

	/** Runs an action on its own thread, as what it opens may wait for an answer. */
	static Thread background(Runnable action) {
		Thread t = new Thread(action);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Waits up to ten seconds for a condition. */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
	}

	/** The main window's internal frame of this type. */
	static <T> T frame(Class<T> type) {
		for (javax.swing.JInternalFrame f : USA_ePay_Charge.theDesktop.getAllFrames())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	static TalviLinTransaction sale(String card, String exp, String amount) {
		TalviLinTransaction tran = new TalviLinTransaction();
		tran.setKey("SOURCEKEY");
		tran.setCommand("sale");
		tran.setCard(card);
		tran.setExp(exp);
		tran.setCardHolder("JOHN DOE");
		tran.setAmount(new java.math.BigDecimal(amount));
		tran.setInvoice("1001");
		return tran;
	}

	/** A socat pty pair standing in for the serial cable: [0] is the program's port, [1] the device's end. */
	static java.io.File[] ptyPair(java.util.List<Process> started) throws Exception {
		java.io.File dir = java.nio.file.Files.createTempDirectory("pty").toFile();
		java.io.File[] ends = {new java.io.File(dir, "ttyEPAY"), new java.io.File(dir, "ttyDEVICE")};
		started.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ends[0], "pty,raw,echo=0,link=" + ends[1]).start());
		for (int i = 0; i < 50 && !(ends[0].exists() && ends[1].exists()); i++)
			Thread.sleep(100);
		System.setProperty("gnu.io.rxtx.SerialPorts", ends[0].getPath());
		prefs().put("serialPort", ends[0].getPath());
		return ends;
	}

	/** Waits for a dialog that is not yet showing to appear, as a clerk would see it. */
	static java.awt.Window awaitWindow(Class<?> type, java.util.List<java.awt.Window> before) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && type.isInstance(w) && !before.contains(w))
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " appeared");
	}

	/** A dialog's own field (its text fields, buttons and panels), as a clerk reaches it on screen. */
	static <T> T field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** The button with this text inside a container. */
	static javax.swing.JButton button(java.awt.Container c, String text) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) child).getText()))
				return (javax.swing.JButton) child;
			if (child instanceof java.awt.Container && button((java.awt.Container) child, text) != null)
				return button((java.awt.Container) child, text);
		}
		return null;
	}

	/** Waits for a shown dialog whose message holds this text, and answers it. */
	static void answerMessage(String text, Object choice) throws Exception {
		for (int i = 0; i < 300; i++, Thread.sleep(100))
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof javax.swing.JDialog && String.valueOf(message((javax.swing.JDialog) w)).contains(text)) {
					javax.swing.JOptionPane pane = pane((javax.swing.JDialog) w);
					javax.swing.SwingUtilities.invokeAndWait(() -> pane.setValue(choice));
					return;
				}
		throw new AssertionError("no message " + text);
	}

	/** The message of the option pane shown in a dialog. */
	static Object message(java.awt.Container c) {
		return pane(c) == null ? null : pane(c).getMessage();
	}

	/** The option pane shown inside a container, or null. */
	static javax.swing.JOptionPane pane(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JOptionPane)
				return (javax.swing.JOptionPane) child;
			if (child instanceof java.awt.Container && pane((java.awt.Container) child) != null)
				return pane((java.awt.Container) child);
		}
		return null;
	}

	/** The menu item with this text, found the way a clerk opens the menus. */
	static javax.swing.JMenuItem menuItem(javax.swing.MenuElement menu, String text) {
		for (javax.swing.MenuElement sub : menu.getSubElements()) {
			if (sub instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) sub).getText()))
				return (javax.swing.JMenuItem) sub;
			if (menuItem(sub, text) != null)
				return menuItem(sub, text);
		}
		return null;
	}

	/** A panel's parent frame, as the internal frames implement it, waiting for the result. */
	static class Parent implements TransactionInterface {
		CountDownLatch done = new CountDownLatch(1);
		TalviLinTransaction tran;
		Boolean approved;
		Exception exception;

		public void manualTransaction() {}
		public void swipeTransaction() {}
		public void newTransaction() {}
		public void close() {}
		public void transactionCompletedSuccessfully(TalviLinTransaction tran) { this.tran = tran; approved = true; done.countDown(); }
		public void transactionCompletedWithErrors(TalviLinTransaction tran) { this.tran = tran; approved = false; done.countDown(); }
		public void transactionException(Exception ex) { exception = ex; done.countDown(); }

		Parent await() throws Exception {
			if (!done.await(20, TimeUnit.SECONDS))
				throw new AssertionError("no result from the panel");
			return this;
		}
	}
}
