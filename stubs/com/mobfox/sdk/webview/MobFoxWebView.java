// Stand-in for MobFox SDK com.mobfox.sdk.webview.MobFoxWebView: the view an ad is drawn in; here a plain "Ad" placeholder.
package com.mobfox.sdk.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MobFoxWebView extends TextView {
    public MobFoxWebView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    /** Draws the ad the server answered. */
    public void render(String title) { setText(title); }
}
