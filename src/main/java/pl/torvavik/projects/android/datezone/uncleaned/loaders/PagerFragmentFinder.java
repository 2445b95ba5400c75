package pl.torvavik.projects.android.datezone.uncleaned.loaders;

import java.util.Vector;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.DefaultConversationFragment;

/**
 * A metafor for pager fragment finding
 */
public class PagerFragmentFinder<P extends PagerFragment> {

    /**
     * Elements that are not DefaultConversationFragments are skipped.
     */
    public DefaultConversationFragment getByLoaderId(int loaderId,Vector<P> pagerFragmentsVector)
    {
        return (DefaultConversationFragment) defaultConversationFragmentForLoaderPosition(loaderId,
                pagerFragmentsVector);
    }

    /**
     * Returns the first fragment whose loader id matches. An empty vector or no match throws
     * IndexOutOfBoundsException, so this never returns null.
     */
    private P defaultConversationFragmentForLoaderPosition(int loaderId,Vector<P> pagerFragmentsVector)
    {
        for(P f: pagerFragmentsVector){
            // other pages of the pager are skipped instead of failing the cast
            if(!(f instanceof DefaultConversationFragment)) continue;
            DefaultConversationFragment defaultConversationFragment = (DefaultConversationFragment) f;
            if(defaultConversationFragment.getFragmentLoaderId()==loaderId){
                return f;
            }
        }
        throw new IndexOutOfBoundsException("No such CV for given loader fragment ID ");
    }
}
