package pl.torvavik.projects.android.datezone.gui.user.content.show_profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.activities.actionactivity.menu.ActionMenuId;
import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionView;
import pl.torvavik.base.android.adapters.navigation.NavigationAdapter;
import pl.torvavik.base.android.adapters.navigation.NavigationMenuAdapter;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.ForbiddenCall;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.location.FavoritesManager;
import pl.torvavik.os.location.UserData;
import pl.torvavik.os.messages.CaptchaInfo;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskedItem;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileFriendsFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.ProfileGroupsFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ActivityRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;

public class ShowProfileActivity<T extends TaskedItem<I>, I extends ProfileItem2>
        extends ProfileActionActivity
        implements ExecutorTaskListener<T> {

    private static final String profileNameKey = "pn";
    private static final String pexacKey = "pexac";

    /**
     * onProfileInfo shows the same text in its toast when a profile is missing.
     */
    public static final String profileNotFoundText = "Profil nie istnieje lub został usunięty.";
    public static final String photoMissingText = "Użytkownik nie posiada zdjęć.";
    public static final String profileFromCommentOpened = "profile_from_comment_opened";

    /**
     * Passing this code to onProfileTaskInformHandler also forces friend and invitation lists to
     * revalidate.
     */
    public static final int taskCodeRefreshLists = -3;
    public static final int taskCodeNone = -1;
    public static final String fromProfileItemSentExtra = "fromProfileItemSent";

    /**
     * operacja wczytania profilu
     */
    public static final int taskCodeProfileInfo = 1;

    /**
     * This has the same value as taskCodeProfileInfo. handleTimeOut compares task codes against
     * it, so only a timeout while loading the profile (code 1) is reported and handled.
     */
    private static final int profileActionPrimary = 1;

    /**
     * tekst automatycznie (pl)
     */
    public final static String localizedAutoTextPl = "automatycznie";
    /**
     * tekst automatycznie (en)
     */
    public final static String localizedAutoTextEn = "automatically";

    /**
     * tekst nie istnieje
     */
    public final static String notExistsText = "nie istnieje";

    /**
     * poprzedni tekst ostatnie logowanie w lokalizacji pl
     */
    public final static String lastLoginPrefix = "Ostatnia ";

    // profil użytkownika kontekstowy
    private Serializable currentItem;

    /**
     * słuchacz powiadomień od dozorcy serwisu
     */
    private LinerListener informObserver = new LinerListener() {

        @Override
        public String onLinerShow(Liner liner) {
            final Context context = liner.getView().getContext();
            final Resources resources = context.getResources();
            return resources.getString(R.string.finish_text);
        }


        @Override
        public boolean onLinerClick(Liner liner) {
            // Clicking the liner closes the profile screen. The label shown is the finish text.
            ShowProfileActivity.this.finish();
            return false;
        }

        @Override
        public void onErrorFromHandler(MessageManager.DefaultMessage errorForSender) {

        }

    };

    /**
     * pobierz vector item menu dla aktywności (expanded/unexpanded)
     *
     * @param context    kontekst
     * @param isExpanded czy część drzewka?
     * @return vector zawierajacy item menu
     */
    public static Vector<NavigationMenuItem> getNavMenuVector(Context context, boolean isExpanded) {
        // A null context yields an empty vector. Both variants share invitation, following, own
        // following and email. The expanded one adds like, comments and save, and the collapsed
        // one adds friends, groups and update. Insertion order is the display order.
        Vector<NavigationMenuItem> vector = new Vector<>();
        final Resources resources = context != null ? context.getResources() : null;
        if (resources != null) {

            vector.add(new NavigationMenuItem(context, R.id.itemSendInvitation, resources.getString(R.string.itemSendInvitation_title), R.drawable.friends_draw_32));

            vector.add(new NavigationMenuItem(context, R.id.itemAddToFollowing, resources.getString(R.string.itemAddToFollowing_title), R.drawable.add_to_following_draw_green_32));
            vector.add(new NavigationMenuItem(context, R.id.itemAddToOwnFollowing, resources.getString(R.string.itemAddToOwnFollowing_title), R.drawable.add_to_following_draw_own_green_32));
            if (!isExpanded)
                vector.add(new NavigationMenuItem(context, R.id.itemShowFriends, resources.getString(R.string.itemShowFriends_title), R.drawable.show_friends_draw_32));
            if (!isExpanded)
                vector.add(new NavigationMenuItem(context, R.id.itemShowGroups, resources.getString(R.string.itemShowGroups_title), R.drawable.groups_draw_32));
            vector.add(new NavigationMenuItem(context, R.id.itemEmail, resources.getString(R.string.itemMail_title), R.drawable.mail_draw_32));
            // gdy jest to dodatkowe menu
            if (isExpanded) {
                vector.add(new NavigationMenuItem(context, R.id.itemLike, resources.getString(R.string.itemLike_title), R.drawable.rate_draw_32));
                // This entry is built from a menu resource, not from an item id.
                vector.add(new NavigationMenuItem(context, R.menu.comments_menu, true, resources.getString(R.string.itemComments_title), R.drawable.comments_rate_draw_32));
                vector.add(new NavigationMenuItem(context, R.id.itemSave, resources.getString(R.string.itemSave_title), R.drawable.save_media_draw_32));
            }

            if (!isExpanded)
                vector.add(new NavigationMenuItem(context, R.id.itemUpdate, resources.getString(R.string.itemRefresh_title), R.drawable.refresh_draw_32));
        }
        return vector;
    }


    /**
     * Default enabled states come from the settings ACL before the favorite item is relabelled.
     */
    @Override
    @ForbiddenCall("getPreferredActionView(View)")
    public void onPreferredActionViewCreated(ActionView actionView) {
        super.onPreferredActionViewCreated(actionView);

        if (actionView != null) {
            // ustaw domyślny stan menu
            int[][] defMenuEnabled = getSettings().getACL_DEF();
            actionView.setDef(defMenuEnabled);
        }


        // sprawdź czy profil jest w prywatnych ulubionych
        NavigationMenuItem favItem = actionView != null ? actionView.getItemById(R.id.itemAddToOwnFollowing) : null;
        if (favItem != null) {
            FavoritesManager favorites = getSessionManager().getCurrentUser().getProfile().getFavorites();
            boolean isFavorite = favorites != null && favorites.isInFavorites(getProfileNameFromIntent());
            // The icon passed is the current state, and inverseItem shows its opposite. For a
            // saved profile, save_add_green_32 is passed, so the item shows save_remove_red_32
            // with the "remove from own following" label. For any other profile it shows the add
            // icon and label.
            inverseItem(actionView, (isFavorite ? R.drawable.save_add_green_32 : R.drawable.save_remove_red_32), true);
        }

    }

    /**
     * invaliduj widok aktywności
     *
     * @param v widok do otrzymania root-view
     */
    @Override
    public void requestInvalidateActionView(View v) {
        // pobierz actionView dla tego obiektu
        ActionView<View> actionView = getPreferredActionView(v);
        // miękki reset menu
        actionView.requestSoftReset();
    }

    /**
     * ustaw progres dla executora i @param progressText
     *
     * @param priorityExecutorProcessor procesor
     * @param progressText              informacja o procesie
     */
    @Override
    public void setProgress(PriorityExecutor priorityExecutorProcessor, final String progressText) {
        // The text is applied on the UI thread through the executor. If there is no main view yet,
        // nothing is shown.
        priorityExecutorProcessor.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                IActivityLayout mv = getMainView();
                if (mv != null) {
                    // tekst postępu
                    mv.postSetProgress(progressText);
                }
            }
        });
    }

    /**
     * on execute task done
     *
     * @param itemTaskCode identyfikator operacji na profilu
     * @param item         item
     */
    @Override
    public void onItemTaskDone(int itemTaskCode, T item) {

        // activity not finishing and arg object is profile item
        if (!isFinishing() && ProfileItem2.class.isAssignableFrom(item.getClass())) {

            // cast to profile
            ProfileItem2 profile = (ProfileItem2) item;

            // send event with action performed
            getEventsInterface(this).sendProfileActivityEvent(String.valueOf(itemTaskCode),
                    // profile name
                    profile.getProfileName(),
                    // by actual login
                    getSessionManager().getCurrentUser().getBaseData().getLogin()
            );

            // check for operation code
            PagerFragment frag = null;
            int iconResId = -1;
            String inform = ByteSymbols.EMPTY;
            switch (itemTaskCode) {
                /**
                 * operacja wczytania profilu
                 */
                case taskCodeProfileInfo:
                    onProfileInfo(true, profile);
                    break;
                /**
                 * operacja wczytania listy grup
                 */
                case Profile.ProfileTasks.GROUPS:
                    // Codes 6 and 7 add a groups or friends page to the pager. The matching menu
                    // item is then disabled permanently.
                    frag = new ProfileGroupsFragment();
                    iconResId = R.id.itemShowGroups;
                    // wyświetl informację
                    getSetMessage(getActivity().getResources().getString(R.string.groups_list_added), 0);
                    break;
                /**
                 * operacja wczytania listy przyjaciół
                 */
                case Profile.ProfileTasks.FRIENDS:
                    frag = new ProfileFriendsFragment();
                    iconResId = R.id.itemShowFriends;
                    // wyświetl informację
                    getSetMessage(getActivity().getResources().getString(R.string.friends_list_added), 0);
                    break;

                /**
                 * operacja dodaj prywatny do ulubionych z profilu
                 */
                case Profile.ProfileTasks.ADD_TO_SAVED: {
                    // iconResId holds a drawable id here, not a menu item id. frag stays null, so
                    // the permanent disable below is never reached with it. inverseItem flips it,
                    // so after a successful add the item offers removal.
                    iconResId = R.drawable.save_add_green_32;
                    inform = ByteSymbols.EMPTY;

                    // pobierz ulubione profile użytkownika
                    FavoritesManager savedProfiles = getSessionManager().getCurrentUser().getProfile().getFavorites();

                    // gdy istnieje manager profili
                    if (savedProfiles != null) {
                        // The save time is stored with the profile name and avatar source.
                        savedProfiles.addToFavorite(profile.getProfileName(), profile.getUserAvatarSrc(), UtilsTime.getNow_YYYYmmDD_HHmmSS());
                        try {
                            // zapisz profile do pamięci
                            savedProfiles.saveInFavoritesDirAsFile(this, getSessionManager().getCurrentUser());
                            inform = getActivity().getResources().getString(R.string.profile_saved);
                            //ustawiamy actionView z menu "ekspandowanego" menu
                            ActionView<View> actionView = getPreferredActionView(getRootView());
                            // dzialaj na ItemAddToOwnFollowing
                            inverseItem(actionView, iconResId, true);
                        } catch (InstantiationException ie) {
                            inform = ie.getMessage();
                            ie.printStackTrace();
                        }
                    }

                    // The message is shown even when the favorites manager is missing, in which
                    // case inform is still empty and the handler below is not called.
                    getSetMessage(inform, 0);
                    break;
                }
                /**
                 * operacja usuń prywatny z ulubionych z profilu
                 */
                case Profile.ProfileTasks.REMOVE_FROM_SAVED: {
                    iconResId = R.drawable.save_remove_red_32;

                    // pobierz ulubione profile użytkownika
                    FavoritesManager favoritesProfiles = getSessionManager().getCurrentUser().getProfile().getFavorites();

                    // gdy istnieje manager profili
                    if (favoritesProfiles != null) {
                        // usuń to konto z ulubionych
                        favoritesProfiles.removeFromFavorite(profile.getProfileName());
                        try {
                            // zapisz zmiane do pliku
                            favoritesProfiles.saveInFavoritesDirAsFile(this, getSessionManager().getCurrentUser());
                            // wyswietl o sukcesie
                            inform = getActivity().getResources().getString(R.string.profile_removed);
                            //ustawiamy actionView z menu "ekspandowanego" menu
                            ActionView<View> actionView = getPreferredActionView(getRootView());
                            // działaj na ItemAddToOwnFollowing
                            inverseItem(actionView, iconResId, true);
                        } catch (InstantiationException ie) {
                            ie.printStackTrace();
                            inform = ie.getMessage();
                        }
                    }
                    // wyświetl wynik
                    getSetMessage(inform, 0);
                }
                break;
            }
            // pobierz actionView dla tego obiektu
            ActionView<View> actionView = getPreferredActionView(getRootView());
            // Gdy ustawiony jest do dodawania fragment
            if (frag != null) {
                // profil do fragmentu
                profile.packProfileToFragment(frag);
                // dodaj do widoku pagera nowy fragment
                getPager().addNewFragment(frag);
                // wyłącz na stałe item menu
                if (actionView != null) actionView.disableActionItemPermanent(iconResId);
            }
            // jak mamy fragment lub inform nie pusty
            if (frag != null || inform != null && !inform.equals(ByteSymbols.EMPTY)) {
                // poinformuj obsługę serwisu
                onProfileTaskInformHandler(-1, null);
            }
        }
    }

    /**
     * Sets the own-favorites item's label and icon to the opposite of iconResId. It does nothing
     * when actionView is null or has no such item.
     */
    private void inverseItem(ActionView actionView, int iconResId, boolean enabled) {
        if (actionView != null) {

            NavigationMenuItem addToOwnFollowing = actionView.getItemById(R.id.itemAddToOwnFollowing);
            // FAVORITE
            if (addToOwnFollowing != null) {
                addToOwnFollowing.setMenuLabel(
                        actionView.getRootView().getContext().getResources().getString(
                                getReversedMsgId(iconResId)
                        )
                );
                addToOwnFollowing.setIcon(
                        getReversed(iconResId)
                );
                addToOwnFollowing.setEnabled(enabled);
            }
        }
    }

    /**
     * zwróć do zapisu tekst przeciwny
     *
     * @param iconResId id ikony
     * @return id zasobu
     */
    private int getReversedMsgId(int iconResId) {
        // Only save_add_green_32 maps to the remove title. Every other id, including -1, maps to
        // the add title.
        return iconResId == R.drawable.save_add_green_32 ?
                R.string.itemRemoveFromOwnFollowing_title :
                R.string.itemAddToOwnFollowing_title;
    }

    /**
     * zwróć do zapisu ikone przeciwną
     *
     * @param iconResId id ikony
     * @return id zasobu
     */
    private int getReversed(int iconResId) {
        // Only save_add_green_32 maps to the remove icon. Every other id maps to the add icon.
        return iconResId == R.drawable.save_add_green_32 ?
                R.drawable.save_remove_red_32 :
                R.drawable.save_add_green_32;
    }

    /**
     * wywołaj gdy wykonanie zadania zrobione (ose/non UI)
     *
     * @param itemTaskCode id operacji
     * @param item         item
     */
    @Override
    public void onItemRawTaskDone(int itemTaskCode, T item, IHttpRawResponse responseRaw) {
        // gdy dla profilowego itemu
        if (!isFinishing() && ProfileItem2.class.isAssignableFrom(item.getClass())) {

            // profil użytkownika
            ProfileItem2 profile = (ProfileItem2) item;

            // send event with action performed
            getEventsInterface(this).sendProfileActivityEvent(String.valueOf(itemTaskCode),
                    // name
                    profile.getProfileName(),
                    // performed by given login
                    getSessionManager().getCurrentUser().getBaseData().getLogin()
            );


            // zależnie od id akcji robimy coś lub nie
            switch (itemTaskCode) {

                // gdy dodanie do zaproszeń lub znajomych
                case Profile.ProfileTasks.SEND_INVITATION:
                case Profile.ProfileTasks.ADD_TO_FOLLOWING:

                    // did we success on invitation or friend add
                    String localizedMessage = getSetMessage(responseRaw, 0).getMessageText();
                    // check if any of known automatic positive messages for localized system
                    if (checkLocalized(localizedMessage)) {
                        // request refresh of friends lists
                        onProfileTaskInformHandler(taskCodeRefreshLists, null);
                        // auto refresh profile
                        ActionView actionView = getPreferredActionView(getMainView().getRootView());
                        if (actionView != null) {
                            final View rootView = actionView.getRootView();
                            // wywołanie w wątku UI
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // z expanded view menu
                                    NavigationMenuItem item = actionView.getItemById(R.id
                                            .itemUpdate);
                                    if (item != null) {
                                        fireMenuActionManual(rootView.getContext(), item);
                                    }
                                }
                            });
                        }
                    } else {
                        // inform about task done
                        onProfileTaskInformHandler(-1, null);
                    }
                    break;
            }
        }

    }

    /**
     * Returns false for null. Otherwise it does a case-sensitive substring check for either the
     * Polish or the English word.
     */
    private boolean checkLocalized(String checked) {
        return checked != null
                && (checked.contains(localizedAutoTextPl) || checked.contains(localizedAutoTextEn));
    }

    /**
     * Only taskCodeRefreshLists triggers extra work after the handler message. Every other code
     * only sends message 9.
     */
    public void onProfileTaskInformHandler(int inform, LinerListener observer) {
        // podaj switchowi aktywność do obsługi
        Message msg = new Message();
        msg.what = 9;
        // podaj jako obiekt widok
        msg.obj = observer == null ? this : observer;
        // handleMessage is called directly rather than sent, so the handler runs synchronously on
        // the calling thread. With no observer, the activity itself is passed as msg.obj.
        getServiceInformHandler().handleMessage(msg);
        // gdy propozycja odświeżania list znajomych
        switch (inform) {
            case taskCodeRefreshLists:
                ensureLoadFriendsLists();
                break;
        }
    }

    /**
     * zażądaj ponownego sprawdzenia list znajomych i zaproszeń
     */
    private void ensureLoadFriendsLists() {

        // pobierz profil użytkownika
        UserData profile = getSessionManager().getCurrentUser().getProfile();
        // ustaw żądanie sprawdzenia listy znajomych
        profile.setRequestToValidateFriendList();
        // ustaw żądanie sprawdzenia listy zaproszeń
        profile.setRequestToValidateInvitationsList(true);

        try {
            ViewPager pager = UtilsActivities.getDefaultViewPager(getRootView());
            pager.postInvalidate();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        }

    }

    /**
     * wywołaj gdy wykonanie zadania się nie powiodło (metoda poza wątkiem UI)
     *
     * @param itemTaskCode id operacji
     * @param item         profil
     */
    @Override
    public void onItemTaskError(int itemTaskCode, T item, Exception e) {
        // gdy profil
        if (!isFinishing() && Profile.class.isAssignableFrom(item.getClass())) {
            Profile profile = (Profile) item;
            boolean handle = handleError(itemTaskCode, e, profile);
            if (!handle) {
                e.printStackTrace();
                // wyswietl błąd serwisu
                getSetMessage(e.getMessage(), 0);
                // poinformuj obsługę serwisu
                onProfileTaskInformHandler(itemTaskCode, null);
            }
        }
    }

    /**
     * @param itemTaskCode kod operacji
     * @param e            wyjątek
     * @param profile      profil
     * @return true gdy udało się obsłużyć
     */
    public boolean handleError(int itemTaskCode, Exception e, Profile profile) {
        boolean handled = false;
        if (ConnectException.class.isAssignableFrom(e.getClass())) {
            if (e.getMessage().toLowerCase().contains("ETIMEDOUT".toLowerCase())) {
                handled = handleTimeOut(itemTaskCode);
            }
        }
        // nie znaleziono elementu
        else if (NoSuchElementException.class.isAssignableFrom(e.getClass())) {
            // gdy wyjątek oznacza nieistnienie profilu
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains(notExistsText.toLowerCase())) {
                handled = onProfileInfo(false, profile);
            }
        }
        return handled;
    }

    /**
     * reakcja na timeout
     *
     * @param onKey kod
     * @return true gdy zdarzenie handle
     */
    private boolean handleTimeOut(int onKey) {
        // Only task code 1 is handled. Any other code returns false, so the caller shows the raw
        // error instead.
        switch (onKey) {
            case profileActionPrimary:
                return sendProfileError(informObserver, "Przekroczono czas połączenia z serwerem. Spróbuj ponownie wczytać profil!");
        }
        return false;
    }

    /**
     * wywołaj gdy wykonanie zadania zrobione
     *
     * @param item          item menu
     * @param activeProfile profil
     */
    public boolean onProfileExActionMenuItem(ActionMenuId item, ProfileItem2 activeProfile) {
        // niezaimplementowane operacje
        return false;
    }

    @Override
    protected Serializable getItemForExEntry(ActionMenuId actionMenuId) {
        // profil do aktualnego menu
        return currentItem;
    }

    /**
     * on drop down menu item 1st level
     *
     * @param actionMenuId id item
     * @return true when performed
     */
    @Override
    protected boolean onExActionMenuItem(ActionMenuId actionMenuId) {
        // serializowalny item menu (profil)
        Serializable item = actionMenuId.getSerializable();
        // gdy item istnieje i jest klasy profilu
        if (item != null && ProfileItem2.class
                .isAssignableFrom(item.getClass())) {
            // uchwyt do itemu
            ProfileItem2 activeProfile = (ProfileItem2) item;
            // when internal handler or handler
            return onProfileExActionMenuItemInternal(actionMenuId, activeProfile) ||
                    onProfileExActionMenuItem(actionMenuId, activeProfile);
        }
        return false;
    }

    /**
     * metoda do modyfikacji wspólnej ustawień dla actions menu
     *
     * @param actionToolbar toolbar menu
     * @return toolbar dla menu
     */
    @Override
    @NonNull
    public Toolbar setupActionsToolbar(@NonNull Toolbar actionToolbar) {
        actionToolbar.getChildCount();
        return actionToolbar;
    }

    /**
     * reakcje na klikanie menu itemu zdarzeniem wewnętrznym
     *
     * @param itemMenu      menu item
     * @param activeProfile profil
     * @return true gdy oblsugał
     */
    private boolean onProfileExActionMenuItemInternal(ActionMenuId itemMenu, ProfileItem2 activeProfile) {
        // This maps menu items to task codes: update -1, email 3, invitation 4, following 5,
        // groups 6, friends 7, own favorites 300 or 301. A known item returns true even when
        // activeProfile is null and no task runs.
        int itemId = itemMenu.getItemId();
        boolean handled = true;
        // gdy wybrano akcje dla zadań
        if (itemId == R.id.itemUpdate) {
            if (activeProfile != null)
                activeProfile.executeTask(Profile.ProfileTasks.REFRESH, this);
        } else if (itemId == R.id.itemEmail) {
            if (activeProfile != null) {
                itemMenu.setEnabledAfterExAction(true);
                activeProfile.executeTask(Profile.ProfileTasks.START_CONVERSATION, this);
            }
        } else if (itemId == R.id.itemSendInvitation) {
            if (activeProfile != null)
                activeProfile.executeTask(Profile.ProfileTasks.SEND_INVITATION, this);
        } else if (itemId == R.id.itemAddToOwnFollowing) {
            if (activeProfile != null) {

                //ustawiamy actionView z menu "ekspandowanego" menu
                ActionView<View> actionView = getPreferredActionView(getRootView());
                NavigationMenuItem navMenuItem = null;
                if (actionView != null)
                    navMenuItem = actionView.getItemById(itemId);
                // pobierz ikonę
                int itemIcon = navMenuItem != null ? navMenuItem.getIconResId(this) : -1;
                // profil do dodania do ulubionych
                if (itemIcon == R.drawable.save_add_green_32) {
                    // wyślij żądanie dodania profilu do ulubionych
                    activeProfile.executeTask(Profile.ProfileTasks.ADD_TO_SAVED, this);
                }
                // jest ulubiony do usunięcia z działu prywatnego
                else if (itemIcon == R.drawable.save_remove_red_32) {
                    // wyślij żądanie usunięcia z ulubionych
                    activeProfile.executeTask(Profile.ProfileTasks.REMOVE_FROM_SAVED, this);
                }
            }
        } else if (itemId == R.id.itemAddToFollowing) {
            if (activeProfile != null)
                activeProfile.executeTask(Profile.ProfileTasks.ADD_TO_FOLLOWING, this);
        } else if (itemId == R.id.itemShowFriends) {
            if (activeProfile != null)
                activeProfile.executeTask(Profile.ProfileTasks.FRIENDS, this);
        } else if (itemId == R.id.itemShowGroups) {
            if (activeProfile != null)
                activeProfile.executeTask(Profile.ProfileTasks.GROUPS, this);
        } else handled = false;
        // zdarzenie obsłużone
        return handled;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(this);
    }

    @Override
    public String getCookies() {
        return getSessionManager().getCurrentUser().getUserWebPart().getCookieStringForLang(getSettings().getUserContentLangOrDefaultSupported());
    }

    @Override
    protected void onNewProfileAction(@Profile.ProfileActions int profileAction) {
        switch (profileAction) {
            // Codes 1 and 106 both display the profile. Other actions are ignored.
            case profileActionPrimary:
            case Profile.ProfileActions.SHOW_FROM_COMMENT:
                showProfile(Classes.CLASS_PROFILE);
                break;
        }
    }

    @Override
    protected void onGuardNewIntentSuccess(Intent intent) {
        // event calling super-class
        super.onGuardNewIntentSuccess(intent);
        // set new intent
        setIntent(intent);
        // if not null
        if (intent != null) {
            // get profile action from intent
            int intentPA = getProfileActionFromIntent();
            // switch what to do
            switch (intentPA) {
                case taskCodeProfileInfo:
                    showProfile(Classes.CLASS_PROFILE);
                    break;
                // is first from comments?
                case Profile.ProfileActions.SHOW_FROM_COMMENT:
                    // A profile opened from comments finishes this instance and starts a new
                    // activity with the same intent instead of reusing this one.
                    onProfileFromComment(intent);
                    break;
            }
        }
    }

    /**
     * on profile action from comments
     *
     * @param intent intent
     */
    private void onProfileFromComment(Intent intent) {
        // finish this activity
        finish();
        // start activity again
        startActivity(intent);
    }

    /**
     * show profile
     *
     * @param aClass class
     */
    private void showProfile(Class<ProfileItem2> aClass) {

        // ensure has view
        ensureView();
        // try get profile info
        String sendedObjectProfileName = getProfileNameFromIntent();
        try {
            // A profile still validating is left alone here. Any exception during lookup is
            // printed and dropped, leaving the screen in its progress state.
            ProfileItem2 profile = CreatedProfiles.getProfileForName(sendedObjectProfileName, aClass);
            // gdy nie jest w trakcie ustawiania
            if (!profile.isValidating()) {
                checkIfReady(profile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ensure view created
     */
    private void ensureView() {
        // The view is created only once, keyed on ContentViewId. Later calls leave the existing
        // layout and progress state untouched.
        View view = findViewById(MainView.ContentViewId);
        // gdy nie ma go
        if (view == null) {
            // utwórz widok profilu
            createProfileView();
            // ustaw że jest progress
            getMainView().postSetProgress(getString(R.string.pd_profile_parse_info));
        }
    }

    /**
     * stwórz widok profilu
     */
    private void createProfileView() {
        // utworzenie widoku
        MainView mainView = new MainView(this, R.layout.profile_layout, true)
                .setToolbarExDrawable(peekSettings())
                .setProgressIndeterminateDrawable(peekSettings());

        // Content is set before the banner and drawer setup below, which both work on this view.
        setContentView(mainView);


        /**
         * dołącz baner reklamowy
         */
        mainView.post(new ActivityRunnable(this) {
            @Override
            public void run() {
                IActivity activity = UtilsActivities.unwrapAs(ShowProfileActivity.this.getActivity(), IActivity.class);
                // The banner is added only when the activity unwraps to IActivity. It is posted so
                // it runs after the view is attached.
                if (activity != null) {
                    AdsInterfaces ads = ShowProfileActivity.this.getAdsInterface(getActivityOrNull());
                    ads.includeBannerAddView(activity, ads.getDelegateSafe().getMoPubUnit("mopub_b2t"));
                }
            }
        });

        // The drawer gets the collapsed menu variant and opens from the right.
        NavigationAdapter navigationAdapter = new NavigationMenuAdapter(getSessionManager(), getNavMenuVector(this, false));
        // utworzenie adaptera menu listy
        getMainView().getMainDrawerListView().setAdapter(navigationAdapter);

        getMainView().setNavListViewGravity(Gravity.RIGHT);

    }

    /**
     * A ready profile is shown immediately. Otherwise task 1 is started, and its completion comes
     * back through onItemTaskDone into onProfileInfo.
     */
    private void checkIfReady(ProfileItem2 profile) {
        if (profile.isReady()) {
            onProfileInfo(true, profile);
        } else {
            // task && on load
            profile.executeTask(taskCodeProfileInfo, this);
        }
    }


    /**
     * on retrived info about the profile
     */
    public boolean onProfileInfo(boolean exist, ProfileItem2 profile) {

        if (exist) {
            // invalidate fragments if has
            profile.invalidateAccess();
            // put fragments to vector ( must be before vector return )
            setFragmentVector(profile.createFragments());

            // setup profile view
            setupView(profile);
        } else {
            DialogFragmentHelper.threadShortToast(this, "Profil nie istnieje lub został usunięty.");
            // finish
            finish();
        }

        return true;
    }


    /**
     * zwróć treść błędu w wiadomości
     *
     * @return wiadomość
     */
    public CaptchaInfo getSetMessage(IHttpRawResponse respRaw, int length) {
        return getSetMessage(null, respRaw, length);
    }

    /**
     * zwróć treść błędu w wiadomości
     *
     * @return wiadomość
     */
    public CaptchaInfo getSetMessage(@NonNull String defText, int length) {
        return getSetMessage(defText, null, length);
    }

    /**
     * zwróć treść błędu w wiadomości
     *
     * @return wiadomość
     */
    @NonNull
    private CaptchaInfo getSetMessage(String defText, IHttpRawResponse respRaw, int length) {

        CaptchaInfo unxMsg = MessageManager.system.unexpectedErrorMessage;

        try {
            if (defText != null) {
                unxMsg = MessageManager.system.createNewPositiveMessage(defText)
                        // ustaw czas wyświetlania
                        .setDuration(length);
            } else if (respRaw != null) {
                Document document = respRaw.getAsDocumentForUTF8();
                unxMsg = MessageManager.system.tryGetMessageOrThrow(document)
                        // ustaw czas wyświetlania
                        .setDuration(length);
            }
        } catch (NoSuchElementException nse) {

            if (respRaw != null) {
                respRaw.getAsDocumentForUTF8();
            }
            // When parsing finds no message, a 404 status switches to the not-found message; any
            // other status keeps the unexpected-error message.
            if (respRaw.getStatusCode() == 404) {
                unxMsg = MessageManager.system.notFoundMessage;
            }

            // wiadomość
            getLogger().warn(nse.getMessage());
        }

        MessageManager.system.addNew(7, unxMsg);

        return unxMsg;
    }

    /**
     * ustaw info o profilu
     *
     * @param profile profil do zbindowania itemu
     */
    private void setupView(ProfileItem2 profile) {
        // toolbar actionBar
        ToolbarActionBar tbab = getTBAB();
        // tytuł na toolbar
        tbab.setSizedTitle(getResources().getString(R.string.showProfileActivity_title), 14L);
        // colors
        int color = profile.isOnline() ?
                getResources().getColor(R.color.green_positive) :
                getResources().getColor(R.color.red_negative);
        // build long text with subtext
        String longText = profile.getProfileName() + IHtmlParts.NAME_SEPARATOR + IHtmlParts.ONLINE_DOT;
        // dopisz ostatnie logowanie (czyli last visit)
        if (profile.getLasLogin() != null) {
            // A last-login value that contains "Ostatnia " loses that text. The result goes on a
            // second line after the name and the online dot.
            longText += IHtmlParts.LINE_FEED + profile.getLasLogin().replace(lastLoginPrefix, ByteSymbols.EMPTY);
        }
        // build spannable
        SpannableStringBuilder span = UtilsGraphics.getSpan(longText, String.valueOf(IHtmlParts.ONLINE_DOT), color);
        // set 2 lines spannable
        tbab.setSizedSubTitle2Lines(span, 12L);
        // home as up left
        setHeadsAsUpLeft(true);
        // setup pager and tablayout
        ViewPager pager;
        try {
            // This reads the vector set by onProfileInfo through setFragmentVector, so that call
            // must come first. If the pager cannot be set up, the error is printed and the toolbar
            // and menu setup still continue.
            pager = UtilsActivities.setupDefaultViewPagerAndTabLayout(this, returnFragmentsVector());
            // ustaw viewpager pagera dla fragmentu
            setViewPager(pager);
            // ustaw design dla TaLayout
            UtilsActivities.setDefaultTaLayoutDesign(getMainView().getRootView(), getSettings());

        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        /// ustaw profil dla etykiety i ikony
        ActionView<View> actionView = getPreferredActionView(getMainView().getRootView());
        if (actionView != null) {
            requestInvalidateActionView(getRootView());
            // ustawiamy menu jako niezalogowany
            if (!getSessionManager().getCurrentUser().getSession().isLoggedIn()) {
                // Access level 0 is used when logged out and 1 when logged in.
                actionView.restrictAccessTo(0);
            }
            // jako zalogowany
            else {
                actionView.restrictAccessTo(1);
            }
        }

        // zachowaj info o profilu całym
        currentItem = profile;

        // hide profile info progress from main view
        getMainView().postHideProgress();
    }


    private boolean sendProfileError(LinerListener observer, String textError) {
        // nowa wiadomość o błędzie
        MessageManager.system.addNew(8, MessageManager.system.createNewNegativeMessage(textError));
        android.os.Message msg = new android.os.Message();
        msg.what = 11;
        // podaj za obiekt obserwatora
        msg.obj = observer;
        // wyślij regularny komunikat
        getServiceInformHandler().sendMessage(msg);
        // błąd obsłużony
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getAdsInterface(this);
    }


}
