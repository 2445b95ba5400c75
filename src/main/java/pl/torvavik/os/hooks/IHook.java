package pl.torvavik.os.hooks;

/**
 * A hook that Hooks loads by name ("pl.torvavik.os.hooks.all." + lowercased method + "." + caller's
 * simple name + "Hook") and runs for the calling method of the caller.
 */
public interface IHook {

    void setCaller(Object caller);

    void setCallingMethod(String method);

    Object getCurrentCaller();

    String getCurrentMethod();

    /**
     * Runs the hook for the current caller and method.
     *
     * @param params parameters passed to Hooks.exec
     */
    void execute(Object... params);

    /**
     * Drops the caller and the method after the run.
     */
    void clean();
}
