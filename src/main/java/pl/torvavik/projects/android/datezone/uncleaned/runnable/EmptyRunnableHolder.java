/*
 * Declares an empty class with no fields or methods.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

public class EmptyRunnableHolder {
}
