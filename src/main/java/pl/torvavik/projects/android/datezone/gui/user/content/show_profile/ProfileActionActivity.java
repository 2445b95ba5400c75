/*
 * Reads a profile action code and a profile name from the extras of the Intent that started the
 * activity. Each new action first sends an "ActionActivityOpened" screen event and then goes to
 * onNewProfileAction, which subclasses override because it does nothing here.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile;

import android.content.Intent;
import android.os.Bundle;

import pl.torvavik.base.android.activities.actionactivity.ActionActivity;
import pl.torvavik.projects.android.datezone.dao.Profile;

public abstract class ProfileActionActivity extends ActionActivity {

    public static final String PROFILE_ACTION_KEY = "profile_action_key";
    public static final String PROFILE_NAME_KEY = "profile_name_key";



    /**
     * Returns -1 both when the Intent has no extras and when the action key is absent.
     */
    protected final int getProfileActionFromIntent() {
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        return extras != null ? extras.getInt(PROFILE_ACTION_KEY, -1) : -1;
    }

    /**
     * Returns null when there are no extras or no name; a non-String value under the key would
     * throw ClassCastException.
     */
    protected final String getProfileNameFromIntent() {
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        return extras != null ? (String) extras.get(PROFILE_NAME_KEY) : null;
    }

    /**
     * The action passed to onNewProfileAction is the one read from the Intent extras, not the
     * action argument.
     */
    @Override
    protected void onNewAction(int action, Bundle savedInstanceState) {
        // powiadamiamy o akcji
        getEventsInterface(this).sendScreen("ActionActivityOpened");
        // obsluzenie akcji
        onNewProfileAction(getProfileActionFromIntent());
    }

    /**
     * Obsluga parametrow aktywnosci
     */
    protected void onNewProfileAction(@Profile.ProfileActions int action) {
    }
}
