/*
 * Reads a keyboard-style card swiper by installing itself as a global AWT key event dispatcher.
 * Characters from key events with key code 0, as KEY_TYPED events carry, are appended to a buffer
 * until a newline. The buffer is then parsed into a MagSwipe and passed to the parent listener.
 * reset picks the input source from the stored printer type: for one type it runs the
 * BluetoothSwiper's blocking wait instead, and for three others it installs the key dispatcher.
 */
package talvilin.bluetooth;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.prefs.Preferences;

import talvilin.jcharge.USA_ePay_Charge;
import talvilin.util.MagSwipe;

public class USBSwiper implements KeyEventDispatcher {

    SwiperListenerInterface parent;
    String swipeBuffer = "";
    Preferences prefs;
    BluetoothSwiper sw;

    public USBSwiper(SwiperListenerInterface parent) {
        this.parent = parent;
        prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
        sw = new BluetoothSwiper(parent);
    }

    public void startListening() {
        // Drops any partial swipe left from before.
        swipeBuffer = "";
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
    }

    public void reset() {

        // An unset preference defaults to NO_PRINTER, which takes the keyboard branch.
        String PRINTER_TYPE = prefs.get("printerType", USA_ePay_Charge.NO_PRINTER);

        if (PRINTER_TYPE.equals(USA_ePay_Charge.W_EPAY_SC30_PRINTER)) {
            // Blocks this thread for up to ten seconds waiting for a swipe.
            sw.startListening();
        } else if (PRINTER_TYPE.equals(USA_ePay_Charge.SERIAL_PRINTER) || PRINTER_TYPE.equals(USA_ePay_Charge.NO_PRINTER)
                || PRINTER_TYPE.equals(USA_ePay_Charge.STAR_TSP100_PRINTER)) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
        }
    }

    public void stopListening() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {

        // KEY_PRESSED and KEY_RELEASED events usually carry a real key code and are ignored, so
        // each character is buffered once.
        if (event.getKeyCode() == 0) {

            if (parent != null) {
                // Fired for every typed character, including the closing newline.
                parent.readingCardData();

            }

            try {
                if (event.getKeyChar() == '\n') {
                    MagSwipe swipeData;
                    // A parse exception goes to the catch, which reports it and empties the
                    // buffer.
                    swipeData = new MagSwipe(swipeBuffer);

                    swipeBuffer = "";
                    if (parent != null) {
                        parent.swiperRead(swipeData);
                    }

                } else {
                    swipeBuffer += event.getKeyChar();
                }

            } catch (Exception ex) {
                if (parent != null) {
                    parent.swiperError(ex.getMessage());

                }
                swipeBuffer = "";
                ex.printStackTrace();
            }

        }

        // Returning false lets the focus manager keep dispatching, so other components still get
        // every key.
        return false;
    }
}
