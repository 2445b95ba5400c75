/*
 * An IBinder that exposes a settable Handler and the HandlerService behind it.
 */
package pl.torvavik.base.android.service;

import android.os.Handler;
import android.os.IBinder;

public interface HandlerBinder extends IBinder {
	BaseHandlerBinder.HandlerService getIService();

	Handler getHandler();

	void setHandler(Handler handler);
}
