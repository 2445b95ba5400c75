/*
 * Builds and manages an activity's root layout as a FrameLayout whose children are stacked in a
 * fixed order: a stretched background image, a progress layout that starts hidden, and a holder
 * for the toolbar, the header advert, an optional navigation drawer and the content area that
 * callers fill. The constructor creates these views one after another, each placed below the id of
 * the parent's last child. Showing and hiding progress is done by runnables posted to the front of
 * the UI queue, which swap visibility between the progress layout and the holder. The
 * _progressPosted flag lets a hide or a cancel cancel a show that is still pending. Toolbar and
 * header advert backgrounds come from one DrawableBuilder, with an optional alpha. destroyView
 * releases the advert views once.
 */
package pl.torvavik.base.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import com.mopub.mobileads.MoPubView;

import java.util.Vector;

import pl.torvavik.base.android.activities.AppBaseActivity;
import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.activities.IBaseActivity;
import pl.torvavik.base.android.adapters.navigation.NavigationMenuAdapter;
import pl.torvavik.base.android.utils.layouts.Generator;
import pl.torvavik.base.android.utils.views.Views;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

public class MainView extends FrameLayout implements IActivityLayout {

    //<editor-fold defaultstate="collapsed" desc="...variables '_.*'">
    private final Generator _generator;

    @NonNull
    private MoPubView _adsHeaderView;

    @NonNull
    private Toolbar _toolbar;

    @Nullable
    private NavigationDrawer _navDrawerLayout;
    @Nullable
    private FrameLayout _mainDrawerFrameLayout;
    @Nullable
    private AbsListView _mainDrawerLayoutListView;

    /**
     * Set to true just before a show runnable is posted. It is cleared when that runnable shows
     * progress, when posting fails, and by cancelPendingProgress or postHideProgress. The runnable
     * checks it, so a show that has been cleared does nothing.
     */
    private boolean _progressPosted;
    /**
     * While true, onTouchEvent reports every event that reaches this view as consumed.
     */
    private boolean _isTouchBlocked;

    @Nullable
    private MoPubView _adFooterView;

    @NonNull
    private RelativeLayout _rlHolder;
    private RelativeLayout _progressLayout;
    @NonNull
    private ImageView _bgIVLayout;
    @NonNull
    private RelativeLayout _rlContentViewHolder;

    /**
     * The value -3 tells applyAlpha to leave the drawable's alpha as it is. Any other value is
     * passed to Drawable.setAlpha, which expects 0 to 255.
     */
    private int _toolBarAlfa = -3;
    /**
     * Source of the toolbar and header advert backgrounds. While it is null, the background
     * getters return null and invalidateToolbar clears the toolbar background.
     */
    private DrawableBuilder _toolBarExDrawableBackground;


    /**
     * Set by destroyView, so the advert views are destroyed only on the first call.
     */
    private boolean _destroyed = false;

    //</editor-fold>


    public MainView(@NonNull Context context) {
        this(context, 0, true, false);
    }

    public MainView(@NonNull Context context, boolean addMainDrawerLayout) {
        this(context, 0, true, addMainDrawerLayout);
    }

    public MainView(@NonNull Context context, @LayoutRes int childLayoutId) {
        this(context, childLayoutId, true, false);
    }

    public MainView(@NonNull Context context, @LayoutRes int childLayoutId, boolean addMainDrawerLayout) {
        this(context, childLayoutId, true, addMainDrawerLayout);
    }


    /**
     * Children are added in a fixed order, and the order matters. The background goes first so it
     * is drawn beneath everything else. The progress layout and the holder follow, each placed
     * below the id of the last child at the moment it is created. The toolbar must exist before
     * the header advert, which is anchored below ToolbarViewId. An InstantiationException from the
     * generator is rethrown as IllegalStateException, keeping only its message.
     */
    public MainView(@NonNull Context context, @LayoutRes int childLayoutId, boolean isLLVisible, boolean addMainDrawer) {
        super(context);
        _generator = new Generator(context);
        // With this set to false, FrameLayout measures only children that are not GONE, so the
        // hidden progress layout adds nothing to the measured size.
        setMeasureAllChildren(false);

        // Gives this view ContentViewId and match-parent params before any child is added.
        setBaseView();

        //<editor-fold defaultstate="collapsed" desc="... impl">
        try {
            _bgIVLayout = createDefBgLayout(this);
            _progressLayout = createDefProgressLayout(this);
            _rlHolder = createDefLLHolder(this, isLLVisible);
            // Inside createDefToolbar, invalidateToolbar runs before _toolbar is assigned here, so
            // getToolBar() is still null at that point and no background is applied then.
            _toolbar = createDefToolbar(context, _rlHolder);

            // Binds only when the context object itself implements IActivity; a ContextWrapper
            // around such an activity does not match.
            if (IActivity.class.isAssignableFrom(context.getClass())) {
                autoBindToolBar((IActivity) context);
            }

            _adsHeaderView = createDefHeaderAdvertView(_rlHolder, R.color.startColor);
            if (addMainDrawer) {
                _navDrawerLayout = createDefNavDrawer(_rlHolder);
                // ARGB colour with alpha 0x66 (102 of 255) over black, so the content behind an
                // open drawer is dimmed.
                setDimOnDrawer("#66000000");
            }
            // With a drawer, the content area goes inside the drawer's main frame (looked up by
            // RootViewId); without one, it goes straight into the holder.
            _rlContentViewHolder = createDefContentLayout(addMainDrawer ? getMainDrawerFrameLayout() : _rlHolder);

            // A layout id of 0 means no child layout; any other id is inflated into the content
            // area through the generator.
            if (childLayoutId != 0) {
                _generator.addAsLastToParentMatchWrap(_rlContentViewHolder, childLayoutId);
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        }
        unblockTouch();
    }
    //</editor-fold>

    protected static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    //<editor-fold defaultstate="collapsed" desc="...own">

    public MainView setToolbarExDrawable(AppConfig settings) {
        // A null config or a null theme passes null, which clears the background builder and the
        // toolbar background.
        setToolbarExDrawable(settings != null && settings.getTheme() != null ? settings.getTheme().getToolbarExDrawable() : null);
        return this;
    }

    /**
     * Unlike setToolbarExDrawable, this only stores the builder. The toolbar and header advert
     * keep their current backgrounds until something calls invalidateToolbar or
     * invalidateAdvertView, for example setToolbarExDrawable.
     */
    public MainView createToolbarExDrawable(@DrawableRes int toolBarBackgroundResId) {
        _toolBarExDrawableBackground = new ExtDrawable(toolBarBackgroundResId).build(getContext());
        return this;
    }

    /**
     * Stores the builder and then re-applies it to the toolbar and the header advert, each with
     * the configured alpha.
     */
    public MainView setToolbarExDrawable(DrawableBuilder toolBarBackground) {
        _toolBarExDrawableBackground = toolBarBackground;
        invalidateToolbar();
        invalidateAdvertView();
        return this;
    }

    /**
     * Takes the builder's mutable copy, applies the alpha and sets it on the toolbar. With no
     * builder, the toolbar background is set to null.
     */
    private void invalidateToolbar() {
        Toolbar toolBar = getToolBar();
        if (toolBar != null) {
            Drawable toolBarBackground = getMutableToolBarBackground();
            applyAlpha(toolBarBackground);
            toolBar.setBackground(toolBarBackground);
        }
    }

    /**
     * When the builder reports a solid drawable, the header advert gets the same background as the
     * toolbar. Otherwise it gets the builder's new colour drawable, so an image toolbar background
     * sits above a plain colour strip. The alpha is applied in both cases.
     */
    private void invalidateAdvertView() {
        MoPubView advertHeaderView = getAdvertHeaderView();
        if (advertHeaderView != null) {
            Drawable mutableToolBarBackground;
            if (isSolidToolbar()) {
                mutableToolBarBackground = getMutableToolBarBackground();
            } else {
                mutableToolBarBackground = getMutableSolidColorDrawable();
            }

            applyAlpha(mutableToolBarBackground);
            advertHeaderView.setBackground(mutableToolBarBackground);
        }
    }

    /**
     * For example, an alpha of 128 makes the drawable about half transparent, while -3 leaves it
     * untouched. A null drawable is skipped.
     */
    private void applyAlpha(Drawable mutableToolBarBackground) {
        if (mutableToolBarBackground != null) {
            int toolBarAlfa = getToolBarAlfa();
            if (toolBarAlfa != -3) {
                mutableToolBarBackground.setAlpha(toolBarAlfa);
            }
        }
    }

    /**
     * Searches the inflated progress_layout for tvProgressText. Returns null when there is no
     * progress layout or no such view. A view with that id that is not a TextView makes the cast
     * throw.
     */
    public TextView getProgressLayoutText() {
        return _progressLayout != null ? (TextView) _progressLayout.findViewById(R.id.tvProgressText) : null;
    }

    public MainView setProgressIndeterminateDrawable(AppConfig settings) {
        setProgressIndeterminateDrawable(settings != null ? settings.getProgressIndeterminateDrawable() : null);
        return this;
    }

    /**
     * Returns false only when no progress bar is found. A null drawable is passed on to the
     * progress bar unchanged.
     */
    public boolean setProgressIndeterminateDrawable(Drawable drawable) {
        boolean applied = false;
        ProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(drawable);
            applied = true;
        }
        return applied;
    }

    /**
     * Returns whether the progress text view exists. The text appears immediately and does not
     * change visibility.
     */
    public boolean setProgressLayoutText(String text) {
        boolean set = false;
        TextView progressLayoutText = getProgressLayoutText();
        if (progressLayoutText != null) {
            progressLayoutText.setText(text);
            set = true;
        }
        return set;
    }

    public ProgressBar getProgressBar() {
        return _progressLayout != null ? (ProgressBar) _progressLayout.findViewById(R.id.progressBar) : null;
    }


    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="...implements">


    @Override
    @NonNull
    public RelativeLayout getContentView() {
        return _rlContentViewHolder;
    }

    @Override
    public ViewGroup getGroupViewInContentView(@IdRes int viewId) {
        // The lookup runs findViewById from this root view across the whole tree. The result is
        // kept only when it is a ViewGroup; otherwise null is returned.
        RelativeLayout contentView = getContentView();
        View viewInLayout = contentView != null ? findViewById(viewId) : null;
        if (viewInLayout != null && ViewGroup.class.isAssignableFrom(viewInLayout.getClass())) {
            viewInLayout = (ViewGroup) viewInLayout;
        } else {
            viewInLayout = null;
        }
        return (ViewGroup) viewInLayout;
    }

    @Nullable
    public NavigationDrawer getMainDrawerLayout() {
        return _navDrawerLayout;
    }

    /**
     * Looked up once by RootViewId in the drawer and then cached. Without a drawer, the call on a
     * null drawer throws; the exception is printed and null is returned. addDefNavDrawer resets
     * the cache.
     */
    @Nullable
    public FrameLayout getMainDrawerFrameLayout() {

        try {
            if (_mainDrawerFrameLayout == null) {
                _mainDrawerFrameLayout = (FrameLayout) getMainDrawerLayout().findViewById(RootViewId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _mainDrawerFrameLayout;
    }

    @Override
    @Nullable
    public AbsListView getMainDrawerListView() {

        try {
            if (_mainDrawerLayoutListView == null) {
                _mainDrawerLayoutListView = (AbsListView) getMainDrawerLayout().findViewById(NavViewId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _mainDrawerLayoutListView;
    }

    @NonNull
    protected ImageView getBgLayout() {
        return _bgIVLayout;
    }


    /**
     * Uses the config's background drawable, or null to clear it.
     */
    public MainView setBackground(AppConfig iSettings) {
        setBackground(iSettings != null ? iSettings.getBackgroundDrawable(true) : null);
        return this;
    }

    /**
     * Overrides View.setBackground, so the drawable goes to the FIT_XY background image child and
     * not to this view's own background. mutate() lets later changes to this drawable stay off
     * other drawables that share its constant state.
     */
    @Override
    public void setBackground(Drawable background) {
        Drawable drawable = background != null ? background.mutate() : null;
        ImageView bgLayout = getBgLayout();
        if (bgLayout != null) {
            bgLayout.setImageDrawable(drawable);
        }
    }

    @Override
    @NonNull
    public MoPubView getAdvertHeaderView() {
        return _adsHeaderView;
    }

    @Override
    @Nullable
    public MoPubView getAdvertFooterView() {
        return _adFooterView;
    }

    @Override
    @NonNull
    public Toolbar getToolBar() {
        return _toolbar;
    }


    /**
     * Blocking acts in onTouchEvent, which runs only for events that no child consumed, so
     * children still receive touches.
     */
    public void blockTouch() {
        _isTouchBlocked = true;
    }

    public void unblockTouch() {
        _isTouchBlocked = false;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="...private">


    //============================================================================================= impl

    private int getIdOfLastView(ViewGroup viewGroup) {
        int pos = viewGroup != null ? viewGroup.getChildCount() - 1 : -1;
        return pos == -1 ? 0 : viewGroup.getChildAt(pos).getId();
    }

    /**
     * Creates a match-parent RelativeLayout placed below the parent's current last child. The
     * caller must add it to the parent.
     */
    private RelativeLayout createRelLayoutAddAsLastChild(ViewGroup parent) throws InstantiationException {
        int idOfLastView = getIdOfLastView(parent);
        RelativeLayout relLayoutAddAsChild = createRelLayoutAddAsChild(parent, idOfLastView);
        return relLayoutAddAsChild;
    }

    private <T extends ViewGroup.LayoutParams>
    RelativeLayout createRelLayoutAddAsChild(ViewGroup parent, int bellowId) throws InstantiationException {
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        T layoutParamsForView =
                _generator.createLayoutParamsForViewOrThrowAddBellow(parent, bellowId);
        layoutParamsForView.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamsForView.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentLayout.setLayoutParams(layoutParamsForView);
        return contentLayout;
    }

    /**
     * If the generator throws, a plain RelativeLayout without params is used instead; addView then
     * gives it the parent's default layout params.
     */
    private RelativeLayout createDefContentLayout(ViewGroup parentView) {
        RelativeLayout rlContentViewHolder;
        try {
            rlContentViewHolder = createRelLayoutAddAsLastChild(parentView);
        } catch (InstantiationException e) {
            rlContentViewHolder = new RelativeLayout(getContext());
            e.printStackTrace();
        }
        rlContentViewHolder.setId(AuxViewId);
        parentView.addView(rlContentViewHolder);
        return rlContentViewHolder;
    }

    /**
     * Detaches the content view without requesting a layout and builds a drawer in its former
     * parent, below that parent's last remaining child. It then clears the cached frame and list
     * so later lookups find the new drawer. If reeatachContentView is true, the old content view
     * is moved into the new drawer frame; if false, it stays detached while getContentView() keeps
     * returning it. An InstantiationException skips setting the adapter.
     */
    public void addDefNavDrawer(Vector<NavigationMenuItem> navMenuVector, SessionManager2 sessionManager, boolean reeatachContentView) {
        RelativeLayout oldContentView = getContentView();
        ViewGroup parent = detachViewFromParent(oldContentView);
        try {
            _navDrawerLayout = createDefNavDrawer(parent);
            _mainDrawerFrameLayout = null;
            _mainDrawerLayoutListView = null;
            if (reeatachContentView) {
                ViewGroup.LayoutParams layoutForContentView =
                        _generator.createLayoutParamsForViewOrThrowAddBellow(getContentView(), getIdOfLastView(getMainDrawerFrameLayout()));
                oldContentView.setLayoutParams(layoutForContentView);
                getMainDrawerFrameLayout().addView(oldContentView);
            }
            getMainDrawerListView().setAdapter(new NavigationMenuAdapter(sessionManager, navMenuVector));
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

    }

    /**
     * The view must have a parent. removeViewInLayout removes it without calling requestLayout.
     */
    private ViewGroup detachViewFromParent(ViewGroup viewGroup) {
        ViewGroup parent = (ViewGroup) viewGroup.getParent();
        parent.removeViewInLayout(viewGroup);
        return parent;
    }

    /**
     * The main frame is added before the list, following the DrawerLayout rule that the first
     * child is the main content and later children with a gravity are drawers. The frame gets
     * RootViewId and the list NavViewId, the ids that the cached getters look up. The whole drawer
     * is placed below the parent's current last child.
     */
    private NavigationDrawer createDefNavDrawer(ViewGroup viewGroup) throws InstantiationException {
        NavigationDrawer navDrawerLayout = createDrawerLayout(viewGroup, getIdOfLastView(viewGroup));
        navDrawerLayout.setId(ListViewId);

        FrameLayout mainDrawerFrameLayout = createDrawerFrameLayout();
        mainDrawerFrameLayout.setId(RootViewId);
        navDrawerLayout.addView(mainDrawerFrameLayout);

        AbsListView mainDrawerLayoutListView = createDrawerListViewLayout(1);
        mainDrawerLayoutListView.setId(NavViewId);
        navDrawerLayout.addView(mainDrawerLayoutListView);
        setDefaultNoDivider((ListView) mainDrawerLayoutListView);
        viewGroup.addView(navDrawerLayout);
        return navDrawerLayout;
    }

    /**
     * Both calls together remove the divider line and its spacing between menu rows.
     */
    private void setDefaultNoDivider(ListView mainDrawerLayoutListView) {
        mainDrawerLayoutListView.setDividerHeight(0);
        mainDrawerLayoutListView.setDivider(null);
    }

    /**
     * Match-parent drawer positioned through the generator below belowId within parentView.
     */
    private NavigationDrawer createDrawerLayout(ViewGroup parentView, int belowId) throws InstantiationException {
        NavigationDrawer drawerLayout = new NavigationDrawer(getContext());
        ViewGroup.LayoutParams lpDrawer =
                _generator.createLayoutParamsForViewOrThrowAddBellow(parentView, belowId);

        lpDrawer.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lpDrawer.height = ViewGroup.LayoutParams.MATCH_PARENT;
        drawerLayout.setLayoutParams(lpDrawer);
        return drawerLayout;
    }

    private RelativeLayout createRelativeLayout(ViewGroup.LayoutParams layoutParams) {
        RelativeLayout rlFrameLayout = new RelativeLayout(getContext());
        rlFrameLayout.setLayoutParams(layoutParams);
        return rlFrameLayout;
    }

    /**
     * Match-parent params with no gravity, so DrawerLayout treats this frame as the main content.
     */
    private FrameLayout createDrawerFrameLayout() {
        FrameLayout drawerFrameLayout = new FrameLayout(getContext());
        //Drawer
        DrawerLayout.LayoutParams lpDrawerFrameLayout = new DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
        drawerFrameLayout.setLayoutParams(lpDrawerFrameLayout);
        return drawerFrameLayout;
    }

    /**
     * Gravity START makes the list the drawer that slides in from the start edge. Single choice
     * mode keeps at most one menu item checked.
     */
    private AbsListView createDrawerListViewLayout(@IActivityLayout.ActionKindValues int measureMaxWidthMode) {
        ListViewWideAsChild drawerLayoutListView = new ListViewWideAsChild(getContext());
        //Drawer
        DrawerLayout.LayoutParams lpDrawerListView = new DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT);
        lpDrawerListView.gravity = Gravity.START;
        drawerLayoutListView.setLayoutParams(lpDrawerListView);
        drawerLayoutListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        return drawerLayoutListView;
    }

    @Override
    public boolean setNavListViewGravity(int gravity) {
        boolean applied = false;
        if (getMainDrawerListView() != null
                && getMainDrawerListView().getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = getMainDrawerListView().getLayoutParams();
            if (layoutParams != null && DrawerLayout.LayoutParams.class.isAssignableFrom(layoutParams.getClass())) {
                DrawerLayout.LayoutParams drp = (DrawerLayout.LayoutParams) layoutParams;
                drp.gravity = gravity;
            }
            applied = true;
        }
        return applied;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a malformed string. Without a drawer,
     * nothing happens.
     */
    void setDimOnDrawer(@IActivityLayout.ColorValues String dimOnDrawer) {
        NavigationDrawer mainDrawerLayout = getMainDrawerLayout();
        if (mainDrawerLayout != null) {
            mainDrawerLayout.setScrimColor(Color.parseColor(dimOnDrawer));
        }
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="... impl">

    private RelativeLayout createDefProgressLayout(ViewGroup viewGroup) throws InstantiationException, IllegalStateException {
        RelativeLayout progressLayout = createProgressLayout(viewGroup);
        progressLayout.setId(GroupViewId);
        progressLayout.setVisibility(View.GONE);
        viewGroup.addView(progressLayout);
        return progressLayout;
    }

    private RelativeLayout createProgressLayout(ViewGroup viewGroup) throws InstantiationException, IllegalStateException {
        RelativeLayout progressLayout = createRelLayoutAddAsLastChild(viewGroup);
        // attachToRoot is true, so the inflated progress_layout views become children of the new
        // RelativeLayout.
        _generator.getLayoutInflater().inflate(R.layout.progress_layout, progressLayout, true);
        return progressLayout;
    }

    /**
     * The holder carries the toolbar, the header advert and usually the content. It hides while
     * progress shows. Every convenience constructor passes true for isVisible.
     */
    private RelativeLayout createDefLLHolder(ViewGroup viewGroup, boolean isVisible) throws InstantiationException, IllegalStateException {
        RelativeLayout rlHolder = createRelLayoutAddAsLastChild(viewGroup);
        rlHolder.setId(ProgressViewId);
        viewGroup.addView(rlHolder);
        rlHolder.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return rlHolder;
    }

    private ImageView createDefBgLayout(ViewGroup viewGroup) throws InstantiationException, IllegalStateException {
        ImageView bgIVLayout = createBgLayout(viewGroup);
        bgIVLayout.setId(DrawerViewId);
        viewGroup.addView(bgIVLayout);
        return bgIVLayout;
    }

    /**
     * Below id 0 means no anchor view. FIT_XY stretches the image to fill the view without keeping
     * its aspect ratio.
     */
    private ImageView createBgLayout(ViewGroup parentView) throws InstantiationException, IllegalStateException {
        ImageView bgIVLayout = new ImageView(getContext());
        ViewGroup.LayoutParams layoutParams = _generator.createLayoutParamsForViewOrThrowAddBellow(parentView, 0);
        bgIVLayout.setLayoutParams(layoutParams);
        bgIVLayout.setScaleType(ImageView.ScaleType.FIT_XY);
        return bgIVLayout;
    }

    private void setBaseView() {
        setId(ContentViewId);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }

    /**
     * Used by addViewAsParentLast when a child has no layout params; the params come from the
     * generator for the parent and bellowId.
     */
    private void addChildBellowDefaultLayoutParams(ViewGroup parent, View childView, int bellowId) throws InstantiationException {
        ViewGroup.LayoutParams layoutParamsForViewOrNull =
                _generator.createLayoutParamsForViewOrThrowAddBellow(parent, bellowId);
        layoutParamsForViewOrNull.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParamsForViewOrNull.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        childView.setLayoutParams(layoutParamsForViewOrNull);
    }

    /**
     * Places the child below the parent's last child. With children ids 10 and 20, a new child
     * gets BELOW 20. A child with RelativeLayout params gets the BELOW rule added to them, and
     * params of any other type are kept unchanged. Generator failures and NullPointerExceptions
     * return false. A child that already has a parent makes addView throw IllegalStateException,
     * which is not caught here.
     */
    protected boolean addViewAsParentLast(ViewGroup parent, View childView) {
        boolean added = true;
        try {
            int idOfLastView = getIdOfLastView(parent);
            ViewGroup.LayoutParams childLayoutParams = childView.getLayoutParams();
            if (childLayoutParams == null) {
                addChildBellowDefaultLayoutParams(parent, childView, idOfLastView);
            } else if (RelativeLayout.LayoutParams.class.isAssignableFrom(childLayoutParams.getClass())) {
                ((RelativeLayout.LayoutParams) childLayoutParams).addRule(RelativeLayout.BELOW, idOfLastView);
            }
            parent.addView(childView);
        } catch (InstantiationException e) {
            e.printStackTrace();
            added = false;
        } catch (NullPointerException npx) {
            npx.printStackTrace();
            added = false;
        }
        return added;
    }

    @Override
    public boolean addToContentView(View child) {
        RelativeLayout contentView = getContentView();
        return addViewAsParentLast(contentView, child);
    }

    @Override
    public boolean addToContentView(View child, boolean removePreviousView) {
        RelativeLayout contentView = getContentView();
        // removePreviousView chooses replaceView, which first drops the existing view with the
        // child's id.
        return removePreviousView ? replaceView(contentView, child) : addViewAsParentLast(contentView, child);
    }

    /**
     * If the child has id 5, the view with id 5 found under the parent is removed first, and only
     * when it is a direct child, because indexOfChild returns -1 for deeper views. A child without
     * an id or a null child skips removal.
     */
    private boolean replaceView(ViewGroup parent, View child) {
        int childId = child != null ? child.getId() : -1;
        if (childId != -1) {
            removeViewInternal(parent, parent != null ? parent.findViewById(childId) : null);
        }
        return addViewAsParentLast(parent, child);
    }

    private boolean removeViewInternal(ViewGroup viewGroup, View view) {
        int index = viewGroup != null ? viewGroup.indexOfChild(view) : -1;
        boolean removed = false;
        if (index >= 0) {
            viewGroup.removeViewAt(index);
            removed = true;
        }
        return removed;
    }

    /**
     * The advert starts GONE, spans the parent width and sits below belowId.
     */
    public MoPubView createAdvertView(@IdRes int belowId) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, belowId);
        MoPubView adView = new MoPubView(getContext());
        adView.setVisibility(View.GONE);
        adView.setLayoutParams(lp);
        return adView;
    }

    /**
     * Gets HeaderViewId and is also aligned to the parent's bottom edge, on top of the BELOW rule
     * from createAdvertView.
     */
    protected MoPubView createAdvertFooterView(int belowId) {
        MoPubView adFooterView = createAdvertView(belowId);
        adFooterView.setId(HeaderViewId);
        ViewGroup.LayoutParams layoutParams = adFooterView.getLayoutParams();
        if (layoutParams != null && RelativeLayout.LayoutParams.class.isAssignableFrom(layoutParams.getClass())) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return adFooterView;
    }

    @Override
    public MoPubView getAdvertFooterView(ViewGroup parentView) {
        if (parentView != null) {
            MoPubView advertFooterView = getAdvertFooterView();
            if (advertFooterView != null) {
                ViewParent parent = advertFooterView.getParent();
                if (parent != null && ViewGroup.class.isAssignableFrom(parent.getClass())) {
                    ((ViewGroup) parent).removeView(advertFooterView);
                }
                View viewById = parentView.findViewById(HeaderViewId);
                if (viewById != null) {
                    parentView.removeView(viewById);
                }
            }

            // Read after the removals, so the new footer is placed below the last view that
            // remains.
            int idOfLastView = getIdOfLastView(parentView);
            advertFooterView = createAdvertFooterView(idOfLastView);
            parentView.addView(advertFooterView);
            _adFooterView = advertFooterView;

        }
        return _adFooterView;
    }

    /**
     * Anchored below the toolbar and given FooterViewId.
     */
    public MoPubView createDefHeaderAdvertView(ViewGroup viewGroup, @android.support.annotation.ColorRes int defBgColor) {
        MoPubView adView = createAdvertView(ToolbarViewId);
        adView.setId(FooterViewId);
        viewGroup.addView(adView);
        return adView;
    }

    /**
     * The plain ViewGroup params are converted by the RelativeLayout holder when the toolbar is
     * added. With no rules set, the toolbar sits at the holder's top.
     */
    private Toolbar createDefToolbar(Context context, ViewGroup viewGroup) {
        Toolbar toolbar = createToolbar(context);
        toolbar.setId(ToolbarViewId);
        viewGroup.addView(toolbar);
        invalidateToolbar();
        return toolbar;
    }

    private Toolbar createToolbar(Context context) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Toolbar toolbar = new Toolbar(context);
        toolbar.setLayoutParams(lp);
        return toolbar;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="... overrides">


    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // super runs first so normal touch handling still happens. While blocked, the result is
        // forced to true.
        boolean superEvent = super.onTouchEvent(event);
        return _isTouchBlocked || superEvent; // <- return if touch blocking
    }

    public void enableWithChildren() {
        Views.setViewAndChildrenEnabled(this, true);
    }

    public void disableWithChildren() {
        Views.setViewAndChildrenEnabled(this, false);
    }

    public void gainTLFocus() {
        Views.setFocusBeforeDesc(this, true);
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="...implements">

    @Override
    public <A extends IBaseActivity> void autoBindToolBar(A iActivity) {

        // Only an AppBaseActivity receives the toolbar through setToolbar; other activities are
        // left unbound.
        Context context = iActivity.getActivity();
        Toolbar toolBar = getToolBar();
        if (AppBaseActivity.class.isAssignableFrom(context.getClass())) {
            bindToolBar((AppBaseActivity) context, toolBar);
        }
    }

    private void bindToolBar(AppBaseActivity activity, Toolbar toolbar) {
        activity.setToolbar(toolbar);
    }

/* progress etc. */

    /**
     * post to show UI progress in GUI
     *
     * @param stringResId messages to show during progress
     * @return true if was posted
     */
    @Override
    public boolean postSetProgress(@StringRes int stringResId) {
        Context context = getContext();
        Resources resources = context != null ? context.getResources() : null;
        // Returns false when there are no resources. An unknown string id makes getString throw
        // Resources.NotFoundException.
        return resources != null && postSetProgress(resources.getString(stringResId));
    }

    /**
     * post to show UI progress in GUI
     *
     * @param text messages to show during progress
     * @return true if was posted
     */
    @Override
    public boolean postSetProgress(final String text) {
        // If two shows are posted, front posting runs the newer one first. It sets its text, and
        // showProgress clears the flag, so the older runnable then does nothing.
        final Runnable setProgressRunnable = new Runnable() {
            @Override
            public void run() { // <= @UItread
                if (_progressPosted) { // <= check if progress is to be posted
                    setProgressLayoutText(text); // <= set text
                    showProgress();
                }
            }
        };
        Handler handler = getHandler();
        // posted through the handler when attached, otherwise through the view
        _progressPosted = true;
        // getHandler() is null while the view is detached. View.post then keeps the runnable until
        // the view is attached. A failed post resets the flag so no stale show remains.
        boolean posted = handler != null ? handler.postAtFrontOfQueue(setProgressRunnable) : post(setProgressRunnable);
        if (!posted) {
            _progressPosted = false;
        }
        return posted;
    }

    /**
     * show UI progress
     */
    private void showProgress() {
        // Hides the holder, which carries the toolbar, adverts and content, while progress is
        // visible.
        animateProgress(true);
        if (_progressLayout != null) {
            _progressLayout.setVisibility(VISIBLE);
        }
        if (_rlHolder != null) {
            _rlHolder.setVisibility(GONE);
        }
        _progressPosted = false; // visibility changed, progress runnable posted become invalid
    }

    /**
     * Only an AnimationDrawable is started or stopped; any other indeterminate drawable is left as
     * it is.
     */
    private void animateProgress(boolean enabled) {
        ProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            if (indeterminateDrawable != null && AnimationDrawable.class.isAssignableFrom(indeterminateDrawable.getClass())) {
                AnimationDrawable animationDrawable = ((AnimationDrawable) indeterminateDrawable);
                if (enabled) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                }
            }
        }
    }

    /**
     * post to hide UI progress
     *
     * @return true if was posted
     */
    @Override
    public boolean postHideProgress() {
        // Show and hide are both posted to the front of the queue, and front posts run newest
        // first, so a hide posted while a show is still pending would run before that show: the
        // pending show is dropped. This runnable checks no flag and always runs.
        cancelPendingProgress();
        // Undoes showProgress: progress becomes GONE, the holder becomes VISIBLE, and the
        // animation stops.
        Runnable hideProgressRunnable = new Runnable() {
            @Override
            public void run() {
                if (_progressLayout != null) {
                    _progressLayout.setVisibility(GONE);
                }
                if (_rlHolder != null) {
                    _rlHolder.setVisibility(VISIBLE);
                }
                animateProgress(false);
            }
        };
        Handler handler = getHandler();
        return handler != null ? handler.postAtFrontOfQueue(hideProgressRunnable) : post(hideProgressRunnable);
    }


    public boolean isShowingProgress() {
        // Reports only the current visibility, so a show that is posted but has not run yet reads
        // as false.
        return _progressLayout.getVisibility() == View.VISIBLE;
    }

    public void cancelPendingProgress() {
        // Only a pending show is stopped. Progress that is already visible stays until
        // postHideProgress.
        _progressPosted = false; // progress runnable is canceled. Progress will not show
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="...non-override / abstract">


    // region main proxy


    @Nullable
    public BaseDatezoneActivity getMainViewBaseActivity() {
        // Null when the unwrapped activity is missing or is not a BaseDatezoneActivity.
        Activity activity = getActivity();
        activity = activity != null
                && activity instanceof BaseDatezoneActivity ? activity : null;
        return (BaseDatezoneActivity) activity;
    }

    @Nullable
    public AppBaseActivity getBaseActivity() {
        Activity activity = getActivity();
        activity = activity != null
                && activity instanceof AppBaseActivity ? activity : null;
        return (AppBaseActivity) activity;
    }

    @Nullable
    protected Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    protected boolean dispatchOnSwipe(View view, int swipeType) {
        // Forwards the swipe type along with the activity's own main view; the view argument is
        // not passed on. Returns false when there is no such activity.
        BaseDatezoneActivity baseActivity = getMainViewBaseActivity();
        return baseActivity != null && baseActivity.onSwipeEvent(baseActivity.getMainView(), swipeType);
    }

    //endregion
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="...system">
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    public boolean isDestroyed() {
        return _destroyed;
    }

    @Override
    public void destroyView() {
        // Destroys the header advert and then the footer advert, nulling each field, so both
        // getters return null afterwards. An exception is logged as a warning and skips the steps
        // that follow. finally marks the view destroyed in every case, so later calls do nothing.
        boolean destroyed = isDestroyed();

        if (!destroyed) {
            try {
                MoPubView adView;

                adView = getAdvertHeaderView();
                if (adView != null) {
                    adView.destroy();
                    _adsHeaderView = null;
                }

                adView = getAdvertFooterView();
                if (adView != null) {
                    adView.destroy();
                    _adFooterView = null;
                }

            } catch (Exception e) {
                getLogger().warn(e.getMessage());
            } finally {
                _destroyed = true;
            }
        }

    }
    //</editor-fold>


    public IActivityLayout setIcon(int iconResId) {
        Toolbar toolBar = getToolBar();
        if (toolBar != null) {
            // Uses the project Toolbar's two-argument setNavigationIcon. Nothing happens when
            // there is no toolbar.
            toolBar.setNavigationIcon(iconResId, true);
        }
        return this;
    }


    public Drawable getToolBarBackground() {
        // The builder's drawable itself, not a copy, so changes made to it reach every user of the
        // builder's drawable.
        return _toolBarExDrawableBackground != null ? _toolBarExDrawableBackground.getDrawable() : null;
    }

    public Drawable getMutableToolBarBackground() {
        // A fresh mutable copy from the builder, the form used before applying alpha to the
        // toolbar or advert.
        return _toolBarExDrawableBackground != null ? _toolBarExDrawableBackground.getDrawableMutableCopy() : null;
    }

    public int getToolBarAlfa() {
        return _toolBarAlfa;
    }

    public boolean isSolidToolbar() {
        // False when there is no builder. Decides whether the header advert reuses the toolbar
        // drawable.
        boolean solidToolBar = _toolBarExDrawableBackground != null ? _toolBarExDrawableBackground.isSolidDrawable() : false;
        return solidToolBar;
    }

    public Drawable getMutableSolidColorDrawable() {
        // The builder's new colour drawable, used for the header advert when the toolbar
        // background is not solid. Null without a builder.
        return _toolBarExDrawableBackground != null ? _toolBarExDrawableBackground.getAsNewColorDrawable(getContext(), 0):null;
    }
}
