package pl.torvavik.projects.android.datezone.uncleaned.parsers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.support.annotation.NonNull;
import pl.torvavik.base.common.constrains.attachments.HtmlParserBase;
import pl.torvavik.base.common.collections2.EmojiInfo;
import pl.torvavik.os.client.UserDataProvider;

/**
 * Klasa bazowa do tworzenia parserów elementów html
 */
public abstract class IHtmlParts extends HtmlParserBase  {

    /**
     * What precedes the conversation id in a message link ("…&id=123" gives "123").
     */
    public static final String MESSAGE_ID_URL_PART = "id=";

    /**
     * What separates a profile name from what follows it in a title ("anna •").
     */
    public static final String NAME_SEPARATOR = " ";

    public IHtmlParts(@NonNull String itemHtmlString, int itemNumber) {
        super(itemHtmlString,itemNumber);
    }

    /**
     * zamienia tagi html na emotikony w stringu
     *
     * @param context kontekst
     * @param text    string do parsowania
     * @param size    rozmiar spana emotikony
     */
    @NonNull
    public static CharSequence replaceTagsWithEmojiOrInverse(UserDataProvider user,
                                                             Context context,
                                                             CharSequence text,
                                                             int size,
                                                             boolean inverse,
                                                             boolean withSourceUrl) {
        // Spans are attached to this new SpannableString, not to the text passed in.
        CharSequence replaced = new SpannableString(text);
        Pattern pattern;
        Matcher matcher;
        // Entries are applied in turn; in inverse mode each replaceAll produces a new string, so
        // later entries see the earlier replacements.
        for (Map.Entry<Integer, EmojiInfo> imgurlMaps : getEmoticonReplaceMap().entrySet()) {
            // unicode emotki lub tag jsoup emotki w html
            String key = inverse ? imgurlMaps.getValue().getUnicode() : imgurlMaps.getValue().getJsoupTag();
            // klasa znakow z unicode LUB tag cytowany przez \Q i \E
            key = inverse ? "[" + key + "]" : "\\Q" + key + "\\E";
            // nowy pattern
            pattern = Pattern.compile(key);
            // nowy matcher
            matcher = pattern.matcher(replaced);
            // inverse is fixed for the whole loop, so the SpannableString cast below only ever
            // sees the SpannableString made above, never a string from replaceAll.
            if (inverse) {
                EmojiInfo info = imgurlMaps.getValue();
                String replaceSrcUrl = info.getReplaceSrcUrl();
                String jsoupTag = imgurlMaps.getValue().getJsoupTag();
                // The key drops the first 9 characters and the last one of the jsoup tag; a
                // 20-character tag gives characters 9 to 18.
                String replaceWithKey = jsoupTag.substring(9, jsoupTag.length() - 1);
                if (withSourceUrl) {
                    // Builds an img tag whose src is the source URL followed by that key, with an
                    // empty alt.
                    replaced = matcher.replaceAll("<img src=\"" + replaceSrcUrl + replaceWithKey + "\" alt=\"\" />");
                } else {
                    replaced = matcher.replaceAll(Matcher.quoteReplacement(jsoupTag));
                }
            } else {
                // Every occurrence gets its own ImageSpan; 0x21 is SPAN_EXCLUSIVE_EXCLUSIVE, so
                // text typed at either edge is not covered by the span.
                while (matcher.find()) {
                    // utworz span z ikonką dla kazdego wystapienia
                    ImageSpan span = createSpanFromCahcedDrawable(user,context, imgurlMaps.getValue().getDrawableResId(), size);
                    // zamień tag na span
                    ((SpannableString) replaced).setSpan(span, matcher.start(), matcher.end(), 0x21);
                }
            }
        }
        return replaced;
    }

    @NonNull
    private static ImageSpan createSpan(Context context, int drawableResId, int size) {
        return createSpanFromCahcedDrawable(null,context,drawableResId, size);
    }

    /**
     * tworzy span na podstawie drawable
     *
     * @param context    kontekst
     * @param resourceId id zasobu
     * @param size       rozmiar spana w pikselach
     */
    @NonNull
    private static ImageSpan createSpanFromCahcedDrawable(UserDataProvider user,Context context, int resourceId, int size) {
        Drawable smile = null;
        // With a user, the drawable comes from the avatar's cache; without one, straight from
        // resources.
        if(user != null) {
            smile = user.getAvatar().getCachedDrawableAsBitmap(context, resourceId);
        }
        else {
            Resources res = context.getResources();
            smile= res.getDrawable(resourceId);
        }
        // The span is drawn as a size by size square.
        smile.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(smile, ImageSpan.ALIGN_BASELINE);
        return span;
    }

    /**
     * wrapper metody getReplacedText bez użytkownika
     *
     * @param context   kontekst
     * @param isEmoji   czy emotki
     * @param text      text do parsowania
     * @param textHeigh rozmiar
     * @return CharSequence skonwertowany tekst
     */
    public static CharSequence getReplacedText(Context context, boolean isEmoji,
                                               CharSequence text, int textHeigh) {
        return getReplacedText(null,context,isEmoji,text,textHeigh);
    }

    /**
     * z emotka
     *
     * @param context   kontekst
     * @param isEmoji   czy emoji
     * @param text      tekst
     * @param textHeigh rozmiar
     */
    public static CharSequence getReplacedText(UserDataProvider user,Context context, boolean isEmoji,
                                               CharSequence text, int textHeigh) {
        // Emoji mode attaches image spans; otherwise replaceTagsWithASCII handles the text.
        return isEmoji ? replaceTagsWithEmojiOrInverse(user,context, text, textHeigh,false,false)
                : replaceTagsWithASCII(text);
    }

    /**
     * zamienia tagi z unicode na tagi html bez urlsource
     *
     * @param text tekst
     * @return spannable
     */
    public static CharSequence encodeEmojiTagsToNonURLString(CharSequence text) {
        // Context is null, which is enough here because inverse mode never creates spans.
        return replaceTagsWithEmojiOrInverse(null, text, 0, true,false);
    }

    /**
     * zamienia tagi z unicode na tagi html z urlsource lub bez
     *
     * @param text       text
     * @param sourceOnly czy tylko html src
     * @return spannable
     */
    public static CharSequence encodeEmojiTagsToURLString(CharSequence text, boolean sourceOnly) {
        // sourceOnly becomes withSourceUrl: true gives img tags with the source URL, false gives
        // bare jsoup tags.
        return replaceTagsWithEmojiOrInverse(null, text, 0, true, sourceOnly);
    }

    /**
     * z zamianą emotki
     *
     * @param context   kontekst
     * @param text      tekst
     * @param textHeigh rozmiar
     * @param inverse   czy inverse
     * @return spannable string
     */
    @NonNull
    public static CharSequence replaceTagsWithEmojiOrInverse(Context context, CharSequence text,
                                                             int textHeigh, boolean inverse, boolean withSourceUrl) {
        return replaceTagsWithEmojiOrInverse(null,context,text,textHeigh,inverse,withSourceUrl);
    }


}
