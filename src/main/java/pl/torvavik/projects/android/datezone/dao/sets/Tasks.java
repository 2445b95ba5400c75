package pl.torvavik.projects.android.datezone.dao.sets;

import java.util.NoSuchElementException;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.common.dao.items.ItemTask;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.itemtasks.AddCommentTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.itemtasks.GalleryItemTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.itemtasks.RateItemTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.GetFriendsOrGroupsItemTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.GetProfileItemTask;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.RawItemTask;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ConversationStartRunnable;

/**
 * Factory that maps numeric task codes to ItemTask instances. A code without a case throws
 * NoSuchElementException instead of returning null.
 */
public class Tasks {


    public static ItemTask<ProfileItem2> getProfileTask(
            int itemTaskCode,
            ProfileItem2 profileItem2,
            ExecutorTaskListener iOnItemTask
    ) throws NoSuchElementException {
        switch (itemTaskCode) {
            case 3:
                return new ItemTask<ProfileItem2>(itemTaskCode, profileItem2, iOnItemTask, 5) {
                    @Override
                    public void execute() {
                        // Conversation start does not run inside execute(); it is handed to the
                        // executor processor to run on the UI thread.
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
            case -1:
                // reload the profile; on success it is opened as a regular open task
                iOnItemTask.setProgress(
                        iOnItemTask.getExecutorProcessor(),
                        iOnItemTask.getContext()
                                .getResources().
                                getString(R.string.please_wait_refreshing_profile)
                );
                // getProfileForName rebuilds an entry only when it is missing or fails isValid(),
                // so the profile is invalidated before the lookup.
                profileItem2.setInvalidate();
                try {
                    profileItem2 = CreatedProfiles.getProfileForName(profileItem2.getProfileName(), Classes.CLASS_PROFILE);
                    // Reached only if the lookup succeeded. Switching to code 1 makes the returned
                    // task a regular open-profile task for the new instance.
                    itemTaskCode = 1;
                    iOnItemTask.requestInvalidateActionView(iOnItemTask.getRootView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new GetProfileItemTask(itemTaskCode, profileItem2, iOnItemTask, 10);
            case 1:
                return new GetProfileItemTask(itemTaskCode, profileItem2, iOnItemTask, 10);
            case 300:
                return new ItemTask<ProfileItem2>(itemTaskCode, profileItem2, iOnItemTask, 5) {
                    @Override
                    public void execute() {
                        // Codes 300 and 301 do no work of their own; they report the item straight
                        // back to the listener.
                        getIOnItemTask().onItemTaskDone(getItemTaskCode(), getItem());
                    }
                };
            case 301:
                return new ItemTask<ProfileItem2>(itemTaskCode, profileItem2, iOnItemTask, 5) {
                    @Override
                    public void execute() {
                        getIOnItemTask().onItemTaskDone(getItemTaskCode(), getItem());
                    }
                };
            case 6:
            case 7:
                return new GetFriendsOrGroupsItemTask(itemTaskCode,profileItem2,iOnItemTask,5);
            case 4:
            case 5:
                return new RawItemTask<ProfileItem2>(itemTaskCode,profileItem2,iOnItemTask,5);
            default:
                throw new NoSuchElementException("No associated task for id: " + itemTaskCode);
        }
    }

    public static ItemTask<GalleryItem> getItemTask(
            int itemTaskCode,
            GalleryItem galleryItem,
            ExecutorTaskListener<GalleryItem> iOnItemTaskExecutorTaskListener
    ) {
        switch (itemTaskCode) {
            case 9:
                // The rate is read from the gallery item when the task is created, not when it
                // runs. Codes 9, 10 and 12 build identical tasks.
                return new RateItemTask(itemTaskCode, galleryItem, iOnItemTaskExecutorTaskListener, galleryItem.getRate(), 5);
            case 10:
                return new RateItemTask(itemTaskCode, galleryItem, iOnItemTaskExecutorTaskListener, galleryItem.getRate(), 5);
            case 12:
                return new RateItemTask(itemTaskCode, galleryItem, iOnItemTaskExecutorTaskListener, galleryItem.getRate(), 5);
            case 14:
                return new AddCommentTask(itemTaskCode, galleryItem, iOnItemTaskExecutorTaskListener, 5);
            case 15:
                return new GalleryItemTask(itemTaskCode, galleryItem, iOnItemTaskExecutorTaskListener, 5);
            default:
                throw new NoSuchElementException("No associated task for id: " + itemTaskCode);
        }
    }
}
