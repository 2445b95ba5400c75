/*
 * Builds the non-cancelable account picker shown on the login screen, themed from the session
 * manager's settings. The constructor does all the work. It styles the dialog and wires buttons
 * for adding an account, registration, known issues, settings, security rules and an optional
 * browse-without-login mode. It also fills a list of stored users whose touches are handled by a
 * listener bound to the registration code. Actions that leave the dialog either hand a new user to
 * the session manager or start another screen, and they finish the host when it is an Activity.
 * Releasing the back key opens a session dialog instead of closing this one.
 */
package pl.torvavik.projects.android.datezone.gui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.common.activities.errors.KnownIssuesMainViewActivity;
import pl.torvavik.projects.android.datezone.adapters.UserPickupAdapter;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnUserPickupDialogItemClickListener;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.uncleaned.utils.SessionDialogs;

/**
 * main user listView dialog in login activity
 */

public class UserPickupDialog extends ExtendedDialog {

    /**
     * The code of the activity that opened the dialog. It is passed unchanged to the session
     * manager, the session dialogs and the list's touch listener.
     */
    private final int registrationCode;

    public UserPickupDialog(final Context context,
                            final SessionManager2 sessionManager,
                            final int activityRegCode) {
        super(context);
        registrationCode = activityRegCode; //register user interface activity
        context.getResources();

        final SessionManager2 sm = sessionManager;
        final AppConfig settings = sm.getSettings();
        // Toolbar, button and background styling all come from the session manager's AppConfig.
        setToolbarBackgroundExDrawable(settings.getTheme().getToolbarExDrawable());
        setDefaultButtonExtBackground(settings.getPrimColor());
        setBackGround(settings.getBackgroundDrawable(true));

        // With outside touches and cancel both disabled, the dialog can only be left through its
        // buttons, a picked user, or the key handling set at the end of the constructor.
        setCanceledOnTouchOutside(false);//dimisAllowed
        setCancelable(false);//backAllowed
        setProgressInd(true);// activityProgress

        // The layout must be added before any lookup on the content layout, because every later
        // findViewById depends on it.
        addToContentLayout(R.layout.user_pickup_dialog_layout);
        setTitle(R.string.dialogGetUser_Title);

        final IUserSet userSet = sm.getUserSet();
        // Evaluated once at construction and captured by both the add-account and registration
        // listeners. A later change in the user set is not re-read while this dialog exists.
        final boolean newUserCreationAllowed = userSet.isNewUserCreationAllowed(settings);
        final LinearLayout llButtons = (LinearLayout) getContentLayout().findViewById(R.id.llButtons);
        // The button row is forced visible whatever the layout declares.
        llButtons.setVisibility(View.VISIBLE);


        DrawableBuilder exDrawable = settings.getPrimColor();

        DrawableBuilder secDrawable = settings.getSecColor();
        final ThinButton btAddAccount = (ThinButton) llButtons.findViewById(R.id.btAddAccount);
        final boolean isAddAccount = settings.isComponentEnabled(1); // add account component
        // Each button receives its own copy of the primary drawable rather than sharing the
        // builder itself.
        btAddAccount.setBackgroundDrawable(exDrawable.copy(context));
        btAddAccount.setTextColor(settings.getPrimColor().getTextColor());
        btAddAccount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.groups_draw_32, 0, 0, 0);
        btAddAccount.setVisibility(View.VISIBLE);
        btAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Both the component switch and the user set must allow a new account. Otherwise a
                // themed notice is shown. For example, with the component enabled but the user set
                // refusing, the notice uses the text about adding more accounts. With the
                // component disabled, it uses the not-allowed text.
                if (isAddAccount && newUserCreationAllowed) {
                    // The new user is created with the session manager's password storage and is
                    // marked to request a clean session at login. It is then handed to the session
                    // manager as the user to log in under this registration code.
                    final User2 newUser = userSet.createNew(sm.getPasswordStorage());
                    newUser.getSession().requestCleanSession(true); //force create clean session on login (our app session)
                    sm.setToLogin(registrationCode, newUser);
                    if (context != null && Activity.class.isAssignableFrom(getContext().getClass()))
                        ((Activity) context).finish();

                } else {
                    ExtendedDialog.createThemedDialog(
                            context,
                            sessionManager,
                            getString(R.string.add_new_account_not_allowed_title),
                            getString(
                                    (!isAddAccount)
                                            ?
                                            R.string.add_new_account_not_allowed_text
                                            :
                                            R.string.add_more_account_not_allowed_text)
                    ).setIcon(R.drawable.remove_draw_32)
                            .setDismissButton(getString(R.string.OK))
                            .show();
                }
            }
        });

        final ThinButton btOpenRegistrationActivity = (ThinButton) llButtons.findViewById(R.id.btOpenRegistrationActivity);
        boolean isNewRegistrationAllowed = settings.isComponentEnabled(4); // registration component
        btOpenRegistrationActivity.setBackgroundDrawable(exDrawable.copy(context));
        btOpenRegistrationActivity.setTextColor(settings.getPrimColor().getTextColor());
        btOpenRegistrationActivity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.register_draw_32, 0, 0, 0);
        btOpenRegistrationActivity.setVisibility(View.VISIBLE);
        btOpenRegistrationActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Same two-condition rule as adding an account, with the registration component in
                // place of the add-account one, and the registration texts chosen the same way.
                if (isNewRegistrationAllowed && newUserCreationAllowed) {
                    sm.startPreRegistrationActivity(context, activityRegCode);
                    if (context != null && Activity.class.isAssignableFrom(getContext().getClass())) {
                        ((Activity) context).finish();
                    }
                } else {
                    ExtendedDialog.createThemedDialog(
                            context,
                            sessionManager,
                            getString(R.string.create_new_account_not_allowed_title),
                            getString(
                                    (!isNewRegistrationAllowed)
                                            ?
                                            R.string.create_new_account_not_allowed_text
                                            :
                                            R.string.create_more_account_not_allowed_text)
                    ).setIcon(R.drawable.remove_draw_32)
                            .setDismissButton(getString(R.string.OK))
                            .show();
                }
            }
        });

        // The remaining buttons sit in a second container and use the secondary colour instead of
        // the primary one.
        View rlButtonContent = getContentLayout().findViewById(R.id.lrButtonsContent);

        final ThinButton btKnownIssues = (ThinButton) rlButtonContent.findViewById(R.id.btKnownIssues);
        btKnownIssues.setBackgroundDrawable(secDrawable.copy(getContext()));
        btKnownIssues.setTextColor(settings.getSecColor().getTextColor());
        btKnownIssues.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alert_red_draw_32, 0, 0, 0);
        btKnownIssues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the known-issues screen with an intent built for the app code. Nothing
                // here dismisses the dialog.
                final Intent intent = UtilsIntent.getFinishIntentWithAppCode(context, KnownIssuesMainViewActivity.class);
                getContext().startActivity(intent);
            }
        });

        final ThinButton btSettings = (ThinButton) rlButtonContent.findViewById(R.id.btSettings);
        btSettings.setBackgroundDrawable(secDrawable.copy(getContext()));
        btSettings.setTextColor(settings.getSecColor().getTextColor());
        btSettings.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_draw_32, 0, 0, 0);
        btSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are opened with the constructor's context and the registration code,
                // not with the clicked view's context.
                sm.openSettings(context, activityRegCode);
            }
        });

        final ThinButton btSecurity = (ThinButton) rlButtonContent.findViewById(R.id.btSecurity);
        btSecurity.setBackgroundDrawable(secDrawable.copy(getContext()));
        btSecurity.setTextColor(settings.getSecColor().getTextColor());
        btSecurity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shiield_green_draw_32, 0, 0, 0);
        btSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsIntent.openURL(v.getContext(), URLS.Torvavik.DatezoneMobiAddresses.SECURITY_RULES_URL);
            }
        });


        final ThinButton btShowContentWithoutLogin = (ThinButton) rlButtonContent.findViewById(R.id.btContentWithoutLogin);
        boolean contentWithoutLoginEnabled = settings.isComponentEnabled(210); // content without login component
        // When the component is off, the button is hidden and never gets a listener.
        if (contentWithoutLoginEnabled) {
            btShowContentWithoutLogin.setBackgroundDrawable(secDrawable.copy(context));
            btShowContentWithoutLogin.setEnabled(contentWithoutLoginEnabled);
            btShowContentWithoutLogin.setTextColor(settings.getSecColor().getTextColor());
            btShowContentWithoutLogin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tresci_draw_32, 0, 0, 0);
            btShowContentWithoutLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts verification for the registration code, then finishes the dialog's
                    // context when that context is an Activity.
                    sessionManager.startVerifyActivity(v.getContext(), activityRegCode);
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            });
            btShowContentWithoutLogin.setVisibility(View.VISIBLE);
        } else {
            btShowContentWithoutLogin.setVisibility(View.GONE);
        }
        final AbsListView userListView = (ListView) getContentLayout().findViewById(R.id.lv_pickUser);
        // The list holds the users stored in the user set at construction time, and it is not
        // refreshed while the dialog is open.
        final List<User2> userList = userSet.getUserList();
        boolean userListEmpty = userList.isEmpty();
        if (!userListEmpty) {
            userListView.setVisibility(View.VISIBLE);
            UserPickupAdapter userAdapter = new UserPickupAdapter(getContext(), sessionManager, userList);
            userListView.setAdapter(userAdapter);
            // With two or more users the scrollbar is kept from fading out.
            if (userList.size() > 1) {
                userListView.setScrollbarFadingEnabled(false);
            }
            // Picking is driven by a touch listener rather than an item-click listener, and it is
            // bound to the same session manager and registration code.
            userListView.setOnTouchListener(new OnUserPickupDialogItemClickListener(sm, getContext(), registrationCode));
            userAdapter.notifyDataSetChanged();
        } else {
            // With no stored users, the list and the force-login checkbox are hidden and only the
            // buttons remain. The checkbox may be absent from the layout, hence the null check.
            userListView.setVisibility(View.GONE);
            View cbForceLogin = getContentLayout().findViewById(R.id.cbForceLogIn);
            if (cbForceLogin != null) {
                cbForceLogin.setVisibility(View.GONE);
            }
        }
        //creates dialog.OnKeyListener for back button app close
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                final DrawableBuilder primDrawable = exDrawable; //@unused
                final DrawableBuilder secDrawable1 = secDrawable; //@unused
                boolean result;
                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        // Only a back key that is released and not canceled opens the session
                        // dialog and consumes the event. Any other key or action falls through to
                        // the default case.
                        if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                            new SessionDialogs(registrationCode).
                                    showDialog(getContext(), sessionManager, true);
                            result = true;
                            break;
                        } // otherwise falls through to default
                    default:
                        // UserPickupDialog.super reaches the dialog's superclass from inside the
                        // anonymous listener, giving every other key its normal key-down handling.
                        result = UserPickupDialog.super.onKeyDown(keyCode, event);
                        break;
                }
                return result;
            }
        });
    }

    /**
     * Unused; tells whether more than a day has passed since the app was installed.
     */
    private boolean isGracePerioidEnded(Settings settings) {
        final long appInstaledTransientMillis = settings.getAppInstaledTransientMillis();
        final long current = System.currentTimeMillis();
        return (current - appInstaledTransientMillis) > 86400000L; //1 day
    }


}
