// Stand-in for Tapjoy SDK com.tapjoy.TJActionRequest: a purchase/reward action raised by content.
package com.tapjoy;

public interface TJActionRequest {
    String getRequestId();
    void completed();
    void cancelled();
}
