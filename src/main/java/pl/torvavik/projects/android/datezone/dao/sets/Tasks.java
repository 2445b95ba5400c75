/*
 * Turns an integer task code into an ItemTask, either for a whole profile or for a single gallery
 * item. Most codes get a task object whose work happens later in execute(). REFRESH instead works
 * at once: it shows a progress message and reloads the profile through the CreatedProfiles cache
 * before returning a task. Unknown codes throw NoSuchElementException rather than returning null.
 */
package pl.torvavik.projects.android.datezone.dao.sets;

import java.util.NoSuchElementException;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.common.dao.items.ItemTask;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.itemtasks.AddCommentTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.itemtasks.GalleryItemTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.itemtasks.RateItemTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.GetFriendsOrGroupsItemTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.GetProfileItemTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.RawItemTask;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ConversationStartRunnable;

public class Tasks {


    public static ItemTask<ProfileItem2> getProfileTask(
            int itemTaskCode,
            ProfileItem2 profileItem2,
            ExecutorTaskListener iOnItemTask
    ) throws NoSuchElementException {
        // Case labels must be distinct compile-time constants. Info and refresh tasks run at HIGH
        // priority, and every other task runs at NORMAL.
        switch (itemTaskCode) {
            case Profile.ProfileTasks.START_CONVERSATION:
                return new ItemTask<ProfileItem2>(itemTaskCode, profileItem2, iOnItemTask, TaskPriority.NORMAL) {
                    @Override
                    public void execute() {
                        // The runnable gets the listener's context, the profile and the flag true.
                        // It is handed to the executor processor to run on the UI thread rather
                        // than on the calling thread.
                        ConversationStartRunnable conversationStartRunnable =
                                new ConversationStartRunnable(
                                        getIOnItemTask().getContext(),
                                        getItem(),
                                        true
                                );
                        getIOnItemTask()
                                .getExecutorProcessor()
                                .executeOnUIThread(conversationStartRunnable);
                    }
                };
            case Profile.ProfileTasks.REFRESH:
                // reload the profile; on success it is opened as a regular open task
                iOnItemTask.setProgress(
                        iOnItemTask.getExecutorProcessor(),
                        iOnItemTask.getContext()
                                .getResources().
                                getString(R.string.please_wait_refreshing_profile)
                );
                // This runs synchronously while the factory is called, not inside execute().
                // setInvalidate is called before the lookup, and getProfileForName rebuilds any
                // cached entry whose isValid() is false.
                profileItem2.setInvalidate();
                try {
                    profileItem2 = CreatedProfiles.getProfileForName(profileItem2.getProfileName(), Classes.CLASS_PROFILE);
                    // The code switches to INFO and the action view is invalidated only after the
                    // lookup succeeds. If the lookup throws, the returned task keeps the REFRESH
                    // code and the original profile.
                    itemTaskCode = Profile.ProfileTasks.INFO;
                    iOnItemTask.requestInvalidateActionView(iOnItemTask.getRootView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new GetProfileItemTask(itemTaskCode, profileItem2, iOnItemTask, TaskPriority.HIGH);
            case Profile.ProfileTasks.INFO:
                return new GetProfileItemTask(itemTaskCode, profileItem2, iOnItemTask, TaskPriority.HIGH);
            case Profile.ProfileTasks.ADD_TO_SAVED:
                return new ItemTask<ProfileItem2>(itemTaskCode, profileItem2, iOnItemTask, TaskPriority.NORMAL) {
                    @Override
                    public void execute() {
                        // No work is done here beyond telling the listener that the task finished,
                        // with this task's code and profile. REMOVE_FROM_SAVED below differs only
                        // in the code it passes.
                        getIOnItemTask().onItemTaskDone(getItemTaskCode(), getItem());
                    }
                };
            case Profile.ProfileTasks.REMOVE_FROM_SAVED:
                return new ItemTask<ProfileItem2>(itemTaskCode, profileItem2, iOnItemTask, TaskPriority.NORMAL) {
                    @Override
                    public void execute() {
                        getIOnItemTask().onItemTaskDone(getItemTaskCode(), getItem());
                    }
                };
            case Profile.ProfileTasks.GROUPS:
            case Profile.ProfileTasks.FRIENDS:
                // Both codes share one task class, and the code passed in is the only thing that
                // separates the two requests.
                return new GetFriendsOrGroupsItemTask(itemTaskCode,profileItem2,iOnItemTask,TaskPriority.NORMAL);
            case Profile.ProfileTasks.SEND_INVITATION:
            case Profile.ProfileTasks.ADD_TO_FOLLOWING:
                return new RawItemTask<ProfileItem2>(itemTaskCode,profileItem2,iOnItemTask,TaskPriority.NORMAL);
            default:
                // This exception is unchecked, so callers that pass codes not listed above must
                // catch it themselves.
                throw new NoSuchElementException("No associated task for id: " + itemTaskCode);
        }
    }

    public static ItemTask<GalleryItem> getItemTask(
            int itemTaskCode,
            GalleryItem galleryItem,
            ExecutorTaskListener<GalleryItem> iOnItemTaskExecutorTaskListener
    ) {
        // Codes 9, 10 and 12 all build a RateItemTask seeded with the item's current rate. Code 14
        // builds a comment task and 15 a GalleryItemTask. Any other code, 11 and 13 included,
        // throws.
        switch (itemTaskCode) {
            case 9:
                return new RateItemTask(itemTaskCode, galleryItem, iOnItemTaskExecutorTaskListener, galleryItem.getRate(), TaskPriority.NORMAL);
            case 10:
                return new RateItemTask(itemTaskCode, galleryItem, iOnItemTaskExecutorTaskListener, galleryItem.getRate(), TaskPriority.NORMAL);
            case 12:
                return new RateItemTask(itemTaskCode, galleryItem, iOnItemTaskExecutorTaskListener, galleryItem.getRate(), TaskPriority.NORMAL);
            case 14:
                return new AddCommentTask(itemTaskCode, galleryItem, iOnItemTaskExecutorTaskListener, TaskPriority.NORMAL);
            case 15:
                return new GalleryItemTask(itemTaskCode, galleryItem, iOnItemTaskExecutorTaskListener, TaskPriority.NORMAL);
            default:
                throw new NoSuchElementException("No associated task for id: " + itemTaskCode);
        }
    }
}
