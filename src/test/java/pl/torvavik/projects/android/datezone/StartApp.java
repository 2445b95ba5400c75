package pl.torvavik.projects.android.datezone;

import android.app.Activity;
import android.app.Dialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): starts the stand-in server (stubs/server) as its own program, then does
 * the host's part: Robolectric has made DatezoneApp from the manifest, and the app's own
 * instrumentation sends the launch intent for BootActivity. The boot runs by itself; the user
 * presses OK on its notices. Prints the first screen and its texts, saves target/first-screen.png.
 * Run: {@code mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Process standIn = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", "target/classes", "server.StandInServer", "443", "stubs/server/standin-server.p12", "standin")
                .redirectErrorStream(true).start();
        BufferedReader standInOut = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
        System.out.println(standInOut.readLine());
        Thread relay = new Thread(() -> {
            try {
                standInOut.lines().forEach(System.out::println);
            } catch (java.io.UncheckedIOException closed) {
                // the stand-in was stopped
            }
        });
        relay.setDaemon(true);
        relay.start();
        try {
            AppHost host = new AppHost(RuntimeEnvironment.getApplication());
            List<List<String>> notices = new ArrayList<>();
            Activity first = host.bootToPicker(notices);
            for (List<String> notice : notices) {
                System.out.println("Boot notice (OK pressed): " + String.join(" | ", notice).replace('\n', ' '));
            }
            System.out.println("First screen: " + first.getClass().getName());
            System.out.println("  texts: " + AppHost.visibleTexts(first.getWindow().getDecorView()));
            for (Dialog dialog : AppHost.showingDialogs()) {
                System.out.println("  dialog: " + AppHost.visibleTexts(dialog.getWindow().getDecorView()));
            }
            AppHost.screenshot(first, "target/first-screen.png");
            System.out.println("Screenshot: target/first-screen.png");
        } finally {
            standIn.destroy();
        }
    }
}
