package pl.torvavik.base.common.timers;

import java.util.TimerTask;

/**
 * A timer task whose every run does {@link #doTaskWord()}, the work of one ping.
 */
public abstract class PingTimerTask extends TimerTask {

    /**
     * The work of one ping, done on the timer's thread.
     */
    protected abstract void doTaskWord();

    @Override
    public void run() {
        doTaskWord();
    }
}
