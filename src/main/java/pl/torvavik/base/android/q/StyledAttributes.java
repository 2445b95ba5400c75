/*
 * Reads styled attribute values from a theme one attribute at a time. The constructor first picks
 * a default style resource, then obtains one TypedArray per entry of the styleables array, each
 * holding a single value at index 0. The getters take a position in that styleables array and read
 * value 0 of the matching TypedArray, or return the default when the position is past the end.
 * Call recycle once the values have been read, to release every TypedArray obtained.
 */
package pl.torvavik.base.android.q;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class StyledAttributes {
    private List<TypedArray> typedArrays;

    public StyledAttributes(Resources.Theme theme, int[] styleables) {
        this(theme, null, 0, 0, styleables);
    }

    public StyledAttributes(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes, int[] styleables) {
        // defStyleAttr wins over defStyleRes: when it is non-zero, the style it points to in the
        // theme is used and defStyleRes is ignored; with defStyleAttr 0 and defStyleRes R, R is
        // used.
        int styleRes = defStyleAttr != 0 ? resolveStyleResId(theme, defStyleAttr) : defStyleRes;
        typedArrays = obtainStyledAttributes(theme, attrs, styleRes, styleables);
    }

    private int resolveStyleResId(Resources.Theme theme, int defStyleAttr) {
        TypedArray defaultStyle = theme.obtainStyledAttributes(new int[]{defStyleAttr});
        try {
            // Returns 0, meaning no default style, when the theme does not resolve the attribute
            // to a resource.
            return defaultStyle.getResourceId(0, 0);
        } finally {
            defaultStyle.recycle();
        }
    }

    private List<TypedArray> obtainStyledAttributes(Resources.Theme theme, AttributeSet attrs, int defStyleRes, int[] styleables) {
        List<TypedArray> typedArrays = new ArrayList<>();
        for (int attr : styleables) {
            // defStyleAttr is passed as 0 because it was already resolved into defStyleRes.
            TypedArray typedArray = theme.obtainStyledAttributes(attrs, new int[]{attr}, 0, defStyleRes);
            typedArrays.add(typedArray);
        }
        return typedArrays;
    }

    public void recycle() {
        if (typedArrays != null) {
            for (TypedArray typedArray : typedArrays) {
                typedArray.recycle();
            }
        }
    }

    public Drawable getDrawable(int index) {
        // index is a position in styleables, not an attribute id: with styleables {a, b},
        // getDrawable(1) reads b and getDrawable(2) returns null.
        return typedArrays != null && typedArrays.size() > index ? typedArrays.get(index).getDrawable(0) : null;
    }

    public float getDimension(int index, float defValue) {
        return typedArrays != null && typedArrays.size() > index ? typedArrays.get(index).getDimension(0, defValue) : defValue;
    }

    public boolean getBoolean(int index, boolean defValue) {
        return typedArrays != null && typedArrays.size() > index ? typedArrays.get(index).getBoolean(0, defValue) : defValue;
    }

    public int getColorInt(int index, int defValue)
    {
        return typedArrays != null && typedArrays.size() > index ? typedArrays.get(index).getColor(0, defValue) : defValue;
    }

    public int getResIdFromAttribute(Context context, int attr) {
        TypedValue typedvalueattr = new TypedValue();
        // A new TypedValue has resourceId 0, so 0 is returned when attr is 0.
        if (attr != 0) {
            context.getTheme().resolveAttribute(attr, typedvalueattr, true);
        }
        return typedvalueattr.resourceId;
    }
}
