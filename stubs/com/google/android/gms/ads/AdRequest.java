// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdRequest: targeting of one request.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Location mLocation;
    private final Date mBirthday;
    private final boolean mChildDirected;
    private final Set<String> mKeywords;

    private AdRequest(Builder b) { mLocation = b.location; mBirthday = b.birthday; mChildDirected = b.childDirected; mKeywords = b.keywords; }
    public Location getLocation() { return mLocation; }
    public Date getBirthday() { return mBirthday; }
    public Set<String> getKeywords() { return mKeywords; }

    public static class Builder {
        private Location location;
        private Date birthday;
        private boolean childDirected;
        private final Set<String> keywords = new HashSet<>();
        public Builder setLocation(Location l) { location = l; return this; }
        public Builder setBirthday(Date d) { birthday = d; return this; }
        public Builder tagForChildDirectedTreatment(boolean b) { childDirected = b; return this; }
        public Builder addKeyword(String kw) { keywords.add(kw); return this; }
        public AdRequest build() { return new AdRequest(this); }
    }
}
