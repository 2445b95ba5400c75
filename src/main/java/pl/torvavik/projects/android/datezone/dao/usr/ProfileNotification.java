/*
 * Holds one notification's date-time text, message text, user, image and forum lists, and turns
 * them into clickable actions. A caller fills it through the setters, or builds an error notice
 * with getErrorNotification, sets the parent view, then calls buildActions. That call yields one
 * show-profile action per user whose notification type is "users" and, when an image is attached,
 * one show-picture action after them. Action ids are consecutive from 1, and both kinds of action
 * get the parent view only when it is itself a View.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.android.adapters.actions.TextActionItem;
import pl.torvavik.os.location.Notification2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.IImageElement;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ProfileActionActivity;
import pl.torvavik.projects.android.datezone.threads.IForumElement;

public class ProfileNotification implements Notification2 {

    private WeakReference<AppConfig> _settingsRef;
    /**
     * Set from outside by setParentView; buildActions passes it on only when the object is an
     * instance of View, and passes null otherwise.
     */
    private ViewParent _viewParent;
    private List<IForumElement> _notificationForumElements;

    /**
     * Builds the notice through the private error constructor, so it carries the current local
     * time and a single error entry in place of real users.
     */
    public static ProfileNotification getErrorNotification(String errorText) {
        return new ProfileNotification(errorText);
    }

    public static String parseToJson(String body) {
        return "\"notification\":5,\"message_data\": { \"content\": \"message\": \"U\u00c5\u00bcytkownik %s doda\u00c5\u201a nowy w\u00c4\u2026tek %s na forum grupy %s.\",\"replace\": [\"example_user\",\"dzis wieczor noc spacer ,a potem zaprosimy z \u017conka do siebie wawa\",\"SPOTKANIA W REALU :)\"]  }, \"url\": \"http://forum.example/thread/1/example-thread/\"} }";
    }

    private String _notificationDateTime;
    private List<IFriendElement> _notificationUsers;
    private String _notificationText;
    private List<IImageElement> _notificationImages;

    /**
     * Pobiera obiekt informujący o błędzie
     *
     * @param errorTex tekst błędu do wyświetlenia
     */
    private ProfileNotification(String errorTex) {
        // Stamps the notice with the current local time as day-month-year hour:minute. Fields are
        // not zero-padded, so minute 7 is written as "7", not "07".
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1 so January prints as 1.
        String date = (cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR));
        String time = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
        this._notificationDateTime = date + " " + time;
        this._notificationUsers = new ArrayList<IFriendElement>();
        // This single placeholder makes the user list non-null, so buildActions walks it for an
        // error notice as well.
        this._notificationUsers.add(new FriendElement("alert_draw", "Error", -2));
        this._notificationText = errorTex;
    }

    /**
     * Pobiera puste powiadomienie
     */
    public ProfileNotification() {
        // Images and forum elements also start as null. With a null user list buildActions returns
        // an empty list until setNotificationUsers is called.
        this._notificationUsers = null;
        this._notificationText = null;
        this._notificationDateTime = null;
    }

    @Override
    public String getNotificationDateTime() {
        return this._notificationDateTime;
    }

    @Override
    public void setNotificationDateTime(String notificationDateTime) {
        this._notificationDateTime = notificationDateTime;
    }

    @Override
    public List<IFriendElement> getNotificationUsers() {
        return _notificationUsers;
    }

    @Override
    public void setNotificationUsers(List<IFriendElement> notificationUsers) {
        this._notificationUsers = notificationUsers;
    }

    @Override
    public String getNotificationText() {
        return _notificationText;
    }

    @Override
    public void setNotificationText(String notificationText) {
        this._notificationText = notificationText;
    }

    @Override
    public void setNotificationImageElements(List<IImageElement> notificationImages) {
        this._notificationImages = notificationImages;
    }

    public List<IImageElement> getImageElements() {
        return this._notificationImages;
    }

    @Override
    public void setNotificationForumElements(List<IForumElement> forumElements) {
        this._notificationForumElements = forumElements;
    }

    public List<IForumElement> getNotificationForumElements() {
        return this._notificationForumElements;
    }

    @Override
    public List<ActionItem> buildActions(final Context context) {

        List<IFriendElement> notificationUser = getNotificationUsers();
        List<ActionItem> actionsItems = new ArrayList<ActionItem>();
        // Without a user list no actions are built at all, even when images are attached, because
        // the picture action is created only inside this branch.
        if (notificationUser != null) {
            // Profile action ids start at 1. The parent view is handed on only if it is a View;
            // otherwise null is passed.
            List<ActionItem> showProfileActionsItems = showProfileActions(1L, context,
                    ((getParentView() != null) && (View.class.isAssignableFrom(getParentView().getClass()))) ? (View) getParentView() : null,
                    notificationUser);
            // Example: with two "users" entries the profile actions get ids 1 and 2, so the
            // picture action gets id 3.
            actionsItems.addAll(showProfileActionsItems);
            // The picture action's id follows the last profile action id.
            List<ActionItem> showPicturesActions = getShowPicturesActions(actionsItems.size() + 1, context,
                    ((getParentView() != null) && (View.class.isAssignableFrom(getParentView().getClass()))) ? (View) getParentView() : null,
                    notificationUser);
            actionsItems.addAll(showPicturesActions);
        }
        return actionsItems;
    }

    private List<ActionItem> getShowPicturesActions(int actionId, final Context context,
                                                    View view,
                                                    final List<IFriendElement> notificationUser) {
        // Returns at most one action, and an empty list when the image list is null or empty.
        List<ActionItem> showPicturesActionList = new ArrayList<ActionItem>();
        final List<IImageElement> imageElements = getImageElements();
        if (imageElements != null && !(imageElements.isEmpty())) {
            // Only the first image is offered; it is held in a final local so the click callback
            // can read it later.
            final IImageElement imageElement = imageElements.get(0);
            // create
            ActionItem actionsItem = new TextActionItem(actionId,
                    context.getResources().getString(R.string.show_picture_text), new ActionItem.ActionCallback() {
                @Override
                public boolean onActionItemClick(View view, ActionItem actionsItem) {
                    // On click the intent carries the gallery holder's bundle, built from this
                    // image's name and link as a PIC_PAGE item, plus the SHOW_MEDIA profile
                    // action. Returning true reports the click as handled.
                    Intent intent = UtilsIntent.getFinishIntentWithAppCode(context, ShowMediaGalleryActivity.class);
                    GalleryItemHolder galleryItemsHolder = GalleryItemHolder.urlFrom(imageElement.getName(), imageElement.getHref(), GalleryItem.ItemType.PIC_PAGE);
                    intent.putExtras(galleryItemsHolder.holderIntoBundle());
                    intent.putExtra(ProfileActionActivity.PROFILE_ACTION_KEY, Profile.ProfileActions.SHOW_MEDIA);
                    context.startActivity(intent);
                    return true;
                }
            });
            showPicturesActionList.add(actionsItem);

        }
        return showPicturesActionList;
    }

    /**
     * Walks the users in order and numbers the matching ones consecutively from intialId. Elements
     * of other types are skipped without using an id, so the ids have no gaps. Each element's
     * notification type must be non-null, since equals is called on it.
     */
    private List<ActionItem> showProfileActions(long intialId, Context context, View view,
                                                List<IFriendElement> notificationUser) {
        List<ActionItem> showProfileActions = new ArrayList<ActionItem>();
        int counter = (int) intialId;
        for (IFriendElement user : notificationUser) {
            if (user.getNotificationType().equals("users")) {
                ActionItem showProfileAction = TypedFriendElement.createShowProfileAction(counter, context, user.getFriendName(), view);
                showProfileActions.add(showProfileAction);
                counter++;
            }
        }
        return showProfileActions;
    }


    @Override
    public String getTitleForDialog(Context context) {
        // Returns null, so this notification supplies no dialog title.
        return null;
    }

    @Override
    public void setCookies(String cookies) {

    }

    @Override
    public void setParentView(ViewParent parent) {
        this._viewParent = parent;
    }

    @Override
    public ViewParent getParentView() {
        return this._viewParent;
    }

    @Override
    public void setSettings(AppConfig settings) {
        // The settings are held only weakly, so this notification does not keep them from being
        // collected.
        this._settingsRef = new WeakReference<>(settings);
    }
}
