/*
 * Carries requested and denied permission names, a flag for a user result and a weakly held
 * Settings. It always reports initialized, and its setters return this so calls can be chained.
 */
package pl.torvavik.os.android.threads;

import java.lang.ref.WeakReference;

import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;

public class PermissionsInfo implements Initializable {
    private final String[] deniedList;
    private final String[] permissionNames;
    private boolean fromUserResult;

    public boolean isFromResult() {
        return fromUserResult;
    }

    public Settings getSettings() {
        return settingsRef != null ? settingsRef.get() : null;
    }

    public boolean hasSettings() {
        return getSettings() != null;
    }

    /**
     * Held weakly, so getSettings returns null once the Settings object is collected, and
     * hasSettings reports false then.
     */
    private WeakReference<Settings> settingsRef;

    public PermissionsInfo(String[] permissionNames, String[] deniedList) {
        this.permissionNames = permissionNames;
        this.deniedList = deniedList;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    public PermissionsInfo setSettings(Settings settings) {
        this.settingsRef = new WeakReference<>(settings);
        return this;
    }

    public PermissionsInfo setFromUserResultFlag(boolean fromResult) {
        this.fromUserResult = fromResult;
        return this;
    }
}
