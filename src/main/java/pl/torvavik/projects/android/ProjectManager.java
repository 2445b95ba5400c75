/*
 * Contract implemented by Classes for resolving project settings. Download links are looked up per
 * project name, delegates are registered and fetched by name, and the remaining queries are
 * answered by the default delegate, with fixed fallbacks when none is set. getDisclaimersText
 * gives the about text built from resources and settings.
 */
package pl.torvavik.projects.android;

import android.content.Context;

import java.util.List;

import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

public interface ProjectManager {
    String getDownloadLink(String project, String forVersionVariant, int type);
    String getReplacedVariantDownloadLink(String project, String forVersionVariant, @Classes.DownloadType int type);

    void setDefaultProjectDelegate(ProjectDelegate projectDelegate);
    void setProjectDelegate(@Classes.ProjectName String projectName, ProjectDelegate projectDelegate);
    ProjectDelegate getProjectDelegate(@Classes.ProjectName String projectName);
    String onWindowTypeCreateMessage(String catName, List<Integer> iActivityViews);
    boolean isVariantDiscontinued(String catName);
    int getAppDefaultTheme();
    boolean hasTheme(int id);
    Theme getTheme(int id);
    int getComponentVisibility(int id);
    boolean isComponentEnabled(int id);
    String getDisclaimersText(Context context,AppConfig iSettings);
}
