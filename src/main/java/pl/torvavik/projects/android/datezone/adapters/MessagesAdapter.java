/*
 * Shows a conversation as a list with two row types: messages whose sender is the logged-in login
 * use the message_to_row layout, and all others use message_from_row. New data arrives through
 * refresh(messages, internal). When internal is set and the list is non-empty, it first fetches
 * with Ion the avatar bitmap that the first message names for the party other than the login.
 * loadNew then rebuilds the user's avatar drawable and hands the list to the base class refresh on
 * the UI thread. getView reuses rows through a holder in the default tag plus a text-and-timestamp
 * key under TAG_KEY, and refills only the avatar when the key matches. The two avatar fields are
 * shared state: loading sets them and every bind reads them.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;

import com.koushikdutta.async.future.FutureCallback;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import com.koushikdutta.ion.Ion;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.performance.PerformanceTimer;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ProfileActionActivity;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ShowProfileListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;

public class MessagesAdapter extends RefreshableListAdapter<IMessage> {
	


	private static Logger getLogger() {
		return RootLogger.get().getRootLogger();
	}
	
	private User2 getUser() {
		return sessionManager.getCurrentUser();
	}
	
	/**
	 * Builds a drawable from the current user's avatar and base data at size "128".
	 */
	private Drawable getUserAvatarDrawable(Context ctx, boolean force) {
		return getUser().getAvatar().getAvatarGenDrawable(ctx, getUser().getBaseData(), "128");
	}
	
	public Drawable peekUserAvatarDrawable() {
		return userAvatarDrawable;
	}

    /**
     * Set by loadNew and shown in rows of every type other than TYPE_TO_ROW. Also returned by
     * peekUserAvatarDrawable.
     */
    private Drawable   userAvatarDrawable;
    /**
     * Set by the Ion callback in requestBitmapForUserTo and shown in every TYPE_TO_ROW row. It
     * keeps its last value when refresh runs without a fetch.
     */
    private Bitmap        userAvatarBitmap;

	private static final int TYPE_FROM_ROW = 0; 
	private static final int TYPE_TO_ROW = 1; 
	
	private static final int TYPE_COUNT = 2; 

	// view tag key holding the text and timestamp the row was filled with
	private static final int TAG_KEY = UtilsViewsBase.generateShifted24Id();
	protected final int backgroundColor;
	protected final int secondaryTextColor;
	protected final int primaryTextColor;
	private final String login;
	private final String userDisplayInfo;
	private final Context context;
	private final LayoutInflater inflater;
	private final SessionManager2 sessionManager;
	private final List<IMessage> messages;
	/**
	 * Read once in the constructor from the user and the settings, then used for the text
	 * replacement of every row.
	 */
	private final boolean emojiEnabled;
	
	/**
	 * Opens the full-size attachment in the media gallery screen. It packs the sender's login and
	 * the full URL as a single picture-attachment gallery item, plus the SHOW_MEDIA profile
	 * action.
	 */
	private class AttachmentClickListener implements View.OnClickListener {
        private final Context context;
        private final String messageFrom;
        private final String bigUrl;

        public AttachmentClickListener(Context context, String messageFrom, String bigUrl) {
			this.context = context;
			this.messageFrom = messageFrom;
			this.bigUrl = bigUrl;
		}

		@Override
		public void onClick(View v) {
            Intent intent = UtilsIntent.getFinishIntentWithAppCode(v.getContext(), ShowMediaGalleryActivity.class);
			GalleryItemHolder galleryItemsHolder = GalleryItemHolder.urlFrom(messageFrom, bigUrl, GalleryItem.ItemType.PIC_ATTACHMENT);
			intent.putExtras(galleryItemsHolder.holderIntoBundle());
			intent.putExtra(ProfileActionActivity.PROFILE_ACTION_KEY, Profile.ProfileActions.SHOW_MEDIA);
			// Only the intent is built from the clicked view's context; the activity itself is
			// started from the context captured at construction.
			context.startActivity(intent);
		}
    }

	
	private class MessageViewHolder {

		final TextView dateView;
		final TextView userNameView;
		final ImageView avatarView;
		final TextView messageView;
		final ImageView attachmentView;
		public int positionTag;
		 
		 
		/**
		 * Styling runs only when a row is inflated: a half-transparent background (alpha 128 of
		 * 255), 10 sp dates, and 12 sp bold names. Binding therefore never restyles a row.
		 */
		private MessageViewHolder(View row) {
			dateView = (TextView)row.findViewById(R.id.tvDate);
			userNameView = (TextView)row.findViewById(R.id.tvUserName);
			avatarView = (ImageView)row.findViewById(R.id.ivImage);
			messageView = (TextView)row.findViewById(R.id.tvMessage);
			attachmentView = (ImageView)row.findViewById(R.id.ivAttachment);		
			row.setBackgroundColor(backgroundColor);
			row.getBackground().setAlpha(128);
			
			dateView.setTextColor(primaryTextColor);
			dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			userNameView.setTextColor(secondaryTextColor);
			userNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			userNameView.setTypeface(null, Typeface.BOLD);
			messageView.setTextColor(secondaryTextColor);
		}
    }
	
	
	public MessagesAdapter(@NonNull Context context, SessionManager2 sessionManager) {
		this.context = context;
		this.inflater = LayoutInflater.from( context );
		this.sessionManager = sessionManager;
		login = getUser().getBaseData().getLogin();
		// Login and display text are captured once, so every row built later uses these values.
		userDisplayInfo = getUser().getBaseData().toString();
		
		AppConfig settings = sessionManager.getSettings();
		emojiEnabled = getUser().isEmoji( settings );
		backgroundColor = settings.getPrimColor().getColorOfDrawable();
		// The text colours fall back to blue and gray when the settings or a colour entry are
		// missing.
		secondaryTextColor = settings != null && settings.getSecColor() != null ? settings.getSecColor().getTextColor() : Color.BLUE;
		primaryTextColor = settings != null && settings.getPrimColor() !=null ? settings.getPrimColor().getTextColor(): Color.GRAY;
		messages = new ArrayList<>();
	}
	

	/**
	 * Measures and logs the fetch of the other party's avatar. The messages are loaded only once
	 * Ion's callback fires.
	 */
	private void requestBitmapForUserTo(final List<IMessage> messages) {
		String txt = "Requested TO image in CV...";
		PerformanceTimer.startMeasure(txt);
		getLogger().debug(txt);
		String url = determineWithBitmap(messages,login);
		
		Ion.with(context).
					load(url).
					asBitmap().
					setCallback(new FutureCallback<Bitmap>() {
							
						// The exception argument is not inspected: the received bitmap is stored
						// as it is, and loadNew runs in every case.
						@Override public void onCompleted(Exception e, Bitmap result) {
							PerformanceTimer.stopMeasure();
							getLogger().debug("Received TO image in CV...");
							userAvatarBitmap = result;
							loadNew(messages);
						}
					});
		
	}
	
	private void loadNew(final List<IMessage> messages) {
		PerformanceTimer.startMeasure("Loading new set of messages");
		 // Holds the message list's monitor while the drawable is rebuilt and the runnable is
		 // dispatched. If the context resolves to an Activity, the list is populated on its UI
		 // thread; otherwise it runs directly on the calling thread.
		 synchronized (this.messages) {
			 userAvatarDrawable = getUserAvatarDrawable( context, true );
			 Runnable runnablePopulateList = new Runnable() {
				
				@Override
				public void run() {
					refresh(messages);
					PerformanceTimer.stopMeasure();
				}
			};
			Activity activityOnContext = UtilsActivities.getActivityOnContext(context);
			if(activityOnContext != null) activityOnContext.runOnUiThread(runnablePopulateList);
			else runnablePopulateList.run();
		}
	}

	/**
	 * Returns the empty string for a null or empty list. Otherwise it returns the first message's
	 * avatar link for the party that is not the given login.
	 */
	private String determineWithBitmap(final List<IMessage> messages, String useName) {
		String url = ByteSymbols.EMPTY;
        if(messages != null && !messages.isEmpty()) {
        	IMessage message = messages.get( 0 );
        	url = message.getNotFromUserAvatarLink(useName);
        }
        return url;
	}


	/**
	 * A message whose sender is the login maps to TYPE_TO_ROW, and any other message to
	 * TYPE_FROM_ROW. Returned values must stay below getViewTypeCount, which is 2.
	 */
	@Override
	public int getItemViewType(int position) {
		IMessage msg = getItem(position);
		if(msg == null) return -1;
		if(msg.isFrom(login)) {
			return TYPE_TO_ROW;
		} else {
			return TYPE_FROM_ROW;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public IMessage getItem(int position) {
		// An out-of-range position gives Message.EMPTY instead of throwing; for example, position
		// 5 with 3 messages returns Message.EMPTY.
		return isInRange(position) ? messages.get(position) : Message.EMPTY;
	}

    private boolean isInRange(int pos) {
        return messages.size() > pos;
    }

	
	@Override
	public List<IMessage> getList() {
		return messages;
	}


	@Override
	public long getItemId(int position) {
		// The id is the position itself, so the same message can get a different id after a
		// refresh changes the order.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IMessage message = getItem(position);
		
		CharSequence messageText = message.getText();
		String timestampAsString = message.getTimestampAsString();
		
		// Cache key for the row: text "Hi" with timestamp "12:01" gives "Hi12:01". A recycled row
		// holding the same key only needs its avatar and listener refreshed.
		String newTag = messageText+timestampAsString;
		MessageViewHolder vh;
		
		// ListView hands back a recycled row of the same view type, so the holder and the layout
		// found in the tag match this position's type.
		if(convertView != null) {
			vh = (MessageViewHolder) convertView.getTag();
			String tag = (String) convertView.getTag(TAG_KEY);
			if(tag.equals(newTag)) {
				getLogger().trace("... will update only avatar image!");
				updateOnlyAvatarsAndListeners(vh,position, message);
				getLogger().trace("Returning reused view!");
				return convertView;
			}
		} else {
			getLogger().trace("Creating new view...");
			// A new row is inflated from the layout of its type, and its name label is set only
			// here. A recycled row keeps the name it got at inflation.
			int type = getItemViewType( position );
			switch (type) {
			case TYPE_FROM_ROW:
				convertView = inflater.inflate( R.layout.message_from_row, parent, false );
				vh = new MessageViewHolder( convertView );
				vh.userNameView.setText(userDisplayInfo);
				break;
			case TYPE_TO_ROW: 
		        convertView = inflater.inflate( R.layout.message_to_row, parent, false );
		        vh = new MessageViewHolder( convertView );
		        vh.userNameView.setText(message.getFromLogin());
			    break;
			default:
				throw new NullPointerException("Convert view layout inflation null - while determine item list type");
			}
		}

		// Both tags are written before the row is filled, so the next bind of this row can compare
		// keys.
		convertView.setTag(vh);
		convertView.setTag(TAG_KEY, newTag);
		
	
		getLogger().trace("Filling view...");
		
		updateOnlyAvatarsAndListeners(vh, position, message);
		
		vh.dateView.setText(timestampAsString);
		
		// The text passes through IHtmlParts with the emoji setting and the message view's line
		// height before it is shown.
		messageText = IHtmlParts.getReplacedText(context,isEmoji(),messageText,vh.messageView.getLineHeight());
		
		vh.messageView.setText(messageText);
		// A long press copies the displayed text, after replacement, to the clipboard as plain
		// text with no label, then shows a short toast.
		vh.messageView.setOnLongClickListener(new View.OnLongClickListener() {
            final String[] mimeTypes = new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN };
            final ClipboardManager clipboardManager = (ClipboardManager)MessagesAdapter.this.context.getSystemService(Context.CLIPBOARD_SERVICE);

            @Override
            public boolean onLongClick(View v) {
                final ClipData.Item item = new ClipData.Item(((TextView) v).getText());
                final ClipData clipData = new ClipData(null, mimeTypes, item);
                clipboardManager.setPrimaryClip(clipData);
                DialogFragmentHelper.threadShortToast(v.getContext(), R.string.text_copied_to_clipboard);
                return true;
            }
        });
		// The thumbnail URL inserts "small_" between the two attachment parts, while the full URL
		// joins them directly. Parts "ab/" and "x.jpg" give ".../ab/small_x.jpg" and
		// ".../ab/x.jpg".
		if( message.getAttachment() != null ) {
            vh.attachmentView.setVisibility(View.VISIBLE);
            String smallUrl =  "http://imgcdn.datezone.com/attachments/"+
					message.getAttachment().getAttachmentContentBeforeSmall()+
					"small_"+
					message.getAttachment().getAttachmentContentAfterSmall();
					
			Ion.with(context).load(smallUrl).withBitmap().intoImageView(vh.attachmentView);

			String bigUrl = "http://imgcdn.datezone.com/attachments/"+
					message.getAttachment().getAttachmentContentBeforeSmall()+
					message.getAttachment().getAttachmentContentAfterSmall();
            String messageFrom = message.getFromLogin();
            vh.attachmentView.setOnClickListener(new AttachmentClickListener(context, messageFrom, bigUrl));
			getLogger().info("Attachment: {}", bigUrl);
		} else {
			vh.attachmentView.setImageBitmap(null);
            vh.attachmentView.setVisibility(View.INVISIBLE);
            vh.attachmentView.setOnClickListener(null);
		}
		
		return convertView;
	}


	/**
	 * TYPE_TO_ROW rows show the fetched bitmap and open the sender's profile on click. Other rows
	 * show the user's avatar drawable and have no click listener.
	 */
	private void updateOnlyAvatarsAndListeners(MessageViewHolder vh, int position, IMessage message) {
		int type = getItemViewType(position);
		switch(type) {
        case TYPE_TO_ROW:
        	vh.avatarView.setImageBitmap( userAvatarBitmap );
        	vh.avatarView.setOnClickListener(new ShowProfileListener(context, message.getFromLogin()));
        	break;
        default:
        	vh.avatarView.setOnClickListener(null);
        	vh.avatarView.setImageDrawable( peekUserAvatarDrawable() );
        }
		
	}


	/**
	 * With internal set and a non-empty list, the avatar is fetched asynchronously first.
	 * Otherwise the list is loaded at once, using the bitmap from the previous fetch.
	 */
	public void refresh(final List<IMessage> messages, final boolean internal) {
		if(!messages.isEmpty() && internal) {
			requestBitmapForUserTo(messages);
		} else {
			loadNew(messages);
		}
	}
	
	@Override
	public final void refresh(final List<IMessage> messages) {
		super.refresh(messages);
	}
	
    public boolean isEmoji() {
		return emojiEnabled;
	}
	
	@Override
	public void add(IMessage listElement) {
		messages.add(listElement);
	}

	@Override
	public void addAll(List<IMessage> listOfElements) {
		messages.addAll(listOfElements);	
	}


	@Override
	public void clear() {
		messages.clear();
	}


	@Override
	public void remove(IMessage listElement) {
		// Removes by equals, whereas InvitationsAdapter matches by name.
		messages.remove(listElement);
	}
}
