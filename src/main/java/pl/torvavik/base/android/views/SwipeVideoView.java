package pl.torvavik.base.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

import pl.torvavik.base.android.views.runnables.Fling2Swipe;

/**
 * The gallery's video player: a video view that reports flings on it as swipes.
 */
public class SwipeVideoView extends VideoView {

    private final Fling2Swipe _fling2Swipe;
    private final GestureDetector _gestureDetector;

    public SwipeVideoView(Context context) {
        this(context, null);
    }

    public SwipeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _fling2Swipe = new Fling2Swipe(this);
        _gestureDetector = new GestureDetector(context, _fling2Swipe);
    }

    public void setOnSwipeListener(Fling2Swipe.IOnViewSwipeListener listener) {
        _fling2Swipe.setOnViewSwipeListener(listener);
    }

    /**
     * Stops playback and drops the video, so the next item starts from nothing.
     */
    public void reset() {
        stopPlayback();
        setVideoURI(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean swiped = _gestureDetector.onTouchEvent(ev);
        // the video view still shows its media controller on a tap
        return super.onTouchEvent(ev) || swiped;
    }
}
