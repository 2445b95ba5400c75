package pl.torvavik.projects.android.datezone.dao.usr;

/**
 * Told when the activity id the site gives the user changes.
 */
public interface IOnActivityIdListener {

    void onIdChanged(String activityId);
}
