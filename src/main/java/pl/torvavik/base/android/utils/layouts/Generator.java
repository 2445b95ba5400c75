package pl.torvavik.base.android.utils.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;

/**
 * this class generate programmatically <br/>
 * RelativeLayout.LayoutParams in viewGroup;<br/>
 * add to relative layout childs with layout params<br/>
 */
public class Generator {

    private static final int NO_VIEW_BEFORE = -999;
    public static final int NO_ID = 0;

    /**
     * Sentinel meaning no anchor; createLayoutParamsForView adds no rule when it sees this value.
     */
    public static final int NO_ANHOR_ID = -2;
    private static final int POSITION_INVALID = -1;

    public LayoutInflater getLayoutInflater() {
        return _layoutInflater;
    }

    private final LayoutInflater _layoutInflater;

    /**
     * The context is used only to look up the inflater service and is not stored.
     */
    public Generator(Context context) {
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends ViewGroup.LayoutParams> T createLayoutParamsForViewOrThrowAddAsLast(@NonNull ViewGroup viewParent) throws InstantiationException {
        // For an empty parent the position is -1, which yields NO_ANHOR_ID, so the first child
        // gets no BELOW rule and sits at the top.
        int id = getAnchorIdOfLastView(viewParent);
        return createLayoutParamsForViewOrThrowAddBellow(viewParent,RelativeLayout.BELOW,id);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends ViewGroup.LayoutParams> T createLayoutParamsForViewOrThrowAddNoAnchorBellow(@NonNull ViewGroup viewParent) throws InstantiationException {
        return createLayoutParamsForViewOrThrowAddBellow(viewParent,RelativeLayout.BELOW,NO_ANHOR_ID);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends ViewGroup.LayoutParams> T createLayoutParamsForViewOrThrowAddBellow(@NonNull ViewGroup viewParent, @IdRes int anchorBelowId) throws InstantiationException {
        return createLayoutParamsForViewOrThrowAddBellow(viewParent,RelativeLayout.BELOW,anchorBelowId);
    }


    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends ViewGroup.LayoutParams> T createLayoutParamsForViewOrThrowAddBellow(@NonNull ViewGroup viewParent,int rule,@IdRes int anchorBelowId) throws InstantiationException {
        // Every reflection or state failure is printed and mapped to one InstantiationException,
        // so callers handle a single checked type and never see null.
        try {
            return (T) createLayoutParamsForView(null, null, viewParent, rule, anchorBelowId);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        throw new InstantiationException("Cant instantiate layout params in: MOVED STACKRTRTACE !!!!!!");
    }


    /**
     * create layout params for View by existing ViewGroup
     * @param viewParent ViewGroup we already have
     * @param rule rule we want to add eg. {@link android.widget.RelativeLayout#BELOW}, or other
     * @param anchorBelowId id of existing view or NO_ANHOR_ID
     * @param <T> type of LayoutParams
     * @return instance of LayoutParams
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected <T extends ViewGroup.LayoutParams> T createLayoutParamsForView(ViewGroup viewParent, int rule, @IdRes int anchorBelowId) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, IllegalStateException {
        return createLayoutParamsForView(null,null,viewParent,rule,anchorBelowId);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    protected <T extends ViewGroup.LayoutParams> T createLayoutParamsForViewOrThrowAddBellow(@NonNull Context context, @NonNull Class<? extends ViewGroup> parentClass, int rule, @IdRes int anchorBelowId) throws InstantiationException {
        try {
            return (T) createLayoutParamsForView(context,parentClass,null,rule,anchorBelowId);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        throw new InstantiationException();
    }

    /**
     * create layout params by parent class and context
     * @param context context needed to create parent view instance
     * @param parentClass class of ViewGroup
     * @param rule rule
     * @param anchorBelowId view id
     * @param <T> type of LayoutParams
     */
    @NonNull
    protected <T extends ViewGroup.LayoutParams> T createLayoutParamsForView(@NonNull Context context, @NonNull Class<? extends ViewGroup> parentClass, int rule, @IdRes int anchorBelowId) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, IllegalStateException {
        return createLayoutParamsForView(context,parentClass,null,rule,anchorBelowId);
    }


    /**
     * create layout params where either view parent or context with parent class is supplied
     * @param context context needed to create instance of parent or null if viewParent defined
     * @param parentClass parent ViewGroup class needed to create parent view instance or null if viewParent defined
     * @param viewParent ViewGroup we already have or null if context and parentClass defined
     * @param rule rule
     * @param anchorBelowId id of view or NO_ANHOR_ID to add no rule
     * @param <T> type of LayoutParams
     * @return instance of LayoutParams
     */
    @NonNull
    @SuppressWarnings("unchecked")
    private <T extends ViewGroup.LayoutParams> T createLayoutParamsForView(@Nullable Context context, @Nullable Class<? extends ViewGroup> parentClass, @Nullable ViewGroup viewParent, int rule , @IdRes int anchorBelowId) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, IllegalStateException {
        // Needs either viewParent, or a context together with parentClass; parentClass is not
        // checked here.
        if(context==null && viewParent==null)
            throw new IllegalStateException("either context and parent class or must be non null!");
        // When both are supplied, the existing viewParent is used and context and parentClass are
        // ignored.
        T p = (viewParent!=null) ? generateDefaultLayoutParams(viewParent) :
                generateDefaultLayoutParams(context,parentClass);
        // The rule is added only when an anchor is given and the params are RelativeLayout params;
        // other parent types get their defaults unchanged.
        if(anchorBelowId!=NO_ANHOR_ID && RelativeLayout.LayoutParams.class.isAssignableFrom(p.getClass())) {
            ((RelativeLayout.LayoutParams)p).addRule(rule, anchorBelowId);
        }
        return p;
    }


    /**
     * create parent view of supplied class through its (Context) constructor
     * @param parentClass class of parent view
     * @param context context request for parent view
     * @param <P> type of parent view
     * @return instance of Parent
     */
    @NonNull
    private <P extends ViewGroup> P instantiateParent(Class parentClass, Context context) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // The parent class must declare a constructor taking only a Context, or
        // NoSuchMethodException is thrown. setAccessible lets a non-public one be used. The
        // instance is made only to obtain its default params and is not kept.
        Constructor<P> constructor = parentClass.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(context);
    }

    /**
     * generate default LayoutParams for a ViewGroup
     * @param context context to supply to instantiate parent view
     * @param viewParentClass class of viewParent
     * @param <P> type of parent view
     * @param <L> type of layout params
     * @return default layout params of the parent
     */
    @NonNull
    private <L extends ViewGroup.LayoutParams, P extends ViewGroup> L generateDefaultLayoutParams(Context context, @NonNull Class<? extends ViewGroup> viewParentClass) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        P viewParent = instantiateParent(viewParentClass,context);
        return generateDefaultLayoutParams(viewParent);
    }


    /**
     * generate default layout params for view group by a view group
     * @param viewParent view group to use its protected method generateDefaultLayoutParams()
     * @param <L> type of layout params
     * @return default layout params of the view group
     */
    @NonNull
    private <L extends ViewGroup.LayoutParams> L generateDefaultLayoutParams(@NonNull ViewGroup viewParent) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // generateDefaultLayoutParams is protected, so it is looked up on ViewGroup and made
        // accessible. invoke still dispatches to the subclass override, so a RelativeLayout parent
        // yields RelativeLayout.LayoutParams.
        Method generateLPMethod = ViewGroup.class.getDeclaredMethod("generateDefaultLayoutParams");
        generateLPMethod.setAccessible(true);
        return (L) generateLPMethod.invoke(viewParent);
    }


    public boolean addAsLastToParentMatchWrap(ViewGroup viewParent, @LayoutRes int layoutId) throws InstantiationException {
        // attachToRoot is false, so the parent's params are built from the XML attributes but the
        // view is not attached yet; the addView below attaches it exactly once.
        View created = getLayoutInflater().inflate(layoutId, viewParent, false);
        return addViewAsLastToParentMAtchWrap(viewParent, created);
    }

    private void addChildBellowMatchWrap(ViewGroup parent, View view, int anchorBelowViewId) throws InstantiationException {
        ViewGroup.LayoutParams p = createLayoutParamsForViewOrThrowAddBellow(parent, anchorBelowViewId);
        // These sizes replace whatever width and height the parent's defaults set.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(p);
    }


    private boolean addViewAsLastToParentMAtchWrap(ViewGroup parent, View view) {
        boolean created = true;
        try {
            // get anchor id for bellow id
            int id = getAnchorIdOfLastView(parent);
            // Without params the view gets MATCH_PARENT by WRAP_CONTENT below the anchor. Existing
            // RelativeLayout params keep their sizes and only gain BELOW, and other param types
            // are added unchanged.
            ViewGroup.LayoutParams p = view.getLayoutParams();
            // view has no layout params
            if (p == null) {
                addChildBellowMatchWrap(parent,view,id);
            } else if (RelativeLayout.LayoutParams.class.isAssignableFrom(p.getClass())) {
                ((RelativeLayout.LayoutParams) p).addRule(RelativeLayout.BELOW, id);
            }
            parent.addView(view);
        } catch (InstantiationException e) {
            e.printStackTrace();
            created = false;
        }
        catch (NullPointerException npx) {
            npx.printStackTrace();
        }
        return created;
    }

    /**
     * returns view id below which a new view should be put. if the group is null or empty, return NO_ANHOR_ID
     * @return id of the last view, or NO_ANHOR_ID
     */
    private int getAnchorIdOfLastView(@Nullable ViewGroup viewGroup) {
        return (viewGroup==null) ? NO_ANHOR_ID :
               getAnchorIdForViewPosition(viewGroup,(viewGroup.getChildCount() - 1));
    }

    /**
     * returns id of the view at the given position. if the group is null or the position is out of range, return NO_ANHOR_ID
     * @return id of the view at the position, or NO_ANHOR_ID
     */
    private int getAnchorIdForViewPosition(@Nullable ViewGroup viewGroup,int position) {
        // Valid positions are 0 to childCount-1. With 3 children, position 2 gives the third
        // child's id, while 3 or -1 gives NO_ANHOR_ID.
        return (viewGroup!=null && (position <= (viewGroup.getChildCount() - 1) )&& position> POSITION_INVALID) ?
                ensureViewId(viewGroup.getChildAt(position)) : NO_ANHOR_ID;
    }

    private int ensureViewId(@NonNull View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(UtilsViewsBase.generateViewId());
        }
        return view.getId();
    }

}
