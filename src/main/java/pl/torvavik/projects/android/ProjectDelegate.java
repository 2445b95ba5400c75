/*
 * Per-project configuration supplied to Classes: domain and host pairs for the app, client,
 * project web and eCoins services, terms and mail addresses, home activity and login runnable
 * classes, download URLs per variant and channel, themes, and component visibility and enabling.
 * Classes stores delegates by project name; the one under DEFAULT_PROJECT answers theme,
 * visibility, variant and window-message queries.
 */
package pl.torvavik.projects.android;

import android.app.Activity;

import java.util.List;

import pl.torvavik.projects.android.datezone.gui.login.ILoginRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

public interface ProjectDelegate {
    String getAppServiceDomainName();
    String getAppServiceHostName();
    String getClientServiceDomainName();
    String getClientServiceHostName();
    String getProjectWebDomainName();
    String getProjectWebHostName();
    String getTosAddress();
    String getECoinsServiceDomainName();
    String getECoinsServiceHostName();
    String getMailToAddress();
    Class<? extends Activity> getHomeActivityClass();
    Class<? extends ILoginRunnable> getLoginRunnableClass();
    String getReplacedVariantDownloadUrl(String forVersionVariant, @Classes.DownloadType int type);
    String getDownloadUrl(String forVersionVariant,@Classes.DownloadType int type);
    int getAppNameResId();
    boolean hasTheme(int id);
    Theme getTheme(int id);
    int getDefaultAppThemeId();
    int getComponentVisibility(int componentId);
    boolean isComponentEnabled(int componentId);
    boolean isVariantDiscontinued(String variantToCheck);
    String onWindowTypeCreateMessage(String catName, List<Integer> iActivityViews);
}
