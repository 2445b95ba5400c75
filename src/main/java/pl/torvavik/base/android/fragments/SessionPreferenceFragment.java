/*
 * Preference fragment that takes its session manager from the hosting SettingsPreferenceActivity
 * when the host is one, and otherwise uses the global SessionManager instance, caching whichever
 * it finds first. Settings and the current user are both read through that manager. Its toolbar
 * helpers work only when the host is a BasePreferenceActivity and do nothing otherwise.
 */
package pl.torvavik.base.android.fragments;

import android.app.Activity;

import pl.torvavik.base.android.activities.preferences.BasePreferenceActivity;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.os.android.activities.sessionguardedpreference.SettingsPreferenceActivity;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class SessionPreferenceFragment extends SessionActivityGuardedPreferenceFragment {


    /**
     * Lazy cache filled by getSessionManager.
     */
    SessionManager2 _sessionManager;

    /**
     * Resolved once: if the first call happens while detached, the global instance is cached and
     * kept even after the fragment is attached to a SettingsPreferenceActivity.
     */
    public SessionManager2 getSessionManager() throws IllegalStateException {
        if (_sessionManager==null) {
            Activity activity = getActivity();
            if (activity!=null&&SettingsPreferenceActivity.class.isAssignableFrom(activity.getClass())) {
                _sessionManager=((SettingsPreferenceActivity)activity).getSessionManager();
            } else {
                _sessionManager=SessionManager.getInstance();
            }
        } return _sessionManager;
    }

    /**
     * Null unless the hosting activity is a BasePreferenceActivity.
     */
    public Toolbar getToolbar() {
        Activity activity = getActivity();
        Toolbar toolbar=null;
        if (activity!=null&&BasePreferenceActivity.class.isAssignableFrom(activity.getClass()))  {
            BasePreferenceActivity extPrefs = (BasePreferenceActivity) activity;
            toolbar=extPrefs.getToolbar();
        } return toolbar;
    }

    public AppConfig getSettings() {
        return getSessionManager().getSettings();
    }
    protected User2 getCurrentUser() {
        return getSessionManager().getCurrentUser();
    }

    public int getAppRegCode() {
        return 1112223333;
    }

    /**
     * Does nothing without a toolbar; each multiline setting is applied before its text is set.
     */
    protected void setLongSubAndTitle(String title,String subTitle) {
        Toolbar toolbar =getToolbar();
        if(toolbar!=null) {
            toolbar.setMultilineTitle(1,14.0F);
            toolbar.setTitle(title);toolbar.setMultilineSubTitle(1,12.0F);
            toolbar.setSubtitle(subTitle);
        }
    }

    /**
     * Resource-id variant that applies the same steps in the same order.
     */
    protected void setLongSubAndTitle(int titleRes,int subTitleRes) {
        Toolbar toolbar =getToolbar();
        if(toolbar!=null) {
            toolbar.setMultilineTitle(1,14.0F);
            toolbar.setTitle(titleRes);
            toolbar.setMultilineSubTitle(1,12.0F);
            toolbar.setSubtitle(subTitleRes);
        }
    }



}
