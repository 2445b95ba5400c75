/*
 * Hook object that remembers the caller and calling method set on it, acts in execute only when
 * the method is permissionsInfoInitialized by handing the caller, cast to Activity, to
 * registerMarket, and forgets both in clean. Hooks.exec drives it in the order setCaller,
 * setCallingMethod, execute, clean.
 */
package pl.torvavik.os.hooks.all.permissionsinfoinitialized;

import android.app.Activity;

import pl.torvavik.os.hooks.IHook;

public class BootActivityHook implements IHook {

    private Object _caller;
    private String _cMethod;
    private void registerMarket(Activity activity) {

    }
    private void unregisterMarket(){

    }
    @Override
    public void execute(Object... params) {
        // A null method name is turned into an empty string because a switch on a null String
        // throws NullPointerException; the empty string then falls to the default branch.
        switch ((getCurrentMethod()!=null)?getCurrentMethod():"") {
            case "permissionsInfoInitialized":
                registerMarket((Activity)getCurrentCaller());
                break;
            default:
                break;
        }
    }

    @Override
    public void setCallingMethod(String method) {
        _cMethod = method;
    }

    @Override
    public String getCurrentMethod() {
        return _cMethod;
    }

    @Override
    public void clean() {
        _cMethod = null;
        _caller = null;
    }

    @Override
    public void setCaller(Object caller) {
        _caller = caller;
    }

    @Override
    public Object getCurrentCaller() {
        return _caller;
    }
}
