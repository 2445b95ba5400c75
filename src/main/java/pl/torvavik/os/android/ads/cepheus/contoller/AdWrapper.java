/*
 * Gives the ad unit base an Android view. It holds the context through a weak reference and keeps
 * one wrapper view per unit, built on first use by the subclass's getNewAdWrapper. addTo reuses
 * the kept wrapper, attaches it to the given LinearLayout at full width, and moves it when it is
 * still attached to another parent. requestAdDelayed schedules requestAd on the wrapper view
 * fifteen seconds later, so it does nothing until addTo has produced a wrapper.
 */
package pl.torvavik.os.android.ads.cepheus.contoller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public abstract class AdWrapper extends AdNetwork {

    /**
     * Milliseconds, passed to View.postDelayed.
     */
    private static final long AD_REQUEST_DELAY = 15000; // 15sec
    /**
     * Weak so this object does not keep the context, often an Activity, reachable; getAdContext
     * returns null once it has been collected.
     */
    private final WeakReference<Context> _contextRef;

    private View _adWrapperView;
    /**
     * Stays 0 until requestAdDelayed sets it, and is only read there.
     */
    private long _adRequestDelay = 0;

    public AdWrapper(String networkName, String adUnitName, String adUnitId, Context context) {
        super(networkName, adUnitName, adUnitId);
        _contextRef = new WeakReference<>(context);
    }

    protected Context getAdContext() {
        return _contextRef != null ? _contextRef.get() : null;
    }

    protected Activity getActivity() {
        Context context = getAdContext();
        // Any context that is not an Activity, such as an application context, yields null.
        context = context != null && Activity.class.isAssignableFrom(context.getClass()) ? context : null;
        return (Activity) context;
    }

    protected View peekAdWrapper() {
        return _adWrapperView;
    }

    public void setWrapperView(View wrapper) {
        _adWrapperView = wrapper;
    }

    protected boolean hasWrapper() {
        return peekAdWrapper() != null;
    }

    protected abstract View getNewAdWrapper(Context context);

    @Override
    public void addTo(LinearLayout ll) {
        getRootLogger().debug(":addTo(LinearLayout) will try add wrapper view");
        Context context = getAdContext();
        // A null context means nothing is built or attached.
        if (getAdContext() != null) {
            View wrapper;
            if (hasWrapper()) {
                wrapper = peekAdWrapper();
            } else {
                wrapper = getNewAdWrapper(context);
            }
            // Stored so later calls reuse the same view; a null from the subclass is stored as
            // well and leaves nothing attached.
            setWrapperView(wrapper);
            ViewParent viewParent = null;
            if (wrapper != null) {
                viewParent = wrapper.getParent();
            }

            // An Android view can have only one parent, so only an unattached wrapper is added
            // directly.
            if (viewParent == null && wrapper != null) {
                getRootLogger().debug(":addTo(LinearLayout) wrapper view has no paren so adding it");
                wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll.addView(wrapper);
            } else {
                getRootLogger().debug(":addTo(LinearLayout) wrapper view has parent checking on view");
                // A parent that is not a ViewGroup leaves the wrapper where it is.
                if (viewParent != null && (ViewGroup.class.isAssignableFrom(viewParent.getClass()))) {
                    ViewGroup group = (ViewGroup) viewParent;
                    if (!viewParent.equals(ll)) {
                        getRootLogger().debug(":addTo(LinearLayout) wrapper view parent changed - removing it");
                        group.removeView(wrapper);
                        if (wrapper != null && (ViewGroup.class.isAssignableFrom(wrapper.getClass()))) {
                            group = (ViewGroup) wrapper;
                        }
                        // After removal the wrapper has no parent, so the repeated call takes the
                        // add branch. For example, a wrapper in layout A passed with layout B is
                        // removed from A, and the second pass adds it to B.
                        addTo(ll);
                    } else {
                        getRootLogger().debug(":addTo(LinearLayout) wrapper view unchanged - add skipped");
                    }
                }
            }
        } else {
            getRootLogger().warn(":addTo(LinearLayout) as context null - add skipped");
        }
    }

    public void requestAdDelayed() {
        View peek = peekAdWrapper();
        if (peek != null) {
            // requestAd still checks the counter and the destroyed flag when the task runs, so a
            // delayed request after destroyAd is skipped.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    requestAd();
                }
            };
            _adRequestDelay = AD_REQUEST_DELAY;
            // Queued on the view's message queue, so requestAd runs on the UI thread.
            peek.postDelayed(task, _adRequestDelay);
        }
    }
}
