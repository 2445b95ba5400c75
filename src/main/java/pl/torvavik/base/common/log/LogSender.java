/*
 * Uploads a report and the compressed root log file as one multipart POST, then reports a
 * LogSendStatus code to the shutdown thread. run writes a report file from the user name, app
 * version and stack trace, checks the log size, compresses the log and posts both parts. The
 * response decides the status, and a successful send purges the log file. setLogsStatus is called
 * once at the end of run, whether it succeeds or throws.
 */
package pl.torvavik.base.common.log;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.base.common.utils.files.FilesCompression;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.MultiPart;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.android.threads.ShutdownThread;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;

public class LogSender implements Runnable {

    private final int uploadMode;
    /**
     * Measured in bytes against File.length(); a log larger than this is never compressed or sent.
     */
    private static final int MAX_LOG_SIZE = 50000000; //50mb
    /**
     * The catch block looks for this prefix in the exception message to log an oversized file as a
     * warning instead of an error.
     */
    public static final String SIZE_MESSAGE_PREFIX = "Log file size is: ";
    private final ShutdownThread shutDownThread;

    private final String stackTrace;
    private final String userName;
    private final String lineSeparator = UtilsApp.LINE_SEPARATOR;
    private final String postUrl;
    private final UserDirectoryController<Object> fileManager;
    private final String logPartName = "uploaded_log_file";
    private final String reportPartName = "uploaded_report_file";
    private String appVersion;



    /**
     * uploadMode 1 selects the unsecured endpoint, any other value the default one, and 2 also
     * initializes the key store. shutDownThread must be non-null, because its context is read
     * here.
     */
    public LogSender(ShutdownThread shutDownThread, String stackTrace, String userName, String appVersion, int uploadMode) {

        this.shutDownThread = shutDownThread;
        this.stackTrace = stackTrace;
        this.uploadMode = uploadMode;
        this.userName = userName;
        this.appVersion = appVersion;
        this.fileManager = new UserDirectoryController<>(shutDownThread.getContext());

        switch (uploadMode)
        {
            case 1: // unsecured log endpoint
                postUrl = URLS.Torvavik.ClientServiceAddresses.UNSEC_LOG_POST_URL;
                break;
            default:
                postUrl = URLS.Torvavik.ClientServiceAddresses.LOG_POST_URL;
        }
    }

    /**
     * Integer codes passed to ShutdownThread.setLogsStatus; negative values are failure kinds.
     */
    public @interface LogSendStatus {
        int NOT_SENT = 0;
        int PENDING = 1;
        int IN_PROGRESS = 2;
        int ERROR = 3;
        int SENT = 4;
        int PURGED = 5;
        int CANCELLED = 7;
        int DONE = 7;
        int FAILED = -1;
        int TOO_LARGE = -2;
        int FAILED_UNKNOWN = -3;
        int FAILED_RESPONSE = -4;
    }

    @Override
    public void run() {
        // Starts as FAILED, so any exception thrown before a status is chosen reports FAILED.
        int result = LogSendStatus.FAILED;
        try {
                final Context context = shutDownThread.getContext();
                getLogger().debug("LOGS - SENDING LOGS...!");
                HttpClient httpClient = HttpClient.getClient();
                // mode 2 initializes the key store before posting
                if(uploadMode == 2) {
                    httpClient.initializeKeyStore(context);
                }
                // The report part is added first, so it is also built when the log part is later
                // refused.
                File appStateFile = createReportFile(userName, appVersion);
                List<MultiPart> multiParts = new ArrayList<>();
                multiParts.add(new MultiPart(reportPartName,appStateFile));
                File originalFile = getLoggerFile();
                // A null log file skips this check. Example: a length of 60,000,000 sets TOO_LARGE
                // and throws, and the catch keeps that status.
                if(originalFile != null && originalFile.length() > MAX_LOG_SIZE)
                {
                    result = LogSendStatus.TOO_LARGE;
                    final String message = SIZE_MESSAGE_PREFIX +
                            originalFile.length() + " and exceed max defined: " + MAX_LOG_SIZE;
                    throw new UnsupportedOperationException(message);
                }
                final FilesCompression zipper = new FilesCompression();
                final File compressedFile = zipper.compressViaCacheViaChannelSize(context,originalFile);
                multiParts.add(new MultiPart(logPartName,compressedFile));

                // Posts to the URL chosen in the constructor from uploadMode.
                HttpRawResponse response = httpClient.postMultipart(postUrl, multiParts);
                switch (response.getStatusCode())
                {
                    case HttpURLConnection.HTTP_OK:
                        // A 200 status counts as SENT only when the body contains "success"; an
                        // empty or different body gives FAILED_RESPONSE. Any status other than 200
                        // or 413 leaves result at FAILED.
                        result = response.hasBody() && response.getBody().contains("success") ?
                                LogSendStatus.SENT : LogSendStatus.FAILED_RESPONSE;
                        break;
                    case HttpURLConnection.HTTP_REQ_TOO_LONG:
                        result = LogSendStatus.TOO_LARGE;
                        break;
                }
                if (result == LogSendStatus.SENT)
                {
                    // The log is purged only after a confirmed send; a failed purge is logged but
                    // does not change the status.
                    boolean isPurged = purgeLogsFile();
                    if (isPurged) {
                        getLogger().debug("LOGS - OLD LOGS FILE PURGED ON SENT!!!");
                    } else {
                        getLogger().error("LOGS - FAILED TO PURGE LOGS FILE!");
                    }
                    getLogger().debug("APPENDED BEFORE PURGED/AFTER SENT >>> LOGS - SUCCESSFUL SEND!");
                    getLogger().trace("APPENDED BEFORE PURGED/AFTER SENT >>> LOGS - SEND RESPONSE: "+response.getBody());
                    getLogger().debug("APPENDED BEFORE PURGED/AFTER SENT >>> LOGS - TRYING TO DELETE OLD LOGS FILE...");
                }
                else
                    getLogger().error("APPENDED BEFORE PURGED/AFTER SENT >>> LOGS - SEND UNSUCCESSFUL / EMPTY RESPONSE BODY !!!!");
            } catch (Exception ex) {
                // Exceptions without a message reach the error branch with a null message.
                String message = ex.getMessage();
                if(message != null && message.contains(SIZE_MESSAGE_PREFIX))
                    getLogger().warn(message);
                else getLogger().error(message);
            }
            getLogger().debug("Informing exception handler about status of sending logs ");
        // Runs after the try-catch, so the shutdown thread is always told the final status.
        shutDownThread.setLogsStatus(result);
    }
    /**
     * Throws IOException on write failure, which run catches, leaving the status at FAILED.
     */
    private File createReportFile(String userName, String appVersion) throws IOException {
        getLogger().debug("Constructing report to do post - send message...");
        StringBuilder report = new StringBuilder();
        report.append("User: ")
                .append(userName);
        report.append(lineSeparator)
                .append("Wersja: ")
                .append(appVersion)
                .append(lineSeparator)
                .append("Ślad stosu:")
                .append(lineSeparator)
                .append(stackTrace);


        // Named by the current date, so a second report on the same day replaces the first, since
        // FileOutputStream truncates an existing file.
        final String report_file_name = StreamTimer.getStatic().getDateYMD() + ".report.txt";
        File reportInCache = fileManager.getSubDir("cache",report_file_name);
        FileOutputStream openFileOutput = new FileOutputStream(reportInCache);
        try {
            // getBytes uses the platform default charset, which also encodes the non-ASCII label
            // text.
            openFileOutput.write(report.toString().getBytes());
        } finally {
            // Closed in finally so the stream is released even when the write fails.
            openFileOutput.close();
        }
        return reportInCache;
    }

    private boolean purgeLogsFile() {
        return RootLogger.get().purgeRootLogFile();
    }

    public Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }
    private File getLoggerFile() {
        return RootLogger.get().getRootLoggerFile();
    }
}
