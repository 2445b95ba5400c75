/*
 * Builds Comment objects from a jsoup page. getComments uses the comments kind to choose which
 * list items count as comments. It reads each item's name, avatar, text, date and online circle
 * into an immutable Comment, keeping the order in which the page lists them.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.Serializable;
import java.util.ArrayList;

import pl.torvavik.base.common.constrains.attachments.HtmlParserBase;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;

/**
 * A comment to a picture or film: who wrote it (name, avatar, online state), when and its text.
 */
public class Comment implements Serializable {

    /**
     * Comments on the user's own album page.
     */
    public static final String COMMENTS_BASE = "comments.class.base";
    /**
     * Comments on another user's picture or film.
     */
    public static final String COMMENTS_OTHER = "comments.class.other";

    private final String _userName;
    private final String _avatarLink;
    private final String _text;
    private final String _seenDate;
    /**
     * Holds one of the ProfileData.OnlineState values that getComments derives from the online
     * circle.
     */
    private final int _onlineFlag;

    public Comment(String userName, String avatarLink, String text, String seenDate, int onlineFlag) {
        _userName = userName;
        _avatarLink = avatarLink;
        _text = text;
        _seenDate = seenDate;
        _onlineFlag = onlineFlag;
    }

    /**
     * The comments listed on the page, newest first as the page lists them.
     *
     * @param commentsKind COMMENTS_BASE or COMMENTS_OTHER, where the comments are listed
     */
    public static ArrayList<Comment> getComments(Context context, Document document, String commentsKind) {
        // A null document gives an empty list rather than null, so callers can always iterate the
        // result.
        ArrayList<Comment> comments = new ArrayList<>();
        if (document == null) {
            return comments;
        }
        // Only COMMENTS_BASE selects "div.komentarze li.media"; any other kind, null included,
        // falls back to the list selector for other users' media.
        Elements rows = document.select(getCommentsSelector(commentsKind));
        // A single parser is shared by all rows and turns each comment paragraph into its message
        // text.
        MessagesParser textParser = new MessagesParser();
        for (Element row : rows) {
            Element nameLink = row.select(".media-heading a, .media-heading").first();
            // With no heading in the row, the name is an empty string rather than null.
            String userName = nameLink != null ? nameLink.text().trim() : "";
            // attr on Elements gives the src of the first matched img that has one, or an empty
            // string when none does.
            String avatar = row.select("img").attr("src");
            Element textElement = row.select(".media-body p").first();
            // A row without a paragraph in its media body gets empty text.
            String text = textElement != null ? textParser.getMessageText(textElement) : "";
            // Text of every matching date or small element, joined by spaces, or empty when none
            // match.
            String date = row.select(".date, small").text();
            Elements onlineCircle = row.select(HtmlParserBase.SPAN_ONLINE_CIRCLE);
            // No circle gives NEUTRAL. A circle whose elements include the "online" class gives
            // ONLINE. Any other circle gives RED_NEGATIVE.
            int online = onlineCircle.isEmpty() ? ProfileData.OnlineState.NEUTRAL
                    : onlineCircle.hasClass("online") ? ProfileData.OnlineState.ONLINE
                    : ProfileData.OnlineState.RED_NEGATIVE;
            comments.add(new Comment(userName, avatar, text, date, online));
        }
        return comments;
    }

    private static String getCommentsSelector(String commentsKind) {
        return COMMENTS_BASE.equals(commentsKind) ? "div.komentarze li.media" : "ul.media-list li.media";
    }

    public String getUserName() {
        return _userName;
    }

    public String getAvatarLink() {
        return _avatarLink;
    }

    public String getText() {
        return _text;
    }

    public String getSeenDate() {
        return _seenDate;
    }

    public int getOnlineFlag() {
        return _onlineFlag;
    }
}
