/*
 * Callback that reports, as a boolean, whether a status is set.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface StatusListener {
	void IsSetStatus(boolean isSet);
}
