/*
 * Robolectric test of ExtDrawable's build pipeline. A queued transformation must run on the first
 * build only, a post-build border must wrap the built result in a LayerDrawable distinct from the
 * original, and the post-build queue must be empty after building.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.torvavik.base.common.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtDrawableTest {

    /** A queued transformation runs on the next build only, and a border wraps the built drawable. */
    @Test
    public void queuedTransformationRunsOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the anonymous transformation count its runs from inside run().
        final int[] runs = {0};
        ExtDrawable drawable = new ExtDrawable(R.drawable.info_draw_32);
        drawable.addTransformations(Collections.<ImageTransformation>singletonList(
                new ImageTransformation(null) {
                    @Override
                    public void run() {
                        runs[0]++;
                    }
                }), drawable);
        // A 2 px red border, applied after the build.
        drawable.addPostBuildBorder(Color.RED, 2);

        drawable.build(app);
        assertTrue(drawable.getDrawable() instanceof LayerDrawable);
        // The built drawable is a different object from the original it wraps.
        assertNotSame(drawable.getOriginal(), drawable.getDrawable());
        // A second build must not run the transformation again.
        drawable.build(app);
        // One run across two builds.
        assertEquals(1, runs[0]);
        assertTrue(drawable.getPostRunnables().isEmpty());
    }
}
