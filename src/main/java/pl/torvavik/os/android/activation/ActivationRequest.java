/*
 * Sends a one-time-code activation request for a user login and hands the resulting Activation to
 * an ActivationListener on the UI thread. The constructor fixes the target URL and a form-style
 * body. activate() submits a GetRawSerializableResponse, passing this object as its callback, to
 * the executor that PoolApp returns for the listener's context. The success callback parses the
 * JSON body into an Activation; any failure builds an error Activation from the exception message
 * instead. Either result is stored in the activation field and then posted to the listener.
 */
package pl.torvavik.os.android.activation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.Activation;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ActivationListener;

public class ActivationRequest implements GetRawSerializableResponse.RawResponseCallback {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public static final int REQUEST_ACTIVATE=1;

    public static final int REQUEST_RESEND_OTP=2;
    private final ActivationListener listener;

    private final String url;

    @Validatable.ResultCode
    private final int packetId;

    @Activation.RequestType
    private final int requestType;

    private final String requestBody;

    private final String unlockCode;

    private final String userLogin;

    /**
     * Latest result; each callback overwrites it before posting.
     */
    private Activation activation;

    /**
     * Not read here, only passed unchanged to both Activation factory methods.
     */
    private final Map<Integer, ? extends Validatable

            > prevActivationPacketMap;

    public ActivationRequest(@NonNull ActivationListener aListener,
                             @Activation.RequestType int aRequestType,
                             Map<Integer, ? extends Validatable>
                                     prevActivationPacketMap,
                             @Validatable.ResultCode int aPacketId,
                             @NonNull String aUnlockCode,
                             @NonNull String aLogin) {
        listener=aListener;
        packetId=aPacketId;
        requestType=aRequestType;
        userLogin=aLogin;
        unlockCode=aUnlockCode;
        this.prevActivationPacketMap=prevActivationPacketMap;
        url=URLS.Torvavik.ClientServiceAddresses.URL_VERIFY_OTP;
        // Built once: the pairs are action=ap, packet_id, sms_otp and user_login, joined by
        // UtilsHttp without encoding. Each activate() call resends this same body.
        requestBody=UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded("action","ap"),
                UtilsHttp.getPairUnEncoded("packet_id",
                        String.valueOf(aPacketId)),
                UtilsHttp.getPairUnEncoded("sms_otp",
                        aUnlockCode
                        ),
                UtilsHttp.getPairUnEncoded("user_login",aLogin));
    }

    public void activate() {
        // The null argument is the send context, which onError later receives unchanged.
        GetRawSerializableResponse getRaw = new  GetRawSerializableResponse(this, null, url, requestBody);
        getExecutorProcessor().execute(getRaw);
    }


    private Activation parseActivationResponse(String json_string) throws JSONException {
        // Every key read below is required. A missing key or a wrong type makes the JSONObject
        // getter throw JSONException, which onRawResponseSerializable catches and turns into an
        // error Activation.
        JSONObject result = new JSONObject(json_string);

        boolean is_authorised = result.getBoolean("is_authorized");
        int response_code = result.getInt("response_code");

        String message = result.getString("message");
        String wasOtpSet = result.getString("sms_otp_set");
        String wasLoginSet = result.getString("user_login_set");
        Long date_as_long = result.getLong("created_at");

                return pl.torvavik.projects.android.datezone.dao.usr.Activation.get(
                User.class,
                requestType,
                prevActivationPacketMap,
                packetId,
                wasOtpSet,
                wasLoginSet,
                is_authorised,
                response_code,
                message,
                date_as_long);
    }

    private pl.torvavik.projects.android.datezone.dao.usr.Activation createErrorActivation(String errorMessage){
        // Unlike the parsed path, this passes the code and login that were sent, because the
        // server's "set" flags are unavailable.
        return pl.torvavik.projects.android.datezone.dao.usr.Activation.onError(User.class,
                requestType,
                prevActivationPacketMap,
                packetId,
                unlockCode,
                userLogin,
                errorMessage);
    }

    private void onPostActivation(Activation activation){
        // The listener is notified only when its context is a non-null Activity. Otherwise the
        // result stays only in the activation field and no callback fires.
        if (getRRContext() != null && Activity.class.isAssignableFrom(getRRContext().getClass())) {
            Activity actCtx = (Activity)getRRContext();
                actCtx.runOnUiThread(new ActivationDoneRunnable(activation));
        }
    }

    @Override
    public void onRawResponseSerializable(int requestCode, final HttpRawResponse rawResponse, Serializable sendContext) {
        try {
            // A null rawResponse or null body also throws here. The catch of Exception sends that
            // case to onError too.
            activation =  parseActivationResponse(rawResponse.getBody());
            onPostActivation(activation);
        } catch (Exception e) {
            onError(requestCode, sendContext, e);
        }
    }

    @Override
    public void onError(int requestCode, Serializable sendContext, Exception e) {
        // getMessage() may be null. That null is logged and becomes the error Activation's message
        // as is.
        getLogger().warn(e.getMessage());
        activation = createErrorActivation(e.getMessage());
        onPostActivation(activation);
    }

    @Override
    public Context getRRContext() {
        return listener.getActivationContext();
    }

    @Override
    public AppConfig getSettings() {
        return listener.getSettings();
    }

    @Override
    public String getCookies() {
        // Sends no cookies with the request.
        return "";
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // Looks the executor up again from the listener's context on every call.
        return PoolApp.pEx(getRRContext());
    }

    /**
     * Non-static inner class, so run() reaches the outer listener. It carries the result it was
     * created with, not later values of the outer field.
     */
    class ActivationDoneRunnable implements  Runnable{

        private pl.torvavik.projects.android.datezone.dao.usr.Activation activation;

        public ActivationDoneRunnable(Activation activation) {
            super();
            this.activation = activation;
        }


        @Override
        public void run() {
            listener.onActivationDone(activation);
        }
    }

}
