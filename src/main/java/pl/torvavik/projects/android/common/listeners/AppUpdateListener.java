/*
 * Fills an update-prompt dialog with up to four buttons that share one click listener: cancel, a
 * direct APK download, and links to the Google Play and Amazon stores. adjust reads the three
 * links from the settings once. It shows each optional button only when its link is non-empty and
 * is more than a bare base address, and it captures the settings, context and links in the
 * listener. The download needs the storage permission; without it the listener asks for it and
 * then re-enters itself with the same button id or with cancel. Settings must be given through
 * setSettings before adjust; with none, only cancel appears.
 */
package pl.torvavik.projects.android.common.listeners;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.web.download.UtilsDownload;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.network.URLS;

public class AppUpdateListener extends WarningAdjustListener {

    /**
     * Both suffix fields are read when a button is clicked, not when adjust runs, so a subclass or
     * caller that changes them after adjust still affects the download.
     */
    protected String apkSuffix = ".apk";
    protected String fileProviderSuffix = ".file.provider";

    @Override
    public void adjust(DialogInterface d) {
        // When get yields no ExtendedDialog, adjust changes nothing.
        final ExtendedDialog dialog = (ExtendedDialog.get(d));
        if (dialog != null) {
            final AppConfig settings = getSettings();
            // Each value is null when no settings are set; the links are read once here, so later
            // changes to the settings do not reach the buttons or the listener.
            final Context context = (settings != null) ? settings.getContext() : null;
            final String downloadLink = ((settings != null) ? settings.getDownloadLink(context) : null);
            final String playLink = ((settings != null) ? settings.getPlayLink(context) : null);
            final String amazonLink = ((settings != null) ? settings.getAmazonLink(context) : null);
            // rejestruj przycisk
            final DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // which is the pressed button's id: the standard positive or negative id, or
                    // the custom ids 22 and 24 that are registered below for the two stores.
                    switch (which) {
                        case AlertDialog.BUTTON_POSITIVE:
                            // pobierz instalkę jeśli strona jest zdefiniowana
                            if (settings != null) {
                                String[] permissionsList = {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                                // The storage permission must already be held. The APK is saved as
                                // variant-with-version plus ".apk" through the authority of
                                // application id plus ".file.provider".
                                if (UtilsPermissions.hasAllPermissions(context, permissionsList)) {
                                    (new UtilsDownload())
                                            .downloadFile(context, settings.getApplicationId() + fileProviderSuffix, downloadLink, settings.getVariantWithVersion() + apkSuffix);
                                    onDownloadStarted(dialog);
                                } else {
                                    // The permission request goes through the activity behind the
                                    // dialog's own context, not through the settings context used
                                    // for the download.
                                    IOnRequestPermissions activity = UtilsActivities.unwrapAs(dialog.getContext(), IOnRequestPermissions.class);
                                    UtilsPermissions.askPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new IOnRequestPermissions.PermissionResultCallback() {
                                        @Override
                                        public void onRequestPermissionsResult(@NonNull String[] askedPermissions, @NonNull String[] deniedList) {
                                            // An empty denied list means the permission was
                                            // granted, so onClick runs again with the same id and
                                            // now takes the download branch; a null or non-empty
                                            // list reroutes to the negative id, which falls to the
                                            // default branch.
                                            if (deniedList != null && deniedList.length == 0) {
                                                onClick(dialogInterface, which);
                                            } else {
                                                onClick(dialogInterface, AlertDialog.BUTTON_NEGATIVE);
                                            }
                                        }
                                    });
                                }
                            }
                            break;
                        case 22:
                            UtilsIntent.openAppInGoogleMarket(context, playLink);
                            break;
                        case 24:
                            // A false result only replaces the message with the not-found text;
                            // the buttons stay as they are.
                            boolean started = UtilsIntent.openAppInAmazonMarket(context, amazonLink);
                            if (!started) {
                                onAmazonStoreNotLaunched(dialog);
                            }
                            break;
                        default:
                            // Cancel and any unmatched id are passed on to the base warning
                            // listener's handler.
                            AppUpdateListener.super.onClick(dialogInterface, which);
                            break;
                    }
                }
            };

            // Cancel is added whenever the dialog is found, even without settings, and it shares
            // the same listener as the other buttons.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, dialog.getString(R.string.cancel_text), l);
            if (playLink != null && !playLink.isEmpty() && !playLink.endsWith("https://play.google.com/store/apps/details?id=")) {
                dialog.setButton(22, dialog.getString(R.string.show_google_market_apk), l);
            }
            if (amazonLink != null && !amazonLink.isEmpty() && !amazonLink.endsWith("http://www.amazon.com/gp/mas/dl/android?p=")) {
                dialog.setButton(24, dialog.getString(R.string.show_amazon_market_apk), l);
            }

            // The same test applies to the direct download: a link that ends with the service
            // address itself, with nothing after it, adds no download button.
            if (downloadLink != null && !downloadLink.isEmpty() && !downloadLink.endsWith(URLS.Torvavik.FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT)) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.getString(R.string.download_apk), l);

            }
        }
    }

    private void onAmazonStoreNotLaunched(ExtendedDialog dialog) {
        if (dialog != null) {
            dialog.setMessage(dialog.getString(R.string.show_amazon_market_apk_not_found));
        }
    }

    private void onDownloadStarted(ExtendedDialog dialog) {
        if (dialog != null) {
            // Removing the download button and both store buttons leaves only cancel, so a second
            // tap cannot start another download while this one runs.
            dialog.removeButton(AlertDialog.BUTTON_POSITIVE);
            dialog.removeButton(24);
            dialog.removeButton(22);
            dialog.setMessage(dialog.getString(R.string.download_apk_in_progress));
        }
    }
}
