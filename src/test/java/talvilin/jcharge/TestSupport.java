package talvilin.jcharge;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;
import talvilin.util.EncryptUtil;

/**
 * Shared set-up: a Preferences store under target/, the stand-in servers on 127.0.0.1 with the
 * program's URL settings pointed at them, and users stored the way Setup stores them.
 */
class TestSupport {
	static File releases = new File(System.getProperty("java.io.tmpdir"), "epay-test-releases-" + ProcessHandle.current().pid());
	static HttpServer stub;

	static {
		new File(System.getProperty("java.util.prefs.systemRoot"), ".systemPrefs").mkdirs();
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

	/** Stores a user as Setup does, and logs it in. */
	static void login(String user, String password, String type, String permissions) throws Exception {
		EncryptUtil enc = new EncryptUtil();
		Preferences prefs = prefs();
		prefs.put("jchargeusers", talvilin.util.ListUtil.addItemToList(user, prefs.get("jchargeusers", "")));
		prefs.put(user + "_type", enc.encrypt(type));
		prefs.put(user + "_password", enc.encrypt(password));
		if (permissions != null)
			prefs.put(user + "_permissions", enc.encrypt(permissions));
		prefs.put(user + "_sourcekey", "SOURCEKEY" + user);
		prefs.put(user + "_installkey", "INSTALL" + user);
		if (!Login.login(user, password))
			throw new AssertionError("login of " + user + " failed");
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
					javax.swing.JOptionPane pane = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
					javax.swing.SwingUtilities.invokeAndWait(() -> pane.setValue(choice));
					return;
				}
		throw new AssertionError("no message " + text);
	}

	/** The message of the option pane shown in a dialog. */
	static Object message(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JOptionPane)
				return ((javax.swing.JOptionPane) child).getMessage();
			if (child instanceof java.awt.Container && message((java.awt.Container) child) != null)
				return message((java.awt.Container) child);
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
