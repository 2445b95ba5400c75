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

/**
 *
 * Ads mobile manager
 *
 */
public class TapOfferWallListener implements TJPlacementListener {

    /**
     * flaga wskazująca na zamknięcie
     */
    private boolean _exited;

    /**
     * placement do obslgi
     */
    private TJPlacement _offerWallPlacement;

    /**
     * reklama filmowa wyemitowana
     */
    private boolean _shown;

    /**
     * flaga wskazująca prekeszowanie
     */
    private boolean _preCached=false;

    /**
     * try counter for initialize ads
     */
    private int _tryCount =0;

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
     * konstruktor listenera do
     * jego obsługi
     * @param ctx context
     */
    public TapOfferWallListener(Context ctx, String curPlacementId)
    {
        // The context is stored first so it is there for onRequestFailure when a retry needs it.
        _contextRef = new WeakReference<>(ctx);
        // The placement is not kept here. It is stored only when onRequestSuccess or
        // onContentReady delivers it, and until then showContent always goes to onFailure.
        TJPlacement tjCachePlacement = Tapjoy.getPlacement(curPlacementId, this);
        tjCachePlacement.requestContent();
    }

    /**
     * set cotnext for listener
     * get activity context
     * @param context ctx
     * @return ref
     */
    public TapOfferWallListener setContext(Context context) {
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
        this._offerWallPlacement =tjPlacement;

    }
    /**
     *
     * If you request a specific placement's content and TapJoy has no content to serve, the
     * fastest way to retrieve this information is at the time you make the request.
     */
    @Override
    public void onRequestFailure(final TJPlacement tjPlacement, final TJError tjError) {
        if (!_exited && tjPlacement != null) {
            if (_tryCount < MAX_CONT_TRY) {
               _tryCount++;
                // Only an error with code 0 pushes the stored context into the placement before
                // retrying; other codes retry without it. Unlike TapJoyAppStateListener, these
                // retries do not check Tapjoy.isConnected().
                if(tjError.code == 0)
                {
                    setContext(getContext(),tjPlacement);
                }
               tjPlacement.requestContent();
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
        this._offerWallPlacement=tjPlacement;
        _preCached=true;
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
        reset(true);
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
     * Reads field "b" by reflection. It does nothing when the field is null or the context has
     * been collected.
     */
    private void setContext(Context context, TJPlacement tjPlacement) {
        TJCorePlacement tjCore =(TJCorePlacement)
                ReflectionsBase.get(
                        tjPlacement,
                        "b");
        if(tjCore!=null && context!=null){
            tjCore.setContext(context);

        }
    }

    private Context getContext() {

        // Null when no context was set or when the weak reference has been cleared.
        return _contextRef!=null?_contextRef.get():null;
    }

    /**
     * metoda pokazywania reklamy wideo
     */
    public void showContent() {

        // Shows at most once per delivered content: it needs onContentReady to have run and no
        // show since then.
        if(this._offerWallPlacement != null && !_shown && _preCached && this._offerWallPlacement.isContentReady()) {

            this._offerWallPlacement.showContent();
            _shown = true;

        }


        if(!_shown)
            onFailure();
        else{
            // After a show only the flags are cleared, and new content is requested on dismiss
            // through reset(true). Because _shown is cleared, a second call before dismiss can
            // show again if the placement still reports content ready.
            reset(false);
        }
    }
    /**
     * do something if failed to show or onDismiss
     */
    private void onFailure() {
        //request cache
        reset(true);
    }

    /**
     * clears the flags and, if requested, asks for new content
     */
    void reset(boolean rq) {
        // _shown and _exited are always cleared. With rq set it also restarts the retry budget,
        // drops the cache flag and requests content.
        _shown=false;
        _exited=false;
        if (rq)
        {
            _tryCount=0;
            _preCached = false;

            if(this._offerWallPlacement != null)
            {
                this._offerWallPlacement.requestContent();
            }
        }

    }
}
