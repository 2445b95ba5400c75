/*
 * Base for self-managed banner ads. A subclass supplies the ad view, which is created lazily and
 * rebuilt once the ad is destroyed, and this class wraps it in a vertical layout under a label
 * showing the unit name. Showing requests content through the parent class. Visibility changes are
 * posted to the ad view's UI thread.
 */
package pl.torvavik.os.android.ads.selfmanaged;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.torvavik.os.android.ads.R;
import pl.torvavik.os.android.ads.cepheus.contoller.AdWrapper;

/**
 * own banners content view
 */
public abstract class BannerAd<V extends View> extends AdWrapper {

    private V _adView;

    public abstract V getNewAdView(Context context);

    /**
     * Returns the cached view. A new one is built through getNewAdView when none exists yet or
     * isDestroyed reports true, and only then is the context used.
     */
    public V getAdView(Context context){
        if (_adView==null || isDestroyed()){
              getRootLogger().debug("AdWrapper building new wrapper view for name {} unit {}", getAdUnitName(), getAdUnit());
              _adView=getNewAdView(context);
            }
        return _adView;
    }

    public BannerAd(String adNetwork,String adName,String adUnit,Context ctx) {
        super(adNetwork,adName,adUnit,ctx);
    }

    /**
     * Returns null for a null context. If the ad view has no parent, it builds a new wrapper
     * holding the name label, then the view, then the optional report button. If the view has a
     * parent, that parent is reused and must be a LinearLayout for the cast to succeed. A parent
     * that is not a ViewGroup gives null.
     */
    @Override
    protected View getNewAdWrapper(Context context) {
        LinearLayout wrapperView=null;
        if (context!=null) wrapperView = new LinearLayout(context);
        if (context!=null){
            V av = getAdView(context);
            ViewParent parent = av.getParent();
            // Reusing an existing parent avoids adding the view to a second parent, which Android
            // rejects with an exception.
            if (parent==null){
                wrapperView.setOrientation(LinearLayout.VERTICAL);
                TextView name = new TextView(context);
                name.setText(getAdUnitName());
                name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                wrapperView.addView(name);
                wrapperView.addView(av);
                if (includeReportButton()){
                    Button report = new Button(context);
                    report.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    report.setText(R.string.ad_report);
                    report.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (_reportCallback!=null){
                                 _reportCallback.onClick(v);
                                }
                        }
                    });
                    wrapperView.addView(report);
                    }
                }
            else if (ViewGroup.class.isAssignableFrom(parent.getClass())){
                   wrapperView=(LinearLayout)parent;
                }
            else wrapperView=null;
        }
        return wrapperView;
    }

    /**
     * Returns false, so wrappers are built without a report button.
     */
    private boolean includeReportButton() {
        return false;
    }

    /**
     * Run by the report button's click handler; the click does nothing while this is null.
     */
    View.OnClickListener _reportCallback;

    @Override
    public void show() throws Exception {
      requestContent();
    }

    @Override
    public void destroy() {

    }

    /**
     * Posting lets any thread call this while the change runs on the UI thread. False uses GONE,
     * so the view takes no layout space.
     */
    protected void setVisibility(Context ctx,final boolean vis){
        final V adView = getAdView(ctx);
        if (adView!=null)
            adView.post(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(vis ? View.VISIBLE : View.GONE);
                }
            });
    }
}
