package pl.torvavik.projects.android.datezone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;
import pl.torvavik.os.android.activities.ActivityWithMainView;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import server.StandInServer;

/**
 * The host's part of running the app under Robolectric, standing where Android stands: it binds
 * the app's own services for real when the app binds them (connecting each connection to every
 * service bound with it), delivers the starts of the app's services to them and reports them as
 * running, starts the activities the app starts, and has the app's own instrumentation send the
 * launch intent. The app's code does everything else.
 */
public final class AppHost {

    /** Runs the test with the app's bound services created and bound for real, as on a device. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            System.setProperty("robolectric.bindRealServices", "true");
        }
    }

    /** The stand-in server (stubs/server) on 127.0.0.1:443 while a test runs, started as the start starts it. */
    public static class StandIn extends ExternalResource {
        public final StandInServer server = new StandInServer();

        @Override
        public void before() throws Exception {
            try (InputStream keys = new FileInputStream("stubs/server/standin-server.p12")) {
                server.start(443, keys, "standin".toCharArray());
            }
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    private final Application app;
    private final Set<ComponentName> running = new LinkedHashSet<>();
    /** the services started while none of the app's binds had made them */
    private final Map<ComponentName, Service> created = new HashMap<>();
    /** the (connection, service) pairs connected */
    private final Set<List<Object>> connected = new HashSet<>();
    private int startId;
    private ActivityController<? extends Activity> front;

    public AppHost(Application app) {
        this.app = app;
        // no Google Play services on this machine: binding to them fails as on such a device
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        idle();
    }

    /**
     * BaseAppInstrumentation's own launch (LAUNCH_KEY): it sends the package's launch intent
     * marked as driven by the instrumentation; the activity it names is started.
     */
    public Activity launch() {
        BaseAppInstrumentation instrumentation = new BaseAppInstrumentation();
        ReflectionHelpers.setField(Instrumentation.class, instrumentation, "mAppContext", app);
        Bundle arguments = new Bundle();
        arguments.putBoolean(BaseAppInstrumentation.LAUNCH_KEY, true);
        instrumentation.onCreate(arguments);
        Intent launch = shadowOf(app).getNextStartedActivity();
        if (launch == null) {
            throw new IllegalStateException("the instrumentation sent no launch intent");
        }
        return start(launch);
    }

    /**
     * Runs the main looper, starting what the app starts, until the front activity satisfies
     * {@code until} or the time is up; returns the front activity.
     */
    public Activity runUntil(Predicate<Activity> until, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!until.test(front.get()) && System.currentTimeMillis() < end) {
            idle();
            if (until.test(front.get())) {
                break;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(front.get()).getNextStartedActivity();
            }
            if (next != null) {
                start(next);
            } else {
                Thread.sleep(20);
            }
        }
        return front.get();
    }

    /**
     * The user's part on the boot screen: reads each notice the boot shows (first-start
     * disclaimers, missing Google services, …) and presses its button, until the boot opens
     * another screen.
     *
     * @param notices gets the texts of each notice pressed
     */
    public Activity bootPastNotices(Activity boot, List<List<String>> notices, long timeoutMillis)
            throws InterruptedException {
        return runUntil(front -> {
            if (front != boot) {
                return true;
            }
            List<String> notice = pressTopDialogButton();
            if (notice != null) {
                notices.add(notice);
            }
            return false;
        }, timeoutMillis);
    }

    /**
     * The start (README) up to the login screen's account picker: the boot's notices pressed.
     *
     * @param notices gets the texts of each notice pressed
     * @return the screen the boot opened
     */
    public Activity bootToPicker(List<List<String>> notices) throws InterruptedException {
        Activity first = bootPastNotices(launch(), notices, 60_000);
        runUntil(a -> !showingDialogs().isEmpty(), 10_000);
        return first;
    }

    /**
     * This version of the app ran here before: its key pair is stored, and its licence timer runs
     * out at the given time.
     */
    public static void ranBefore(Application app, long licenceTimeout) throws Exception {
        AppSession.passwordStorage(app);
        app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit()
                .putInt("stored_version_code_key", BuildConfig.VERSION_CODE)
                .putLong(app.getString(R.string.licenseTimeout_key), licenceTimeout)
                .commit();
    }

    /** The dialogs on screen now, oldest first. */
    public static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /** The dialog on top of the others, or null when none shows. */
    public static Dialog topDialog() {
        List<Dialog> showing = showingDialogs();
        return showing.isEmpty() ? null : showing.get(showing.size() - 1);
    }

    /**
     * What the user does with a boot notice: reads the top dialog and presses its button.
     *
     * @return the dialog's visible texts, or null when no dialog shows
     */
    public List<String> pressTopDialogButton() {
        Dialog top = topDialog();
        if (top == null) {
            return null;
        }
        View root = top.getWindow().getDecorView();
        List<String> texts = visibleTexts(root);
        for (TextView button : views(root, TextView.class)) {
            if (button.isShown() && button.isEnabled() && button.hasOnClickListeners()
                    && button.getText().length() > 0) {
                button.performClick();
                break;
            }
        }
        idle();
        return texts;
    }

    /** Picks the entry of the screen's drawer with the item id, as a tap on it does. */
    public static void pick(Activity activity, int itemId) {
        pick(activity, item -> item.getItemId() == itemId, "item " + itemId);
    }

    /** Picks the drawer's entry of the section of the type, as a tap on it does; returns the section. */
    public static <S extends NavigationFragment> S pick(Activity activity, Class<S> section) {
        return section.cast(pick(activity, item -> section.isInstance(item.getNavigationFragment()),
                section.getSimpleName()).getNavigationFragment());
    }

    private static NavigationMenuItem pick(Activity activity, Predicate<NavigationMenuItem> which, String what) {
        AbsListView drawer = ((ActivityWithMainView) activity).getMainView().getMainDrawerListView();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            NavigationMenuItem item = (NavigationMenuItem) drawer.getAdapter().getItem(i);
            if (which.test(item)) {
                drawer.performItemClick(null, i, i);
                return item;
            }
        }
        throw new AssertionError("no drawer entry " + what);
    }

    /** The user's choice on a picker: the value shown as given set, the form told of the change. */
    public static void choose(NumberPicker picker, String shown, NumberPicker.OnValueChangeListener form) {
        int old = picker.getValue();
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(shown));
        form.onValueChange(picker, old, picker.getValue());
    }

    /** Lets the screens lay out and draw as a few frames pass. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The visible texts of the activity's window, as one string. */
    public static String shown(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView()).toString();
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            CharSequence text = view.getText();
            if (view.isShown() && text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        return texts;
    }

    /** The views of the type under the view, itself included, in layout order. */
    public static <V extends View> List<V> views(View view, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(views(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Draws the activity's window and the dialogs over it, centred, into a PNG file (needs
     * Robolectric's native graphics).
     */
    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : showingDialogs()) {
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Starts the activity the intent names in front, as Android does: the one in front is paused
     * and stopped, or given the intent when it is of that activity and the intent says single top.
     */
    public Activity start(Intent intent) {
        ActivityController<? extends Activity> previous = front;
        if (previous != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                && previous.get().getClass().getName().equals(intent.getComponent().getClassName())) {
            previous.newIntent(intent);
            idle();
            return previous.get();
        }
        if (previous != null) {
            previous.pause();
        }
        try {
            front = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        front.setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        idle();
        return front.get();
    }

    /**
     * As Android does, hands a start of one of the app's services to its one instance: the one
     * the app's binds made (Robolectric's real bound services), else one made for the start.
     */
    private void deliverStart(Intent intent) {
        Class<? extends Service> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException | ClassCastException notTheApps) {
            return;
        }
        Object record;
        synchronized (boundServices()) {
            record = ReflectionHelpers.<Map<?, ?>>getField(boundServices(), "records").get(intent.getComponent());
        }
        Service service = record != null ? ReflectionHelpers.getField(record, "service") : null;
        if (service == null) {
            service = created.computeIfAbsent(intent.getComponent(), c -> Robolectric.buildService(type, intent).create().get());
        }
        service.onStartCommand(intent, 0, ++startId);
    }

    /**
     * Android connects a connection to every service bound with it (the app's session binds one
     * connection to all its services); Robolectric's real bound services keep one service per
     * connection, so the connections it leaves out are connected here.
     */
    private void connectAll() {
        Object bound = boundServices();
        // the app binds from its own threads too: the records are read under their lock
        synchronized (bound) {
            Map<?, ?> byConnection = ReflectionHelpers.getField(bound, "recordsByConnection");
            for (Object record : new ArrayList<>(ReflectionHelpers.<Map<?, ?>>getField(bound, "records").values())) {
                ComponentName component = ReflectionHelpers.getField(record, "component");
                Map<?, IBinder> binders = ReflectionHelpers.getField(record, "binders");
                for (ServiceConnection connection : new ArrayList<>(ReflectionHelpers.<Set<ServiceConnection>>getField(record, "connections"))) {
                    if (!binders.isEmpty() && connected.add(Arrays.asList(connection, component))
                            && byConnection.get(connection) != record) {
                        connection.onServiceConnected(component, binders.values().iterator().next());
                    }
                }
            }
        }
    }

    private static Object boundServices() {
        return ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        connectAll();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            running.add(intent.getComponent());
            deliverStart(intent);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            running.remove(intent.getComponent());
        }
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ComponentName service : running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = service;
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }
}
