/*
 * Runs a crash from the uncaught exception to the upload. The exchange service is created, its
 * binder registered for binds and reported as running. A thread then throws, and the main looper
 * is advanced until the crash handler starts an activity. The crash screen is built from that
 * intent and its send button pressed. Once the screen shows the sent message, target/standin-logs
 * is searched for this crash's report.
 */
package pl.torvavik.os.android.threads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.base.android.activities.crash.CrashActivity;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.services.ExchangeService;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

/**
 * After a crash the user lets the crash screen send the logs: the report and the log reach the
 * client service (the stand-in server), and the screen tells they were sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogUploadTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    @Test
    public void crashScreenSendsTheLogsToTheClientService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set back one second, so a report whose file time is stored at a coarser resolution and
        // rounded down still passes the check below.
        long start = System.currentTimeMillis() - 1000;
        // the system's part: the exchange service running and bound to whoever binds it
        ExchangeService service = Robolectric.buildService(ExchangeService.class).create().get();
        ComponentName name = new ComponentName(app, ExchangeService.class);
        // Any bindService for this component gets this instance's binder from onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, ExchangeService.class)));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        // The activity manager lists this service as the only one running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in the upload test");
        }, "crashing");
        crashing.start();
        // The uncaught exception handler runs on the dying thread itself, so after join it has
        // already been called.
        crashing.join();
        Intent crashScreen = null;
        // The wait is capped at 20 s of wall-clock time, and the 20 ms sleep gives the handler's
        // other threads time to run between looper steps.
        for (long end = System.currentTimeMillis() + 20000; crashScreen == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // the crash handler asks again every 5 s until it is registered with the exchange
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Robolectric records started activities rather than launching them, so the crash
            // screen's intent is taken from here.
            crashScreen = shadowOf(app).getNextStartedActivity();
        }
        // Built from the handler's own intent, so the screen gets whatever extras the handler put
        // on it.
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crashScreen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btnCrashSend).performClick();
        TextView message = screen.findViewById(R.id.tvCrashMessage);
        AppSession.idleUntil(() -> message.getText().toString().equals(app.getString(R.string.crash_logs_sent)));
        // Files.walk throws if the directory does not exist. The try-with-resources closes the
        // directory handles the stream holds open.
        try (Stream<Path> stored = Files.walk(Paths.get("target", "standin-logs"))) {
            // the report of this crash among the uploads the stand-in stored
            assertTrue(stored.filter(p -> p.toString().endsWith(".report.txt")).anyMatch(p -> {
                try {
                    // Both checks are needed because reports from earlier runs also end in
                    // .report.txt and stay in the directory.
                    return Files.getLastModifiedTime(p).toMillis() >= start
                            && new String(Files.readAllBytes(p)).contains("boom in the upload test");
                } catch (java.io.IOException e) {
                    // The lambda cannot throw a checked IOException, so the exception is wrapped.
                    throw new java.io.UncheckedIOException(e);
                }
            }));
        }
    }
}
