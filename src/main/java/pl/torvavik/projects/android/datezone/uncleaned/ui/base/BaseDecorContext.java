/*
 * Context wrapper meant to stand in for a window's decor context. When activity resources are
 * given, getResources and getAssets use them in place of the base context's resources. A request
 * for the "window" service returns a WindowManager tied to the BasePhoneWindow set through
 * setPhoneWindow. That manager is made by reflection on the platform WindowManagerImpl and cached
 * until the window is replaced. When no theme is given, one constructor reads the base context's
 * theme resource id by reflection.
 */
package pl.torvavik.projects.android.datezone.uncleaned.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import pl.torvavik.base.android.window.BasePhoneWindow;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

public class BaseDecorContext extends ContextThemeWrapper {

    public BaseDecorContext() {
    }

    public BaseDecorContext(Context base, int themeres) {
        super(base, themeres);
    }

    /**
     * The theme id comes from getThemeId and is 0 if the reflective lookup fails.
     */
    public BaseDecorContext(Context base) {
        super(base, getThemeId(base));
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.M)
    public BaseDecorContext(Context context, Resources activityResources) {
        // The Resources.Theme cast selects the theme-taking constructor. activityResources is
        // stored only after that constructor returns, so any getResources call made during
        // construction falls back to the base context.
        this(context, (Resources.Theme) null);
        this.mActivityResources = activityResources;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.M)
    public BaseDecorContext(Context base, Resources.Theme theme) {
        super(base, theme);
    }

    /**
     * Cached local window manager. It stays null until the first "window" request and is cleared
     * by setPhoneWindow.
     */
    private WindowManager mWindowManager;
    private Resources mActivityResources;
    private BasePhoneWindow mPhoneWindow;

    /**
     * Clearing the cache makes the next "window" lookup build a manager for the new window,
     * instead of returning the one made for the previous window.
     */
    public void setPhoneWindow(BasePhoneWindow phoneWindow) {
        this.mPhoneWindow = phoneWindow;
        this.mWindowManager = null;
    }

    @Override
    public Object getSystemService(String name) {
        Object mWindowManager;
        if ("window".equals(name)) {
            // The manager is built lazily. If createLocalWindowManager returns null, the cache
            // stays null, so the caller gets null and every later "window" request tries again.
            if (this.mWindowManager == null) {
                WindowManager wm = (WindowManager) super.getSystemService
                        ("window");
                this.mWindowManager = createLocalWindowManager(wm, mPhoneWindow);
            }
            mWindowManager = this.mWindowManager;
        } else {
            mWindowManager = super.getSystemService(name);
        }
        return mWindowManager;
    }

    private WindowManager createLocalWindowManager(WindowManager wm, BasePhoneWindow mPhoneWindow) {
        WindowManager wmlocal = null;
        // Only a manager whose class has the simple name WindowManagerImpl is handled. Any other
        // manager, a null manager, or a reflection failure yields null.
        if (wm != null && wm.getClass().getSimpleName().equals("WindowManagerImpl")) {
            try {
                wmlocal = (WindowManager) UtilsReflections.
                        invokeMethod(
                        "createLocalWindowManager", wm, new Class[]{Window.class},
                        mPhoneWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wmlocal;
    }

    @Override
    public Resources getResources() {
        // the base context's resources when no activity resources were given
        return mActivityResources != null ? mActivityResources : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        // getResources is called twice here, and both calls follow the same rule of preferring the
        // activity resources.
        return getResources() != null ? getResources().getAssets() : null;
    }

    /**
     * Looks up getThemeResId on Context by reflection. Any failure is printed and 0 is returned.
     */
    protected static int getThemeId(Context context) {
        int id = 0;
        try {
            Class wrapper = Context.class;
            Method method = wrapper.getMethod("getThemeResId");
            method.setAccessible(true);
            // The invoke result is unboxed into an int. A null result would throw here, be caught
            // below, and leave id at 0.
            id = (Integer) method.invoke(context);
        } catch (Exception E) {
            E.printStackTrace();
        }
        return id;
    }


}
