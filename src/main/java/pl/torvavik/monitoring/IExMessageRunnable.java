package pl.torvavik.monitoring;

import pl.torvavik.monitoring.messaging.IExMessage;

/**
 * Delivers one exchanged message when run on the delivery thread.
 */
public interface IExMessageRunnable extends Runnable {

    IExMessage getExMessage();
}
