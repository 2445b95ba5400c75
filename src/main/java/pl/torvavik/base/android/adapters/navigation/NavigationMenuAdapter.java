/*
 * Navigation adapter that keeps the base NavigationAdapter behaviour and only answers true to
 * allowSave, where the fragment-based adapter answers false.
 */
package pl.torvavik.base.android.adapters.navigation;

import java.util.Vector;

import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;

public class NavigationMenuAdapter extends NavigationAdapter {

    public NavigationMenuAdapter(SessionManager2 mSessionManager, Vector<NavigationMenuItem> items) {
        super(mSessionManager, items);
    }

    @Override
    protected boolean allowSave() {
        return true;
    }
}
