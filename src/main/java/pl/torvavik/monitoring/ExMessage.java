/*
 * Wraps one chat message for delivery, together with an RSA-encrypted copy of its text and a retry
 * counter. A message is built from a push message's data map or from a JSON object, or is taken as
 * given. The first two paths read sender, recipient, text and timestamp and decrypt the text with
 * the user's PasswordStorage. encrypt fills in the encrypted text for sending. A delivery runnable
 * calls setDeliveryFailed after each failed attempt and asks retryDelivery whether to try again
 * after getRetryDelay milliseconds.
 */
package pl.torvavik.monitoring;

import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;

public class ExMessage implements IExMessage {
    /**
     * The defaults give a 10 second pause between attempts and allow at most 10 retries after the
     * first attempt.
     */
    private static final long DEFAULT_DELIVERY_RETRY_DELAY_MS = 10_000L;
    private static final int DEFAULT_MAX_DELIVERY_RETRY_COUNT = 10;
    private static final String FROM = "user_from";
    private static final String TO = "user_to";
    private static final String ENCRYPTED = "encrypted";
    private static final String ENC_MESSAGE = "enc_msg";
    private static final String ENC_MSG_TSTAMP = "enc_msg_tstamp";
    private static final String MESSAGE = "msg";
    private static final String MSG_TSTAMP = "msg_tstamp";
    private long _retryDelay = DEFAULT_DELIVERY_RETRY_DELAY_MS;
    private int _maxDeliveryRetryCount = DEFAULT_MAX_DELIVERY_RETRY_COUNT;
    /**
     * Starts at 0 and grows only through setDeliveryFailed; nothing here resets it.
     */
    private int _deliveryReTryCount;
    private final IMessage _message;
    private final boolean _isFromRemote;
    /**
     * Null until encrypt is called; no constructor sets it.
     */
    private String _encryptedMessage;

    /**
     * Marks the message as remote; _message stays null when remoteMessage or user is null.
     */
    public <M extends IMessage> ExMessage(Class<M> messageFor,User2 user,RemoteMessage remoteMessage) throws GeneralSecurityException, UnsupportedEncodingException {
        _message = createFromRemoteMessage(messageFor, user,remoteMessage);
        _isFromRemote = true;
    }

    /**
     * JSON input is always treated as encrypted and is decrypted unconditionally; a missing key
     * makes JSONObject throw JSONException.
     */
    public <M extends IMessage> ExMessage(Class<M> messageFor,User2 user,JSONObject json) throws JSONException, GeneralSecurityException, UnsupportedEncodingException {
        _message = createFromJsonObject(messageFor, user,json);
        _isFromRemote = false;
    }

    public ExMessage(User2 user, IMessage message) {
        _message = message;
        _isFromRemote = false;
    }

    public void setRetryDelay(long msDelay) {
        _retryDelay = msDelay;
    }

    @Override
    public long getRetryDelay() {
        return _retryDelay;
    }

    @Override
    public String getEncryptedMessageText() {
        return _encryptedMessage;
    }

    @Override
    public IMessage getMessage() {
        return _message;
    }

    @Override
    public boolean isRemote() {
        return _isFromRemote;
    }

    public int getMaxDeliveryReTryCount() {
        return _maxDeliveryRetryCount;
    }

    public void setMaxDeliveryReTryCount(int maxRetryCount) {
        _maxDeliveryRetryCount = maxRetryCount;
    }

    @Override
    public int getDeliveryRetryCount() {
        return _deliveryReTryCount;
    }

    @Override
    public void setDeliveryFailed() {
        _deliveryReTryCount++;
    }

    /**
     * Compares before the caller increments the count. With the default maximum of 10, counts 0
     * through 9 allow a retry, so the runnable makes 1 first attempt plus 10 retries, 11 in all,
     * and stops once the count reaches 10.
     */
    @Override
    public boolean retryDelivery() {
        return getDeliveryRetryCount() < getMaxDeliveryReTryCount();
    }

    /**
     * Returns null for a null object or a null user. The owning user's id from getBaseData is
     * passed to the factory first and the enc_msg_tstamp value last.
     */
    private <M extends IMessage> IMessage createFromJsonObject(Class<M> messageFor,User2 user,JSONObject jsonObject) throws JSONException, GeneralSecurityException, UnsupportedEncodingException {
        IMessage out = null;
        if(jsonObject != null) {
            String login_from = jsonObject.getString(FROM);
            String login_to = jsonObject.getString(TO);
            String enc_msg = jsonObject.getString(ENC_MESSAGE);
            Long enc_msg_timestamp = jsonObject.getLong(ENC_MSG_TSTAMP);
            if(user != null) {
                String decrypted_msg = user.getPasswordStorage()
                        .decryptWithRSA(enc_msg);
                IBaseData baseData = user.getBaseData();
                out = Message.getForClassOrDefault(
                        messageFor,
                        baseData.getId(),
                        login_to,
                        login_from,
                        decrypted_msg,
                        enc_msg_timestamp
                );
            }
        }
        return out;
    }

    /**
     * Reads every field from the push data map, so absent keys become null rather than errors. The
     * result is null for a null push message or a null user.
     */
    private <M extends IMessage> IMessage createFromRemoteMessage(Class<M> messageFor,User2 user,RemoteMessage remoteMessage) throws GeneralSecurityException, UnsupportedEncodingException {
        IMessage out = null;
        if(remoteMessage != null) {
            String login_from = get(remoteMessage,FROM);
            String login_to = get(remoteMessage,TO);
            String enc_msg = getMessage(remoteMessage,ENC_MESSAGE);
            Long enc_msg_timestamp;
            // The timestamp key follows the encrypted flag: enc_msg_tstamp when encrypted is 1,
            // msg_tstamp otherwise. An unparsable value leaves the timestamp null.
            if(isEncrypted(remoteMessage)) {
                 enc_msg_timestamp = getLong(remoteMessage,ENC_MSG_TSTAMP);
            } else {
                enc_msg_timestamp = getLong(remoteMessage,MSG_TSTAMP);
            }
            // Decryption needs a user, an enc_msg value and the encrypted flag. If any of them is
            // missing, the plain msg value is used instead, and that value may itself be null.
            String decrypted_msg = user != null && enc_msg != null &&  isEncrypted(remoteMessage)
                                   ? user.getPasswordStorage().decryptWithRSA(enc_msg)
                                   : getMessage(remoteMessage,MESSAGE);
            if(user != null) {
                IBaseData baseData = user.getBaseData();
                out = Message.getForClassOrDefault(
                        messageFor,
                        baseData.getId(),
                        login_to,
                        login_from,
                        decrypted_msg,
                        enc_msg_timestamp
                );
                out.setToLogin(login_to);
            }
        }
        return out;
    }

    /**
     * Returns null when the key is absent or its value is not a whole number, because
     * Long.parseLong throws in both cases and the exception is swallowed; for example "abc" gives
     * null.
     */
    private Long getLong(RemoteMessage remoteMessage,String key) {
        String get =  get(remoteMessage,key);
        Long out = null;
        try {
            out = Long.parseLong(get);
        } catch(Exception ignored) {}
        return out;
    }

    private String get(RemoteMessage remoteMessage,String dataMapKey) {
        return remoteMessage.getData() != null ? remoteMessage.getData().get(dataMapKey) : null;
    }

    private String getMessage(RemoteMessage remoteMessage, String key) {
        return get(remoteMessage,key);
    }

    /**
     * Only a value that parses to exactly 1 counts as encrypted: "1" gives true, and "0" or a
     * missing key gives false. A non-numeric value makes parseInt throw NumberFormatException out
     * of this method.
     */
    protected boolean isEncrypted(RemoteMessage remoteMessage) {
        return remoteMessage.getData() != null &&
                (remoteMessage.getData().containsKey(ENCRYPTED)
                        && Integer
                        .parseInt(remoteMessage.getData()
                                .get(ENCRYPTED)) == 1);
    }

    /**
     * Encrypts the current text with the recipient's public key and returns this so the call can
     * be chained. With no message, the ByteSymbols.EMPTY constant is encrypted instead.
     */
    @Override
    public ExMessage encrypt(PublicKey publicKey) throws GeneralSecurityException, UnsupportedEncodingException {
        this._encryptedMessage = encryptMessage((_message != null ? _message.getText() : ByteSymbols.EMPTY), publicKey);
        return this;
    }

    /**
     * A new PasswordStorage is built around the given key on every call.
     */
    private String encryptMessage(String what,PublicKey pKey) throws GeneralSecurityException, UnsupportedEncodingException {
        PasswordStorage passwordStorage = new PasswordStorage<PublicKey>(pKey);
        return passwordStorage.encryptWithRSA(what);
    }


}
