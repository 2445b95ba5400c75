/*
 * Shows a text in a text view with every occurrence of a part coloured, text and background
 * together, through spans on a spannable string.
 */
package pl.torvavik.base.android.utils.text;

import android.support.annotation.ColorInt;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Text with a highlighted part.
 */
public class UtilsSpan {

    /**
     * Shows the full text with every occurrence of part in the given text and background colours.
     */
    public static void setSpan(TextView textView, String fullText, String part, @ColorInt int textColor, @ColorInt int backgroundColor) {
        SpannableString spannable = new SpannableString(fullText);
        // An empty part would match at the same index forever, so empty or null leaves the text
        // plain.
        if (part != null && !part.isEmpty()) {
            int start = fullText.indexOf(part);
            while (start >= 0) {
                int end = start + part.length();
                spannable.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching from the match's end skips overlaps: "aaa" with "aa" colours only 0 to
                // 2.
                start = fullText.indexOf(part, end);
            }
        }
        textView.setText(spannable);
    }
}
