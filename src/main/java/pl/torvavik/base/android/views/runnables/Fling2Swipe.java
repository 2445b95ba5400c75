package pl.torvavik.base.android.views.runnables;

import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;

/**
 * Turns a fling on a view into a swipe in one of four directions, the codes of
 * {@link OnSwipeTouchListener} (left 4, right 6, up 8, down 2), and reports it to the view's swipe
 * listener. The axis with the larger movement decides; distance and speed on it must both pass
 * 100.
 */
public class Fling2Swipe extends GestureDetector.SimpleOnGestureListener {

    /**
     * Hears of swipes on a view.
     */
    public interface IOnViewSwipeListener {
        /**
         * @param view      the swiped view
         * @param direction {@link OnSwipeTouchListener#SWIPE_LEFT}, SWIPE_RIGHT, SWIPE_UP or
         *                  SWIPE_DOWN
         * @return true if the swipe was handled
         */
        boolean onSwipe(View view, int direction);
    }

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @NonNull
    private final View _view;
    private IOnViewSwipeListener _listener;

    public Fling2Swipe(@NonNull View view) {
        _view = view;
    }

    public void setOnViewSwipeListener(IOnViewSwipeListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // the rest of the gesture reaches the detector only if the down is taken
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        int direction = 0;
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        if (Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                direction = diffX > 0 ? OnSwipeTouchListener.SWIPE_RIGHT : OnSwipeTouchListener.SWIPE_LEFT;
            }
        } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
            direction = diffY > 0 ? OnSwipeTouchListener.SWIPE_DOWN : OnSwipeTouchListener.SWIPE_UP;
        }
        return direction != 0 && _listener != null && _listener.onSwipe(_view, direction);
    }
}
