/*
 * Accepts a single VisibilityListener that is told about visibility changes.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface ObserverHolder {

	void setObserver(VisibilityListener observer);

}
