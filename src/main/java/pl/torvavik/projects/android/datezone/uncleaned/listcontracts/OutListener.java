/*
 * One-method callback, onOut, with no arguments and no result.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface OutListener {
	void onOut();
}
