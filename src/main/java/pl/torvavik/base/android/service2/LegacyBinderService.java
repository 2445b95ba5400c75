/*
 * Service that hands clients a BaseHandlerBinder and runs doJob at most once per unblock. onCreate
 * creates the binder and clears the blocked flag. Each start command runs the job only when the
 * flag is clear, setting it first. The flag stays set until doUnblock is called, so start commands
 * in between are ignored.
 */
package pl.torvavik.base.android.service2;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import pl.torvavik.base.android.service.BaseHandlerBinder;
import pl.torvavik.base.android.service.HandlerBinder;

public abstract class LegacyBinderService extends Service implements BaseHandlerBinder.HandlerService {

    protected abstract void doJob();

    public HandlerBinder getIHandlerBinder() {
        return handlerBinder;
    }

    private HandlerBinder handlerBinder;

    @Override
    public Handler getHandler() {
        return handlerBinder.getHandler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return handlerBinder;
    }

    @Override
    public void onCreate(){
        handlerBinder = new BaseHandlerBinder(this);
        doUnblock();
    }

    @Override
    public void onDestroy() {
        handlerBinder = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if(!this.isBlocked()){
            doBlock();
            doJob();
        }
        // Not sticky: after the system kills the service, it is not recreated until a new start
        // request arrives.
        return Service.START_NOT_STICKY;
    }

    //single job synchronization

    private boolean blocked;

    public void doUnblock(){
        this.blocked = false;
    }

    public void doBlock(){
        this.blocked = true;
    }

    public boolean isBlocked(){
        return this.blocked;
    }
}
