/*
 * Single-method contract for anything that accepts a title string.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface TitleSetter {
	void setTitle(String title);
}
