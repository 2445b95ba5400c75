package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

/**
 * Drawer listener that slides the screen's main content along with the opening drawer, so the
 * drawer pushes the content aside instead of covering it. The main content is the view with the
 * id given, looked up in the drawer's window.
 */
public abstract class SlidingContentDrawerListener implements DrawerLayout.DrawerListener {

    private final int _mainContentFrameStubResId;

    /**
     * @param mainContentFrameStubResId resId of content main frame for resolving drawer main frame listener.
     */
    public SlidingContentDrawerListener(int mainContentFrameStubResId) {
        _mainContentFrameStubResId = mainContentFrameStubResId;
    }

    public int getMainContentFrameStubResId() {
        return _mainContentFrameStubResId;
    }

    protected View findMainContent(View drawerView) {
        View root = drawerView != null ? drawerView.getRootView() : null;
        return root != null ? root.findViewById(_mainContentFrameStubResId) : null;
    }

    /**
     * Moves the main content by the visible part of the drawer: to the right for a drawer on
     * the left edge, to the left for one on the right edge.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        View mainContent = findMainContent(drawerView);
        if (mainContent != null) {
            float moveBy = drawerView.getWidth() * slideOffset;
            boolean fromRight = drawerView.getLayoutParams() instanceof DrawerLayout.LayoutParams
                    && (((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity
                    & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
            mainContent.setTranslationX(fromRight ? -moveBy : moveBy);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    /**
     * The content is back in place once the drawer is closed.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        View mainContent = findMainContent(drawerView);
        if (mainContent != null) {
            mainContent.setTranslationX(0);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
