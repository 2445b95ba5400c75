/*
 * Static helpers for Android views: finding children, the host activity and the framework title
 * view, layering a border over a background, colouring a background from gradient XML, measuring
 * views, walking view trees through callbacks, testing where a touch falls, and generating ids.
 * The tree walkers recurse through ViewGroup children, and onChildLog is built on onTraversal
 * through the IOnChild callbacks. The two id generators keep their counters in static
 * AtomicInteger fields that advance by compare-and-set.
 */
package pl.torvavik.base.android.utils.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;

import android.support.annotation.ColorRes;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.os.android.xml.UtilsXml;

public class UtilsViewsBase {

    /**
     * Looks only at direct children and returns the first ImageView in child order. It returns
     * null when the view is not a ViewGroup or has no such child.
     */
    public static ImageView getFirstChildImageView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup customViewGroup = (ViewGroup) view;
            for (int i = 0; i < customViewGroup.getChildCount(); i++) {
                if (customViewGroup.getChildAt(i) instanceof ImageView) {
                    return (ImageView) customViewGroup.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Unwraps the ContextWrapper chain through getBaseContext until an Activity appears. It
     * returns null once a context that is not a wrapper is reached.
     */
    public static Activity getActivity(View v) {
        Context ctx = v.getContext();
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    /**
     * getCurrent() is used so that, for a state-based background, only the drawable shown right
     * now is kept under the border. A null view does nothing.
     */
    public static void addBorderToView(View view) {
        if (view != null) {
            Drawable background = view.getBackground();
            LayerDrawable backgroundCombined =
                    createLayerBorderDrawable(
                            background != null ? background.getCurrent() : null);
            //noinspection deprecation
            view.setBackgroundDrawable(backgroundCombined);
        }
    }

    /**
     * creates layer outlined lines drawable as border
     *
     * @param topLayerDrawable bottom layer of created drawable
     * @return layered drawable in border layered order
     */
    public static LayerDrawable createLayerBorderDrawable(
            Drawable topLayerDrawable
    ) {
        // One-pixel white outline with no fill, so whatever lies beneath it stays visible.
        ShapeDrawable hitRect = new ShapeDrawable(new RectShape());
        hitRect.getPaint().setColor(Color.WHITE);
        hitRect.getPaint().setStyle(Paint.Style.STROKE);
        hitRect.getPaint().setStrokeWidth(1.0f);
        // layer with background and hitRect
        final int layersGreaterThanOne = 1;
        // With a null drawable this gives layers = [hitRect]. With a non-null drawable it gives
        // [drawable, hitRect], and LayerDrawable draws index 0 first, so the outline lands on top.
        final int layersCount = layersGreaterThanOne + (topLayerDrawable != null ? 1 : 0);
        Drawable[] layers = new Drawable[layersCount];
        layers[0] = layersCount <= 1 ? hitRect : topLayerDrawable;
        if(layersCount>layersGreaterThanOne) {
            layers[1] = hitRect; // border drawn over the given drawable
        }
        LayerDrawable backgroundCombined = new LayerDrawable(layers);
        return backgroundCombined;
    }

    /**
     * Reads the start colour from gradient XML and falls back to the default colour resource if
     * parsing throws. It also falls back if the start colour is not a colour resource that can be
     * found.
     */
    public static <V extends View> void setViewBackgroundFromResPrimColorOrDefault(
            V view,
            int drawableGradientXmlResId,
            @ColorRes int defaultStartGradientColor,
            int alpha) {
        if (view != null) {
            Context context = view.getContext();
            UtilsXml.Gradient gradient = null;
            try {
                XmlPullParser parser = UtilsXml.readFromXml(context, drawableGradientXmlResId);
                gradient = UtilsXml.tryReadGradient(parser);
            } catch (Exception e) {
                e.printStackTrace();
                // After a parse failure the default colour resource stands in as the gradient's
                // start colour, so the lookup below resolves it.
                gradient = new UtilsXml.Gradient(defaultStartGradientColor, 0, 0, 0);
            }
            int primaryColor = defaultStartGradientColor;
            try {
                // The gradient's start colour is used as a colour resource id, not as a colour
                // value.
                primaryColor = context.getResources().getColor(gradient.getStartColor());
            } catch (Resources.NotFoundException e) {
                primaryColor = context.getResources().getColor(defaultStartGradientColor);
            }
            view.setBackgroundColor(primaryColor);
            // A value of -1 leaves the background opaque. Any other value goes to the drawable
            // that setBackgroundColor just installed, so it must fall in 0..255.
            if (alpha != -1) {
                view.getBackground().setAlpha(alpha);
            }
        }
    }

    public static void setToolbarDoubleLineTitle(View view){
        Resources mResources = Resources.getSystem();
        // Looks up the framework's own id by name in the system resources. getIdentifier returns 0
        // when no such id exists, and the search is then skipped.
        int id = mResources.getIdentifier("action_bar_title", "id", "android");
        if (id > 0) {
            TextView titleTV = (TextView) view.findViewById(id);
            if (titleTV != null) {
                // Turning off single-line mode first lets the title wrap, and the cap keeps it to
                // two lines.
                titleTV.setSingleLine(false);
                titleTV.setMaxLines(2);
            }
        }
    }

    private Dialog getDialog(View view){
        ViewParent parent  = view.getParent();
        Dialog dialog = null;
        while(parent instanceof ContextWrapper){
            if(parent instanceof  Dialog){
                dialog = (Dialog) parent;
                break;
            }
        }
        return dialog;
    }

    // collects the window manager's view roots that are not stopped
    public static List<ViewParent> getViewRoots() {
        // Any reflection failure is printed and ends the search, so the caller receives the roots
        // collected so far, possibly an empty list.
        List<ViewParent> rootViews = new ArrayList<>();
        try {
            Object windowManager = null;
            // From API 17 the window manager is the WindowManagerGlobal singleton. Before that it
            // is a static field on WindowManagerImpl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Class wmgClass = Class.forName("android.view.WindowManagerGlobal");
                windowManager = wmgClass.getMethod("getInstance").invoke(null);
            } else {
                Class wimClass = Class.forName("android.view.WindowManagerImpl");
                Field wmField = wimClass.getDeclaredField("sWindowManager");
                wmField.setAccessible(true);
                windowManager = wmField.get(null);
            }
            Field rootsField = windowManager.getClass().getDeclaredField("mRoots");
            rootsField.setAccessible(true);

            // Only roots whose mStopped flag is false are kept, which leaves out windows that are
            // currently stopped.
            Field stoppedField = Class.forName("android.view.ViewRootImpl").getDeclaredField("mStopped");
            stoppedField.setAccessible(true);
            // mRoots is read as a List from API 19 and as an array before it; the cast must match
            // the branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                List<ViewParent> viewParentsList =
                        (List<ViewParent>) rootsField.get(windowManager);
                for (ViewParent viewParent :
                        viewParentsList) {
                    boolean stopped = (boolean) stoppedField.get(viewParent);
                    if (!stopped) {
                        rootViews.add(viewParent);
                    }
                }
            } else {
                ViewParent[] viewParentsList =
                        (ViewParent[]) rootsField.get(windowManager);
                for (ViewParent viewParent :
                        viewParentsList) {
                    boolean stopped = (boolean) stoppedField.get(viewParent);
                    if (!stopped) {
                        rootViews.add(viewParent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootViews;
    }

//_S: measure view
    public static Point measureViewAsWrap(View view) {
        // Both specs use UNSPECIFIED mode, so the parent sets no limit and the view chooses its
        // own size. Measuring replaces the view's stored measured size until its next measure
        // pass.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Point p = new Point(width,height);
        return p;
    }

    public static Point measureViewAsMatch(View view) {
        // Same as measureViewAsWrap, except that the MATCH_PARENT constant is passed as the size
        // of the UNSPECIFIED specs.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Point p = new Point(width,height);
        return p;
    }

    /**
     * Adds up the heights of all leaf views under view, recursing through groups, as if the leaves
     * were stacked vertically. The padding and margins of groups are not counted.
     */
    public static int getFullHeight(View view) {
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(desiredWidth, desiredHeight);
        int totalHeight = 0;
        int visibility = view.getVisibility();
        // Visibility is forced to VISIBLE for the duration of the measurement so that hidden views
        // still count, and it is restored before returning.
        view.setVisibility(View.VISIBLE);
        if (ViewGroup.class.isAssignableFrom(view.getClass())) {
            ViewGroup aux = (ViewGroup) view;
            int numberOfChildren = aux.getChildCount();
            for (int i = 0; i < numberOfChildren; i++) {
                View child = aux.getChildAt(i);
                totalHeight += getFullHeight(child);
            }
        } else {
            // A leaf is re-measured with its current laid-out width as an upper bound, so that
            // wrapping text reports its real height.
            desiredWidth = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        view.setVisibility(visibility);
        return totalHeight;
    }

    /**
     * Returns the id of the last child in child order. It returns -2 when the parent is null or
     * has no children.
     */
    public static int getIdOfLastView(ViewGroup parentView) {
        if (parentView != null) {
            int count = parentView.getChildCount();
            if (count > 0) {
                View view = parentView.getChildAt(count - 1);
                return view.getId();
            }
        }
        return -2;
    }

    // Searches the view hierarchy under root for views whose content description
    // equals the given text
    public static void findViewsWithText(List<View> resultViews,
                                          ViewGroup root, String contentDescription) {
        // Only children are compared, never root itself. A child that matches is added but not
        // searched further, and groups that are not VISIBLE are skipped. An empty description
        // returns without adding anything.
        if (root == null || TextUtils.isEmpty(contentDescription)) return;
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = root.getChildAt(i);
            CharSequence label = child.getContentDescription();
            if(!TextUtils.isEmpty(label)
                    && contentDescription.equals(label.toString()))
                resultViews.add(child);
            // recursion into visible child groups
            else if (child instanceof ViewGroup &&
                    child.getVisibility() == View.VISIBLE)
                findViewsWithText(resultViews, (ViewGroup) child, contentDescription);
        }
    }

    /**
     * Applies sizeSP in scaled pixels to every TextView at any depth, including subclasses of
     * TextView. Views that are neither TextViews nor groups are left alone.
     */
    public static <T extends TextView> void setTextSizeToAllChild(ViewGroup root, int sizeSP) {
        if (root != null) {
            final int childCount = root.getChildCount();
            for (int iterator = 0; iterator < childCount; iterator++) {
                View currentView = root.getChildAt(iterator);
                if (currentView != null) {
                    Class aClass = currentView.getClass();
                    if (TextView.class.isAssignableFrom(aClass)) {
                        ((TextView) currentView).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSP);
                    } else if (ViewGroup.class.isAssignableFrom(aClass)) {
                        setTextSizeToAllChild((ViewGroup) currentView, sizeSP);
                    }
                }
            }
        }
    }

    /**
     * Prints every group and every leaf under viewGroup, in traversal order, through logForTag.
     */
    public static void onChildLog(ViewGroup viewGroup, final String logTag) {
        onTraversal(viewGroup, new IOnChild() {
            @Override
            public void onViewGroup(ViewGroup viewGroup) {
                logForTag(viewGroup, logTag);
            }

            @Override
            public void onView(View view, ViewGroup parent) {
                logForTag(view, logTag);
            }
        });
    }

    private static void logForTag(View view, final String logTag) {
        // Writes to standard output rather than to the Android log. The tag, the simple class name
        // and the id are joined with the separator constants, and a null view is printed as text
        // instead of throwing.
        System.out.println(logTag + ByteSymbols.COLON_STRING
                + (view != null ? view.getClass().getSimpleName() : "view null") + ByteSymbols.SPACE_STRING
                + "id" + ByteSymbols.COLON_STRING + ByteSymbols.SPACE_STRING
                + (view != null ? view.getId() : "can't eval as view is null")
        );
    }

    /**
     * Callbacks for onTraversal: one for each ViewGroup reached, and one for each child that is
     * not a group, along with its parent.
     */
    public interface IOnChild {
        void onViewGroup(ViewGroup viewGroup);
        void onView(View view, ViewGroup parentViewGroup);
    }

    /**
     * Depth-first and pre-order: a group is reported before its children, and nested groups are
     * reported through recursion. A null child has no class, so it reaches onView as null, and
     * implementations must accept that.
     */
    public static void onTraversal(ViewGroup viewGroup, IOnChild iOnChild) {
        if (viewGroup != null) {
            iOnChild.onViewGroup(viewGroup);
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                Class<?> childClazz = null;
                if (childAt != null) {
                    childClazz = childAt.getClass();
                }
                if (childClazz != null && ViewGroup.class.isAssignableFrom(childClazz)) {
                    // recursive call
                    onTraversal((ViewGroup) childAt, iOnChild);
                }else{
                    iOnChild.onView(childAt,viewGroup);
                }
            }
        }
    }

    public static boolean isTouchOutsideHitRect(View view,MotionEvent event){
        Rect rect = new Rect();
        // getHitRect gives the rectangle in the parent's coordinates, while getX/getY are relative
        // to the view that received the event. The result is therefore meaningful when that
        // receiver is the parent.
        view.getHitRect(rect);
        int x = (int)event.getX();
        int y = (int)event.getY();
        return !rect.contains(x,y);
    }

    public static boolean isTouchOutsideGlobalVisibleRect(View view,MotionEvent event){
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The raw coordinates are screen-based and are compared against the view's visible area in
        // global coordinates.
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        return !rect.contains(x,y);
    }


    /**
     * Retries until the compare-and-set succeeds, so concurrent callers each get a distinct value.
     * It returns the value held before the increment: the first call returns 1, and after
     * 0x00FFFFFF is returned the next call returns 1.
     */
    public static int generateViewId() {

        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Hands out values from 0x03000000 through 0x03FFFFFF in turn, using the same compare-and-set
     * retry as generateViewId.
     */
    public static int generateShifted24Id() {
        for (; ; ) {
            final int result = sNextGeneratedShifted24Id.get();
            // wraps back to the start value once above 0x03FFFFFF
            int newValue = result + 1;
            if (newValue > 0x03FFFFFF) newValue = 0x03000000;
            if (sNextGeneratedShifted24Id.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Holds the next value generateShifted24Id will return.
     */
    private static final AtomicInteger sNextGeneratedShifted24Id = new AtomicInteger(0x03000000);
    /**
     * Holds the next value generateViewId will return, which starts at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

}
