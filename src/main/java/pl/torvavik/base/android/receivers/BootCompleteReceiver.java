/*
 * Logs boot broadcasts and registers itself at runtime for the boot-completed and quick-boot
 * power-on actions. Registration happens only when the app holds RECEIVE_BOOT_COMPLETED; otherwise
 * no registration is made and null is returned. The filter is created on the first registration
 * and reused afterwards, unless one was set beforehand through setReceiverFilter.
 */
package pl.torvavik.base.android.receivers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.StackTraceInfo;

/**
 * Keeps the class from being removed or renamed when the code is shrunk.
 */
@Keep
public abstract class BootCompleteReceiver extends SelfRegisteringReceiver {

    private IntentFilter _receiverFilter;

    @Keep
    public class ReceiverIntentFilter extends IntentFilter
    {
        public ReceiverIntentFilter()
        {
            super();
            addAction(Intent.ACTION_BOOT_COMPLETED);
            addAction("android.intent.action.QUICKBOOT_POWERON");
            addAction("com.htc.intent.action.QUICKBOOT_POWERON");
        }
    }

    public IntentFilter createTrackingFilter() {
        return new ReceiverIntentFilter();
    }

    public boolean hasFilter() {
        return getReceiverFilter() != null;
    }

    public void setReceiverFilter(IntentFilter intentFilter) {
        _receiverFilter = intentFilter;
    }
    public IntentFilter getReceiverFilter()
    {
        return _receiverFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        getLogger().info("{}:onReceive(Context,Intent) BOOT_COMPLETED broadcast received.", StackTraceInfo.getCurrentClassName());
    }

    public Intent registerSelfCreateFilterIfNeed(Context context) {
        if(holdsPermissionForBootComplete(context)) {
            // Registers even if already registered, and returns the sticky intent matching the
            // filter, or null.
            return tryRegisterReturningIntent(context,createGetIfNoneFilter());
        }else {
            return null;
        }
    }

    private boolean holdsPermissionForBootComplete(Context context) {
        // A null context counts as not holding the permission.
        return context!=null && context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)==PackageManager.PERMISSION_GRANTED;
    }

    private IntentFilter createGetIfNoneFilter() {
        boolean hasFilter = hasFilter();
        // A filter set earlier through setReceiverFilter is kept and used in place of a new one.
        if(!hasFilter)
        {
            setReceiverFilter(createTrackingFilter());
        }
        return getReceiverFilter();
    }

}
