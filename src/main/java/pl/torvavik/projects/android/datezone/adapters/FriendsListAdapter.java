package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.R;
import com.koushikdutta.ion.Ion;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.FilterProvider;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ITypedElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ShowProfileListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

/**
 * Adapter for friend rows. Rows can be filtered by the friend's location. All list operations work
 * on _friendList, whichever list it currently points to, and also on the original list while a
 * filter result is shown.
 */
@SuppressWarnings("unused")
public class FriendsListAdapter<F extends IFriendElement> extends RefreshableListAdapter<F> 
													  implements FilterProvider {

	// caler contex
	private Context _context;
	// web client base context link and cookies etc
	// ustawienia
	private final String _cookies;
	/**
	 * Settings are held weakly, so get() can return null later. The long-click listener then
	 * receives null settings.
	 */
	private WeakReference<AppConfig> _settingsRef;
	// layout inflater
	private LayoutInflater _layoutInflater;
	// lista
	private List<F> _friendList;
	// domyslny filtr listy
	private Filter _friendListFilter;	
	// temporary list to store original data
	private List<F> _temporaryListForOriginal;
	// guards list access shared with the background filtering thread
	private final Object _lock = new Object();
	// kolory	
	private final int _rowBackground;
	/**
	 * Fallbacks when there are no settings: row background 0 (fully transparent), last-seen text
	 * BLUE, other texts GRAY.
	 */
	private final int _secondaryTextColor;
	private final int _primaryTextColor;
	//dodaj
	@Override
	public void add(F listElement) {
		synchronized (_lock) {
			_friendList.add(listElement);
			if (_temporaryListForOriginal != _friendList) _temporaryListForOriginal.add(listElement);
		}
	}

	//dodaj
	@Override
	public void addAll(List<F> listOfElements) {
		synchronized (_lock) {
			_friendList.addAll(listOfElements);
			if (_temporaryListForOriginal != _friendList) _temporaryListForOriginal.addAll(listOfElements);
		}
	}

	@Override
	public void clear() {
		synchronized (_lock) {
			_friendList.clear();
			if (_temporaryListForOriginal != _friendList) _temporaryListForOriginal.clear();
		}
	}

	@Override
	public void remove(F listElement) {
        // Removal matches on friend name, not on equals(). Only the first row with that name is
        // removed, and a missing name changes nothing.
        String friendName = listElement.getFriendName();
        synchronized (_lock) {
            int listId = getItemIdByFriendName(_friendList, friendName);
            if (listId != -1) _friendList.remove(listId);
            if (_temporaryListForOriginal != _friendList) {
                int originalId = getItemIdByFriendName(_temporaryListForOriginal, friendName);
                if (originalId != -1) _temporaryListForOriginal.remove(originalId);
            }
        }
	}

    /**
     * Returns the index of the first element whose name equals friendName, or -1. Every element's
     * name must be non-null.
     */
    private int getItemIdByFriendName(List<F> friendList, String friendName){
        for (F oneFriendElement: friendList) {
            if(oneFriendElement.getFriendName().equals(friendName)) return friendList.indexOf(oneFriendElement);
        }
        return -1;
    }

	/**
	 * @param context
	 * @param sessionManager
	 */
	public FriendsListAdapter(Context context, SessionManager2 sessionManager){
		// Passing a null list makes the main constructor create a fresh empty ArrayList.
		this(context,null,sessionManager);
	}
	/**
	 * @param context
	 * @param friendList
	 * @param sessionManager
	 * 		session manager
	 */
	@SuppressWarnings("ConstantConditions")
	public FriendsListAdapter(Context context, List<F> friendList,SessionManager2 sessionManager){
		this._context = context;
		// With a null session manager there are no settings and no cookies, and all colors use
		// their fallbacks.
		AppConfig settings = sessionManager != null?sessionManager.getSettings():null;
		this._cookies = sessionManager != null ? sessionManager.getCurrentUser().
                getUserWebPart().getCookieStringForLang(settings != null?settings.getUserContentLangOrDefaultSupported():null):null;

		this._settingsRef = new WeakReference<>(settings);
		this._layoutInflater = _context != null?LayoutInflater.from(_context):null;
		// A non-null list is kept by reference, not copied, so the caller and this adapter share
		// it.
		this._friendList = friendList == null?new ArrayList<F>():friendList;
		// The filter's source is the same list object as _friendList until a filter publishes
		// results. After that _friendList may be a separate filtered list.
		this._temporaryListForOriginal = this._friendList;
		this._rowBackground = settings != null? settings.getPrimColor().getColorOfDrawable() : 0;
		this._secondaryTextColor = settings != null? settings.getSecColor().getBoundedTextExDrawable().getColorOfDrawable() : Color.BLUE;
		this._primaryTextColor = settings != null? settings.getPrimColor().getBoundedTextExDrawable().getColorOfDrawable() : Color.GRAY;		
		
	}
	
	@Override
	public int getCount() {
		return _friendList.size();
	}
	
	//get items
	@Override
	public F getItem(int position){
        return _friendList.get(position);
	}
	
	@Override
	public List<F> getList() {		
		return _friendList;
	}	
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
        // The id is the index of the first equal element. It matches position unless an equal
        // element appears earlier.
        return _friendList.indexOf(getItem(position));
	}
	
	/* Struktura do optymalziacji - ValueHolder */
	/**
	 * Struktura pozwalająca na optymalizacje widoku
	 * dotyczy : 
	 * 		- Zaladowanych zasobow (konieczne rzutowanie)
	 * 		- laody img....
	 */
	static class ViewHolder {
		// avatar
		private ImageView _ivAvatar;			
		// status online
		private TextView _tvIsOnline;
		// nazwa 
		private TextView _tvFriendName;
		// wiek
		public TextView _tvFriendAge;
		// miasto przyjaciela
		private TextView _tvFriendLocation;
		// data dodania na ziomalki
		private TextView _tvFriendAddedDate;
        // etykieta daty dodania
        public TextView _tvFriendAddedDateLabel;
		// ostatnio kiedy byl
		private TextView _tvFriendLastSeenDate;
		/**
		 * construktor widoku
		 */
		public ViewHolder(View view){
				// avatar
				_ivAvatar = (ImageView)view.findViewById(R.id.ivAvatar);			
				// nazwa 
				_tvFriendName = (TextView)view.findViewById(R.id.tvFriendName);
				// status online
				_tvIsOnline = (TextView)view.findViewById(R.id.tvIsOnline);
                _tvIsOnline.setText(Character.toString(IHtmlParts.ONLINE_DOT));

				// wiek
				_tvFriendAge = (TextView)view.findViewById(R.id.tvFriendAge);
				// miasto przyjaciela
				_tvFriendLocation = (TextView)view.findViewById(R.id.tvFriendLocation);
				// data dodania na ziomalki
				_tvFriendAddedDate = (TextView)view.findViewById(R.id.tvFriendAddedDate);
                // etykieta daty dodania
                _tvFriendAddedDateLabel = (TextView)view.findViewById(R.id.tvFriendAddedDateLabel);
				// ostatnio kiedy byl
				_tvFriendLastSeenDate = (TextView)view.findViewById(R.id.tvFriendLastSeenDate);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		F friend_element = getItem(position);
		ViewHolder valueHolder;
		View _view = convertView;
		// nie mamy jeszcze nic 
		if(_view == null){
			
			// Needs the inflater, which is null when the adapter was built with a null context.
			_view = _layoutInflater.inflate(R.layout.frien_list_item, parent, false);			
			
			_view.setBackgroundColor(_rowBackground);
			// Half alpha (128 of 255) is applied to this row's own background drawable.
			_view.getBackground().setAlpha(128);
			//zaladowano pierwszy raz
			// teraz podstawowe zasoby do laaoda
			valueHolder = new ViewHolder(_view);			
			// nazwa 
			valueHolder._tvFriendName.setTextColor(_primaryTextColor);			
			// data dodania
			valueHolder._tvFriendAddedDate.setTextColor(_primaryTextColor);			
            // etykieta daty dodania
            valueHolder._tvFriendAddedDateLabel.setTextColor(_primaryTextColor);
			// ostatnio kiedy byl
			valueHolder._tvFriendLastSeenDate.setTextColor(_secondaryTextColor);			
			// miasto przyjaciela
			valueHolder._tvFriendLocation.setTextColor(_primaryTextColor);			
			//wstaw
			_view.setTag(valueHolder);
		}
		else //mamy juz zaladowane z convertview
		{
			// Text colors were set once at inflation; a recycled view reuses its holder as is.
			valueHolder = (ViewHolder)_view.getTag();
		}
		
		String imgAvatarLink = friend_element.getAvatarLink();
		
		if(imgAvatarLink != null){
			// This exact value names a built-in drawable rather than a URL, so it is resolved by
			// resource name instead of being downloaded.
			if(imgAvatarLink.equals("alert_draw"))
			{	// wstawiamy wbudowana ikone
				valueHolder._ivAvatar.setImageResource(
			UtilsGraphics.getImageResId(_context, imgAvatarLink,"128"));
			}
			else{
				// ustawiony jesli jest dobry!
				Ion.with(_context).load(imgAvatarLink).withBitmap().
									intoImageView(valueHolder._ivAvatar);
			}
		}
		else // jesli nie ma obrazka to czyscimy poprzedni widok!
		{
			// Clears a recycled view's image so the previous row's avatar does not stay visible.
			valueHolder._ivAvatar.setImageDrawable(null);
		}
		
		// pobierz nazwe
		String friendName = friend_element.getFriendName();
		valueHolder._tvFriendName.setText(friendName);
		
		// A fresh listener on every bind, so clicking opens the profile of the row now shown.
		valueHolder._ivAvatar.setOnClickListener(new ShowProfileListener(_context, friendName));		
		//wybierz i ustaw feedback od uzytkownika
		valueHolder._tvIsOnline.setTextColor(_context.getResources().getColor(friend_element.getOnlineFlagColor(true)));
		// wiek
		valueHolder._tvFriendAge.setText(friend_element.getAge());
		// ostatnio kiedy byl
		valueHolder._tvFriendLastSeenDate.setText(friend_element.getSeenDate());
		// miasto przyjaciela
		valueHolder._tvFriendLocation.setText(friend_element.getLocation());
		// data dodania
		valueHolder._tvFriendAddedDate.setText(friend_element.getAddedDate());
		// jeslag friend_element jest  ITypedElement to rejetrujemy longclik listener aby obsluzyc komentarz
		if(friend_element instanceof TypedFriendElement){
			 //ustawiamy listener
			_view.setOnLongClickListener(new TypedElementLongClickListener((ITypedElement)friend_element,
                    _settingsRef != null?_settingsRef.get():null,_cookies) {});
		}
		else {
			_view.setOnLongClickListener(null);
		}
		return _view;		
	}

	@Override
	public Filter getFilter() {
		return _friendListFilter;		
	}

	// inicjalizacja fitru dla listy
	{
		// The instance initializer runs before the constructor body. The filter reads
		// _temporaryListForOriginal only when filtering runs, not here.
		_friendListFilter = new Filter() {

		@SuppressWarnings({ "unchecked", "serial" })
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

		final FilterResults oReturn = new FilterResults();
		final List<F> filteredList = new ArrayList<>();
		final List<F> originalSnapshot;
		synchronized (_lock) {
			originalSnapshot = new ArrayList<>(_temporaryListForOriginal);
		}

		// A null or empty constraint returns the whole original list.
		if (constraint != null && constraint.length() != 0) {
			// Case-insensitive substring match on location, e.g. "war" matches "Warszawa". Every
			// location must be non-null.
			constraint = constraint.toString().toLowerCase();
			for (final F pn : originalSnapshot) {
				final String notificationString = pn.getLocation().toLowerCase();
				if (notificationString.contains(constraint)) {
					filteredList.add(pn);
				}
			}
			oReturn.values = filteredList;
			oReturn.count = filteredList.size();
		} else {
			oReturn.values = _temporaryListForOriginal;
			oReturn.count = originalSnapshot.size();
		}
		return oReturn;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void publishResults(CharSequence constrit,
			FilterResults results) {
		// Replaces the displayed list; later add, remove and clear act on this result list and on
		// the original list.
		// Android's Filter calls this on the UI thread after performFiltering runs in the
		// background.
		_friendList = (List<F>)results.values;
        notifyInternal();
	}

};

}


	/**
	 * Calls the base notify directly.
	 */
	private void notifyInternal() {
		super.notifyDataSetChanged();
	}

}
