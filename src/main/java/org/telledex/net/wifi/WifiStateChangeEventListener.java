package org.telledex.net.wifi;

import java.util.EventListener;

/**
 * Wifi state change event listener interface.
 */
public interface WifiStateChangeEventListener extends EventListener {
      /**
       * invoked when wifi state changed
       * @param preState pre wifi state
       * @param curState current wifi state
       */
       public void onStateChange(int preState, int curState);
}
