/*
 * Removes emoji from message content in two ways. replaceImg swaps each element matching an
 * emoticon selector for a text node. EmojiFilter, an Android InputFilter, rejects typed input that
 * contains any emoji pattern match.
 */
package pl.torvavik.projects.android.datezone.parsers;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Map;
import java.util.regex.Matcher;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.collections2.EmojiInfo;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

/**
 * Class EmojiParser.
 */
public class EmojiParser {


    /**
     * Instantiates a new EmojiParser
     */
    public EmojiParser() {

    }


    public Element replaceImg(Element message_text_div) {

        // Every entry in the shared replacement map is applied in turn. The inserted text node
        // holds the same getJsoupTag string that is used as the selector.
        for (java.util.Map.Entry<Integer, EmojiInfo> entry : IHtmlParts.getEmoticonReplaceMap().entrySet()) {
            Elements emojies = message_text_div != null ?
                    message_text_div.select(entry.getValue().getJsoupTag()) : new Elements();
            for (Element emoji : emojies) {
                /*robienie textNode */
                TextNode text = new TextNode(entry.getValue().getJsoupTag());
                emoji.replaceWith(text);
            }
        }
        return message_text_div;
    }

    public static class EmojiFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = IHtmlParts.getEMOJI_PATTERN().matcher(source);
            // The pattern is run over the whole source, not just start to end. One match empties
            // the entire inserted chunk.
            if (emojiMatcher.find()) { // found an emoji, discard it
                return IHtmlParts.P_EMPTY;
            }
            // Returning the source keeps the input as typed.
            return source;
        }
    }
}
