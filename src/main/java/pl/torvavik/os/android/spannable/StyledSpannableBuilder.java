package pl.torvavik.os.android.spannable;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * A SpannableStringBuilder that appends a run of text with a set of character styles over it.
 */
public class StyledSpannableBuilder extends SpannableStringBuilder {

    /**
     * Appends text and spans every style over just that text. Each style object can cover one run
     * only, so a new array is needed for every call.
     */
    public StyledSpannableBuilder appendWithStyle(CharacterStyle[] styles, String text) {
        int start = length();
        append(text);
        int end = length();
        if (styles != null) {
            for (CharacterStyle style : styles) {
                setSpan(style, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }
}
