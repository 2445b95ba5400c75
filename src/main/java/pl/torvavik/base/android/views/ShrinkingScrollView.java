package pl.torvavik.base.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import ch.qos.logback.classic.Logger;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.datezone.uncleaned.utils.ViewFinder;

/**
 * scroll view that can wrap some layout within it, and set its max height
 */
public class ShrinkingScrollView extends ScrollView {
    /**
     * default value saying that no max view height was set on it in xml defs
     */
    public static final int WITHOUT_MAX_HEIGHT_VALUE = -2;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * field for saving view max height from attributes
     */
    private int _maxHeight = WITHOUT_MAX_HEIGHT_VALUE;

    /**
     * contructor assinging max height from resource attribute defs
     */
    public ShrinkingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ScrollViewWithMaxHeight, 0, 0);
        try {
            // Read as a plain integer, so the limit is in pixels with no dimension unit. An absent
            // attribute means no limit.
            int maxHeight = typedArray.getInt(R.styleable.ScrollViewWithMaxHeight_maxHeight, WITHOUT_MAX_HEIGHT_VALUE);
            setMaxHeight(maxHeight);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * contructor with default style
     */
    public ShrinkingScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * limits the measured height to the max height unless a list or grid view is inside
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        System.currentTimeMillis();
        try {
            int measureSpec = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // With exactly one child that contains a list or grid view, the incoming height spec
            // is passed on unchanged.
            if (!hasGridView()) {
                // E.g. max 300 and offered 500 gives 300, while offered 200 stays 200. The mode
                // always becomes AT_MOST.
                heightSize = (_maxHeight != WITHOUT_MAX_HEIGHT_VALUE && heightSize > _maxHeight) ? _maxHeight : heightSize;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
                // If this throws, the exception is swallowed and the already capped spec is still
                // used below.
                getLayoutParams().height = heightSize;
            }
        } catch (Exception e) {
            isInEditMode();
        } finally {
            // Runs even after an exception above, so a measured size is always set.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            isInEditMode();
        }
    }


    /**
     * measures current list view
     */
    private int measureListViewSize(ListView listView, int scrollCurrentHeight) {
        // An empty list returns 0 and leaves its layout params untouched. Otherwise dividers add
        // (count - 1) times the divider height.
        int totalHeight = 0;
        int count = listView.getCount();
        if (count != 0) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            for (int i = 0; i < count; i++) {
                listView.measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.makeMeasureSpec(scrollCurrentHeight, View.MeasureSpec.AT_MOST));
                totalHeight += listView.getMeasuredHeight();
            }
            totalHeight += listView.getDividerHeight() * (listView.getCount() - 1);
            params.height = totalHeight;
        }
        return totalHeight;
    }


    /**
     * checks whether the single child contains list or grid views
     */
    private boolean hasGridView() {
        System.currentTimeMillis();
        boolean hasGrid = false;
        try {
            int children = getChildCount();

            // True only for exactly one child; the search then runs from this view down.
            if (hasGrid = children == 1) {
                List<AbsListView> found = ViewFinder.find(this, AbsListView.class);
                hasGrid &= found.size() > 0;
            }
        } finally {
            isInEditMode();
        }
        return hasGrid;
    }

    /**
     * sets max height on view
     */
    public void setMaxHeight(int maxHeight) {
        this._maxHeight = maxHeight;
    }

    /**
     * correctly calculate height for grid view og given grid column count
     */
    public void setGridViewHeightBasedOnChildren(AbsListView mGridView, int cols) {
        ListAdapter gridAdapter = mGridView.getAdapter();
        if (gridAdapter != null && gridAdapter.getCount() > 0) {
            int items = gridAdapter.getCount();
            // The height comes from the first item alone, so every row is taken to be that tall.
            // cols must be positive once there are more items than columns.
            View listItem = gridAdapter.getView(0, null, mGridView);
            listItem.measure(0, 0);
            int totalHeight = listItem.getMeasuredHeight();
            if (items > cols) {
                // Rows are rounded up: 7 items in 3 columns gives 3 rows, 6 items gives 2 rows.
                float x = (float) items / cols;
                int rows = (int) Math.ceil(x);
                totalHeight *= rows;
            }
            ViewGroup.LayoutParams params = mGridView.getLayoutParams();
            params.height = totalHeight;
            mGridView.setLayoutParams(params);
        }
    }
}
