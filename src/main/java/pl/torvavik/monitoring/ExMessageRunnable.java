/*
 * Runs one delivery attempt for a single message through a remote user session and, if it fails,
 * reschedules itself on that session. The retry state lives in the message, so each rescheduled
 * run of this same instance sees the incremented count.
 */
package pl.torvavik.monitoring;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Collections;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.os.client.RemoteUserSession2;


public class ExMessageRunnable implements IExMessageRunnable {

    private IExMessage _exMessage;
    private RemoteUserSession2 _remoteUserSession;

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    public IExMessage getExMessage() {
        return _exMessage;
    }

    public ExMessageRunnable(IExMessage exMessage, RemoteUserSession2 remoteUserSession) {
        _exMessage = exMessage;
        _remoteUserSession = remoteUserSession;
    }

    @Override
    public void run() {
        IExMessage exMessage = getExMessage();
        if(exMessage != null && _remoteUserSession != null) {
            // deliverToAll takes a list, so the single message goes into a one-element mutable
            // list.
            boolean delivered = _remoteUserSession.deliverToAll(new ArrayList<>(Collections.singleton(exMessage)));
            // Read before setDeliveryFailed, so the logged count is the number of earlier retries
            // and does not include the one being scheduled.
            int deliveryRetryCount = exMessage.getDeliveryRetryCount();
            if(!delivered) {
                boolean retryDelivery = exMessage.retryDelivery();
                if(retryDelivery) {
                    getRootLogger()
                        .warn(
                            "Message delivery failed - Scheduling next delivery with retry count {}"
                            , deliveryRetryCount
                        );
                    // Incrementing before tryDeliver means the next run checks retryDelivery
                    // against the updated count. tryDeliver gets this same instance and the
                    // message's delay, which is 10000 ms for an ExMessage with default settings.
                    exMessage.setDeliveryFailed();
                    _remoteUserSession.tryDeliver(this,exMessage.getRetryDelay());
                } else
                    getRootLogger()
                            .warn(
                                "Message delivery failed with retry count {}"
                                , deliveryRetryCount
                            );
            } else {
                getRootLogger()
                    .warn(
                        "Message delivered with retry count {}"
                        , deliveryRetryCount
                    );
            }
        } else {
            // With no message or no session, nothing is sent or rescheduled.
            getRootLogger().warn("Message delivered failed message / or remote session null !!!");
        }
    }
}
