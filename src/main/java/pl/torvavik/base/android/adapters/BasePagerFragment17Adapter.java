/*
 * A pager adapter that keeps an ordered Vector of PagerFragment objects, each storing its own
 * pager position, and turns the pager's item callbacks into one fragment transaction that opens on
 * first use and is committed in finishUpdate. The add and remove methods keep stored positions
 * equal to Vector indexes by shifting the neighbours, while getItem and getCount look fragments up
 * by stored position. instantiateItem finds a fragment in the FragmentManager by a tag built from
 * the container id and the fragment's uid, then either re-attaches that instance or removes it and
 * adds the adapter's fragment; destroyItem only detaches. setPrimaryItem switches menu visibility
 * and the visible hint between pages, and onUpdateFinished posts an onFragmentShow call once the
 * pager is laid out. No state is saved or restored.
 */
package pl.torvavik.base.android.adapters;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;

import ch.qos.logback.classic.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.views.PagerAdapter;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.common.logging.core.RootLogger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class BasePagerFragment17Adapter<P extends PagerFragment> extends PagerAdapter  {
    //region private object members definitions
    private static final String TAG = "FragmentPagerAdapter";

    private static final boolean DEBUG = false;

    private final FragmentManager mFragmentManager;

    /**
     * The open transaction shared by every item callback of one update, from startUpdate to
     * finishUpdate; it is null between updates.
     */
    private FragmentTransaction mCurTransaction = null;

    /**
     * _currentPrimaryItem is the page setPrimaryItem last made visible; _lastPrimaryItem is
     * written both by setPrimaryItem, with the previous primary, and by doCheck, with the page
     * whose show event it posted.
     */
    private P _currentPrimaryItem = null;

    private P _lastPrimaryItem = null;

    /**
     * Supplies uids to getItemId; it advances once on each getItemId call for a non-null fragment.
     */
    private AtomicInteger atomicId =  new AtomicInteger(0);

    /**
     * The caller's Vector itself is kept, so changes made through this adapter are seen by the
     * caller and the reverse; the rest of the class relies on each fragment's stored position
     * matching its index.
     */
    private final Vector<P> _pagerFragmentsVector;

    private boolean _reuse = true;

    //endregion

    //region logger and debug flags definitions
    /**
     * @return logger of the root project
     */
    public Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * @return debug mode flag
     */
    protected boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }
    //endregion

    //region strategy definitions
    private boolean compareOnObject(){
        // Always false, so hasChanged and isViewFromObject compare by reference only.
        return false;
    }
    //endregion

    //region constructor
    public BasePagerFragment17Adapter(
            FragmentManager fragmentManager,
            Vector<P> pagerFragmentsVector
    ) {
        this.mFragmentManager = fragmentManager;
         this._pagerFragmentsVector = pagerFragmentsVector;
        // Numbers the given fragments 0, 1, 2 and so on in Vector order, replacing any positions
        // they already held.
        setFragmentsPositions(0 ,_pagerFragmentsVector ,0);
    }
    //endregion

    public Vector<P> getPagerFragmentsVector(){return _pagerFragmentsVector;}

    public void setReuseFragment(boolean reUse){
        _reuse = reUse;
    }

    private boolean reuseFragment(){
        return _reuse;
    }

    //region getItem and lookupItem definitions
    /**
     * return the Fragment associated with a specified position.
     */
    @Nullable
    public P getItem(int position) {
        // A linear scan by stored position, not by index; with duplicate positions the first
        // fragment in Vector order wins, and null comes back when no fragment holds the position.
        return lookupItemAtPosition(position);
    }

    private static final int NO_OFFSET = 0;

    private P lookupItemAtPosition(int position){
        if(_pagerFragmentsVector != null) {
            for (P fragment : _pagerFragmentsVector) {
                //@TIP: compare current positions that may be changed
                if (fragment.getPositionInPager() == position) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * @return count of fragments with a valid position
     */
    @Override
    public int getCount() {
        // Positions are map keys, so fragments sharing a position count once and POSITION_NONE
        // fragments do not count.
        return lookupCountWithValidPosition();
    }

    protected Map<Integer, P > doMapByCurrentPosition(Vector<P> fragments,boolean onlyWithValidPos) {
        Map<Integer,P> currentMap = new HashMap<>();
        if(fragments!=null){
            for (P fragment : fragments) {
                int position = fragment.getPositionInPager();
                // Entries are put only when onlyWithValidPos is true and the position is not
                // POSITION_NONE; for a duplicate position the later fragment replaces the earlier
                // one.
                if(onlyWithValidPos && position != POSITION_NONE) {
                    currentMap.put(position, fragment);
                }
            }
        }
        return currentMap;
    }

    protected int lookupCountWithValidPosition() {
        Map<Integer, P> mapOfValid = doMapByCurrentPosition(_pagerFragmentsVector, true);
        return mapOfValid != null ? mapOfValid.size() : 0;
    }

    /**
     * A sentinel that makes addFragment append at the end instead of inserting at an index.
     */
    public static final int POSITION_LAST = -3;

    public void addFragment(P fragment){
        addFragment(fragment,POSITION_LAST);
    }

    public void addFragment(P fragment, int position) {
        addFragment(fragment, position, true);
    }

    /**
     * For any other position the value is used as a Vector index, so it must be between 0 and the
     * current size or Vector.add throws. For example, with A, B, C at 0, 1, 2, inserting X at 1
     * gives X 1, then B becomes 2 and C 3. When the Vector is null nothing is added and no
     * notification is sent.
     */
    public void addFragment(P fragment, int position,boolean doLogUpdate) {
        if(_pagerFragmentsVector !=null){
            if(position==POSITION_LAST) {
                int size = _pagerFragmentsVector.size();
                fragment.setPositionInPager(size);
                _pagerFragmentsVector.add(fragment);
            } else {
                fragment.setPositionInPager(position);
                _pagerFragmentsVector.add(position, fragment);
                // The shift starts one past the insert point so that the new fragment keeps the
                // position it was just given.
                shiftFragmentsPositionsRight(position + 1, _pagerFragmentsVector);
            }
            if(doLogUpdate){
                notifyDataSetChanged();
            }
        }
    }

    /**
     * subList is a live view from index position to the end, so each fragment from that index on
     * gets its stored position raised by one.
     */
    private void shiftFragmentsPositionsRight(int position,Vector<P> sourceFragmentVector)
    {
        if(sourceFragmentVector!=null) {
            List<P> pagerFragmentRightShifted =
                    sourceFragmentVector.subList(position, sourceFragmentVector.size());
            for (P other: pagerFragmentRightShifted) {
                other.setPositionInPager(other.getPositionInPager()+1);
            }
        }
    }

    /**
     * The same as the right shift but lowering each stored position by one; it is used after a
     * removal, when the following fragments have already moved down one index.
     */
    private void shiftFragmentsPositionsLeft(int position,Vector<P> sourceFragmentVector)
    {
        if(sourceFragmentVector!=null) {
            List<P> pagerFragmentLeftShifted =
                    sourceFragmentVector.subList(position, sourceFragmentVector.size());
            for (P other: pagerFragmentLeftShifted ) {
                other.setPositionInPager(other.getPositionInPager()-1);
            }
        }
    }
    /**
     * Renumbers the fragments from index position onwards with consecutive values starting at
     * startIndex.
     */
    private void setFragmentsPositions(int position,Vector<P> sourceFragmentVector,int startIndex)
    {
        if(sourceFragmentVector!=null) {
            List<P> allFragmentsVector =
                    sourceFragmentVector.subList(position, sourceFragmentVector.size());
            for (P other: allFragmentsVector) {
                other.setPositionInPager(startIndex++);
            }
        }
    }

    public void addFragments(Vector<P> fragmentVector){
        addFragments(fragmentVector, true);
    }

    /**
     * The new fragments are numbered from the current size, so adding two to a list of three gives
     * them 3 and 4. The notification is sent whenever requested, even when the internal Vector is
     * null.
     */
    public void addFragments(Vector<P> fragmentVector, boolean doNotifyDataSetChanged){
        if(_pagerFragmentsVector !=null) {
            int startIndex = _pagerFragmentsVector.size();
            for (P other: fragmentVector) {
                other.setPositionInPager(startIndex++);
            }
            _pagerFragmentsVector.addAll(fragmentVector);
        }
        if(doNotifyDataSetChanged){
            notifyDataSetChanged();
        }
    }


    public boolean removeFragment(P fragment){
        return removeFragment(fragment,true);
    }

    public boolean removeFragment(P fragment,boolean updateAdapter){
        // The position is read before removal, because removing shifts the Vector and the shift
        // below must start at the removed fragment's old index. For example, removing B from A, B,
        // C at 0, 1, 2 leaves C at index 1, and shifting from 1 turns its position 2 into 1.
        int positionOfShifting = fragment.getPositionInPager();
        // Vector.remove matches with equals; when nothing is removed no positions change and no
        // notification is sent.
        boolean doNotifyDataChanged = _pagerFragmentsVector !=null && _pagerFragmentsVector.remove(fragment);
        if(doNotifyDataChanged){
            shiftFragmentsPositionsLeft(positionOfShifting,_pagerFragmentsVector);
            //@TIP: set removed fragment position in pager to none
            fragment.setPositionInPager(POSITION_NONE);
        }
        if(doNotifyDataChanged && updateAdapter){
            notifyDataSetChanged();
        }
        return doNotifyDataChanged;
    }

    public boolean removeAllFragments(){
        return removeAllFragments(true);
    }

    /**
     * Every fragment is marked POSITION_NONE before the Vector is cleared, so getItemPosition
     * reports each as gone. The result is true whenever the Vector exists, even if it was already
     * empty.
     */
    public boolean removeAllFragments(boolean updateAdapter){
        boolean doNotifyDataChanged = _pagerFragmentsVector !=null;
        if(doNotifyDataChanged) {
            for (P fragment : _pagerFragmentsVector) {
                fragment.setPositionInPager(POSITION_NONE);
            }
            _pagerFragmentsVector.clear();
        }
        if(doNotifyDataChanged && updateAdapter){
            notifyDataSetChanged();
        }
        return doNotifyDataChanged;
    }
    //endregion

    //region transaction events to manage fragments - entry point startUpdate() to finishUpdate()
    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        if(isStrictDebugEnabled()) {
            getLogger().info("PFA - START UPDATE CALLED");
        }
        // The container id is needed because it becomes part of each fragment tag and is the id
        // the fragments are added into.
        preconditionContainer(container);
    }

    protected void preconditionContainer(ViewGroup container){
        if(container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(
              ViewGroup container,int position ) {
        // On the first visit the manager has nothing under the tag, so hasChanged(null, fragment)
        // is true and the adapter's fragment is added. When a detached fragment is found under the
        // same tag and it is the very instance the adapter holds at this position, it is attached
        // again instead. Any other instance under that tag is removed and the adapter's fragment
        // is added in its place.
        initTransaction();

        //construct name on pager resource id and item id of the fragment
        String name = constructName(container, position);

        if(isStrictDebugEnabled()) {
            getLogger().debug("FPA - will try instantiate fragment for name: {}", name);
        }
        //try find fragment in fragment manager by tag name
        Fragment managerFragment = mFragmentManager.findFragmentByTag(name);

        //cast to @P
        P existingManaged = getAsP(managerFragment);


        //get fragment from adapter
        P createdFragment = getItem(position);

        //precondition
        precondition(createdFragment, position);

        if(hasChanged(existingManaged, createdFragment)){
            if(isStrictDebugEnabled()) {
                getLogger().debug(
                        "FPA - fragment from manager is different as from adapter so will add new one via transaction...");
            }

            //drop the stale fragment held by the manager under the same tag
            remove(existingManaged);
            add(createdFragment, container, name);
            //do finalize insert fragment to PagerFragmentAdapter
            finishInstantiate(createdFragment);
        }
        else {
            if(isStrictDebugEnabled()) {
                getLogger().debug(
                        "FPA - fragment from manager didn't change as the one from adapter so will attach new one via transaction...");
            }
            //reuse the same instance from the fragment manager and attach it again
            attach(existingManaged);
            // Here both references point to the same instance, so the returned object is the
            // adapter's fragment either way.
            createdFragment = existingManaged;
            //do finalize insert fragment to PagerFragmentAdapter
            finishInstantiate(createdFragment);
        }
        // The returned object is the key the pager later hands back to setPrimaryItem,
        // destroyItem, isViewFromObject and getItemPosition.
        return createdFragment;
    }

    /**
     * Like add, detach and remove below, this opens the transaction if needed and ignores a null
     * fragment.
     */
    private void attach(P fragment) {
        initTransaction();
        if(fragment!=null){
            if(isStrictDebugEnabled()) {
                getLogger().debug("FPA - adding [attach old fragment id: {}] to transaction",
                        fragment.getId());
            }
            //attach old fragment
            mCurTransaction.attach(fragment);
        }
    }

    private void add(P fragment,ViewGroup container,String name) {

        initTransaction();
        if(fragment!=null){
            if(isStrictDebugEnabled()) {
                getLogger().debug("FPA - adding [add new fragment id: {}] to transaction",
                        fragment.getId());
            }
            //add new fragment to the container
            mCurTransaction.add(container.getId(), fragment, name);
        }
    }

    private void detach(P fragment) {

        initTransaction();
        if(fragment!=null){
            if(isStrictDebugEnabled()) {
                getLogger().debug("FPA - adding [detach fragment id: {}] to transaction",
                        fragment.getId());
            }
            mCurTransaction.detach(fragment);
        }
    }

    private void remove(P fragment) {

        initTransaction();
        if(fragment!=null){
            if(isStrictDebugEnabled()) {
                getLogger().debug("FPA - adding [remove fragment id: {}] to transaction",
                        fragment.getId());
            }
            mCurTransaction.remove(fragment);
        }
    }

    /**
     * The tag combines the container id with the fragment's uid, not its position, so a fragment
     * keeps its tag when its position shifts; a container id of 7 and uid 3 give
     * "android:switcher:7:3".
     */
    protected String constructName(
          ViewGroup container,
          int position
    ){
        long id = getItemId(position);

        if(isStrictDebugEnabled()) {
            getLogger().trace("FPA - constructing name for fragment for id: {}", id);
        }
        //get fragment tag to find it in the fragment manager
        String name = makeFragmentName(container.getId(), id);
        return name;
    }

    /**
     * A position with no fragment cannot be shown, so the error is logged and an
     * IllegalStateException is thrown.
     */
    private void precondition(P fragment,int position){
        //if fragment from adapter is null throw exception (that we cannot handle)
        if (fragment == null) {
            String msg = "FPA - fragment in adapter on position " + position + " is null!";
            getLogger().error(msg);
            throw new IllegalStateException(msg);
        }
    }

    public void finishInstantiate(P fragment) {
        //hide menu and visible hint of a fragment that is not the primary one
        if(isStrictDebugEnabled()) {
            getLogger().trace("FPA - finishing instantiate fragment id: {}",
                    fragment != null ? fragment.getId(): "null");
        }
        // Only fragments other than the current primary are hidden, so re-instantiating the
        // visible page does not hide its menu.
        if (fragment != _currentPrimaryItem && fragment!=null) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    protected boolean hasChanged(P a,P b) {
        if(isStrictDebugEnabled()) {
            getLogger().trace("FPA - checking if fragment from adapter is different as from manager...");
        }
        if(compareOnObject()) {
            if (a == null || (!a.equals(b))) {
                return true;
            } else {
                return false;
            }
        } else {
            if (b != a) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Unlike the helpers above, these three write to mCurTransaction directly, so a transaction
     * must already be open when they are called.
     */
    private P removeOldFragmentFromActivity(P fragment) {
        if(fragment!=null){
            mCurTransaction.remove(fragment);
        }
        return fragment;
    }

    private P addNewFragmentToActivity(ViewGroup container, int position, String name) {
        P fragment = getItem(position);
        mCurTransaction.add(container.getId(), fragment, name);
        return fragment;
    }

    private P reAttachOldFragmentToActivity(P fragment){
        mCurTransaction.attach(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(
            ViewGroup container,int position,Object object
    ) {
        P fragment = getAsP(object);
        initTransaction();
        // Detaching instead of removing keeps the fragment in the manager under its tag, which
        // lets instantiateItem find and re-attach it later.
        detach(fragment);
    }

    @Override
    public void setPrimaryItem(
            ViewGroup container, int position, Object object) {
        P fragment = getAsP(object);
        // When the pager moves from page A to page B, A loses its menu and visible hint and gets
        // onFragmentHide, B gains both, and A is recorded as the last primary.
        if (fragment != _currentPrimaryItem) {
            if (_currentPrimaryItem != null) {
                _currentPrimaryItem.setMenuVisibility(false);
                _currentPrimaryItem.setUserVisibleHint(false);
                _currentPrimaryItem.onFragmentHide(1);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            _lastPrimaryItem = _currentPrimaryItem;
            _currentPrimaryItem = fragment;
        }
    }

    protected boolean isSameAsCurrent(P fragment){
        return _currentPrimaryItem == fragment;
    }

    protected boolean isSamAsLast(P fragment){
        return _lastPrimaryItem == fragment;
    }

    /**
     * True while the last and current primary fragments are different instances.
     */
    protected boolean didFragmentChange(){return !(_lastPrimaryItem ==  _currentPrimaryItem);}

    public void onUpdateFinished(final ViewPager pager, int position ,Object object){
        try {
            final P fragment = getAsP(object);
            // doCheck needs a laid-out pager; otherwise a layout listener runs it on the first
            // change that leaves the pager laid out and then removes itself, so it runs at most
            // once per call. Exceptions are printed and logged rather than passed to the caller.
            if(pager.isLaidOut()) {
                doCheck(pager,fragment);
            } else {
                pager.addOnLayoutChangeListener(
                        new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right,
                                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if(pager.isLaidOut()) {
                                    doCheck(pager,fragment);
                                    v.removeOnLayoutChangeListener(this);
                                }
                            }
                        }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            getLogger().error(e.getMessage());
        }
    }

    /**
     * Both runnables read the primary fragment when they run, not when they were posted, so they
     * act on whichever page is primary at that moment.
     */
    Runnable onShowFragmentChanged = new Runnable() {
        @Override
        public void run() {
            if(_currentPrimaryItem!=null){
                _currentPrimaryItem.onFragmentShow(4);
            }
        }
    };

    Runnable onShowParentChanged = new Runnable() {
        @Override
        public void run() {
            if(_currentPrimaryItem!=null){
                _currentPrimaryItem.onFragmentShow(1);
            }
        }
    };
    /**
     * Set by informParentStateChanged and cleared by doCheck after it posts a show event.
     */
    private boolean _parentChanged;

    private void doCheck(ViewPager pager, final P fragment){
        // A fragment different from the last recorded one gets the page-change show event and
        // clears any pending parent flag. After a swipe from A to B, setPrimaryItem leaves A as
        // last, so doCheck(B) records B and posts the event; a second doCheck(B) posts nothing
        // unless the parent flag was set in between.
        if(!isSamAsLast(fragment)){
            _lastPrimaryItem =fragment;
            pager.post(onShowFragmentChanged);
            _parentChanged = false;
        } else if(_parentChanged){
            pager.post(onShowParentChanged);
            _parentChanged = false;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void informParentStateChanged(int newParentState){
        // Only state 1 sets the flag; every other value is ignored.
        switch (newParentState){
            case 1:
                _parentChanged = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if(isStrictDebugEnabled()) {
            getLogger().info("PFA - FINISH UPDATE CALLED");
        }
        // All attach, add, detach and remove steps of this update become one commit here.
        commitTransactions();
    }

    protected void initTransaction(){
        // Reuses the open transaction, so only the first call in an update begins one.
        if (mCurTransaction == null) {
            if(isStrictDebugEnabled()){
                getLogger().info("FPA - beginning transaction");
            }
            mCurTransaction = mFragmentManager.beginTransaction();
        }
    }

    protected void commitTransactions(){
        if(isStrictDebugEnabled()) {
            getLogger().info("FPA - performing to finish transaction");
        }
        if (mCurTransaction != null) {
            String addToBackStack = getAddToBackstack();
            if(isStrictDebugEnabled()) {
                getLogger().info("FPA - adding transaction to backstack as : {}", addToBackStack);
            }

            if(isStrictDebugEnabled()) {
                getLogger().info("FPA - committing transaction");
            }
            // commitAllowingStateLoss does not throw when the activity has already saved its
            // state, and executePendingTransactions then applies the commit at once, so fragment
            // views exist before the pager checks them; nulling the field lets the next update
            // begin a new transaction.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            if(isStrictDebugEnabled()) {
                getLogger().info("FPA - executing pending transaction");
            }
            mFragmentManager.executePendingTransactions();
        }
        if(isStrictDebugEnabled()) {
            getLogger().info("FPA - transaction finished");
        }
    }

    private String getAddToBackstack(){return null;}
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // With reference comparison, a view matches only when it is the fragment's own root view;
        // a null or non-PagerFragment object matches only a null view.
        boolean equal = true;
        P fragment = getAsP(object);
        View _view = fragment != null?fragment.getView():null;
        if(compareOnObject()) {
            if (_view == null || (!_view.equals(view))) {
                equal = false;
            }
        } else {
            if (_view != view) {
                equal = false;
            }
        }
        return equal;
    }

    public long getItemId(int position) {
        P fragment = getItem(position);
        // The id is the fragment's uid, taking the next counter value when it has none per
        // getUIDAssignIfNone; a position with no fragment gets a fixed fallback id.
        return fragment!=null?fragment.getUIDAssignIfNone(atomicId.getAndIncrement()):-666L;
    }

    @Override
    public int getItemPosition(Object object) {
        P fragment = getAsP(object);
        // The stored position is returned, so removed fragments, which carry POSITION_NONE, are
        // dropped by the pager and shifted ones move to their new place.
        return fragment!=null?fragment.getPositionInPager():POSITION_NONE;
    }

    protected static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState below ignores what it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }



    @Nullable
    protected P getAsP(Object object) {
        // An unchecked cast: null or any object that is not a PagerFragment gives null, while a
        // PagerFragment of another subtype still reaches callers typed as P.
        return (P) getAsPagerFragment(object);
    }

    @Nullable
    protected PagerFragment getAsPagerFragment(Object object) {
        return object == null || !PagerFragment.class.isAssignableFrom(object.getClass()) ? null : (PagerFragment) object;
    }

    public void removeFragmentsFrom(int position){
        // This form does not notify the pager of the change.
        removeFragmentsFrom(position,false);
    }

    /**
     * Truncates the Vector to its first position entries while holding its lock and marks each
     * removed fragment POSITION_NONE; with five fragments and position 2, those at indexes 2, 3
     * and 4 go. The result is true whenever the Vector exists, even when nothing was removed.
     */
    public boolean removeFragmentsFrom(int position,boolean doUpdateAdapter){
        boolean mDidChaned = false;
        if(_pagerFragmentsVector !=null){
            synchronized(_pagerFragmentsVector){
                while(_pagerFragmentsVector.size()>position) {
                    P fragment = _pagerFragmentsVector.remove(position);
                    if (fragment != null) {
                        fragment.setPositionInPager(POSITION_NONE);
                    }
                }
                mDidChaned = true;
                if(doUpdateAdapter){
                    notifyDataSetChanged();
                }
            }
        }
        return mDidChaned;
    }
}
