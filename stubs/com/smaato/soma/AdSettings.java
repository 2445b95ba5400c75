// Stand-in for Smaato SDK com.smaato.soma.AdSettings: which ad space to ask for.
package com.smaato.soma;

public class AdSettings {
    private long mPublisherId, mAdspaceId;
    private AdDimension mAdDimension = AdDimension.DEFAULT;
    private boolean mFormatStrict, mHttpsOnly;

    public void setPublisherId(long id) { mPublisherId = id; }
    public void setAdspaceId(long id) { mAdspaceId = id; }
    public void setAdDimension(AdDimension d) { mAdDimension = d; }
    public void setFormatStrict(boolean b) { mFormatStrict = b; }
    public void setHttpsOnly(boolean b) { mHttpsOnly = b; }

    /** An ad space can be served only with both ids set. */
    public boolean isValid() { return mPublisherId > 0 && mAdspaceId > 0; }
}
