/*
 * Reads constants from the app's generated BuildConfig class by reflection: it loads the class
 * named by a package plus ".BuildConfig" and reads a static field by name. Each Context getter
 * first tries the context's package name. If that fails, it tries the Java package of the
 * application object's class. If both fail, it prints the error and returns a default: false, an
 * empty string or Integer.MIN_VALUE. The String-argument getters throw on reflective failure, but
 * turn a null value or a field of another type into the same default. isDebugable instead reads
 * the debuggable flag from the installed ApplicationInfo.
 */
package pl.torvavik.base.android.build;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;

import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;

public class BuildConfigReader {

    /**
     * interface with build config keys translation
     */
    public interface BuildConfigKeys {
        /**
         * Each value must match a static field name in BuildConfig exactly, since it is passed
         * straight to a reflective field lookup.
         */
        String DEBUG_KEY = "DEBUG";
        String APPLICATION_ID_KEY = "APPLICATION_ID";
        String BUILD_TYPE_KEY = "BUILD_TYPE";
        String FLAVOR_KEY = "FLAVOR";
        String VERSION_CODE_KEY = "VERSION_CODE";
        String VERSION_NAME_KEY = "VERSION_NAME";
    }

    /**
     * Appended to a package name to form the class name, so "a.b" yields "a.b.BuildConfig".
     */
    private static final String BUILD_CONFIG_SUFFIX = ".BuildConfig";
    private static final String FELLOW_PACKAGE = "com.example.projects.android.fellow";
    private static final String DATEZONE_PACKAGE = "com.example.projects.android.datezone";


    /**
     * @param context context to use
     * @return BuildConfig DEBUG value from package context.getPackageName() or
     * context.getApplicationContext().getClass().getPackage().getName()
     */
    public static boolean getDebug(Context context) {
        // When no BuildConfig class or field exists under the context's package name, the lookup
        // throws and the fallback below runs.
        String packageName = context.getPackageName();
        // Returned unchanged when both lookups fail.
        boolean isDebug = false;
        try {
            isDebug = getDebug(packageName);
        } catch (Exception e) {
            /**
             * could not get by package name, try {@link Context#getApplicationContext()}
             */
            Package contextPackage = getBasePackage(context);
            try {
                // The fallback package comes from the application object's class, so it only helps
                // when that class sits in the same package as BuildConfig.
                isDebug = getDebug(contextPackage.getName());
            } catch (Exception e1) {
                // A second failure is only printed, never rethrown, so callers cannot tell a false
                // flag from a failed lookup.
                e1.printStackTrace();
            }
        }
        return isDebug;
    }


    /**
     * Throws when the class or field is missing; a field holding a non-Boolean value yields false
     * instead.
     */
    public static boolean getDebug(String packageName) throws Exception {
        Object debugValue = getBuildConfigValue(packageName, BuildConfigKeys.DEBUG_KEY);
        // Field.get boxes a primitive boolean, so a boolean DEBUG field arrives as Boolean and
        // passes the instanceof check.
        return debugValue != null && debugValue instanceof Boolean ? (boolean) debugValue : false;
    }

    public static String getApplicationId(Context context) {
        String packageName = context.getPackageName();
        // The empty string is the result when both lookups fail.
        String applicationId = ByteSymbols.EMPTY;
        try {
            applicationId = getApplicationId(packageName);
        } catch (Exception e) {
            /**
             * could not get by package name, try {@link Context#getApplicationContext()}
             */
            try {
                Package contextPackage = getBasePackage(context);
                applicationId = getApplicationId(contextPackage.getName());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return applicationId;

    }

    public static String getApplicationId(String packageName) throws Exception {
        Object appIdValue = getBuildConfigValue(packageName, BuildConfigKeys.APPLICATION_ID_KEY);
        // A non-String APPLICATION_ID, for instance a numeric field, maps to the empty string
        // rather than an exception.
        return appIdValue != null && appIdValue instanceof String ? (String) appIdValue : ByteSymbols.EMPTY;
    }

    public static String getBuildType(Context context) {
        String packageName = context.getPackageName();
        String buildType = ByteSymbols.EMPTY;
        try {
            buildType = getBuildType(packageName);
        } catch (Exception e) {
            /**
             * could not get by package name, try {@link Context#getApplicationContext()}
             */
            try {
                Package contextPackage = getBasePackage(context);
                buildType = getBuildType(contextPackage.getName());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return buildType;
    }

    public static String getBuildType(String packageName) throws Exception {
        Object btValue = getBuildConfigValue(packageName, BuildConfigKeys.BUILD_TYPE_KEY);
        return btValue != null && btValue instanceof String ? (String) btValue : ByteSymbols.EMPTY;
    }

    public static String getFlavor(Context context) {
        String packageName = context.getPackageName();
        String flavor = ByteSymbols.EMPTY;
        try {
            flavor = getFlavor(packageName);
        } catch (Exception e) {
            /**
             * could not get by package name, try {@link Context#getApplicationContext()}
             */
            try {
                Package contextPackage = getBasePackage(context);
                flavor = getFlavor(contextPackage.getName());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return flavor;
    }

    public static String getFlavor(String packageName) throws Exception {
        Object flavorValue = getBuildConfigValue(packageName, BuildConfigKeys.FLAVOR_KEY);
        return flavorValue != null && flavorValue instanceof String ? (String) flavorValue : ByteSymbols.EMPTY;
    }


    public static int getVersionCode(Context context) {
        String packageName = context.getPackageName();
        // Integer.MIN_VALUE is returned when both lookups fail, so callers must check for it
        // before treating the result as a real version code.
        int version = Integer.MIN_VALUE;
        try {
            version = getVersionCode(packageName);
        } catch (Exception e) {
            /**
             * could not get by package name, try {@link Context#getApplicationContext()}
             */
            try {
                Package contextPackage = getBasePackage(context);
                version = getVersionCode(contextPackage.getName());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return version;
    }

    public static int getVersionCode(String packageName) throws Exception {
        Object vcValue = getBuildConfigValue(packageName, BuildConfigKeys.VERSION_CODE_KEY);
        // An int VERSION_CODE of 42 is boxed to Integer 42 and returned as 42; a long or String
        // field falls through to Integer.MIN_VALUE.
        return vcValue != null && vcValue instanceof Integer ? (int) vcValue : Integer.MIN_VALUE;
    }


    public static String getVersionName(Context context) {
        String packageName = context.getPackageName();
        String versionName = ByteSymbols.EMPTY;
        try {
            versionName = getVersionName(packageName);
        } catch (Exception e) {
            /**
             * could not get by package name, try {@link Context#getApplicationContext()}
             */
            try {
                Package contextPackage = getBasePackage(context);
                versionName = getVersionName(contextPackage.getName());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return versionName;
    }

    public static String getVersionName(String packageName) throws Exception {
        Object vnValue = getBuildConfigValue(packageName, BuildConfigKeys.VERSION_NAME_KEY);
        return vnValue != null && vnValue instanceof String ? (String) vnValue : ByteSymbols.EMPTY;
    }


    @Nullable
    private static Object getBuildConfigValue(String packageName, String value) throws Exception {
        // For package "a.b" this loads "a.b.BuildConfig"; Class.forName throws
        // ClassNotFoundException when no such class is visible.
        String clazz = packageName + BUILD_CONFIG_SUFFIX;
        Class BuildConfigClass = Class.forName(clazz);
        // getDeclaredField finds fields declared on this class even if not public, and
        // setAccessible lets them be read; inherited fields are not found.
        Field debugField = BuildConfigClass.getDeclaredField(value);
        debugField.setAccessible(true);
        // The null receiver reads a static field; an instance field would make Field.get throw,
        // which the callers catch as a failed lookup.
        return debugField.get(null);
    }

    /**
     * Class.getPackage can return null, in which case the callers' getName call throws inside
     * their try and the default result stands.
     */
    protected static Package getBasePackage(Context context) {
        return context.getApplicationContext().getClass().getPackage();
    }

    /**
     * Unlike the private overload, this uses getField, which finds only public fields but includes
     * inherited ones. It tries only the context's package name, with no fallback. A missing class,
     * a missing field or an access failure prints the error and returns null.
     */
    public static Object getBuildConfigValue(Context context, String keyName) {
        Object val = null;
        try {
            String packageName = context.getPackageName();
            // load build config class and read the requested value
            Class<?> myClazz = Class.forName(packageName + ".BuildConfig");
            val = myClazz.getField(keyName).get(null); // null receiver, the field is static
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * get local {@link ApplicationInfo} from given {@link Context}
     *
     * @param context the {@link Context} to use ({@link Context#getApplicationContext()})
     * @return true if debuggable flag is set
     */
    public static boolean isDebugable(Context context) {
        // Masks the flags with FLAG_DEBUGGABLE, so any nonzero result means the bit is set. This
        // reflects the installed manifest, not BuildConfig.DEBUG, so the two sources are
        // independent.
        return (0 != (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
}
