/*
 * Builds a Runnable that sets up the Facebook SDK with an app id taken from the delegate, and
 * tracks in a static flag whether the SDK has reported that initialization is done. The runnable
 * matches SDK debug logging to whether the root logger has debug enabled. It then sets the app id,
 * starts the SDK and activates app event logging. isInitialized turns true only from the SDK's
 * callback, not from run itself.
 */
package pl.torvavik.os.android.ads.fb;

import android.app.Application;
import android.content.Context;

import ch.qos.logback.classic.Logger;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.UtilsMask;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsDelegate;

public class UtilsFb
{
    /**
     * Set to true by the SDK initialization callback; nothing here sets it back to false.
     */
    private  static boolean _initialized =false;

    protected static void setInitialized(boolean val)
    {
        _initialized = val;
    }

    public static boolean isInitialized()
    {
        return _initialized;
    }

    protected static Logger getRootLogger()
    {
        return RootLogger.get().getRootLogger();
    }

    public static Runnable initializeFBAudienceSdkRunnable(final Context ctx, final AnAdsDelegate delegate)
    {
        return new Runnable(){
            @Override
            public void run()
            {
                try
                {
                    String appId = delegate.getTestUnits("fb_app_id");
                    getRootLogger().info("Initializing FBA appId {}...", UtilsMask.mask(appId));
                    // Debug adds four logging behaviors, while non-debug removes only
                    // INCLUDE_RAW_RESPONSES and REQUESTS. Any other behavior already enabled stays
                    // as it is.
                    boolean debug = getRootLogger().isDebugEnabled();
                    FacebookSdk.setIsDebugEnabled(debug);
                    if(debug)
                    {
                        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
                        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
                        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
                        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);

                    }
                    else
                    {
                        FacebookSdk.removeLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
                        FacebookSdk.removeLoggingBehavior(LoggingBehavior.REQUESTS);
                    }
                    FacebookSdk.setApplicationId(appId);
                    FacebookSdk.sdkInitialize(ctx,new FacebookSdk.InitializeCallback() {
                        @Override
                        public void onInitialized() {
                            setInitialized(true);
                        }
                    });
                    // Reads back the id the SDK now holds and activates with that value.
                    appId = FacebookSdk.getApplicationId();
                    // ctx must be an Application, or this cast fails. Like every exception in run,
                    // the failure is only logged by its message.
                    AppEventsLogger.activateApp((Application)ctx, appId);
                    getRootLogger().info("FBA Initializing done.");
                }
                catch (Exception ex)
                {
                    getRootLogger().error(ex.getMessage());
                }
            }
        };
    }
}
