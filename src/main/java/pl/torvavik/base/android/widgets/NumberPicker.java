package pl.torvavik.base.android.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.settings.AppConfig;

/**
 * The platform number picker, themed from the app settings and with a text colour that can be
 * set on every Android version.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the values in the theme's colour for text on the app background; null settings change
     * nothing.
     */
    public void setSettings(AppConfig settings) {
        if (settings != null) {
            setTextColor(settings.getBackgroundTextColor());
        }
    }

    /**
     * Colour of the values: of the edited value and of the values on the wheel.
     */
    @Override
    public void setTextColor(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setTextColor(color);
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof EditText) {
                    ((EditText) child).setTextColor(color);
                }
            }
            // before Android 10 the wheel's paint is reachable only as a field
            Paint wheelPaint = ReflectionsBase.get(this, "mSelectorWheelPaint");
            if (wheelPaint != null) {
                wheelPaint.setColor(color);
            }
            invalidate();
        }
    }
}
