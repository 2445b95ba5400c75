package pl.torvavik.base.android.views;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh around a page (the support library's swipe refresh layout). Screens find it by
 * the id {@link #REFRESH_LAYOUT_ID} (UtilsActivities.findRefreshLayout). When swipeable children
 * are named, the pull starts only while none of them can scroll up any more.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * The id the refresh layout carries, unless the layout gives it one.
     */
    public static final int REFRESH_LAYOUT_ID = 2424;

    private int[] _swipeableChildrenIds;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == View.NO_ID) {
            setId(REFRESH_LAYOUT_ID);
        }
    }

    /**
     * @param ids the children (found anywhere below this layout) whose scroll position decides
     *            whether a pull refreshes
     */
    public void setSwipeableChildren(@IdRes int... ids) {
        _swipeableChildrenIds = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        if (_swipeableChildrenIds != null && _swipeableChildrenIds.length > 0) {
            for (int id : _swipeableChildrenIds) {
                View child = findViewById(id);
                if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                    return true;
                }
            }
            return false;
        }
        return super.canChildScrollUp();
    }

    /**
     * Colours of the progress animation, as colour values (not resource ids).
     */
    @Override
    public void setColorScheme(int... colors) {
        setColorSchemeColors(colors);
    }
}
