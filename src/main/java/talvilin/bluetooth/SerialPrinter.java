/*
 * Thread that prints by writing up to two byte buffers, in order, to the shared IOStreamConnection
 * output stream. Each buffer is flushed, with a 100 ms pause between them. A null buffer is
 * skipped, but a missing stream raises an IOException that is reported as a lost connection. The
 * outcome goes to the SerialPrinterNotification: printJobSuccessful after both steps,
 * errorWhilePrinting on any exception. Running it through Thread.start keeps the writes and the
 * pause off the caller's thread.
 */
package talvilin.bluetooth;

import java.io.IOException;
import java.io.OutputStream;

import talvilin.util.IOStreamConnection;

public class SerialPrinter extends Thread {

    String serialPort;
    String message = "";
    private OutputStream oStream;
    private SerialPrinterNotification listener;
    private byte[] bufferToPrint;
    private byte[] buffer2ToPrint;

    public SerialPrinter(SerialPrinterNotification listener, byte[] printBuffer, byte[] printBuffer2) {
        this.listener = listener;
        this.bufferToPrint = printBuffer;
        this.buffer2ToPrint = printBuffer2;

    }

    @Override
    public void run() {
        try {

            oStream = IOStreamConnection.getInstance().getOutputStream();
            if (bufferToPrint != null && oStream != null) {
                oStream.write(bufferToPrint);
                oStream.flush();
            } else if (oStream == null) {

                // The empty message is never shown; the catch maps any IOException to fixed
                // lost-connection text.
                throw new IOException("");
            }

            // Runs even when the first buffer was null.
            insertDelay();

            if (buffer2ToPrint != null && oStream != null) {
                oStream.write(buffer2ToPrint);
                oStream.flush();

            } else if (oStream == null) {
                throw new IOException("");

            }
            listener.printJobSuccessful();
        } catch (IOException ex) {
            if (listener != null) {
                listener.errorWhilePrinting("The connection to the printer was lost.\nPlease reconfigure the settings.");
            }

        } catch (Exception ex) {
            if (listener != null) {
                listener.errorWhilePrinting("Exception: " + ex);
            }
        }

    }

    private void insertDelay() {
        try {
            // An interrupt only cuts the pause short; printing continues.
            Thread.sleep(100);
        } catch (Exception ex) {
        }

    }

}
