package pl.torvavik.base.android.state;

import android.content.Context;

/**
 * The storage controller under the package name the boot thread imports; all behaviour is in
 * {@link pl.torvavik.base.android.storage.UserDirectoryController}.
 */
public class UserDirectoryController<T> extends pl.torvavik.base.android.storage.UserDirectoryController<T> {

    public UserDirectoryController(Context context) {
        super(context);
    }
}
