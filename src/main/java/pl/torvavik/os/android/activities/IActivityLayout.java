/*
 * Declares the contract for an activity layout view and the shared constants that go with it. The
 * layout owns a toolbar, a content view, a root view, advert header and footer views, a progress
 * indicator and a drawer list. Callers add views to the content area, post work to the view's
 * message queue, and update or hide progress through that queue. Sentinel ints and view ids are
 * fixed here so implementations and callers agree on them. The ids come from a runtime generator
 * rather than resources, so no XML layout can refer to them.
 */
package pl.torvavik.os.android.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mopub.mobileads.MoPubView;

import pl.torvavik.base.android.activities.IBaseActivity;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.widgets.Toolbar;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

public interface IActivityLayout {

    /**
     * Sentinel marking an id that was never assigned; -999 is far from 0 and -1, so it cannot be
     * mistaken for DefaultIdOrLayout or NoIdInt.
     */
    @IdRes
    int UnsetIdValue = -999;
    /**
     * -1 means no value; NoIdInt below reuses it, so a missing id and a missing int compare equal.
     */
    int NoValueInt = -0x1;
    int ZeroValue = 0x0;
    int NoIdInt = NoValueInt;

    @IdRes
    @LayoutRes
    int DefaultIdOrLayout = ZeroValue;
    /**
     * Request code 33, used when a caller supplies none.
     */
    int DefaultRequestCode = 0x21;

    /**
     * Colour strings in #AARRGGBB form; DIM_MEDIUM and DIM_MEDIUM_ALT hold the same string, so
     * they are interchangeable.
     */
    @interface ColorValues {
        String TRANSPARENT = "#00000000";
        String DIM_LIGHT = "#33000000";
        String DIM_MEDIUM = "#66000000";
        String DIM_MEDIUM_ALT = "#66000000";
        String DIM_HEAVY = "#99000000";
    }

    @interface ActionKindValues {
        int KIND_ONE = 0x1;
        int KIND_TWO = 0x2;
    }

    // View ids generated at runtime
    @IdRes
    int ToolbarViewId = UtilsViewsBase.generateViewId();

    @IdRes
    int ContentViewId = UtilsViewsBase.generateViewId();

    @IdRes
    int FooterViewId = UtilsViewsBase.generateViewId();

    @IdRes
    int HeaderViewId = UtilsViewsBase.generateViewId();

    @IdRes
    int DrawerViewId = UtilsViewsBase.generateViewId();

    @IdRes
    int ProgressViewId = UtilsViewsBase.generateViewId();


    @IdRes
    int ListViewId = UtilsViewsBase.generateViewId();

    @IdRes
    int RootViewId = UtilsViewsBase.generateViewId();

    @IdRes
    int NavViewId = UtilsViewsBase.generateViewId();

    @IdRes
    int GroupViewId = UtilsViewsBase.generateViewId();

    @IdRes
    int AuxViewId = UtilsViewsBase.generateViewId();

    <A extends IBaseActivity> void autoBindToolBar(A itemsHandlerRef);

    boolean setNavListViewGravity(int layoutGravity);

    Context getContext();

    Resources getResources();

    ViewGroup getContentView();

    MoPubView getAdvertFooterView(ViewGroup list);

    View getRootView();

    Toolbar getToolBar();

    boolean addToContentView(View view);

    MoPubView getAdvertFooterView();

    MoPubView getAdvertHeaderView();

    ViewGroup getGroupViewInContentView(int contentView);

    /**
     * The flag chooses whether the added view is kept permanently; the single-argument overload
     * leaves the choice to the implementation.
     */
    boolean addToContentView(View view, boolean makePermanent);

    /**
     * The View's own (generic since API 26) findViewById, so a View implementing this interface
     * implements it.
     */
    <T extends View> T findViewById(int id);

    boolean post(Runnable r);

    boolean postDelayed(Runnable r, long delayMillis);

    /**
     * Each postSetProgress or postHideProgress call goes through the message queue, so it is safe
     * to call from a background thread and returns whether the post was accepted.
     */
    boolean postSetProgress(int progress);

    boolean postSetProgress(String text);

    boolean postHideProgress();

    void setBackground(Drawable background);

    void destroyView();

    AbsListView getMainDrawerListView();
}
