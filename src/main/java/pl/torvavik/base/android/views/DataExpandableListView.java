/*
 * An ExpandableListView that sends findViewById lookups to its adapter when that adapter is a
 * DataExpandableViewAdapter, and that sizes itself by measuring the views the adapter produces.
 * Group and child heights come from asking the adapter for fresh views with no convertView and
 * measuring each through UtilsViewsBase.measureViewAsWrap. Those sums are clamped against the
 * display height minus the parent's height to choose a minimum height, and setDesiredHeight also
 * writes that height into the layout params. Static helpers walk up the parent chain to the
 * nearest DataExpandableViewAdapter.ViewWrapper to expand, collapse or invalidate a group there.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import pl.torvavik.base.android.utils.graphics.UtilsGraphicBase;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import android.support.annotation.IdRes;

public class DataExpandableListView extends ExpandableListView {

    public DataExpandableListView(Context context) {
        this(context, null, android.R.attr.expandableListViewStyle);
    }

    public DataExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public DataExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FOCUS_AFTER_DESCENDANTS lets the list take focus only when none of its children want it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * If the id matches this list, the list returns itself. A non-empty adapter takes over the
     * search, and one that is not a DataExpandableViewAdapter yields null without the children
     * being searched. Only a missing or empty adapter falls back to the normal child traversal.
     */
    @Override
    protected View findViewTraversal(@IdRes int id) {
        View view;
        if (this.getId() != id) {
            ExpandableListAdapter expandableListAdapter = this.getExpandableListAdapter();
            if(expandableListAdapter != null && !expandableListAdapter.isEmpty())
            {
                view = this.findAdapterView(expandableListAdapter, id);
            }
            else
            {
                view = super.findViewTraversal(id);
            }
        } else {
            view = this;
        }

        return view;
    }

    private View findAdapterView(ExpandableListAdapter expandableListAdapter, @IdRes int id) {
        return  (DataExpandableViewAdapter.class.isAssignableFrom(expandableListAdapter.getClass())) ?
                ((DataExpandableViewAdapter) expandableListAdapter).findViewById(id)
                 : null;
    }


    /**
     * Returns the y of the display point minus the parent's height. For example, y 1920 with a
     * parent 400 tall gives 1520. A null or non-ViewGroup parent yields the full display y.
     */
    private int getMaxAvailableHeight(ViewParent parent)
    {
        Point mMaxDisplaySize = UtilsGraphicBase.getDisplayMetricsAsPoint( getContext());
        int maxHeight = 0;
        if(parent != null && ViewGroup.class.isAssignableFrom(parent.getClass()))
        {
            ViewGroup vp = (ViewGroup) parent;
            int h = vp.getHeight();
            if(h ==0)
            {
                // A parent not yet laid out reports height 0, so it is measured first. A width
                // spec of 0 equals makeMeasureSpec(0, UNSPECIFIED), because UNSPECIFIED is 0.
                vp.measure(0,MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                h = vp.getMeasuredHeight();
            }
            maxHeight = mMaxDisplaySize.y  - h;

        }
        else
        {
          maxHeight = mMaxDisplaySize.y;
        }
        return maxHeight;
    }

    /**
     * Clamps the collapsed groups' height to at least minSize, then to at most the available
     * height, then to at most maxSize, so maxSize wins when it is below minSize. For example,
     * groups 2000, minSize 400, available 1520 and maxSize 1000 give 2000, then 1520, then 1000.
     * Groups 300 with the same limits give 400.
     */
    public void setDesiredHeight(ViewParent parent,int minSize,int maxSize)
    {
        int height = getMaxAvailableHeight(parent);
        int targetSize;
        targetSize = ((targetSize = getGroupsHeight(false)) > minSize )
                ? targetSize :
                minSize;
        targetSize = (targetSize < height ) ? targetSize : height;
        targetSize = (maxSize <= targetSize ) ? maxSize : targetSize;
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // The layout params height is updated only when params exist, but the minimum height is
        // always set.
        if(lp != null)
        {
            lp.height = targetSize;
        }
        this.setMinimumHeight(targetSize);
    }


    /**
     * A group index at or beyond the group count yields 0. Each call builds a new view
     * (convertView is null) and gives it default layout params if it has none, so it can be
     * measured as wrap-content.
     */
    protected int getGroupHeight(ExpandableListAdapter mAdapter,int group,boolean isExpanded )
    {
        int size = 0;
        if(group < mAdapter.getGroupCount())
        {
            View mItem = mAdapter.getGroupView(group,isExpanded,null,this);

            ViewGroup.LayoutParams params = mItem.getLayoutParams();
            if(params == null)
            {
                params = generateDefaultLayoutParams();
                mItem.setLayoutParams(params);
            }

            size = UtilsViewsBase.measureViewAsWrap(mItem).y;
        }


        return size;
    }

    /**
     * Sums every child's measured height and flags the final child as the last one. A null adapter
     * or a group without children gives 0.
     */
    protected int getGroupChildHeight(int group)
    {
        int size = 0;
        ExpandableListAdapter mAdapter = getExpandableListAdapter();
        if(mAdapter != null)
        {
           int num = mAdapter.getChildrenCount(group);
           for(int i = 0;i<num;i++)
           {
               size += getChildOfGroupHeight(mAdapter,group,i,i == num-1 );
           }
        }
        return size;
    }

    protected int getChildOfGroupHeight(ExpandableListAdapter mAdapter,int group, int child, boolean isLastChild )
    {
        int size = 0;
        if(child < mAdapter.getChildrenCount(group))
        {
            View view = mAdapter.getChildView(group,child,isLastChild,null,this);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if(params == null)
            {
                params = generateDefaultLayoutParams();
                view.setLayoutParams(params);
            }

            size = UtilsViewsBase.measureViewAsWrap(view).y;
        }

        return size;
    }

    private int getGroupWithChildrenHeight(int group,boolean expand)
    {
        return getGroupWithChildrenHeight(group, expand, null);
    }
    /**
     * The group header is always measured collapsed, and child heights are added only when expand
     * is true. Each index in addGroupMeasure adds that group's header height. For example, a
     * header of 48, three children of 40 each and extra groups [1,2] of 48 each give 48+120+96=264
     * when expanded.
     */
    private int getGroupWithChildrenHeight(int group,boolean expand, int [] addGroupMeasure)
    {
        int totalHeight = 0;
        ExpandableListAdapter mAdapter = this.getExpandableListAdapter();
        if(mAdapter != null)
        {
            totalHeight += this.getGroupHeight(mAdapter,group,false);
            int childHeight = this.getGroupChildHeight(group);
            if (expand) {
                totalHeight += childHeight;
            }

            if (addGroupMeasure != null && addGroupMeasure.length > 0){
                for (int addgroup : addGroupMeasure) {
                    totalHeight += getGroupHeight(mAdapter,addgroup, false);
                }
            }
        }

        return totalHeight;
    }

    /**
     * Returns the list's top and bottom padding plus the measured height of a single group, or
     * just the padding when there is no adapter.
     */
    private int getGroupHeightPostAdapterSet(int  group,boolean isExpanded)
    {
        int returnedHeight;
        int paddingTop = getListPaddingTop();
        int paddingBottom = getListPaddingBottom();
        int paddingLeft = getListPaddingLeft();
        int paddingRight = getListPaddingRight();
        final int dividerHeight = getDividerHeight();
        final Drawable divider = getDivider();
        ExpandableListAdapter mAdapter = getExpandableListAdapter();


        if (mAdapter == null) {
            returnedHeight = paddingTop + paddingBottom;
        } else {
            returnedHeight = paddingTop + paddingBottom;

            returnedHeight += getGroupHeight(mAdapter,group,isExpanded);

        }

        return returnedHeight;
    }

    /**
     * Returns the top and bottom padding plus the height of every group header, with each header
     * measured in the given expanded state.
     */
    private int getGroupsHeight(boolean isExpanded)
    {
        int returnedHeight;
        int paddingTop = getListPaddingTop();
        int paddingBottom = getListPaddingBottom();
        int paddingLeft = getListPaddingLeft();
        int paddingRight = getListPaddingRight();
        final int dividerHeight = getDividerHeight();
        final Drawable divider = getDivider();
        ExpandableListAdapter mAdapter = getExpandableListAdapter();

        if (mAdapter == null) {
            returnedHeight = paddingTop + paddingBottom;
        } else {
            //GroupsCount
            int count = mAdapter.getGroupCount();

            returnedHeight = paddingTop + paddingBottom;

            for(int i=0;i<count;i++)
            {
                returnedHeight += this.getGroupHeight(mAdapter,i,isExpanded);
            }

        }

        return returnedHeight;
    }

    /**
     * These invalidation overrides only delegate to the superclass.
     */
    @Override
    public void invalidateViews() {
        super.invalidateViews();
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public void invalidateOutline() {
        super.invalidateOutline();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Recurses up through the parents until it finds a ViewWrapper, then expands or collapses the
     * group there. The walk stops silently at a null or non-View parent, and that check also keeps
     * the cast in the recursive call valid.
     */
    public static void expandIfPArent(View view, boolean expand, int group)
    {
        ViewParent viewParent = (view != null) ? view.getParent() : null;
        if(viewParent!=null && View.class.isAssignableFrom(viewParent.getClass()))
        {
            if(DataExpandableViewAdapter.ViewWrapper.class.isAssignableFrom(viewParent.getClass()))
            {
               DataExpandableViewAdapter.ViewWrapper dew = (DataExpandableViewAdapter.ViewWrapper) viewParent;
               if(expand)
               {dew.expandGroup(group);}
               else
               {
                   dew.collapseGroup(group);
               }
            }
            else
            {
                expandIfPArent((View) viewParent,expand,group);
            }

        }
    }

    /**
     * Uses the same upward walk as expandIfPArent and returns the wrapper's invalidateParent
     * result, or false when no wrapper is found.
     */
    public static boolean invalidateParent(View view, int group)
    {
        ViewParent viewParent = (view != null) ? view.getParent() : null;
        boolean returnValue = false;
        if(viewParent!=null && View.class.isAssignableFrom(viewParent.getClass()))
        {
            if(DataExpandableViewAdapter.ViewWrapper.class.isAssignableFrom(viewParent.getClass()))
            {
                DataExpandableViewAdapter.ViewWrapper dew = (DataExpandableViewAdapter.ViewWrapper) viewParent;
                returnValue = dew.invalidateParent(group);
            }
            else
            {
                returnValue = invalidateParent((View) viewParent,group);
            }

        }
        return returnValue;
    }

    /**
     * Takes the smaller of the available height and maxSize, and also the height of group 0
     * expanded plus the prerequisite headers, raised by percentIncrement percent with integer
     * division. The smaller result becomes the minimum height, and the layout params are left
     * alone. For example, available 1520, maxSize 800, items 264 and 25 percent give
     * 264+6600/100=330, so 330 is used.
     */
    public void setMinGroupSizeOrMax(ViewGroup parentView,int percentIncrement,int maxSize,int [] prerequisteGroups)
    {
        int newSize;
        int maxAvailableSize;
        int groupsHeight;
        int bottomRoom = maxAvailableSize = getMaxAvailableHeight(parentView);
        groupsHeight = maxSize;
        newSize =  ( bottomRoom > groupsHeight ) ? groupsHeight : bottomRoom;
        int itemsHeight = getGroupWithChildrenHeight(0,true,prerequisteGroups);
        int calcHeight = itemsHeight;
        calcHeight += ( percentIncrement * itemsHeight ) / 100;
        newSize = (calcHeight < newSize) ? calcHeight : newSize;
        setMinimumHeight(newSize);

    }
}
