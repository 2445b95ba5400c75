/*
 * Extends IElement with access to a parent view and setters for app settings and a cookie string.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.view.ViewParent;

import pl.torvavik.os.android.adapters.actions.IElement;
import pl.torvavik.os.settings.AppConfig;

public interface ITypedElement extends IElement {

    ViewParent getParentView();
    void setParentView(ViewParent parentView);

    void setSettings(AppConfig settings);

    void setCookies(String cookies);
}
