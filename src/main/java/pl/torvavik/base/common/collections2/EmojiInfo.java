/*
 * Holds the data for one emoji. Its unicode text, tag string, ASCII form and Android resource id
 * are fixed at construction. A replacement source URL is the only value that can change, and it is
 * set afterwards through its setter.
 */
package pl.torvavik.base.common.collections2;

import android.support.annotation.AnyRes;

/**
 * EmojiInfo
 * Class that describes an Emoji
 */

public class EmojiInfo {

    public String getJsoupTag() {return jSoupTag;}
    public int getDrawableResId() {return drawableResId;}
    public String getASCIIRepresentation() {return asciiRepresentation;}
    public String getUnicode() {return unicode;}

    /**
     * This is the only non-final field; it stays null until setEmojiReplaceScrUrl is called, so
     * getReplaceSrcUrl can return null.
     */
    private String replaceSrcUrl;

    private final String unicode;
    private final String jSoupTag;

    private final String asciiRepresentation;
    private final int drawableResId;

    public EmojiInfo(String unicode, String jsoupTag, String asciiRepresentation, @AnyRes int drawableResId) {
        this.unicode = unicode;
        this.jSoupTag = jsoupTag;
        this.asciiRepresentation = asciiRepresentation;
        this.drawableResId = drawableResId;
    }

    public String getReplaceSrcUrl() {
        return replaceSrcUrl;
    }

    public void setEmojiReplaceScrUrl(String emojiReplaceScrUrl) {
        this.replaceSrcUrl = emojiReplaceScrUrl;
    }
}
