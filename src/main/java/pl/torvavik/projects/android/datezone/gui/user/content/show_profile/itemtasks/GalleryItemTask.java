/*
 * Runs queries for gallery items through RawItemTask and adds no behaviour of its own. The
 * constructor without a priority leaves the priority to RawItemTask's default.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.itemtasks;

import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.RawItemTask;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;

/**
 * Klasa obslugujaca zapytania o elementy profilu
 */
public class GalleryItemTask extends RawItemTask<GalleryItem> {

    public GalleryItemTask(int itemTaskCode, GalleryItem rawItem, ExecutorTaskListener<GalleryItem> taskListener) {
        super(itemTaskCode, rawItem, taskListener);
    }

    public GalleryItemTask(int itemsTaskCode, GalleryItem rawItem, ExecutorTaskListener<GalleryItem> taskListener, @TaskPriority int priority) {
        super(itemsTaskCode, rawItem, taskListener, priority);
    }
}
