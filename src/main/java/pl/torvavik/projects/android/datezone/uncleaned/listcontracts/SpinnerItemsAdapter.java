/*
 * A SpinnerAdapter that also exposes its items as a List of T, a subtype of BaseSpinnerItem.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.widget.SpinnerAdapter;

import java.util.List;

import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;

public interface SpinnerItemsAdapter<T extends BaseSpinnerItem> extends SpinnerAdapter {
    List<T> getSpinnerItems();
}
