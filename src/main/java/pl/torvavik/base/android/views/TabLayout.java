package pl.torvavik.base.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * The tabs of a tabbed section (the design library's tab layout). A listener hears of each tab
 * once it was added and laid out, e.g. to jump to a page added by title.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    /**
     * Hears of tabs after they are laid out.
     */
    public interface IOnTabAddedListener {
        /**
         * The last tab was laid out.
         */
        void onAllTabsLaidOut(TabLayout tabLayout);

        /**
         * A tab was laid out.
         */
        void onSingleTabsLaidOut(TabLayout tabLayout, Tab tab);
    }

    @Nullable
    private IOnTabAddedListener _onTabAddedListener;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tab text colours: selectedColor for the selected tab, defaultColor for the others.
     */
    @NonNull
    public static ColorStateList createColorStateList(int defaultColor, int selectedColor) {
        int[][] states = new int[][]{SELECTED_STATE_SET, EMPTY_STATE_SET};
        int[] colors = new int[]{selectedColor, defaultColor};
        return new ColorStateList(states, colors);
    }

    /**
     * @param listener hears of tabs added from now on (one listener; null removes it)
     */
    public void setOnTabAddedListener(@Nullable IOnTabAddedListener listener) {
        _onTabAddedListener = listener;
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        postTabLaidOut(tab);
    }

    private void postTabLaidOut(final Tab tab) {
        // runs after the layout pass that places the new tab
        post(new Runnable() {
            @Override
            public void run() {
                IOnTabAddedListener listener = _onTabAddedListener;
                // a tab removed meanwhile (the tabs are rebuilt when the pages change) is skipped
                if (listener != null && tab.getPosition() != Tab.INVALID_POSITION) {
                    listener.onSingleTabsLaidOut(TabLayout.this, tab);
                    if (tab.getPosition() == getTabCount() - 1) {
                        listener.onAllTabsLaidOut(TabLayout.this);
                    }
                }
            }
        });
    }
}
