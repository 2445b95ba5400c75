/*
 * Conversation tab that gives DefaultConversationFragment loader id 3, while its title and no-data
 * message are both null, leaving everything else to the base class.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail.fragments;

import android.content.Context;

import pl.torvavik.projects.android.datezone.gui.user.content.mail.DefaultConversationFragment;

public class MojaLista
        extends DefaultConversationFragment
{


    @Override
    public int getFragmentLoaderId()
    {
        return 3;
    }

    @Override
    public String getMessageNoDataReason()
    {
        return null;
    }

    @Override
    public String onGetTitle( Context mContext )
    {
        return null;
    }
}
