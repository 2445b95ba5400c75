/*
 * Wraps a Facebook native ad so the SDK's native-ad code can read its title, body, call to action,
 * rating, icon and cover image. init posts to the UI thread to create and load the ad for the
 * space ID from mediationInfo. When the load succeeds, a background task copies the text fields
 * and downloads both images, then reports initSucceeded on the UI thread. Errors are reported
 * through initFailed off the UI thread. The getters wrap the fields set by loadAdContent, so they
 * only hold content after initSucceeded. onPostLoaded registers the rendered icon view with
 * Facebook, and onAdClicked replays a click on a separate layout registered with it.
 */
package com.millennialmedia.clientmediation;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.millennialmedia.AppInfo;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;
import com.millennialmedia.internal.adadapters.MediatedAdAdapter;
import com.millennialmedia.internal.adadapters.NativeAdapter;
import com.millennialmedia.internal.utils.EnvironmentUtils;
import com.millennialmedia.internal.utils.HttpUtils;
import com.millennialmedia.internal.utils.ThreadUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facebook mediation custom native adapter.
 */
public class FacebookNativeAdapter extends NativeAdapter implements MediatedAdAdapter {
    private static final String TAG = FacebookNativeAdapter.class.getName();
    /**
     * Value returned by getType to identify this adapter's ad type.
     */
    private static final String FACEBOOK_TYPE_ID = "101";
    /**
     * Fixed text that getDisclaimerList returns for every ad.
     */
    private static final String DISCLAIMER = "Sponsored";

    // Listener for notifying adapter events
    private NativeAdapterListener adapterListener;
    /**
     * Stored by setMediationInfo. init's UI-thread task reads its spaceId, so it must be set
     * before that task runs or the task throws.
     */
    private MediationInfo mediationInfo;

    /**
     * Created on the UI thread in init. loadAdContent, onPostLoaded and the listener's identity
     * check all use this same instance.
     */
    private NativeAd nativeAd;
    /**
     * These component fields are filled by loadAdContent before initSucceeded. An image stays null
     * when Facebook gives none or the download does not return HTTP 200. The rating stays null
     * when there is no star rating.
     */
    private TextComponentInfo titleComponentInfo;
    private ImageComponentInfo iconImageComponentInfo;
    private ImageComponentInfo mainImageComponentInfo;
    private TextComponentInfo callToActionComponentInfo;
    private TextComponentInfo ratingComponentInfo;
    private TextComponentInfo bodyComponentInfo;

    // Clickable view layout
    private RelativeLayout clickableLayout;

    @Override
    public void init(NativeAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
        // Create and load the Facebook native ad on the UI thread
        ThreadUtils.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Request new ad using the space ID from the mediation info
                nativeAd = new NativeAd(EnvironmentUtils.getApplicationContext(), mediationInfo.spaceId);
                nativeAd.setAdListener(new AdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Log error message retrieved from ad loading request
                        StringBuilder errorMessage = new StringBuilder();
                        errorMessage.append("Error occurred when loading ad.")
                            .append("\n\t\tad instance: ").append(ad)
                            .append("\n\t\terror code: ").append(adError.getErrorCode())
                            .append("\n\t\terror message: ").append(adError.getErrorMessage());

                        MMLog.e(TAG, errorMessage.toString());
                        // A load error becomes a failed init carrying the logged message. The
                        // failure is delivered off the UI thread.
                        onInitFailed(new Exception(errorMessage.toString()));
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Make sure the ad loaded is the same one that was requested
                        if (ad != nativeAd) {
                            // If not then fail the request
                            StringBuilder errorMessage = new StringBuilder();
                            // The check compares references, so only the exact instance created in
                            // init is accepted. A callback from any other ad object fails the
                            // init.
                            errorMessage.append("Ad loaded <").append(ad)
                                .append("> does not match the ad instance associated with the request <")
                                .append(nativeAd)
                                .append(">");

                            onInitFailed(new Exception(errorMessage.toString()));
                        } else {
                            // Parse the ad and load the assets before successfully completing init
                            ThreadUtils.runOffUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // loadAdContent downloads images with blocking HTTP requests,
                                    // so it must not run on the UI thread.
                                    loadAdContent();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });

                // Facebook has this global setting
                AppInfo appInfo = MMSDK.getAppInfo();
                // A missing app info or an unset COPPA value is treated as not child-directed.
                // This is a global setting, so it affects every Facebook ad in the process.
                if (appInfo != null && appInfo.getCoppa() != null) {
                    AdSettings.setIsChildDirected(appInfo.getCoppa());
                } else {
                    AdSettings.setIsChildDirected(false);
                }

                // Identify the mediation service to Facebook
                AdSettings.setMediationService("MM");

                // Load ad content from network
                nativeAd.loadAd();
            }
        });
    }

    /**
     * Helper method for loading ad components.
     */
    private void loadAdContent() {
        // Runs on a background thread and assumes nativeAd has finished loading.
        titleComponentInfo = new TextComponentInfo();
        titleComponentInfo.value = nativeAd.getAdTitle();

        iconImageComponentInfo = loadImage(nativeAd.getAdIcon());
        mainImageComponentInfo = loadImage(nativeAd.getAdCoverImage());

        callToActionComponentInfo = new TextComponentInfo();
        callToActionComponentInfo.value = nativeAd.getAdCallToAction();

        bodyComponentInfo = new TextComponentInfo();
        bodyComponentInfo.value = nativeAd.getAdBody();

        // The rating is rendered as text. For example, value 4.5 on scale 5 gives "4.5 out of
        // 5.0".
        NativeAd.Rating rating = nativeAd.getAdStarRating();
        if (rating != null) {
            ratingComponentInfo = new TextComponentInfo();
            ratingComponentInfo.value = Double.toString(rating.getValue())
                + " out of " + Double.toString(rating.getScale());
        }

        // Success is reported on the UI thread, but only after every component field has been
        // assigned.
        ThreadUtils.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapterListener.initSucceeded();
            }
        });
    }

    /**
     * Helper method for loading a Facebook image to a ImageComponentInfo object.
     *
     * @param fbImage The Facebook image to be loaded.
     */
    private ImageComponentInfo loadImage(NativeAd.Image fbImage) {
        // Stays null when fbImage is null or the download fails, and callers store that null as
        // the component.
        ImageComponentInfo result = null;
        if (fbImage != null) {
            String imageUrl = fbImage.getUrl();

            // Load image from image URL
            HttpUtils.Response imageUrlResponse = HttpUtils.getBitmapFromGetRequest(imageUrl);
            // Any status other than 200 drops the image rather than failing the whole ad.
            if (imageUrlResponse.code == HttpURLConnection.HTTP_OK) {
                result = new ImageComponentInfo();
                result.bitmap = imageUrlResponse.bitmap;
                // Width and height come from Facebook's metadata, not from the decoded bitmap.
                result.width = fbImage.getWidth();
                result.height = fbImage.getHeight();
            }
        }

        return result;
    }

    @Override
    public String getType() {
        return FACEBOOK_TYPE_ID;
    }

    @Override
    public List<TextComponentInfo> getTitleList() {
        // Each getter returns a one-element list even when the field is null, so the list can hold
        // a null element.
        return Collections.singletonList(titleComponentInfo);
    }

    @Override
    public List<TextComponentInfo> getBodyList() {
        return Collections.singletonList(bodyComponentInfo);
    }

    @Override
    public List<ImageComponentInfo> getIconImageList() {
        return Collections.singletonList(iconImageComponentInfo);
    }

    @Override
    public List<ImageComponentInfo> getMainImageList() {
        return Collections.singletonList(mainImageComponentInfo);
    }

    @Override
    public List<TextComponentInfo> getCallToActionList() {
        return Collections.singletonList(callToActionComponentInfo);
    }

    @Override
    public List<TextComponentInfo> getRatingList() {
        // Holds a null element when the ad had no star rating.
        return Collections.singletonList(ratingComponentInfo);
    }

    @Override
    public List<TextComponentInfo> getDisclaimerList() {
        // A new component is built on each call, so callers never share one instance.
        TextComponentInfo disclaimerTextComponentInfo = new TextComponentInfo();
        disclaimerTextComponentInfo.value = DISCLAIMER;
        return Collections.singletonList(disclaimerTextComponentInfo);
    }

    @Override
    public String getDefaultAction() {
        // No default action
        return null;
    }

    @Override
    public List<String> getImpressionTrackers() {
        // No impression trackers
        return Collections.emptyList();
    }

    @Override
    public List<String> getClickTrackers() {
        // No click trackers
        return Collections.emptyList();
    }

    /**
     * Runs after the SDK has rendered the ad. Its loadedComponents map must hold the rendered
     * views under the key "iconImage".
     */
    public void onPostLoaded(final com.millennialmedia.NativeAd mmNativeAd) {
        if (mmNativeAd == null || mmNativeAd.loadedComponents == null) {
            Log.e(TAG, "Failed to handle onPostLoaded call, unable to find list of loaded components");
        } else {
            // Find loaded view for registering click event
            final List<Object> iconImageComponents = mmNativeAd.loadedComponents.get("iconImage");
            // Only the first icon view is registered, and any others are ignored.
            if (iconImageComponents != null && iconImageComponents.size() >= 1) {
                final List<View> clickableViews = new ArrayList<>();
                // This standalone layout is registered as the clickable view. onAdClicked later
                // uses it to forward clicks into Facebook.
                clickableLayout = new RelativeLayout(EnvironmentUtils.getApplicationContext());
                clickableViews.add(clickableLayout);
                ThreadUtils.postOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Registration is posted to the UI thread because it touches views.
                        nativeAd.registerViewForInteraction(((View) iconImageComponents.get(0)), clickableViews);
                    }
                });
            } else {
                Log.e(TAG, "Failed to handle onPostLoaded call, unable to find valid icon image component");
            }
        }
    }

    /**
     * Builds a synthetic ACTION_DOWN at (0,0) and then calls performClick on the registered
     * layout. Before onPostLoaded has run the layout is null, and the call does nothing.
     */
    public void onAdClicked() {
        if (clickableLayout != null) {
            clickableLayout.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
            clickableLayout.performClick();
        }
    }

    @Override
    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    /**
     * Helper method for notifying the adapter listener of an init failure.
     *
     * @param exception The exception to be associated with the failure.
     */
    private void onInitFailed(final Exception exception) {
        // Failure callbacks run off the UI thread, while success in loadAdContent is posted to the
        // UI thread.
        ThreadUtils.runOffUiThread(new Runnable() {

            @Override
            public void run() {
                adapterListener.initFailed(exception);
            }
        });
    }
}
