/*
 * Conversation tab that gives DefaultConversationFragment three values: a title read from a string
 * resource, loader id 0 and a null no-data message. The listing itself comes entirely from the
 * base class.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail.fragments;

import android.content.Context;

import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.DefaultConversationFragment;

public class AllConversationsFragment
        extends DefaultConversationFragment
{

    @Override
    public String onGetTitle( Context mContex )
    {
        return mContex.getResources().getString( R.string.all_fragment_title );
    }

    @Override
    public int getFragmentLoaderId()
    {
        return 0;
    }

    @Override
    public String getMessageNoDataReason()
    {
        return null;
    }
}
