/*
 * Turns a jsoup Document of one conversation page into a list of IMessage objects.
 * getMessageListFromDocument finds the messages table and its rows, then reads three page-level
 * values: the other participant's login and avatar, and the logged-in user's avatar. For each
 * message row it uses those values to work out sender, recipient and both avatars, and
 * appendMessageFromColumn adds the text, read status and optional attachment. When a required page
 * element is missing, or a row has too few cells, the whole parse stops and logMissingElement
 * returns null instead of a list.
 */
package pl.torvavik.projects.android.datezone.parsers;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.attachments.HtmlParserBase;
import pl.torvavik.base.common.log.LogDumper;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.datezone.dao.Attachment;
import pl.torvavik.projects.android.datezone.dao.IMessage;

public class MessagesParser {
    /**
     * A message row is read by position: cell 0 holds the sender's avatar and profile link, cell 1
     * the message paragraphs and cell 2 the date text.
     */
    private static final int MIN_CONVERSATION_ROW_TD_SIZE = 3;

    /**
     * Looks up the root logger on every call rather than caching it in a field.
     */
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger(); }

    @NonNull
    public List<? extends IMessage> getMessageListFromDocument(Class<? extends IMessage> forClass, long user_id, String user_login,
                                                               String conversation_id, Document document) throws NoSuchElementException {
        getLogger().info("Parsing from JSoup CV id: {}",conversation_id);
        List<IMessage> messageList = new ArrayList<>();
        Elements messages_table = null;
        if (document!=null) {
            messages_table = document.
                    select("table#tabela_wiadomosci");
        }
        // A null document leaves messages_table null, so it falls through to the missing-table
        // branch and the method returns null.
        if (messages_table != null && !messages_table.isEmpty()) {
            Elements messageTRs = messages_table
                    .select(HtmlParserBase.MESSAGE_TABLE_TBODY_TR);
            if (messageTRs != null && !messageTRs.isEmpty()) {
                String writing_with_login = getWritingWithLogin(document);
                if(writing_with_login==null) {
                    return logMissingElement("writing_with_login element",conversation_id);
                }
                String writing_with_avatar_link = getWritingWithAvatar(document);
                if(writing_with_avatar_link==null) {
                    return logMissingElement("writing_with_avatar_link element", conversation_id);
                }
                String user_login_avatar_link = getUserLoginAvatar(document);
                if(user_login_avatar_link!=null) {
                    for (Element message_tr : messageTRs) {
                        // skip the row holding the link that loads older messages
                        if(message_tr.getElementsByAttributeValueContaining("id", "load_old_messages").size()>0) {
                            continue;
                        }
                        Elements message_tr_tds = message_tr.select("td");
                        // One short row aborts the whole conversation and returns null, discarding
                        // messages already parsed from earlier rows.
                        if(message_tr_tds==null || message_tr_tds.size()<MIN_CONVERSATION_ROW_TD_SIZE) {
                            return logMissingElement(" tr-tds count in message row",conversation_id);
                        }
                            try {
                                // The message class is created reflectively, so it needs an
                                // accessible no-argument constructor. Any exception thrown while
                                // building the row is caught below, so that row is skipped and
                                // parsing continues.
                                IMessage message = forClass.newInstance();
                                Element avatar_column_element = message_tr_tds.get(0);
                                Element message_column_element = message_tr_tds.get(1);
                                Element received_date_column_element = message_tr_tds.get(2);
                                String from_login = getLoginByAHrefLastPart(avatar_column_element);
                                String to_login = getLoginTo(writing_with_login, from_login,user_login);
                                String from_avatar_link = getAvatarLinkFrom(avatar_column_element);
                                // If the avatar cell has no img, from_avatar_link is null and this
                                // call throws. The exception lands in the catch below, so the row
                                // is dropped.
                                String to_avatar_link = getAvatarLinkTo(writing_with_avatar_link,from_avatar_link,user_login_avatar_link);
                                String message_date = received_date_column_element.text();

                                message.setFromLogin(from_login);
                                message.setToLogin(to_login);
                                message.storeDateForDb(message_date);
                                message.setUserId(user_id);
                                message.setConversationId(conversation_id);
                                message.setFromAvatarLink(from_avatar_link);
                                message.setToAvatarLink(to_avatar_link);
                                appendMessageFromColumn(message, message_column_element);
                                messageList.add(message);
                            } catch (Exception e) {
                                getLogger().error("Error. Cant build message id: {} from document {}",conversation_id, e.getMessage());
                                LogDumper.get().dumpTrace(Arrays.toString(e.getStackTrace()));
                            }

                    }
                } else {
                    return logMissingElement(" user_login_avatar_link element", conversation_id);
                }
            } else {
                return logMissingElement(HtmlParserBase.MESSAGE_TABLE_TBODY_TR, conversation_id);
            }
        } else {
            return logMissingElement("table#tabela_wiadomosci", conversation_id);
        }
        return messageList;
    }

    /**
     * Always returns null, so callers can log and return in one statement.
     */
    private List<? extends IMessage> logMissingElement(String elementName, String conversation_id) {
        getLogger().error("Cant locate element {} while parsing message id {} " ,elementName,conversation_id);
        return null;
    }

    /**
     * Elements.attr yields the src of the first matched image that has one. The method returns
     * null only when the box or the image is absent.
     */
    private String getUserLoginAvatar(Document document) {
        String avatarLink = null;
        Elements write_msg_box = document.select("div.v-offset-xl.text-center.hidden-xs-down");
        Elements userNameAvatar = null;
        if(!write_msg_box.isEmpty()) {
            userNameAvatar = write_msg_box.select("img.img-rounded.avatar-sm");
        }
        if(userNameAvatar!=null && !userNameAvatar.isEmpty()) {
           avatarLink = userNameAvatar.attr("src");
        }
        return avatarLink;
    }

    private String getWritingWithLogin(Document document) {
        Elements writing_with_element = document
                .select(".v-offset-lg.text-center");
        // When the header element is absent this yields ByteSymbols.EMPTY, not null. Only the
        // first matching header is used for the login.
        return writing_with_element.isEmpty() ? ByteSymbols.EMPTY : getLoginByAHrefLastPart(writing_with_element.first());
    }

    private String getWritingWithAvatar(Document document) {
        Elements writing_with_element = document.select(".v-offset-lg.text-center");
        // Returns null only when no header element exists. If the header has no image, jsoup's
        // attr gives an empty string instead.
        return writing_with_element.isEmpty() ? null : writing_with_element.select("img").attr("src");
    }


    /**
     * A sender other than the conversation partner must be the user, so the partner is the
     * recipient. Otherwise the user is. Example: partner "anna", sender "anna" gives user_login,
     * while sender "bob" gives "anna".
     */
    private String getLoginTo(String writing_with_login, String from_login, String user_login) {
        return !from_login.equals(writing_with_login) ? writing_with_login : user_login;
    }

    /**
     * Works the other way round from getLoginTo by comparing against the user's own avatar. A
     * sender avatar different from the user's means the user received the message, so the user's
     * avatar is returned.
     */
    private String getAvatarLinkTo(String writing_with_avatar_link, String from_avatar_link, String user_login_avatar_link) {
        return !from_avatar_link.equals(user_login_avatar_link) ? user_login_avatar_link : writing_with_avatar_link;
    }

    /**
     * Takes the href of the first link in the element and keeps its last path segment after '/'.
     * That segment is used as the login.
     */
    private String getLoginByAHrefLastPart(Element element) {
        String lastPathNonDelimiter = UtilsManipulation.getLastPathNonDelimiter(element
                .select("a").attr("href"), '/');
        return lastPathNonDelimiter;
    }

    private void appendMessageFromColumn(IMessage message, Element message_column_element) {
        Elements paragraphs = message_column_element.select("p");
        // The paragraph count chooses the layout. One paragraph is plain text and is set directly.
        // Two or three paragraphs also carry a status and possibly an attachment, and are
        // appended. Any other count is logged, and the message gets no text.
        switch (paragraphs.size()) {
            case 1: {
                Element element = paragraphs.get(0);
                String messageText = getMessageText(element);
                message.setText(messageText);
                break;
            }
            case 2:
            case 3: {
                int status = getStatus(message_column_element);
                // has attachment
                Attachment attachment = getAttachment(paragraphs);
                String msg = getMessageText(paragraphs.get(0));
                if (ByteSymbols.EMPTY.equals(msg)) {
                    // An attachment-only message would otherwise have empty text, so a placeholder
                    // is stored instead.
                    msg = "...";
                }
                message.append(msg, status, attachment);
                break;
            }
            default: {
                logMissingElement("NO <P> TAG IN PARSED MSG TEXT COLUMN", message.getMessageConversationId());
            }
        }

    }

    private int getStatus(Element message_column) {
        int statusCode = -1;
        String tag_status = "data-message-status";
        // The Collector search includes message_column itself as well as its descendants. It
        // matches any element carrying the attribute, and the element's text is then compared
        // rather than the attribute's value.
        Elements statusElement = Collector
                .collect(new Evaluator.Attribute(tag_status), message_column);
        String statusValue = !statusElement.isEmpty()?statusElement.text():null;
        if(statusValue==null) {
            statusValue="unknown";
        }
        // The first literal maps to 1 and the second to 0. Anything else gives -1, including a
        // missing element or several matches whose texts jsoup joins with spaces.
        switch (statusValue) {
            case "przeczytana": {
                statusCode = 1;
                break;
            }
            case "nieprzeczytana":{
                statusCode = 0;
                break;
            }
            case "unknown":
            default: {
                break;
            }
        }
        return statusCode;
    }

    private void trGetStatus(Elements ps) {

    }

    private String getAvatarLinkFrom(Element avatar_column_element) {
        Elements img = avatar_column_element.select("img");
        return !img.isEmpty() ? img.attr("src") : null;
    }

    private Attachment getAttachment(Elements message_column_element) {
        Elements button = message_column_element.select("button");
        // Only a lone button is considered. With zero or several buttons nothing is removed and
        // null is returned.
        if (button.size()==1) {
            try {
                for (Element elem : button) {
                    if (elem.hasAttr("data-zalczanik-link")) {
                        return getAttachmentFromImgSrcString(elem);
                    }
                }
            } finally {
                button.remove(); // the single button is always removed from the document
            }
        }
        return null;
    }

    public String getMessageText(Element message_column) {
        // The selector also tests message_column itself, so an img anywhere in the paragraph sends
        // the text through EmojiParser.
        Elements imgParagraphs = message_column.select("p:has(img)");
        String message;
        if (!imgParagraphs.isEmpty()) {
            // replace emoticons
            message = new EmojiParser().replaceImg(message_column)
                    .text();
        } else {
            message = message_column.text();
        }
        // Each no-break space is replaced with ByteSymbols.EMPTY before the text is returned.
        return message != null ? message.replaceAll("\u00A0", ByteSymbols.EMPTY) : null;
    }

    @Nullable
    private Attachment getAttachmentFromImgSrcString(Element element) {
        Attachment attachment = null;
        String attachmentUrl = element.attr("data-zalczanik-link");
        String img_src = element.select("img").attr("src");
        String attachmentsSplit = "/attachments/";
        String smallSplit="small_";
        // Example: src "/u/attachments/42/small_x.jpg" splits into "/u" and "42/small_x.jpg". That
        // second part splits on "small_" into "42/" and "x.jpg", which become the first two
        // Attachment arguments. A second "small_" or a src ending in "/attachments/" changes the
        // part counts, so the method returns null.
        String[] split = img_src
                .split((attachmentsSplit));
        String[] srcParts = null;
        if (split.length == 2) {
            srcParts = split[1].split(smallSplit);
        }
        getLogger().debug("Creating attachment for single message...");
        if (srcParts != null && srcParts.length == 2) {
            attachment = new
                    Attachment( srcParts[0], srcParts[1], attachmentUrl);
        }
        return attachment;
    }


}
