/*
 * Binder service that, on each start, runs doJob only when not blocked, blocking first. Later
 * starts are ignored until doUnblock is called.
 */
package pl.torvavik.base.android.service2;

import android.content.Intent;

public abstract class SingleJobService extends BinderService {

    @Override
    protected void onStartServiceReceived(Intent intent, int flags, int startId) {
        if(!this.isBlocked()){
            doBlock();
            doJob();
        }
    }

    public void doUnblock(){
        this.blocked = false;
    }

    public void doBlock(){
        this.blocked = true;
    }

    public boolean isBlocked(){
        return this.blocked;
    }

    protected abstract void doJob();

    //single job synchronization
    private boolean blocked;
}
