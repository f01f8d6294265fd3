/*
 * Swipe callbacks: parsed card data, input-arriving notice, or error message.
 */
package talvilin.bluetooth;

import talvilin.util.MagSwipe;

public interface SwiperListenerInterface {

    public void swiperRead(MagSwipe msu);

    public void readingCardData();
    
    public void swiperError(String message);
}
