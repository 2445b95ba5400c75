package pl.torvavik.os.android.activities;

import pl.torvavik.base.android.activities.IActivity;

/**
 * Activity that exposes its root layout, so other code can add content views to it.
 */
public interface ActivityWithMainView extends IActivity {
	/**
	 * @return main view of the activity
	 */
	IActivityLayout getMainView();
}
