package pl.torvavik.projects.android.datezone.usermgm;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.android.service.HandlerBinder;
import pl.torvavik.base.android.service.binder.NotificationsBinder;
import pl.torvavik.base.android.service2.ServiceHelper;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.ServicesConnection;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.ConversationListService;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.UnreadMessagesService;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.services.user_panel.profile.ParseUserProfileService;

/**
 * klasa obsługująca user-connection z
 * android.service
 */
public class SessionManagerServicesConnection
        implements ServiceConnection,ServicesConnection {


    /**
     * zwraca logger
     * @return logger
     */
    private static Logger getLogger(){
        return RootLogger.get().getRootLogger();
    }

    /**
     * handler
     */
    private final Handler _handler;

    /**
     * handler do powiadamiania o statusie serwisów
     * @return handletr
     */
    @Override
    public Handler getHandler() {
        return _handler;
    }

    /**
     * odniesienie do session mmanagera
     */
    private final SessionManager2 _sessionManager;

    /**
     * mapa weak refów z komponentów na applicationContexty
     */
    private Map<Integer,WeakReference<Context>> _bindingContextMap;


    /**
     * mapa weak refow do instancji binderow
     */
    private Map<ComponentName,WeakReference<IBinder>> _bindersWeakRefMap;

    /**
     * hash w mapie odniesien do contextow kontekstu PM pezchowuwanego
     * w mapie _bindingContextMap
     */
    private int UNHASHED=getComponentHash(getClass());

    /**
     * zmienna dająca możliwość ponawiania
     * bindowania do serwisu
     */
    private boolean _allowReconnect;

    /**
     * flaga pozwalajaca na ponawianie połaczenia
     * @param allowReconnect
     */
    @Override
    public void setAllowReconnect(boolean allowReconnect) {
        this._allowReconnect = allowReconnect;
    }

    /**
     * flaga oznaczająca, że jeszcze serwis nie wystartował
     * a nie połaczono z host będac w kontekscie apikacji
     */
    private boolean _notServiceStarted;

    /**
     * zwraca informacje czy fragment serwisu wystartowany
     * @return
     */
    @Override
    public boolean isNotServiceStarted(){
        return _notServiceStarted;
    }

    @Override
    public void setNotServiceStarted(boolean _notServiceStarted) {
        this._notServiceStarted = _notServiceStarted;
    }

    /**
     * flaga blokująca/zezwalająca na unbindowanie kontekstu delegowane do ownera
     */
    private boolean _unbindByOwner =true;

    /**
     * flagowanie czy kasowanie kontekstu z icmapy to owner-delegate
     * @param _unbindByOwner
     */
    public void setDoUnbindByOwner(boolean _unbindByOwner) {
        this._unbindByOwner = _unbindByOwner;
    }

    /**
     * zwraca manager sesji
     * @return session manager
     */
    public SessionManager2 getSessionManager() {
        return _sessionManager;
    }

    /**
     * konstruktor ze wskazaniem na czy forsować bindowanie
     * @param sessionManager referencja do obiektu
     *                       reprezentującego sessje użytkownika
     * @param servicesInformHandler
     * @param bindWithSessionManager czy wymusić biindowanie podajac sessionManager
     */
    public SessionManagerServicesConnection(SessionManager2 sessionManager,
                                            Handler servicesInformHandler,
                                            boolean bindWithSessionManager){
        this._sessionManager = sessionManager;
        this._handler = servicesInformHandler;
        this._bindingContextMap =new HashMap<>();
        this._bindersWeakRefMap=new HashMap<>();
        if( bindWithSessionManager){
            // The maps must already exist here, because doBindServices writes into
            // _bindingContextMap.
            doBindServicesUsingSessionManager();
        }
    }

    /**
     * konstruktor
     * @param sessionManager
     * @param servicesInformHandler
     */
    public SessionManagerServicesConnection(SessionManager2 sessionManager,
                                            Handler servicesInformHandler) {
        this(sessionManager,servicesInformHandler,false);

    }

    /**
     * próba zbindowania serwisow manazerem sesji
     */
    private void doBindServicesUsingSessionManager(){
        // Without a session manager, both context and settings stay null, and doBindServices binds
        // nothing.
        final SessionManager2 manager = getSessionManager();
        Context applicationContext=null;
        AppConfig settings=null;
        if(manager!=null){
            applicationContext=manager.getAppContext();
            settings = manager.getSettings();
        }
        doBindServices(applicationContext,settings);
    }

    /**
     * call back na uzyskane bindowanie do serwisu
     *
     * @param className name komponentu
     * @param iBinder   handler do komponentu
     */
    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder iBinder) {
        if (iBinder == null) {
            // not bound
            getLogger().error("Binder in ServiceConnection - onServiceConnected null!");
            // A null binder counts as a disconnect, so it can schedule a reconnect when
            // reconnecting is allowed.
            onServiceDisconnected(className);
        }else{
            getLogger().debug("Initializing Binder {} in ServiceConnection!",iBinder.toString());
            // NotificationsBinder is only checked inside the HandlerBinder branch. A
            // NotificationsBinder that is not a HandlerBinder gets no session manager.
            if (HandlerBinder.class.isAssignableFrom(iBinder.getClass())) {
                ((HandlerBinder)iBinder).setHandler(getHandler());
                if( NotificationsBinder.class.isAssignableFrom(iBinder.getClass()))
                    ((NotificationsBinder)iBinder).setSessionManager(getSessionManager(),true);
            }
            // Only weak references are kept. A non-empty map is one of the conditions
            // doUnbindServices checks before unbinding.
            _bindersWeakRefMap.put(className,new WeakReference<IBinder>(iBinder));

        }
    }


    @Nullable
    private Context getContext(int key){
        Context ret=null;
        WeakReference<Context> weakRef = _bindingContextMap.get(key);
        if(weakRef!=null){
            ret = weakRef.get();
        }
        return ret;
    }

    /**
     * pobiera contekst z mapy jeśli istnieje
     * a w pzeciwnym razie tworzy
     * @param key
     * @return Context
     */
    private Context getContextOrNew(int key){
        Context ret = getContext(key);
        if(ret==null){
            Context pmAppContext = getSessionManager().getAppContext();
            ret = new ContextWrapper(pmAppContext);
            // Only a weak reference is stored. Once nothing else holds the wrapper, a later call
            // with the same key creates a new one around the session manager's app context.
            _bindingContextMap.put(key,new WeakReference<>(ret));
        }
        return ret;
    }

    /**
     * zwraca hash klas komponentów
     * @return int
     */
    public int getComponentHash(Class<?> forClazz){
        // When there is no session manager or it has no app context, the key is built from this
        // class's package name and the simple class name, so it differs from the key the same
        // class gets once an app context is available. This is the case while UNHASHED is
        // initialised, because field initialisers run before the constructor stores the session
        // manager.
        Context pmAppContext = getSessionManager()!=null ?
                getSessionManager().getAppContext() : null;
        ComponentName componentName = pmAppContext!=null
                ? new ComponentName(pmAppContext,forClazz)
                : new ComponentName(getClass().getPackage().getName(),
                forClazz.getSimpleName());
        return componentName.hashCode();
    }

    /**
     * call back na rozłączenie z komponentem,
     * ponawia bindowanie jeśli jest to dozwolone
     *
     * @param className name komponentu
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        WeakReference<IBinder> weakRef = _bindersWeakRefMap.remove(className);
        if (weakRef != null) {
            IBinder bnd = weakRef.get();
            if (bnd != null) {
                bnd.getClass();
            }
            if (className != null && className.equals("ttttt")) {
            }
        }
        int hash = className.hashCode();
        // This keys by the ComponentName hash, the same kind of key getComponentHash produces. It
        // needs a non-null session manager whenever no live context is stored under that key.
        final Context context = getContextOrNew(hash);
        if (allowReconnect()){
            // try to restore the connection
            reconnect(context, this, className);
        } else {
            getLogger().warn("Giving up upon reconnect to service because reconnect is disallowed...");
        }
    }

    private boolean allowReconnect(){
        return _allowReconnect;
    }

    /**
     * Delay in milliseconds before a rebind attempt, for example 2000 ms.
     */
    private int RECONNECT_DELAY=2000;
    /**
     * metoda przeznaczona do
     * ponowneg obindowania
     * @param context
     * @param serviceConnection
     * @param className
     */
    private void reconnect(final Context context,
                           final ServiceConnection serviceConnection,
                           final ComponentName className){

        // Posted to the main looper, so the rebind runs on the main thread after the delay. It is
        // not cancelled if reconnecting is disallowed in the meantime.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // all we do is reconnect to previous entry point
                getLogger().info("Reconnecting to service - while disconnected - {}", className.getShortClassName());
                // This rebinds with auto-create, so the service is recreated if needed. The
                // bindService result is ignored.
                context.bindService(new Intent().setComponent(className), serviceConnection, Context.BIND_AUTO_CREATE);
            }
        },RECONNECT_DELAY);

    }




    /**
     * właściwa metoda startująca serwis
     * @param serviceClazz klasa servisu
     */
    public ComponentName doStarService(Class<?> serviceClazz){
        return doStarService(serviceClazz,null);

    }

    /**
     * właściwa metoda startująca serwis
     * @param serviceClazz klasa servisu
     * @param extras extras
     */
    public ComponentName doStarService(Class<?> serviceClazz, Bundle extras){
        int hash = getComponentHash(serviceClazz);
        Context context = getContextOrNew(hash);
        Intent startIntent=new Intent(context,serviceClazz);
        if (extras != null)
            startIntent.putExtras(extras);
        // Returns the started component, or null when no such service exists.
        return context.startService(startIntent);

    }

    /**
     * bindowanie z auto-krejacją
     * @param serviceClazz klasa service'u
     * @param serviceConnection polaczenie z serwisem
     * @return boolean
     */
    public boolean doBindAutoCreateService(Class<?> serviceClazz, ServiceConnection serviceConnection){
        return doBindService(serviceClazz, serviceConnection, true);
    }

    /**
     * właściwa metoda bindującas
     * @param serviceClazz klasa servisu
     * @param serviceConnection
     * @param autoCreate
     */
    public boolean doBindService(Class<?> serviceClazz,
                                  ServiceConnection serviceConnection,
                                  boolean autoCreate){
        return this.doBindService(serviceClazz,serviceConnection,null,autoCreate);
    }

    /**
     * właściwa metoda bindujaca
     * @param serviceClazz klasa servisu
     * @param serviceConnection
     * @param extras
     * @param autoCreate
     */
    public boolean doBindService(Class<?> serviceClazz,
                                 ServiceConnection serviceConnection,
                                 Bundle extras,
                                 boolean autoCreate){
        int hash = getComponentHash(serviceClazz);
        Context context = getContextOrNew(hash);
        Intent stratIntent=new Intent(context,serviceClazz);
        if (extras != null)
            stratIntent.putExtras(extras);
        // When autoCreate is false, flags are 0, so the binding completes only once the service is
        // started some other way.
        return context.bindService(stratIntent,serviceConnection
                ,autoCreate?Context.BIND_AUTO_CREATE:0);
    }

    /**
     * unbinduje komponent
     * @param serviceClazz klasa komponentu servisu
     * @param serviceConnection polaczenie wskazane
     * @return boolean
     */
    public boolean doUnbindService(Class<?> serviceClazz, ServiceConnection serviceConnection) {
        // The context is looked up by the class hash. If the binding context was collected, a new
        // wrapper is used, which holds no binding.
        int hash = getComponentHash(serviceClazz);
        Context context = getContextOrNew(hash);
        try {
            context.unbindService(serviceConnection);
            return true;
        } catch (IllegalArgumentException iae) {
            getLogger().warn(iae.getMessage());
        }
        return false;
    }

    private boolean _bound;
    /**
     * metoda do rozpoczecia bindowania
     * @param context referencja do kontekstu
     * @param appConfig referencja do app-config
     */
    protected void doBindServices(Context context,AppConfig appConfig) {

        getLogger().info("Binding to services in SMSC...");
        final WeakReference<Context> weakRef = new WeakReference<Context>(context);
        // The given context, possibly null, is stored under UNHASHED. doUnbindServices later
        // accepts only this context as owner.
        _bindingContextMap.put(UNHASHED,weakRef);

        // Each service is bound only when the config enables its component id. With a null config
        // nothing is bound, but _bound is still set. A null context with any component enabled
        // fails on bindService.
        boolean bindingConversationServiceEnabled = appConfig!=null
                && appConfig.isComponentEnabled(300);

        boolean conversationServiceBound = bindingConversationServiceEnabled
                && bindConversationService(context);

        if (bindingConversationServiceEnabled && !conversationServiceBound) {
            getLogger().warn(".. conversation service bind failed...");
        }

        boolean bindingUnreadMessagesEnabled = appConfig!=null
            && appConfig.isComponentEnabled(301);



        boolean unreadMessagesServiceBound = bindingUnreadMessagesEnabled
            && bindUnreadMessageService(context);

        if (bindingUnreadMessagesEnabled && !unreadMessagesServiceBound) {
            getLogger().warn(".. unread message service bind failed...");
        }

        boolean bindingNotificationsEnabled = appConfig!=null
            && appConfig.isComponentEnabled(303);
        boolean notificationServiceBound = bindingNotificationsEnabled
            && bindNotificationService(context);
        if (bindingNotificationsEnabled && !notificationServiceBound) {
            getLogger().warn(".. notifications service bind failed...");
        }

        boolean bindingParseProfileEnabled = appConfig!=null
                && appConfig.isComponentEnabled(302);
        boolean parseProfileServiceBound = bindingParseProfileEnabled
                && bindParseUserProfileService(context);
        if (bindingParseProfileEnabled && !parseProfileServiceBound) {
            getLogger().warn(".. parse profile service bind failed...");
        }

        // This is set even if some or all binds failed, because failures are only logged.
        _bound=true;

    }

    /**
     * bindowanie do serwisu konwersacji
     *
     * @param context referencja do kontekstu
     */
    @Override
    public boolean bindConversationService(Context context) {
        // This connection receives the callbacks, so the binder is recorded in _bindersWeakRefMap
        // and a disconnect may trigger a reconnect.
        return context.bindService(
                new Intent(context, ConversationListService.class), this,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * bindowanie do serwisu wiadomosci nieprzeczytanych
     *
     * @param context referencja do kontekstu
     */
    @Override
    public boolean bindUnreadMessageService(Context context) {
        return context.bindService(
                new Intent(context,
                        UnreadMessagesService.class),
                this, Context.BIND_AUTO_CREATE
        );
    }

    /**
     * metoda boundowania serwisu notyfikacji
     * @param context - kontekst dla binder'a
     * @return
     */
    @Override
    public boolean bindNotificationService(Context context){
        return context.bindService(
                new Intent(context, NotificationsService.class)
                ,this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean bindParseUserProfileService(Context context){
        return context.bindService(
                new Intent(context, ParseUserProfileService.class)
                ,this, Context.BIND_AUTO_CREATE);
    }


    /**
     * unbibdowanie wszytskich bindowanych kontekstow
     * @param contextOwner kontekst
     */
    @Override
    public void doUnbindServices(Context contextOwner) {
        // This compares the owner with the context stored under UNHASHED by doBindServices. If
        // that context has been collected, a fresh wrapper is created here, and an owner will not
        // equal it.
        Context unhashedContext = getContextOrNew(UNHASHED);
        // Unbinding needs all of these: either the owner matches or owner delegation is switched
        // off, at least one binder has connected, and doBindServices has run since the last
        // unbind. When delegation is off, contextOwner must still be non-null.
        if (
            (contextOwner!=null && contextOwner.equals(unhashedContext)
            || !_unbindByOwner)
            && _bindersWeakRefMap.size()>0 && _bound) {
            getLogger().info("UnBinding service in SMSC...");
            try {
                // One unbindService call with this connection releases the bindings it holds
                // through that context. An IllegalArgumentException means the connection was not
                // registered there.
                contextOwner.unbindService(this);
            } catch (IllegalArgumentException iae) {
                getLogger().warn(iae.getMessage());
            }
            // This is cleared even when unbind threw, so a second call does nothing. The binder
            // map is not cleared here.
            _bound=false;
        }
    }

    /**
     * prba zbindowania do serwisu jeśli jest już wystartowany,
     * a jeżeli sie nie da - wystartowanie serwisu i zbindowanie do niego
     * @param context kontekst aktywności
     * @param serviceConnection
     * @param serviceClazz
     */
    public void bindIfNeedStart(Context context,
                                ServiceConnection serviceConnection,
                                Class<?> serviceClazz){
        getLogger().trace("Trying to bind to service...");
        // This first tries to attach to an already running service. A start is issued only if that
        // fails.
        boolean bindIfStarted = ServiceHelper.bindIfStarted(context, serviceConnection, serviceClazz);
        if(bindIfStarted){
            getLogger().trace("... binding to existing service");
            //usservice started and bound
        } else {
            getLogger().trace("... starting service as not started ...");
            Intent serviceIntent = new Intent(context, serviceClazz);
            // startService returns null when no matching service exists. In that case no bind is
            // attempted.
            ComponentName componentName = context.startService(serviceIntent);
            if (componentName == null) {
                getLogger().error("... unable to start service!!!");
                //no such service in app - should not occure in release version
            } else{
                getLogger().trace("... service started, will bind...");
                // Flags are 0 because the service was just started, so the binding does not create
                // it and does not keep it alive on its own.
                bindIfStarted = context.bindService(serviceIntent, serviceConnection, 0);
                if(!bindIfStarted) {
                    getLogger().error("... started a service but failed to bind to it!!!");
                    //started the usService but did not bind to it as requested
                } else{
                    getLogger().trace("... successfully bound to service!");
                }
            }
        }
    }


    /**
     * metoda włączająca (bindująca) lub zatrzymująca
     * serwis notyfikacji
     * @param enable - czy enablujemy serwis
     */
    @Override
    public void setNotificationServiceEnabled(boolean enable){
        // Passing true makes the null context irrelevant, because the session manager's app
        // context is always used.
        setNotificationServiceEnabled((Context) null,true,enable);
    }

    /**
     * metoda włączająca (bindująca) lub zatrzymująca
     * serwis notyfikacji
     *
     * @param context kontekst dla serwisu
     * @param enable - czy enablujemy serwis
     */
    public void setNotificationServiceEnabled(Context context,
                                              boolean useSessionManagerAppcontext,
                                              boolean enable){
        // The given context is replaced whenever the flag is set or it is null. This needs a
        // non-null session manager.
        if (useSessionManagerAppcontext || context==null)
            context = getSessionManager().getAppContext();
        if(enable) {
            bindNotificationService(context);
        } else {
            stopNotificationService(context);
        }
        // The working flag is written with the enable value for both enabling and disabling.
        unsetPreferencesFlagNotificationService(context,enable);
    }

    /**
     * flagowanie ustawien dla serwisu notyfikacji
     * oznaczające jego aktywnosc
     *
     * @param context
     * @param enable
     * @return
     */
    private boolean unsetPreferencesFlagNotificationService(Context context,
                                                            boolean enable){
        // Returns false when there is no session manager or no settings, otherwise whatever the
        // settings report.
        boolean ret=false;
        SessionManager2 smgr = getSessionManager();
        AppConfig appConfig= null;
        if(smgr!=null
                && (appConfig = smgr.getSettings())!=null){
           ret = appConfig.setNotificationServiceWorkingFlag(enable);
        }
        return ret;
    }

    /**
     * metoda zatrzymująca serwis notyfikacji
     * @return boolean czy serwis zatrzymano
     */
    private boolean stopNotificationService(Context context){
        boolean ret;
        Intent intent = new Intent(context,
                NotificationsService.class);

        // The same component hash that doStarService and doBindService use as the context key is
        // attached as an extra.
        int hash = getComponentHash(NotificationsService.class);
        intent.putExtra("SERVICE_HASH",hash);
        // Unbinding comes before stopping because a service still bound with auto-create stays
        // alive after stopService. An unbind failure is only logged, and the stop still runs.
        doUnbindService(NotificationsService.class,this);
        ret = context.stopService(intent);
        return ret;
    }


    @Override
    public ComponentName doStarNotificationsService(){
        SessionManager2 smgr = getSessionManager();
        // Starting is allowed only when settings exist and component 303 is enabled. Otherwise
        // nothing is started and null is returned.
        boolean startAllowedBase = smgr!=null
                && smgr.getSettings()!=null
                && smgr.getSettings().isComponentEnabled(303);

        boolean doStart =  startAllowedBase;
        ComponentName componentName = null;
        if(doStart){
            Bundle bundle = new Bundle();
            // The extra is always true here, because the bundle is only built when starting is
            // allowed.
            bundle.putBoolean("startAllowedKey",doStart);
            componentName = doStarService(NotificationsService.class,bundle);
        }
        return componentName;
    }

}
