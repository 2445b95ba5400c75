/*
 * Logback appender that forwards each event's message to the Firebase crash log.
 */
package pl.torvavik.base.common.log;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import pl.torvavik.os.android.firebase.FirebaseCrashApp;

public class FirebaseLogAppender extends AppenderBase<ILoggingEvent> {

    @Override
    protected void append(ILoggingEvent eventObject) {
        String msg = eventObject.getMessage();
        // getMessage is the raw pattern, so placeholder arguments are not filled in.
        if(msg != null) FirebaseCrashApp.get().log(msg);
    }
}
