/*
 * Shows the current user's avatar from a SessionManager2 Avatar in a preference row, and refreshes
 * it on two triggers. On attaching to an activity, it listens to the preference named by its
 * dependency. If that preference's context is an AvatarPreferenceActivity, it also registers for
 * activity results. A dependency change sends the new source number to Avatar.notifySourceChanged,
 * whose callback calls notifyChanged. A result with request code 11 passes the picked image URI to
 * Avatar.setAvatarFromUri. notifyChanged sends redraws to the UI thread through the cached row
 * view or the activity. Without a session manager every avatar lookup gives null.
 */
package pl.torvavik.base.android.views.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.activities.preferences.BasePreferenceActivity;
import pl.torvavik.base.android.views.AspectRatioImageView;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.activities.sessionguardedpreference.AvatarPreferenceActivity;
import pl.torvavik.os.client.Avatar;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtendedPreferenceManager;

public class MyAvatarImageViewPreference extends Preference implements Preference.OnPreferenceChangeListener,
        ExtendedPreferenceManager.ActivityResultListener {

    /**
     * Row view cached by onCreateView; it stays null until that runs, and notifyChanged, the
     * avatar callbacks and onActivityResult read it.
     */
    private View _view;
    /**
     * Null when built through the constructors without this parameter; avatar lookups then yield
     * null until setSessionManager is called.
     */
    private SessionManager2 _sessionManager;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Lets instances inflated from XML, whose constructors pass null, receive a session manager
     * afterwards.
     */
    public void setSessionManager(SessionManager2 sessionManager) {
        _sessionManager = sessionManager;
    }

    public MyAvatarImageViewPreference(Context context, SessionManager2 sessionManager, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _sessionManager = sessionManager;
        setLayoutResource(R.layout.image_view_preference);
        init(context, attrs);
        setPersistent(false);
    }

    public MyAvatarImageViewPreference(Context context, SessionManager2 sessionManager, AttributeSet attrs) {
        this(context, sessionManager, attrs, 0);
    }

    public MyAvatarImageViewPreference(Context context, SessionManager2 sessionManager) {
        this(context, sessionManager, null, 0);
    }

    public MyAvatarImageViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, null, attrs, defStyleAttr);
    }

    public MyAvatarImageViewPreference(Context context, AttributeSet attrs) {
        this(context, null, attrs, 0);
    }

    public MyAvatarImageViewPreference(Context context) {
        this(context, null, null, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.imageViewPreference);
        ta.getResourceId(R.styleable.imageViewPreference_imageViewState, 0);
        ta.recycle();
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        onSetInitialValue(true, null);
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        String dependency = getDependency();
        // If no preference matches the dependency key, no listener is registered, so neither
        // dependency changes nor activity results reach this preference.
        Preference dependentPreferenceInHierarchy = findPreferenceInHierarchy(dependency);
        if (dependentPreferenceInHierarchy != null) {
            dependentPreferenceInHierarchy.setOnPreferenceChangeListener(this);
        }
        Context context = dependentPreferenceInHierarchy != null ? dependentPreferenceInHierarchy.getContext() : null;
        // The dependency's context, not this preference's own, decides registration;
        // isAssignableFrom also accepts subclasses of AvatarPreferenceActivity.
        if (context != null && AvatarPreferenceActivity.class.isAssignableFrom(context.getClass())) {
            AvatarPreferenceActivity activity = (AvatarPreferenceActivity) context;
            activity.getExtendedPreferenceManager().registerOnActivityResultListener(this);
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
    }

    private AspectRatioImageView getAvatarView(View rootView) {
        return rootView != null ? (AspectRatioImageView) rootView.findViewById(R.id.imageView) : null;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final AspectRatioImageView imageView = getAvatarView(view);
        // Null when there is no session manager or no avatar, leaving the view empty.
        Drawable drawable = getAvatarDrawable(imageView);
        imageView.setDominantMeasurement(0);
        imageView.setImageDrawable(drawable);
        // CENTER_INSIDE shrinks a large avatar to fit while keeping its aspect ratio and never
        // enlarges it; adjustViewBounds lets the view take the drawable's proportions.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        getLogger().error("CALLED SET INITIAL");
        if (restorePersistedValue) {
            String dependency = getDependency();
            findPreferenceInHierarchy(dependency);
        }
    }

    private ExtendedPreferenceManager getExtendedPreferenceManager() {
        ExtendedPreferenceManager extendedPreferenceManager = null;
        Context context = getContext();
        // Returns null when the context is not a BasePreferenceActivity, so notify then calls
        // onCreateView with a null parent.
        if (BasePreferenceActivity.class.isAssignableFrom(context.getClass())) {
            BasePreferenceActivity extendedPreferenceActivity = (BasePreferenceActivity) context;
            extendedPreferenceManager = extendedPreferenceActivity.getExtendedPreferenceManager();
        }
        return extendedPreferenceManager;
    }

    /**
     * Redraws the cached view, or builds a view under the manager's root view and redraws that. It
     * then always calls Preference's notifyChanged directly. Calling the overridden version would
     * post this runnable again.
     */
    private Runnable notify = new Runnable() {
        @Override
        public void run() {
            if (_view != null) {
                _view.invalidate();
            } else {
                onCreateView(getExtendedPreferenceManager() != null ? getExtendedPreferenceManager()
                        .getRootView() : null).invalidate();
            }
            MyAvatarImageViewPreference.super.notifyChanged();
        }
    };

    @Override
    protected void notifyChanged() {
        try {
            // _view is null until onCreateView has run; that case lands in the catch. Posting runs
            // the redraw on the view's thread. Invalidate only redraws; notify then calls the
            // parent notifyChanged, which rebinds the row through onBindView.
            _view.post(notify);
        } catch (NullPointerException e) {
            /// view is not created in hierarchy
            Context context = getContext();
            // An activity context runs notify on its UI thread; any other context only gets the
            // base notifyChanged, with no invalidation.
            if (context != null && Activity.class.isAssignableFrom(context.getClass())) {
                ((Activity) context).runOnUiThread(notify);
            } else {
                super.notifyChanged();
            }
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Kept so later notifications can post to and invalidate the live row.
        _view = super.onCreateView(parent);
        return _view;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts either an Integer or a numeric String, for example "2" becomes 2, as the source
        // number handed to the avatar.
        Integer avatarFrom = newValue != null && Integer.class.isAssignableFrom(newValue.getClass()) ? (Integer)
                newValue : Integer.valueOf((String) newValue);
        Avatar avatar = _sessionManager != null ? _sessionManager.getCurrentUser().getAvatar() : null;
        if (avatar != null) {
            // The receiver supplies the current activity, image view and session manager, each
            // possibly null; onAvatarReady refreshes this row through notifyChanged.
            avatar.notifySourceChanged(new Avatar.AvatarReceiver() {
                @Override
                public boolean onAvatarReady(Drawable drawable) {
                    notifyChanged();
                    return false;
                }

                @Override
                public Activity getActivity() {
                    return Activity.class.isAssignableFrom(getContext().getClass()) ? (Activity) getContext() : null;
                }

                @Override
                public ImageView getImageView() {
                    return _view != null ? getAvatarView(_view) : null;
                }

                @Override
                public SessionManager2 getSessionManager() {
                    return _sessionManager;
                }
            }, avatarFrom);
        } else {
            getLogger().warn("Can't execute onPreferenceChanged avatar ref is null!");
        }
        // Returning true lets the dependency keep its new value even when no avatar exists.
        return true;
    }

    /**
     * Delegates to Avatar, passing the view the drawable will be shown in; returns null without a
     * session manager or avatar.
     */
    public Drawable getAvatarDrawable(ImageView imageView) {
        Drawable drawable = null;
        Avatar avatar = _sessionManager != null ? _sessionManager.getCurrentUser().getAvatar() : null;
        if (avatar != null) {
            drawable = avatar.getAvatarDrawable(imageView);
        }
        return drawable;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Avatar avatar = _sessionManager != null ? _sessionManager.getCurrentUser().getAvatar() : null;
        Uri selectedImageUri = null;
        // Only request code 11 is handled; other codes do nothing but still return true.
        switch (requestCode) {
            case 11: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // A cancelled or empty result leaves selectedImageUri null, and that null
                        // is still passed to setAvatarFromUri.
                        selectedImageUri = data.getData();
                    }
                }
                // Null before onCreateView has run, since getAvatarView returns null for a null
                // root.
                AspectRatioImageView view = getAvatarView(_view);
                if (avatar != null) {
                    avatar.setAvatarFromUri(getContext(), selectedImageUri, view);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
