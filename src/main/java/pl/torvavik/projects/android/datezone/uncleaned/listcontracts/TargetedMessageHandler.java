package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.os.Message;

/**
 * Also a LinerListener, so implementers must handle liner callbacks and handler errors too.
 */
public interface TargetedMessageHandler extends LinerListener {
    /**
     * get target type of the clazz in message
     */
	Class getTarget();

    /**
     * ON UNTARGETED MESSAGE EVENT
     * @param msg the message not targeted
     * @return true if handled
     */
	boolean onUntargeted(Message msg);

}
