/*
 * Conversation tab with the fixed title "Wysłane" written in code rather than read from resources,
 * plus loader id 0 and a null no-data message; the rest is inherited.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail.fragments;

import android.content.Context;

import pl.torvavik.projects.android.datezone.gui.user.content.mail.DefaultConversationFragment;

public class SendDefaultConversationFragment
        extends DefaultConversationFragment
{

    @Override
    public String onGetTitle( Context mContext )
    {
        return "Wysłane";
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
