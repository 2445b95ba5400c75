/*
 * Base for per-project configuration that pushes the project's settings into the shared Classes
 * registry and answers download-URL and component queries for ProjectDelegate. The constructor
 * copies the values returned by the subclass's getters into Classes in one pass. The two URL
 * methods dispatch on a Classes.DownloadType code to the matching abstract per-store hook.
 * Subclasses supply the hooks and onWindowTypeCreateMessage, and may override the component
 * defaults.
 */
package pl.torvavik.projects.android;

import android.view.View;

import java.util.List;

import pl.torvavik.base.common.R;

public abstract class AbstractProjectConfig implements ProjectDelegate {



    /**
     * Runs the overridable getters before any subclass field initializer or constructor body, so
     * overrides must return constants or static data rather than read instance fields.
     */
    public AbstractProjectConfig() {
        Classes.setRString(R.class, "app_name", getAppNameResId());
        Classes.setProjectWebServer(getProjectWebDomainName(), getProjectWebHostName());
        Classes.setClientService(getClientServiceDomainName(), getClientServiceHostName());
        Classes.setAppWebServer(getAppServiceDomainName(), getAppServiceHostName());
        Classes.setECoinsService(getECoinsServiceDomainName(), getECoinsServiceHostName());
        Classes.setLoginRunnable(getLoginRunnableClass());
        Classes.setHomeActivity(getHomeActivityClass());
        Classes.setMailToServerString(getMailToAddress());
        Classes.setTosString(getTosAddress());
    }

    @Override
    public String getReplacedVariantDownloadUrl(String appName, @Classes.DownloadType int downloadType) {
        // APK goes to the one-argument overload and PLAY_STORE to the Play Store hook;
        // AMAZON_STORE has no case here.
        switch (downloadType) {
            case Classes.DownloadType.APK:{
                return getReplacedVariantDownloadUrl(appName);
            }
            case Classes.DownloadType.PLAY_STORE: {
                return getReplacedVariantDownloadPlayStoreUrl(appName);
            }
        }

        // Reached for any type code the switch does not match, so callers get null.
        return null;
    }

    protected abstract String getReplacedVariantDownloadUrl(String appName);

    protected abstract String getReplacedVariantDownloadPlayStoreUrl(String appName);

    @Override
    public String getDownloadUrl(String appName, @Classes.DownloadType int downloadType) {
        switch (downloadType) {
            case Classes.DownloadType.APK:{
                return getDownloadVariantUrl(appName);
            }
            case Classes.DownloadType.PLAY_STORE: {
                return getDownloadPlayStoreVariantUrl(appName);
            }
            case Classes.DownloadType.AMAZON_STORE: {
                return getDownloadAmazonStoreVariantUrl(appName);
            }

        }
        // Every type code other than APK, PLAY_STORE and AMAZON_STORE ends here with null.
        return null;
    }

    protected abstract String getDownloadVariantUrl(String appName);

    protected abstract String getDownloadPlayStoreVariantUrl(String appName);

    protected abstract String getDownloadAmazonStoreVariantUrl(String appName);

    @Override
    public int getComponentVisibility(int componentID) {
        // By default every component is reported as GONE whatever its ID, until a subclass
        // overrides this.
        return View.GONE;
    }

    @Override
    public boolean isComponentEnabled(int componentID) {
        // By default every component is disabled.
        return false;
    }

    @Override
    public abstract String onWindowTypeCreateMessage(String event, List<Integer> proj);


}
