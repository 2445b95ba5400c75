/*
 * An image view that takes exactly the size its parent imposes and collapses to zero size in every
 * other case. It also offers a helper that builds a uniform scale matrix mapping one width onto
 * another.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.ImageViewScaleTypeTopCrop;

public class FitImageView extends ImageViewScaleTypeTopCrop {
    private static Logger getLogger(){
        return RootLogger.get().getRootLogger();
    }
    public FitImageView(Context context) {
        this(context, null);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales both axes by dWidth / iWidth in float math: an image 200 wide fitted to 400 gives a
     * factor of 2.0. An iWidth of 0 yields an infinite or NaN factor instead of an exception,
     * because the division is in float.
     */
    public Matrix getScaleWidthMatrix(int iWidth, int dWidth )
    {
        Matrix m = new Matrix();
        final float scale = (float)dWidth / iWidth;
        m.setScale(scale,scale);
        return m;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no drawable, or when either spec is AT_MOST or UNSPECIFIED, the view measures 0 by
        // 0 and takes no space.
        if (getDrawable() == null ||  heightMeasureMode != MeasureSpec.EXACTLY || widthMeasureMode != MeasureSpec.EXACTLY) {
            // If we don't have a drawable or the measure specs are not exact, then there's nothing to scale.
            setMeasuredDimension(0,0);
            return;
        }
        // With a drawable and exact specs, the view takes the exact sizes given by the
        // measure specs.
        final ViewParent parent = getParent();
        // Both branches end up with the spec sizes: exact specs of 1080 and 600 measure the view
        // at 1080 by 600.
        if (parent != null && View.class.isAssignableFrom(parent.getClass())) {
            final View parentView = (View) parent;
            final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(parentWidth,parentHeight);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

    }

    private boolean sizesAreSet(){
        return _lastWidth != 0 && _lastHeight != 0;
    }

    private boolean isNewSize(final int width, final int height){
        return  !(width == _lastWidth && height == _lastWidth);
    }

    private boolean isMeasured(final int width, final int height){
        return !isNewSize(width,height) && sizesAreSet();
    }

    private int _lastWidth;
    private int _lastHeight;
}
