/*
 * Checks the root logger's file output. It points the logger at the app's files directory,
 * initializes it and logs one INFO line and one ERROR line. The test then reads the file back as
 * UTF-8 and looks for both formatted lines. Finally it purges the file and expects zero length.
 */
package pl.torvavik.base.common.logging.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Config swaps in a plain Application, so the app's own application class is not created for this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RootLoggerTest {

    /** The app's log file gets each level's lines, and purge empties it for the log upload. */
    @Test
    public void rootLoggerWritesLevelsToItsFileAndPurges() throws Exception {
        RootLogger root = RootLogger.get();
        // The base directory is set before initializeRootLogger, which places the file under it.
        root.setRootLoggerBaseDir(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        assertTrue(root.initializeRootLogger());

        // The {} placeholder takes the argument, giving "user anna logged in".
        root.getRootLogger().info("user {} logged in", "anna");
        root.getRootLogger().error("server unreachable");

        File file = root.getRootLoggerFile();
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The two spaces after INFO show that the level is padded to five characters, the width of
        // ERROR.
        assertTrue(text, text.contains("INFO  APP_ROOT_LOGGER - user anna logged in"));
        assertTrue(text, text.contains("ERROR APP_ROOT_LOGGER - server unreachable"));

        assertTrue(root.purgeRootLogFile());
        assertEquals(0, file.length());
    }
}
