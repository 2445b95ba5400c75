package pl.torvavik.base.android.window;

import android.content.Context;

/**
 * A list shown in a popup under an anchor view (the support library's list popup window):
 * setAnchorView, setWidth, setAdapter, setOnDismissListener (a
 * {@link BasePopupWindow.OnDismissListener}), then show; dismiss closes it.
 */
public class IListPopupWindow extends android.support.v7.widget.ListPopupWindow {

    public IListPopupWindow(Context context) {
        super(context);
    }
}
