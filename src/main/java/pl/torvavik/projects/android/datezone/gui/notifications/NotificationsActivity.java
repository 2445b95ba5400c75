package pl.torvavik.projects.android.datezone.gui.notifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.adapters.actions.NotificationsAdapter;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotification;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;

/**
 * Shows the notification record of the notifications service in a dialog. The service starts it
 * with the record in the extra {@link NotificationsService#NOTIFICATIONS_BUNDLE_KEY} (action
 * {@link NotificationsService#SHOW_ACTIVITY_RECORD_ACTION}, or
 * {@link NotificationsService#UPDATE_ACTIVITY_RECORD_ACTION} while it is showing). When the dialog
 * closes the record, with its read / delete marks, goes back to the service by the broadcast
 * {@link NotificationsService#UPDATE_RECORDS_ACTION}, together with the id of the notification to
 * execute, if one was chosen.
 */
public class NotificationsActivity extends BaseDatezoneActivity {

    private ExtendedDialog dialog;

    private ListView listView;

    private NotificationsAdapter adapter;

    private int toExecuteOnClose = ExtendedNotification.NO_ID;

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle pSavedInstanceState) {
        super.onGuardCreateSuccess(pSavedInstanceState);
        listView = new ListView(this);
        dialog = ExtendedDialog.createThemedDialog(this, getSessionManager(), R.string.notificationFragment_title);
        dialog.setOwnerActivity(this);
        dialog.getContentLayout().addView(listView);
        dialog.setDismissButton(R.string.OK);
        dialog.setNewOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sendRecordToService();
                finish();
            }
        });
        showRecord(getIntent());
        dialog.show();
    }

    @Override
    protected void onGuardNewIntentSuccess(Intent pIntent) {
        super.onGuardNewIntentSuccess(pIntent);
        setIntent(pIntent);
        showRecord(pIntent);
    }

    /**
     * sets the record carried by the intent into the list
     */
    private void showRecord(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        ArrayList<Parcelable> parcelables = extras != null
                ? extras.<Parcelable>getParcelableArrayList(NotificationsService.NOTIFICATIONS_BUNDLE_KEY)
                : null;
        List<ExtendedNotification> record = parcelables != null
                ? ExtendedNotification.getAsList(parcelables)
                : new ArrayList<ExtendedNotification>();
        adapter = new NotificationsAdapter(this, record, getSessionManager());
        listView.setAdapter(adapter);
    }

    /**
     * @param notificationId id of the notification the service executes when the dialog closes
     */
    public void setToExecuteOnClose(int notificationId) {
        toExecuteOnClose = notificationId;
    }

    private void sendRecordToService() {
        Intent update = new Intent(NotificationsService.UPDATE_RECORDS_ACTION);
        ArrayList<ExtendedNotification> record = adapter != null
                ? new ArrayList<>(adapter.getOrgAndUpdatedList())
                : new ArrayList<ExtendedNotification>();
        update.putParcelableArrayListExtra(NotificationsService.NOTIFICATIONS_BUNDLE_KEY, record);
        update.putExtra(NotificationsService.EXECUTE_IMMEDIATELY_KEY, toExecuteOnClose);
        sendBroadcast(update);
    }

    /**
     * @return the dialog that shows the record
     */
    public ExtendedDialog getDialog() {
        return dialog;
    }
}
