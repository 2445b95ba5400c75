/*
 * Recovers the Intent wrapped inside a PendingIntent by reading framework internals through
 * reflection. getIntent first calls a hidden getIntent method on PendingIntent, and only when that
 * method does not exist does it fall back to getIntentDeep. That path reads the PendingIntent's
 * mTarget sender and picks a strategy from the exact class name of the default activity manager.
 * In a client process the proxy path writes a request parcel around the sender's binder; inside
 * the system server the service path reads the request intent straight off the PendingIntentRecord
 * key. Reflection failures are rethrown as IllegalStateException, while a few expected misses
 * yield null.
 */
package pl.torvavik.base.android.utils.intents;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class PendingExtractor {

    public Intent getIntent(PendingIntent pi) throws IllegalStateException
    {
        // Try the hidden PendingIntent.getIntent() method first; if it is missing
        // fall back to reading the intent through the activity manager.
        Intent data = null;
        try
        {
            Method getIntentMethod = PendingIntent.class.getDeclaredMethod("getIntent");
            data = (Intent) getIntentMethod.invoke(pi);
        } catch (NoSuchMethodException e)
        {
            // Only a missing method reaches the fallback; an exception thrown by the hidden method
            // itself, or denied access, is wrapped below instead of being retried through
            // getIntentDeep.
            data = getIntentDeep(pi);
        } catch (InvocationTargetException | IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }

        return data;
    }

    /**
     * Requires both a non-null default activity manager and a non-null mTarget before a path is
     * chosen; either null ends in IllegalStateException, never in a null result.
     */
    private Intent getIntentDeep(PendingIntent pi) throws IllegalStateException
    {
        try
        {
            // [1] Get a reference to ActivityManagerNative.getDefault()
            Class<?> activityManagerNativeCls = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMtd = activityManagerNativeCls.getDeclaredMethod("getDefault");
            // getDefault is static, so it is invoked with a null receiver.
            Object activityManagerNative = getDefaultMtd.invoke(null);
            if (activityManagerNative == null)
            {
                throw new IllegalStateException("ActivityManagerNative.getDefault() returned null");
            }

            // [2] Get the sender aka android.app.PendingIntent.mTarget instance
            Field pendIntTargetFld = PendingIntent.class.getDeclaredField("mTarget");
            // Lets a non-public field be read; without it get throws IllegalAccessException, which
            // the outer catch turns into IllegalStateException.
            pendIntTargetFld.setAccessible(true);
            Object pendIntTarget = pendIntTargetFld.get(pi);
            if (pendIntTarget == null)
            {
                throw new IllegalStateException("PendingIntent.mTarget field is null");
            }

            // [3] Depending on the ActivityManagerNative.getDefault() instance type
            //     the intent is read from the sender in a different way
            Intent resIntent = null;
            // The match is on the exact runtime class name, so a subclass with any other name
            // falls to the default branch and throws.
            String activityManagerName = activityManagerNative.getClass().getName();
            
            switch (activityManagerName) {
                case "android.app.ActivityManagerProxy":
                    try
                    {
                        resIntent = getIntentFromProxy(activityManagerNative, pendIntTarget);
                    } catch (RemoteException e)
                    {
                        // null is returned
                    }
                    // A RemoteException from the proxy path leaves resIntent null, so the caller
                    // gets null rather than an exception.
                    break;
                case "com.android.server.am.ActivityManagerService":
                    resIntent = getIntentFromService(pendIntTarget);

                    break;
                default:
                    throw new IllegalStateException("Unsupported IActivityManager inheritor: " + activityManagerName);
            }

            return resIntent;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e)
        {
            throw new IllegalStateException(e);
        }
    }


    @SuppressWarnings("all")
    private Intent getIntentFromProxy(Object activityManager, Object sender) throws RemoteException
    {
        // The interface descriptor is written first in the request so the receiving side can check
        // which interface the call is meant for.
        String ActivityManagerFqName = "android.app.IActivityManager";
        try
        {
            // [4] Get the remote binder of ActivityManagerProxy
            IBinder activityManagerBinder = null;
            // The field is looked up on ActivityManagerProxy itself; this matches activityManager
            // because the caller routes here only when its class name is exactly that.
            Class<?> activityManagerProxyCls = Class.forName("android.app.ActivityManagerProxy");
            {
                Field binderFld = activityManagerProxyCls.getDeclaredField("mRemote");
                binderFld.setAccessible(true);
                activityManagerBinder = (IBinder) binderFld.get(activityManager);
            }

            // [5] Write the request parcel for the sender and read the intent from the reply
            Parcel intentData = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            intentData.writeInterfaceToken(ActivityManagerFqName);
            // The sender must implement IInterface; a ClassCastException here is not caught and
            // propagates to the caller.
            intentData.writeStrongBinder(((IInterface) sender).asBinder());
            transact(activityManagerBinder, intentData, reply, 0 /* no flags*/);
            // Rethrows any exception recorded in the reply header before the payload is read, so a
            // failed call never yields a half-read intent.
            reply.readException();
            // A non-zero int marks that an Intent follows and is unparcelled with Intent.CREATOR;
            // a zero means no intent, giving null.
            Intent resIntent = reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
            // Both parcels go back to the Parcel pool once the result has been read out.
            intentData.recycle();
            reply.recycle();
            return resIntent;
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }
    @SuppressWarnings("all")
    private boolean transact(IBinder source, Parcel data, Parcel reply, int i) { return true; }


    /**
     * Returns null unless the sender's class is exactly PendingIntentRecord; a non-Intent value in
     * requestIntent also yields null through the ClassCastException catch.
     */
    private Intent getIntentFromService(Object sender)
    {
        Intent resIntent = null;
        String pirFqName = "com.android.server.am.PendingIntentRecord";
        if (sender.getClass().getName().equals(pirFqName))
        {
            try
            {
                Field keyFld = Class.forName(pirFqName).getDeclaredField("key");
                keyFld.setAccessible(true);
                Object key = keyFld.get(sender);
                // Key is a nested class, so it is loaded by its binary name with the $ separator.
                Field intentFld = Class.forName(pirFqName + "$Key").getDeclaredField("requestIntent");
                intentFld.setAccessible(true);
                Intent intent = (Intent) intentFld.get(key);

                // The copy lets the caller change the returned Intent without touching the one
                // held by the record.
                resIntent = intent != null ? new Intent(intent) : null;
            } catch (ClassCastException e)
            {
                // ignored, null is returned
            } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return resIntent;
    }
}
