/*
 * A static holder for swiper and serial printer settings that load() fills from the system-root
 * Preferences node. It reads the stored printer type and then takes one of three branches: generic
 * serial printer, W-ePay SC30 printer, or no printer. The SC30 branch also turns the swiper on and
 * sets its command strings. Callers read the public static fields after load() returns, and the
 * printer settings dialog calls it after each save.
 */
package talvilin.jcharge;

import java.util.prefs.Preferences;

public class ePayChargeConfig {

    /**
     * The prefs field below does not use this path; it uses USA_ePay_Charge.JCHARGESTORE.
     */
    public static String JCHARGESTORE = "/corticalx/talvilin/epayJCharge";
    /**
     * This node is opened when the class first loads, so load() can be called at any time after
     * that.
     */
    public static Preferences prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);

    // Printer Options
    public static String NO_PRINTER = "noprinter";
    public static String SERIAL_PRINTER = "serialprinter";
    public static String W_EPAY_SC30_PRINTER = "wepaysc30printer";
    // Swiper Options
    public static String NO_SWIPER = "noswiper";
    public static String SERIAL_SWIPER = "serialswiper";
    public static String W_EPAY_SC30_SWIPER = "wepaysc30swiper";

    // Swiper Default Settings
    public static String SERIAL_PORT = "com1";
    public static String SERIAL_BAUD_RATE = "9600";
    public static final String DEFAULT_SWIPER_START_COMMAND = "";
    public static final String DEFAULT_SWIPER_STOP_COMMAND = "";
    public static final int DEFAULT_SWIPER_FRONT_PADDING = 1;
    public static final String DEFAULT_SWIPER_TRACK_DIVIDER = "?";
    /**
     * The SC30 command and divider strings are built from raw character codes rather than
     * printable text.
     */
    public static final String WOOSIM_SWIPER_START_COMMAND = Character.toString((char) 27) + "ME";
    public static final String WOOSIM_SWIPER_STOP_COMMAND = Character.toString((char) 4);
    public static final int WOOSIM_SWIPER_FRONT_PADDING = 6; // Characters
                                                             // before beginning
                                                             // of track
    public static final String WOOSIM_SWIPER_TRACK_DIVIDER = Character.toString((char) 28);

    /**
     * Only the SC30 branch of load() assigns these two fields. The other branches leave them as
     * they were, so a later load with another printer type does not turn the swiper off.
     */
    public static boolean ENABLE_SWIPER = false;
    public static String swiperType = ePayChargeConfig.NO_SWIPER;
    public static String printerType = ePayChargeConfig.NO_PRINTER;

    public static String swiperStartCommand = DEFAULT_SWIPER_START_COMMAND;
    public static String swiperStopCommand = DEFAULT_SWIPER_STOP_COMMAND;
    public static int swiperFrontPadding = DEFAULT_SWIPER_FRONT_PADDING; // Characters
                                                                         // before
                                                                         // beginning
                                                                         // of
                                                                         // track
    public static String swiperTrackDivider = DEFAULT_SWIPER_TRACK_DIVIDER;
    public static boolean swiperRequiresCommands = false;

    /**
     * These defaults hold until load() takes one of the two printer branches. The no-printer
     * branch never reads the port or the baud rate.
     */
    public static int serialPrinterBaudRate = 9600;
    public static String serialPrinterPort = "COM1";

    public static void load() throws Exception {
        // Load the printer type first, then setup the other config options
        // based on that
        printerType = prefs.get("printerType", ePayChargeConfig.NO_PRINTER);
        if (printerType.equals(ePayChargeConfig.SERIAL_PRINTER)) {
            // Setup Generic Serial pritner
            swiperStartCommand = DEFAULT_SWIPER_START_COMMAND;
            swiperStopCommand = DEFAULT_SWIPER_STOP_COMMAND;
            swiperFrontPadding = DEFAULT_SWIPER_FRONT_PADDING;
            swiperTrackDivider = DEFAULT_SWIPER_TRACK_DIVIDER;
            swiperRequiresCommands = false;

            serialPrinterPort = prefs.get("serialPort", "COM1");
            try {
                // A stored rate that does not parse as an int, such as "fast", falls back to 9600
                // rather than failing load().
                serialPrinterBaudRate = Integer.parseInt(prefs.get("serialBAUDRate", "9600"));
            } catch (Exception ex) {
                serialPrinterBaudRate = 9600;
            }
        } else if (printerType.equals(ePayChargeConfig.W_EPAY_SC30_PRINTER)) {
            // Setup W-ePay SC30 swiper config
            swiperStartCommand = WOOSIM_SWIPER_START_COMMAND;
            swiperStopCommand = WOOSIM_SWIPER_STOP_COMMAND;
            swiperFrontPadding = WOOSIM_SWIPER_FRONT_PADDING;
            swiperTrackDivider = WOOSIM_SWIPER_TRACK_DIVIDER;
            ENABLE_SWIPER = true;
            swiperType = ePayChargeConfig.W_EPAY_SC30_SWIPER;
            // With this set, and the start and stop strings changed, the SC30 gets its own command
            // set; the other two branches restore the defaults and set it to false.
            swiperRequiresCommands = true;

            // The port is whatever the dialog stored: a COM name on Windows, or an absolute device
            // path on Mac and Linux.
            serialPrinterPort = prefs.get("serialPort", "COM1");
            System.out.println("ePayCHargeConfig *******" + serialPrinterPort);
            try {
                serialPrinterBaudRate = Integer.parseInt(prefs.get("serialBAUDRate", "9600"));
            } catch (Exception ex) {
                serialPrinterBaudRate = 9600;
            }
        } else {
            // Setup No printer config
            swiperStartCommand = DEFAULT_SWIPER_START_COMMAND;
            swiperStopCommand = DEFAULT_SWIPER_STOP_COMMAND;
            swiperFrontPadding = DEFAULT_SWIPER_FRONT_PADDING;
            swiperTrackDivider = DEFAULT_SWIPER_TRACK_DIVIDER;
            swiperRequiresCommands = false;
        }
    }
}
