/*
 * Connects a BootThread to the handler with id 100, using this exchange handler as the go-between.
 * The constructor registers this handler with BootThread, fetches the instance and starts it.
 * Incoming exchange messages from senders 100 and 102 become BootThread calls, chosen by their
 * action code. Internal Messages carry an action in arg1 and a payload in obj, and are sent on to
 * handler 100 as no-status, one-try exchange messages.
 */
package pl.torvavik.os.android.crash;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.messaging.exchange.ExchangeMessage;
import pl.torvavik.base.android.messaging.service.ExchangeHandler;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.android.threads.InitializationListener;

/**
 * Class BootExchangeHandler.
 */
public class BootExchangeHandler extends ExchangeHandler {

	/**
	 * Value reported by getHandlerAuthCode; unlike the handler id, it is a field rather than a
	 * literal.
	 */
	int authCode = 1001;

	private final CatcherApp catcherApp;
	private final Context context;

	private final BootThread bootThread;

	/**
	 * BootThread.get() is called only after create(this), so it returns the instance bound to this
	 * handler; calling it earlier would leave bootThread without that instance.
	 */
	public BootExchangeHandler(CatcherApp catcherApp){
		this.catcherApp = catcherApp;
		this.context = this.catcherApp.getApplicationContext();
		// register boot handler
		BootThread.create(this);
		// get reference AFTER CREATION
		bootThread = BootThread.get();
		bootThread.startNotStarted();
	}

	/**
	 * Add on boot component initialized listener.
	 *
	 * @param onBootComponentInitializedListener the on boot component initialized listener
	 */
	public void addOnBootComponentInitializedListener(InitializationListener onBootComponentInitializedListener){
		// if not null
		if(bootThread != null){
			bootThread.addOnBootComponentInitializedWeakListener(onBootComponentInitializedListener);
		}
	}
	
	@Override
	public int getHandlerId() {
		return 101;
	}

	@Override
	public int getHandlerAuthCode() {
		return authCode;
	}

	@Override
	public void onExchangeMessageFrom(@NonNull ExchangeMessage exchangeMessage) {
		int senderId = exchangeMessage.getSenderId();
		// Exchange messages from any sender other than 100 or 102 are ignored.
		switch(senderId){
			case 100:{
				processExMessageFromMainActivityHandler(exchangeMessage);
				break;
			}
			case 102:{
				// process from shutdown handler
				processExMessageFromShutdownHandler(exchangeMessage);
				break;
			}
		}
	}

	private void processExMessageFromShutdownHandler(ExchangeMessage exchangeMessage) {
		// get action
		int action = exchangeMessage.getAction();
		switch(action){
			// Only action -1 is acted on, and 102 is passed on as the sender of the kill signal.
			case -1:{
				bootThread.killSignalReceived(102);
				break;
			}
			default:{
				break;
			}
		}
	}

	private void processExMessageFromMainActivityHandler(ExchangeMessage exchangeMessage) {
		int action;
		// get action
		action = exchangeMessage.getAction();
		switch(action){
			case 7:{
				// The payload is cast and unboxed, so a null or non-Boolean object throws here.
				boolean doASyncSync =  (boolean) exchangeMessage.getMsgObject();
				bootThread.activityAskStatus(doASyncSync);
				break;
			}
			case 13:{
				// Action 13 clears the warning state and then at once tells handler 100 to allow
				// login.
				bootThread.clearWarningsState();
				sendAllowLogin();
				break;
			}
			case 12:{
				bootThread.enforceCheckErrors();
				break;
			}
			case 22:{
				// expected: array with length of 2
				// first array first element : permissions array, second as result array (actual logic)
				String[] permList = ((String[][])exchangeMessage.getMsgObject())[0];
				String[] results = ((String[][])exchangeMessage.getMsgObject())[1];
				bootThread.onPermissionResultInfo(permList, results);
				break;
			}
		}
	}

	@Override
	public void onMessageFrom(@NonNull Message msg) {
		int what = msg.what;
	}

	@Override
	public void onExchangeMessageInternal(@NonNull ExchangeMessage exchangeMessageInternal) {

	}

	@Override
	public void onMessageInternal(@NonNull Message msgInternal) {
		// Example: arg1 8 with an int[] in obj goes to sendWarnings, which sends exchange action 8
		// to handler 100.
		int action = msgInternal.arg1;
		switch(action){
			case 4:{
				sendProgress(msgInternal.obj);
				break;
			}
			// Internal actions 16 and 21 both go out as exchange action 16.
			case 16:
			case 21:{
				sendBootNotChecked((boolean)msgInternal.obj);
				break;
			}
			case 17:{
				sendIsInEnforceMode((boolean)msgInternal.obj);
				break;
			}
			case 2:{
				sendAllowLogin();
				break;
			}
			case 19:{
				sendBootThreadDeadChecked();
				break;
			}
			case 8:{
				sendWarnings((int[])msgInternal.obj);
				break;
			}
			case 9:{
				// obj is unboxed into the int parameter, so a null obj throws
				// NullPointerException.
				sendShowError((Integer)msgInternal.obj);
				break;
			}
		}
	}
	
	@Override
	protected boolean handleRest(Message msg) {
		// Returns false for every message that reaches it.
		return false;
	}


	private boolean sendBootThreadDeadChecked(){
		// obtain message wit action
		ExchangeMessage cleanup = obtainExchangeNoStatusOneTryMessage(19,null);
		// The send result is returned, but onMessageInternal discards every such result.
		return sendExchangeMessageViaGatewayTo(100,cleanup);
	}


	// inform to show error

	private boolean sendShowError(int error){
		// obtain message wit action
		ExchangeMessage errorMsg = obtainExchangeNoStatusOneTryMessage(9,error);
		return sendExchangeMessageViaGatewayTo(100,errorMsg);
	}

	// inform to show warnings
	private boolean sendWarnings(int[] warningList){
		// obtain message wit action
		ExchangeMessage warningsMsg = obtainExchangeNoStatusOneTryMessage(8,warningList);
		return sendExchangeMessageViaGatewayTo(100,warningsMsg);
	}

	// inform to allow login
	private boolean sendAllowLogin(){
		// obtain message wit action
		ExchangeMessage allowLogin = obtainExchangeNoStatusOneTryMessage(2,null);
		return sendExchangeMessageViaGatewayTo(100,allowLogin);
	}

	private boolean sendBootNotChecked(boolean notChecked){
		// obtain message wit action
		ExchangeMessage notChecked2swd = obtainExchangeNoStatusOneTryMessage(16,notChecked);

		return sendExchangeMessageViaGatewayTo(100,notChecked2swd);
	}

	private boolean sendIsInEnforceMode(boolean isInEnforceMode){
		// obtain message wit action
		ExchangeMessage sendIsInEnforceMode = obtainExchangeNoStatusOneTryMessage(17,isInEnforceMode);

		return sendExchangeMessageViaGatewayTo(100,sendIsInEnforceMode);
	}

	private boolean sendProgress(Object progress){
		// obtain message wit action
		ExchangeMessage progressMsg = obtainExchangeNoStatusOneTryMessage(3,progress);
		return sendExchangeMessageViaGatewayTo(100,progressMsg);
	}

	public Context getAppContext() {
		// Asks catcherApp for its application context on each call rather than returning the
		// context field.
		return catcherApp.getApplicationContext();
	}
}
