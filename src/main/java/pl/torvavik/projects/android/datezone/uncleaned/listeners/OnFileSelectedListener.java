package pl.torvavik.projects.android.datezone.uncleaned.listeners;

/**
 * Told which file the user picked in a file browser: its directory (ending with "/") and name.
 */
public interface OnFileSelectedListener {

    void onSelected(String path, String filename);
}
