/*
 * Conversation tab with a fixed title string written in code, loader id 99 and a null no-data
 * message; all listing behaviour comes from DefaultConversationFragment.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail.fragments;

import android.content.Context;

import pl.torvavik.projects.android.datezone.gui.user.content.mail.DefaultConversationFragment;

public class Ulubione
        extends DefaultConversationFragment
{
    @Override
    public String onGetTitle( Context mContext )
    {
        return "Ulubione";
    }

    @Override
    public int getFragmentLoaderId()
    {
        return 99;
    }

    @Override
    public String getMessageNoDataReason()
    {
        return null;
    }
}
