/*
 * Declares access to a device Location, with a separate safe accessor, and a flag saying whether
 * reporting it is permitted.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.location.Location;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public interface ILocation<C> extends IContainer<C> {
    Location getLocation();
    Location getSafeLocation();
    void setLocation(Location l);
    void setReportingPermission(boolean reportPermission);
    boolean isReportPermitted();
}
