package pl.torvavik.base.android.adapters.navigation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.gui.user.content.followers.NavFollowingFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.friends.NavFriendsFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentAdapterTest {

    /**
     * The app's settings as read from its preferences (navigation history on by default).
     * Settings.initialize would also set up Ion and call the app's service, so only the
     * constructor runs here.
     */
    private static Settings settings(Context context) throws Exception {
        Constructor<Settings> ctor = Settings.class.getDeclaredConstructor(Context.class);
        ctor.setAccessible(true);
        return ctor.newInstance(context);
    }

    private static boolean shown(Activity activity, NavigationFragment fragment) {
        return fragment.isAdded() && !fragment.isDetached()
                && activity.getFragmentManager().findFragmentById(MainView.AuxViewId) == fragment;
    }

    /**
     * The home screen's drawer: picking an entry swaps its section fragment into the main view's
     * content holder, and back returns to the section shown before, once.
     */
    @Test
    public void drawerSwitchesSectionsAndGoesBackInHistory() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the home screen's main view: content holder inside the navigation drawer
        activity.setContentView(new MainView(activity, true));
        NavFriendsFragment friends = new NavFriendsFragment();
        NavFollowingFragment following = new NavFollowingFragment();
        Vector<NavigationMenuItem> items = new Vector<>();
        items.add(new NavigationMenuItem(activity, friends, 0));
        items.add(new NavigationMenuItem(activity, following, 0));
        NavigationFragmentAdapter adapter = new NavigationFragmentAdapter(null,
                activity.getFragmentManager(), items).setFragmentsContainerInitialViewId(MainView.AuxViewId);

        assertTrue(adapter.select(activity, 0));
        assertTrue(shown(activity, friends));
        assertFalse("the shown entry is not picked again", adapter.select(activity, 0));

        assertTrue(adapter.select(activity, 1));
        assertTrue(shown(activity, following));
        assertTrue(friends.isDetached());

        Settings settings = settings(activity);
        assertTrue(adapter.handleBackPressed(activity, settings));
        assertTrue(shown(activity, friends));
        assertTrue(following.isDetached());
        assertSame(items.get(0), adapter.getCurrentNavItem());
        // going back is not recorded, so there is nothing further back
        assertFalse(adapter.handleBackPressed(activity, settings));
    }

    /** A menu without fragments of its own (the profile's, the gallery's): back returns to the entry left. */
    @Test
    public void menuGoesBackToTheEntryLeft() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Vector<NavigationMenuItem> items = new Vector<>();
        items.add(new NavigationMenuItem(activity, new NavFriendsFragment(), 0));
        items.add(new NavigationMenuItem(activity, new NavFollowingFragment(), 0));
        NavigationMenuAdapter menu = new NavigationMenuAdapter(null, items);
        menu.select(activity, 0);
        menu.select(activity, 1);
        assertTrue(menu.handleBackPressed(activity, settings(activity)));
        assertSame(items.get(0), menu.getCurrentNavItem());
    }
}
