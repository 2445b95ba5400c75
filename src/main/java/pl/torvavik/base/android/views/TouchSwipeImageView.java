package pl.torvavik.base.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import pl.torvavik.base.android.views.runnables.Fling2Swipe;

/**
 * The gallery's image view: reports flings on it as swipes. With forced height it is as high as
 * its image at the measured width (the image's aspect ratio kept).
 */
public class TouchSwipeImageView extends ImageView {

    private final Fling2Swipe _fling2Swipe;
    private final GestureDetector _gestureDetector;
    private boolean _forceHeight;

    public TouchSwipeImageView(Context context) {
        this(context, null);
    }

    public TouchSwipeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _fling2Swipe = new Fling2Swipe(this);
        _gestureDetector = new GestureDetector(context, _fling2Swipe);
    }

    public void setOnViewSwipeListener(Fling2Swipe.IOnViewSwipeListener listener) {
        _fling2Swipe.setOnViewSwipeListener(listener);
    }

    public void setForceHeight(boolean forceHeight) {
        if (_forceHeight != forceHeight) {
            _forceHeight = forceHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (_forceHeight && drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = getMeasuredWidth();
            int height = Math.round(width * (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // takes the whole gesture, so a fling on the image is seen
        return _gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
