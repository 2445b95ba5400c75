package pl.torvavik.base.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {

    /** A screen of the app with its layout in a MainView, outside the session guard. */
    public static class StatisticsScreen extends BaseDatezoneActivity {
        @Override
        protected boolean isGuarded() {
            return false;
        }

        @Override
        protected boolean isSessionGuarded() {
            return false;
        }

        @Override
        protected void onGuardCreateSuccess(Bundle savedInstanceState) {
            super.onGuardCreateSuccess(savedInstanceState);
            getMainView(R.layout.statistic_layout);
        }
    }

    /**
     * Created and shown only: resuming a screen reads the app settings, which only the boot makes.
     * The screen's MainView holds its layout, its toolbar is the activity's action bar, and the
     * progress overlay replaces the content while shown and gives it back when hidden.
     */
    @Test
    public void screenInflatesWithToolbarAndProgressOverlay() {
        StatisticsScreen screen = Robolectric.buildActivity(StatisticsScreen.class).create().visible().get();
        MainView mainView = (MainView) screen.getMainView();
        assertNotNull(mainView);
        assertNotNull(screen.findViewById(R.id.tlStatistiics));
        assertSame(mainView.getContentView(), screen.findViewById(R.id.btRefresh).getParent().getParent());
        assertSame(mainView.getToolBar(), screen.getTBAB().getToolBarWrapper());
        View content = screen.findViewById(R.id.btRefresh);

        assertFalse(mainView.isShowingProgress());
        assertTrue(mainView.postSetProgress("Pobieram dane..."));
        ShadowLooper.idleMainLooper();
        assertTrue(mainView.isShowingProgress());
        assertEquals("Pobieram dane...", mainView.getProgressLayoutText().getText().toString());
        assertFalse(content.isShown());

        assertTrue(mainView.postHideProgress());
        ShadowLooper.idleMainLooper();
        assertFalse(mainView.isShowingProgress());
        assertTrue(content.isShown());
    }
}
