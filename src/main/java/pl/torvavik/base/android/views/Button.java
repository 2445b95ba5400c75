/*
 * A TextView that styles itself from ten theme attributes at construction and can push a stored
 * uniform margin into its layout params. init reads the attributes by index: style_enabled turns
 * on background, text color and minimum size, while apply_margin and apply_padding also switch on
 * margin and horizontal padding by themselves. The margin is only stored in fields during init. It
 * reaches the layout when setLayoutParams is called, and only while applyMargin is true.
 * applyTheme can later replace the background and text color from a DrawableBuilder.
 */
package pl.torvavik.base.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.torvavik.base.android.q.StyledAttributes;
import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.DrawableBuilder;

public class Button extends TextView
{
    /**
     * Decides whether setLayoutParams copies the stored margins into the params it receives. It is
     * set from apply_margin in init, and changing it has no effect until setLayoutParams is called
     * again.
     */
    private boolean _applyMargin = false;

    public void setApplyMargin(boolean applyMargin)
    {
        this._applyMargin = applyMargin;
    }
    public boolean applyMargin()
    {
        return this._applyMargin;
    }
    public Button(Context context) {
        this(context, null);
    }
    public Button(Context context, AttributeSet attrs) {
        // Uses the library's buttonStyle theme attribute as the default style attribute.
        this(context, attrs, R.attr.buttonStyle);
    }
    public Button(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The fixed ButtonStyle resource goes to init only, while the four-argument constructor
        // passes the caller's style resource to both super and init.
        int defStyleRes = R.style.ButtonStyle;
        /* init values */
        init(context, attrs, defStyle, defStyleRes);
    }


    @TargetApi(21)
    @RequiresApi(api = 21)
    public Button(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressWarnings("ConstantConditions")
    private void init(Context context, AttributeSet attrs, int defStyle,int defStyleRes)
    {
        // The position in this array is the index used by every typedFixedArray read below (0
        // textColor through 9 apply_margin), so reordering it means updating all of those indices.
        int[] source = {R.attr.textColor,
                R.attr.style_enabled,
                R.attr.minWidth,
                R.attr.minHeight,
                R.attr.layout_margin,
                R.attr.background,
                R.attr.paddingStart,
                R.attr.paddingEnd,
                R.attr.apply_padding,
                R.attr.apply_margin
        };
        Resources.Theme theme = context.getTheme();
        StyledAttributes typedFixedArray = new StyledAttributes(theme,attrs,defStyle, defStyleRes,source);
        // The finally block recycles the attribute array even if a read throws.
        try {
            boolean applyMargin = typedFixedArray.getBoolean(9,false);
            this.setApplyMargin(applyMargin);

            boolean styleEnabled = typedFixedArray.getBoolean(1, false);
            // Without style_enabled, the background, text color and minimum sizes set by the
            // superclass constructor are left unchanged.
            if (styleEnabled)
            {
                Drawable mDrawable = typedFixedArray.getDrawable(5);
                this.setBackground(mDrawable);

                int textColor = typedFixedArray.getColorInt(0, R.color.white);
                this.setTextColor(textColor);
                // The fallbacks 50 and 15 apply when the attribute is absent. The float is
                // truncated by the cast, so 15.7 becomes 15.
                float minWidth = typedFixedArray.getDimension(2, 50);
                this.setMinWidth((int) minWidth);
                float minHeight = typedFixedArray.getDimension(3, 15);
                this.setMinHeight((int) minHeight);
            }

            // The margin is stored here whenever styling is enabled, but applyLayoutParams pushes
            // it into layout params only when apply_margin was true.
            if(styleEnabled || applyMargin)
            {
                // A single layout_margin value is used for all four sides.
                final int margin = (int) typedFixedArray.getDimension(4, 0);
                this.setMarginStart(margin);
                this.setMarginEnd(margin);

                this.setMarginTop(margin);
                this.setMarginBottom(margin);
            }
            boolean applyPadding = typedFixedArray.getBoolean(8,false);
            if(styleEnabled || applyPadding)
            {
                float paddingStart = typedFixedArray.getDimension(6, 0);
                float paddingEnd = typedFixedArray.getDimension(7, 0);
                // Top and bottom padding are forced to 0, replacing any vertical padding set
                // earlier.
                this.setPadding((int) paddingStart, 0, (int) paddingEnd, 0);
            }
        }finally {
            typedFixedArray.recycle();
        }
    }



    @SuppressWarnings("ConstantConditions")
    private void applyMargins(ViewGroup.LayoutParams view,int start, int top, int end, int bottom)
    {
        // Only MarginLayoutParams can hold margins, so null or other params types are left
        // untouched. The start and end values go into the left and right slots of setMargins.
        if(view != null && ViewGroup.MarginLayoutParams.class.isAssignableFrom(view.getClass()))
        {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view;
            lp.setMargins(start, top, end, bottom);
        }

    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    /**
     * apply external drawable to button
     * @param iExtDrawable instance of drawable
     * @param asCopy if should be copy instead of object
     */
    public void applyTheme(DrawableBuilder iExtDrawable,boolean asCopy)
    {
        if(iExtDrawable != null) {
            // When asCopy is true, the drawable and text color come from the builder that asCopy
            // returns for this view's context, not from the given instance.
            DrawableBuilder iApplyTheme = asCopy ? iExtDrawable.asCopy(this.getContext()) : iExtDrawable;
            Drawable drawable = iApplyTheme.getDrawable();
            this.setBackground(drawable);
            int textColor = iApplyTheme.getTextColor();
            this.setTextColor(textColor);
        }
    }

    /**
     * Applies the builder directly, without asking it for a copy.
     */
    public void applyTheme(DrawableBuilder iExtDrawable)
    {
        this.applyTheme(iExtDrawable,false);
    }

    /**
     * Invalidates the background only when it is a LayerDrawable and leaves other backgrounds
     * alone.
     */
    private void invalidateLayerDrawable()
    {
        Drawable drawable = getBackground();
        if(drawable instanceof LayerDrawable) {
            LayerDrawable lDrawable = (LayerDrawable) drawable;
            lDrawable.invalidateSelf();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The margins are written into params before super stores them, so the params the view
        // keeps already carry the margins.
        this.applyLayoutParams(params);
        super.setLayoutParams(params);
    }

    @SuppressWarnings("ConstantConditions")
    private void applyLayoutParams(ViewGroup.LayoutParams params)
    {
        if(applyMargin())
        {
            this.applyMargins(params,
                     this.getMarginStart(),
                     this.getMarginTop(),
                     this.getMarginEnd(),
                     this.getMarginBottom());
        }

    }

    /**
     * Pixel margins from init or the setters, read only by applyLayoutParams. Changing them after
     * setLayoutParams does not affect the layout until setLayoutParams is called again.
     */
    private int _marginStart, _marginEnd,_marginTop,_marginBottom;

    public int getMarginStart(){return _marginStart;}
    public int getMarginEnd(){return _marginEnd;}
    public void setMarginStart(int margin){this._marginStart = margin;}
    public void setMarginEnd(int margin){this._marginEnd = margin;}

    public int getMarginTop(){return _marginTop;}
    public int getMarginBottom(){return _marginBottom;}
    public void setMarginTop(int margin){this._marginTop = margin;}
    public void setMarginBottom(int margin){this._marginBottom = margin;}
}
