/*
 * Opens ShowProfileActivity when run, passing the profile action (1 by default) and, if given, the
 * profile name as extras.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.content.Context;
import android.content.Intent;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;

/**
 * Pokazuje profil po nazwie
 */

public class ShowProfileByName implements Runnable {
    private final Context _context;
    private final String _profileName;
    private int _action;

    public ShowProfileByName(Context context, String profileName, int profileAction) {
        _context = context;
        _profileName = profileName;
        _action = profileAction;
    }

    public ShowProfileByName(Context context, String profileName) {
        this(context, profileName, 1);
    }

    @Override
    public void run() {
        Intent theIntent = UtilsIntent.getFinishIntentWithAppCode(_context, ShowProfileActivity.class);
        theIntent.putExtra("profile_action_key", _action);
        // setFlags replaces any flags UtilsIntent set, then NEW_TASK is added, which lets
        // startActivity work from a non-activity context. Single top with clear top reuses an
        // existing profile screen on the stack.
        theIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (_profileName != null) {
            theIntent.putExtra("profile_name_key", _profileName);
        }
        _context.startActivity(theIntent);
    }
}
