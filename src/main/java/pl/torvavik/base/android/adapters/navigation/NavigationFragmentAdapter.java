/*
 * Switches the visible navigation page by running Android fragment transactions for the items of a
 * NavigationAdapter. setPrimaryItem detaches the old item's fragment and attaches or adds the new
 * one in a single back-stacked transaction that is executed at once. finishUpdate then hides the
 * old fragment, records it in history unless the switch came from a pop, shows the new one and
 * passes the state to a paged fragment's pager adapter. Fragment UIDs come from a counter that
 * skips item ids already in use, and the container view id must be set before a fragment is first
 * added. clearNavFragmentManagerStack removes every item fragment and resets selection and
 * history.
 */
package pl.torvavik.base.android.adapters.navigation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;

@SuppressWarnings("SameParameterValue")
public class NavigationFragmentAdapter extends NavigationAdapter {
    /**
     * Logs go to the shared root logger rather than a per-class logger.
     */
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }


    private final FragmentManager _fragmentManager;

    public NavigationFragmentAdapter(final SessionManager2 sessionManager, final FragmentManager fragmentManager, Vector<NavigationMenuItem> items) {
        super(sessionManager,items);
        _fragmentManager = fragmentManager;
        // UIDs are assigned from 0 at construction, before any caller can pick another base.
        setFragmentsUID(0);
    }

    /**
     * Stores the container view id on each item's fragment and skips items without one.
     * addAttachFragment adds a fragment the manager does not know yet into this container, so call
     * this before the first page switch. Returns the adapter for chaining.
     */
    public NavigationFragmentAdapter setFragmentsContainerInitialViewId(int containerViewId) {
         for(NavigationMenuItem item : getNavItemsVector()) {
             NavigationFragment navigationFragment = item.getNavigationFragment();
             if(navigationFragment!=null) {
                 navigationFragment.setInitialContainerViewId(containerViewId);
             }
         }
         return this;
    }

    /**
     * Holds the candidate UIDs. Each setFragmentsUID call resets it, and it then moves past every
     * id that call hands out or skips.
     */
    private AtomicInteger _atomicId = new AtomicInteger(0);

    /**
     * Gives each fragment the next counter value that is not among the items' own ids. Example
     * with base 0, item ids {0, 2} and three fragments: 0 is taken so the first gets 1, 2 is taken
     * so the second gets 3, and the third gets 4. The counter advances for every fragment,
     * whatever getUIDAssignIfNone does with the value.
     */
    public NavigationFragmentAdapter setFragmentsUID(int baseFromId) {
        _atomicId.set(baseFromId);
        Vector<NavigationMenuItem> items = getNavItemsVector();
        int[] usedIds = getUsedIds(items);
        for(NavigationMenuItem item : items) {
            NavigationFragment navigationFragment = item.getNavigationFragment();
            if(navigationFragment!=null) {
                int idd = _atomicId.getAndIncrement();
                while(isUsed(usedIds,idd)){
                    idd = _atomicId.getAndIncrement();
                }
                navigationFragment.getUIDAssignIfNone(idd);
            }
        }
        return this;
    }

    /**
     * Linear search; a null array counts as no ids in use.
     */
    private boolean isUsed(int[] usedIds, int atomicId) {
        if(usedIds!=null) {
            for(int id : usedIds) {
                if(id==atomicId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Item ids of -1 are left out, so they never block a UID candidate.
     */
    private int[] getUsedIds(Vector<NavigationMenuItem> items) {
        List<Integer> usedIds = new ArrayList<>();
        for (NavigationMenuItem item : items) {
            int itemId = item.getItemId();
            if(itemId!=-1) {
                usedIds.add(itemId);
            }
        }
        return ArraysManipulation.toIntArray(usedIds);
    }

    /**
     * Matches with the fragment's own compare method rather than by reference. Returns the first
     * vector index of the matching item, or -1 when no item's fragment matches. The cast to P is
     * unchecked.
     */
    public <P extends NavigationFragment> int getNavigationFragmentPosition(P navigationFragment) {
        for(NavigationMenuItem mih : getNavItemsVector()) {
            P gbf = (P) mih.getNavigationFragment();
            if(gbf!=null && gbf.compare(navigationFragment)) {
                return getNavItemsVector().indexOf(mih);
            }
        }
        return -1;
    }

    /**
     * Answers false to the base class's save hook, where NavigationMenuAdapter answers true.
     */
    @Override
    protected boolean allowSave() {
        return false;
    }



    /**
     * Called to inform the adapter of which item is the current "primary" item, and thus
     * the one that should be presented to the user.
     * <br>
     * If the new item differs from the old one, the old fragment is detached, the new one
     * attached and {@link #finishUpdate(Context, NavigationMenuItem, NavigationMenuItem, int)} is
     * called.
     *
     * @param container  The context of the navigation.
     * @param specifiedPosition The position of the new primary item.
     */
    @Override
    public void setPrimaryItem(Context container, NavigationMenuItem oldNavigationItem, NavigationMenuItem nevNavigationItem, int specifiedPosition) {
        super.setPrimaryItem(container,oldNavigationItem,nevNavigationItem,specifiedPosition);
        // This is a reference comparison. Selecting the item that is already current runs only the
        // base class's handling, with no transaction and no show or hide callbacks.
        if(nevNavigationItem != oldNavigationItem) {
            getLogger().debug("Setting primary item in navigation adapter...");
            FragmentTransaction ft = _fragmentManager.beginTransaction();
            if(oldNavigationItem!=null) {
                getLogger().debug("Handling current item in navigation adapter...");
                NavigationFragment currentNavigationFragment = oldNavigationItem.getNavigationFragment();
                if(currentNavigationFragment!=null) {
                    // detach page
                    addDetachFragment(ft, currentNavigationFragment);
                }
            }
            if (nevNavigationItem != null) {
                getLogger().debug("Handling new selected item in navigation adapter...");
                NavigationFragment nevNavigationFragment = nevNavigationItem.getNavigationFragment();
                if(nevNavigationFragment!=null) {
                    addAttachFragment(ft, nevNavigationFragment);
                }
            }
            // The transaction is executed before finishUpdate, so the show and hide callbacks run
            // with the fragments already attached or detached.
            commitTransaction(ft);
            finishUpdate(container, oldNavigationItem, nevNavigationItem, specifiedPosition);
        }
    }

    private void addAttachFragment(
            FragmentTransaction ft, NavigationFragment nevNavigationFragment) {
        // If the manager already finds a fragment under this fragment's id, the fragment was added
        // before and is only re-attached. Otherwise it is added to its initial container view id,
        // which is why that id must be set first.
        Fragment alreadyIn = _fragmentManager.findFragmentById(
                nevNavigationFragment.getId());
        if (alreadyIn != null) {
            // If it exists, attach existing page
            ft.attach(nevNavigationFragment);
        } else {
            // If not, add new page
            ft.add(nevNavigationFragment.getInitialContainerViewId(),
                    nevNavigationFragment);
        }
    }

    private void addDetachFragment(
            FragmentTransaction ft, final NavigationFragment currentNavigationFragment) {
        // Detach the currently shown page
        ft.detach(currentNavigationFragment);
    }

    private boolean commitTransaction( FragmentTransaction ft) {
        // Each switch is pushed on the back stack without a name, and executePendingTransactions
        // then runs it synchronously.
        ft.addToBackStack(null)
                .commit();
        return _fragmentManager.executePendingTransactions();
    }



    /**
     * Order matters. The old item is hidden and saved to history before the new one is shown, and
     * the current item is updated last.
     */
    private void finishUpdate(Context container, NavigationMenuItem oldNavigationItem, NavigationMenuItem nevNavigationItem, int specifiedPosition) {

        if (oldNavigationItem != null) {
            cleanAfterDetached(container, oldNavigationItem);
        }
        if (nevNavigationItem != null) {
            setupAfterAttached(container, nevNavigationItem, specifiedPosition);
        }

        getLogger().debug("After wap done setting current item  to new item in navigation adapter...");
        setCurrentNavItem(nevNavigationItem);
    }

    private void cleanAfterDetached(Context container, NavigationMenuItem oldNavigationItem) {
        final NavigationFragment currentNavigationFragment = oldNavigationItem.getNavigationFragment();
        if (currentNavigationFragment != null) {
            currentNavigationFragment.onFragmentHide(1);
            // A switch caused by a pop is not recorded, so returning through history does not add
            // the page being left. The saved position is -1 when the fragment no longer matches
            // any item.
            if (!wasPop()) {
                getLogger().debug("Pushing fragment to history stack  in navigation adapter...");
                int position = getNavigationFragmentPosition(currentNavigationFragment);
                saveInHistory(position);
            }
        }
    }

    /**
     * The item must not be null because it is dereferenced directly. Selects the menu entry at the
     * given position before showing the fragment, then passes the shown state 1 to an embedded
     * pager.
     */
    public void setupAfterAttached(Context container, NavigationMenuItem nevNavigationItem, int specifiedPosition) {
        setSelectedMenuEntry(specifiedPosition);
        NavigationFragment nevNavigationFragment = nevNavigationItem.getNavigationFragment();
        if (nevNavigationFragment != null) {
            nevNavigationFragment.onFragmentShow(1);
            if (wasPop()) {
                // was restored from history
                getLogger().debug("Pop detected in navigation adapter setting primary item method...");
            }
            informPagerParentStateChanged(nevNavigationFragment,1);
        }
    }

    /**
     * Only fragments whose class is a PagerTabs, and whose pager exposes a PagerFragmentAdapter,
     * get the state. Returns true only when the state was delivered.
     */
    private boolean informPagerParentStateChanged(NavigationFragment nevNavigationFragment, int targeState) {

        if(nevNavigationFragment!=null) {
            Class nevNavigationFragmentClass = nevNavigationFragment.getClass();
            if (PagerTabs.class.isAssignableFrom(nevNavigationFragmentClass)) {
                ViewPager pager = nevNavigationFragment.getPager();
                if(pager!=null) {
                    PagerFragmentAdapter psa = pager.getAsPagerFragmentAdapter();
                    if (psa != null) {
                        psa.informParentStateChanged(targeState);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes all item fragments in one transaction. commitAllowingStateLoss lets this run even
     * after the activity state was saved, and the commit is queued rather than executed here.
     * Selection, history and the deinitialized flag are reset even when there is no fragment
     * manager.
     */
    public void clearNavFragmentManagerStack() {
        if (_fragmentManager != null) {

            FragmentTransaction trans = _fragmentManager.beginTransaction();

            for (NavigationMenuItem mi : getNavItemsVector()) {
                if (mi.getNavigationFragment() != null) {
                    trans.remove(mi.getNavigationFragment());
                }
            }
            trans.commitAllowingStateLoss();

        }
        setSelectedMenuEntry(POSITION_NONE);
        clearHistory();
        setDeinitialized(true);
    }
}
