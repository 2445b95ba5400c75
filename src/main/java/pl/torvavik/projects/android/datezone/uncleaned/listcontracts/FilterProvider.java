/*
 * Exposes an android.widget.Filter for the data this object holds.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.widget.Filter;

public interface FilterProvider {
    Filter getFilter();
}
