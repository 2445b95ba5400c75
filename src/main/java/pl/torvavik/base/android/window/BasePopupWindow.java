package pl.torvavik.base.android.window;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * A floating window over the screen (the platform's popup window).
 */
public class BasePopupWindow extends PopupWindow {

    /**
     * Hears when a popup closes, however it was closed.
     */
    public interface OnDismissListener extends PopupWindow.OnDismissListener {
    }

    public BasePopupWindow(Context context) {
        super(context);
    }
}
