/*
 * Tests card-swipe input with the test class acting as the swiper's listener: each test feeds raw
 * track data to a swiper and then checks what came back through swiperRead or swiperError. The USB
 * case types the characters as KEY_TYPED events. The serial case writes bytes to the far end of a
 * socat pty pair while a BluetoothSwiper listens on the program's end. Each test first calls
 * TestSupport.prefs(), whose static set-up points the program's preferences at a fresh store.
 */
package talvilin.jcharge;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;

import org.junit.Test;

import talvilin.bluetooth.SwiperListenerInterface;
import talvilin.bluetooth.USBSwiper;
import talvilin.util.MagSwipe;

/** A keyboard-wedge reader types the swipe and Enter; USBSwiper hands the parsed card on. */
public class SwipeTest implements SwiperListenerInterface {
	/**
	 * Set only by the callbacks; JUnit makes a new instance per test, so both start null in each
	 * test.
	 */
	MagSwipe read;
	String error;

	public void swiperRead(MagSwipe msu) { read = msu; }
	public void readingCardData() {}
	public void swiperError(String message) { error = message; }

	void type(USBSwiper swiper, String text) {
		JLabel source = new JLabel();
		for (char c : (text + "\n").toCharArray())
			swiper.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	@Test
	public void swipeGivesCardExpiryAndName() {
		TestSupport.prefs();
		USBSwiper swiper = new USBSwiper(this);
		// Track 1 holds the expiry as YYMM after the second caret ("2512"); the test expects
		// display date "1225" (MMYY).
		String stripe = "%B4111111111111111^DOE/JOHN^2512101000000000000000000000000?;4111111111111111=25121010000000000000?";
		type(swiper, stripe);
		assertNull(error);
		assertEquals("4111111111111111", read.getAccountNumber());
		assertEquals("1225", read.getDisplayDate());
		assertEquals("JOHN", read.getFirstName());
		assertEquals("DOE", read.getLastName());
		assertEquals(stripe, read.getRawData());
	}

	@Test
	public void wePaySwiperSendsTheSwipeOverTheSerialPort() throws Exception {
		java.util.List<Process> socat = new java.util.ArrayList<Process>();
		TestSupport.prefs().put("printerType", USA_ePay_Charge.W_EPAY_SC30_PRINTER);
		java.io.File otherLock = new java.io.File("/var/lock/LCK..ttyOTHER"); // another program's port
		// The lock is made only when /var/lock is writable and the file is new, so the check below
		// passes trivially otherwise.
		boolean locked = otherLock.getParentFile().canWrite() && otherLock.createNewFile();
		try {
			java.io.File[] pty = TestSupport.ptyPair(socat);
			ePayChargeConfig.load();
			// the receipt of the last sale still holds the port when the next card is swiped
			new talvilin.bluetooth.SerialPrinter(null, "receipt\n".getBytes(), null).run();
			final talvilin.bluetooth.BluetoothSwiper swiper = new talvilin.bluetooth.BluetoothSwiper(this);
			Thread listening = new Thread(() -> swiper.startListening());
			listening.start();
			// Gives the listener time to open the port before the device writes.
			Thread.sleep(1500);
			try (java.io.FileOutputStream device = new java.io.FileOutputStream(pty[1])) {
				// The stripe is preceded by extra bytes and its tracks end in a separator
				// character; expiry "3011" is expected as "1130".
				device.write("ABCDE%B5555555555554444^ROE/JANE^3011101000000000000000000000000\u001c;5555555555554444=30111010000000000000\u001c\n".getBytes());
			}
			// The timeout stops a listener that never returns from hanging the test.
			listening.join(12000);
			swiper.stopListening();
			assertTrue("another program's lock is kept", !locked || otherLock.exists());
		} finally {
			otherLock.delete();
			socat.get(0).destroy();
			// Restores the no-printer setting and reloads the config so later tests do not use the
			// serial printer.
			TestSupport.prefs().put("printerType", USA_ePay_Charge.NO_PRINTER);
			ePayChargeConfig.load();
		}
		assertNull(error);
		assertEquals("5555555555554444", read.getAccountNumber());
		assertEquals("1130", read.getDisplayDate());
		assertEquals("JANE", read.getFirstName());
	}

	@Test
	public void unreadableSwipeIsAnError() {
		TestSupport.prefs();
		type(new USBSwiper(this), "%E?;E?");
		assertNull(read);
		assertNotNull(error);
	}
}
