package pl.torvavik.base.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose height follows its width (or its width its height) when the aspect ratio
 * is enabled: it is then square.
 */
public class AspectRatioImageView extends ImageView {

    /**
     * The width is measured, the height follows.
     */
    public static final int MEASUREMENT_WIDTH = 0;
    /**
     * The height is measured, the width follows.
     */
    public static final int MEASUREMENT_HEIGHT = 1;

    /**
     * height / width: a square
     */
    private final float _aspectRatio = 1f;
    private boolean _aspectRatioEnabled;
    private int _dominantMeasurement = MEASUREMENT_WIDTH;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (_aspectRatioEnabled) {
            int width;
            int height;
            if (_dominantMeasurement == MEASUREMENT_HEIGHT) {
                height = getMeasuredHeight();
                width = Math.round(height / _aspectRatio);
            } else {
                width = getMeasuredWidth();
                height = Math.round(width * _aspectRatio);
            }
            setMeasuredDimension(width, height);
        }
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        _aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    /**
     * @param dominantMeasurement {@link #MEASUREMENT_WIDTH} or {@link #MEASUREMENT_HEIGHT}
     */
    public void setDominantMeasurement(int dominantMeasurement) {
        if (dominantMeasurement != MEASUREMENT_WIDTH && dominantMeasurement != MEASUREMENT_HEIGHT) {
            throw new IllegalArgumentException("Invalid measurement type.");
        }
        _dominantMeasurement = dominantMeasurement;
        requestLayout();
    }
}
