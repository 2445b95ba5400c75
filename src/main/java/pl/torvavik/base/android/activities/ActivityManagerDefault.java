/*
 * Reaches the platform's hidden activity manager through reflection and raw Binder parcels. A
 * lazily created singleton looks up the native manager once, through
 * ActivityManagerNative.getDefault, and caches it. Most helpers instead call
 * getNativeActivityManager again on each use, and only invokeMoveToFront reads the cached field.
 * moveTaskToFront writes a parcel and MoveTaskBinder reads it back in the same field order under
 * one transaction code. restartAppViaUInstrumentation looks up the package's first declared
 * instrumentation and the context's user id, then calls startInstrumentation with a parameter list
 * chosen by API level.
 */
package pl.torvavik.base.android.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.support.annotation.Keep;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.collections2.MultiValueMap;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

/**
 * {@link Class} for hidden methods or api changes on main manager in application
 */

@Keep
public class ActivityManagerDefault
{

    public static final String CLASS_ANDROID_APP_ACTIVITY_MANAGER_NATIVE = "android.app.ActivityManagerNative";
    public static final String METHOD_GET_DEFAULT = "getDefault";
    public static final String CLASS_ANDROID_APP_IUI_AUTOMATION_CONNECTION = "android.app.IUiAutomationConnection";
    public static final String CLASS_ANDROID_APP_IINSTRUMENTATION_WATCHER = "android.app.IInstrumentationWatcher";
    public static final String METHOD_GET_USER_ID = "getUserId";
    public static final String METHOD_GET_CALLING_ACTIVITY = "getCallingActivity";
    public static final String METHOD_GET_CALLING_PACKAGE =  "getCallingPackage";
    public static final  String METHOD_MOVE_TASK_TO_FRONT = "moveTaskToFront";
    public static final String METHOD_START_ACTIVITY = "startActivity";
    public static final String METHOD_START_INSTRUMENTATION =  "startInstrumentation";
    public static final String METHOD_SET_ALLOW_FDS = "setAllowFds";
    private static ActivityManagerDefault instance;
    /**
     * Transaction code sent by moveTaskToFront and matched by MoveTaskBinder.onTransact; both
     * sides must use the same value.
     */
    final static int MOVE_TASK_TO_FRONT_TRANSACTION = 0x00000018;

    public static final String REORDER_TO_FRONT = "moveToTopFlagKey";
    public static final String MOVED_TO_BACK = "movedToBackFlagKey";
    public  static final int NO_TASK_ID = -1;

    /**
     * Interface descriptor written by writeInterfaceToken and checked by enforceInterface; both
     * sides read this one field, so they always agree.
     */
    String INTERFACE_IACTIVITYMANAGER = "android.app.IActivityManager";

    /**
     * Creates the instance on the first call, and that is when the constructor's reflective lookup
     * runs. If the lookup failed, the cached manager stays null for the life of the instance.
     */
    public static ActivityManagerDefault get()
    {
       if(instance == null)
       {
           instance = new ActivityManagerDefault();
       }
       return instance;
    }

    /*
    * Native object instance
     */
    private final Object _nativeActivityManager;

    /**
     * Hide constructor;
     */
    private ActivityManagerDefault()
    {
        // getNativeActivityManager catches and prints its reflection errors, so this field can be
        // null rather than the constructor throwing.
        _nativeActivityManager = getNativeActivityManager();
    }

    public Object peekNativeActivityManager()
    {
        return _nativeActivityManager;
    }
    /**
     * Returns null both when the lookup failed and when the cached object does not implement
     * IInterface.
     */
    public IInterface peekNativeActivityManagerAsInterface()
    {
        Object manager = peekNativeActivityManager();
        if(manager != null && IInterface.class.isAssignableFrom(manager.getClass())) {
            return (IInterface)manager;
        }
        return null;
    }
    /**
     * Calls the static getDefault with a null receiver. On any of the four caught reflection
     * errors it prints the stack trace and returns null. Each call repeats the lookup.
     */
    private Object getNativeActivityManager() {
        Object activityManagerNative = null;
        try {
            Class<?> activityManagerNativeClass = Class.forName(CLASS_ANDROID_APP_ACTIVITY_MANAGER_NATIVE);
            Method getDefaultMethod = activityManagerNativeClass.getMethod(METHOD_GET_DEFAULT);
            activityManagerNative = getDefaultMethod.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return activityManagerNative;
    }
    /**
     * Calls the hidden getCallingActivity with the token on a freshly fetched manager. Reflection
     * errors propagate to the caller, and the result is cast to ComponentName.
     */
    public static ComponentName getCallingActivity(IBinder token) throws Exception
    {
        Object obj = UtilsReflections.invokeMethod(METHOD_GET_CALLING_ACTIVITY,get().getNativeActivityManager(), new Class[] {IBinder.class},token );
        return (ComponentName)obj;
    }
    public static String getCallingPackage(IBinder token) throws Exception
    {
        Object obj = UtilsReflections.invokeMethod(METHOD_GET_CALLING_PACKAGE,get().getNativeActivityManager(), new Class[] {IBinder.class},token );
        return (String)obj;
    }
    /**
     * Uses the cached manager and searches only the methods declared on its runtime class. A null
     * manager throws NullPointerException at getClass, which is caught, so the method returns
     * false. It also returns false when no method matches or when the invocation throws one of the
     * caught exceptions, and true once invoke returns.
     */
    public boolean invokeMoveToFront(int task, int flags, Bundle options)
    {
        Object activityManagerNative = peekNativeActivityManager();
        try {
            Class<?> activityManagerNativeClass = activityManagerNative.getClass();
            Method[] methods = activityManagerNativeClass.getDeclaredMethods();
            ArrayList<Method> items = new ArrayList<>();
            for (Method method:methods)
            {
                if(method.getName().equals(METHOD_MOVE_TASK_TO_FRONT)) items.add(method);
            }
            if(!items.isEmpty())
            {
                // Values are keyed by parameter type. The two ints share the int key, so which
                // parameter gets task or flags depends on removeFirst.
                MultiValueMap map = new MultiValueMap()
                {{

                        add(int.class, task);
                        add(int.class, flags);
                        add(Bundle.class, options);

                }};

                // When several overloads share the name, which one is taken is not fixed, because
                // getDeclaredMethods returns methods in no particular order.
                Method m = items.get(0);
                List<Object> values = new ArrayList<>();
                // Arguments are built in the order of the method's own parameter types. Any type
                // other than int or Bundle gets whatever removeFirst yields for a key that was
                // never added.
                Class<?>[] paramTypes = m.getParameterTypes();
                for (Class<?> paramType:paramTypes)
                {
                    Object object = map.removeFirst(paramType);
                    values.add(object);
                }
                m.invoke(activityManagerNative,values.toArray());
                return true;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends a synchronous transaction, since flags is 0. The parcel holds the interface token,
     * task, flags, then a presence marker and the optional bundle, the same order MoveTaskBinder
     * reads.
     */
    public void moveTaskToFront(IBinder _binder, int task, int flags, Bundle options) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        data.writeInterfaceToken(INTERFACE_IACTIVITYMANAGER);
        data.writeInt(task);
        data.writeInt(flags);
        // The marker tells the reader whether a bundle follows. With null options the parcel ends
        // token, task, flags, 0.
        if (options != null) {
            data.writeInt(1);
            options.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        try {
        _binder.transact(MOVE_TASK_TO_FRONT_TRANSACTION, data, reply, 0);
        // Rethrows on this side any exception the remote side wrote into the reply.
        reply.readException();
        } finally {
        // Both parcels come from Parcel.obtain and are recycled even when transact or
        // readException throws.
        data.recycle();
        reply.recycle();
        }
    }

    /**
     * Decodes the parcel layout written by moveTaskToFront and forwards the call to the system's
     * activity manager.
     */
    class MoveTaskBinder extends Binder {

        /**
         * Reads fields in the order moveTaskToFront writes them and forwards the call.
         * enforceInterface throws if the descriptor differs. Codes other than the move-to-front
         * code return false, so the base Binder handling is skipped. If forwarding throws
         * RemoteException, it propagates before writeNoException.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case MOVE_TASK_TO_FRONT_TRANSACTION: {
                    data.enforceInterface(INTERFACE_IACTIVITYMANAGER);
                    int task = data.readInt();
                    int flags2 = data.readInt();

                    Bundle options = null;
                    // A zero marker means no bundle was written, so options stays null.
                    if (0 != data.readInt()) {

                        options = Bundle.CREATOR.createFromParcel(data);
                    }
                    // forwarded to the system's activity manager, not back to this binder
                    moveTaskToFront(((android.os.IInterface) getNativeActivityManager()).asBinder(), task,flags2,options);
                    reply.writeNoException();
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Passes a bundle with launch_key set to true as the instrumentation arguments.
     * restartAppViaUInstrumentation swallows every exception, so any failure shows up here as
     * false.
     */
    public static boolean restartAppViaUInstrumentationAdLaunch(Context context)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("launch_key",true);
        boolean started = ActivityManagerDefault.get().restartAppViaUInstrumentation(context,bundle);
        return started;
    }
    /**
     * Returns null when the class cannot be loaded, so a hidden interface absent on a platform
     * becomes a null entry in a parameter type array instead of an exception.
     */
    private Class getClassOrNull(String fullName)
    {
        Class clazz = null;
        try {
             clazz = Class.forName(fullName);
        } catch (ClassNotFoundException e)
        {
        }
        return clazz;
    }

    // The hidden startInstrumentation signature differs between API 17, API 18-20 and API 21+
    public boolean startInstrumentation(ComponentName className, String profileFile,Bundle arguments, int flags, int userId) throws Exception
    {
        // Reflection failures in setAllowFds propagate out of startInstrumentation before any
        // instrumentation call is made.
        if(arguments != null) setAllowFds(arguments,false);

        Class iWatcher =  getClassOrNull(CLASS_ANDROID_APP_IINSTRUMENTATION_WATCHER);
        Class iUIAuto = getClassOrNull(CLASS_ANDROID_APP_IUI_AUTOMATION_CONNECTION);
        int api = Build.VERSION.SDK_INT;
        Object[] ret = null;
        // Example: on API 17 there are six arguments. On API 18 to 20 there are seven, with the
        // watcher and the UI automation connection both null. On 21 and later there are eight,
        // with a trailing null String. Levels below 17 also take the seven-argument branch.
        if(api == Build.VERSION_CODES.JELLY_BEAN_MR1)
            ret = new Object[] {className,profileFile,flags, arguments,null, userId};
        else if(api < Build.VERSION_CODES.LOLLIPOP)
            ret = new Object[] {className,profileFile,flags, arguments,null,null, userId};
        else
            ret = new Object[] {className,profileFile,flags,
                    arguments,null,null,userId,null};

        Class[] clazzes = null;
        // Each type array must line up index by index with the value array chosen above for the
        // same API branch; changing one branch means changing its twin.
        if(api == Build.VERSION_CODES.JELLY_BEAN_MR1)
            clazzes =  new Class[] {ComponentName.class, String.class, int.class, Bundle.class, iWatcher,int.class};
        else if(api < Build.VERSION_CODES.LOLLIPOP)
            clazzes =  new Class[] {ComponentName.class, String.class, int.class, Bundle.class, iWatcher,iUIAuto,int.class};
        else
            clazzes =  new Class[] {ComponentName.class, String.class, int.class,
                        Bundle.class, iWatcher,iUIAuto,int.class,String.class};
        // Uses a freshly fetched manager. Unboxing the result means a null return surfaces as
        // NullPointerException.
        Object obj = UtilsReflections.invokeMethod(
                METHOD_START_INSTRUMENTATION,
                getNativeActivityManager(),clazzes,ret);
        return (Boolean)obj;

    }
    /**
     * Calls the hidden setAllowFds on the bundle reflectively and returns the Boolean the
     * reflective call produces.
     */
    public static boolean setAllowFds(Bundle bundle,boolean allow) throws Exception
    {
        Object obj = UtilsReflections.invokeMethod(METHOD_SET_ALLOW_FDS, bundle,new Class[] {boolean.class}, allow);
        return (Boolean)obj;
    }

    /**
     * Casting getApplicationContext to Application throws if it is another type. Every exception,
     * that one included, is printed and caught, so the method reports false. It starts
     * instrumentation with no profile file and flags 0.
     */
    public  boolean restartAppViaUInstrumentation(Context context, Bundle args)
    {
        boolean started = false;
        try
        {
            Application application = (Application) context.getApplicationContext();
            Context base = application.getBaseContext();
            ComponentName cn = getContextInstrumentation(base);
            int userId = getContextUserId(base);

            started = startInstrumentation(cn,null,args,0,userId);


        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return started;


    }

    /**
     * Calls the hidden no-argument getUserId on the context and unboxes the Integer it returns.
     */
    public static int getContextUserId(Context base) throws Exception {
        Object obj = UtilsReflections.invokeMethod(METHOD_GET_USER_ID, base, new Class[] {});
        return (Integer)obj;
    }

    /**
     * Queries the instrumentation declared for the context's own package with flags 0. Calling get
     * on an empty result throws, and Class.forName throws ClassNotFoundException when the declared
     * class cannot be loaded.
     */
    public static ComponentName getContextInstrumentation(Context base) throws ClassNotFoundException
    {
            String pkg = base.getPackageName();
            PackageManager m = base.getPackageManager();

            int flags = 0;
            List<InstrumentationInfo> info = m.queryInstrumentation(pkg,flags);
            /*
            * take the first instrumentation declared for the current package
             */
            InstrumentationInfo ii = info.get(0);
            ComponentName cn = new ComponentName(base,Class.forName(ii.name));
            return cn;
    }

    /**
     * Generic passthrough to the hidden startActivity. The caller supplies type and value arrays
     * that must match index by index, and the result is unboxed as an Integer.
     */
    public int startActivity(Class[] clazzes, Object[] values) throws Exception {

        Object obj = UtilsReflections.invokeMethod(
                METHOD_START_ACTIVITY, getNativeActivityManager(),
                clazzes,values);
        return (Integer)obj;
    }

    /**
     * Ten-parameter form whose ninth type is ProfilerInfo; profileFile is typed Object so either a
     * ProfilerInfo or null can be passed.
     */
    public int startActivity5(IInterface iApplicationThread, String caller, Intent intent, String resolvedType, IBinder resultTo, String resultWho, int requestCode, int startFlags, Object profileFile, Bundle options) throws Exception {
        Class[] clazzes =
                new Class[] {
                        getClassOrNull("android.app.IApplicationThread"), String.class, Intent.class,
                        String.class,IBinder.class,String.class,int.class,int.class,
                        getClassOrNull("android.app.ProfilerInfo"),Bundle.class
                };
        Object[] values = new Object[] {iApplicationThread, caller,intent,resolvedType,resultTo,resultWho,
        requestCode,startFlags,profileFile,options};
        return startActivity(clazzes,values);
    }

    /**
     * Eleven-parameter form that takes a profile file name and a ParcelFileDescriptor in place of
     * a single profiler object.
     */
    public  int startActivity4(Object iApplicationThread, String caller, Intent intent, String resolvedType,
            IBinder resultTo, String resultWho, int requestCode, int startFlags,
            String profileFile, ParcelFileDescriptor profileFd, Bundle options) throws Exception {
        Class[] clazzes =
                new Class[] {
                        getClassOrNull("android.app.IApplicationThread"), String.class, Intent.class,
                        String.class,IBinder.class,String.class,int.class,int.class,
                        String.class,ParcelFileDescriptor.class,Bundle.class
                };
        Object[] values = new Object[] {iApplicationThread, caller,intent,resolvedType,resultTo,resultWho,
                requestCode,startFlags,profileFile,profileFd,options};
        return startActivity(clazzes,values);
    }
}
