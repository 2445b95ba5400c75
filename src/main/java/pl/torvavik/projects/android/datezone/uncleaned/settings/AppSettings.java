package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * The "auto tags": the CSS classes and selectors the parsers look for in the dating site's
 * pages, so that a change of the site's markup can be followed without a new app. The app
 * starts with its built-in tags; {@link #autoRewriteTags()} downloads the current ones from the
 * client service ({@code ADZ_AUTO_TAGS}) and keeps them (file {@code autoTags}) for later starts.
 * <p>
 * The tags document is JSON: {@code {"version":"…","date":"…","list":{"onlineClass":"…"},
 * "conversations":{"maxLength":n},"profile":{"avatarGallerySelector":"…",…}}}; a missing value
 * keeps its built-in one.
 */
public class AppSettings {

    private static final String PREFERENCES_FILE = "autoTags";
    private static final String TAGS_KEY = "tags_json";

    private static AppSettings _instance;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Tags of the user lists (friends, invitations).
     */
    public static class ListTags {
        /** class of the status circle span of a list row */
        public String onlineClass = "online-circle";
    }

    /**
     * Tags of the received-mail (inbox) list.
     */
    public static class ConversationsTags {
        /** length the inbox cuts a last message to; 0: not cut */
        public int maxLength = 0;
    }

    /**
     * Tags of the profile page.
     */
    public static class ProfileTags {
        public String leftDivSelector = "div.user-left";
        public String rightDivSelector = "div.user-right";
        public String avatarGallerySelector = "div.user-avatar";
        public String dataListSelector = "dl";
        public String navTabsSelector = "ul.nav-tabs";
        public String navAlbumLinksSelector = "a";
        public String onlineClass = "online";
        public String offlineClass = "offline";
    }

    private final SharedPreferences _preferences;
    private ListTags _listTags = new ListTags();
    private ConversationsTags _conversationsTags = new ConversationsTags();
    private ProfileTags _profileTags = new ProfileTags();
    private String _autoTagVersion;
    private String _autoTagDate;
    private boolean _created;

    private AppSettings(Context context) {
        _preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        String stored = _preferences.getString(TAGS_KEY, null);
        if (stored != null) {
            try {
                apply(new JSONObject(stored));
            } catch (JSONException e) {
                getLogger().warn("stored auto tags unreadable, built-in ones used: " + e.getMessage());
            }
        }
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (_instance == null) {
            _instance = new AppSettings(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return _instance;
    }

    public ListTags getListTags() {
        return _listTags;
    }

    public ConversationsTags getConversationsTags() {
        return _conversationsTags;
    }

    public ProfileTags getProfileTags() {
        return _profileTags;
    }

    /**
     * Version of the tags in use; null for the built-in ones.
     */
    public String getAutoTagVersion() {
        return _autoTagVersion;
    }

    /**
     * Date of the tags in use; null for the built-in ones.
     */
    public String getAutoTagDate() {
        return _autoTagDate;
    }

    /**
     * True when the last {@link #autoRewriteTags()} downloaded and applied the tags.
     */
    public boolean isCreated() {
        return _created;
    }

    /**
     * Downloads the current tags, applies and stores them. On a failure the tags in use stay and
     * {@link #isCreated()} is false. Runs the request on the calling thread.
     */
    public synchronized void autoRewriteTags() {
        _created = false;
        try {
            HttpRawResponse response = HttpClient.getSocketClient()
                    .getGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.ADZ_AUTO_TAGS);
            if (response != null && response.isStatus200() && response.hasBody()) {
                String body = response.getBody();
                JSONObject tags = new JSONObject(body);
                apply(tags);
                _preferences.edit().putString(TAGS_KEY, body).apply();
                _created = true;
            } else {
                getLogger().warn("auto tags not downloaded");
            }
        } catch (Exception e) {
            getLogger().warn("auto tags not downloaded: " + e.getMessage());
        }
    }

    private void apply(JSONObject tags) {
        _autoTagVersion = tags.optString("version", _autoTagVersion);
        _autoTagDate = tags.optString("date", _autoTagDate);
        JSONObject list = tags.optJSONObject("list");
        if (list != null) {
            ListTags listTags = new ListTags();
            listTags.onlineClass = list.optString("onlineClass", _listTags.onlineClass);
            _listTags = listTags;
        }
        JSONObject conversations = tags.optJSONObject("conversations");
        if (conversations != null) {
            ConversationsTags conversationsTags = new ConversationsTags();
            conversationsTags.maxLength = conversations.optInt("maxLength", _conversationsTags.maxLength);
            _conversationsTags = conversationsTags;
        }
        JSONObject profile = tags.optJSONObject("profile");
        if (profile != null) {
            ProfileTags current = _profileTags;
            ProfileTags profileTags = new ProfileTags();
            profileTags.leftDivSelector = profile.optString("leftDivSelector", current.leftDivSelector);
            profileTags.rightDivSelector = profile.optString("rightDivSelector", current.rightDivSelector);
            profileTags.avatarGallerySelector = profile.optString("avatarGallerySelector", current.avatarGallerySelector);
            profileTags.dataListSelector = profile.optString("dataListSelector", current.dataListSelector);
            profileTags.navTabsSelector = profile.optString("navTabsSelector", current.navTabsSelector);
            profileTags.navAlbumLinksSelector = profile.optString("navAlbumLinksSelector", current.navAlbumLinksSelector);
            profileTags.onlineClass = profile.optString("onlineClass", current.onlineClass);
            profileTags.offlineClass = profile.optString("offlineClass", current.offlineClass);
            _profileTags = profileTags;
        }
    }
}
