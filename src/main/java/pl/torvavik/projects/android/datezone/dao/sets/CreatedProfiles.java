/*
 * Keeps one static cache of profile objects keyed by profile name, creating a profile by
 * reflection when its entry is missing or reports itself invalid. getReadyProfile and the
 * GalleryItem overload both go through getProfileForName, so every caller gets the same cached
 * instance for a name. The other helpers read a profile from an Intent's or Bundle's extras under
 * PROFILE_ID_KEY.
 */
package pl.torvavik.projects.android.datezone.dao.sets;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public class CreatedProfiles {

    public static final String PROFILE_ID_KEY = "profile_key";


    /**
     * Entries are never removed. A stale entry is replaced under its name on the next lookup for
     * that name.
     */
    private static Map<String, ProfileItem2> _createdProfiles = new HashMap<>();


    public static class ProfileNotReadyException extends Exception {
        public ProfileNotReadyException(String profileName) {
            super("Profile for given name:" + profileName + " is not ready yet!");

        }
    }
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }


    @NonNull
    public static ProfileItem2 getProfileForName(String profileName, Class<ProfileItem2> iProfileClass) throws Exception {
        ProfileItem2 profileItem2 = _createdProfiles.get(profileName);
        // A missing or invalid entry is rebuilt. The put below then stores the result, so a cached
        // entry that is still valid is simply stored again unchanged.
        if (profileItem2 == null || !profileItem2.isValid()) {
            profileItem2 = forName(profileName, iProfileClass);
        }
        _createdProfiles.put(profileName, profileItem2);
        return profileItem2;
    }



    public static ProfileItem2 forName(String profileName, Class<ProfileItem2> iProfileClass)
            throws Exception {
        return UtilsReflections.instantiate(iProfileClass).setProfileName(profileName);
    }


    public static ProfileItem2 getProfileForName(GalleryItem galleryItem, Class<ProfileItem2> iProfileClass
    ) throws Exception {
        // The user name is the cache key, and setId is applied to the shared cached instance.
        // Every other holder of that name therefore sees the new id.
        String idForProfileItem = galleryItem.getUserName();
        String galleryItemId = galleryItem.getUserId();
        return getProfileForName(idForProfileItem, iProfileClass).setId(galleryItemId);
    }



    public static ProfileItem2 getReadyProfile(String profileName,Class<ProfileItem2> iProfileClass) throws Exception {
        ProfileItem2 profileItem2 = getProfileForName(profileName,iProfileClass);
        if(!profileItem2.isReady()){
            throw new ProfileNotReadyException(profileName);
        }
        return profileItem2;
    }



    @Nullable
    public static ProfileItem2 getProfileFromIntent(Intent intent) {
        ProfileItem2 ret = null;
        Bundle bundle = intent.getExtras();
        // getExtras() returns null when the intent carries no extras. A bundle without the key
        // also yields null, and a value of another Serializable type fails the cast with
        // ClassCastException.
        if (bundle != null) {
            ret = (ProfileItem2) bundle.getSerializable(CreatedProfiles.PROFILE_ID_KEY);
        } else {
            getLogger().warn("No profile in bundle!!!");
        }
        return ret;
    }


    @Nullable
    public static ProfileItem2 getProfileFromBundle(@Nullable Bundle bundle) {
        ProfileItem2 ret = null;
        if (bundle != null) {
            ret = (ProfileItem2) bundle.getSerializable(CreatedProfiles.PROFILE_ID_KEY);
        } else {
            getLogger().warn("No profile in bundle!!!");
        }
        return ret;
    }





}
