package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;

import pl.torvavik.base.android.widgets.Toolbar;

/**
 * Swaps the toolbar navigation icon between closed and opened images as the drawer changes state.
 */
public abstract class StateLogoSlidingContentDrawerListener extends SlidingContentDrawerListener {
    private static final int STATE_UNSET = -1;
    /**
     * The state values double as indices into the drawable array: 0 is closed, 1 is opened.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPENED = 1;

    private int _currentState;
    private int[] _drawableResIdStates;
    private Toolbar _toolbar;
    private float _requiredPercent = 80.0F;


    /**
     * @param mainContentFrameStubResId resId of content main frame for resolving drawer main frame listener.
     */
    public StateLogoSlidingContentDrawerListener(int mainContentFrameStubResId) {
        super(mainContentFrameStubResId);
        _currentState = STATE_UNSET;
    }

    protected int getCurrentState() {
        return _currentState;
    }

    public Toolbar getToolbar(){
        return _toolbar;
    }

    protected int[] getStateDrawableList() {
        return _drawableResIdStates;
    }

    /**
     * change drawer state according to configuration changes
     */
    public void changeDrawerState(Configuration newConfig) {
        invalidateState(newConfig);
    }

    /**
     * set logo drawables
     *
     * @param toolbar      - toolbar bound to drawer state
     * @param drawableList - drawable list MUST be available in order
     *                     {closed, opened }
     */
    public void setLogoDrawableStates(Toolbar toolbar, int[] drawableList) {
        // Starts in STATE_UNSET, so invalidateState changes nothing and no icon appears until the
        // drawer first opens or closes.
        setLogoDrawableStates(toolbar, drawableList, STATE_UNSET);
    }

    /**
     * set logo drawables
     *
     * @param toolbar      - toolbar bound to drawer state
     * @param stateId      - current state id. Use {@link #STATE_CLOSED} {@link #STATE_OPENED}
     * @param drawableList - drawable list MUST be available in order
     *                     {closed, opened }
     */
    public void setLogoDrawableStates(Toolbar toolbar, int[] drawableList, int stateId) {
        _toolbar = toolbar;
        _drawableResIdStates = drawableList;
        _currentState = stateId;
        invalidateState(null);
    }

    protected void invalidateState(@SuppressWarnings("UnusedParameters") Configuration newConfig) {
        int stateId = getCurrentState();
        // Passing through STATE_UNSET forces a redraw, because setNewState ignores a repeated
        // state. For example, state 1 clears the icon, then reapplies drawableList[1].
        setNewState(STATE_UNSET);
        setNewState(stateId);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setNewState(STATE_OPENED);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setNewState(STATE_CLOSED);
    }

    private void setNewState(int newState) {
        if (_currentState != newState) {
            int[] drawableStates = getStateDrawableList();
            Toolbar bar = getToolbar();
            // If the array is null or too short for the state, the icon is left unchanged, but the
            // state is still recorded below.
            if (drawableStates != null && drawableStates.length > newState && newState != STATE_UNSET) {
                int drawRes = drawableStates[newState];
                setLogoDrawable(bar, drawRes);
            } else if (newState == STATE_UNSET) {
                // zeruj logo
                setLogoDrawable(bar, (Drawable) null);
            }
            // The state is recorded even when no icon was set, so a repeat call with the same
            // state stays a no-op.
            _currentState = newState;
        }
    }

    public void setLogoDrawable(Toolbar toolBar, Drawable drawable) {
        if (toolBar != null) {
            toolBar.setNavigationIcon(drawable);
        }
    }

    /**
     * A null toolbar means nothing happens, and the resource is not resolved.
     */
    public void setLogoDrawable(Toolbar toolBar, int resDrawId) {
        if (toolBar != null) {
            Drawable drawable = toolBar.getResources().getDrawable(resDrawId);
            setLogoDrawable(toolBar, drawable);
        }
    }
}
