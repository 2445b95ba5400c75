package pl.torvavik.base.android.views.listeners;

import android.view.MotionEvent;
import android.view.View;

import ch.qos.logback.classic.Logger;

import java.util.LinkedList;
import java.util.List;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * touch listener for ListView which detects scroll in view and generates callbacks
 */

public class OnTouchListScrollDetectListener implements View.OnTouchListener {

    @SuppressWarnings("unused")
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }


    /**
     * listener when detected scroll
     */
    public interface OnDetectScrollListener {

        /**
         * on scrolling up in view
         */
        void onUpScrolling();

        /**
         * on scrolling down in view
         */
        void onDownScrolling();
    }

    /**
     * last Y position of touch
     */
    float lastY;

    /**
     * list of downs and ups
     */
    List<Integer> downScrolledEventsHappened;

    /**
     * five last events will be taken into consideration to sum and detect scroll direction
     */
    int scrollEventListSize = 5;


    /**
     * listener for scroll detect
     */
    private OnDetectScrollListener _onDetectScrollListener;

    /**
     *
     * @param listener set listener
     */
    public void setOnDetectScrollListener(OnDetectScrollListener listener) {
        _onDetectScrollListener = listener;
    }

    /**
     * Default constructor without listener
     */
    public OnTouchListScrollDetectListener() {
        this(null);
    }

    /**
     * constructor with parameter listener
     *
     * @param onDetectScrollListener listener to notify
     */
    public OnTouchListScrollDetectListener(OnDetectScrollListener onDetectScrollListener) {
        _onDetectScrollListener = onDetectScrollListener;
    }

    /**
     * Always returns false, so the touch is never consumed and the list keeps scrolling normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // filter scroll up and scroll down
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts a fresh history of moves.
            lastY = event.getY();
            downScrolledEventsHappened = new LinkedList<>();
            return false;
        }

        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            return false;
        }

        float dy = event.getY() - lastY;
        lastY = event.getY();
        // A move with no vertical change counts as -1.
        if (dy > 0) {
            downScrolledEventsHappened.add(1);
        } else {
            downScrolledEventsHappened.add(-1);
        }

        // The oldest entry is dropped once a sixth move is added, so the sum always covers the
        // last five moves. From the sixth move on, every move fires a callback. A sum of five ±1
        // values is odd, so it is never 0. For example, four moves with growing y and one other
        // give 3, which calls onUpScrolling.
        if (downScrolledEventsHappened.size() == scrollEventListSize + 1) {
            downScrolledEventsHappened.remove(0);
            int res = 0;
            for (int i = 0; i < downScrolledEventsHappened.size(); i++)
                res += downScrolledEventsHappened.get(i);
            if (res > 0) {
                //scrollup
                if (_onDetectScrollListener != null) {
                    _onDetectScrollListener.onUpScrolling();
                }
                getLogger().debug("Scrolled up");
            } else {
                //scrolldown
                if (_onDetectScrollListener != null) {
                    _onDetectScrollListener.onDownScrolling();
                }
                getLogger().debug("Scrolled down");
            }
        }

        return false;
    }
}
