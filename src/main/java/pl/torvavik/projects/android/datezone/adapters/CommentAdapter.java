/*
 * Shows comments as rows with an avatar, a user name, text passed through IHtmlParts replacement,
 * a date and an online dot. The constructor fixes the colors from the Settings singleton and reads
 * the login state from SessionManager only once. Because of that, whether avatars are clickable
 * follows the login state at construction time, not the current one. getView inflates
 * comment_list_row on first use, styles it and caches its views in a holder in the tag. Each bind
 * then sets the content and the avatar click handling. The list is held by reference, and mutators
 * do not notify observers.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.attachments.HtmlParserBase;
import com.koushikdutta.ion.Ion;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.dao.Comment;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ManagedListAdapter;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class CommentAdapter extends BaseAdapter implements ManagedListAdapter<Comment> {

	@NonNull 
	private final ArrayList<Comment> comments;

	private final Context context;
	private LayoutInflater inflater;

	private final int primaryColor;
	private final int secondaryColor;
	private final int textColor;
	/**
	 * This is captured once here, and getView uses it to decide whether tapping an avatar opens
	 * the author's profile.
	 */
	private final boolean loggedIn;
    private final boolean emojiEnabled;

	public CommentAdapter(@NonNull Context context, @Nullable ArrayList<Comment> comments,boolean isEmoji) {
		if (comments == null) {
			this.comments = new ArrayList<Comment>();
		} else {
			this.comments = comments;
		}
		
		this.context = context;
		
		if (inflater == null) {
			this.inflater = LayoutInflater.from(this.context);
		}
		
		Settings settings = Settings.getInstance();
		
		primaryColor = settings.getPrimColor().getColorOfDrawable();
		secondaryColor = settings != null? settings.getSecColor().getBoundedTextExDrawable().getColorOfDrawable() : android.graphics.Color.BLUE;
		textColor = settings != null? settings.getPrimColor().getBoundedTextExDrawable().getColorOfDrawable() : android.graphics.Color.GRAY;
		
		this.loggedIn = SessionManager.getInstance().getCurrentUser().getSession().isLoggedIn();
        this.emojiEnabled = isEmoji;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public List<Comment> getList() {
        return comments;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class CommentViewHolder {
		private ImageView avatar; 
		private TextView userName;
		private TextView text;
		private TextView date;
		private TextView onlineFlag;
		
		public CommentViewHolder(View view){
			avatar = (ImageView)view.findViewById(R.id.ivAvatar);
			userName = (TextView)view.findViewById(R.id.tvFriendName);
			text = (TextView)view.findViewById(R.id.tvFriendComment);
			date = (TextView)view.findViewById(R.id.tvDate);
			onlineFlag = (TextView)view.findViewById(R.id.onlineFlag);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Comment comment = getItem(position);
		View view = convertView;
		
		CommentViewHolder viewHolder;
				// Background and text colors depend only on the settings, so they are applied once
				// per inflated row and are kept when the row is recycled.
				if (view == null){
			view = inflater.inflate(R.layout.comment_list_row, parent, false);
			
			view.setBackgroundColor(primaryColor);
			// 128 out of 255 gives a half-transparent background.
			view.getBackground().setAlpha(128);
			
			viewHolder = new CommentViewHolder(view);
			
			viewHolder.userName.setTextColor(textColor);
			viewHolder.date.setTextColor(secondaryColor);
			viewHolder.text.setTextColor(textColor);
			
			
			view.setTag(viewHolder);
			
		}
		else{
			viewHolder = (CommentViewHolder)view.getTag();
		}
				
		String imgAvatarLink = comment.getAvatarLink();
		
		// Every branch sets or clears both the avatar image and its click listener. This way a
		// recycled row never keeps the previous comment's picture or click target.
		if(imgAvatarLink != null){
			Ion.with(context).load(imgAvatarLink).withBitmap().intoImageView(viewHolder.avatar);
			
			if(loggedIn)
			viewHolder.avatar.setOnClickListener( new View.OnClickListener(){
			
				@Override
				public void onClick(View v) {					
					Context context = v.getContext();
					// The profile action is queued with post rather than run inside the click
					// callback. It uses the adapter's context and the author of the comment
					// captured as final at bind time.
					v.post(new ShowProfileByName(CommentAdapter.this.context, comment.getUserName(),Profile.ProfileActions.SHOW_FROM_COMMENT));
				}				
			});
			else
				viewHolder.avatar.setOnClickListener(null);
		}
		else
		{
			viewHolder.avatar.setImageDrawable(null);
			viewHolder.avatar.setOnClickListener(null);
		}
		
		
		CharSequence text = comment.getText();

        // The text is rewritten before display using the emoji flag chosen at construction and the
        // text view's current line height.
        text = IHtmlParts.getReplacedText(this.context,this.emojiEnabled,text,viewHolder.text.getLineHeight());
        viewHolder.text.setText(text);
		
		viewHolder.userName.setText(comment.getUserName());
		viewHolder.date.setText(comment.getSeenDate());
		viewHolder.onlineFlag.setText(HtmlParserBase.ONLINE_DOT_STRING);
		// getOnlineFlagColor returns a color resource id, which has to be resolved through the
		// context's resources before it can be used as a text color.
		int colorResId = ProfileData.getOnlineFlagColor(comment.getOnlineFlag(), false);
		viewHolder.onlineFlag.setTextColor(context.getResources().getColor(colorResId));
		
		return view;
	}

	@Override
	public void add(Comment listElement) {
		comments.add(listElement);
	}

	@Override
	public void addAll(List<Comment> listOfElements) {
		comments.addAll(listOfElements);
		
	}

	@Override
	public void clear() {
		comments.clear();
		
	}

	@Override
	public void remove(Comment listElement) {
		comments.remove(listElement);
		
	}

}
