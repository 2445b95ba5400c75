/*
 * Fragment pager adapter that links each pager fragment to a PagerTabs parent. The constructor
 * stores the parent once and pushes it into every fragment of the initial vector. Fragments added
 * later through addFragment or addFragments get the parent before the base adapter receives them.
 * Page titles come from the item at a position and use the parent's context, which is null when
 * there is no parent.
 */
package pl.torvavik.base.android.adapters.pager;

import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;

import java.util.Vector;

import pl.torvavik.base.android.adapters.BasePagerFragment17Adapter;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;

@SuppressWarnings("SameParameterValue")
public class PagerFragmentAdapter<P extends PagerFragment<P>> extends BasePagerFragment17Adapter<P> {


    protected PagerTabs<P> getIPagered() {
        return _iPagered;
    }

    private final PagerTabs<P>  _iPagered;


    public PagerFragmentAdapter(
            @Nullable PagerTabs<P> _iPagered,
            @NonNull FragmentManager fm,
            @Nullable Vector<P> paredFragmentsVector) {
        super(fm, paredFragmentsVector);
        getLogger().info("CREATING (PAGERED) PAGER ADAPTER");
        this._iPagered = _iPagered;
        // A null vector is allowed here and simply leaves no fragments to link.
        if(paredFragmentsVector!=null) {
            getLogger().info("Given paged fragment vector is valid. Setting vector fragments parent...");
            for (P baseFragmentVector : paredFragmentsVector) {
                baseFragmentVector.setPagered(_iPagered);
            }
        } else {
            getLogger().info("Given paged fragment vector is null. Skipping to set each vectors element (pager fragments) parent...");
        }
        getLogger().info("CREATING (PAGERED) PAGER ADAPTER - DONE");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null parent gives a null context for the title lookup, and a missing item gives a null
        // title.
        Context context =_iPagered!=null?_iPagered.getContext():null;
        P item = getItem(position);
        return item!=null?item.getTitle(context):null;
    }


    @Override
    public boolean removeFragment(P pf) {
        return super.removeFragment(pf);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Nullable
    @Override
    public P getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void addFragment(P pagerFragment, int position, boolean notify) {
        // The parent is set first, so the fragment is already linked when the base adapter handles
        // it.
        setIPagered(pagerFragment);
        super.addFragment(pagerFragment, position, notify);
    }

    @Override
    public void addFragments(Vector<P> vector, boolean notify) {
        setIPagered(vector);
        super.addFragments(vector, notify);
    }


    /**
     * The vector must not be null; null elements inside it are skipped by the single-fragment
     * overload.
     */
    protected void setIPagered(Vector<P> pagerFragments) {
        for(P pf : pagerFragments) {
            setIPagered(pf);
        }
    }

    protected void setIPagered(P pagerFragment) {
        if (pagerFragment != null) {
            pagerFragment.setPagered(getIPagered());
        }
    }
}
