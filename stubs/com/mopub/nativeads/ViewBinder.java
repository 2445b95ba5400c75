// Stand-in for MoPub SDK com.mopub.nativeads.ViewBinder: the layout and view ids a renderer fills.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class ViewBinder {
    public final int layoutId, mainImageId, iconImageId, titleId, textId, privacyInformationIconImageId;
    public final Map<String, Integer> extras;

    private ViewBinder(Builder b) {
        layoutId = b.layoutId; mainImageId = b.mainImageId; iconImageId = b.iconImageId; titleId = b.titleId;
        textId = b.textId; privacyInformationIconImageId = b.privacyInformationIconImageId; extras = b.extras;
    }

    public static class Builder {
        private final int layoutId;
        private int mainImageId, iconImageId, titleId, textId, privacyInformationIconImageId;
        private final Map<String, Integer> extras = new HashMap<>();

        public Builder(int layoutId) { this.layoutId = layoutId; }
        public Builder mainImageId(int id) { mainImageId = id; return this; }
        public Builder iconImageId(int id) { iconImageId = id; return this; }
        public Builder titleId(int id) { titleId = id; return this; }
        public Builder textId(int id) { textId = id; return this; }
        public Builder privacyInformationIconImageId(int id) { privacyInformationIconImageId = id; return this; }
        public Builder addExtra(String key, int id) { extras.put(key, id); return this; }
        public ViewBinder build() { return new ViewBinder(this); }
    }
}
