package pl.torvavik.projects.android.datezone.gui.content;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.fragments.ObserveLaidOutFragment;
import pl.torvavik.base.android.fragments.UpdatableFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;

/**
 * Screen of the content browser outside the home drawer (content without login). Its root child
 * is a {@link ContentFragment} opened with {@link ContentFragment#CONTENT_ACT_KEY}, so the form asks
 * for an access code; the grid of fetched media takes the form's place through
 * {@link #swapRootChildFragment(Fragment)} (Back returns to the form) and is filled once it is
 * laid out.
 */
public class ContentActivityHost extends BaseDatezoneActivity
        implements ObserveLaidOutFragment.LaidOutListener<UpdatableFragment> {

    @Override
    protected boolean isSessionGuarded() {
        return false;
    }

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        setContentView(R.layout.content_activity_host_layout);
        setTitle(R.string.content_browser);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean(ContentFragment.CONTENT_ACT_KEY, true);
            ContentFragment contentFragment = new ContentFragment();
            contentFragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .replace(R.id.flContentHost, contentFragment)
                    .commit();
        }
    }

    /**
     * puts the given fragment in place of the current root child; Back brings the previous one back
     */
    public void swapRootChildFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.flContentHost, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * a swapped-in grid is filled once its view is laid out
     */
    @Override
    public void onFragmentLaidOut(ObserveLaidOutFragment fragment) {
        if (fragment instanceof UpdatableFragment) {
            ((UpdatableFragment) fragment).onUpdateFragment(true, 2);
        }
    }
}
