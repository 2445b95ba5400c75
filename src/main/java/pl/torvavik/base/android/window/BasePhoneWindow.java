package pl.torvavik.base.android.window;

import android.content.Context;

import com.android.internal.policy.PhoneWindow;

/**
 * The platform's phone window, the window a Dialog builds for itself: for showing a dialog's
 * content on a window token of one's choosing (Window.setWindowManager(wm, token, name)).
 */
public class BasePhoneWindow extends PhoneWindow {

    public BasePhoneWindow(Context context) {
        super(context);
    }
}
