/*
 * Keeps one shared instance that loads messages from the app's content provider into an in-memory
 * list and writes incoming conversations back to the provider. Reading walks a message cursor and
 * queries the attachment table once for each message row. Writing works one conversation at a
 * time. It deletes the stored rows for that user and conversation, recording which ones came from
 * other logins, and removes their attachments. It then batch-inserts the new messages, inserts
 * their attachments under the new row ids, and notifies observers. initialize must run before
 * getInstance. The write path holds the current user's write lock for its whole run.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import ch.qos.logback.classic.Logger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.client.MessageSet2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

public class MessageSet implements MessageSet2 {

	/**
	 * Every log call fetches the shared root logger again instead of caching it.
	 */
	private static Logger getLogger() {
		return RootLogger.get().getRootLogger();
	}

	/**
	 * getMessageByIdFromCursor fills this list and getMessageList hands it out directly, so
	 * callers share it and can change it. getMessageListCopy returns a separate snapshot.
	 */
	private ArrayList<IMessage> _messageList = new ArrayList<IMessage>();

	/**
	 * No-args constructor
	 */
	private MessageSet() {
		super();
	}

	/**
	 * The session manager argument is not stored.
	 */
	private MessageSet(SessionManager2 sessionManager) {
		this();
	}

	private static MessageSet _messageSet;
	private boolean _isProcessingList;

	/**
	 * Throws instead of creating the instance lazily, because only initialize is given the session
	 * manager.
	 */
	public static synchronized MessageSet getInstance() {

		if (_messageSet == null) {
			throw new IllegalStateException(
					StackTraceInfo.getCurrentClassName()
							+ " is not initialized, call initialize(..) method first.");

		}

		return _messageSet;

	}

	/**
	 * Each call replaces the shared instance with a new one whose message list is empty.
	 */
	public static void initialize(SessionManager2 sessionManager) {
		_messageSet = new MessageSet(sessionManager);
	}
	

	public ArrayList<IMessage> getMessageList() {
		return this._messageList;
	}

	@Override
	public ArrayList<IMessage> getMessageListCopy() {
		return new ArrayList<IMessage>(this._messageList);
	}

	@Override
	public List<? extends IMessage> getMessageByIdFromCursor(Class<? extends IMessage> buildForClass,Context context,Cursor cursor) {
		this._messageList.clear();
		// Loop through cursor resultSet
		if (cursor.moveToFirst()) {
			do {
				// Create message
				IMessage message = Message.getForClass(buildForClass);
				message.setUserId(cursor.getInt(cursor
						.getColumnIndex("user_id")));
				message.setConversationId(cursor.getString(cursor
						.getColumnIndex("message_conversationId")));
				message.storeTimestampAsDateString(cursor.getLong(cursor
						.getColumnIndex("message_timestamp")));
				message.setText(cursor.getString(cursor
						.getColumnIndex("message_text")));

				message.setFromLogin(cursor.getString(cursor
						.getColumnIndex("message_from")));
				message.setFromAvatarLink(cursor.getString(cursor
						.getColumnIndex("message_avatar_pic_id")));

				message.setToLogin(cursor.getString(cursor
						.getColumnIndex("message_to")));
				message.setToAvatarLink(cursor.getString(cursor
						.getColumnIndex("message_avatar_pic_id_to")));

				Long message_id = cursor.getLong(cursor
						.getColumnIndex("message_id"));

				message.setMessageId(message_id);

				// query for attachment
				Uri uriAttachment = Uri.withAppendedPath(AppContentProvider.ATTACHMENT_URI, String.valueOf(message_id));

				Cursor cursorAttachment = context.getContentResolver().query(uriAttachment, null, null, null, null);

				// Only the first attachment row is used; a message with no attachment row gets a
				// null attachment.
				IAttachment att = createAttachmentFromCursor(cursorAttachment);

				if (cursorAttachment != null) {
					cursorAttachment.close();
				}

				message.setAttachment(att);

				// Add message to message ArrayList
				_messageList.add(message);
			} while (cursor.moveToNext());
		}
		return this._messageList;
	}

	/**
	 * Reads only the first row, so with two rows the second is ignored. It returns null when the
	 * cursor has no rows.
	 */
	public IAttachment createAttachmentFromCursor(Cursor cursorAttachment) {
		IAttachment attachment = null;

		if (cursorAttachment.moveToFirst()) {
			attachment = new Attachment(cursorAttachment.getString(cursorAttachment
							.getColumnIndex("attachment_content_before_small")),
					cursorAttachment.getString(cursorAttachment.getColumnIndex("attachment_content_after_small")));
		}

		return attachment;
	}

	/**
	 * Uses the same column names that getMessageByIdFromCursor reads. message_id is left out, so
	 * the provider assigns it when the row is inserted. The log line is written on every call,
	 * even though this method only builds values.
	 */
	public ContentValues getCvMessage(IMessage message) {

		getLogger().info("Performing app DB operation. Adding Message record to database ...");
		// Add new Message data
		ContentValues cValues = new ContentValues();
		cValues.put("user_id", message.getUserId());
		cValues.put("message_conversationId", message.getMessageConversationId());
		cValues.put("message_text", message.getText());
		cValues.put("message_timestamp", message.getMessageTimestampForDb());
		cValues.put("message_from", message.getFromLogin());
		cValues.put("message_avatar_pic_id", message.getFromAvatarLink());
		cValues.put("message_to", message.getToLogin());
		cValues.put("message_avatar_pic_id_to", message.getToAvatarLink());
		return cValues;
	}

	

	/**
	 * Returns one entry per conversation whose count of messages from other logins grew, keyed by
	 * that growth. Returns null when the app context is null.
	 */
	@Override
	synchronized public List<Map.Entry<Long,List<? extends IMessage>>> addMessageArrayOfConversations(
			Class<? extends IMessage> messageClass, 
			SessionManager2 sessionManager,List<List<? extends IMessage>>messagesList) {
		
		List<Map.Entry<Long,List<? extends IMessage>>> toRet = null;
		Context context = sessionManager.getAppContext();
		User2 currentUser =sessionManager.getCurrentUser();
		
		// With a null context the method only logs an error; nothing is locked or written.
		if(context != null) {
			currentUser.getLock().lockForWrite();
			try {
				// Reverses the caller's list in place, so conversations are handled last to first
				// and the caller also sees the new order.
				Collections.reverse(messagesList);
				
				String userName = currentUser.getBaseData().getLogin();
				long userID =currentUser.getBaseData().getId();// application user id 
				String sUserID = String.valueOf(userID);
				toRet = new ArrayList<>();
				
				long newMessagesCount = 0;
				for(List<? extends IMessage> messageList :messagesList) {
					ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
					// Each inner list must be non-empty, because its first message decides the
					// conversation for the whole list.
					String messageConversationId =messageList.get(0).getMessageConversationId();
					//first messages to me in conversation
					Map.Entry<Long,List<IMessage>> rowDeletedFromNotMe = 
							purgeOldMessagesFromNotMe(
							messageClass,
							sessionManager,sUserID,messageConversationId,userName);
					//then the rest of messages in conversation
					Map.Entry<Long,List<IMessage>> rowDeleteRest = 
							purgeOldRestMessage(
							messageClass,
							sessionManager, sUserID, messageConversationId);
					//then delete attachments of deleted messages
					purgeOldAttachments(sessionManager, rowDeletedFromNotMe.getValue(),rowDeleteRest.getValue());		
					

					// messages loop
					getLogger().info("Adding all messages for single conversation to DB message set...");
					for(IMessage message : messageList) {
					
						// Adds one insert per message, in list order. ensureAttachmentsAdded
						// relies on the batch results coming back in that same order.
						ContentProviderOperation operation = ContentProviderOperation.newInsert(
								AppContentProvider.ALL_MESSAGES_URI)
							.withValues(getCvMessage(message)).build();
						
						cpo.add(operation);
					}
					
					try {
						
						
						ContentProviderResult[] results =context.getContentResolver().applyBatch(AppContentProvider.PROVIDER_NAME, cpo);
						int rowsCount = results.length;
						if(rowsCount != messageList.size()) {
							getLogger().warn("Messages were not insert properly in content provider should be {} is {}",rowsCount,messageList.size());
						}
						List<IMessage> _notMeList = ensureAttachmentsAdded(context, messageList,
								results,userName);
						
						// Gives the net number of new messages from others. For example, 3 such
						// rows deleted and 5 inserted gives 2, so the entry (2, those 5 messages)
						// is returned. A result of zero or less adds no entry.
						long rowsChanged = _notMeList.size()-rowDeletedFromNotMe.getKey();
						
						if(rowsChanged > 0) {
							newMessagesCount += rowsChanged;
							toRet.add(new AbstractMap.SimpleEntry<Long,List<? extends IMessage>>(rowsChanged, _notMeList));
						}
						
						//notify conversation change to redraw conversation
						Uri uri = 
						Uri.withAppendedPath(
								AppContentProvider.ALL_MESSAGES_URI,
								currentUser.getBaseData().getId() 
								+ ByteSymbols.SLASH_STRING 
								+ messageList.get(0).getMessageConversationId());
						
						context.getContentResolver().notifyChange(uri, null);
						
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				// Both conversation-list URIs are notified once, after all conversations have been
				// processed.
				Uri receivedConversationsChanged = AppContentProvider.RECEIVED_CONVERSATIONS_CONTENT_URI;
				
				context.getContentResolver().notifyChange(receivedConversationsChanged, null);
				Uri allConversationsChanged = AppContentProvider.CONVERSATIONS_CONTENT_URI;
				
				context.getContentResolver().notifyChange(allConversationsChanged, null);
				
			}
			finally {
				// Runs even if an exception escapes the loop, so the user's write lock is always
				// released.
				currentUser.getLock().releaseWriteLock();
			}
		}
		else {
			getLogger().error("null context in {}",StackTraceInfo.getCurrentMethodName());
		}
		return toRet;
	}

	/**
	 * Combines the message ids captured by both purges and returns the provider's delete count.
	 * When both lists are empty it returns 0 without calling the provider.
	 */
	private long purgeOldAttachments(SessionManager2 sessionManager,
			List<IMessage> _notMeList,
			List<IMessage> rowDeleteRest) {
		
		ArrayList<IMessage> delteMsgList = new ArrayList<>(_notMeList);
		delteMsgList.addAll(new ArrayList<>(rowDeleteRest));
		long toRet = 0;
				
		int size = 0;
		
		if((size =delteMsgList.size()) == 0) {
			return 0;
		}
		
		String[] idsDeleteIn = new String[delteMsgList.size()];
		
		int index = 0;
		
		for(IMessage message : delteMsgList) {
			Long messageID = message.getMessageId();
			idsDeleteIn[index++] = String.valueOf(messageID);
		}
		
		Context context = sessionManager.getAppContext();
		
	
		
		String whereClause = "message_id IN (?)";
		
		toRet = context.getContentResolver().delete(AppContentProvider.ATTACHMENT_URI, whereClause, idsDeleteIn);
				
		return toRet;
	}

	/**
	 * Walks the messages in step with the batch results. Each message gets the id parsed from the
	 * last path segment of its insert URI, and that id is copied to its attachment. Attachment
	 * values fill cvs from slot 0 in message order, so slots past the last attachment stay null
	 * when some messages have none. Messages whose sender differs from userName, ignoring case,
	 * are collected and returned.
	 */
	synchronized private List<IMessage> ensureAttachmentsAdded(Context context,
			List<? extends IMessage> messageList, 
			ContentProviderResult[] results,
			String userName) throws Exception {
		
		long toRowChangedCounter = 0;
		ContentValues[] cvs = new ContentValues[messageList.size()];// rows to insert
		List<IMessage> _notMeList = new ArrayList<>();
		
		Iterator<? extends IMessage> it = messageList.iterator();
		
		int index = 0;
		int attachmentIndex = 0;
		while (it.hasNext()) {// those are inserted messages in batch operation
			IMessage message = it.next();
			// Requires every message to have a non-null sender login.
			if (!message.getFromLogin().equalsIgnoreCase( userName)) {
				toRowChangedCounter++;
				_notMeList.add(message);
			}
			ContentProviderResult contentProviderResults = results[index];
			String messageID = contentProviderResults.uri.getLastPathSegment();
			message.setMessageId(Long.valueOf(messageID));// set message to store id of row inserted

			// insert attachment
			IAttachment att = message.getAttachment();
		
			if (att != null) {
				att.setMessageId(message.getMessageId());
				cvs[attachmentIndex] = getCvAttachment(att);
				attachmentIndex++;
			}
			index++;
		}
		
		context.getContentResolver().bulkInsert(AppContentProvider.ATTACHMENT_URI, cvs);
		
		return _notMeList;
	}

	private Map.Entry<Long,List<IMessage>> purgeOldMessagesFromNotMe(Class<? extends IMessage> messageClass,
			SessionManager2 sessionManager,
			String sUserID,
			String messageConversationId,
			String userName
			)  {
		// COLLATE NOCASE applies to the message_from comparison, which matches the
		// case-insensitive sender check in ensureAttachmentsAdded.
		String whereClause = "user_id=? AND message_conversationId=? AND message_from!=? COLLATE NOCASE";
		
		String[] arguments = {sUserID, messageConversationId, userName};
		
		String[] projectionIn = new String[]{
			"message_id"
		};
		
		Context context = sessionManager.getAppContext();
		
		Cursor cursor =context !=null ? context.getContentResolver()
				.query(AppContentProvider.ALL_MESSAGES_URI, projectionIn, whereClause,
				arguments, null) : null;
		
		// The ids are read before the delete so that the attachments of these messages can be
		// removed afterwards.
		List<IMessage> messages = sessionManager.getConversationSet()
				.getListForProjection(messageClass, cursor, projectionIn);
		
		long rowsDeleted = context.getContentResolver().delete(
				AppContentProvider.ALL_MESSAGES_URI, whereClause, arguments
						);
		
		return new AbstractMap.SimpleEntry<Long,List<IMessage>>(rowsDeleted, messages);
	}
	
	private AbstractMap.SimpleEntry<Long,List<IMessage>> purgeOldRestMessage(Class<? extends IMessage> messageClass,
			SessionManager2 sessionManager,
			String sUserID,
			String messageConversationId) {
		// Has no sender filter: once purgeOldMessagesFromNotMe has run, only the user's own
		// messages are left here.
		String whereClause = "user_id=? AND message_conversationId=?";
		
		
		String[] arguments = {sUserID, messageConversationId};
		
		String[] projectionIn = new String[]{
			"message_id"
		};
		
		Context context = sessionManager.getAppContext();
		Cursor cursorToMyMsg = context.getContentResolver()
				.query(AppContentProvider.ALL_MESSAGES_URI, projectionIn, whereClause,
				arguments, null);
		
		List<IMessage> messages = sessionManager.getConversationSet()
				.getListForProjection(messageClass, cursorToMyMsg, projectionIn);
		
		long rowsDeleted = context.getContentResolver().delete(
				AppContentProvider.ALL_MESSAGES_URI, whereClause, 
				arguments		
				);
		return new AbstractMap.SimpleEntry<Long, List<IMessage>>(rowsDeleted, messages);
	}

	/**
	 * Inserts one attachment row and returns the id parsed from the URI the provider returns.
	 */
	public long addAttachment(Context context, IAttachment attachment) {

		ContentValues cv = new ContentValues();

		cv.put("message_id", attachment.getMessageId());
		cv.put("attachment_content_before_small",
				attachment.getAttachmentContentBeforeSmall());
		cv.put("attachment_content_after_small",
				attachment.getAttachmentContentAfterSmall());

		Uri uri = context.getContentResolver().insert(
				AppContentProvider.ATTACHMENT_URI, cv);

		return ContentUris.parseId(uri);
	}

	
	/**
	 * Builds the same columns as addAttachment without writing them; ensureAttachmentsAdded passes
	 * these values to bulkInsert.
	 */
	public ContentValues getCvAttachment(IAttachment attachment) {

		ContentValues cv = new ContentValues();

		cv.put("message_id", attachment.getMessageId());
		cv.put("attachment_content_before_small",
				attachment.getAttachmentContentBeforeSmall());
		cv.put("attachment_content_after_small",
				attachment.getAttachmentContentAfterSmall());

		return cv;
	}
	
	@Override
	public boolean isProcessingList() {
		return _isProcessingList;
	}

	@Override
	public void setProcessing(boolean b) {
		_isProcessingList = b;
		
	}
	public void setValid(boolean b) {
		_valid = b;		
	}
	/**
	 * Written only by setValid; this class never reads it.
	 */
	boolean _valid;

	
}
