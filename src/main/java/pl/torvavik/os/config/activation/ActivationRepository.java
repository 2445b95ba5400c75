package pl.torvavik.os.config.activation;

import java.util.Map;

import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * The type argument C is shared with IContainer, and saveActivation accepts only a repository of
 * the same C.
 */
@SuppressWarnings({"unused", "JavaDoc"})
public interface ActivationRepository<C>  extends IContainer<C> {

    /**
     * The interface Response codes.
     */
    @interface ResponseCodes {
        /**
         * Codes run from -99 to 2 and are not declared in numeric order, so read them by value,
         * not by position. CODE_NEG_2 equals AppConfig.INVALID_VALUE.
         */
        int CODE_NEG_99 = -99;
        int CODE_NEG_98 = -98;
        int CODE_NEG_1 = -1;
        int CODE_NEG_2 = -2;
        int  CODE_NEG_4= -4;
        int CODE_2 = 2;
        int CODE_1 = 1;
        int CODE_0 = 0;
        /**
         * -97 and -96 are declared after the non-negative codes. Keep all values distinct, since
         * callers compare by value.
         */
        int CODE_NEG_97 = -97;
        int CODE_NEG_96 = -96;

    }

    /**
     * Gets activation map.
     *
     * @return the activation map
     */
    Map<Integer, ? extends Validatable> getActivationMap();

    /**
     * Adds activation map.
     *
     * @param activationMap the activation map
     */
    void addActivationMap(Map<Integer, ? extends Validatable> activationMap);

    /**
     * Returns packet by code.
     *
     * @param code the code
     * @return packet Validatable. Packet
     */
    Validatable getPacket(int code);

    /**
     * Adds daily packet.
     *
     * @param code                        the code
     */
    void addDailyPacket(@Validatable.ResultCode int code);

    /**
     * Add packet from response int.
     *
     * @param targetResponse the http raw http_response
     * @return the int
     */
    int addPacketFromResponse(IHttpRawResponse targetResponse);

    /**
     * Exists and is valid.
     *
     * @param packetCode the code
     * @return the boolean
     */
    boolean existAndIsValid(@Validatable.ResultCode int packetCode);

    /**
     * Is valid advert packet boolean.
     *
     * @return the boolean
     */
    boolean isValidAdvertPacket();

    /**
     * Is valid.
     *
     * @return the boolean
     */
    boolean isValid(AppConfig appConfig);

    /**
     * Force no mail limit boolean.
     *
     * @return the boolean
     */
    boolean forceNoMailLimit();

    /**
     * Gets request type.
     *
     * @return the request type
     */
    @SuppressWarnings("unused")
    int getRequestType();

    /**
     * Is in packet boolean.
     *
     * @param packetCode the code
     * @return the boolean
     */
    boolean isInPacket(@Validatable.ResultCode int packetCode);

    /**
     * Is valid advert or forced boolean.
     *
     * @param clientContainer the client container
     * @return the boolean
     */
    <U extends IContainer<U>> boolean isValidAdvertOrForced(U clientContainer);

    /**
     * Save activation.
     *
     * @param sessionManager the connection
     * @param container      the activation li
     */
    void saveActivation(SessionManager2 sessionManager, ActivationRepository<C> container) throws InstantiationException;

    /**
     * Read activation.
     *
     * @param sessionManager the connection
     */
    void readActivation(SessionManager2 sessionManager) throws InstantiationException;

    /**
     * first existing valid Validatable instance.
     *
     * @return the activation
     */
    Validatable firstValidPacket();

    /**
     * Gets last response code.
     *
     * @return the int
     */
    int getLastResponseCode();

    /**
     * Invalidate all packets.
     */
    void invalidateAllPackets();
}
