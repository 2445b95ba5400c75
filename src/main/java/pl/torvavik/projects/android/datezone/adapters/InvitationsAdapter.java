/*
 * Binds a list of friend invitations to the rows of an Android list view, one IFriendElement per
 * row, showing avatar, name, online dot, age, location and added date. Each row is inflated once
 * and then recycled through a ViewHolder kept in the view tag. Colours are applied only at
 * inflation, while the item content and the listeners are reset on every bind. add, addAll, clear
 * and remove change the backing list directly, and that list is whatever object the constructor
 * received. Colours and the cookie string are read from the session settings once, when the
 * adapter is built.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.R;
import com.koushikdutta.ion.Ion;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ShowProfileListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

public class InvitationsAdapter extends RefreshableListAdapter<IFriendElement> {
	
	/**
	 * Holds the row's child views so that a recycled row skips findViewById. The online view's
	 * text is fixed to the dot character here, and only its colour changes per item.
	 */
	static class ViewHolder {

		private ImageView avatarView;
		private TextView nameView;
		private TextView onlineView;
		public TextView ageView;
		private TextView locationView;
		private TextView dateView;
		
		public ViewHolder(View v) {
			avatarView = (ImageView) v.findViewById(R.id.ivAvatar);
			nameView = (TextView) v.findViewById(R.id.tvFriendName);
			onlineView = (TextView) v.findViewById(R.id.tvIsOnline);
			onlineView.setText( Character.toString(IHtmlParts.ONLINE_DOT) );
			ageView = (TextView) v.findViewById(R.id.tvFriendAge);
			locationView = (TextView) v.findViewById(R.id.tvFriendLocation);
			dateView = (TextView) v.findViewById(R.id.tvInvitationDate);
		}

	}
	
	private final String invitationDateLabel;
	private final int backgroundColor;
	private final int secondaryTextColor;
	private final int primaryTextColor;
	private LayoutInflater inflater;
	/**
	 * This is either the list passed to the constructor, not a copy, or a new empty ArrayList.
	 * Every list operation of the adapter reads and writes this one object.
	 */
	private List<IFriendElement> friendElements;
	private String cookieString;
	/**
	 * Held weakly, so get() can return null once the settings object is no longer referenced
	 * elsewhere. In that case the long-click listener receives null.
	 */
	private final WeakReference<AppConfig> settingsRef;

	private Context context;



	@Override
	public void add(IFriendElement listElement) {
		friendElements.add(listElement);
	}

	/**
	 * 
	 * 	@see List.addAll
	 **/
	@Override
	public void addAll(List<IFriendElement> listOfElements) {
		friendElements.addAll(listOfElements);		
	}
	
	
	/**
	 * 	@see List.clear
	 **/
	@Override
	public void clear() {
		friendElements.clear();
	}
	
	
	/**
	 * 	@see List.remove
	 */
	@Override
	public void remove(IFriendElement listElement) {
		// Removal matches by friend name, not by object. Removing an element named "Bob" removes
		// the first entry named "Bob", and a name with no match leaves the list unchanged.
		String friendName = listElement.getFriendName();
		int itemIdByFriendName = getItemIdByFriendName(friendName);
		if(itemIdByFriendName != -1) friendElements.remove(itemIdByFriendName);
	}
	
	/**
	 * Scans the list in order and returns the index of the first element whose name equals the
	 * given one, or -1 if none does. For [Ann, Bob] and "Bob" it returns 1.
	 */
	private int getItemIdByFriendName(String friendName) {
		for (IFriendElement friendElement : friendElements) {
			if(friendElement.getFriendName().equals(friendName)) return friendElements.indexOf(friendElement);
		}
		return -1;
	}
	
	public InvitationsAdapter(Context context, SessionManager2 sessionManager) {
		this(context, null,sessionManager);
		
	}

	public InvitationsAdapter(Context context,
			List<IFriendElement> friendElementsList, SessionManager2 sessionManager) {
		this.context = context;
		AppConfig settings = sessionManager.getSettings();
		// The cookie string is computed once, for the user's content language, and is then handed
		// to every long-click listener built in getView.
		cookieString = sessionManager.getCurrentUser().getUserWebPart().getCookieStringForLang(settings.getUserContentLangOrDefaultSupported());
		settingsRef = new WeakReference<>(settings);
		
		if (context != null) {
			inflater = LayoutInflater.from(context);
		}

		if(friendElementsList != null) {
			friendElements = friendElementsList;
		} else {
			this.friendElements = new ArrayList<>(); 
		}
		
		invitationDateLabel = context.getResources().getString(R.string.tvInvitationDateLabel);
		backgroundColor = settings.getPrimColor().getColorOfDrawable();
		secondaryTextColor = settings.getSecColor().getBoundedTextExDrawable().getColorOfDrawable();
		primaryTextColor = settings.getPrimColor().getBoundedTextExDrawable().getColorOfDrawable();
	}



	@Override
	public int getCount() {
		return friendElements.size();
	}

	@Override
	public IFriendElement getItem(int position) {
		return friendElements.get(position);
	}
	
	@Override
	public List<IFriendElement> getList() {
		return friendElements;
	}

	@Override
	public long getItemId(int position) {
		return friendElements.indexOf( getItem(position) );
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        View view = convertView;
        ViewHolder viewHolder;
        
        IFriendElement friendElement = getItem(position);
       
        // Only a freshly inflated row gets the background and text colours, because a recycled row
        // already carries them. An alpha of 128 out of 255 makes the background about half
        // transparent.
        if(view == null) {
        	view = inflater.inflate(R.layout.invitations_list_item, parent, false);
        	
        	view.setBackgroundColor(backgroundColor);
        	view.getBackground().setAlpha(128);

			viewHolder = new ViewHolder(view);

			viewHolder.nameView.setTextColor(primaryTextColor);
			viewHolder.locationView.setTextColor(primaryTextColor);
			viewHolder.dateView.setTextColor(secondaryTextColor);

        	view.setTag(viewHolder);
        }
        else {
        	viewHolder = (ViewHolder) view.getTag();
        }
        
        String imgAvatarLink = friendElement.getAvatarLink();
        
        // The value "alert_draw" selects a bundled drawable, looked up by that name at size "128".
        // Any other non-null value is loaded by Ion as a URL. Null clears the image so that a
        // recycled row does not keep the previous avatar.
        if(imgAvatarLink != null) {
        	if(imgAvatarLink.equals("alert_draw")) {
        		viewHolder.avatarView.setImageResource(UtilsGraphics.getImageResId(context, imgAvatarLink, "128"));
        	} else {
                Ion.with(context).load(imgAvatarLink).withBitmap().intoImageView(viewHolder.avatarView);
        	}
        } else {
        	viewHolder.avatarView.setImageDrawable(null);
        }
        
        String friendName = friendElement.getFriendName();
        viewHolder.nameView.setText(friendName);
		// The listeners are rebuilt on every bind; otherwise a recycled row would still open the
		// profile of the friend it showed before.
		viewHolder.avatarView.setOnClickListener(new ShowProfileListener(context, friendName));
		viewHolder.onlineView.setTextColor(context.getResources().getColor(friendElement.getOnlineFlagColor(true)));
		viewHolder.ageView.setText(friendElement.getAge());
		viewHolder.locationView.setText(friendElement.getLocation());
		viewHolder.dateView.setText(friendElement.getAddedDate());
		
		
			// The element is passed on cast to TypedFriendElement, together with the weakly held
			// settings and the cookie string.
			view.setOnLongClickListener(new TypedElementLongClickListener((TypedFriendElement) friendElement,settingsRef != null ? settingsRef.get() : null, cookieString));

        
        return view;
    }
	
}
