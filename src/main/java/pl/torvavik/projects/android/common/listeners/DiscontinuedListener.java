/*
 * Fills a dialog for a discontinued app with an optional banner ad above the existing content,
 * plus cancel, direct download and Google Play buttons that share one click listener. The links
 * come from the settings' replaced download and Play links and are captured once, when adjust
 * runs. The download path matches the update dialog: it needs the storage permission, asks for it
 * when missing, and re-enters the listener with the same id or with cancel. Settings must be given
 * through setSettings before adjust; with none, no ad is added and only cancel appears.
 */
package pl.torvavik.projects.android.common.listeners;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.web.download.UtilsDownload;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.network.URLS;

public class DiscontinuedListener extends ErrorAdjustListener {

    protected String apkSuffix = ".apk";
    protected String fileProviderSuffix = ".file.provider";

    @Override
    public void adjust(DialogInterface d) {
        final ExtendedDialog dialog = (ExtendedDialog.get(d));
        if (dialog != null) {
            RelativeLayout lay = dialog.getContentLayout();
            final AppConfig settings = getSettings();
            // The ad is added only when the content layout exists, settings are present and the
            // ads interface reports itself initialized.
            if (lay != null && settings != null && settings.getAdsInterface().isInitialized()) {
                MoPubView adView = new MoPubView(dialog.getContext());
                // The ad takes the full width and wraps its height, and it is appended after
                // whatever the content layout already holds.
                adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                adView.setAdUnitId(settings.getAdsInterface().getDelegateSafe().getMoPubUnit("mopub_b2b"));
                lay.addView(adView);
            }

            final Context context = (settings != null) ? settings.getContext() : null;
            // Both links are null without settings, which later keeps the download and Play
            // buttons out of the dialog.
            final String downloadLink = ((settings != null) ? settings.getReplacedDownloadLink(context) : null);
            final String playLink = ((settings != null) ? settings.getReplacedPlayLink(context) : null);

            final DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Only the positive id and the Play id 22 are handled here; cancel and any
                    // other id go to the base error listener.
                    switch (which) {
                        case AlertDialog.BUTTON_POSITIVE:
                            // pobierz instalkę jeśli strona jest zdefiniowana
                            if (settings != null) {
                                String[] permissionsList = {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                                // The storage permission must already be held. The APK name and the
                                // provider authority are built the same way as for updates.
                                if (UtilsPermissions.hasAllPermissions(context, permissionsList)) {
                                    (new UtilsDownload()).downloadFile(context, settings.getApplicationId() + fileProviderSuffix, downloadLink, settings.getVariantWithVersion() + apkSuffix);
                                    onDownloadStarted(dialog);
                                } else {
                                    // The permission request uses the activity behind the dialog's
                                    // context, while the download itself uses the settings
                                    // context.
                                    IOnRequestPermissions activity = UtilsActivities.unwrapAs(dialog.getContext(), IOnRequestPermissions.class);
                                    UtilsPermissions.askPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new IOnRequestPermissions.PermissionResultCallback() {
                                        @Override
                                        public void onRequestPermissionsResult(@NonNull String[] askedPermissions, @NonNull String[] deniedList) {
                                            // An empty denied list retries this same id, which now
                                            // passes the permission check and downloads; a null or
                                            // non-empty list reroutes to cancel.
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
                        default:
                            DiscontinuedListener.super.onClick(dialogInterface, which);
                            break;
                    }
                }
            };

            // Cancel is added whenever the dialog is found, with or without settings.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, dialog.getString(R.string.cancel_text), l);
            // A Play link that is just the bare store prefix, with no app id after it, ends with
            // that prefix and adds no button.
            if (playLink != null && !playLink.isEmpty() && !playLink.endsWith("https://play.google.com/store/apps/details?id=")) {
                dialog.setButton(22, dialog.getString(R.string.show_google_market_apk), l);
            }
            // A download link that ends with the service address, with nothing after it, adds no
            // download button.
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
            // Once the download starts, the download and store buttons are removed and the message
            // is replaced with the in-progress text.
            dialog.removeButton(AlertDialog.BUTTON_POSITIVE);
            dialog.removeButton(24);
            dialog.removeButton(22);
            dialog.setMessage(dialog.getString(R.string.download_apk_in_progress));
        }
    }
}
