/*
 * Feeds a grid of search-result profiles, holding them in an indexed map keyed by profile name so
 * rows can be read by position. Profiles arrive through the constructors, setNew or
 * addProfilesList, and each non-empty add creates or adjusts a Sampling object from the new count.
 * getView loads each avatar with Ion from a link built with baseUrl. For listing types 0 and 1 it
 * attaches a click listener that opens the profile, using an ad-wrapped listener at positions the
 * sampling selects. The context is kept as an application context and is filled in from the parent
 * view on the first getView if none was given.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.util.List;

import pl.torvavik.base.android.views.TextViewOutline;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.collections2.IndexedLinkedHashMap;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.math.Sampling;
import com.koushikdutta.ion.Ion;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OpenUserProfileByName;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OpenUserProfileByNameWithAd;

public class SearchProfileAdapter extends BaseAdapter {


    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }


    /**
     * Clears the profiles, tells attached views the data is invalid and drops baseUrl, so avatar
     * links built afterwards use a null base until setBaseUrl runs again. Sampling is kept and is
     * only adjusted on the next add.
     */
    public void reset() {
        clear();
        notifyDataSetInvalidated();
        baseUrl = null;
    }

    public Context getAdapterContext() {
        return this.context;
    }

    public void onPerformSync() {

    }


    /**
     * Replaces the contents under the map lock. addProfilesList takes the same lock again, which
     * works because Java monitors are reentrant.
     */
    public void setNew(List<ProfileData> searchProfiles) {
        synchronized (profileMap) {
            clear();
            addProfilesList(searchProfiles);
        }
    }

    /**
     * Returns this so the call can be chained, and the new type applies only to rows bound
     * afterwards.
     */
    public SearchProfileAdapter setListingType(@ListingType int type) {
        listingType = type;
        return this;
    }


    /**
     * Row kinds read in getView: 0 and 1 attach a profile-opening click listener, and 2 attaches
     * none.
     */
    public @interface ListingType {
        int TYPE_FIRST = 0;
        int TYPE_SECOND = 1;
        int TYPE_THIRD = 2;
    }

    private Context context;
    private final IndexedLinkedHashMap<String, ProfileData> profileMap;
    private String baseUrl;
    private int listingType;
    private AdsInterfaces adsInterfaces;
    private SessionManager2 sessionManager;

    public SearchProfileAdapter(Context activityContext, List<ProfileData> adapterProfileDataList, @ListingType int type) {
        super();
        // Keeps the application context rather than the activity's. A null context stays null
        // until ensureContext fills it.
        this.context = activityContext != null ? activityContext.getApplicationContext() : activityContext;
        this.listingType = type;
        this.profileMap = new IndexedLinkedHashMap<>();
        if(adapterProfileDataList!=null) {
            addProfilesList(adapterProfileDataList);
        }
    }

    public SearchProfileAdapter(List<ProfileData> adapterProfileDataList, @ListingType int type) {
        this(null,adapterProfileDataList,type);
    }

    public SearchProfileAdapter(List<ProfileData> adapterProfileDataList) {
        this(null, adapterProfileDataList, ListingType.TYPE_FIRST);
    }

    public SearchProfileAdapter() {
        this(null, null, ListingType.TYPE_FIRST);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setSessionManager(SessionManager2 sessionManager2) {
        this.sessionManager = sessionManager2;
    }

    /**
     * Created on the first non-empty add and resized on later ones. While it is null, getSampling
     * returns false and no row uses the ad listener.
     */
    private Sampling sampling;

    /**
     * Null or empty lists are ignored and leave sampling untouched. For example, a first add of 20
     * profiles creates Sampling(20), and a later add of 10 new names adjusts it to 30.
     */
    public void addProfilesList(List<ProfileData> adapterProfileDataList) {
        if (adapterProfileDataList != null && !adapterProfileDataList.isEmpty()) {
            synchronized (profileMap) {
                putInMap(adapterProfileDataList);
            }
            if (sampling == null) {

                sampling = new Sampling(this.getCount());
            } else {
                sampling.adjust(this.getCount());
            }
        }
    }

    /**
     * Stores each profile under its profile name, so a profile whose name is already present
     * replaces that entry's value instead of adding a row.
     */
    private void putInMap(List<ProfileData> adapterProfileDataList) {
        for (int i = 0; i < adapterProfileDataList.size(); i++) {
            this.profileMap.put(adapterProfileDataList.get(i).getProfileName(), adapterProfileDataList.get(i));
        }
    }

    public void clear() {
        this.profileMap.clear();
    }

    @Override
    public int getCount() {
        return this.profileMap.size();
    }

    @Override
    public ProfileData getItem(int position) {
        return this.profileMap.getValueByIndex(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds the row's views and styles the name with a medium text appearance and an outline of
     * size 2. getView builds a new holder on every bind instead of storing it in the tag.
     */
    public static class ProfileViewHolder {
        private ImageView imageView;
        private TextViewOutline nameView;
        private TextView onlineView;

        public ProfileViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.image);
            nameView = (TextViewOutline) view.findViewById(R.id.tvProfileName);
            nameView.setTextAppearance(view.getContext(), android.R.style.TextAppearance_Medium);
            nameView.setOutlineColor(R.color.black);
            nameView.setOutlineSize(2);
            onlineView = (TextView) view.findViewById(R.id.tvProfileOnline);
        }

        public TextView getTvProfileName() {
            return nameView;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null item is only logged, and the incoming convertView, which may be null, is returned
        // unchanged.
        final ProfileData searchProfile = getItem(position);
        if (searchProfile == null) {
            getLogger().warn("SearchProfile is null in Adapter getView!");
        } else {
            String profileName = searchProfile.getProfileName();
            String profileLink = searchProfile.getAvatarLink(baseUrl);

            View rowView;
            // Must run before getAdapterContext is read, because an adapter built without a
            // context gets one only here, from the parent.
            ensureContext(convertView, parent);
            final Context context = getAdapterContext();

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.profile_list_item_grid, parent, false);
            } else {
                // the row is tagged with the profile name it already shows
                Object tag = convertView.getTag();
                String profileTag = tag != null ? (String) tag : null;
                // A recycled row that already shows this name is returned without rebinding, which
                // skips reloading its avatar and listener.
                if (profileTag != null && profileTag.equals(profileName)) {
                    return convertView;
                } else {
                    rowView = convertView;
                }
            }

            ProfileViewHolder vh = new ProfileViewHolder(rowView);

            // The NO_RESULTS placeholder gets the error image, no click listener and a hidden
            // online marker instead of a loaded avatar.
            if (!searchProfile.equals(ProfileData.NO_RESULTS)) {
                Ion.with(context)
                        .load(profileLink)
                        .withBitmap()
                        .intoImageView(vh.imageView);
                vh.nameView.setText(profileName);
                // Case 0 has no break and falls into case 1, so types 0 and 1 both get the
                // listener, while type 2 matches no case.
                switch (listingType) {
                    case 0: {
                    }
                    case 1: {
                        // The ad-wrapped listener gets the parent's activity context and an ad
                        // unit looked up from adsInterfaces, or null when adsInterfaces is unset.
                        // The plain listener gets the application context.
                        Context activityContext = parent.getContext();
                        OpenUserProfileByName openUserProfileOnClickListener =
                                getSampling(position) ? new OpenUserProfileByNameWithAd(activityContext, profileName,
                                        sessionManager, adsInterfaces, adsInterfaces != null ?
                                        adsInterfaces.getDelegateSafe().getMoPubUnit("mopub_i1p") : null) :
                                        new OpenUserProfileByName(context, profileName);

                        vh.imageView.setOnClickListener(openUserProfileOnClickListener);
                    }
                }
                vh.onlineView.setVisibility(View.VISIBLE);
                // getOnlineFlagColor supplies a colour resource id, which is resolved here through
                // the context's resources.
                vh.onlineView.setTextColor(context.getResources()
                        .getColor(searchProfile.getOnlineFlagColor()));
            } else {
                vh.nameView.setText(profileName);
                vh.imageView.setOnClickListener(null);
                vh.onlineView.setVisibility(View.INVISIBLE);
                vh.imageView.setImageDrawable(context
                        .getResources()
                        .getDrawable(R.drawable.error_draw_64));
            }
            // The tag records which profile this row shows, for the reuse check above.
            rowView.setTag(profileName);
            return rowView;
        }
        return convertView;
    }

    /**
     * Fills the context only when none is set, using the parent's application context. With no
     * parent it stays null.
     */
    private void ensureContext(View convertView, ViewGroup parent) {
        if (this.context == null) {
            Context parentContext = parent != null ? parent.getContext() : null;
            this.context = parentContext != null ? parentContext.getApplicationContext() : null;
        }
    }

    private boolean getSampling(int position) {
        return sampling != null && sampling.getCurrentItemSamplingBoolean(position);
    }

}
