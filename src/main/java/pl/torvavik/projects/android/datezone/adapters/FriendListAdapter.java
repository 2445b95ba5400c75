/*
 * Adapter for rows of any FriendElement subtype, showing avatar, name, online dot, age, location,
 * added date and last-seen date. The constructor reads colours and a language cookie string from
 * the session settings. Without a session it falls back to blue and grey accents and a zero
 * background colour. Rows are inflated once and reused through a FriendViewHolder kept as the tag.
 * Elements that are TypedFriendElement get a long-click listener built from the weakly held
 * settings and the cookie string.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.graphics.Color;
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
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ShowProfileListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

public class FriendListAdapter<F extends FriendElement> extends RefreshableListAdapter<F> {


    private final int primBackgroundColor;
    private final String listTypeName;
    private final String cookieString;
    /**
     * Weak reference, so the adapter does not keep the settings reachable. get() may later return
     * null, and that null is passed on to the long-click listener.
     */
    private final WeakReference<AppConfig> settingsRef;
    private LayoutInflater inflater;
    private Context context;
    private List<F> friends;
    private final int primAccentColor;
    private final int secAccentColor;

    @Override
    public void add(F listElement) {
        this.friends.add(listElement);
    }

    @Override
    public void addAll(List<F> listOfElements) {
        this.friends.addAll(listOfElements);
    }

    @Override
    public void clear() {
        friends.clear();
    }

    /**
     * Removes by friend name rather than by equality, so another instance with the same name
     * removes the listed entry. Nothing happens when no name matches.
     */
    @Override
    public void remove(F listElement) {
        String friendName = listElement.getFriendName();
        int itemIdToRemove = getItemIdByFriendName(friendName);
        if(itemIdToRemove!=-1) {
            friends.remove(itemIdToRemove);
        }
    }

    /**
     * Returns the index of the first element whose name equals friendName, or -1 when none does.
     */
    private int getItemIdByFriendName(String friendName){
        int itemWithId = -1;
        for(F element : friends){
            if(element.getFriendName().equals(friendName)){
                itemWithId = friends.indexOf(element);
                break;
            }
        }
        return itemWithId;
    }

    /**
     * Passes a null list, so the other constructor creates an empty one.
     */
    public FriendListAdapter(Context context, String listTypeName, SessionManager2 sm) {
        this(context, null, listTypeName, sm);
    }

    public FriendListAdapter(Context context, List<F> fs, String listTypeName, SessionManager2 sm) {
        super();
        this.listTypeName = listTypeName;
        this.context = context;
        AppConfig sessionSettings = null;
        if(sm!=null){
            sessionSettings = sm.getSettings();
        }
        // With a non-null sm this needs its current user. If the settings are null, the language
        // argument is null.
        this.cookieString = sm!=null ?
                sm.getCurrentUser().getUserWebPart().getCookieStringForLang(sessionSettings!=null?
                        sessionSettings.getUserContentLangOrDefaultSupported() : null): null;
        this.settingsRef = new WeakReference<>(sessionSettings);
        this.inflater = this.context!=null ? LayoutInflater.from(this.context) : null;
        this.friends = fs == null ? new ArrayList<F>() : fs;
        primBackgroundColor  = sessionSettings !=null?sessionSettings.getPrimColor().getColorOfDrawable():0;
        // Default accent colours, used when no settings are available.
        int temp = Color.BLUE;
         int temp2 = Color.GRAY;
        if(sessionSettings!=null) {
            temp = sessionSettings.getSecColor().getBoundedTextExDrawable().getColorOfDrawable();
            temp2 = sessionSettings.getPrimColor().getBoundedTextExDrawable().getColorOfDrawable();
        }
        secAccentColor = temp;
        primAccentColor = temp2;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public F getItem(int position) {
        return friends.get(position);
    }

    @Override
    public List<F> getList() {
        return friends;
    }

    /**
     * Returns the index of the first element equal to the item at this position. That index is the
     * position itself unless an earlier element compares equal.
     */
    @Override
    public long getItemId(int position) {
        return friends.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FriendViewHolder viewHolder;
        View _view = convertView;

        final F friendElement = getItem(position);

        // Accent colours and the half-transparent background (alpha 128 out of 255) are set only
        // when a row is inflated; recycled rows keep them.
        if (_view == null) {

            _view =  inflater.
                    inflate(R.layout.frien_list_item, parent, false);

            _view.setBackgroundColor(primBackgroundColor);
            _view.getBackground().setAlpha(128);

            viewHolder = new FriendViewHolder(_view);

            viewHolder.nameView.setTextColor(this.primAccentColor);
            viewHolder.addedDateView.setTextColor(this.primAccentColor);
            viewHolder.addedDateLabelView.setTextColor(this.primAccentColor);
            viewHolder.lastSeenDateView.setTextColor(this.secAccentColor);
            viewHolder.locationView.setTextColor(this.primAccentColor);

            _view.setTag(viewHolder);

        } else {
            viewHolder = (FriendViewHolder) _view.getTag();
        }

        String imgAvatarLink = friendElement.getAvatarLink();

        if (imgAvatarLink != null) {

                // The literal "alert_draw" is resolved as a local drawable at size "128" instead
                // of being loaded by Ion.
                if (imgAvatarLink.equals("alert_draw")) {
                    viewHolder.avatarView.setImageResource(UtilsGraphics.getImageResId(context, imgAvatarLink, "128"));
                } else {
                    Ion.with(context)
                            .load(imgAvatarLink)
                            .withBitmap()
                            .intoImageView(viewHolder.avatarView);
                }

        } else {
            // Clears the avatar left on a recycled row when the element has no avatar link.
            viewHolder.avatarView.setImageDrawable(null);
        }

        String name = friendElement.getFriendName();

        viewHolder.nameView.setText(name);

        // A new listener is built on each bind, so a recycled row opens the profile of the friend
        // it now shows.
        viewHolder.avatarView.setOnClickListener(new ShowProfileListener(context, name));

        // getOnlineFlagColor returns a colour resource id, which is resolved here to the colour of
        // the dot.
        viewHolder.onlineView.setTextColor(context.getResources().getColor(friendElement.getOnlineFlagColor(true)));

        viewHolder.ageView.setText(friendElement.getAge());
        viewHolder.lastSeenDateView.setText(friendElement.getSeenDate());
        viewHolder.locationView.setText(friendElement.getLocation());
        viewHolder.addedDateView.setText(friendElement.getAddedDate());

        //long click
        if(friendElement!=null){
            // The long-click listener is set or cleared on every bind, so a recycled row never
            // keeps the listener of an earlier typed element.
            boolean isInstance = TypedFriendElement.class.isAssignableFrom(friendElement.getClass());
            if(isInstance){
                View.OnLongClickListener listener = new TypedElementLongClickListener((TypedFriendElement) friendElement, settingsRef != null? settingsRef.get():null,this.cookieString);
                _view.setOnLongClickListener(listener);
            } else {
                _view.setOnLongClickListener(null);
            }
        }

        return _view;
    }

    /**
     * Looks up the child views once per inflated row. The online view always shows the ONLINE_DOT
     * character; only its colour changes per friend.
     */
    static class FriendViewHolder {

        private final TextView ageView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView onlineView;
        private TextView locationView;
        private TextView addedDateLabelView;
        private TextView addedDateView;
        private TextView lastSeenDateView;

        public FriendViewHolder(View v) {
            this.avatarView = (ImageView) v.findViewById(R.id.ivAvatar);
            this.nameView = (TextView) v.findViewById(R.id.tvFriendName);
            this.onlineView = (TextView) v.findViewById(R.id.tvIsOnline);
            this.onlineView.setText(Character.toString(IHtmlParts.ONLINE_DOT));
            this.ageView = (TextView)v.findViewById(R.id.tvFriendAge);
            this.locationView = (TextView) v.findViewById(R.id.tvFriendLocation);
            this.addedDateView = (TextView) v.findViewById(R.id.tvFriendAddedDate);
            this.addedDateLabelView = (TextView) v.findViewById(R.id.tvFriendAddedDateLabel);
            this.lastSeenDateView = (TextView) v.findViewById(R.id.tvFriendLastSeenDate);
        }
    }

}
