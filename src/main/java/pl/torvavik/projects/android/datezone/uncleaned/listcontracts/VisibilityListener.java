/*
 * Told when visibility changes, with the new state passed as a boolean.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface VisibilityListener {
	void onVisibilityChanged(boolean isVisible);
}
