/*
 * Builds the account navigation page, whose pager shows four fragments in this order: base data,
 * photos, films and change password. The list is created once in onGuardCreateSuccess and handed
 * to the base class through returnFragmentsVector. The root view is inflated once and returned
 * again on later onCreateView calls.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;

public class NavMyProfileFragment extends NavigationFragment {

    private Vector<PagerFragment> pagerFragments;
    private View rootView;

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // The null check makes the pages get created only once per fragment instance; add order
        // sets page order.
        if(pagerFragments==null) {
            this.pagerFragments = new Vector<>();
            this.pagerFragments.add(new MyBaseDataFragment());
            this.pagerFragments.add(new MyPhotosFragment());
            this.pagerFragments.add(new MyFilmsFragment());
            this.pagerFragments.add(new ChangePassword());
        }

    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    public String onGetTitle(Context context) {
        // Unlike ChangePassword, context is not null-checked here, so callers must pass a live
        // context.
        return context.getResources().getString(R.string.my_account_fragment_title);
    }

    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        return pagerFragments;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first inflated view is cached and returned on later calls instead of inflating a new
        // one.
        if(this.rootView==null) {
            this.rootView = inflater.inflate(R.layout.nav_my_profile_fragment_layout, container, false);
        }
        return this.rootView;
    }
}
