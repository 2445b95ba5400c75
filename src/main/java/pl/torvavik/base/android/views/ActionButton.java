package pl.torvavik.base.android.views;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * A floating action button (the design library's).
 */
public class ActionButton extends FloatingActionButton {

    public ActionButton(Context context) {
        super(context);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return the action button with this id under the root view, or null (also for a null root)
     * @throws ClassCastException if the view with this id is no action button
     */
    @Nullable
    public static ActionButton find(@Nullable View rootView, @IdRes int id) {
        return rootView != null ? (ActionButton) rootView.findViewById(id) : null;
    }
}
