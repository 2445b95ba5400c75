/*
 * Builds and drives the signed-in user's dashboard screen: a profile card with account statistics,
 * an editable status field, an optional advert group and a lockout notice. On view creation,
 * checkFragmentValid queues the profile requests on the user's call bus or shows a blocking
 * loading dialog, and refresh then calls onRecall directly. Results come back through onRecall,
 * which switches on the request type on the UI thread to rebuild the profile view, fill the status
 * or offer a retry. showProfile inflates the profile layout, buildView fills its tables, and
 * attachView places it in an expandable list whose groups come from
 * createDataExpandableViewAdapter. Status edits go out as a raw HTTP request with id 12 and return
 * in onRawResponseSerializable; a repeating Timer checks the lockout state while the user stays
 * locked.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.dash;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.DataExpandableListView;
import pl.torvavik.base.android.views.DataExpandableViewAdapter;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.collections2.IndexedLinkedHashMap;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.location.UserData;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.ProfileRequest;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.dao.usr.RequestCallable;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.RecallListener;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Implementacja ekranu głównego.
 */

public class DashboardFragment
        extends NavigationFragment
        implements GetRawSerializableResponse.RawResponseCallback, RecallListener<Request, User2> {

    /**
     * Means "no id" in addTr, which sets a view id only when given a different value; it is also
     * passed to getExpandableView.
     */
    @IdRes
    public static final int DEFAULT_RES_ID = 0;
    /**
     * Fragment tag for the retry dialog that onRecall shows when loading the profile fails.
     */
    private static final String DIALOG_TAG = "dash_dialog_fragment";

    /**
     * The three ids below are generated once, when the class loads. showProfile and attachView
     * look views up by them, so a second pass reuses the existing list and profile view instead of
     * adding them again.
     */
    @IdRes
    private static final int EXPANDABLE_LIST_ID = UtilsViewsBase.generateViewId();
    private static final int AD_HOLDER_ID = UtilsViewsBase.generateViewId();
    private static final int PROFILE_VIEW_ID = UtilsViewsBase.generateViewId();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.nav_dashboard_fragment_layout, container, false);
    }

    /**
     * Runs the validity check first and passes its result to refresh, so the refresh request is
     * built only when that check returns true.
     */
    @Override
    public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        SessionManager2 manager2 = getFragmentSessionManager();
        // checkFragmentValid can finish the activity, and then passes false, so no refresh starts.
        refresh(getActivity(), manager2, checkFragmentValid(view, manager2));
    }

    /**
     * Asks the profile to refresh itself, then feeds a type-11 request straight into onRecall with
     * syncOrAsync false. The profile view is redrawn at once if the cached profile is already
     * valid, without waiting for the call bus.
     */
    private void refresh(Context ctx, SessionManager2 manager2, boolean refresh) {
        if (refresh) {
            User2 user = manager2.getCurrentUser();
            user.getProfile().requestRefresh(ctx);
            Request<User2> rqst =
                    new Request<>(this, 11, RequestCallable.RemainsType.SINGLE);
            onRecall(rqst, user, false);
        }
    }

    /**
     * Returns true whenever the screen can go on. If the profile is disabled, or both profile
     * requests are already queued, it returns true at once; otherwise it queues what is missing,
     * shows the loading dialog and still returns true. A NullPointerException or
     * IllegalStateException is logged, the session is marked logged out and the activity is
     * finished, and false is returned.
     */
    private boolean checkFragmentValid(View view, SessionManager2 manager2) {
        boolean ret = false;
        try {
            boolean isProfieDisabled = !manager2.getSettings().isComponentEnabled(102);
            final User2 user = manager2.getCurrentUser();
            setStatusLayout(view, isProfieDisabled);
            // The || short-circuits, so when the profile is disabled checkIsInQue does not run and
            // no profile requests are queued.
            ret = onProfileDisabled(view, isProfieDisabled) || checkIsInQue(user);
            // setShowLoading returns true on every path, so ret is true here whenever no exception
            // was thrown.
            if (ret || setShowLoading(getActivity())) {
                ret = true;
            }
            return ret;
        } catch (NullPointerException npx) {
            getLogger().error(npx.getMessage());
        } catch (IllegalStateException e) {
            getLogger().error(e.getMessage());
        }
        // Reached only after one of the exceptions above. The finally block finishes the activity
        // even when setLoggedIn throws, so a failed check always closes the screen.
        try {
            getFragmentSessionManager().getCurrentUser().getSession().setLoggedIn(false);
        } catch (IllegalStateException ex) {
            return ret;
        } finally {
            getActivity().finish();
        }
        return ret;
    }

    /**
     * Draws the disabled-profile view when the flag is set and returns the flag unchanged, so the
     * caller can use it directly in its condition.
     */
    private boolean onProfileDisabled(View view, boolean profileDisabled) {
        if (profileDisabled) {
            showProfile((ViewGroup) view, getFragmentSessionManager(), profileDisabled);
        }
        return profileDisabled;
    }

    /**
     * Queues a profile request and a profile-data request (subtype 19), both PERSISTENT, unless an
     * equal live request is already in the call bus. Returns true only when both were already in
     * the queue. If either one had to be queued, it returns false, which makes the caller show the
     * loading dialog.
     */
    private boolean checkIsInQue(User2 user) {
        boolean is = true;
        Request<User2> profileRequest =
                new ProfileRequest<>(this, 1, RequestCallable.RemainsType.PERSISTENT);
        Request<User2> profileDataRequest =
                new ProfileRequest<>(this, 1, RequestCallable.RemainsType.PERSISTENT)
                        .setRequestSubtype(19);

        boolean isProfileRequestInQue = user.getCallBus().isRequestInQueAlive(profileRequest);
        if (!isProfileRequestInQue) {
            user.getCallBus().requestCall(profileRequest);
        }
        boolean isDataRequestInQue = user.getCallBus().isRequestInQueAlive(profileDataRequest);
        if (!isDataRequestInQue) {
            user.getCallBus().requestCall(profileDataRequest);
        }
        // Example: the profile request is alive but the data request is not, so the data request
        // is queued and the result is false.
        return !isDataRequestInQue || !isProfileRequestInQue ? false : is;
    }

    /**
     * Shows a modal loading dialog whose text is the "profile not loaded yet" string, a space,
     * then the "please wait" string. The dialog is created only once and cached in loadingDialog.
     * onRecall dismisses it once a request is available and the profile is valid.
     */
    private boolean setShowLoading(final Activity activity) {
        Resources r = activity.getResources();
        String endMessage = r.getString(R.string.please_wait_dots);
        String profileLoading = r.getString(R.string.profileNotLoadedYet);
        endMessage = profileLoading + ByteSymbols.SPACE_STRING + endMessage;
        if (loadingDialog == null) {
            // setCancelableAll(false) leaves Cancel as the only way out. Cancel logs the session
            // out and finishes the activity, because the dashboard cannot be used without a loaded
            // profile.
            loadingDialog = ExtendedDialog
                    .createThemedDialog(activity, getFragmentSessionManager(), null, endMessage)
                    .setCancelableAll(false).setCancelButton(R.string.cancel_text,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    getFragmentSessionManager().getCurrentUser().getSession().setLoggedIn(false);
                                    activity.finish();
                                }
                            });
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // TODO:przerobić na jakieś if
        return true;
    }

    /**
     * Sets up the status field. With the profile disabled it is only disabled. Otherwise it gets
     * suggestions from R.array.status_array and saves the status when the field loses focus.
     */
    private void setStatusView(View view, boolean isProfieDisabled) {
        final AutoCompleteTextView statusView = (AutoCompleteTextView) view.findViewById(R.id.status_autocomplete);
        if (statusView != null) {
            if (isProfieDisabled) {
                statusView.setEnabled(false);
            } else {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                        view.getContext(), R.array.status_array, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                statusView.setAdapter(adapter);
                statusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Saving only on focus loss means each edit session sends at most one
                        // request, not one per keystroke.
                        if (!hasFocus) {
                            final User2 currentUser = getFragmentSessionManager().getCurrentUser();
                            trySetNewStatus(statusView, currentUser);
                            UtilsApp.hideSoftKeyboard(v);
                        }
                    }
                });
                statusView.setEnabled(true);
            }
        }
    }

    /**
     * Runs on the activity executor. It reads the field text and, only if the text differs from
     * the stored status and the profile is valid, sends the full about-me form to the save page.
     * The new text is placed under the "o_mnie" key of the overridden form map. The request uses
     * id 12, so its reply lands in onRawResponseSerializable.
     */
    private void trySetNewStatus(final AutoCompleteTextView statusView, final User2 currentUser) {
        submitTaskOnBaseActivityExecutor(new Runnable() {
            @Override
            public void run() {
                String tmpStatus = statusView.getEditableText().toString();
                UserData userProfile = currentUser.getProfile();
                if (!tmpStatus.equals(userProfile.getStatus()) &&
                        userProfile.isValid()) {
                    Map<String, String> cbMap = userProfile.getOverridenCbUserAboutDataMap();
                    cbMap.put("o_mnie", tmpStatus);
                    String query = userProfile.getAboutDataQuery(cbMap);
                    // The status string is passed as the request data, and this fragment serves as
                    // callback, cookie source and context.
                    GetRawSerializableResponse gRprsn = new GetRawSerializableResponse<>(
                            DashboardFragment.this,
                            new String[]{tmpStatus},
                            URLS.DatezoneUrls.SAVE_ABOUT_ME_PAGE,
                            query,
                            12
                    );
                    DashboardFragment.this.submitTaskOnBaseActivityExecutor(gRprsn, TaskPriority.NORMAL);
                }
            }
        }, TaskPriority.NORMAL);
    }

    /**
     * Hides the status bar for a disabled profile. Its background comes from the theme's toolbar
     * drawable: a mutable copy when it is solid, otherwise a new color drawable from
     * getAsNewColorDrawable. There is no background when the theme or the drawable is missing.
     */
    private void setStatusLayout(View view, boolean isProfieDisabled) {
        Drawable linerToolBarExDrw = null;
        Context ctx = view.getContext();
        LinearLayout llStatus = (LinearLayout) view.findViewById(R.id.llStatus);
        if (llStatus != null) {
            llStatus.setVisibility(isProfieDisabled ? View.GONE : View.VISIBLE);
            DrawableBuilder iExtDrawable = getSettings().getTheme() != null ?
                    getSettings().getTheme().getToolbarExDrawable() : null;
            linerToolBarExDrw =
                    (iExtDrawable != null ?
                            (iExtDrawable.isSolidDrawable() ?
                                    iExtDrawable.getDrawableMutableCopy() : iExtDrawable.getAsNewColorDrawable(ctx, 0)) : null);
            llStatus.setBackground(linerToolBarExDrw);
            if (!isProfieDisabled) {
                setStatusView(view, isProfieDisabled);
            }
        }
    }

    /**
     * Shows the intro message at most once per session. The session flag is cleared before the
     * message is sent. The message (what 13) carries a LinerListener that labels its button OK
     * and, on click, turns the intro off for good and saves the user.
     */
    private  void checkToShowWelcomeMessage(final User2 currentUser) {
        IBaseData baseData = currentUser.getBaseData();
        if(baseData.showIntro() && baseData.showIntroSession()) {
            baseData.setUnsetShowIntroSession();
            final Message message = new Message();
            message.what = 13;
            message.obj = new LinerListener() {
                @Override
                public String onLinerShow(Liner sender) {
                    if(sender!=null) {
                        return sender.getView().getResources().getString(R.string.OK);
                    }
                    return null;
                }

                @Override
                public boolean onLinerClick(Liner sender) {
                    currentUser.getBaseData().setIntro(false);
                    currentUser.update(DashboardFragment.this.getFragmentSessionManager().getUserSet());
                    return true;
                }

                @Override
                public void onErrorFromHandler(MessageManager.DefaultMessage errorForSender) {
                }
            };
            // sendMessage is delayed until the view has been laid out. The layout listener removes
            // itself after the first call, so the message is sent only once.
            if(isLaidOut()) {
                sendMessage(message);
            } else {
                View view = getView();
                if(view!=null) {
                    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                           sendMessage(message);
                            v.removeOnLayoutChangeListener(this);
                        }
                    });
                }
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stops the lockout Timer so its thread does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * For state 4 it only logs when the activity is missing or finishing on return to this screen.
     * Other states just reach the base class.
     */
    @Override
    public void onActivityStateChanged(int state) {
        super.onActivityStateChanged(state);
        switch (state) {
            case 4:
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    getLogger().error("Activity finishing/while resume or null as we came back to {} ",
                            this.getClass().getSimpleName());
                }
                break;
        }
    }

    /**
     * Starts the repeating lockout check when the profile reports the user as locked; the view
     * argument is not read.
     */
    private void setLocOutState(View view, UserData userProfile) {
        if (userProfile.getLockedUserState().isUserLocked()) {
            showLockoutMessage();
        }
    }

    /**
     * Caps the avatar height at a quarter of the screen width; on a 1080-pixel-wide display that
     * is 270 pixels. FIT_START with adjustViewBounds keeps the aspect ratio and aligns the image
     * to the top-left.
     */
    public void setAvatar(View view, User2 user, boolean isProfieDisabled) {
        ImageView imageView = (ImageView) view.findViewById(R.id.profilePicture);
        if (imageView != null) {
            int maxHeight = (int) (UtilsGraphics.getDisplayMetrics(imageView.getContext()).widthPixels * 0.25);
            imageView.setMaxHeight(maxHeight);

            Drawable drawableFromFile = user.getAvatar().getAvatarDrawable(imageView);

            imageView.setImageDrawable(drawableFromFile);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);

            // On an enabled profile the progress spinner is hidden and the picture shown. On a
            // disabled one only the picture is hidden.
            if (!isProfieDisabled) {
                setAvatarProgress(view, false);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The profile view is found in contentVg by PROFILE_VIEW_ID, or inflated unattached when it is
     * not found there. It is filled by buildView and then placed as the first group of the
     * expandable list by attachView. For an enabled profile it also starts the notifications
     * service, checks lockout and sets the avatar.
     */
    private void showProfile(ViewGroup contentVg,
                             SessionManager2 manager,
                             boolean isProfileDisabled) {
        User2 user = manager.getCurrentUser();
        UserData<User> profile = user.getProfile();

        if (!isProfileDisabled) {
            manager.getSessionManagerServicesConnection().doStarNotificationsService();
        }

        View profileView = contentVg != null ? contentVg.findViewById(PROFILE_VIEW_ID) : null;
        if (profileView == null && contentVg != null) {
            LayoutInflater inf = LayoutInflater.from(contentVg.getContext());
            profileView =
                    inf.inflate(R.layout.profile_dashboard_fragment_layout, null);
            profileView.setId(PROFILE_VIEW_ID);
        }
        buildView(profileView, profile, isProfileDisabled);

        if (!isProfileDisabled) {
            setLocOutState(contentVg, profile);
            setAvatar(profileView, user, isProfileDisabled);
        }
        attachView(contentVg, profileView, user, isProfileDisabled);
    }

    /**
     * Writes the stored status into the status field only when the profile is valid, so an
     * unloaded profile never blanks what is shown.
     */
    private void setStatus(View view, UserData userProfile) {
        AutoCompleteTextView statusView = view != null ? (AutoCompleteTextView) view.findViewById(R.id.status_autocomplete) : null;
        if (statusView != null) {
            if (userProfile.isValid()) {
                statusView.setText(userProfile.getStatus());
            }
        }
    }

    /**
     * Returns true when the fragment is not attached and nothing was done. Otherwise it captures
     * the view and request type and does all UI work on the UI thread, then returns false. The
     * request type picks the action: 1 rebuilds the profile when the request is available, 11
     * rebuilds it and sets the status when the cached profile is valid, and 19 sets the status
     * when available.
     */
    @Override
    public boolean onRecall(final Request request, User2 resource, boolean syncOrAsync) {
        boolean attached = isAttached();
        if (attached) {
            final View view = getView();
            resource.getProfile();
            final int requestSubOrType = request.getSubOrType();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        final Context ctx = view.getContext();
                        final User2 currentUser = getFragmentSessionManager().getCurrentUser();
                        // The view is captured before posting; if it is null by then, only a
                        // warning is logged.
                        final boolean available = request.isAvailable();

                        checkToShowWelcomeMessage(currentUser);
                        switch (requestSubOrType) {
                            case 1: {
                                if (available) {
                                    showProfile((ViewGroup) view,
                                            getFragmentSessionManager(),
                                            false);
                                }
                                break;
                            }
                            case 11: {
                                if (currentUser.getProfile().isValid()) {
                                    showProfile((ViewGroup) view,
                                            getFragmentSessionManager(),
                                            false);
                                    setStatus(view, currentUser.getProfile());
                                }
                                break;
                            }
                            case 19: {
                                if (available) {
                                    setStatus(view, currentUser.getProfile());
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // The loading dialog is dismissed only when both the request and the
                        // profile are usable. Type 11 never opens the retry dialog, because it
                        // comes from refresh and not from a network result.
                        if (available && currentUser.getProfile().isValid()) {
                            ExtendedDialog ld = getLoadingProfileDialog();
                            if (ld != null) {
                                ld.dismiss();
                            }
                        } else {
                            if (requestSubOrType != 11 && !available) {
                                DialogFragmentHelper.setTextDialogFragment(ctx,
                                        DIALOG_TAG,
                                        "Załadowanie profilu nie powiodło się." +
                                                " Możesz powtórzyć operację lub przerwać.",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // When the session guard returns true, only a log
                                                // line is written. Otherwise the retry goes through
                                                // refresh, which queues a new profile refresh and
                                                // redraws from the cache.
                                                if (SessionManager.guardExceptSession(DashboardFragment.this)) {
                                                    getLogger().error("Guard onRecall failed by {}, from  {}", StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
                                                } else {
                                                    refresh(ctx, getFragmentSessionManager(), true);
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        getLogger().warn("Can't show dash profile due null view / pleas restart application!");
                    }
                }
            });
        }
        return !attached;
    }

    /**
     * Builds the expandable list only once: when the list id is already present, the list, its
     * adapter and the new profileView are left untouched. Group 0 (the profile) is always
     * expanded; group 1 (adverts) is expanded when it exists, so with a valid activation only one
     * group is expanded.
     */
    private void attachView(ViewGroup linerRootView, View profileView, User2 currentUser, final boolean isProfileDisabled) {
        Context ctx = linerRootView.getContext();
        DataExpandableListView eListView =
                (DataExpandableListView) linerRootView.findViewById(EXPANDABLE_LIST_ID);
        if (eListView == null) {
            eListView = getExpandableView(ctx, getSettings(), DEFAULT_RES_ID);
            DataExpandableViewAdapter dExprListAdapter =
                    createDataExpandableViewAdapter(profileView, ctx, currentUser, getSettings());
            eListView.setAdapter(dExprListAdapter);
            eListView.expandGroup(0);
            if (dExprListAdapter.getGroupCount() > 1) {
                eListView.expandGroup(1);
            }
            LinearLayout elContainer = (LinearLayout) linerRootView.findViewById(R.id.llContent);
            if (elContainer != null) {
                elContainer.addView(eListView);
            }
        }
        // The ad holder is looked up inside the list, so it can be null even when the adapter
        // holds one, for example before the child is rendered.
        final View adViewHolder = eListView.findViewById(AD_HOLDER_ID);
        // The runnable is run once right away. It reposts itself every 40 seconds only while the
        // profile is disabled and the holder exists, so ads are refreshed only on the disabled
        // screen.
        new Runnable() {
            @Override
            public void run() {
                DashboardFragment.this.getBaseActivity().getNativeTorvavik().addImageAds(adViewHolder);
                // the ad holder is absent when the user has a valid advert package
                if (isProfileDisabled && adViewHolder != null) {
                    adViewHolder.postDelayed(this, 40000);
                }
            }
        }.run();
    }


    /**
     * Sentinel width for addTr: when refResWidth equals this value, the left cell keeps
     * WRAP_CONTENT. buildView passes exactly this value, so its rows never get a fixed width.
     */
    public int unsetWidth = 0;

    /**
     * Creates the list with its fixed id and full-width layout. The collapse listener re-expands a
     * group 2 seconds after collapsing when its first child is the ad holder, so the advert group
     * cannot stay closed.
     */
    private DataExpandableListView getExpandableView(Context ctx, AppConfig c, int bellowResId) {
        final DataExpandableListView eListView = new DataExpandableListView(ctx);
        eListView.setId(EXPANDABLE_LIST_ID);
        LinearLayout.LayoutParams lpDataExpandableView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        eListView.setLayoutParams(lpDataExpandableView);
        eListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(final int groupPosition) {
                ExpandableListAdapter listAdapter = eListView.getExpandableListAdapter();
                // getChild returns the view stored for the group, because the adapter is built
                // from views; the isAssignableFrom check guards against other child types.
                Object collapsedView = listAdapter != null ? listAdapter.getChild(groupPosition, 0) : null;
                if (collapsedView != null && View.class.isAssignableFrom(collapsedView.getClass())) {
                    View cv = (View) collapsedView;
                    if (cv.getId() == AD_HOLDER_ID) {
                        eListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                eListView.expandGroup(groupPosition);
                            }
                        }, 2000);
                    }
                }
            }
        });
        return eListView;
    }

    /**
     * Builds the group map in insertion order: the profile view under the profile header string
     * first, then, only when activation 330 is missing or not valid, an empty ad holder under the
     * ad header string. Group positions therefore match what attachView expands: 0 is the profile
     * and 1 the adverts.
     */
    private DataExpandableViewAdapter createDataExpandableViewAdapter(View profileView, Context ctx, User2 currentUser,
                                                                      AppConfig c) {
        String profileViewTag = ctx.getResources().getString(R.string.tvUserProfileDataHeader);
        AbsListView.LayoutParams expandableProfileView =
                new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        IndexedLinkedHashMap<String, View> reklamy = new IndexedLinkedHashMap<>();

        // The id is set again here because this method can receive a freshly inflated view.
        profileView.setId(PROFILE_VIEW_ID);
        reklamy.put(profileViewTag, profileView);
        ActivationRepository activation = currentUser.getActivation();
        boolean isActivationValid = activation != null && activation.existAndIsValid(330);
        if (!isActivationValid) {
            LinearLayout adViewHolder = new LinearLayout(ctx);
            adViewHolder.setId(AD_HOLDER_ID);
            adViewHolder.setLayoutParams(expandableProfileView);
            String adsViewTag = ctx.getResources().getString(R.string.ad_collapse_after_one_install);
            reklamy.put(adsViewTag, adViewHolder);
        }

        DataExpandableViewAdapter dExprListAdapter = new DataExpandableViewAdapter<>(
                ctx,
                reklamy);

        Theme settingsTheme = c.getTheme();
        DrawableBuilder toolBarExDrawable =
                (settingsTheme != null ? settingsTheme.getToolbarExDrawable() : null);
        // Groups get a mutable copy of the theme's toolbar drawable, or no background when there
        // is none.
        dExprListAdapter.setGroupBackGround(toolBarExDrawable != null ?
                toolBarExDrawable.getDrawableMutableCopy() : null);

        return dExprListAdapter;
    }

    /**
     * Shows either the avatar progress bar or the picture, never both: each receives the
     * visibility of the opposite flag.
     */
    private void setAvatarProgress(View view, boolean visibleOrNot) {
        int vavatarPbvisible = UtilsActivities.getVisibility(
                visibleOrNot
        );
        int vavatarvisible = UtilsActivities.getVisibility(
                !visibleOrNot
        );
        View avatarPbView = view.findViewById(R.id.pbLoadingAvatar);
        if (avatarPbView != null) {
            avatarPbView.setVisibility(vavatarPbvisible);
        }
        View avatarView = view.findViewById(R.id.profilePicture);
        if (avatarView != null) {
            avatarView.setVisibility(vavatarvisible);
        }
    }

    /**
     * Disabled profile: tlUserData is cleared and only gets a header with the profile's
     * disabled-info text. Enabled profile: tlBaseData and tlRestData are cleared, so repeated
     * calls do not stack rows. tlBaseData then gets the statistics header and one row per
     * dash-info entry, in the map's iteration order.
     */
    private void buildView(View view, UserData userProfile, boolean isProfileDisabled) {
        if (view != null) {

            Context ctx = view.getContext();
            Resources r = ctx.getResources();

            // Header padding is 15 raw pixels, because setPadding takes pixels, not
            // density-independent units.
            int headerTextPaddingTable = 15;
            String headertext = r.getString(isProfileDisabled ?
                    userProfile.getDisabledInfoResId() : R.string.account_statistics_title);

            TableLayout viewTableLayout = (TableLayout) view.findViewById(R.id.tlUserData);

            if (isProfileDisabled) {
                viewTableLayout.removeAllViews();
                addHeader(viewTableLayout, headerTextPaddingTable, headertext);
            } else {
                viewTableLayout.setFocusable(true);
                viewTableLayout.setFocusableInTouchMode(true);
                viewTableLayout.setClickable(true);

                ViewGroup.LayoutParams avPrms = viewTableLayout.getLayoutParams();
                // Layout params are set only when missing, so any params given by the inflated
                // layout are kept.
                if (avPrms == null) {
                    viewTableLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                TableLayout userDataTL =
                        (TableLayout) view.findViewById(R.id.tlBaseData);
                userDataTL.removeAllViews();

                TableLayout userRestDataTL =
                        (TableLayout) view.findViewById(R.id.tlRestData);
                userRestDataTL.removeAllViews();

                try {
                    addHeader(userDataTL, headerTextPaddingTable, headertext);
                    if (!isProfileDisabled) {
                        final Map<Integer, String> userDashInfoMap = userProfile.getUserDashInfoMap();
                        Set<Map.Entry<Integer, String>> entries = userDashInfoMap.entrySet();
                        Iterator<Map.Entry<Integer, String>> iter = entries.iterator();
                        while (iter.hasNext()) {
                            String d = iter.next().getValue();
                            // Each value is split by splitUsingIndex on the space character. The
                            // first piece goes in the left cell and the second in the right, and a
                            // missing piece becomes ByteSymbols.EMPTY.
                            final String[] strings = UtilsManipulation.splitUsingIndex(d, ' ', 1);
                            String td1 = (strings != null && strings.length > 0) ? strings[0] : ByteSymbols.EMPTY;
                            String td2 = (strings != null && strings.length > 1) ? strings[1] : ByteSymbols.EMPTY;
                            addTr(userDataTL, unsetWidth, 0, td1, td2, 0);
                        }

                    }
                } catch (IndexOutOfBoundsException iob) {
                    getLogger().error("Error building user dash: {}", iob.getMessage());
                }
            }
        } else {
            getLogger().error("Error while building user dash - view is null!!!");
        }
    }

    /**
     * Adds one bold, centered TextView that spans both table columns, wrapped in its own TableRow
     * and appended to the end of the table.
     */
    private void addHeader(TableLayout viewTableLayout, int headerTextPaddingTable, String headertext) {
        final TextView tvHeader = new TextView(viewTableLayout.getContext());
        TableRow.LayoutParams tv1Params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        tv1Params.span = 2;
        tv1Params.gravity = Gravity.CENTER;
        tvHeader.setLayoutParams(tv1Params);
        tvHeader.setTypeface(Typeface.DEFAULT_BOLD);
        tvHeader.setPadding(
                headerTextPaddingTable,
                headerTextPaddingTable,
                headerTextPaddingTable,
                headerTextPaddingTable
        );
        tvHeader.setText(headertext);
        final TableRow tableRow = new TableRow(viewTableLayout.getContext());
        tableRow.addView(tvHeader);
        viewTableLayout.addView(tableRow);
    }

    /**
     * Appends a two-cell row. The left cell is vertically centered with a 10-pixel right margin.
     * It gets a fixed width only when refResWidth differs from unsetWidth, and an id only when
     * tdResId differs from DEFAULT_RES_ID. Both cells use rjPaddingPack on every side.
     */
    private void addTr(TableLayout userDataTL, int refResWidth, int rjPaddingPack, String td1, String td2, @IdRes int tdResId) {
        // jeden wiersz
        final TableRow trNewProfileData = new TableRow(userDataTL.getContext());
        // 1
        final TextView tdLeft = new TextView(userDataTL.getContext());
        if (tdResId != DEFAULT_RES_ID) {
            tdLeft.setId(tdResId);
        }
        TableRow.LayoutParams lpRj = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        lpRj.gravity = Gravity.CENTER_VERTICAL;
        lpRj.rightMargin = 10;
        if (refResWidth != unsetWidth) {
            lpRj.width = refResWidth;
        }
        tdLeft.setLayoutParams(lpRj);
        tdLeft.setText(td1);
        trNewProfileData.addView(tdLeft);
        tdLeft.setPadding(rjPaddingPack, rjPaddingPack, rjPaddingPack, rjPaddingPack);
        // 2
        final TextView tdRight = new TextView(userDataTL.getContext());
        tdRight.setText(td2);
        tdRight.setPadding(rjPaddingPack, rjPaddingPack, rjPaddingPack, rjPaddingPack);
        trNewProfileData.addView(tdRight);
        userDataTL.addView(trNewProfileData);
    }

    @Override
    public String onGetTitle(Context packageContext) {
        // Returns null when there is no context to read the title string from.
        return packageContext != null ?
                packageContext.getResources().getString(R.string.dashboard_fragment_tittle) : null;
    }

    @Override
    public Vector returnFragmentsVector() {
        return null;
    }

    /**
     * When shown for reason 1, sends message 2000 to the service inform handler. A failure to
     * obtain that handler, reported as InstantiationException, is logged and does not propagate.
     */
    @Override
    public void onFragmentShow(int builderBackStackReason) {
        super.onFragmentShow(builderBackStackReason);
        switch (builderBackStackReason) {
            case 1:
                try {
                    Message msg = new Message();
                    msg.what = 2000;
                    getServiceInformHandler().sendMessage(msg);
                } catch (java.lang.InstantiationException e) {
                    getLogger().error(e.getMessage());
                }
                break;
        }


    }

    /**
     * Created once by showLockoutMessage and cancelled in onDestroy or once the lockout ends.
     */
    private Timer lockoutTimer;

    /**
     * Schedules a check with no initial delay and then every 5 seconds. The TimerTask runs on the
     * Timer thread, so it skips a tick when the activity is gone and otherwise moves the check
     * onto the UI thread.
     */
    private void showLockoutMessage() {
        if (lockoutTimer == null) {
            lockoutTimer = new Timer();
            lockoutTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                NavigationFragment navigationFragmentOnContext = UtilsActivities.findNavigationFragmentOnContext(getActivity(), getInitialContainerViewId());
                                checkIfLockoutStillExist(navigationFragmentOnContext);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 0L, 5 * 1000);
        }
    }

    /**
     * Reads the lockout state through the global SessionManager instance, not the fragment's
     * session manager. While the user is locked, each tick adds a negative system message under
     * key 24 with the remaining time and asks the inform handler to show it. Once unlocked, the
     * timer is cancelled.
     */
    private void checkIfLockoutStillExist(NavigationFragment currentInView) {
        UserData userBaseProfile = SessionManager.getInstance().getCurrentUser().getProfile();
        if (userBaseProfile.getLockedUserState().isUserLocked()) {
            String lockoutMessageWithRemainingTime = userBaseProfile.getLockedUserState().getLockoutMessageWithRemainingTime();
            try {
                MessageManager.system.addNew(24, MessageManager.system.createNewNegativeMessage(lockoutMessageWithRemainingTime));
                useInformHandlerToCheckError(24);
            } catch (java.lang.InstantiationException e) {
                getLogger().error(e.getMessage());
            }
        } else {
            if (lockoutTimer != null) {
                lockoutTimer.cancel();
            }
        }
    }

    /**
     * Only request id 12, the status save from trySetNewStatus, is handled. The reply is parsed as
     * a UTF-8 document and checked for an error message. The profile is then invalidated so the
     * next read fetches the saved status.
     */
    @Override
    public void onRawResponseSerializable(int requestId, HttpRawResponse response, Serializable serializable) {
        switch (requestId) {
            case 12:
                try {
                    Document d = response.getAsDocumentForUTF8();
                    checkErrorViaInformHandler(12, d);
                    getFragmentSessionManager().getCurrentUser().getProfile().requestInvalidate(getActivity());
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(int requestId, Serializable requestData, Exception e) {

    }

    /**
     * Gives the raw HTTP requests the activity as context; this is null while the fragment is
     * detached.
     */
    @Override
    public Context getRRContext() {
        return getActivity();
    }

    /**
     * Supplies the cookie header for outgoing requests, built for the user's content language or
     * the default supported one.
     */
    @Override
    public String getCookies() {
        SessionManager2 manager2 = getFragmentSessionManager();
        String cookieStringForLang = manager2.getCurrentUser().getUserWebPart()
                .getCookieStringForLang(manager2.getSettings().getUserContentLangOrDefaultSupported());
        return cookieStringForLang;
    }

    @Override
    public String onLinerShow(Liner liner) {
        return null;
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        return super.onLinerClick(liner);
    }

    /**
     * Created lazily by setShowLoading and kept for the fragment's lifetime, so later calls reuse
     * the same dialog.
     */
    private ExtendedDialog loadingDialog;

    /**
     * Used by onRecall to dismiss the dialog; this is null until setShowLoading has run.
     */
    public ExtendedDialog getLoadingProfileDialog() {
        return loadingDialog;
    }
}
