package pl.torvavik.base.android.widgets.menu.actionmenu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row of action items of a toolbar menu (the support library's action menu view).
 */
public class ActionMenuView extends android.support.v7.widget.ActionMenuView {

    /**
     * Receives the taps on toolbar menu items; see
     * {@link pl.torvavik.base.android.widgets.Toolbar#setOnMenuItemClickListener(OnMenuItemClickListener)}.
     */
    public interface OnMenuItemClickListener extends android.support.v7.widget.ActionMenuView.OnMenuItemClickListener {
    }

    public ActionMenuView(Context context) {
        super(context);
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
