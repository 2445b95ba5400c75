// Stand-in for Tapjoy SDK com.tapjoy.TJCorePlacement: the placement's core, holding the context it shows in.
package com.tapjoy;

import android.content.Context;

public class TJCorePlacement {
    private Context mContext;
    TJCorePlacement(Context context) { mContext = context; }
    public void setContext(Context context) { mContext = context; }
    public Context getContext() { return mContext; }
}
