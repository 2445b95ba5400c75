package pl.torvavik.os.android.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pl.torvavik.base.android.activities.crash.CrashActivity;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.services.ExchangeService;

/**
 * An exception no one catches, on any thread of the app: the app's catcher starts the
 * ShutdownThread, which opens the crash screen through the exchange service and, once the user has
 * answered, closes it and has the app restarted.
 * <p>
 * The app's singletons (BootThread, Settings, SessionManager, License) outlive a test in a shared
 * sandbox, and this test needs them as a new process has them: the class gets a sandbox of its
 * own through an instrumented package that does not exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.of.shutdown.thread.test")
public class ShutdownThreadTest {

    @Test
    public void uncaughtExceptionOpensTheCrashScreenWhichAsksAboutTheLogsAndClosesAfterTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        runExchangeServiceAsTheSystemWould(app);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "crashing");
        crashing.start();
        crashing.join();

        Intent crashScreen = null;
        long end = System.currentTimeMillis() + 20000;
        while (crashScreen == null && System.currentTimeMillis() < end) {
            // the crash handler asks again every 5 s until it is registered with the exchange
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            crashScreen = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("crash screen not started", crashScreen);
        assertEquals(CrashActivity.class.getName(), crashScreen.getComponent().getClassName());

        ActivityController<CrashActivity> controller = Robolectric.buildActivity(CrashActivity.class, crashScreen).setup();
        CrashActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = screen.findViewById(R.id.tvCrashMessage);
        assertTrue(message.getText().toString().contains(app.getString(R.string.crash_ask_send_logs)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llCrashButtons).getVisibility());

        screen.findViewById(R.id.btnCrashDontSend).performClick();
        end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("crash screen not closed", screen.isFinishing());
    }

    /** The system's part: the exchange service created, running and bound to whoever binds it. */
    private static void runExchangeServiceAsTheSystemWould(Application app) {
        ExchangeService service = Robolectric.buildService(ExchangeService.class).create().get();
        ComponentName name = new ComponentName(app, ExchangeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(app, ExchangeService.class)));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
    }
}
