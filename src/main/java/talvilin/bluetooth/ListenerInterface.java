/*
 * Callback taking one string of received data; BluetoothSwiper implements it.
 */
package talvilin.bluetooth;

public interface ListenerInterface {
    public void dataRead(String data);
}
