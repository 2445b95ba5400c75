package pl.torvavik.base.android.utils.views;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import pl.torvavik.base.android.views.RefreshLayout;

/**
 * Enabling and focus over view trees.
 */
public class Views {

    /**
     * Enables or disables the view and everything below it.
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setViewAndChildrenEnabled(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    /**
     * With focusFirst the group takes the focus before its children (so no input field keeps it
     * and the soft keyboard stays down); without, focus goes to the children again.
     */
    public static void setFocusBeforeDesc(ViewGroup viewGroup, boolean focusFirst) {
        if (focusFirst) {
            viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            viewGroup.setFocusable(true);
            viewGroup.setFocusableInTouchMode(true);
            viewGroup.requestFocus();
        } else {
            viewGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    /**
     * {@link #setFocusBeforeDesc(ViewGroup, boolean)} on the activity's top view; nothing without
     * an activity or window.
     */
    public static void topLevelFocus(@Nullable Activity activity, boolean focusFirst) {
        View decorView = activity != null && activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        if (decorView instanceof ViewGroup) {
            setFocusBeforeDesc((ViewGroup) decorView, focusFirst);
        }
    }

    /**
     * @return the nearest refresh layout holding the list, or null
     */
    @Nullable
    public static RefreshLayout getSwipeLayout(View view) {
        ViewParent parent = view != null ? view.getParent() : null;
        while (parent != null && !(parent instanceof RefreshLayout)) {
            parent = parent.getParent();
        }
        return (RefreshLayout) parent;
    }
}
