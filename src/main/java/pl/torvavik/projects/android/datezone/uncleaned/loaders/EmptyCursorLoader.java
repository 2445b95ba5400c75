/*
 * A loader whose background load always returns a null cursor, so its callbacks receive null data
 * without any query.
 */
package pl.torvavik.projects.android.datezone.uncleaned.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

public class EmptyCursorLoader extends AsyncTaskLoader<Cursor> {

    public EmptyCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return null;
    }
}
