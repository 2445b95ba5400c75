/*
 * Base for one ad unit of an ad network. It keeps the unit's network name, unit name, id, an
 * enabled flag, a title flag, a destroyed flag and a request counter, and wraps the abstract
 * addTo, requestContent, show and destroy steps in logging and catch-all error handling. init is
 * the entry point: when the unit is enabled it calls addTo, clears the destroyed flag and then
 * calls requestAd. requestAd calls requestContent only while fewer than five requests have
 * succeeded since the last reset and the unit is not destroyed. destroyAd marks the unit
 * destroyed, which blocks requests until the next init, and resetAdRequestCounter allows a fresh
 * run of five.
 */
package pl.torvavik.os.android.ads.cepheus.contoller;

import android.widget.LinearLayout;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;

public abstract class AdNetwork implements IAdNetwork {
    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than this base.
     */
    private String CLAZZ = getClass().getSimpleName();
    private boolean _enabled = false;
    private boolean _showTitle = true;
    protected static final int MAX_REQUEST_COUNT = 5;
    private static final int INITIAL_REQUEST_COUNT = 0;
    String _networkName;
    public String _adUnitId;
    public String _adUnitName;
    private boolean _isDestroyed = false;
    /**
     * Counts requestContent calls that returned without throwing, since construction or the last
     * resetAdRequestCounter.
     */
    private int _requestCounter = INITIAL_REQUEST_COUNT;

    protected static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    public AdNetwork(String networkName, String adUnitName, String adUnitId) {
        _networkName = networkName;
        _adUnitId = adUnitId;
        _adUnitName = adUnitName;
    }

    /**
     * With the limit of 5, a counter of 4 still allows one request, and after that request
     * succeeds the counter is 5 and this returns true.
     */
    protected boolean reachedMaxAdReqests() {
        return _requestCounter >= MAX_REQUEST_COUNT;
    }

    protected String getAdUnit() {
        return _adUnitId;
    }

    @Override
    public String getAdUnitName() {
        return _adUnitName;
    }

    @Override
    public String getNetworkName() {
        return _networkName;
    }

    @Override
    public boolean isAllowedNetwork(String[] allowedNetworkNames) {
        // A unit with a null network name is never allowed, whatever the list holds.
        return _networkName != null && isInNetworkList(_networkName, allowedNetworkNames);
    }

    /**
     * Linear scan with exact, case-sensitive equals; a null list gives false.
     */
    private boolean isInNetworkList(String networkName, String[] allowedNetworkNames) {
        if (allowedNetworkNames != null) {
            for (String anAllowedNetworkNames : allowedNetworkNames) {
                if (anAllowedNetworkNames.equals(networkName))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void destroyAd() {
        try {
            getRootLogger().debug(CLAZZ + ":destroyAd() performing to call destroy ad {}...", getAdUnitName());
            destroy();
            getRootLogger().debug(CLAZZ + ":destroyAd() call to destroy of ad {} successful!", getAdUnitName());
        } catch (Throwable t) {
            // Any Throwable from the subclass's destroy is only logged, so callers of destroyAd
            // never see a failure.
            getRootLogger().warn(CLAZZ + ":destroyAd() call to destroy of ad {}", getAdUnitName() + " failed: " + t.getMessage());
        } finally {
            // Set in finally so the unit counts as destroyed even when destroy failed, which makes
            // requestAd refuse further requests.
            _isDestroyed = true;
        }
    }

    protected abstract void destroy() throws Exception;

    /**
     * Show ad
     */
    public void showAd() {
        try {
            getRootLogger().debug(CLAZZ + ":showAd() performing to call show ad {}...", getAdUnitName());
            // A failure in show is logged and swallowed; the caller gets no signal either way.
            show();
            getRootLogger().debug(CLAZZ + ":showAd() call to show ad {} successful!", getAdUnitName());
        } catch (Throwable t) {
            getRootLogger().warn(CLAZZ + ":showAd() call to show of ad {}", getAdUnitName() + " failed: " + t.getMessage());
        }
    }

    /**
     * Call to show abstract method
     *
     * @throws Exception
     */
    protected abstract void show() throws Exception;

    protected void requestAd() {
        try {
            getRootLogger().debug(CLAZZ + ":requestAd() will perform  call to request content ad {}...", getAdUnitName());
            if (!reachedMaxAdReqests() && !isDestroyed()) {
                requestContent();
                // Incremented only after requestContent returns, so a request that throws does not
                // use up one of the five tries.
                _requestCounter++;
                getRootLogger().debug(CLAZZ + ":requestAd() call to request content ad {} successful!", getAdUnitName());
            } else {
                getRootLogger().warn(CLAZZ + ":requestAd() call to request content ad {} skipped - max try: {}, destroyed: " + isDestroyed(), getAdUnitName(), _requestCounter + "/" + MAX_REQUEST_COUNT);
            }
        } catch (Throwable t) {
            getRootLogger().warn(CLAZZ + ":requestAd() call to request content of ad {}", getAdUnitName() + " failed: " + t.getMessage());
        }
    }

    protected abstract void requestContent() throws Exception;

    /**
     * Inits ad request
     *
     * @param ll target linear layout for ad views
     */
    @Override
    public void init(LinearLayout ll) {
        try {
            getRootLogger().debug(CLAZZ + ":init() will try initialize unit {} ...", getAdUnitName());
            if (isEnabled()) {
                getRootLogger().debug(CLAZZ + ":init() unit {} enabled so initializing...", getAdUnitName());
                // If addTo throws, the catch below skips both the flag reset and the request.
                addTo(ll);
                // Cleared so a unit destroyed earlier can request again after re-init; without it,
                // requestAd would skip every request.
                _isDestroyed = false;
                requestAd();
            } else {
                getRootLogger().warn(CLAZZ + "init() initializing of unit {} skipped as it is disabled.", getAdUnitName());
            }
        } catch (Throwable t) {
            getRootLogger().warn(CLAZZ + "init() initialize of unit {} failed: {}!", getAdUnitName(), t.getMessage());
        }
    }

    /**
     * Adds ad view layout to linear layout
     *
     * @param ll layout to add view to
     * @throws Exception
     */
    protected abstract void addTo(LinearLayout ll) throws Exception;

    @Override
    public void setEnabled(boolean enabled) {
        // Read by init: a disabled unit is neither added to the layout nor requested.
        _enabled = enabled;
    }

    protected boolean showTitle() {
        return _showTitle;
    }

    @Override
    public void setShowTitle(boolean showTitle) {
        this._showTitle = showTitle;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isDestroyed() {
        return _isDestroyed;
    }

    @Override
    public void resetAdRequestCounter() {
        // init does not reset the counter, so after five successful requests a unit stays silent
        // until this is called.
        _requestCounter = INITIAL_REQUEST_COUNT;
    }
}
