package pl.torvavik.monitoring.messaging;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

import pl.torvavik.projects.android.datezone.dao.IMessage;

/**
 * A message exchanged with another app user through the remote session: sent encrypted with the
 * addressee's public key, and delivered to the local receivers with retries. Undelivered messages
 * are saved when the app closes, so it is Serializable.
 */
public interface IExMessage extends Serializable {

    IMessage getMessage();

    /**
     * @return true when the message came from the remote side (push message)
     */
    boolean isRemote();

    /**
     * @return the encrypted text, or null before {@link #encrypt(PublicKey)}
     */
    String getEncryptedMessageText();

    /**
     * Encrypts the message text with the key.
     *
     * @param publicKey the addressee's public key
     * @return this message
     */
    IExMessage encrypt(PublicKey publicKey) throws GeneralSecurityException, UnsupportedEncodingException;

    /**
     * @return delay in ms before the next delivery try
     */
    long getRetryDelay();

    int getDeliveryRetryCount();

    /**
     * Counts a failed delivery.
     */
    void setDeliveryFailed();

    /**
     * @return true while the delivery may be tried again
     */
    boolean retryDelivery();
}
