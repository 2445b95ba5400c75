/*
 * Single callback with no arguments, named Ready.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface ReadyListener {
	void Ready();
}
