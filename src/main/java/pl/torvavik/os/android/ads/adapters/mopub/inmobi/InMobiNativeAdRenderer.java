/*
 * MoPub calls createAdView to inflate the binder's layout and then renderAdView to fill it. Both
 * read the same ViewBinder given at construction. Every field is written through setText, which
 * skips any id that is unset, missing from the layout or not a TextView.
 */
package pl.torvavik.os.android.ads.adapters.mopub.inmobi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.ViewBinder;

/**
 * Renders InMobi native ads served through MoPub into the binder's layout: title, text and the
 * "sponsoredtext" extra.
 */
public class InMobiNativeAdRenderer implements MoPubAdRenderer {

    private static final String SPONSORED_TEXT_EXTRA = "sponsoredtext";
    private static final String SPONSORED_TEXT = "Sponsored";

    private final ViewBinder _viewBinder;

    public InMobiNativeAdRenderer(ViewBinder viewBinder) {
        _viewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        // Passing false leaves attaching the inflated view to the caller; the parent only supplies
        // the layout params.
        return LayoutInflater.from(context).inflate(_viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
        setText(view, _viewBinder.titleId, ad.getTitle());
        setText(view, _viewBinder.textId, ad.getText());
        // The extra is optional; a binder without it gets no sponsored label.
        Integer sponsoredId = _viewBinder.extras.get(SPONSORED_TEXT_EXTRA);
        if (sponsoredId != null) {
            setText(view, sponsoredId, SPONSORED_TEXT);
        }
    }

    private void setText(View parent, int id, String text) {
        // An id of 0 means the binder left the field unset, so no lookup is made.
        View v = id != 0 ? parent.findViewById(id) : null;
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }
}
