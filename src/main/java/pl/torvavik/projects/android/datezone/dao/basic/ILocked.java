/*
 * Declares getting and setting the ILock that guards an object.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

public interface ILocked<C> {
    ILock<C> getLock();

    void setLock(ILock<C> lock);
}
