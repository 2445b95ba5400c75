/*
 * Builds a styled text run in which the given code text is drawn smaller or larger, coloured and
 * raised as a superscript, using StyledSpannableBuilder.
 */
package pl.torvavik.base.android.utils.text;

import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import pl.torvavik.os.android.spannable.StyledSpannableBuilder;

public class UtilsText {

    public static StyledSpannableBuilder getStyledSpannableStringBuilder(
            String textCode,
            int codeColor,
            float textHeightMultiplier) {
        // All three spans go to one appendWithStyle call, so they cover the same text. For
        // example, a multiplier of 0.5f gives half-size, raised text.
        StyledSpannableBuilder styledSpannableBuilder = new StyledSpannableBuilder()
                .appendWithStyle(new CharacterStyle[]{
                        new RelativeSizeSpan(textHeightMultiplier),
                        new ForegroundColorSpan(codeColor),
                        new SuperscriptSpan()
                }, textCode);
        return styledSpannableBuilder;
    }
}
