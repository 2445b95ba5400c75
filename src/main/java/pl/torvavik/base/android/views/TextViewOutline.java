package pl.torvavik.base.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose letters have an outline (drawn under the text), e.g. a name readable over a
 * photo.
 */
public class TextViewOutline extends TextView {

    private int _outlineColor;
    private int _outlineSize;
    private boolean _drawingOutline;

    public TextViewOutline(Context context) {
        super(context);
    }

    public TextViewOutline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param colorResId the outline's colour resource
     */
    public void setOutlineColor(@ColorRes int colorResId) {
        _outlineColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    /**
     * @param outlineSize outline width in pixels; 0 draws none
     */
    public void setOutlineSize(int outlineSize) {
        _outlineSize = outlineSize;
        invalidate();
    }

    @Override
    public void invalidate() {
        // colour changes while the outline is drawn must not start another draw
        if (!_drawingOutline) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_outlineSize > 0) {
            ColorStateList textColors = getTextColors();
            Paint paint = getPaint();
            _drawingOutline = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(_outlineSize);
            setTextColor(_outlineColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            _drawingOutline = false;
        }
        super.onDraw(canvas);
    }
}
