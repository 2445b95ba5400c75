package pl.torvavik.projects.android.common.dao.items;

import java.io.Serializable;

/**
 * An item on which tasks run: each task code has the url it is sent to and the query it sends.
 * Items travel in intents and bundles, so they are serializable.
 *
 * @param <U> the type of the item
 */
public interface Item<U> extends Serializable {

    String getTaskUrl(int taskCode);

    String getTaskQuery(int taskCode);
}
