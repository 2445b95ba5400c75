package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;

/**
 * Opens the profile of the user whose avatar was clicked (an {@link OpenUserProfileByName}).
 */
public class ShowProfileListener extends OpenUserProfileByName {

    public ShowProfileListener(Context context, String login) {
        super(context, login);
    }
}
