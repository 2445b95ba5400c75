/*
 * Drives the stored-account picker list. A tap vibrates, marks that user for login with the
 * forced-login checkbox state and closes the hosting activity, while swipe value 4 starts account
 * deletion. Deletion shows a confirmation dialog that carries the user's base data, with a
 * password prompt unless auto-login is on. reallyDelete then checks the password, removes the user
 * from the session manager's user set and rewrites that dialog into a success, error or retry
 * state.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.usr.BaseData;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.BaseInputListener;

public class OnUserPickupDialogItemClickListener extends OnSwipeTouchListener
        implements DialogInterface.OnClickListener {

    private static final int POSITION_INVALID = -1;
    private final Context _context;
    private final int _activityRegCode;
    private final SessionManager2 _sessionManager;

    public OnUserPickupDialogItemClickListener(SessionManager2 sessionManager, Context context, int activityRegCode) {
        super(context);
        _context = context;
        _activityRegCode = activityRegCode;
        _sessionManager = sessionManager;
    }

    /**
     * Maps a row view back to its adapter position and casts the item there to User2, so the list
     * adapter must hold User2 items.
     */
    private User2 getUser(AbsListView absListView, View view) {
        int i = absListView != null ? absListView.getPositionForView(view) : POSITION_INVALID;
        return absListView != null ? (User2) absListView.getItemAtPosition(i) : null;
    }

    @Override
    public void onChildViewClick(AbsListView absListView, View view) {
        super.onChildViewClick(absListView, view);
        Vibrator v = (Vibrator) absListView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 20 milliseconds
        v.vibrate(20L);

        User2 user = getUser(absListView, view);
        //
        if (user != null) {
            // The forced-login checkbox is looked up from the row's root view, so it must be in
            // the same view hierarchy as the list rather than inside the row.
            CheckBox cbForce = (CheckBox) view.getRootView().findViewById(R.id.cbForceLogIn);
            _sessionManager.setToLogin(_activityRegCode, user,
                    true,
                    // forced login
                    cbForce.isChecked()
            );
            // get activity if is context activity
            Activity activity = UtilsViewsBase.getActivity(absListView);
            // The activity is finished only after the login target is recorded; when no activity
            // is found for the list, the choice is stored but the screen stays open.
            if (activity != null) {
                activity.finish();
            }
        }

    }

    @Override
    public void onChildViewSwipe(AbsListView absListView, View view, int swipe) {
        super.onChildViewSwipe(absListView, view, swipe);
        User2 user = getUser(absListView, view);
        // Only swipe value 4 starts deletion; every other swipe value is ignored after the parent
        // handling.
        switch (swipe) {
            case 4:
                deleteUser(_sessionManager, user);
                break;
            default:
                break;
        }
    }

    private void deleteUser(SessionManager2 sessionManager, User2 user) {
        long userID = user.getBaseData().getId();
        askIfYouReallyWannaDeleteAccount(sessionManager, userID);
    }

    private void askIfYouReallyWannaDeleteAccount(final SessionManager2 sessionManager,
                                                  final long userId) {
        // The dialog itself carries the account data: its parcelable is read back in reallyDelete,
        // so whichever button or prompt triggers deletion works from this copy rather than from
        // listener fields.
        ExtendedDialog reallyDeleteDialog = ExtendedDialog
                // create if you really wanna delete account dialog
                .createThemedDialog(_context,
                        // title
                        "Uwaga!!!",
                        // message
                        "Czy na pewno chcesz usunąć konto? Utracisz bezpowrotnie  wszystkie " +
                                "zachowane na urządzeniu wiadomości!!!");
        // get a copy of the user by id
        User2 currentUser = sessionManager
                .getUserSet().getUserCopyById(sessionManager, userId);
        // set as parcelable
        reallyDeleteDialog.setParcelable(currentUser.getBaseData().asParcelable());
        // if auto login is disabled ask for the password
        if (!currentUser.getBaseData().isAutoLoginEnabled()) {
            // add prompt view
            reallyDeleteDialog.addPromptView(new BaseInputListener() {
                // Submitting the password prompt goes straight to reallyDelete, which compares the
                // entered text with the stored password.
                @Override
                public boolean onInputGathered(ExtendedDialog extendedDialog,
                                               CharSequence charSequence) {
                    // really delete
                    reallyDelete(extendedDialog);
                    return false;
                }
            }, "Usuń", "Przerwij").getPromptLabelView().setText("Hasło");
        } else {
            // Ids 22 and 23 are the confirm and cancel buttons; onClick and reallyDelete address
            // the buttons by these same ids, so they must stay in sync.
            reallyDeleteDialog.setButton(22, "Usuń", this);
            reallyDeleteDialog.setButton(23, "Przerwij", this);
        }
        // show
        reallyDeleteDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 22:
                reallyDelete((ExtendedDialog) dialogInterface);
                break;
            case 23:
                dialogInterface.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Rewrites the open dialog in place instead of closing it, so the user sees the error, retry
     * or success state in the same window.
     */
    private void reallyDelete(ExtendedDialog dialogInterface) {
        Parcelable parcelable = dialogInterface.getParcelable();
        BaseData baseData = parcelable != null ? (BaseData) parcelable : null;
        // no user data available
        if (baseData == null) {
            dialogInterface.setMessage("Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się" +
                    " z wydawcą aplikacji.");
            dialogInterface.getButton(22).setVisibility(View.GONE);
        } else {
            final long id = baseData.getId();
            // Auto-login accounts skip the password check; otherwise the prompt text must equal
            // the stored password exactly, and with no prompt view the check fails.
            boolean passwordOnTop = baseData.isAutoLoginEnabled() ||
                    (dialogInterface.getPromptInputView() != null &&
                            baseData.getPassword()
                                    .equals(
                                            dialogInterface
                                                    .getPromptInputView()
                                                    .getText()
                                                    .toString()));
            if (passwordOnTop) {
                // try to delete user
                boolean deleted = _sessionManager.getUserSet().removeUserById(_context, id);
                // The prompt is hidden only after a successful delete; if removeUserById returns
                // false nothing on the dialog changes.
                EditText promptInputView = dialogInterface.getPromptInputView();
                if (deleted && promptInputView != null) {
                    promptInputView.setVisibility(View.GONE);
                }
                // if delete
                if (deleted) {
                    dialogInterface.setTitle("Usunięto!");
                    dialogInterface.setMessage("Konto zostało poprawnie usunięte.");
                    dialogInterface.getButton(23).setVisibility(View.GONE);
                    // Replaces the confirm button's handler, so the next press dismisses the
                    // dialog and finishes the picker instead of deleting again.
                    dialogInterface.setButton(22, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finishPickupUserActivity(_context);
                        }
                    });
                }
            } else {
                dialogInterface.setTitle("Błędne hasło!");
                dialogInterface.setMessage("Podano błędne hasło. Czy powtórzyć operację usunięcia konta?");
                // Retry builds and shows a fresh confirmation dialog for the same id; the current
                // dialog is not dismissed here.
                dialogInterface.setButton(22, "Powtórz", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        askIfYouReallyWannaDeleteAccount(_sessionManager, id);
                    }
                });
            }
        }
    }

    /**
     * Login checking with the registration code runs only when the context resolves to an
     * activity, right after that activity is finished.
     */
    private void finishPickupUserActivity(Context context) {
        Activity activity = UtilsActivities.getActivityOnContext(context);
        if (activity != null) {
            activity.finish();
            // check login
            _sessionManager.checkLogin(_activityRegCode);
        }
    }
}
