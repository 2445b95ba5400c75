/*
 * Creates configured HTTP clients: static factories build an instance from optional cookies and an
 * AppConfig, and the retry variants also set a retry count and a TimeoutLoggingDispatcher. The
 * constructor applies cookies first and then, only when a config is given, sets language, read
 * timeout, user agent, proxy and optional SSL factory reuse. The raw-response helpers delegate to
 * the base get/post and narrow the result to HttpRawResponse. The static _defSSlFactory is state
 * shared by every instance that turns on factory reuse.
 */
package pl.torvavik.base.common.network.http;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.crypto.ssl.factories.AdditionalKeyStoresSSLSocketFactory;
import pl.torvavik.base.common.network.listeners.TimeoutLoggingDispatcher;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;

public class HttpClient<S extends Socket> extends HttpBaseClient {
    /**
     * Null until the first onFactoryCreated call stores a factory; afterwards beforeCreateFactory
     * hands that stored factory to each reusing client.
     */
    protected static AdditionalKeyStoresSSLSocketFactory _defSSlFactory;

    public static HttpClient getClient(AppConfig cfg){
        return getClient(null,cfg);
    }

    public static HttpClient<Socket> getSocketClient(){
        return getSocketClient(null,null);
    }

    public static HttpClient<Socket> getSocketClient(String cookies,AppConfig cfg){
        return new HttpClient(cookies,cfg);
    }

    public static HttpClient getClient(){
        return getClient(null,null);
    }

    public static HttpClient getClient(String cookies,AppConfig cfg){
        return new HttpClient(cookies,cfg);
    }

    /**
     * The dispatcher logs every read timeout, even without strict debug, and returns false from
     * that callback.
     */
    public static HttpClient getRetryTimeoutClient(String cookies,AppConfig cfg, int retryCount){
        HttpClient client = getClient(cookies, cfg);
        client.setMaxRetryCount(retryCount);
        client.setConnectionErrorDispatcher(new TimeoutLoggingDispatcher());
        return client;
    }

    public static HttpClient getDefaultRetryTimeoutClient(String cookies,AppConfig cfg){
        return getRetryTimeoutClient(cookies,cfg,3);
    }

    /**
     * A null manager gives null cookies and a null config, so the constructor skips
     * initializeClient entirely.
     */
    public static HttpClient getDefaultRetryTimeoutClient(SessionManager2 mng){
        AppConfig cfg = mng!=null?mng.getSettings():null;
        String cookies = mng!=null?mng.getCurrentUser()
                .getUserWebPart()
                .getCookieStringForLang(cfg!=null? cfg.getUserContentLangOrDefaultSupported():null):null;
        return getRetryTimeoutClient(cookies,cfg,3);
    }

    /**
     * With a null config no language, timeout, user agent or proxy is set here, leaving whatever
     * HttpBaseClient uses by default.
     */
    public HttpClient(@Nullable final String cookies , @Nullable AppConfig cfg) {
        if (cookies!=null) {
            setCookies(cookies);
        }
        if(cfg!=null) {
            initializeClient(cfg);
        }
    }

    private void initializeClient(@NonNull final AppConfig cfg) {
        try {

            addLangBasedOnUserSettings(cfg);
            setSocketReadTimeOut(cfg.getSocketReadTimeOut());
            setUserAgent(cfg.getUserAgent());
            // <PROXY>
            setProxyEnabled(cfg.getProxyEnabled());
            // The anonymous callbacks read and write the static field, so a factory created by one
            // client is offered to all later ones.
            if (cfg.reuseSocketFactory()) {
                setReuseSocketFactory(new IOnReuseSSLFactory() {
                    @Override
                    public AdditionalKeyStoresSSLSocketFactory beforeCreateFactory() {
                        return _defSSlFactory;
                    }

                    @Override
                    public void onFactoryCreated(AdditionalKeyStoresSSLSocketFactory factory) {
                        _defSSlFactory = factory;
                    }
                });
            }

            // The proxy host is set even if the port then fails to parse; a port such as "abc"
            // only logs a warning and leaves the port unchanged.
            if (isProxyEnabled()) {
                setProxyHostName(cfg.getProxyAddress());
                try {
                    setProxyPort(Integer.parseInt(cfg.getProxyPort()));
                } catch (NumberFormatException nex) {
                    getLogger().warn(nex.getMessage() + " while parsing proxy port!");
                }
            }
        } catch (IllegalStateException ise) {
            getLogger().error(ise.getMessage());
        }
    }

    public HttpBaseClient<S> addLangBasedOnUserSettings(AppConfig cfg) {
        // A null config selects "en"; the switch sends "pl" to the Polish setting and every other
        // value, "en" included, to English.
        String lang = cfg!=null?cfg.getUserContentLangOrDefaultSupported():"en";
        switch (lang) {
            case "pl":
                addLangPL();
                break;
            default:
            case "en":
                addLangEN();
                break;
        }

        return this;
    }


    /**
     * Passes false for reuseAddressIfSet.
     */
    public HttpRawResponse postGetAsHttpRaw(String urlStr, String postDataString) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException,IndexOutOfBoundsException {
        return postGetAsHttpRaw(urlStr,postDataString,false);
    }

    public HttpRawResponse postGetAsHttpRaw(String urlStr, String postDataString , boolean reuseAddressIfSet) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException,IndexOutOfBoundsException {
        IHttpRawResponse response = post(urlStr,postDataString,reuseAddressIfSet);
        // Returns null both when the base call returns null and when it returns another
        // IHttpRawResponse implementation.
        return response!=null && HttpRawResponse.class.isAssignableFrom(response.getClass())? (HttpRawResponse)response: null;
    }

    /**
     * Passes false for reuseAddressIfSet.
     */
    public HttpRawResponse getGetAsHttpRaw(String url) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException,IndexOutOfBoundsException {
        return getGetAsHttpRaw(url, false);
    }

    public HttpRawResponse getGetAsHttpRaw(String url,boolean reuseAddressIfSet) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException,IndexOutOfBoundsException {
        IHttpRawResponse response = get(url,reuseAddressIfSet) ;
        return response!=null && HttpRawResponse.class.isAssignableFrom(response.getClass())? (HttpRawResponse)response: null;
    }
}
