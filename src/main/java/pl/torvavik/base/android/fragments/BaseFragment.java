package pl.torvavik.base.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Field;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.activities.AppBaseActivity;
import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.ads.factories.EventsFactories;
import pl.torvavik.os.android.crash.InformHandler;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.FragmentListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.ChildFragmentManager;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Base for this app's fragments. The self-type P lets compare() take the concrete subclass.
 * Identity rests on a UID that is assigned once, and errors are routed through an InformHandler
 * taken from the host activity. The Handler field binds to the looper of the thread that
 * constructs the fragment, so that thread must have a looper.
 */
public abstract class BaseFragment<P extends BaseFragment<P>>
        extends ObserveLaidOutFragment
        implements PagedItem<P>
            , LaidOutObserver
            ,FragmentListener
            ,LinerListener
            ,SessionManager.SessionGuard.IActivityGuarded
{

    /** id for no uid */
    public final static long UID_NONE = -666;

    /** nazwa pola consta do wyciągnięcia activity z FragmentManager */
    public static final String FIELD_NAME_M_ACTIVITY = "mActivity";

    /** klucz bundla z informacjami fragmentu */
    private static final String FRAGMENT_INFOS = "fragment_infos_bundle_key";

    /** inicjalny id kontenera na widok */
    @IdRes
    private final static int INITIAL_VIEW_ID_NOT_SET = -1;

    /** domyślne tytuł gdy jest null */
    private final String DEFAULT_TITLE = "Title unset!";

    /** rezerwacja uniqueID dla Fragmentu */
    private long _uid = UID_NONE;

    /**
     * Stays null until onViewStateRestored runs. After that it is never null, because a missing
     * saved state or a missing key both give an empty bundle.
     */
    private Bundle _fragmentInfos;

    /** instancja service handlera */
    private InformHandler _serviceInformHandler;

    /** ostatni zapisany błąd */
    private MessageManager.DefaultMessage _lastPreservedErrorForObserver;

    /** czy na zapis (onSaveInstanceState) */
    private boolean _onSaveState;

    /** domyślne id kontenera dla widoku */
    @IdRes
    private int _initialContainerViewId = INITIAL_VIEW_ID_NOT_SET;

    /** FragmentManager dla child fragmentów */
    private FragmentManager _supportChildFragmentManager;

    /** widok usunięty z hosta jeśli był */
    @Nullable
    private View _storedView;

    /** instancja Handlera dla runnabli */
    private final Handler handler = new Handler();

    /** konstruktor */
    public BaseFragment() {
        super();
    }

    /**
     * pozyskanie głównego loggera
     * @return logger
     */
    public static
    @NonNull
    Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * sprawdzenie czy włączone logowanie debug wewnętrznego loggera
     * @return czy włączone
     */
    protected static boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }

    @Override
    public boolean hasUID() {
        // UID_NONE (-666) is the sentinel, so a real UID of -666 cannot be told apart from having
        // none.
        return _uid != UID_NONE;
    }

    @Override
    public long getUID() {
        return _uid;
    }

    /** ustawienie UID fragmentu */
    public BaseFragment<P> setId(long uid) {
        _uid = uid;
        return this;
    }

    @Override
    public long getUIDAssignIfNone(long assignIfNone) {
        if(!hasUID()) {
            _uid = assignIfNone;
        }
        return _uid;
    }



    @Override
    public boolean compare(P comparing) {
        // False when the other fragment is null or has no UID. If this fragment has no UID, it
        // matches only a fragment whose UID equals UID_NONE, which hasUID() already excludes.
        return comparing != null && (comparing.hasUID() && (comparing.getUID() == getUID()));
    }

    /**
     * pozyskanie instancji do reklam
     * @return ads interface
     */
    protected AdsInterfaces getAdsInterface(Context context) {
        return AdFactories.getAdsInterface(context);
    }

    /**
     * pozyskanie instancji do wysyłania eventów
     * @return events interface
     */
    protected EventSender getEventsInterface(Context context) {
        return EventsFactories.getEventsInterface(context);
    }

    @Override
    public Context asContext() {
        return getActivity();
    }

    public IActivity getAsIActivity() {
        Activity activity = getActivity();
        // Null when there is no activity or when it does not implement IActivity.
        return activity != null && IActivity.class.isAssignableFrom(activity.getClass())
                ? (IActivity)activity
                : null;
    }

    @Override
    public @Nullable Context getContext() {
        Activity activity =  getActivity();
        // getActivity() is null once the fragment is detached, so the activity is read from the
        // fragment manager instead.
        if(activity == null) { // jezeli null to pobieramy z FragmentManager
            activity = getActivityFromFragmentManager();
        }
        return activity;
    }

    /**
     * Reads the framework FragmentManager's private "mActivity" field by reflection, looking it up
     * by name at run time. If the field is missing or inaccessible, the failure is logged and null
     * is returned. A null fragment manager also gives null.
     */
    private @Nullable Activity getActivityFromFragmentManager() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager == null) return null;
            Field m = fragmentManager.getClass().getDeclaredField(FIELD_NAME_M_ACTIVITY);
            m.setAccessible(true);
            return (Activity)m.get(fragmentManager);
        } catch (NoSuchFieldException e) {
            getLogger().warn(e.getMessage());
        } catch (IllegalAccessException e) {
            getLogger().warn(e.getMessage());
        }
        return null;
    }

    /**
     * pozyskujemy bundle z informacjami do fragmentu
     * @return wartośc pola FragmentInfos
     */
    public Bundle getFragmentInfos() {
        return _fragmentInfos;
    }

    /**
     * pozyskanie bieżącego BaseActivity z kontekstu tego fragmentu
     * @return instancja klasy BaseActivity
     * @throws NoSuchElementException jeżeli warunki nie spełnione
     */
    public @NonNull AppBaseActivity getBaseActivity() throws NoSuchElementException {
        Activity activity = getActivity();
        // isAssignableFrom on the runtime class accepts subclasses, the same as instanceof.
        if(activity != null && AppBaseActivity.class.isAssignableFrom(activity.getClass())) {
            return (AppBaseActivity) activity;
        }
        throw new NoSuchElementException(activity != null ? "Can't find BaseActivity class on Activity!" :
                "Activity is null so can't check if it's an BaseActivity class!");
    }

    /**
     * pozyskanie bieżącego MainViewActivity z kontekstu tego fragmentu
     * @return instancja klasy MainViewActivity
     * @throws NoSuchElementException jeżeli warunki nie spełnione
     */
    public @NonNull BaseDatezoneActivity getMainViewActivity() throws NoSuchElementException {
        Activity activity = getActivity();
        if(activity != null && BaseDatezoneActivity.class.isAssignableFrom(activity.getClass())) {
            return (BaseDatezoneActivity) activity;
        }
        throw new NoSuchElementException(activity != null ? "Can't find MainViewActivity class on Activity!" :
                "Activity is null so can't check if it's an BaseActivity class!");
    }

    /**
     * ustawienie domyślnego id view kontenera dla widoku fragmentu
     * @param initialViewContainerId id kontenera dla layoutu
     */
    public void setInitialContainerViewId(@IdRes int initialViewContainerId) {
        this._initialContainerViewId = initialViewContainerId;
    }

    /**
     * pozyskanie domyślnego id view kontenera dla widoku fragmentu
     * @return id kontenera dla layoutu
     */
    public int getInitialContainerViewId() {
        return _initialContainerViewId;
    }

    /**
     * pozyskanie tytułu fragmentu
     * @param context kontekst
     * @return tytuł fragmentu
     */
    public final String getTitle(Context context) {
        String title = context != null ? onGetTitle(context) : null;
        // A null context, or a null or empty title from onGetTitle, falls back to DEFAULT_TITLE.
        return title == null || title.isEmpty() ? DEFAULT_TITLE : title;
    }

    /**
     * sprawdzenie czy fragment ma referencję w activity
     *
     * @return czy fragment ma referencję do activity
     */
    protected boolean isAttached() {
        // exitFlag stays -1 only when something throws before the check completes. The finally
        // block logs that case, and the exception still propagates.
        boolean exit = false;
        int exitFlag = -1; // do flagowania exit'u
        try {
            if (isStrictDebugEnabled()) getLogger().trace("... checking if activity is attached ...");
            if (getActivity() != null && isAdded()) {
                exitFlag = 1; // fragment is attached
                exit = true;
            } else { // fragment is detached
                exitFlag = 0;
            }
        } finally {
            if (isStrictDebugEnabled()) {
                getLogger().trace(exitFlag == -1 ? "... there was an error while executing isAttached()" :
                        exitFlag == 1 ? "activity is attached" : "activity is not attached");
            }
        }
        return exit;
    }

    /**
     * ustawienie servicesInforma
     *
     * @param servicesInformHandler servicesInformH
     */
    public void setServiceInformHandler(InformHandler servicesInformHandler) {
        this._serviceInformHandler = servicesInformHandler;
    }

    // podawanie info dla handlera i samego fragmentu

    /**
     * pozyskanie Handlera komunikatów serwisów
     *
     * @return Handler usługi
     * @throws java.lang.InstantiationException gdy Handler nie jest ustawiony
     */
    public Handler getServiceInformHandler() throws java.lang.InstantiationException {
        // The handler is looked up lazily from the BaseDatezoneActivity and cached. If none is set
        // and the activity is not that type, InstantiationException is thrown.
        if (_serviceInformHandler == null) {
            try {
                _serviceInformHandler = getMainViewActivity().getServiceInformHandler();
            } catch (NoSuchElementException nse) {
                getLogger().error(nse.getMessage());
            }
        }
        if (_serviceInformHandler == null)
            throw new java.lang.InstantiationException("Inform handler not set! to use set it first!");
        return _serviceInformHandler;
    }

    /**
     * wysłanie Exception'a do przetworzenia przez Handler informujący o błędach.
     * Zapisuje komunikat błędu z wyjątku dla nadawcy i prosi Handler
     * o sprawdzenie błędów. Kontekstem jest bieżące activity.
     *
     * @param sendFrom id nadawcy
     * @param ex       wyjątek
     * @throws java.lang.InstantiationException gdy problem z Handlerem
     */
    protected void sendExceptionViaInformHandler(@MessageManager.MessageTypes int sendFrom, Exception ex) throws java.lang.InstantiationException {
        // getActivity() may be null here, and then no resources are passed.
        sendExceptionViaInformHandler(getActivity(), sendFrom, ex);
    }

    /**
     * wysłanie Exception'a do przetworzenia przez Handler informujący o błędach.
     * Zapisuje komunikat błędu z wyjątku dla nadawcy i prosi Handler
     * o sprawdzenie błędów.
     *
     * @param context  kontekst do zasobów lub null
     * @param sendFrom id nadawcy
     * @param ex       wyjątek
     * @throws java.lang.InstantiationException gdy problem z Handlerem
     */
    protected void sendExceptionViaInformHandler(Context context, @MessageManager.MessageTypes int sendFrom, Exception ex) throws java.lang.InstantiationException {
        // A null context gives null resources, which are passed on as they are.
        Resources res = context != null ? context.getResources() : null;
        MessageManager.system.addNewFromException(sendFrom, res, ex);
        useInformHandlerToCheckError(sendFrom);
    }

    /**
     * jak wyżej tylko nie sypnie wyjątkiem
     *
     * @param sendFrom id nadawcy
     * @param rz       wyjątek
     */
    protected void trySendExceptionViaInformHandler(@MessageManager.MessageTypes int sendFrom, Exception rz) {
        try {
            sendExceptionViaInformHandler(sendFrom, rz);
        } catch (java.lang.InstantiationException ise) {
            // Only handler problems are caught. Other runtime exceptions from building the message
            // still propagate.
            getLogger().error("{} while sending to handler message {}", ise.getMessage(), rz.getMessage());
        }
    }

    /**
     * jak wyżej tylko nie sypnie wyjątkiem po prostu loguje
     *
     * @param sendFrom id nadawcy
     * @param rz       wyjątek
     */
    protected void trySendExceptionViaInformHandler(Context context, @MessageManager.MessageTypes int sendFrom, Exception rz) {
        try {
            sendExceptionViaInformHandler(context, sendFrom, rz);
        } catch (java.lang.InstantiationException ise) {
            getLogger().error("{} while sending to handler message {}", ise.getMessage(), rz.getMessage());
        }
    }

    /**
     * pozyskanie komunikatu błędu z dokumentu i wysłanie go
     * do Handlera informującego o błędach
     *
     * @param sendFrom id nadawcy
     * @param document dokument do sprawdzenia
     * @return komunikat błędu
     * @throws java.lang.InstantiationException gdy problem z Handlerem
     * @throws NoSuchElementException z pozyskania komunikatu
     */
    protected MessageManager.DefaultMessage checkErrorViaInformHandler(@MessageManager.MessageTypes int sendFrom, Document document)
            throws java.lang.InstantiationException, NoSuchElementException {
        MessageManager.DefaultMessage gep = MessageManager.system.tryGetMessageOrThrow(document);
        sendErrorMessageViaInformHandler(sendFrom, gep);
        return gep;
    }

    /**
     * zapisanie komunikatu błędu dla nadawcy i prośba
     * do Handlera o sprawdzenie błędów
     *
     * @param forSender   gdzie wystąpił błąd
     * @param error_to_send wiadomość błędu
     * @throws java.lang.InstantiationException gdy problem z Handlerem
     */
    protected void sendErrorMessageViaInformHandler(@MessageManager.MessageTypes int forSender, MessageManager.DefaultMessage error_to_send) throws java.lang.InstantiationException {
        MessageManager.system.addNew(forSender, error_to_send);
        useInformHandlerToCheckError(forSender);
    }

    /**
     * wysłanie wiadomości do Handlera by sprawdził
     * czy nie ma wiadomosci do obslugi
     * dla Fragmentu lub Activity
     *
     * @param sendFrom nadawca
     * @throws java.lang.InstantiationException wyjątek przy problemie
     */
    protected void useInformHandlerToCheckError(int sendFrom) throws java.lang.InstantiationException {
        Message message = new Message();
        message.what = sendFrom;
        message.obj = this; // ustawiamy
        // handleMessage is called directly, so the message is handled synchronously on the
        // caller's thread rather than queued. The handler receives this fragment as the message
        // object.
        getServiceInformHandler().handleMessage(message); // wysylamy dalej
    }

    /**
     * wysłanie do handlera wiadomości zakończenia (what = 99)
     *
     * @throws java.lang.InstantiationException wyjątek
     */
    protected void useInformHandlerExit() throws java.lang.InstantiationException {
        Message message = new Message();
        // 99 is the what code this class sends as the exit message. No obj is attached.
        message.what = InformHandler.MSG_DISMISS;
        getServiceInformHandler().handleMessage(message);
    }

    /**
     * pozyskanie ostatniego błędu
     * @return last msg
     */
    public MessageManager.DefaultMessage getLastError() {
        return _lastPreservedErrorForObserver;
    }
    /**
     * ustawia nowy błąd zgłoszony z InformHandlera
     *
     * @param forSender error
     */
    @Override
    public void onErrorFromHandler(MessageManager.DefaultMessage forSender) {
        this._lastPreservedErrorForObserver = forSender;
    }

    /**
     * ponowne dodanie ostatniego błędu dla podanego nadawcy
     *
     * @param senderID send to from ID
     */
    public void resendLastError(int senderID) {
        MessageManager.DefaultMessage last_msg = getLastError();
        // A null last error and NO_ERROR are not re-added, so only a real error is queued again
        // for the new sender.
        if (last_msg != null && !last_msg.equals(MessageManager.system.neutralMessage)) {
            MessageManager.system.addNew(senderID, last_msg);
        }
    }

    /**
     * reset ostatniego błędu
     */
    protected void resetLastError() {
        // Resets to NO_ERROR rather than null, so getLastError() returns non-null after a reset.
        this._lastPreservedErrorForObserver = MessageManager.system.neutralMessage;
    }

    /**
     * czy przy pokazaniu fragmentu ustawić jego tytuł
     * jako subtitle ActionBara
     *
     * @return wymaganie zmiany
     */
    protected boolean overrideSubtitle() {
        return false;
    }

    /**
     * ustawianie/zmiana subtitle w actionbarze na bieżący tytul
     */
    @Override
    public void onFragmentShow(int position) {
        // Any failure here is swallowed and the subtitle is left unchanged. That covers a host
        // that is not an AppBaseActivity and a null action bar.
        if (overrideSubtitle()) {
            try {
                AppBaseActivity m_act = getBaseActivity();
                String m_title = getTitle(m_act);
                m_act.getActionBar().setSubtitle(m_title);
            } catch (NullPointerException | NoSuchElementException ne) {
            }
        }
    }

    @Override
    public void onFragmentHide(int position) {
    }

    @Override
    public String onLinerShow(Liner liner) {
        return "Button not Set! Override onLinerShow";
    }

    /**
     * obsługa kliknięcia linera, domyślnie kliknięcie jest konsumowane
     * @param liner liner
     * @return czy kliknięcie zostało obsłużone
     */
    @Override
    public boolean onLinerClick(Liner liner) {
        // Returning true marks the click as consumed, so by default it does not travel further.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Placeholder layout shown until a subclass overrides onCreateView with its real view.
        View rootView = inflater.inflate(R.layout.not_created_view_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Always reporting false means no permission rationale is ever requested through this
        // fragment.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Fragment.onRequestPermissionsResult exists only from API 23, so super is called only
        // there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * metoda ułatwiajaca wysłanie wiadomości typu Message
     * za pomocą pełnego obiektu Message
     * @param messageId id wiadomości Message
     */
    protected void sendCheckMessage(int messageId) {
        try {
            Message message = new Message();
            message.what = (messageId);
            // A missing handler is only printed, and the message is dropped.
            getServiceInformHandler().handleMessage(message);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * metoda ułatwiajaca wysłanie wiadomości Message
     * za pomocą pełnego obiektu Message
     * @param message obiekt message
     */
    protected void sendMessage(Message message) {
        try {
            // A missing handler is only printed, and the message is not delivered.
            getServiceInformHandler().handleMessage(message);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    public boolean isLaidOut() {
        View view = getView(); // get for the fragment
        // Counts as laid out only when the view has a positive width and height. Before the first
        // layout pass both are zero.
        return view != null && view.getWidth()>0 && view.getHeight() > 0;
    }

    /**
     * dodanie zadania do wykonania na executorze
     * baseActivity
     *
     * @param runnable          runnable obj
     * @param priority_settings priority settings
     * @throws NoSuchElementException wyjątek braku obiektu
     */
    protected void submitTaskOnBaseActivityExecutor(Runnable runnable, int priority_settings) throws NoSuchElementException {
        getExecutorProcessor().execute(runnable, priority_settings);
    }

    /**
     * pobranie obiektu PriorityExecutor aplikacji dla bieżącego activity
     *
     * @return PriorityExecutor
     */
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(getActivity());
    }

    /**
     * usuwanie fragmentu
     *
     * @param fragment fragment
     */
    protected void removeFragment(@Nullable final Fragment fragment) {
        if (fragment != null) {
            final Activity activity = getActivity();
            final FragmentManager fragmentManager = getFragmentManager();
            // The removal runs on a later pass of the handler's looper, not in this call. The
            // activity is captured now, so if it was null or is finishing when the task runs,
            // nothing is removed. commitAllowingStateLoss lets the commit happen after state was
            // saved, but the removal may then be absent after a restore.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(activity != null && !activity.isFinishing() && fragmentManager != null) {
                        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    /**
     * wyciagniecie referencji na transakcje i usunięcie
     * wszystkich podanych fragmentów
     *
     * @param fragments tablica fragmentów
     * @throws NullPointerException npe
     */
    protected void removeFragments(Fragment... fragments) {
        android.app.FragmentManager fm = getFragmentManager();
        // The transaction is built immediately and only committed later on the handler. Null
        // entries are skipped, and an empty array commits an empty transaction.
        // getFragmentManager() returning null throws here, before anything is posted.
        final android.app.FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        final Activity activity = getActivity();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(activity != null && !activity.isFinishing()) {
                    transaction.commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // _fragmentInfos may still be null here if no restore has happened yet, and a null entry
        // is then stored under the key.
        outState.putBundle(FRAGMENT_INFOS, getFragmentInfos());
        // Nothing in this class clears the flag, so once set it stays true for this instance.
        _onSaveState = true;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        Bundle safe;

        if(savedInstanceState!=null) {
            safe = savedInstanceState.getBundle(FRAGMENT_INFOS);
        } else {
            safe = new Bundle();
        }
        this._fragmentInfos =  (safe != null) ? safe : new Bundle();
    }

    /**
     * znacznik czy przez onSaveInstanceState
     * jest uruchomiony
     * @return czy procedura save zostala uruchomiona
     */
    public boolean isOnSaveState() {
        return _onSaveState;
    }

    /**
     * usunięcie widoku fragmentu z jego parenta
     * @return widok fragmentu lub null
     */
    public @Nullable View removeViewFromHost() {
        getLogger().debug("Request to remove fragment view from parent!!!");
        boolean removed = false;
        View view = getView();
        if (view!=null) {
            ViewParent viewParent = view.getParent();
            // Only a ViewGroup parent can detach the view. The view is returned even when it was
            // not removed, and null is returned when there is no view.
            if(viewParent != null && ViewGroup.class.isAssignableFrom(viewParent.getClass())) {
                ViewGroup parent = (ViewGroup)viewParent;
                parent.removeView(view);
                removed = true;
            }
        }
        getLogger().debug("Fragment view was:"+(removed ? "":"un/")+"successful removed from parent!!!");
        return view;
    }

    /**
     * pozyskanie zapisanego widoku
     * @return null lub view
     */
    public @Nullable
    View getStoredView() {
        return _storedView;
    }

    /**
     * usunięcie widoku z hosta i zapisanie go w Fragmencie
     */
    public void removeAndStoreView() {
        // Overwrites any previously stored view, with null when the fragment has no view.
        _storedView = removeViewFromHost();

    }
    /**
     * metoda która pozwoli dodać child fragment do hosta
     * zamiast zwykłego FragmentManagera
     * @return Fragment Manager dla Fragment
     */
    public FragmentManager getSupportChildFragmentManager() {
         // Created lazily once per fragment and reused afterwards. The check is not synchronized,
         // so call it from one thread.
         if(_supportChildFragmentManager == null) {
             _supportChildFragmentManager = new ChildFragmentManager<>(this);
         }
        return _supportChildFragmentManager;
    }

    public void onActivityStateChanged(int state) {
    }

    @Override
    public void showProgress(String msg) {
        try {
            this.getMainViewActivity().getMainView()
                    .postSetProgress(msg);
        } catch (NoSuchElementException e) {
            getLogger().warn(e.getMessage());

        }
    }

    @Override
    public void hideProgress() {
        try {
            this.getMainViewActivity().getMainView()
                    .postHideProgress();
        } catch (NoSuchElementException e) {
            getLogger().warn(e.getMessage());

        }
    }
}
