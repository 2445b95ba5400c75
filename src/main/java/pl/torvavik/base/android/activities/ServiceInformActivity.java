package pl.torvavik.base.android.activities;

import android.os.Message;

import pl.torvavik.os.android.crash.InformHandler;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;

/**
 * Activity reporting errors through its {@link pl.torvavik.os.android.crash.InformHandler}: the
 * error is stored for the sender id and the handler is asked to show what is stored for it.
 */
public abstract class ServiceInformActivity extends ServiceInformHandlerActivity implements LinerListener {

    /**
     * Stores the error of the exception for the sender and lets the handler show it; the
     * listener gets the liner callbacks and the shown message.
     */
    public void sendExceptionViaInformHandler(@MessageManager.MessageTypes int sendFrom, Exception ex, LinerListener linerListener) {
        MessageManager.system.addNewFromException(sendFrom, getResources(), ex);
        useInformHandlerToCheckError(sendFrom, linerListener);
    }

    /**
     * Same with this activity as the listener.
     */
    public void sendExceptionViaInformHandler(@MessageManager.MessageTypes int sendFrom, Exception ex) {
        MessageManager.system.addNewFromException(sendFrom, getResources(), ex);
        useInformHandlerToCheckError(sendFrom);
    }

    /**
     * Stores the message for the sender and lets the handler show it; the listener gets the liner
     * callbacks and the shown message.
     */
    public void sendErrorMessageViaInformHandler(@MessageManager.MessageTypes int forSender, MessageManager.DefaultMessage message,
                                                 LinerListener linerListener) {
        MessageManager.system.addNew(forSender, message);
        useInformHandlerToCheckError(forSender, linerListener);
    }

    /**
     * Sends the handler the exit message (what 99).
     */
    protected void useInformHandlerExit() {
        Message message = new Message();
        message.what = InformHandler.MSG_DISMISS;
        getServiceInformHandler().handleMessage(message);
    }

    /**
     * Asks the handler to show what is stored for the sender; this activity is the listener.
     */
    protected void useInformHandlerToCheckError(int sendFrom) {
        useInformHandlerToCheckError(sendFrom, this);
    }

    private void useInformHandlerToCheckError(int sendFrom, LinerListener listener) {
        Message message = new Message();
        message.what = sendFrom;
        message.obj = listener;
        // handled at once on the caller's thread, as the fragments do
        getServiceInformHandler().handleMessage(message);
    }
}
