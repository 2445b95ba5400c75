package pl.torvavik.os.hooks;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;

public class Hooks {

    protected static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * exec calls run one at a time. Caller and method are set before execute because the hook
     * dispatches on them, and clean drops both references afterwards.
     */
    public static synchronized void exec(String method, Object caller, Object... params) {
        IHook iHook = createFor(caller, method);
        if (iHook != null) {
            iHook.setCaller(caller);
            iHook.setCallingMethod(method);
            iHook.execute(params);
            iHook.clean();
        }
    }

    public static IHook createFor(Object caller, String method) {
        IHook iHook = null;
        try {
            // For example, method "permissionsInfoInitialized" with a BootActivity caller loads
            // pl.torvavik.os.hooks.all.permissionsinfoinitialized.BootActivityHook. Any failure
            // here returns null.
            Class hookToInstallClass = Class.forName("pl.torvavik.os.hooks.all." +
                    method.toLowerCase() + "." + caller.getClass().getSimpleName() + "Hook");
            hookToInstallClass = IHook.class.isAssignableFrom(hookToInstallClass) ? hookToInstallClass : null;
            // a class that is not a hook fails here and is logged below
            iHook = (IHook)hookToInstallClass.newInstance();
        } catch (Exception e) {
            getRootLogger().warn("Hook {} creation failed: {}", method.toLowerCase(), e.getMessage());
        }
        return iHook;
    }
}
