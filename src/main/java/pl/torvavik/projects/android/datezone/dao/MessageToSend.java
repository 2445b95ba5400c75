/*
 * Holds one outgoing message (conversation id, raw text, optional file) and builds the HTTP
 * request pieces for it. The constructor chooses the target URL by whether a file is present. The
 * text can be sent either as a URL-encoded form query or as multipart parts. compare decides
 * whether a parsed HTML message element is this message, using text similarity and, when a file is
 * present, an attachment link. A captcha error can be set after a failed send; that field is
 * transient, so it is not serialized.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.MultiPart;
import pl.torvavik.os.messages.CaptchaInfo;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.utils.TextSimilarity;

public class MessageToSend implements Serializable {

	private String _nonEncodedMessageText;
	private File _file;
	private String _conversationId;

	/**
	 * Form field name for the message text, used by both getQuery and getMultiParts.
	 */
	private static final String PARAM_NAME_TRESC = "tresc";

	private transient CaptchaInfo _messageError;
	/**
	 * Built on the first call to getMultiParts and cached from then on.
	 */
	private List<MultiPart> _multiParts;

	private String _partUrl;

	public CaptchaInfo getMessageError() {
		return _messageError;
	}

	public MessageToSend(String conversationId,String notEncodedMessageText, File file) {
		super();
		_nonEncodedMessageText = notEncodedMessageText;
		_file = file;
		_conversationId = conversationId;

		// Whether a file is present picks the page endpoint or the ajax endpoint, and the choice
		// is fixed at construction.
		if (_file != null) {
			_partUrl = URLS.DatezoneUrls.SEND_MESSAGE_PART_LINK_PAGE;// conversation id is added to this one
		} else {
			_partUrl = URLS.DatezoneUrls.SEND_MESSAGE_PART_LINK_AJAX_PAGE;// conversation id is added to this one
		}
	}

	public String getURL() {
		// Appends the conversation id directly, with no separator; the base link must already end
		// where the id belongs.
		return _partUrl + getToConversationId();
	}

	public String getQuery() {
		String toRet = null;
		try {
			// we need make url encoded message from emojies
			String messageEmojiTagsURLEncoded = encodeMessageEmoji(getMessageText(),true);
			toRet = PARAM_NAME_TRESC
					+ ByteSymbols.EQUALS_STRING
					+ URLEncoder.encode(messageEmojiTagsURLEncoded, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return toRet;
	}

	/**
	 * Trims the text before encoding; asWraped surrounds the result with a <p> element.
	 */
	private String encodeMessageEmoji(String message,boolean asWraped) {
		String toRet = IHtmlParts.encodeEmojiTagsToURLString(message.trim(),true).toString();
		if(asWraped) {
			toRet ="<p>"+toRet+"</p>";
		}
		return toRet;
	}

	public String getMessageText() {
		return _nonEncodedMessageText;
	}

	public File getMessageBitmap() {
		return _file;
	}

	public String getToConversationId() {
		return _conversationId;
	}

	public List<MultiPart> getMultiParts() {
		// Always builds two parts, text first and then datafile. The file part is added whether or
		// not a file is set.
		if (_multiParts == null) {
			_multiParts = new ArrayList<MultiPart>();

			String messageEmojiTagsURLEncoded = encodeMessageEmoji(getMessageText(),true);
			
			_multiParts.add(new MultiPart(
					MessageToSend.PARAM_NAME_TRESC,
					messageEmojiTagsURLEncoded, "text/plain",
					"UTF-8", false));

			_multiParts.add(new MultiPart("datafile", getMessageBitmap(), true,
					false));
		}
		return _multiParts;
	}

	/**
	 * Uses "message-post>p" only when it matches more than 3 elements, else every p, and inspects
	 * the first. Without a file, the texts must be more than 0.9 similar. With a file, the texts
	 * must also be more than 0.9 similar and a button in those paragraphs must carry the
	 * attachment link.
	 */
	public boolean compare(Element messageToCompare) {
		boolean toRet = false;
		// Selects p children of <message-post> elements by tag name. The selector has no dot, so
		// it does not match a class.
		Elements p_messageColumn = messageToCompare.select("message-post>p");
		final Elements[] messageElementWrapper = new Elements[]{null};
		messageElementWrapper[0] = (p_messageColumn.size()>3 ?
				p_messageColumn : messageToCompare.select("p")) ;

		String textMessage = messageElementWrapper[0].isEmpty() ? null
				: messageElementWrapper[0].first().text();
		if (textMessage != null) {
			MessagesParser messagesParser = new MessagesParser();

			String messageText = messagesParser
					.getMessageText(messageElementWrapper[0].first()).trim();

			// This message's own text uses the non-URL emoji encoding and is trimmed, so it
			// compares like the text extracted from the HTML.
			String textMessageThis = IHtmlParts.encodeEmojiTagsToNonURLString(getMessageText()).toString().trim();

			double similarity = TextSimilarity.similarity(messageText, textMessageThis);
			// The threshold is strict: a similarity of exactly 0.9 is not a match.
			boolean allSame = similarity > 0.9;
			if (getMessageBitmap() == null && allSame) {
				toRet = true;
			} else if (getMessageBitmap() != null && allSame) {
				Elements btn = messageElementWrapper[0].select("button");
				if (btn != null) {
					// hasAttr is true when any of the selected buttons has the attribute.
					if (!btn.hasAttr("data-zalczanik-link")) {
						// a message without an attachment link is not taken as a match
					} else {
						toRet = true;
					}
				}
			}
		}

		return toRet;
	}

	
	public void setError(CaptchaInfo _captcha) {
		// Stores the captcha info that getMessageError returns. It is transient, so it is lost on
		// serialization.
		_messageError =_captcha;
	}

	public boolean hasFile() {
		return _file != null;
	}
}
