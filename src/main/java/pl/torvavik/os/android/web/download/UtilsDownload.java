package pl.torvavik.os.android.web.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Downloads an installation package (the app's own update) with the system DownloadManager into the
 * app's external Downloads folder and, once it is there, opens the package installer on it through the
 * given FileProvider authority.
 */
public class UtilsDownload {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * @param fileProviderAuthority authority of the app's FileProvider that shares the Downloads folder
     * @param url                   where the package is downloaded from
     * @param fileName              name of the saved file; an earlier file of that name is replaced
     * @return the DownloadManager id of the download
     */
    public long downloadFile(Context context, final String fileProviderAuthority, String url, String fileName) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final File target = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (target.exists() && !target.delete()) {
            getLogger().warn("Cannot remove earlier download {}", target.getPath());
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setMimeType(APK_MIME_TYPE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        final DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);
        getLogger().debug("Download {} of {} started as {}", fileName, url, downloadId);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                long finishedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (finishedId != downloadId) {
                    return;
                }
                appContext.unregisterReceiver(this);
                if (isSuccessful(downloadManager, downloadId) && target.isFile()) {
                    openInstaller(appContext, fileProviderAuthority, target);
                } else {
                    getLogger().warn("Download {} of {} failed", downloadId, target.getName());
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return downloadId;
    }

    private static boolean isSuccessful(DownloadManager downloadManager, long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    private static void openInstaller(Context context, String fileProviderAuthority, File apk) {
        Uri uri = FileProvider.getUriForFile(context, fileProviderAuthority, apk);
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, APK_MIME_TYPE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }
}
