/*
 * Receives Flurry session-start notifications and does nothing with them.
 */
package pl.torvavik.os.android.ads.flury;

import com.flurry.android.FlurryAgentListener;

public class FluryAgentListener implements FlurryAgentListener
{
    @Override
    public void onSessionStarted()
    {

    }
}
