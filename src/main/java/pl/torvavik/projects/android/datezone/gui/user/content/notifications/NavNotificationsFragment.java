/*
 * Navigation fragment hosting three notification pages, which it creates in onGuardCreateSuccess
 * and hands to NavigationFragment through returnFragmentsVector. Its layout view is inflated once
 * and returned again on later onCreateView calls. It turns on an options menu after the view is
 * set up, and its title comes from a string resource.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;

public class NavNotificationsFragment
        extends NavigationFragment
{
    private View _notificationFragmentView = null;

    private Vector< PagerFragment > _notificationFragmentsList = null;

    @Override
    protected void onGuardCreateSuccess( @Nullable Bundle bundle )
    {
        super.onGuardCreateSuccess( bundle );
        // The list is built only while null, so a repeated create keeps the same page instances;
        // the order they are added is the order in which they are returned.
        if (_notificationFragmentsList == null )
        {
            _notificationFragmentsList = new Vector<>();
            _notificationFragmentsList.add( new OwnAllNotificationsFragment() );
            _notificationFragmentsList.add( new OtherAllNotificationsFragment() );
            _notificationFragmentsList.add(new AllNotificationsFragment() );
        }
    }

    @Override
    public @Nullable View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        if(_notificationFragmentView == null)
            _notificationFragmentView = inflater.inflate(R.layout.nav_notifications_fragment_layout, container,false);
        return _notificationFragmentView;
    }

    @Override
    public void onGuardViewCreatedSuccess( View view, @Nullable Bundle savedInstanceState )
    {
        super.onGuardViewCreatedSuccess( view, savedInstanceState );
        setHasOptionsMenu(true );
    }

    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        // Null until onGuardCreateSuccess has run.
        return _notificationFragmentsList;
    }

    @Override
    public String onGetTitle( Context context )
    {
        return context.getResources().getString( R.string.notificationFragment_title );
    }

}
