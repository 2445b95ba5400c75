package pl.torvavik.os.android.ads.tapjoy;

import android.content.Context;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJCorePlacement;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.lang.ref.WeakReference;

import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionAwareListener;

/**
 *
 * Ads mobile manager
 *
 */
public class TapJoyAppStateListener implements TJPlacementListener {

    /**
     * reference to ons
     */
    private final SessionAwareListener _iOnAppStateChanged;

    /**
     * flaga wskazująca na zamknięcie
     */
    private boolean _exited;

    /**
     * reklama filmowa wyemitowana
     */
    private boolean _shown;

    /**
     * placement do obslgi
     */
    private TJPlacement _tjPlacement;

    /**
     * try counter for initialize ads
     */
    private int _tryCount = 0;

    /**
     * 5 times try to load
     * otherwise break
     */
    private int MAX_CONT_TRY=5;

    /**
     * referencja do currentActivity
     */
    private WeakReference<Context> _contextRef;

    /**
     * flaga wskazująca prekeszowanie
     */
    private boolean _preCached;

    /**
     * konstruktor listenera do
     * jego obsługi
     * @param iOnAppStateChanged ons
     */
    public TapJoyAppStateListener(SessionAwareListener iOnAppStateChanged)
    {

        this._iOnAppStateChanged = iOnAppStateChanged;
    }

    /**
     * set cotnext for listener
     * get activity context
     * @param context ctx
     * @return ref
     */
    public TapJoyAppStateListener setContext(final Context context) {
        _contextRef =new WeakReference<>(context);
        return this;
    }

    /***************callbacki videoads**************************/
    /**
     * If you request a specific placement's content and TapJoy already has content cached, the
     * fastest way to retrieve  s informed is at the time you make the request.
     */
    @Override
    public void onRequestSuccess(final TJPlacement tjPlacement) {

        // Stores the placement without marking it cached; showContent still waits for
        // onContentReady.
        this._tjPlacement=tjPlacement;
    }
    /**
     *
     * If you request a specific placement's content and TapJoy has no content to serve, the
     * fastest way to retrieve this information is at the time you make the request.
     */
    @Override
    public void onRequestFailure(final TJPlacement tjPlacement, final TJError tjError) {
        // Retries stop once _exited is set or after MAX_CONT_TRY failed requests. The counter goes
        // back to 0 only in reset(), so with 5 a placement gets at most 5 re-requests per reset.
        if(!_exited && tjPlacement!=null) {
            if(_tryCount<MAX_CONT_TRY) {
                _tryCount++;
                // Reads the placement's field "b" by reflection so the current activity context
                // can be passed in before the retry.
                TJCorePlacement tjCorePlacement =(TJCorePlacement)
                        ReflectionsBase.get(tjPlacement, "b");
                if (tjCorePlacement!=null){
                    tjCorePlacement.setContext(_contextRef.get());//set current activity current in on resume

                }
                // Re-requests only while the SDK is connected. Otherwise this failure ends the
                // retries until the next reset.
                if (Tapjoy.isConnected()) {
                    tjPlacement.requestContent();
                }
            }
        }
    }


    /**
     * If you want to be informed every time a placement's content is ready to be served, regardless
     * of whether it was requested by you or the SDK, implement at least this one
     *callback method.
     */
    @Override
    public void onContentReady(final TJPlacement tjPlacement) {
        // Ready content makes the placement showable again, since showContent requires _preCached
        // and !_shown.
        _tjPlacement=tjPlacement;
        _preCached=true;
        _shown=false;
    }

    /**
     *
     If you want to be informed every time your content is shown to the user, implement at least this
     * one callback method.
     */
    @Override
    public void onContentShow(final TJPlacement tjPlacement) {

    }

    /**
     *
     If you want to be informed every time content is removed from the screen, implement at least
     * this one callback method.
     */
    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        // A dismiss is handled like a failed show: the flags are cleared and new content is
        // requested for the next show.
        onFailure();
    }

    /**
     *
     Fires if the user clicks some content that triggers a purchase request. If you want to be
     * informed every time this action triggered (regardless of whether the client handles this
     * action or the SDK does) implement at least this one callback method.
     *
     */
    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

    }

    /**
     *
     * Fires if the user clicks some content that triggers a reward request. If you want to be
     * informed every time this action triggered (regardless of whether the client handles this
     * action or the SDK does) implement at least this one callback method.
     *
     */
    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
    }

    /**
     * metoda pokazywania reklamy wideo
     */
    public void showContent() {
        // Defaults to the advert version. If reading the session throws, the exception is only
        // printed and the show check still runs.
        boolean isAdvertVersion=true;
        try {
            SessionManager2 sess = _iOnAppStateChanged.getSessionManager();

            // Ads go to a logged-in user whose account shows ads, or to anyone while the
            // activation advert packet is not valid.
            isAdvertVersion = (sess.getCurrentUser().getSession().isLoggedIn() && sess.getCurrentUser().showAds()) ||
                    !sess.isAppActivationAdvertPacketValid();
        }catch (Exception ex){ex.printStackTrace();}
        if(isAdvertVersion &&
                this._tjPlacement != null && !_shown && _preCached && this._tjPlacement.isContentReady()) {

                this._tjPlacement.showContent();
                _shown = true;

        }

        // Any call that does not show, whether not the advert version or nothing cached, requests
        // fresh content. After a show, the refill waits for onContentDismiss.
        if(!_shown)
            onFailure();
    }
    /**
     * do something if failed to show or onDismiss
     */
    private void onFailure() {
        //request cache
        reset();
    }

    /**
     * clears the flags and requests new content
     */
    void reset() {
        // Clears the cache flag and the retry budget but leaves _shown; only onContentReady sets
        // _shown back to false.
        _exited=false;
        _preCached = false;
        _tryCount=0;
        if(_tjPlacement!=null && Tapjoy.isConnected()) {
            _tjPlacement.requestContent();
        }
    }
}
