/*
 * Implements the message contract as an abstract bean whose subclasses supply only the encoded
 * display text. The timestamp is kept twice, as a number for the database and as a string, and
 * each form is filled from the other when stored or first read. Static helpers build a message of
 * a requested class by reflection, fall back to a default anonymous subclass, and fill the common
 * fields.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.client.UserDataProvider;

public abstract class Message implements IMessage {

	/**
	 * Five minutes, 300,000 ms: how far past the device clock a parsed timestamp may lie before
	 * storeDateForDb rejects it.
	 */
	private static final long MESSAGE_MS_TOLLERANT = 5 * 60 * 1000;

	private long _user_id;
	private long _message_id;
    private String _message_conversationId;
    private String _text;
    private String _to_login;
	private String _from_login;
	private String _to_avatar_link;
	private String _from_avatar_link;
	private Integer _status;
	private static final int UNSET = -1;
	public IAttachment _message_attachment;
	private long _message_timestamp;
	private String _converted_timestamp_as_date;



	/**
	 * Ids and status start at -1 and strings at EMPTY; the two timestamp fields stay at 0 and
	 * null.
	 */
	public Message() {
		_user_id = -1;
		_message_id = -1;
		_message_conversationId = ByteSymbols.EMPTY;
		_text = ByteSymbols.EMPTY;
		_to_login = ByteSymbols.EMPTY;
		_from_login = ByteSymbols.EMPTY;
		_to_avatar_link = ByteSymbols.EMPTY;
		_from_avatar_link = ByteSymbols.EMPTY;
		_status = -1;
	}

	/**
	 * One shared instance whose encoded text is null; getNewDefault builds a fresh one on each
	 * call instead.
	 */
	public static final Message EMPTY = new Message() {
		@Override
		public CharSequence getEncodedCachedText(UserDataProvider auth_user, Context ctx, boolean isEmoji, int sp_size) {
			return null;
		}
	};


	/**
	 * Only the string form of the timestamp is set here, and getMessageTimestampForDb parses it on
	 * first use; recipient login, its avatar and status stay null.
	 */
	public Message(long userId, long message_id, String message_conversationId, String message_from, String message_text, long timestamp, String avatarPicUrl){

		_user_id = userId;
		_message_id = message_id;
		_message_conversationId = message_conversationId;
		_from_login = message_from;
		_text = message_text;
		_converted_timestamp_as_date = UtilsManipulation.long2string(timestamp);
		_from_avatar_link = avatarPicUrl;
	}


	/**
	 * message_to goes into the conversation-id position, so it is stored as the conversation id,
	 * with message id -1 and an empty avatar link; a null user_id or timestamp throws on unboxing.
	 */
	public Message(Integer user_id, String message_to, String message_from, String message, Long timestamp) {
		this(user_id, -1, message_to, message_from, message, timestamp, "");
	}

    public static IMessage getNewDefault() {
		return new Message() {
			@Override
			public CharSequence getEncodedCachedText(UserDataProvider auth_user, Context ctx, boolean isEmoji, int sp_size) {
				return null;
			}
		};
	}

	public long getMessageTimestampForDb(){

		// 0 means not yet computed, so the string form is parsed once and the result is cached.
		if(_message_timestamp==0) _message_timestamp = UtilsManipulation.string2long(_converted_timestamp_as_date);
		return _message_timestamp;
	}

	public void storeTimestampAsDateString(long timestamp) {
		_message_timestamp = timestamp;
		_converted_timestamp_as_date = UtilsManipulation.long2string(timestamp);
	}

	/**
	 * With the clock at 1,000,000 ms, values up to 1,300,000 pass. On rejection the numeric field
	 * already holds the parsed value, while the string form is unchanged.
	 */
	public void storeDateForDb(String timestamp_as_string) throws IllegalStateException {
		_message_timestamp = UtilsManipulation.string2long(timestamp_as_string);
		if(_message_timestamp <=0 || _message_timestamp > (System.currentTimeMillis()+MESSAGE_MS_TOLLERANT))
			throw new IllegalStateException("Bad message date TIMESTAMP!!!");
		_converted_timestamp_as_date = timestamp_as_string;
	}

	public String getTimestampAsString(){
		return _converted_timestamp_as_date;
	}

	@Override
	public void setAttachment(IAttachment attachment) {
		_message_attachment = attachment;
	}

	@Override
	public IAttachment getAttachment() {
		return _message_attachment;
	}

	public void setToLogin(String messageTo) {
		_to_login = messageTo;
	}

	public void setFromLogin(String message_from) {
		_from_login = message_from;
	}

    public String getToLogin() {
        // Null logins come back as EMPTY, so callers such as isFrom can call string methods on the
        // result.
        return _to_login != null ? _to_login : ByteSymbols.EMPTY;
    }

    public String getFromLogin() {
        return _from_login != null ? _from_login : ByteSymbols.EMPTY;
    }

	public void setToAvatarLink(String avatar_pic_id_to) {
		_to_avatar_link = avatar_pic_id_to;
	}

	public void setFromAvatarLink(String messageAvatarPicLastId) {
		_from_avatar_link = messageAvatarPicLastId;
	}

	public String getToAvatarLink() {
		return _to_avatar_link;
	}

	public String getFromAvatarLink() {
		return _from_avatar_link;
	}
	public void setText(String messageText) {
		_text = messageText;
	}

	public String getText() {
		return _text;
	}

	public void setMessageId(long messageId) {
		_message_id = messageId;
	}

	public long getMessageId() {
		return _message_id;
	}

	public void setUserId(long userId) {
		_user_id = userId;
	}

	public long getUserId() {
		return _user_id;
	}

	public void setStatus(Integer status) {
		_status = status;
	}

	public Integer getStatus() {
		return _status;
	}

	public void setConversationId(String message_conversationId) {
		_message_conversationId = message_conversationId;
	}

	public String getMessageConversationId() {
		return _message_conversationId;
	}

	public abstract CharSequence getEncodedCachedText(UserDataProvider auth_user, Context ctx, boolean isEmoji, int sp_size);

	/**
	 * Replaces text, status and attachment rather than adding to them.
	 */
	@Override
	public void append(String text, int status, IAttachment attachment) {
		setText(text);
		setStatus(status);
		setAttachment(attachment);
	}

	@Override
	public String getNotFromUserAvatarLink(String useName) {
		return useName.equalsIgnoreCase(getToLogin()) ? getFromAvatarLink(): getToAvatarLink();
	}

	@Override
	public boolean isFrom(String useName) {
		// True when the trimmed sender login differs from useName, ignoring case; only the sender
		// side is trimmed, so " Ann " against "ann" gives false.
		return getFromLogin().trim().compareToIgnoreCase(useName)!=0;
	}
	public static <M extends IMessage,C extends Class<M>>
	IMessage getForClassOrDefault(C buildForClass
							,long id
							,String login_to
							,String login_from
							,String decrypted_msg
							,Long enc_msg_timestamp)
	{
		// The default fallback is filled too, so this never returns null; a null timestamp throws
		// on unboxing.
		IMessage forClass = getForClassOrDefault(buildForClass);
		fillForClass(forClass, id, login_to, login_from, decrypted_msg, enc_msg_timestamp);
		return forClass;
	}

	public static <M extends IMessage,C extends Class<M>>
					IMessage getForClassOrDefault(C buildForClass)
	{
		IMessage message = getForClass(buildForClass);
		// try to get class or by default return empty msg
		if(message==null)
			message = getNewDefault();
		return message;
	}

	/**
	 * Needs an accessible no-argument constructor, so abstract classes such as Message itself
	 * fail; both reflection errors are printed and give null.
	 */
	public static <M extends IMessage,C extends Class<M>> M getForClass(C buildForClass){
		M message = null;
		try {
			message = buildForClass.newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return message;
	}

	public static <M extends IMessage,C extends Class<M>> M getAndFillForClass(C buildForClass
														,String login_to
														,String login_from
														,String decrypted_msg
														,long enc_msg_timestamp){

		return getAndFillForClass(buildForClass, -1, login_to, login_from, decrypted_msg, enc_msg_timestamp);
	}

	public static <M extends IMessage,C extends Class<M>> M getAndFillForClass(C buildForClass
														,long id
														,String login_to
														,String login_from
														,String decrypted_msg
														,long enc_msg_timestamp){
		// Can return null, since a failed reflective build passes through fillForClass unchanged.
		M forClass = getForClass(buildForClass);
		return fillForClass(forClass, id, login_to, login_from, decrypted_msg, enc_msg_timestamp);
	}

	public static <M extends IMessage,C extends Class<M>> M fillForClass(M forClass, long id, String login_to, String login_from, String decrypted_msg, long enc_msg_timestamp) {
		if(forClass!=null) {
			// id goes into the user id, not the message id; storeTimestampAsDateString sets both
			// timestamp forms.
			forClass.setUserId(id);
			forClass.setToLogin(login_to);
			forClass.setFromLogin(login_from);
			forClass.setText(decrypted_msg);
			forClass.storeTimestampAsDateString(enc_msg_timestamp);
		}
		return forClass;
	}
}
