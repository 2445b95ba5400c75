/*
 * Gets the advertising id and the limit-ad-tracking flag by binding to Play services'
 * advertising-id service and making two raw binder transactions on the binder it returns.
 * getAdvertisingIdInfo first checks the thread and then binds. It waits up to ten seconds for the
 * connection callback to pass the binder through a one-slot queue, then runs the id transaction
 * and the limit-tracking one. Once bound, it unbinds in a finally. Each transaction helper writes
 * the interface token first and recycles both parcels afterwards.
 */
package pl.torvavik.os.android.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service, without the Play
 * services library: binds the service and asks it over its binder. Blocks, so it must not run on the
 * main thread.
 */
public class AdvertisingIdReader {

    /**
     * Setting the package on the intent limits the bind to Play services' own package.
     */
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    /**
     * Written at the head of every request; under binder convention the remote side checks it
     * against its own descriptor.
     */
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Codes of the service's two calls; they must match the remote interface's numbering.
     */
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED = 2;
    /**
     * bindService returning true does not mean the connection has arrived, so the wait for it is
     * bounded.
     */
    private static final long BIND_TIMEOUT_SEC = 10;

    /**
     * Immutable pair of the two values read in one call.
     */
    public static final class AdvertisingInfo {
        private final String _advertisingId;
        private final boolean _limitAdTrackingEnabled;

        AdvertisingInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            _advertisingId = advertisingId;
            _limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return _advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return _limitAdTrackingEnabled;
        }
    }

    /**
     * @throws IllegalStateException when called on the main thread
     * @throws IOException           when Play services are missing or do not answer
     */
    public static AdvertisingInfo getAdvertisingIdInfo(Context context) throws IOException {
        // Android delivers ServiceConnection callbacks on the main thread. Blocking that thread in
        // the poll below would stop the binder from ever arriving and always end in the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // With one slot, the callback offers without blocking and the worker takes it with a timed
        // poll. A second connection while the slot is full is dropped by offer.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder (no such service) is left out: the queue takes no null, and the
                // poll below then times out into the IOException.
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // False means nothing was bound. The exception is thrown before the try, so the finally's
        // unbind is not reached.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services advertising-id service not available");
        }
        try {
            // A null result after the timeout means no binder was delivered.
            IBinder binder = binders.poll(BIND_TIMEOUT_SEC, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services advertising-id service did not connect");
            }
            // Both calls use the same binder while the connection is still held.
            String id = transactString(binder);
            boolean limited = transactLimitAdTracking(binder);
            return new AdvertisingInfo(id, limited);
        } catch (InterruptedException | RemoteException e) {
            throw new IOException(e);
        } finally {
            // Runs on success and on every exception after a successful bind, so the connection is
            // not left open.
            context.unbindService(connection);
        }
    }

    private static String transactString(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows an exception the service wrote into the reply; the result value follows it
            // in the parcel.
            reply.readException();
            return reply.readString();
        } finally {
            // Parcels come from a shared pool and go back to it here, even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean transactLimitAdTracking(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            data.writeInt(1);
            binder.transact(TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED, data, reply, 0);
            reply.readException();
            // Any nonzero int counts as limited tracking on.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
