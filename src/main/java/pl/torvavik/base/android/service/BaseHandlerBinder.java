/*
 * A Binder that carries a HandlerService fixed at construction and a Handler that can be replaced
 * at any time. getHandler returns this stored Handler, not one from the service, and returns null
 * until setHandler runs.
 */
package pl.torvavik.base.android.service;

import android.os.Binder;
import android.os.Handler;

public class BaseHandlerBinder extends Binder implements HandlerBinder {

    public interface HandlerService {
        Handler getHandler();
    }

    private Handler _handler;
    private final HandlerService _iHandlerService;

    @Override
    public HandlerService getIService() {
        return _iHandlerService;
    }

    @Override
    public Handler getHandler() {
        return _handler;
    }

    @Override
    public void setHandler(Handler handler) {
        this._handler = handler;
    }

    public BaseHandlerBinder(HandlerService iHandlerService) {

        _iHandlerService = iHandlerService;
    }
}
