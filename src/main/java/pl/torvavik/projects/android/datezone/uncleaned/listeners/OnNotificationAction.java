/*
 * Handles a tap on one entry of a dialog listing the users attached to a notification, opening
 * that user's profile by name on the UI thread of the list that shows it.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewParent;
import android.widget.ListView;

import java.util.List;

import pl.torvavik.os.location.Notification2;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

public class OnNotificationAction implements DialogInterface.OnClickListener {

    private final Notification2 _profileNotification;
    private final Context _context;
    private final ViewParent _viewParent;

    public OnNotificationAction(Context context, Notification2 element, ViewParent viewParent) {
        _context = context;
        _profileNotification = element;
        _viewParent = viewParent;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<IFriendElement> users = _profileNotification.getNotificationUsers();
        // The dialog's which value is used directly as an index into the notification's user list,
        // so the dialog items must follow that list's order.
        IFriendElement friendElement = users.get(which);

        if(_viewParent instanceof ListView){
            ListView listView = (ListView)_viewParent;
            listView.post(new ShowProfileByName(_context,friendElement.getFriendName()));
        }

    }
}
