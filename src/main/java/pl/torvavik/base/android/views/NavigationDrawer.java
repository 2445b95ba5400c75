package pl.torvavik.base.android.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main view's navigation drawer (the support library's drawer layout): its content frame and
 * the navigation list sliding in from the start edge.
 */
public class NavigationDrawer extends DrawerLayout {

    public NavigationDrawer(Context context) {
        super(context);
    }

    public NavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
