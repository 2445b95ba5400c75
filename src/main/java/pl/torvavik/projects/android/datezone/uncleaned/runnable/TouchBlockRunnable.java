/*
 * Blocks or unblocks touches on one view when run. DISABLED, the default, installs a listener that
 * consumes every touch event, and ENABLED removes the touch listener. setState can change the mode
 * between runs, so one instance can toggle the view.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.view.MotionEvent;
import android.view.View;

/**
 * zablokowanie/odblokowanie touch eventu
 */
public class TouchBlockRunnable implements Runnable {
    private View view;
    private TouchState state;

    public void setState(TouchState state) {
        this.state = state;
    }

    public enum TouchState {
        ENABLED(Boolean.TRUE), DISABLED(Boolean.FALSE);

        private boolean value;

        TouchState(boolean val) {
            this.value = val;
        }

        protected boolean getBool() {
            return this.value;
        }
    }

    public TouchBlockRunnable(View view) {
        this(view, TouchState.DISABLED);
    }

    public TouchBlockRunnable(View view, TouchState state) {
        this.view = view;
        this.state = state;
    }

    @Override
    public void run() {
        if (view == null) {
            throw new IllegalStateException("View can't be null");
        }
        if (state.equals(TouchState.DISABLED)) {
            view.setOnTouchListener(touchBlocker);
        } else if (state.equals(TouchState.ENABLED)) {
            // Passing null removes any touch listener on the view, not only the blocker.
            view.setOnTouchListener(null);
        }
    }

    View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true marks each event consumed, so the view's own touch handling never
            // runs.
            return true;
        }
    };
}
