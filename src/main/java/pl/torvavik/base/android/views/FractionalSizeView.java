/*
 * An invisible, zero-size view that can split its RelativeLayout parent's width by a percentage on
 * its first global layout. When the fraction is applied, it sets its own left margin to that share
 * of the parent width. It gives the same width to the child just before it and then requests a new
 * layout. Registered listeners are afterwards told, through posted runnables, that the view was
 * laid out.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.refs.WeakStateRef;

public class FractionalSizeView extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * A percentage of the parent width, so 50 splits it in half.
     */
    public static final int DEFAULT_FRACTION = 50;

    public interface IOnFractionView {
        void laidOut(final FractionalSizeView view);

    }

    private boolean _applyFraction = false;
    private int _fraction = DEFAULT_FRACTION;

    /**
     * Each listener is stored with a flag choosing weak or strong holding. When notifying, entries
     * whose listener is gone are skipped.
     */
    private List<WeakStateRef<IOnFractionView>> _iOnfractionViewListeners = new ArrayList<>();

    public void addIOnFractioViewStrongListener(IOnFractionView listener) {
        addIOnFactioViewListener(listener, false);
    }

    public void addIOnFactioViewListener(final IOnFractionView listener, final boolean weak) {
        _iOnfractionViewListeners.add(new WeakStateRef<>(listener, weak));

    }

    /**
     * Removes only the first stored listener equal to the given one. Breaking right after the
     * removal ends the loop before the iterator can throw ConcurrentModificationException.
     */
    public boolean removeIOnFractionViewListener(final IOnFractionView listener) {
        boolean ret = false;
        for (WeakStateRef<IOnFractionView> listenerWeakStateRef : _iOnfractionViewListeners) {
            IOnFractionView stored = listenerWeakStateRef.get();
            if (stored != null && listener.equals(stored)) {
                ret = _iOnfractionViewListeners.remove(listenerWeakStateRef);
                break;
            }
        }
        return ret;
    }

    private void onFractionViewSet(final FractionalSizeView fractionalSizeView) {
        for (WeakStateRef<IOnFractionView> iOnFractionViewRef : _iOnfractionViewListeners) {
            final IOnFractionView iOnFractionView = iOnFractionViewRef.get();
            if (iOnFractionView != null) {
                // Posting defers each callback until the current layout work has finished, instead
                // of calling it inside onGlobalLayout.
                post(new Runnable() {
                    @Override
                    public void run() {
                        iOnFractionView.laidOut(fractionalSizeView);
                    }
                });

            }
        }
    }

    /**
     * Registers for global layout here, and onGlobalLayout unregisters itself, so the fraction is
     * applied at most once per view.
     */
    public FractionalSizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(this);
        }
    }

    public FractionalSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setFraction(final int fraction) {
        _fraction = fraction;
    }

    public int getFraction(final int fraction) {
        return _fraction;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Always measures 0 by 0 whatever the specs, so only the left margin set later affects the
        // layout.
        setMeasuredDimension(0, 0);
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeGlobalOnLayoutListener(this);
        }
        // The parent is assumed to be a ViewGroup.
        ViewGroup parent = (ViewGroup) this.getParent();
        int pWidth = parent.getWidth();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            if (RelativeLayout.LayoutParams.class.isAssignableFrom(layoutParams.getClass())) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                if (applyFraction()) {
                    // For example, fraction 50 with a 720-pixel parent gives 360 for both the
                    // margin and the sibling's width.
                    int myWidth = (int) (((float) _fraction / 100) * pWidth);
                    ((RelativeLayout.LayoutParams) layoutParams).leftMargin = myWidth;
                    int myIndex = parent.indexOfChild(this);

                    // The sibling is the child directly before this view, so this view must not be
                    // the parent's first child when the fraction is applied.
                    View leftSibling = parent.getChildAt(myIndex - 1);
                    leftSibling.getLayoutParams().width = myWidth;
                    // Changed params take effect only with a new layout pass.
                    parent.requestLayout();
                }
                // Listeners are notified whenever the layout params are RelativeLayout ones, even
                // when no fraction was applied.
                onFractionViewSet(this);
            }
        }
    }

    /**
     * This only matters if it is set before the first global layout, because the layout listener
     * removes itself on its first call.
     */
    public void setApplyFraction(final boolean applyFraction) {
        _applyFraction = applyFraction;
        invalidate();
    }

    protected boolean applyFraction() {
        return _applyFraction;
    }
}
