/*
 * Click listener that keeps a context and a user name from construction; each click creates a new
 * ShowProfileByName with them.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.view.View;

import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

/**
 * Opens the profile of the user named on click.
 */
public class OpenUserProfileByName implements View.OnClickListener {

    private final Context _context;
    private final String _name;

    public OpenUserProfileByName(Context context, String name) {
        _context = context;
        _name = name;
    }

    public Context getContext() {
        return _context;
    }

    public String getName() {
        return _name;
    }

    @Override
    public void onClick(View v) {
        // run() is called directly, not posted, so the work starts inside the click callback.
        new ShowProfileByName(_context, _name).run();
    }
}
