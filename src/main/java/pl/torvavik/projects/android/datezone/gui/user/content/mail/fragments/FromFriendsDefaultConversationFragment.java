/*
 * Conversation tab whose three hooks for DefaultConversationFragment return a null title, loader
 * id 0 and a null no-data message, so all of its behaviour comes from the base class.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail.fragments;

import android.content.Context;

import pl.torvavik.projects.android.datezone.gui.user.content.mail.DefaultConversationFragment;

public class FromFriendsDefaultConversationFragment
        extends DefaultConversationFragment
{

    @Override
    public String onGetTitle( Context mContex )
    {
        return null;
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
