/*
 * Receives a print job's outcome: success, or a failure cause.
 */
package talvilin.bluetooth;

public interface SerialPrinterNotification {

    public void printJobSuccessful();

    public void errorWhilePrinting(String cause);
}
