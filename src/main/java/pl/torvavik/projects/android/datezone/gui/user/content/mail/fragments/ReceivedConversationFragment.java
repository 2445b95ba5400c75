/*
 * Tab for received conversations that gives the base class a title from a string resource and
 * loader id 1. Its no-data message is chosen from the current user's stored message count.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail.fragments;

import android.content.Context;

import pl.torvavik.os.location.UserData;
import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.DefaultConversationFragment;

public class ReceivedConversationFragment
        extends DefaultConversationFragment
{

    @Override
    public String onGetTitle( Context mContex )
    {
        return mContex.getResources().getString( R.string.received_fragment_title );
    }

    @Override
    public int getFragmentLoaderId()
    {
        return 1;
    }

    @Override
    public String getMessageNoDataReason()
    {
        // A stored count of 0 selects the first message. Any other count, or an
        // IllegalStateException while reading the session's user and profile, falls through to the
        // message about data not yet downloaded or an error.
        try {
            UserData rUserData = getFragmentSessionManager()
                                .getCurrentUser()
                                .getProfile();
            int msgRetrivedCount = rUserData
                                    .getStoredMessageCount()
                                    .getAllConversationCount();
            if (msgRetrivedCount == 0)
            {
                return getActivity().getResources().getString(R.string.noMessageYey);
            }
        } catch (IllegalStateException ise)
        {
            // The exception is only logged, so the caller still receives a message string.
            getLogger().error(ise.getMessage() );
        }
        return getActivity().getResources().getString( R.string.noMessageYetDownloadedOrError);
    }

}
