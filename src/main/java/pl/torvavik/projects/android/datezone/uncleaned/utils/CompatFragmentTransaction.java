/*
 * Stands in for a FragmentTransaction issued by a child fragment manager and forwards work to the
 * host fragment's own manager. Only the three-argument add does anything: it reaches the host
 * fragment through the ChildFragmentManager, begins a transaction on that fragment's manager and
 * adds the fragment there. commit and commitAllowingStateLoss then commit that stored transaction.
 * Every other builder call returns this without effect, so chained calls compile but change
 * nothing. The private reflection helpers read or write the fragment's mHost field.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentHostCallback;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.annotation.AnimatorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

public class CompatFragmentTransaction<F extends FragmentManager> extends FragmentTransaction {

    /**
     * Set only by the three-argument add and null until then, which makes commit return 0. Each
     * such add begins a new transaction and overwrites this field, so a commit covers only the
     * most recent add.
     */
    private FragmentTransaction transaction;
    private final F  fragmentManager;

    public CompatFragmentTransaction(F fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public FragmentTransaction add(Fragment fragment, String tag) {
        return this;
    }

    @Override
    public FragmentTransaction add(@IdRes int containerViewId, Fragment fragment) {
        return this;
    }

    @SuppressWarnings("unchecked")
    private ChildFragmentManager<Fragment,F> getCFM() {
        if(fragmentManager != null && ChildFragmentManager.class.isAssignableFrom(fragmentManager.getClass())) {
            return (ChildFragmentManager<Fragment,F>) fragmentManager;
        }
        return null;
    }

    @Override
    public FragmentTransaction add(@IdRes int containerViewId, Fragment fragment, String tag) {
        ChildFragmentManager<Fragment,F> cfm = getCFM();
        // Each link of the chain (child manager, host fragment, host's manager) may be null; any
        // null leaves the stored transaction unchanged, and the call still returns this.
        if(cfm != null) {
            Fragment fh = cfm.getHostFragment();
            if(fh != null) {
                FragmentManager hfm = fh.getFragmentManager();
                if(hfm != null) {
                    transaction = hfm.beginTransaction();
                    transaction.add(containerViewId,fragment,tag);
                }
            }
        }
        return this;
    }

    @Override
    public FragmentTransaction replace(@IdRes int containerViewId, Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction replace(@IdRes int containerViewId, Fragment fragment, String tag) {
        return this;
    }

    @Override
    public FragmentTransaction remove(Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction hide(Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction show(Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction detach(Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction attach(Fragment fragment) {
        return this;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    // The three below came with API 26; like the other calls besides add and commit they act on nothing.
    @Override
    public FragmentTransaction setPrimaryNavigationFragment(Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
        return this;
    }

    @Override
    public FragmentTransaction runOnCommit(Runnable runnable) {
        return this;
    }

    @Override
    public FragmentTransaction setCustomAnimations(@AnimatorRes int enter,@AnimatorRes  int exit) {
        return this;
    }

    @Override
    public FragmentTransaction setCustomAnimations(@AnimatorRes int enter, @AnimatorRes  int exit, @AnimatorRes int popEnter, @AnimatorRes int popExit) {
        return this;
    }

    @Override
    public FragmentTransaction setTransition(int transit) {
        return this;
    }

    @Override
    public FragmentTransaction addSharedElement(View sharedElement, String name) {
        return this;
    }

    @Override
    public FragmentTransaction setTransitionStyle(@StyleRes int styleRes) {
        return this;
    }

    @Override
    public FragmentTransaction addToBackStack(@Nullable String name) {
        return this;
    }

    @Override
    public boolean isAddToBackStackAllowed() {
        return false;
    }

    @Override
    public FragmentTransaction disallowAddToBackStack() {
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbTitle(@StringRes int res) {
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbTitle(CharSequence text) {
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbShortTitle(@StringRes int res) {
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbShortTitle(CharSequence text) {
        return this;
    }

    @Override
    public int commit() {
        // Both commit paths go through commitInt; the boolean selects commitAllowingStateLoss on
        // the stored transaction.
        return commitInt(false);
    }

    @Override
    public int commitAllowingStateLoss() {
        return commitInt(true);
    }

    /**
     * Neither immediate commit forwards anything, so a stored transaction stays pending until
     * commit or commitAllowingStateLoss is called.
     */
    @Override
    public void commitNow() {

    }

    @Override
    public void commitNowAllowingStateLoss() {

    }

    private int commitInt(boolean allowSateLoss) {
        // Returns whatever the stored transaction's commit returns, or 0 when no add built one.
        if(transaction != null) {
            if(allowSateLoss) {
                return  transaction.commitAllowingStateLoss();
            }
            return  transaction.commit();
        }
        return 0;
    }

    private void attachInternal(Fragment fragment) {
        // Makes the host fragment's activity the new fragment's mHost value through reflection;
        // with a plain fragment manager the fragment is left untouched.
        ChildFragmentManager<Fragment,F> cfm = getCFM();
        if(cfm != null) {
            Fragment hostFragment = cfm.getHostFragment();
            Activity activity = hostFragment.getActivity();
            setHost(fragment, activity);
        }
    }

    private void setHost(Fragment fragment, Activity activity) {
        // When the field lookup gives null there is nothing to set; an IllegalAccessException is
        // printed and swallowed.
        Field mHostField = getHostField(fragment);
        if(mHostField != null) {
            try {
                mHostField.set(fragment,activity);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private Field getHostField(Fragment fragment) {
        Field mHostField = null;
        Class<?> fragmentClass = fragment.getClass();
        try {
            // getDeclaredField searches only the fragment's runtime class, not its superclasses;
            // if the field is not found, the exception is printed and null is returned, which both
            // callers check. setAccessible lets the later get and set reach the field whatever its
            // access modifier.
            mHostField = fragmentClass.getDeclaredField("mHost");
            mHostField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return mHostField;
    }

    @SuppressWarnings("unchecked")
    private FragmentHostCallback<F> getHostCallback(Fragment fragment) {
        // Reads mHost and returns it only if it is a FragmentHostCallback; a missing field, an
        // access failure or a value of another type all give null.
        FragmentHostCallback<F> host = null;
        Field mHostField = getHostField(fragment);
        Object mHost = null;
        if(mHostField != null) {
            try {
                mHost = mHostField.get(fragment);
            } catch (IllegalAccessException  e) {
                e.printStackTrace();
            }
            if(mHost != null && FragmentHostCallback.class.isAssignableFrom(mHost.getClass())) {
                host = (FragmentHostCallback<F>) mHost;
            }
        }
        return host;
    }

    /**
     * Source retention means the compiler discards this marker, so it can document parameters but
     * cannot be read at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimatorStyleRes {}

}
