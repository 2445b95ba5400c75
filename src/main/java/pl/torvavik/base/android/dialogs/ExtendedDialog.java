/*
 * Builds a themed dialog whose whole view tree comes from one root layout: a title bar with icon
 * and progress indicator, a message, a content area and a button panel. The layout is inflated
 * lazily the first time any getter needs it, and it replaces everything inside the window's decor
 * view. Static factories create instances, by reflection for subclasses, and then apply colours,
 * backgrounds and the toolbar drawable from session or global settings. Buttons are found in the
 * panel by role constant and styled by role, and prompt input, adapter views (list or spinner),
 * switches and expandable lists are added into the content area. With a window token, show builds
 * its own window and adds the decor through the window manager, writing the platform Dialog's
 * private state by reflection instead of calling the base show.
 */
package pl.torvavik.base.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.activities.AppBaseActivity;
import pl.torvavik.base.android.activities.TrackStateActivity;
import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import android.support.annotation.ColorRes;
import android.support.annotation.StyleRes;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;
import pl.torvavik.base.android.locale.LocalizedText;
import pl.torvavik.base.android.utils.graphics.UtilsGraphicBase;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.layouts.Generator;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.DataExpandableListView;
import pl.torvavik.base.android.views.DataExpandableViewAdapter;
import pl.torvavik.base.android.views.NoDefaultSpinner;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.ExSwitch;
import pl.torvavik.base.android.window.BasePhoneWindow;
import pl.torvavik.base.common.R;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.annotations.Unused;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SpinnerItemsAdapter;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IOnSwitchCallback;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;

/**
 * Implements the observer so the main constructor can register with a TrackStateActivity host,
 * letting onTrackedEvent close the dialog when that activity pauses.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue", "ResultOfMethodCallIgnored", "UnusedParameters"})
public class ExtendedDialog extends Dialog implements TrackStateActivity.TrackStateObserver {

    // Names of private fields inside the platform Dialog and Window classes that this class reads
    // or writes by reflection, for example mShowing in setShowing and mWindow in setWindow.
    public static final String WINDOW = "mWindow";

    public static final String CREATED = "mCreated";

    public static final String CANCELED = "mCanceled";

    public static final String SHOWING = "mShowing";

    public static final String APP_TOKEN = "mAppToken";

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public static final String M_TOKEN = "mToken";

    // Extra button roles beside the platform's DialogInterface BUTTON_POSITIVE, BUTTON_NEGATIVE
    // and BUTTON_NEUTRAL (-1, -2, -3); being positive they cannot collide with those, and
    // getButton and getWhichOfButton map each of the six roles to its own view id in the button
    // panel.
    public static final int BUTTON_CONFIRM = 22;

    public static final int BUTTON_CANCEL = 23;

    public static final int BUTTON_ADD = 24;

    private static final int UNLIMITED_LIST = Integer.MAX_VALUE;

    // Marks "no button" in setButtonInternal and getWhichOfButton.
    private static final int WHICH_NONE = -99;

    @IdRes
    private static final int NO_ID = -1;

    private static final int DEFAULT_ZERO = 0;

    // Pixel sizes shared by every instance, because they are static and mutable: contentMargin
    // feeds list margins and the top margin of added switches and expandable views, promptMargin
    // the gap above the button panel once a prompt exists, promptTopMargin the gap under the
    // message, and spacerHeight the button panel spacer. Changing one affects every dialog that
    // builds its layout afterwards.
    protected static int contentMargin = 20;

    protected static int promptMargin = 10;

    protected static int promptTopMargin = 10;

    protected static int spacerHeight = 10;

    // View ids generated once per process through UtilsViewsBase, so they stay fixed for the life
    // of the class and are shared by all instances; rootViewId is given to the inflated root only
    // when the layout left it without an id.
    @IdRes
    private static final int rootViewId = UtilsViewsBase.generateViewId();

    @IdRes
    private static final int dialogViewId = UtilsViewsBase.generateViewId();

    @IdRes
    private static final int promptViewId = UtilsViewsBase.generateViewId();

    // Given to an adapter view that arrives without an id, so that ensureAdapterView can anchor
    // the prompt view BELOW it; public so callers can look the view up by it.
    @IdRes
    public static final int DEFAULT_ADAPTER_VIEW_ID = UtilsViewsBase.generateViewId();

    @IdRes
    private static final int spinnerViewId = UtilsViewsBase.generateViewId();

    @IdRes
    private static final int expandableViewId = UtilsViewsBase.generateViewId();


    // Both stay null until getRootDialogView inflates the layout; the public getters call that
    // first, which is why they can be marked non-null.
    @Nullable
    private RelativeLayout contentRootLayout;

    @Nullable
    private RelativeLayout contentLayout;

    private RelativeLayout titleLayout;

    private TextView titleTextView;

    private ImageView titleIconView;

    private TextView messageView;

    // False while backgroundDrawable still has to be placed into backgroundView. setBackGround
    // clears it and ensureBackGround sets it once the image is in place, so a background given
    // before the views exist is applied later from onCreate.
    private boolean backgroundApplied;

    private Drawable backgroundDrawable;

    private LinearLayout buttonPanel;

    @Nullable
    private AdapterView adapterView;

    // Keeps ensureAdapterView from adding the same adapter view twice, since it runs from both
    // addAdapterView and onCreate; ensureAdapterViewDetached resets it.
    private boolean adapterViewAttached;

    private IOnInput inputListener;

    @Nullable
    private View promptView;

    private EditText promptInputView;

    private TextView promptLabelView;

    private int defaultButtonColor;

    @Nullable
    private DrawableBuilder textExtBackground;

    @Nullable
    private DrawableBuilder defaultButtonExtBackground;

    @Nullable
    private DrawableBuilder warningExtBackground;

    @Nullable
    private DrawableBuilder cautionButtonExtBackground;

    private float dialogWidth;

    private float dialogHeight;

    private ThinButton adapterActionButton;

    // Caller state parked on the dialog through setParcelable and read back with getParcelable;
    // nothing here interprets it.
    @Nullable
    private Parcelable savedParcelable;

    // Lets dismiss run the base dismiss only once per showing; the show paths set it back to false
    // only after the window was shown without a BadTokenException.
    private boolean dismissed;

    private ImageView backgroundView;

    private DrawableBuilder toolbarExDrawable;

    @Nullable
    private ViewGroup rootDialogView;

    private IOnSwitchCallback switchCallback;

    // When true and no window token is held, show waits 1000 ms before calling the base show,
    // posted on the root dialog view.
    private boolean delayedShow;

    // True puts the button panel above the content: it drives the RelativeLayout swap in
    // swapViewBelowSetMargin and, for a list, whether the content root becomes a header or a
    // footer.
    private boolean panelBeforeContent;

    // Value passed to requestDisallowInterceptTouchEvent for non-list adapter views when they are
    // attached; true by default.
    private boolean disallowInterceptOnList;

    // Count threshold for isReachedLimit; it starts at Integer.MAX_VALUE, so the limit cannot be
    // reached until setListLimit lowers it.
    private int listLimit;

    // Alpha from 0 to 255 applied to the toolbar background when the layout is built; the default
    // 255 keeps it opaque, and -3 makes createDialogView leave the drawable's own alpha alone.
    private int toolbarBackgroundAlpha;

    @IdRes
    int titleBarId;

    @IdRes
    int contentFrameId;

    @IdRes
    int progressBarId;

    @IdRes
    int messageViewId;

    @IdRes
    int titleTextId;

    @IdRes
    int decorViewId;

    // A non-null token sends show through createWithBinder, which builds its own window on this
    // token instead of using the base show.
    private IBinder windowToken;

    @Nullable
    private final WindowManager windowManager;

    // Buttons that implement IOnShowListener, added by setButtonInternal each time such a button
    // is configured, so configuring the same button twice adds it twice; protectedOnShow calls
    // them in insertion order.
    private List<IOnShowListener> showListeners;

    @NonNull
    private final DrawableBuilder whiteExDrawable;

    // Both are taken once at construction. baseResources comes from the dialog's own context and
    // stays null when a null context was passed; getString then returns null and the resource-id
    // setters cannot resolve text.
    private final Context baseContext;

    private CharSequence titleText;

    private CharSequence messageText;

    private final Resources baseResources;

    private int orangeColor;

    private int cautionColor;

    // Every other constructor ends here. The cancelable flag and the cancel listener go to the
    // base Dialog, and the defaults set at the top are later overwritten by setters and by
    // initializedDialog.
    private ExtendedDialog(Context context, IBinder windowToken, @IdRes int theme, CharSequence title, CharSequence message, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.disallowInterceptOnList = true;
        this.listLimit = Integer.MAX_VALUE;
        this.toolbarBackgroundAlpha = 255;
        this.titleBarId = 16909058;
        this.contentFrameId = 16909056;
        this.progressBarId = 16909053;
        this.messageViewId = 16909049;
        this.titleTextId = android.R.id.title;
        this.decorViewId = 16908923;
        this.windowToken = windowToken;
        // The window manager and the themed drawables need a context, so with a null context they
        // are skipped and windowManager stays null.
        this.windowManager = context != null ? (WindowManager)context.getSystemService("window") : null;
        this.showListeners = new ArrayList<>();
        this.whiteExDrawable = ExtDrawable.getWhite(context);
        if(context != null) {
            this.setDefaultButtonExtBackground(ExtDrawable.getDEFAULT(context));
            this.setCautionButtonExtBackground(ExtDrawable.getDefaultCaution(context));
            this.setTextColorExtBackground(this.whiteExDrawable);
        }

        this.baseContext = context;
        this.titleText = title;
        this.messageText = message;
        this.baseResources = context != null ? this.getContext().getResources() : null;
        if(this.baseResources != null) {
            // orangeColor styles the neutral button and cautionColor tints the negative and cancel
            // buttons in setButtonInternal; both stay 0 without resources.
            this.orangeColor = this.baseResources.getColor(R.color.orange5);
            this.cautionColor = this.baseResources.getColor(R.color.caution);
        }

        // The dialog registers as observer only when the context leads to an activity that is a
        // TrackStateActivity; onTrackedEvent then dismisses it when that activity pauses. Other
        // hosts get no automatic dismissal.
        Activity activity = UtilsActivities.getActivityOnContext(context);
        if(activity != null && TrackStateActivity.class.isAssignableFrom(activity.getClass())) {
            TrackStateActivity trackStateActivity = (TrackStateActivity)activity;
            trackStateActivity.addTrackStateObserver(this);
        }
    }

    private void addWindow(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        params.height = height / 3;
        params.width = width;
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.TRANSLUCENT;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        wm.addView(layout, params);
    }

    public ImageView getBackgroundView() {
        return backgroundView;
    }

    public IBinder peekBinder() {
        return windowToken;
    }

    // With false, the token given at construction is returned, possibly null. With true, it is
    // taken from the current context: an AppBaseActivity supplies it through getToken, and any
    // other context is resolved to its activity, whose private mToken field is read by reflection.
    public IBinder getBinder(boolean fromUsedContext) {
        IBinder binder;
        Context context = getContext();
        if(!fromUsedContext) {
            binder = peekBinder();
        } else {
            binder = context != null && AppBaseActivity.class.isAssignableFrom(context.getClass()) ? ((AppBaseActivity)getContext()).getToken() : ((IBinder)ReflectionsBase.get(UtilsActivities.getActivityOnContext(context), "mToken"));
        }
        return binder;
    }

    private void setBinder(IBinder windowToken) {
        Window window = getWindow();
        if(window != null) {
            try {
                Field mAppTokenField = Window.class.getDeclaredField("mAppToken");
                mAppTokenField.setAccessible(true);
                mAppTokenField.set(window, windowToken);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void setParcelable(Parcelable savedParcelable) {
        this.savedParcelable = savedParcelable;
    }

    @Nullable
    public Parcelable getParcelable() {
        return savedParcelable;
    }

    // Only PAUSE has an effect: it dismisses the dialog, and the dismissed flag makes that a no-op
    // if the dialog was already closed.
    @Override
    public void onTrackedEvent(TrackStateActivity trackStateActivity, int event) {
        switch(event) {
            case TrackStateActivity.StateEvent.PAUSE:
                this.dismiss();
            default:
        }
    }

    // Sets back-key and outside-touch cancelling together and returns this for chaining.
    public ExtendedDialog setCancelableAll(boolean enable) {
        this.setCancelable(enable);
        this.setCanceledOnTouchOutside(enable);
        return this;
    }

    public ExtendedDialog setIcon(@DrawableRes int icon) {
        return this.setIcon(icon, (View.OnClickListener)null);
    }

    // A resource id of 0 stands for no icon and reaches setIcon(Drawable, listener) as null, which
    // hides the title icon.
    public ExtendedDialog setIcon(@DrawableRes int iconRes, View.OnClickListener onClickListener) {
        this.setIcon(iconRes != 0 ? this.getContext().getResources().getDrawable(iconRes) : null, onClickListener);
        return this;
    }

    public ExtendedDialog setIcon(Drawable icon) {
        return this.setIcon(icon, (View.OnClickListener)null);
    }

    // Inflates the layout first so the title icon view exists. A null icon hides the view with
    // GONE, and the click listener is replaced on each call, so passing null clears an earlier
    // one.
    public ExtendedDialog setIcon(Drawable icon, View.OnClickListener onClickListener) {
        this.getRootDialogView();
        ImageView titleIv = this.getTitleIv();
        if(titleIv != null) {
            titleIv.setVisibility(icon != null?View.VISIBLE:View.GONE);
            titleIv.setImageDrawable(icon);
            titleIv.setOnClickListener(onClickListener);
        }

        return this;
    }

    // Shows the info icon and, on click, opens ShowImageDrawableActivity with the given resource
    // in the resID extra.
    public void setIconHelp(@IdRes int drawableResToShow) {
        this.setIcon(R.drawable.info_draw_32, new View.OnClickListener() {
            public void onClick(final View v) {
                // The start is posted to the clicked view, so it runs after the click has been
                // handled.
                v.post(new Runnable() {
                    public void run() {
                        Context context = v.getContext();
                        Intent intent = UtilsIntent.getFinishIntentWithAppCode(context, ShowImageDrawableActivity.class);
                        intent.putExtra("resID", drawableResToShow);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    // Works only once a prompt view exists with at least one child; otherwise it returns false and
    // adds nothing. The view must already carry RelativeLayout.LayoutParams, because the rule is
    // added to them relative to the id of the prompt's first child; for example, rule
    // RelativeLayout.BELOW places the view under that child.
    public boolean addToPromptView(View view, int rule) {
        boolean result = false;
        ViewGroup pv = (ViewGroup)this.getPromptView();
        if(pv != null && pv.getChildCount() > 0) {
            View last = pv.getChildAt(0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
            lp.addRule(rule, last.getId());
            pv.addView(view);
            result = true;
        }

        return result;
    }

    // Returns the resources captured at construction, which are null when the dialog was built
    // without a context.
    public Resources getResources() {
        return baseResources;
    }

    // Null-tolerant helpers that show only a hidden dialog and dismiss only a showing one.
    public static void showDialog(Dialog dialog) {
        if(dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

    }

    public static void dismissDialog(Dialog dialog) {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    public CharSequence getString(@StringRes int resId) {
        return this.getResources() != null?this.getResources().getString(resId):null;
    }

    // Uses the builder's bounded text drawable when there is one. With no builder, or a builder
    // without such a drawable, a new ExtDrawable is built from the given colour resource with this
    // dialog's context.
    protected DrawableBuilder getBoundedOrDefault(DrawableBuilder builder, @ColorRes int defaultColor) {
        return builder != null && builder.hasBoundedTextExDrawable() ? builder.getBoundedTextExDrawable() : (new ExtDrawable(defaultColor)).build(this.getContext());
    }

    // Falls back to ExtDrawable.getEMPTY() so button styling never has to test for null; the
    // caution getter below does the same.
    @NonNull
    public DrawableBuilder getDefaultButtonExDrawable() {
        return this.defaultButtonExtBackground == null ? ExtDrawable.getEMPTY() : this.defaultButtonExtBackground;
    }

    @NonNull
    public DrawableBuilder getCautionButtonExDrawable() {
        return this.cautionButtonExtBackground == null ? ExtDrawable.getEMPTY() : this.cautionButtonExtBackground;
    }

    @NonNull
    public WindowManager getWindowManager() {
        return this.windowManager;
    }

    @Override
    public Window getWindow() {
        return super.getWindow();
    }

    // Replaces the platform Dialog's private mWindow by reflection, so getWindow and the base
    // class use the window built by createWithBinder. A missing field or an access failure is
    // printed and the old window stays.
    private void setWindow(Window window) {
        try {
            Field mWindowField = Dialog.class.getDeclaredField("mWindow");
            mWindowField.setAccessible(true);
            mWindowField.set(this, window);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    // Clearing backgroundApplied makes ensureBackGround set the new drawable even if one was set
    // before; if the layout is not inflated yet, the drawable is applied from onCreate.
    public void setBackGround(Drawable background) {
        this.backgroundDrawable = background;
        this.backgroundApplied = false;
        this.ensureBackGround();
    }

    // Does nothing before the root view exists, so setting a background never triggers inflation
    // of the layout.
    private void ensureBackGround() {
        View rv = this.peekRootDialogView();
        if(rv != null && !this.backgroundApplied) {
            ImageView iv = this.getBackgroundView();
            if(iv != null) {
                iv.setImageDrawable(this.backgroundDrawable);
                this.backgroundApplied = true;
            }
        }

    }

    public void setDefaultButtonColor(int defaultButtonColor) {
        this.defaultButtonColor = defaultButtonColor;
    }

    public void setTextColorExtBackground(DrawableBuilder defaultTextExtBackground) {
        this.textExtBackground = defaultTextExtBackground;
    }

    public void setDefaultButtonExtBackground(DrawableBuilder defaultButtonExtBackground) {
        this.defaultButtonExtBackground = defaultButtonExtBackground;
    }

    public void setCautionButtonExtBackground(DrawableBuilder cautionButtonExtBackground) {
        this.cautionButtonExtBackground = cautionButtonExtBackground;
    }

    // The resource-id overloads resolve their strings with the caller's context before the dialog
    // exists, then delegate. All overloads end in the five-argument form, with withBinder false
    // unless it is passed.
    public static ExtendedDialog createThemedDialog(Context context, @StringRes int title) {
        String titleText = context.getResources().getString(title);
        return createThemedDialog(context, titleText);
    }

    public static ExtendedDialog createThemedDialog(Context context, CharSequence title) {
        return createThemedDialog(context, null, false, title, null);
    }

    public static ExtendedDialog createThemedDialog(Context context, @StringRes int title, @StringRes int message) {
        String titleText = context.getResources().getString(title);
        String messageText = context.getResources().getString(message);
        return createThemedDialog(context, titleText, messageText);
    }

    public static ExtendedDialog createThemedDialog(Context context, CharSequence title, CharSequence message) {
        return createThemedDialog(context, null, false, title, message);
    }

    // Adding the view forces the layout to inflate right after construction, so it is built with
    // the null title and message this path passes; setTitle and setMessage can still fill them in
    // later.
    public static ExtendedDialog createThemedDialog(Context context, SessionManager2 sessionManager, View view) {
        return createThemedDialog(context, sessionManager, false).addToContentLayout(view);
    }

    public static ExtendedDialog createThemedDialog(Context context, SessionManager2 sessionManager) {
        return createThemedDialog(context, sessionManager, false);
    }

    public static ExtendedDialog createThemedDialog(Context context, SessionManager2 sessionManager, boolean withBinder) {
        return createThemedDialog(context, sessionManager, withBinder, null, null);
    }

    public static ExtendedDialog createThemedDialog(Context context, SessionManager2 sessionManager, @StringRes int title) {
        String titleText = context.getResources().getString(title);
        return createThemedDialog(context, sessionManager, titleText);
    }

    public static ExtendedDialog createThemedDialog(Context context, SessionManager2 sessionManager, CharSequence title) {
        return createThemedDialog(context, sessionManager, false, title, null);
    }

    public static ExtendedDialog createThemedDialog(Context context, SessionManager2 sessionManager, @StringRes int title, @StringRes int message) {
        String titleText = context.getResources().getString(title);
        String messageText = context.getResources().getString(message);
        return createThemedDialog(context, sessionManager, titleText, messageText);
    }

    public static ExtendedDialog createThemedDialog(Context context, SessionManager2 sessionManager, CharSequence title, CharSequence message) {
        return createThemedDialog(context, sessionManager, false, title, message);
    }

    // Tries the reflective path first. If that throws InstantiationException, the private
    // constructor is called directly and the same settings are applied, so callers always get a
    // dialog, though without a token on that path.
    public static ExtendedDialog createThemedDialog(Context context, SessionManager2 sessionManager, boolean withBinder, CharSequence title, CharSequence message) {
        ExtendedDialog dialog;
        try {
            dialog = createThemedDialogOrThrow(ExtendedDialog.class, context, sessionManager, withBinder, title, message);
        } catch (InstantiationException e) {
            dialog = initializedDialog(new ExtendedDialog(context, title, message), sessionManager);
        }

        return dialog;
    }

    // Lets subclasses be built with the dialog settings applied. The token comes from the session
    // manager's root binder only when a manager is given and withBinder is true. A class with an
    // enclosing class is looked up with that class as an extra first constructor parameter, which
    // receives null. Any failure, including an exception thrown by the constructor, is printed and
    // rethrown as an InstantiationException carrying its message.
    public static <E extends ExtendedDialog> E createThemedDialogOrThrow(Class<E> extendedDialogClass, Context context, SessionManager2 sessionManager, boolean withBinder, CharSequence title, CharSequence message) throws InstantiationException {
        try {
            IBinder binder = null;
            if(sessionManager != null && withBinder) {
                binder = sessionManager.getRootBinder();
            }

            Class<?> enclosingClass = extendedDialogClass.getEnclosingClass();
            Constructor constructor;
            if(enclosingClass == null) {
                constructor = extendedDialogClass.getDeclaredConstructor(new Class[]{Context.class, IBinder.class, CharSequence.class, CharSequence.class});
            } else {
                constructor = extendedDialogClass.getDeclaredConstructor(new Class[]{enclosingClass, Context.class, IBinder.class, CharSequence.class, CharSequence.class});
            }

            constructor.setAccessible(true);
            return (E) initializedDialog(enclosingClass != null?(ExtendedDialog)constructor.newInstance(new Object[]{null, context, binder, title, message}):(ExtendedDialog)constructor.newInstance(new Object[]{context, binder, title, message}), sessionManager);
        } catch (Exception e) {
            e.printStackTrace();
            throw new InstantiationException("Cant instantiate dialog: " + e.getMessage());
        }
    }

    // Applies, in this order, the primary colour, the primary and caution button drawables, the
    // window background and the toolbar drawable, taken from the session's settings or from the
    // global Settings instance. An IllegalStateException or NullPointerException stops at the
    // failing step and is logged as a warning; the dialog is returned with only the earlier steps
    // applied.
    public static <E extends ExtendedDialog> E initializedDialog(E dialog, SessionManager2 sessionManager) {
        try {
            AppConfig settings = sessionManager != null?sessionManager.getSettings():Settings.getInstance();
            DrawableBuilder colorExtSetting = settings.getPrimColor();
            DrawableBuilder caution = settings.getCaution();
            dialog.setDefaultButtonColor(colorExtSetting.getColorOfDrawable());
            dialog.setDefaultButtonExtBackground(colorExtSetting);
            dialog.setCautionButtonExtBackground(caution);
            Drawable drawable = settings.getBackgroundDrawable(true);
            dialog.setBackGround(drawable);
            dialog.setToolbarBackgroundExDrawable(settings.getTheme().getToolbarExDrawable());
        } catch (IllegalStateException ise) {
            getLogger().warn(ise.getMessage());
        } catch (NullPointerException npe) {
            getLogger().warn(npe.getMessage());
        }

        return dialog;
    }

    private ExtendedDialog(@NonNull Context context, @IdRes int theme) {
        this(context, theme, (CharSequence)null, (CharSequence)null);
    }

    // The public constructors all end in the main one with cancelable false, so the back key does
    // not cancel until setCancelable or setCancelableAll turns it on.
    public ExtendedDialog(Context context) {
        this(context, (IBinder)null);
    }

    private ExtendedDialog(Context context, CharSequence title, CharSequence message) {
        this(context, dialogViewId, title, message);
    }

    private ExtendedDialog(Context context, @IdRes int theme, CharSequence title, CharSequence message) {
        this(context, null, theme, title, message);
    }

    // The only constructor that forwards a cancel listener; it also starts without a token.
    protected ExtendedDialog(@NonNull Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, null, dialogViewId, null, null, cancelable, cancelListener);
    }

    public ExtendedDialog(Context context, IBinder windowToken) {
        this(context, windowToken, dialogViewId, null, null);
    }

    public ExtendedDialog(Context context, IBinder windowToken, CharSequence title) {
        this(context, windowToken, dialogViewId, title, null);
    }

    public ExtendedDialog(Context context, IBinder windowToken, CharSequence title, CharSequence message) {
        this(context, windowToken, dialogViewId, title, message);
    }

    private ExtendedDialog(Context context, IBinder windowToken, @IdRes int theme, CharSequence title, CharSequence message) {
        this(context, windowToken, theme, title, message, false, null);
    }

    private ViewGroup inflateContentView(Context context, ViewGroup parent, CharSequence title, CharSequence message) {
        RelativeLayout root_dialog_view = this.createDialogView(context, parent, title, message);
        if(root_dialog_view.getId() == View.NO_ID) {
            root_dialog_view.setId(rootViewId);
        }

        return root_dialog_view;
    }

    // Inflates a layout resource into the content layout; with attachToRoot true, LayoutInflater
    // returns the content layout itself, not the inflated child.
    protected View addToContentLayout(int view) {
        LayoutInflater in = this.getLayoutInflater();
        return in.inflate(view, this.getContentLayout(), true);
    }

    public View getTitleLayout() {
        return this.titleLayout;
    }

    // Resolves the text through getResources, which is null for a dialog built without a context.
    @Override
    public void setTitle(int titleId) {
        this.setTitle(this.getResources().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        this.setTitleView(title, true);
    }

    // During the first inflation, createDialogView calls this with inflateIfRequested false,
    // because rootDialogView is not yet assigned and getRootDialogView would inflate again. The
    // title bar is unhidden only when this call supplies the first non-null title. A dialog
    // created with a title already holds it in titleText, so displayedOnInit is false and the
    // inflated visibility stays. A dialog created without a title and given one later shows a bar
    // that was GONE.
    private void setTitleView(CharSequence title, boolean inflateIfRequested) {
        boolean displayedOnInit = this.titleText == null && title != null;
        this.titleText = title;
        TextView titleView = this.getTitleView(inflateIfRequested);
        View titleLayoutView = this.getTitleLayout();
        if(titleView != null) {
            if(title != null) {
                if(titleLayoutView != null && displayedOnInit && titleLayoutView.getVisibility() == View.GONE) {
                    titleLayoutView.setVisibility(View.VISIBLE);
                }

                titleView.setText(title);
            } else if(titleLayoutView != null && titleView.getVisibility() == View.VISIBLE) {
                // A null title hides the whole title bar, but only while the text view itself is
                // visible.
                titleLayoutView.setVisibility(View.GONE);
            }
        }

        // The window title is set in every case, also to null.
        Window window = this.getWindow();
        if(window != null) {
            window.setTitle(title);
        }

    }

    // The text is stored and set on the view, inflating the layout if needed. Visibility of the
    // message view is decided only in onCreate by ensureMessageView, so text set after the dialog
    // was created does not unhide a hidden message.
    public void setMessage(CharSequence message) {
        this.messageText = message;
        TextView messageView = this.getMessageView();
        if(messageView != null) {
            messageView.setText(message);
        }

    }

    public void setMessage(@StringRes int messageId) {
        String text = this.getResources().getString(messageId);
        this.setMessage(text);
    }

    // Reads the text back from the view rather than from messageText, so it reflects changes made
    // directly on the TextView.
    public CharSequence getMessage() {
        CharSequence result = null;
        TextView messageView = this.getMessageView();
        if(messageView != null) {
            result = messageView.getText();
        }

        return result;
    }

    // Only records the values in dialogWidth and dialogHeight; narrowSize stores 0.75 and 0.
    public void setSize(float width, int height) {
        this.dialogWidth = width;
        this.dialogHeight = (float)height;
    }

    public ExtendedDialog setNewOnDismissListener(OnDismissListener dialogInterface) {
        super.setOnDismissListener(dialogInterface);
        return this;
    }

    public void narrowSize() {
        this.setSize(0.75F, 0);
    }

    public void setVertMargin(float value) {
        Window window = this.getWindow();
        if(window != null) {
            WindowManager.LayoutParams param = window.getAttributes();
            if(param != null) {
                param.verticalMargin = value;
            }
        }

    }

    public void setHorMargin(float value) {
        Window window = this.getWindow();
        if(window != null) {
            WindowManager.LayoutParams param = window.getAttributes();
            if(param != null) {
                param.horizontalMargin = value;
            }
        }

    }

    // Anchors the window to the top centre, value pixels down, applies the attributes and removes
    // the dimming of the activity behind.
    public void setPosition(int value) {
        Window window = this.getWindow();
        if(window != null) {
            WindowManager.LayoutParams param = window.getAttributes();
            param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            param.y = value;
            window.setAttributes(param);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }

    public int getToolBarBackgroundAlpha() {
        return this.toolbarBackgroundAlpha;
    }

    public DrawableBuilder getToolbarBackgroundExDrawable() {
        return this.toolbarExDrawable;
    }

    public ExtendedDialog setToolbarBackgroundExDrawable(DrawableBuilder toolbarExDrawable) {
        this.toolbarExDrawable = toolbarExDrawable;
        return this;
    }

    // Null when no toolbar builder was set; createDialogView then gives the title bar a null
    // background.
    public Drawable getToolbarBackground() {
        return this.getToolbarBackgroundExDrawable() != null ? this.getToolbarBackgroundExDrawable().getDrawable() : null;
    }

    // Builds the view tree. It inflates the root layout without attaching it, caches the
    // background, title bar, title text, icon, message, content root, content and button panel
    // views by their ids, and styles the title. Every cached field the getters return is set here,
    // so they rely on this running once through getRootDialogView.
    private RelativeLayout createDialogView(Context context, ViewGroup container, CharSequence title, CharSequence message) {
        RelativeLayout root_dialog_view = (RelativeLayout)DialogLayoutInflater.from(context).inflate(R.layout.dialog_root_layout, container, false);
        this.backgroundView = (ImageView)root_dialog_view.findViewById(R.id.ivBackground);
        this.titleLayout = (RelativeLayout)root_dialog_view.findViewById(R.id.rlTitle);
        Drawable toolbarBackground = this.getToolbarBackground();
        int alpha = this.getToolBarBackgroundAlpha();
        // The value -3 skips the alpha change; the default 255 is written as fully opaque.
        if(toolbarBackground != null && alpha != -3) {
            toolbarBackground.setAlpha(alpha);
        }

        UtilsGraphics.setViewBackgroundDrawable(this.titleLayout, toolbarBackground);
        this.titleTextView = (TextView)root_dialog_view.findViewById(R.id.tvTitle);
        // The title text takes the text colour of the default button drawable, so it matches the
        // primary buttons.
        this.titleTextView.setTextColor(this.getDefaultButtonExDrawable().getTextColor());
        this.titleTextView.setAlpha(255.0F);
        // On API 21 and above, the background tint of the title view is removed, leaving its
        // background untinted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.titleTextView.setBackgroundTintList(null);
            this.titleTextView.setBackgroundTintMode(PorterDuff.Mode.CLEAR);
        }

        this.setTitleView(title, false);
        this.titleIconView = (ImageView)root_dialog_view.findViewById(R.id.ivTitle);
        this.messageView = (TextView)root_dialog_view.findViewById(R.id.tvMessage);
        this.messageView.setText(message);
        this.contentRootLayout = (RelativeLayout)root_dialog_view.findViewById(R.id.rlRootContent);
        this.contentLayout = (RelativeLayout)root_dialog_view.findViewById(R.id.rlContent);
        this.buttonPanel = (LinearLayout)root_dialog_view.findViewById(R.id.btnPanel);
        // The spacer, if the panel contains one, gets the static spacerHeight in pixels.
        View btnPanelSpacerView = this.buttonPanel.findViewById(R.id.btnPanelSpacer);
        if(btnPanelSpacerView != null) {
            btnPanelSpacerView.getLayoutParams().height = spacerHeight;
        }

        return root_dialog_view;
    }

    // Runs through the base show when no token is set; the token path in createWithBinder does not
    // pass through here. Order matters: the root must exist before it becomes the content, and
    // message and label visibility are judged on their final texts. The button panel is swapped
    // before an adapter view is attached, because a list reads panelBeforeContent to choose header
    // or footer. The show callbacks are posted last.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup rootDialogView = this.getRootDialogView();
        this.setContentView(rootDialogView);
        this.ensureMessageView();
        this.ensurePromptViewLabel();
        boolean isPanelBeforeContent = this.isButtonPanelBeforeContent();
        this.swapContentWithButtonPanelIfNeed(isPanelBeforeContent);
        this.ensureBackGround();
        this.ensureAdapterView();
        this.dispatchPrivateOnShow();
    }

    // Three paths. With a token, the dialog builds and shows its own window; without one, it calls
    // the base show either directly or, when delayedShow is set, one second later. A
    // BadTokenException is logged and swallowed on every path, leaving dismissed unchanged.
    @Override
    public void show() {
        ViewGroup rootDialogView = this.getRootDialogView();
        IBinder binder = this.peekBinder();
        if(binder != null) {
            try {
                this.createWithBinder(binder, rootDialogView);
                this.dismissed = false;
            } catch (WindowManager.BadTokenException bte) {
                getLogger().error("Doialog not show as:", bte.getMessage());
            }
        } else if(this.delayedShow) {
            rootDialogView.postDelayed(this.showRunnable(), 1000L);
        } else {
            this.showRunnable().run();
        }

    }

    private Runnable showRunnable() {
        return new Runnable() {
            public void run() {
                try {
                    // ExtendedDialog.super.show reaches the platform show and bypasses this
                    // class's override, so the token check is not repeated.
                    ExtendedDialog.super.show();
                    ExtendedDialog.this.dismissed = false;
                } catch (WindowManager.BadTokenException bte) {
                    ExtendedDialog.getLogger().error("Doialog not show as:", bte.getMessage());
                }

            }
        };
    }

    @Unused
    private boolean isTokenNotRemoved(IBinder token) {
        if(token != null) {
            token.getClass().getInterfaces();
        }

        try {
            String interfaceDescriptor = token.getInterfaceDescriptor();
            Class<?> aClass = Class.forName(interfaceDescriptor);
            Field[] declaredFields = aClass.getDeclaredFields();
            for(Field field : declaredFields) {
                String name = field.getName();
                System.out.print(name);
            }

            ClassLoader classLoader = Class.forName(interfaceDescriptor).getClassLoader();
            Class[] interfacesClasses = new Class[0];
            InvocationHandler invoHandler = new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    Object invoke = method.invoke(proxy, args);
                    return invoke;
                }
            };
            Proxy.newProxyInstance(classLoader, interfacesClasses, invoHandler);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return true;
    }

    // Builds the window only once, as tracked by the platform's private mCreated flag. The window
    // is a BasePhoneWindow with this dialog as callback, bound to the window manager and the given
    // token, installed in place of Dialog's own window, with the root view as content. Later calls
    // only show it: a dialog already showing just has its decor made visible, and otherwise the
    // decor is added to the window manager as a wrap-content application window.
    private void createWithBinder(IBinder binder, ViewGroup parentViewGroup) {
        if(!this.isCreated()) {
            Context context = this.getContext();
            BasePhoneWindow window = new BasePhoneWindow(context);
            window.setCallback(this);
            final WindowManager windowManager = this.getWindowManager();
            window.setWindowManager(windowManager, binder, "Test");
            this.setWindow(window);
            this.setContentView(parentViewGroup);
            this.setCreated(true);
        }

        Window window = this.getWindow();
        if(window != null) {
            View decorView = window.getDecorView();
            if(this.isShowing()) {
                if(decorView != null) {
                    decorView.setVisibility(View.VISIBLE);
                }
            } else {
                // Resets canceled and runs onStart before adding the view, as a fresh show would.
                this.setCanceled(false);
                this.onStart();
                decorView = window.getDecorView();
                WindowManager windowManager = window.getWindowManager();
                // FLAG_NOT_FOCUSABLE keeps the window from taking input focus, so key events and
                // the soft keyboard go to the window behind it.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                params.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
                if(windowManager != null) {
                    windowManager.addView(decorView, params);
                }

                // Setting the private mShowing flag lets isShowing report true, and the next call
                // then takes the visible-decor branch.
                this.setShowing(true);
            }
        }

    }

    // Posts to the decor view, so the listeners run on a later pass of the main thread rather than
    // inside onCreate; it needs the window, which exists by the time onCreate runs.
    private void dispatchPrivateOnShow() {
        this.getWindow().getDecorView().post(new Runnable() {
            public void run() {
                ExtendedDialog.this.protectedOnShow();
            }
        });
    }

    // Runs after onCreate has finished; an override that skips the super call also skips the
    // button listeners.
    protected void protectedOnShow() {
        this.adjustDecor();

        for(IOnShowListener isl : showListeners) {
            isl.isShowing();
        }

    }

    // Unlike the base method, this puts the view straight into the window's decor view after
    // removing every existing child there, using wrap-content frame params; if the decor is not a
    // ViewGroup, nothing is added. Calling getDecor makes the window create its decor if it has
    // none.
    @Override
    public void setContentView(View view) {
        View decorView = this.getDecor();
        if(decorView != null && ViewGroup.class.isAssignableFrom(decorView.getClass())) {
            ((ViewGroup)decorView).removeAllViews();
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            ((ViewGroup)decorView).addView(view);
        }

    }

    private void removeDecorShit() {
    }

    private void adjustDecor() {
        this.getDecor();
    }

    // These wrap reflective access to the platform Dialog's private booleans through
    // UtilsReflections; createWithBinder uses them where it replaces the base show.
    private void setShowing(boolean showing) {
        UtilsReflections.setBool(this, "mShowing", showing);
    }

    private void setCanceled(boolean canceled) {
        UtilsReflections.setBool(this, "mCanceled", canceled);
    }

    public void setCreated(boolean created) {
        UtilsReflections.setBool(this, "mCreated", created);
    }

    public boolean isCreated() {
        return UtilsReflections.getBool(this, "mCreated");
    }

    // Losing the window dismisses the dialog, and the dismissed flag turns the dismiss that
    // follows a normal close into a no-op.
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.dismiss();
    }

    // An IllegalArgumentException from the base dismiss, which the window manager raises when the
    // view is no longer attached, is ignored, and the dialog is marked dismissed either way.
    @Override
    public void dismiss() {
        if(!this.dismissed) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
            }

            this.dismissed = true;
        }

    }

    // Swaps the title icon for the progressBar view next to it: true hides the icon and shows the
    // bar, false does the reverse. The bar is looked up in the icon's parent.
    public void setProgressInd(boolean show) {
        this.getRootDialogView();
        ImageView titleIv = this.getTitleIv();
        if(titleIv != null) {
            titleIv.setVisibility(show?View.GONE:View.VISIBLE);
            ViewGroup parent = (ViewGroup)titleIv.getParent();
            View pb = parent.findViewById(R.id.progressBar);
            if(pb != null) {
                pb.setVisibility(show?View.VISIBLE:View.GONE);
            }
        }

    }

    // Null only while the dialog has no window; otherwise getDecorView creates the decor on first
    // use.
    private View getDecor() {
        View content = null;
        Window window = this.getWindow();
        if(window != null) {
            content = window.getDecorView();
        }

        return content;
    }

    private FrameLayout getFrameAndroidView() {
        View decor = this.getDecor();
        return decor != null?(FrameLayout)this.getDecor().findViewById(android.R.id.custom):null;
    }

    private View getContentAndroidView() {
        View decor = this.getDecor();
        return decor != null?decor.findViewById(android.R.id.content):null;
    }

    // Finds any view in the decor by id, or returns null when there is no window.
    public View getPanel(int panelId) {
        View decor = this.getDecor();
        return decor != null?decor.findViewById(panelId):null;
    }

    private void removePanels(int[] panels) {
        for(int panel : panels) {
            View v = this.getPanel(panel);
            if(v != null) {
                ViewGroup parent = (ViewGroup)v.getParent();
                parent.removeView(v);
            }
        }

    }

    // Reads the cached root without inflating it; used where work must wait for the layout, as in
    // ensureBackGround.
    @Nullable
    private View peekRootDialogView() {
        return this.rootDialogView;
    }

    // Every getter of a cached child view goes through here, so the first access anywhere builds
    // the layout with titleText and messageText as they are at that moment. The decor view is
    // passed only as the parent for layout parameters; the root is not attached to it here.
    @NonNull
    protected ViewGroup getRootDialogView() {
        if(this.peekRootDialogView() == null) {
            this.rootDialogView = this.inflateContentView(this.getContext(), (ViewGroup)this.getDecor(), this.titleText, this.messageText);
        }

        return this.rootDialogView;
    }

    @NonNull
    public RelativeLayout getContentRootLayout() {
        this.getRootDialogView();
        return this.contentRootLayout;
    }

    @NonNull
    public RelativeLayout getContentLayout() {
        this.getRootDialogView();
        return this.contentLayout;
    }

    private ExtendedDialog addToContentLayout(View view) {
        RelativeLayout contentLayout = this.getContentLayout();
        if(contentLayout != null) {
            contentLayout.addView(view);
        }

        return this;
    }

    // With false and no layout yet, this returns null despite the annotation, and setTitleView
    // checks for that.
    @NonNull
    private TextView getTitleView(boolean inflateIfRequested) {
        if(inflateIfRequested) {
            this.getRootDialogView();
        }

        return this.titleTextView;
    }

    @NonNull
    private TextView getMessageView() {
        this.getRootDialogView();
        return this.messageView;
    }

    @NonNull
    public ImageView getTitleIv() {
        this.getRootDialogView();
        return this.titleIconView;
    }

    // Hides a null or empty message and shows any other; for example, text "" gives GONE.
    private void ensureMessageView() {
        if(this.messageView != null) {
            this.messageView.setVisibility(this.messageView.getText() != null && this.messageView.getText().length() != 0?View.VISIBLE:View.GONE);
        }

    }

    @NonNull
    private LinearLayout getButtonPanel() {
        this.getRootDialogView();
        return this.buttonPanel;
    }

    // Stores the preference and applies it at once; onCreate applies the stored value again.
    public void reorderButtonPanelRow(boolean buttonPanelBeforeContent) {
        this.panelBeforeContent = buttonPanelBeforeContent;
        this.swapContentWithButtonPanelIfNeed(this.panelBeforeContent);
    }

    public boolean isButtonPanelBeforeContent() {
        return this.panelBeforeContent;
    }

    private boolean isRootContentListView() {
        RelativeLayout rootContentLayout = this.getContentRootLayout();
        return rootContentLayout != null?ListView.class.isAssignableFrom(rootContentLayout.getClass()):false;
    }

    // The list path moves the content layout's tagged header or footer; the other path changes the
    // RelativeLayout BELOW rules of the panel and the content.
    private void swapContentWithButtonPanelIfNeed(boolean buttonPanelBeforeContent) {
        if(this.isRootContentListView()) {
            this.swapInListViewFooterHeader(this.getAdapterView(), this.getContentLayout(), true);
        } else {
            LinearLayout buttonPanel = this.getButtonPanel();
            View contentLayout = this.getContentLayout();
            this.swapViewBelow(buttonPanel, contentLayout, buttonPanelBeforeContent);
        }

    }

    // The panel gets a 20 px left margin, and -1 leaves the content's margin as it is.
    private void swapViewBelow(View v, View vBellow, boolean isFirst) {
        this.swapViewBelowSetMargin(v, 20, vBellow, -1, isFirst);
    }

    // The tag that identifies the content root once it is a list header or footer; for example,
    // class ExtendedDialog and id 42 give "ExtendedDialog:header:42".
    private String genHeaderNameForViewId(int viewId) {
        return this.getClass().getSimpleName() + ":header:" + viewId;
    }

    // Moves the view tagged for vBellow between the list's header and footer; does nothing unless
    // v is a ListView.
    private void swapInListViewFooterHeader(AdapterView v, View vBellow, boolean vIsHeader) {
        if(v != null && ListView.class.isAssignableFrom(v.getClass())) {
            ListView listView = (ListView)v;
            String headerName = this.genHeaderNameForViewId(vBellow.getId());
            View lvHeaderFooter = listView.findViewWithTag(headerName);
            if(!vIsHeader) {
                listView.removeHeaderView(lvHeaderFooter);
                listView.addFooterView(lvHeaderFooter);
            } else {
                listView.removeFooterView(lvHeaderFooter);
                listView.addHeaderView(lvHeaderFooter);
            }
        }

    }

    // Swaps two siblings in a RelativeLayout column. It acts only when isFirst is true and v
    // currently sits BELOW vBellow: v takes over vBellow's BELOW anchor, and vBellow is placed
    // BELOW v. For example, with content BELOW title and panel BELOW content, the result is panel
    // BELOW title and content BELOW panel. With isFirst false nothing changes, and a margin below
    // 0 is left alone.
    private void swapViewBelowSetMargin(View v, int vMargin, View vBellow, int vBellowMargin, boolean isFirst) {
        if(v != null && vBellow != null) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            if(layoutParams != null && RelativeLayout.LayoutParams.class.isAssignableFrom(layoutParams.getClass())) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layoutParams;
                int[] rules = lp.getRules();
                int layoutBellowId = rules[RelativeLayout.BELOW];
                if(layoutBellowId == vBellow.getId() && isFirst) {
                    layoutParams = vBellow.getLayoutParams();
                    if(layoutParams != null && RelativeLayout.LayoutParams.class.isAssignableFrom(layoutParams.getClass())) {
                        RelativeLayout.LayoutParams lpBellow = (RelativeLayout.LayoutParams)layoutParams;
                        int[] bellowRules = lpBellow.getRules();
                        int layoutBeforeId = bellowRules[RelativeLayout.BELOW];
                        lp.addRule(RelativeLayout.BELOW, layoutBeforeId);
                        if(vMargin > -1) {
                            lp.leftMargin = vMargin;
                        }

                        lpBellow.addRule(RelativeLayout.BELOW, v.getId());
                        if(vBellowMargin > -1) {
                            lpBellow.leftMargin = vBellowMargin;
                        }
                    }
                }
            }
        }

    }

    // The caller gives either a role constant or a concrete button, and WHICH_NONE fills the
    // other.
    private void setButtonInternal(int whichButton, CharSequence buttonName, final DialogInterface.OnClickListener listener, final View.OnClickListener viewOnClick) {
        this.setButtonInternal(null, whichButton, buttonName, listener, viewOnClick);
    }

    private void setButtonInternal(ThinButton button, CharSequence buttonName, final DialogInterface.OnClickListener listener, final View.OnClickListener viewOnClick) {
        this.setButtonInternal(button, WHICH_NONE, buttonName, listener, viewOnClick);
    }

    // Role and view are resolved from each other: a given button's role comes from its id, and a
    // role's button from getButton. A button whose id is not one of the six roles is still
    // registered as a show listener, but it is not styled, labelled or wired.
    private void setButtonInternal(ThinButton button, int whichButton, CharSequence buttonName, final DialogInterface.OnClickListener listener, final View.OnClickListener viewOnClick) {
        int bt = whichButton != WHICH_NONE?whichButton:this.getWhichOfButton(button);
        ThinButton btn = button != null?button:this.getButton(bt);
        if(btn != null && IOnShowListener.class.isAssignableFrom(btn.getClass())) {
            this.showListeners.add((IOnShowListener)btn);
        }

        if(btn != null && bt != WHICH_NONE) {
            int textColor;
            Drawable drawable;
            // Styling by role. The neutral button gets a colour drawable in orangeColor with the
            // default text colour. Negative and cancel get a copy of the caution drawable tinted
            // with cautionColor, plus the caution text colour. Positive, confirm, add and any
            // other role get a copy of the default button drawable.
            switch(bt) {
                case DialogInterface.BUTTON_NEUTRAL:
                    drawable = ExtDrawable.getOrNewColorDrawable(null, this.orangeColor);
                    textColor = this.getDefaultButtonExDrawable().getTextColor();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    drawable = this.getCautionButtonExDrawable().copy(this.getContext(), this.cautionColor);
                    textColor = this.getCautionButtonExDrawable().getTextColor();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    drawable = this.getDefaultButtonExDrawable().copy(this.getContext());
                    textColor = this.getDefaultButtonExDrawable().getTextColor();
                    break;
                case BUTTON_CONFIRM:
                    drawable = this.getDefaultButtonExDrawable().copy(this.getContext());
                    textColor = this.getDefaultButtonExDrawable().getTextColor();
                    break;
                // A cancel button turns off back-key and outside-touch cancelling, which leaves
                // the button itself to cancel the dialog.
                case BUTTON_CANCEL:
                    this.setCancelable(false);
                    this.setCanceledOnTouchOutside(false);
                    drawable = this.getCautionButtonExDrawable().copy(this.getContext(), this.cautionColor);
                    textColor = this.getCautionButtonExDrawable().getTextColor();
                    break;
                case BUTTON_ADD:
                    drawable = this.getDefaultButtonExDrawable().copy(this.getContext());
                    textColor = this.getDefaultButtonExDrawable().getTextColor();
                    break;
                default:
                    drawable = this.getDefaultButtonExDrawable().copy(this.getContext());
                    textColor = this.getDefaultButtonExDrawable().getTextColor();
            }

            btn.setBackground(drawable);
            btn.setTextColor(textColor);
            btn.setText(buttonName);
            btn.setVisibility(View.VISIBLE);
            btn.disallowWrap();
            // Without a view listener, the click forwards to the DialogInterface listener with the
            // resolved role. A null listener makes the click do nothing, and the dialog is not
            // dismissed automatically either way.
            if(viewOnClick == null) {
                final int which = bt;
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if(listener != null) {
                            listener.onClick(ExtendedDialog.this, which);
                        }

                    }
                });
            } else {
                btn.setOnClickListener(viewOnClick);
            }

            // Unhides the panel and the view just left of the button; a button at index 2 also
            // shows child 1, while one at index 0 shows no sibling.
            ViewParent bpView = btn.getParent();
            if(bpView != null && ViewGroup.class.isAssignableFrom(bpView.getClass())) {
                ViewGroup bp = (ViewGroup)bpView;
                bp.setVisibility(View.VISIBLE);
                int isOnBp = bp.indexOfChild(btn);
                if(isOnBp > 0) {
                    View leftSibling = bp.getChildAt(isOnBp - 1);
                    if(leftSibling != null) {
                        leftSibling.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    public void setButton(int whichButton, CharSequence buttonName, DialogInterface.OnClickListener listener) {
        this.setButtonInternal(whichButton, buttonName, listener, (View.OnClickListener)null);
    }

    public void setButton(int whichButton, int buttonNameId, DialogInterface.OnClickListener listener) {
        String btnName = this.getResources().getString(buttonNameId);
        this.setButtonInternal(whichButton, btnName, listener, (View.OnClickListener)null);
    }

    public void setButton(ThinButton button, CharSequence buttonName, DialogInterface.OnClickListener listener) {
        this.setButtonInternal(button, buttonName, listener, (View.OnClickListener)null);
    }

    public void setButton(int whichButton, CharSequence buttonName, View.OnClickListener viewOnClick) {
        this.setButtonInternal(whichButton, buttonName, (DialogInterface.OnClickListener)null, viewOnClick);
    }

    public void setButton(int whichButton, @android.support.annotation.IdRes int buttonNameId, View.OnClickListener viewOnClick) {
        String btnName = this.getResources().getString(buttonNameId);
        this.setButtonInternal(whichButton, btnName, (DialogInterface.OnClickListener)null, viewOnClick);
    }

    public ExtendedDialog setDismissButton(@StringRes int buttonName) {
        String dissmString = this.getResources().getString(buttonName);
        return this.setDismissButton(dissmString);
    }

    // Uses the negative slot with caution styling; the click dismisses directly, so no cancel
    // listener fires.
    public ExtendedDialog setDismissButton(CharSequence buttonName) {
        this.setButton(DialogInterface.BUTTON_NEGATIVE, buttonName, new View.OnClickListener() {
            public void onClick(View v) {
                ExtendedDialog.this.dismiss();
            }
        });
        return this;
    }

    public ExtendedDialog setCancelButton(@StringRes int buttonName, OnCancelListener cancelListener) {
        String dissmString = this.getResources().getString(buttonName);
        return this.setCancelButton(dissmString, cancelListener);
    }

    public ExtendedDialog setCancelButton(@StringRes int buttonName) {
        String dissmString = this.getResources().getString(buttonName);
        return this.setCancelButton(dissmString);
    }

    public ExtendedDialog setCancelButton(CharSequence buttonName) {
        this.setCancelButton(buttonName, (OnCancelListener)null);
        return this;
    }

    // A null listener keeps any cancel listener set before. The button goes in the BUTTON_CANCEL
    // slot, which also turns off back-key and outside-touch cancelling, and its click calls cancel
    // so the cancel listener runs.
    public ExtendedDialog setCancelButton(CharSequence buttonName, OnCancelListener cancelListener) {
        if(cancelListener != null) {
            this.setOnCancelListener(cancelListener);
        }

        this.setButton(BUTTON_CANCEL, buttonName, new View.OnClickListener() {
            public void onClick(View view) {
                ExtendedDialog.this.cancel();
            }
        });
        return this;
    }

    // Only hides the button; the panel and the sibling views made visible by setButtonInternal
    // stay as they are.
    public void removeButton(int whichButton) {
        ThinButton btn = this.getButton(whichButton);
        if(btn != null) {
            btn.setVisibility(View.GONE);
        }

    }

    // Maps a role to its view in the button panel: negative to bt3, positive to bt2, the three
    // extra roles to their named buttons, and neutral or any unknown value to bt1. For example,
    // BUTTON_POSITIVE gives bt2.
    public ThinButton getButton(int whichButton) {
        ThinButton btn = null;
        LinearLayout buttonPanel = this.getButtonPanel();
        if(buttonPanel != null) {
            switch(whichButton) {
                case DialogInterface.BUTTON_NEGATIVE:
                    btn = (ThinButton)buttonPanel.findViewById(R.id.bt3);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    btn = (ThinButton)buttonPanel.findViewById(R.id.bt2);
                    break;
                case BUTTON_CONFIRM:
                    btn = (ThinButton)buttonPanel.findViewById(R.id.btnConfirm);
                    break;
                case BUTTON_CANCEL:
                    btn = (ThinButton)buttonPanel.findViewById(R.id.btnCancel);
                    break;
                case BUTTON_ADD:
                    btn = (ThinButton)buttonPanel.findViewById(R.id.btnAdd);
                    break;
                default:
                    btn = (ThinButton)buttonPanel.findViewById(R.id.bt1);
            }
        }

        return btn;
    }

    // The inverse of getButton for the six ids; a null button or any other id gives WHICH_NONE.
    // bt1 maps back only to neutral, so an unknown role passed to getButton comes back as neutral.
    public int getWhichOfButton(ThinButton button) {
        int id = button != null?button.getId():-99;
        return id == R.id.bt1?DialogInterface.BUTTON_NEUTRAL:(id == R.id.bt2?DialogInterface.BUTTON_POSITIVE:(id == R.id.bt3?DialogInterface.BUTTON_NEGATIVE:(id == R.id.btnAdd?BUTTON_ADD:(id == R.id.btnConfirm?BUTTON_CONFIRM:(id == R.id.btnCancel?BUTTON_CANCEL:WHICH_NONE)))));
    }

    public ThinButton getAdapterActionButton() {
        return this.adapterActionButton;
    }

    // Caches the button for the role at call time, inflating the layout here if it was not
    // inflated yet.
    public void setAdapterActionButton(int whichButton) {
        this.adapterActionButton = this.getButton(whichButton);
    }

    // False without an adapter view; otherwise true once the item count reaches the limit, for
    // example 3 items with a limit of 3.
    public boolean isReachedLimit() {
        return this.adapterView != null && this.adapterView.getCount() >= this.listLimit;
    }

    public ExtendedDialog addPromptView(IOnInput onInput, CharSequence confirmButton, CharSequence cancelButton) {
        this.addPromptView(onInput, confirmButton, cancelButton, null);
        return this;
    }

    public ExtendedDialog addPromptView(IOnInput onInput, CharSequence confirmButton) {
        this.addPromptView(onInput, confirmButton, null, null);
        return this;
    }

    // Sets up text input. The prompt view is created on the first call only, while its input and
    // label views are looked up again each time. Each non-null button text sets that role's button
    // with the IOnInput behaviour.
    public ExtendedDialog addPromptView(IOnInput onInput, CharSequence confirmButton, CharSequence cancelButton, CharSequence addButton) {
        this.inputListener = onInput;
        this.promptView = this.ensurePromptView();
        this.promptInputView = (EditText)this.promptView.findViewById(R.id.userInput);
        this.promptLabelView = (TextView)this.promptView.findViewById(R.id.etInputLabel);
        if(confirmButton != null) {
            this.setAsPromptBtn(BUTTON_CONFIRM, confirmButton.toString());
        }

        if(cancelButton != null) {
            this.setAsPromptBtn(BUTTON_CANCEL, cancelButton.toString());
        }

        if(addButton != null) {
            this.setAsPromptBtn(BUTTON_ADD, addButton.toString());
        }

        // Replaces any earlier dismiss listener; a later setOnDismissListener or
        // setDismissOwnListener removes this report to the input listener.
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                ExtendedDialog.this.inputListener.onDismiss(ExtendedDialog.this);
            }
        });
        return this;
    }

    // Builds the click handler for a prompt role. Roles other than confirm, cancel and add get
    // null, which leaves the button's click doing nothing. Each handler reads inputListener at
    // click time, so addPromptView must have set it.
    private View.OnClickListener getIOnInputListenerFor(int whichButton) {
        View.OnClickListener listener = null;
        switch(whichButton) {
            case BUTTON_CONFIRM:
                listener = new View.OnClickListener() {
                    public void onClick(View v) {
                        // Confirm hands the current text to onInputGathered. On true it reports
                        // onDismiss and closes, and the dismiss listener from addPromptView then
                        // reports onDismiss once more. On false the dialog stays open, for example
                        // to reject input.
                        if(ExtendedDialog.this.inputListener.onInputGathered(ExtendedDialog.this, ExtendedDialog.this.promptInputView.getText().toString())) {
                            ExtendedDialog.this.inputListener.onDismiss(ExtendedDialog.this);
                            ExtendedDialog.this.dismiss();
                        }

                    }
                };
                break;
            case BUTTON_CANCEL:
                listener = new View.OnClickListener() {
                    public void onClick(View v) {
                        // Cancel reports onCancel before calling cancel, which dismisses and so
                        // also reaches the dismiss listener.
                        ExtendedDialog.this.inputListener.onCancel(ExtendedDialog.this);
                        ExtendedDialog.this.cancel();
                    }
                };
                break;
            case BUTTON_ADD:
                listener = new View.OnClickListener() {
                    public void onClick(View v) {
                        if(ExtendedDialog.this.inputListener.onAdd(ExtendedDialog.this)) {
                            ExtendedDialog.this.inputListener.onDismiss(ExtendedDialog.this);
                            ExtendedDialog.this.dismiss();
                        }

                    }
                };
        }

        return listener;
    }

    public void setAsPromptBtn(int whichToSwap, String btnText) {
        this.setAsPromptBtn(whichToSwap, whichToSwap, btnText);
    }

    // The behaviour comes from whichToSwap, and the slot and styling from toWhichSwapFor; for
    // example (BUTTON_CONFIRM, BUTTON_POSITIVE) puts confirm handling on bt2 with positive
    // styling.
    public void setAsPromptBtn(int whichToSwap, int toWhichSwapFor, String btnText) {
        View.OnClickListener onInputListener = this.getIOnInputListenerFor(whichToSwap);
        this.setButtonInternal(toWhichSwapFor, btnText, (DialogInterface.OnClickListener)null, onInputListener);
    }

    // Inflates the prompt once, below the message view when that view has an id, adds it to the
    // content root, and moves the button panel BELOW the prompt with promptMargin above it.
    private View ensurePromptView() {
        View view = this.peekPromptView();
        if(view == null) {
            ViewGroup contentRootLayout = this.getContentRootLayout();
            TextView messageView = this.getMessageView();
            int messageViewId = messageView != null?messageView.getId():View.NO_ID;
            view = this.inflatePromptView(contentRootLayout, messageViewId);
            contentRootLayout.addView(view);
            LinearLayout bp = this.getButtonPanel();
            if(bp != null && view != null) {
                ViewGroup.LayoutParams layoutParams = bp.getLayoutParams();
                if(layoutParams != null && RelativeLayout.LayoutParams.class.isAssignableFrom(layoutParams.getClass())) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)layoutParams;
                    param.addRule(RelativeLayout.BELOW, view.getId());
                    param.topMargin = promptMargin;
                }
            }
        }

        return view;
    }

    // The fixed promptViewId lets other layout rules refer to the prompt; with no anchor, the
    // prompt gets neither the BELOW rule nor the top margin.
    private View inflatePromptView(ViewGroup parent, int bellow) {
        View view = this.getLayoutInflater().inflate(R.layout.prompt_layout, parent, false);
        view.setId(promptViewId);
        RelativeLayout.LayoutParams lpC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(bellow != View.NO_ID) {
            lpC.topMargin = promptTopMargin;
            lpC.addRule(RelativeLayout.BELOW, bellow);
        }

        view.setLayoutParams(lpC);
        return view;
    }

    @Nullable
    private View peekPromptView() {
        return this.promptView;
    }

    @Nullable
    private View getPromptView() {
        return this.promptView;
    }

    @Nullable
    public EditText getPromptInputView() {
        return this.promptInputView;
    }

    @Nullable
    public TextView getPromptLabelView() {
        return this.promptLabelView;
    }

    // Hides the label when its text is empty and shows it otherwise; this runs from onCreate, so a
    // label set later is not checked again.
    public void ensurePromptViewLabel() {
        if(this.promptView != null) {
            CharSequence inputLabel = this.promptLabelView.getText();
            if(inputLabel != null && inputLabel.toString().length() == 0) {
                this.promptLabelView.setVisibility(View.GONE);
            } else {
                this.promptLabelView.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setListLimit(int limit) {
        this.listLimit = limit;
    }

    // Replaces the adapter view: the old one is removed from the content layout first, then the
    // new one is attached at once, inflating the layout if needed. The later call in onCreate then
    // finds it already attached.
    public <A extends AdapterView> void addAdapterView(A absListView) {
        this.ensureAdapterViewDetached();
        this.adapterView = absListView;
        this.ensureAdapterView();
    }

    // Removal looks only in the content layout, and the attached flag is cleared whenever there
    // was an old view.
    private void ensureAdapterViewDetached() {
        AdapterView oldAdapterPanelView = this.getAdapterView();
        if(oldAdapterPanelView != null) {
            RelativeLayout contentLayout = this.getContentLayout();
            if(contentLayout != null) {
                contentLayout.removeView(oldAdapterPanelView);
            }

            this.adapterViewAttached = false;
        }

    }

    public <A extends AdapterView> A addAdapterViewForClass(Class<A> absViewClazz) {
        A absListVIew = this.instantiateAbsListVIew(absViewClazz);
        this.addAdapterView(absListVIew);
        return absListVIew;
    }

    // Builds the view with UtilsReflections, supplying this dialog's context for a Context
    // parameter; any failure is logged and turned into an IllegalStateException.
    private <A extends AdapterView> A instantiateAbsListVIew(Class<A> absViewClazz) throws IllegalStateException {
        Map<Class, Object> args = new HashMap<>();
        args.put(Context.class, this.getContext());

        try {
            A instance = UtilsReflections.instantiateDefPos(absViewClazz, args);
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "Cant instantiate AdapterView for given class type:" + absViewClazz;
            getLogger().error(msg);
            throw new IllegalStateException(msg);
        }
    }

    @Nullable
    public <A extends AdapterView> A getAdapterViewForClass(Class<A> absViewClazz) {
        return this.getAdapterViewForClass(true, absViewClazz);
    }

    // Returns the existing adapter view cast to the requested type without checking its class, so
    // an existing view of another class surfaces as a ClassCastException where the result is used.
    // With autoCreate false and no view, it returns null.
    @Nullable
    public <A extends AdapterView> A getAdapterViewForClass(boolean autoCreate, Class<A> absViewClazz) {
        AdapterView adapterView = this.getAdapterView();
        if(autoCreate && adapterView == null) {
            adapterView = this.addAdapterViewForClass(absViewClazz);
        }

        return (A) adapterView;
    }

    // Null unless the current adapter view is a ListView.
    @Nullable
    public ListView getListView() {
        return this.getAdapterView() != null && ListView.class.isAssignableFrom(ListView.class) && ListView.class.isAssignableFrom(this.getAdapterView().getClass())?(ListView)this.getAdapterView():null;
    }

    @Nullable
    public <A extends AdapterView> A getAdapterView() {
        return (A) this.adapterView;
    }

    // Attaches the current adapter view once. For a ListView whose content root sits in a
    // ScrollView with RelativeLayout params, the scroll view is emptied and removed, and the list
    // takes its place below the same anchor with contentMargin on every side. Whenever the content
    // root has a parent group, it then becomes the list's header, or its footer when the panel is
    // not before the content. Any other adapter view is added to the content layout, and a prompt
    // view, if present, is placed BELOW it.
    public <A extends AdapterView> void ensureAdapterView() {
        AdapterView adapterView = this.getAdapterView();
        if(adapterView != null && !this.adapterViewAttached) {
            if(adapterView.getId() == View.NO_ID) {
                adapterView.setId(DEFAULT_ADAPTER_VIEW_ID);
            }

            ViewGroup.LayoutParams lpListView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(ListView.class.isAssignableFrom(ListView.class) && ListView.class.isAssignableFrom(adapterView.getClass())) {
                ListView listView = (ListView)adapterView;
                RelativeLayout contentRootLayout = this.getContentRootLayout();
                if(contentRootLayout != null) {
                    ViewParent rootContentLayoutParent = contentRootLayout.getParent();
                    if(rootContentLayoutParent != null && ViewGroup.class.isAssignableFrom(rootContentLayoutParent.getClass())) {
                        if(ScrollView.class.isAssignableFrom(rootContentLayoutParent.getClass())) {
                            ScrollView scrollView = (ScrollView)rootContentLayoutParent;
                            ViewGroup.LayoutParams lpScrollView = scrollView.getLayoutParams();
                            if(lpScrollView != null && RelativeLayout.LayoutParams.class.isAssignableFrom(lpScrollView.getClass())) {
                                RelativeLayout.LayoutParams lpScrollViewRl = (RelativeLayout.LayoutParams)lpScrollView;
                                int[] rules = lpScrollViewRl.getRules();
                                int rootBellowId = rules[RelativeLayout.BELOW];
                                // Emptying the scroll view frees the content root so it can become
                                // a list header or footer.
                                scrollView.removeAllViews();
                                ViewParent scrollViewParent = scrollView.getParent();
                                if(scrollViewParent != null && ViewGroup.class.isAssignableFrom(scrollViewParent.getClass())) {
                                    ViewGroup parentViewGroup = (ViewGroup)scrollViewParent;
                                    try {
                                        // If Generator throws, the plain match-parent by
                                        // wrap-content params made above are used instead, without
                                        // the margins.
                                        lpListView = (new Generator(this.getContext())).createLayoutParamsForViewOrThrowAddBellow(parentViewGroup, rootBellowId);
                                        if(lpListView != null && RelativeLayout.LayoutParams.class.isAssignableFrom(lpListView.getClass())) {
                                            ((RelativeLayout.LayoutParams)lpListView).setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
                                        }
                                    } catch (InstantiationException e) {
                                        e.printStackTrace();
                                    }

                                    parentViewGroup.removeView(scrollView);
                                    adapterView.setLayoutParams(lpListView);
                                    parentViewGroup.addView(adapterView);
                                }
                            }
                        }

                        // Header and footer views of a list take AbsListView.LayoutParams, and the
                        // tag lets swapInListViewFooterHeader find this view again.
                        contentRootLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                        contentRootLayout.setTag(this.genHeaderNameForViewId(contentRootLayout.getId()));
                        if(this.isButtonPanelBeforeContent()) {
                            listView.addHeaderView(contentRootLayout);
                        } else {
                            listView.addFooterView(contentRootLayout);
                        }

                        // The list always requests this with true, whatever
                        // disallowInterceptOnList holds.
                        listView.requestDisallowInterceptTouchEvent(true);
                    }
                }
            } else {
                RelativeLayout contentLayout = this.getContentLayout();
                adapterView.requestDisallowInterceptTouchEvent(this.disallowInterceptOnList);
                contentLayout.addView(adapterView, lpListView);
                View promptView = this.peekPromptView();
                if(promptView != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)promptView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.BELOW, adapterView.getId());
                }
            }

            this.adapterViewAttached = true;
        }

    }

    // Applied to a list view at once; other adapter views read the stored flag only when they are
    // attached.
    public void disableDisallowInterceptOnList(boolean disable) {
        this.disallowInterceptOnList = !disable;
        ListView listView = this.getListView();
        if(listView != null) {
            listView.requestDisallowInterceptTouchEvent(!disable);
        }

    }

    @NonNull
    public ListView addNewListView() {
        return this.addAdapterViewForClass(ListView.class);
    }

    @NonNull
    public ListView addListViewIfNone() {
        ListView listView = this.getAdapterViewForClass(true, ListView.class);
        return listView;
    }

    @Nullable
    public Adapter getUnwrappedAdapterFromAdapterView() {
        AdapterView adapterView = this.getAdapterView();
        Adapter adapter = this.unwrapAdapterFromAdapterView(adapterView);
        return adapter;
    }

    // Same unwrapping plus a class check; a null class, a null adapter or an adapter of another
    // type gives null.
    @Nullable
    public <AD extends Adapter> AD getUnwrappedAdapterFromAdapterView(Class<AD> resultClass) {
        AdapterView adapterView = this.getAdapterView();
        Adapter adapter = this.unwrapAdapterFromAdapterView(adapterView);
        if(resultClass == null || adapter == null || !resultClass.isAssignableFrom(adapter.getClass())) {
            adapter = null;
        }

        return (AD) adapter;
    }

    @Nullable
    public <A extends AdapterView> Adapter unwrapAdapterFromAdapterView(A view) {
        return this.unwrapAdapterFromAdapterView(view, Adapter.class);
    }

    // Unwraps one level of WrapperListAdapter, which a ListView returns once it has headers or
    // footers, such as the content root added in ensureAdapterView. Returns null when there is no
    // view, no adapter, or an adapter that is not of the requested type.
    @Nullable
    public <A extends AdapterView, UA extends Adapter> UA unwrapAdapterFromAdapterView(A view, Class<UA> toUnwrap) {
        if(view != null) {
            Adapter adapter = view != null?view.getAdapter():null;
            if(adapter != null) {
                if(WrapperListAdapter.class.isAssignableFrom(adapter.getClass())) {
                    adapter = ((WrapperListAdapter)adapter).getWrappedAdapter();
                }

                if(adapter != null && toUnwrap.isAssignableFrom(adapter.getClass())) {
                    return (UA) adapter;
                }
            }
        }

        return null;
    }

    public NoDefaultSpinner addSpinner(String[] choices, String prompt) {
        return this.addSpinner(null, choices, prompt, null);
    }

    public NoDefaultSpinner addSpinner(@IdRes Integer[] choicesRes, String prompt) {
        return this.addSpinner(choicesRes, null, prompt, null);
    }

    public NoDefaultSpinner addSpinner(@IdRes Integer[] choicesRes, String prompt, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        return this.addSpinner(choicesRes, null, prompt, onItemSelectedListener);
    }

    public NoDefaultSpinner addSpinner(String[] choices, String prompt, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        return this.addSpinner(null, choices, prompt, onItemSelectedListener);
    }

    // String choices win when both arrays are given. A spinner is created if no adapter view
    // exists. An adapter view of another class gives null.
    private NoDefaultSpinner addSpinner(@IdRes Integer[] choicesRes, String[] choicesStr, String prompt, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        NoDefaultSpinner spinner = this.getAdapterView() == null || this.getAdapterView() instanceof NoDefaultSpinner ? this.getAdapterViewForClass(NoDefaultSpinner.class) : null;
        if(spinner != null) {
            // The string array is used when given, otherwise the resource ids; the item listener
            // is replaced only when one is passed.
            SpinnerItemAdapter adapter = SpinnerItemAdapter.getAdapterForBaseItemArray(this.getContext(), choicesStr == null?choicesRes:choicesStr);
            spinner.setAdapter(adapter);
            spinner.setPrompt(prompt);
            if(onItemSelectedListener != null) {
                spinner.setOnItemSelectedListener(onItemSelectedListener);
            }
        }

        return spinner;
    }

    // Returns the spinner's adapter when it is a SpinnerItemAdapter, or when it is a dynamic
    // Proxy, which is then cast to SpinnerItemsAdapter. Anything else, or no spinner, gives null.
    @Nullable
    public <T extends BaseSpinnerItem> SpinnerItemsAdapter<T> getSpinnerAdapter() {
        AdapterView adapterView = this.getAdapterView();
        if(adapterView != null && NoDefaultSpinner.class.isAssignableFrom(adapterView.getClass())) {
            Adapter adapter = adapterView.getAdapter();
            if(adapter != null && SpinnerItemAdapter.class.isAssignableFrom(adapter.getClass())) {
                SpinnerItemAdapter unwrapped = (SpinnerItemAdapter)adapter;
                return unwrapped;
            }

            if(adapter != null && Proxy.isProxyClass(adapter.getClass())) {
                SpinnerItemsAdapter proxied = (SpinnerItemsAdapter)adapter;
                return proxied;
            }
        }

        return null;
    }

    // linkyfy is a Linkify mask such as Linkify.WEB_URLS, and messageColor is a colour value, not
    // a resource id.
    public void linkyfyMessage(int linkyfy, int messageColor) {
        TextView messageView = this.getMessageView();
        if(messageView != null) {
            Linkify.addLinks(messageView, linkyfy);
            messageView.setLinkTextColor(messageColor);
        }

    }

    // Replaces any dismiss listener, including the one set by addPromptView, with one that does
    // nothing.
    public void setDismissOwnListener() {
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    // Adds an ExSwitch as the last view in the content layout, with contentMargin above it; it
    // starts checked and shows the localized on text. Each toggle calls the given callback and
    // swaps the label between the on and off texts in userLanguage. Throws InstantiationException
    // if the layout has no content view.
    public void addSwitch(int textIdOn, int textIdOff, String userLanguage, final IOnSwitchCallback onSwitchCallback) throws InstantiationException {
        this.switchCallback = onSwitchCallback;
        RelativeLayout rootLayout = this.getContentLayout();
        if(rootLayout == null) {
            throw new InstantiationException("Content layout null while adding: " + StackTraceInfo.getCurrentMethodName() + " in:  " + StackTraceInfo.getCurrentClassName());
        } else {
            Context context = rootLayout.getContext();
            final ExSwitch aSwitch = new ExSwitch(context);
            final CharSequence localizedTextOn = LocalizedText.getLocalizedText(context, textIdOn, userLanguage);
            final CharSequence localizedTextOff = LocalizedText.getLocalizedText(context, textIdOff, userLanguage);
            Generator generator = new Generator(context);
            ViewGroup.LayoutParams lp = generator.createLayoutParamsForViewOrThrowAddAsLast(rootLayout);
            if(lp != null && RelativeLayout.LayoutParams.class.isAssignableFrom(lp.getClass())) {
                RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams)lp;
                rlLp.topMargin = contentMargin;
                aSwitch.setLayoutParams(rlLp);
            } else {
                aSwitch.setLayoutParams(lp);
            }

            aSwitch.setChecked(true);
            aSwitch.setText(localizedTextOn);
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // The check reads the field, which each addSwitch call overwrites. Adding
                    // another switch with a null callback therefore stops earlier switches from
                    // calling theirs, while a non-null field lets each switch call its own
                    // captured callback.
                    if(ExtendedDialog.this.switchCallback != null) {
                        onSwitchCallback.onSwitchState(aSwitch, checked);
                    }

                    aSwitch.setText(checked?localizedTextOn:localizedTextOff);
                }
            });
            rootLayout.addView(aSwitch);
        }
    }

    // Adds an expandable list for the adapter. Sizing comes from setMinGroupSizeOrMax, with the y
    // value of getPercentToPx for 0.7 as the height. The first group is expanded, and the list is
    // wrapped in a vertical scroll view inside a holder that goes last in the content layout with
    // contentMargin above it.
    public <T, V extends View> void addExpandableView(DataExpandableViewAdapter<T, V> adapter) throws InstantiationException {
        RelativeLayout rootLayout = this.getContentLayout();
        if(rootLayout == null) {
            throw new InstantiationException("Content layout null while adding: " + StackTraceInfo.getCurrentMethodName() + " in:  " + StackTraceInfo.getCurrentClassName());
        } else {
            Context context = rootLayout.getContext();
            DataExpandableListView expandableListView = new DataExpandableListView(context);
            Generator generator = new Generator(context);
            ViewGroup.LayoutParams lp = generator.createLayoutParamsForViewOrThrowAddAsLast(rootLayout);
            if(lp != null && RelativeLayout.LayoutParams.class.isAssignableFrom(lp.getClass())) {
                RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams)lp;
                rlLp.topMargin = contentMargin;
                lp = rlLp;
            }

            expandableListView.setId(expandableViewId);
            expandableListView.setAdapter(adapter);
            expandableListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            int height = UtilsGraphicBase.getPercentToPx(context, 0.7F).y;
            expandableListView.setMinGroupSizeOrMax(rootLayout, 25, height, new int[]{1, 2, 3, 4, 5});
            int minHeight = expandableListView.getMinimumHeight();
            expandableListView.expandGroup(0);
            ScrollView scrollView = new ScrollView(context);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            scrollView.addView(expandableListView);
            scrollView.setVerticalScrollBarEnabled(true);
            scrollView.setVerticalFadingEdgeEnabled(false);
            scrollView.setFillViewport(true);
            LinearLayout expandableHolder = new LinearLayout(context);
            expandableHolder.setMinimumHeight(minHeight);
            expandableHolder.setOrientation(LinearLayout.VERTICAL);
            expandableHolder.setId(UtilsViewsBase.generateViewId());
            // The holder is fixed at the list's minimum height and full width; the scroll view
            // inside lets taller content scroll.
            lp.height = minHeight;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            expandableHolder.setLayoutParams(lp);
            expandableHolder.addView(scrollView);
            rootLayout.addView(expandableHolder);
        }
    }

    // Typed access from a DialogInterface callback: returns the dialog cast to the class, or null
    // when either argument is null or the class does not match.
    public static <D extends ExtendedDialog> D get(DialogInterface dialog, Class<D> resultDialogClass) {
        return dialog != null && resultDialogClass != null && resultDialogClass.isAssignableFrom(dialog.getClass())?(D)dialog:null;
    }

    public static ExtendedDialog get(DialogInterface dialog) {
        return get(dialog, ExtendedDialog.class);
    }

    // An inflater subclass whose clones keep its type; it passes view creation to LayoutInflater
    // unchanged.
    private class DialogLayoutInflater extends LayoutInflater {
        protected DialogLayoutInflater(Context context) {
            super(context);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new DialogLayoutInflater(newContext);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            return super.onCreateView(name, attrs);
        }

        @Override
        protected View onCreateView(View parent, String name, AttributeSet attrs) throws ClassNotFoundException {
            return super.onCreateView(parent, name, attrs);
        }
    }

    // Implemented by button views that want a call once the dialog is up; setButtonInternal
    // registers them and protectedOnShow calls isShowing.
    public interface IOnShowListener {
        void isShowing();
    }
}
