package pl.torvavik.base.android.crypto.rsa;

import android.content.Context;

import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;

/**
 * Makes the storage the key stores keep their keys in, one per stored type.
 */
public abstract class StateControlFactory {

    /**
     * @param forClass type of the objects stored
     * @param context  context of the storage
     */
    protected abstract <T> IStateControl<T> create(Class<T> forClass, Context context);
}
