/*
 * Measures every row the adapter supplies to find the widest, then fixes the list's width to that
 * width plus padding before the normal list measurement runs. When the parent sets a limit, the
 * width is capped at the offered size. With no adapter, no rows, or only zero-width rows, the
 * parent's spec is kept.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list as wide as its widest row (within the width it is given), so the navigation drawer is
 * no wider than its entries.
 */
public class ListViewWideAsChild extends ListView {

    public ListViewWideAsChild(Context context) {
        super(context);
    }

    public ListViewWideAsChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width has no limit, so Integer.MAX_VALUE is passed, and measureWidestRow
        // turns it back into an unspecified child spec.
        int contentWidth = measureWidestRow(widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize);
        if (contentWidth > 0) {
            int width = contentWidth + getPaddingLeft() + getPaddingRight();
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                // For example, rows 180 wide with padding 8 and 8 give 196, which an offered 150
                // caps to 150.
                width = Math.min(width, widthSize);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int measureWidestRow(int maxWidth) {
        ListAdapter adapter = getAdapter();
        int widest = 0;
        if (adapter != null) {
            int childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                    maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
            // Only the width is wanted, so the row height is left unconstrained.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Keeps one view per view type and passes it back as the convertView, so rows are
            // reused instead of being inflated for each position.
            View[] rowOfType = new View[adapter.getViewTypeCount()];
            for (int i = 0; i < adapter.getCount(); i++) {
                int type = adapter.getItemViewType(i);
                View row;
                // A type outside the count reported by getViewTypeCount gets a fresh view and is
                // not cached.
                if (type >= 0 && type < rowOfType.length) {
                    row = adapter.getView(i, rowOfType[type], this);
                    rowOfType[type] = row;
                } else {
                    row = adapter.getView(i, null, this);
                }
                // Rows that were never attached may lack layout params, and measure needs them.
                if (row.getLayoutParams() == null) {
                    row.setLayoutParams(generateDefaultLayoutParams());
                }
                row.measure(childWidthSpec, childHeightSpec);
                widest = Math.max(widest, row.getMeasuredWidth());
            }
        }
        return widest;
    }
}
