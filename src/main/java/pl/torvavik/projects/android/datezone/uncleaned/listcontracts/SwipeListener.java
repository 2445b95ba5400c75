/*
 * Handles a swipe on an IActivityLayout owner in an int direction and returns a boolean.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import pl.torvavik.os.android.activities.IActivityLayout;

public interface SwipeListener {
	boolean onSwipeEvent(IActivityLayout owner, int direction);
}
