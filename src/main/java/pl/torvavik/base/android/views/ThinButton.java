/*
 * Button that can be made thin and kept from stretching in width. init reads the ThinButton
 * attributes, sets equal margins when style_enabled is true, and, when isThinEnabled is true,
 * stores a height of 6.2 mm converted to pixels. onMeasure then forces that height exactly, and
 * setLayoutParams rewrites the width to WRAP_CONTENT whenever _disallowWrap is set. The
 * constructors chain down to a three- or four-argument form that calls init.
 */
package pl.torvavik.base.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.math.AndroidConversions;
import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.DrawableBuilder;

public class ThinButton extends Button implements ExtendedDialog.IOnShowListener {

    /**
     * Initial value only; init overwrites _disallowWrap with the attribute, whose default is
     * false.
     */
    private static final boolean DISALLOW_WRAP_DEFAULTS = true;

    private boolean _isThinEnabled;
    private boolean _disallowWrap = DISALLOW_WRAP_DEFAULTS;
    /**
     * Set only in thin mode; onMeasure reads it only when _isThinEnabled is true.
     */
    private int _newHeight;

    public ThinButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init reads only attrs; the style arguments passed to it are not used there.
        init(context, attrs, defStyle, R.style.ButtonStyle_Thin);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThinButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public ThinButton(Context context, DrawableBuilder iExtDrawable) {
        this(context);
        // The theme is applied after construction through this(context) has finished.
        applyTheme(iExtDrawable);
    }

    public ThinButton(Context context) {
        // The cast picks the AttributeSet overload, since a bare null would also match the
        // DrawableBuilder one.
        this(context, (AttributeSet) null);
    }

    public ThinButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyleThin);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleResId) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThinButton);
        try {
            boolean isStyleeEnabled = ta.getBoolean(R.styleable.ThinButton_style_enabled, false);
            boolean applyMargins = ta.getBoolean(R.styleable.ThinButton_apply_margin, false);
            setApplyMargin(applyMargins);
            if (isStyleeEnabled) {
                int layout_margin = (int) ta.getDimension(R.styleable.ThinButton_layout_margin, 0);
                setMarginStart(layout_margin);
                setMarginEnd(layout_margin);
                setMarginTop(layout_margin);
                setMarginBottom(layout_margin);
            }
            _isThinEnabled = ta.getBoolean(R.styleable.ThinButton_isThinEnabled, false);
            // The attribute default, false, overrides DISALLOW_WRAP_DEFAULTS for every view built
            // through init.
            _disallowWrap = ta.getBoolean(R.styleable.ThinButton_disallowWrap, false);
            if (_isThinEnabled) {
                float px = AndroidConversions.mm2px(context, 6.2f);
                _newHeight = (int) px;
                setMaxHeight(_newHeight);

            }
        } finally {
            ta.recycle();
        }
    }

    @Override
    public void isShowing() {

    }

    public void disallowWrap() {
        _disallowWrap = true;
        // Re-applying the current params makes the WRAP_CONTENT width take effect at once; if
        // there are no params yet, nothing changes.
        setLayoutParams(getLayoutParams());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Null params are ignored entirely rather than passed to super.
        if (params != null) {
            if (_disallowWrap) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            super.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY spec measures the button at _newHeight whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, _isThinEnabled ? View.MeasureSpec.makeMeasureSpec(_newHeight, View.MeasureSpec.EXACTLY) : heightMeasureSpec);
    }
}
