/*
 * Lists notifications, showing the first linked user's avatar and online dot, the text and the
 * date, and supports case-insensitive text filtering through FilterProvider. Two lists are kept:
 * allNotifications holds the unfiltered data, and displayedNotifications is the one that getCount,
 * getItem and getView read. Both fields hold the same object until a filter with text publishes a
 * new list. clear and addAll update both under a shared lock, and the filter copies the full list
 * under that lock before scanning it. Rows are recycled through a holder in the view tag, and
 * their colours are set at inflation.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import com.koushikdutta.ion.Ion;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.location.Notification2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.FilterProvider;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

public class NotificationsAdapter extends BaseAdapter implements FilterProvider    {
		
	static class NotificationViewHolder {

		private final TextView dateView;
		private final TextView textView;
		private final ImageView avatarView;
		private final TextView readView;

		public NotificationViewHolder(View view) {
			dateView = (TextView) view.findViewById(R.id.tvNotificationDate);
			textView = (TextView) view.findViewById(R.id.tvNotificationText);
			avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
			readView = (TextView) view.findViewById(R.id.tvIsRead);
			readView.setText(Character.toString(IHtmlParts.ONLINE_DOT));
		}
		
	}

	
	private Context context;
	
	/**
	 * Never null: the constructor substitutes an empty list, and both branches of the filter
	 * publish a list.
	 */
	@NonNull
	private List<Notification2> displayedNotifications;
	
	private List<Notification2> allNotifications;
	
	private final LayoutInflater inflater;

	/**
	 * Resolved once in the constructor for "alert_draw" at size "128", then reused for every row
	 * whose link names that drawable.
	 */
	private int defaultAvatarResId;
	
	private final WeakReference<AppConfig> settingsRef;
	
	private final  int backgroundColor;
	private final  int secondaryTextColor;
	private final int primaryTextColor;
	
	
	public NotificationsAdapter(Context context, SessionManager2 sessionManager) {
		this(context,null,sessionManager);
	}
	

	public NotificationsAdapter(Context context, @Nullable List<Notification2> list, SessionManager2 sessionManager) {
		
	
		this.context = context;

		this.displayedNotifications = list == null ?
										new ArrayList<Notification2>() :
										list; 
		
		// Both fields start as the same list object, so clear and addAll also change the
		// unfiltered list. After a filter with text publishes a new list, they change both lists.
		this.allNotifications = displayedNotifications;
		
		this.inflater = LayoutInflater.from( this.context );

		defaultAvatarResId = UtilsGraphics.
										getImageResId(
													  this.context, 
													  "alert_draw", 
													  "128"
														);
		AppConfig settings = sessionManager.getSettings();
		// getSettings is called a second time here. The weak reference may later yield null, which
		// the long-click listener then receives.
		settingsRef = new WeakReference<>( sessionManager.getSettings() );
		backgroundColor = settings != null && settings.getPrimColor() != null ? settings.getPrimColor().getColorOfDrawable() : Color.TRANSPARENT;
		secondaryTextColor = settings != null && settings.getSecColor() != null ? settings.getSecColor().getTextColor() : Color.BLUE;
		 primaryTextColor = settings != null && settings.getPrimColor() !=null ? settings.getPrimColor().getTextColor(): Color.GRAY;
		 
	}
	
	
	@Override
	public int getCount() {
		return displayedNotifications.size();
	}

	@Override
	public Notification2 getItem(int position) {
		return displayedNotifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return displayedNotifications.indexOf( getItem(position) );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		Notification2 notification = getItem(position);
		
        View view = convertView;
        NotificationViewHolder viewHolder;
      
        if(view == null) {
        	view = inflater.inflate( R.layout.notification_list_item, parent, false );
        	
        	// Styling at inflation: the primary colour at alpha 128 of 255 as the background, the
        	// primary text colour for the text, and the secondary colour for the date.
        	view.setBackgroundColor(backgroundColor);
        	view.getBackground().setAlpha(128);

			viewHolder = new NotificationViewHolder(view);

			viewHolder.textView.setTextColor(primaryTextColor);
			viewHolder.dateView.setTextColor(secondaryTextColor);
        	view.setTag(viewHolder);
        }
        else {
        	viewHolder = (NotificationViewHolder) view.getTag();
        }
       
        List<IFriendElement> notificationUsersList = notification.getNotificationUsers();
        
        // Only the first user's avatar and online colour are shown. With a null or empty user
        // list, the avatar is cleared and the online dot is hidden.
        if(notificationUsersList != null && !notificationUsersList.isEmpty()) {
        	
	        IFriendElement firstUser = notificationUsersList.get(0);
	        String imageAvatarLink = firstUser.getAvatarLink();
	        
	        if(imageAvatarLink != null) {
	        	if(imageAvatarLink.equals("alert_draw")) {
	        		viewHolder.avatarView.setImageResource( defaultAvatarResId );
	        	} else {
	        		// Ion loads the URL straight into the avatar view.
	        		Ion.with(viewHolder.avatarView).load(imageAvatarLink);
	        	}
	        } else {
	        	viewHolder.avatarView.setImageDrawable(null);
	        }
	
	        viewHolder.readView.setTextColor( context.getResources().getColor( firstUser.getOnlineFlagColor(true) ) );
	        viewHolder.readView.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.avatarView.setImageDrawable(null);
        	viewHolder.readView.setVisibility(View.INVISIBLE);
        }
        
        viewHolder.textView.setText( notification.getNotificationText() );
        viewHolder.dateView.setText( notification.getNotificationDateTime() );
       
        // Every bind creates a fresh long-click listener for this notification, passing the
        // settings if still reachable and no cookie string.
        view.setOnLongClickListener(new TypedElementLongClickListener(notification,settingsRef != null ? settingsRef.get() : null, null));
        
        return view;
	}

	
	/**
	 * With one shared list only a single clear runs; after filtering, both lists are emptied.
	 * Neither this method nor addAll notifies observers itself.
	 */
	public void clear() {
		synchronized (lock) {
			this.displayedNotifications.clear();
			if (allNotifications != displayedNotifications) allNotifications.clear();
		}
	}


	public void addAll(List<Notification2> profileNotifications) {
		synchronized (lock) {
			this.displayedNotifications.addAll(profileNotifications);
			// The identity check stops a shared list from receiving the items twice: adding 3
			// items grows it by 3, not 6. While a filter is active, added items appear in the
			// displayed list whether or not they match, until the filter runs again.
			if (allNotifications != displayedNotifications) allNotifications.addAll(profileNotifications);
		}
	}
	
	private final Object lock = new Object();
	
	private boolean dataChangedFlag;
	
	private Filter filter = new Filter() {
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			  // Runs off the UI thread, as Filter does. A null or empty constraint returns
			  // allNotifications itself, which makes the two fields share one list again.
			  Filter.FilterResults oReturn = new Filter.FilterResults();
		      List<Notification2> filteredList = new ArrayList<Notification2>();
		      if (constraint == null || constraint.length() == 0) {
		        oReturn.values = allNotifications;
		        oReturn.count = allNotifications.size();
		      } else {
		       CharSequence filterString = constraint.toString().toLowerCase();
		       List<Notification2> snapshot;
		       synchronized (lock) {
		    	   // Copying under the lock lets clear and addAll run during the scan without
		    	   // changing the list being iterated.
		    	   snapshot = new ArrayList<Notification2>(NotificationsAdapter.this.allNotifications);
		       }
		       for (Notification2 notification : snapshot) {
		         // The match is a lower-case substring test: the constraint "Like" keeps a
		         // notification whose text is "Bob liked your photo".
		         String notificationString = notification.getNotificationText().toLowerCase();
		         if (notificationString.contains(filterString)) {
		        	 filteredList.add(notification);
		         }
		       }
		       oReturn.values = filteredList;
		       oReturn.count = filteredList.size();
		      }
		      return oReturn;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread: it swaps in the result list and notifies observers.
			displayedNotifications = (List<Notification2>)results.values;
	        notifyInternal();
		} };
	
	@Override
	public Filter getFilter() {
		return filter;
	}
	private void notifyInternal() {
		super.notifyDataSetChanged();
		dataChangedFlag = true;
	}
	
}
