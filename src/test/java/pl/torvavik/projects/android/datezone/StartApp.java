package pl.torvavik.projects.android.datezone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;

@RunWith(StartApp.Host.class)
public class StartApp {
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
            System.setProperty("robolectric.bindRealServices", "true");
            System.setProperty("robolectric.logging", "stdout");
        }
    }

    private final Set<ComponentName> running = new LinkedHashSet<>();

    private void syncRunningServices(Context app) {
        Intent i;
        while ((i = shadowOf((android.app.Application) app).getNextStartedService()) != null) running.add(i.getComponent());
        while ((i = shadowOf((android.app.Application) app).getNextStoppedService()) != null) running.remove(i.getComponent());
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ComponentName cn : running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = cn;
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    @Test
    public void start() throws Exception {
        DatezoneApp app = (DatezoneApp) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        syncRunningServices(app);
        System.out.println("RUNNING " + running);
        BaseAppInstrumentation instrumentation = new BaseAppInstrumentation();
        ReflectionHelpers.setField(Instrumentation.class, instrumentation, "mAppContext", app);
        Bundle arguments = new Bundle();
        arguments.putBoolean(BaseAppInstrumentation.LAUNCH_KEY, true);
        instrumentation.onCreate(arguments);
        Intent launch = shadowOf(app).getNextStartedActivity();
        System.out.println("LAUNCH " + launch);
        Activity current = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            syncRunningServices(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                System.out.println("NEXT " + next);
                break;
            }
            Thread.sleep(50);
        }
    }
}
