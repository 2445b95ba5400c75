/*
 * Hooks that are given a Runnable before and after posting; each returns a boolean.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface PostListener {
    boolean beforePost(Runnable run);
    boolean afterPost(Runnable run);
}
