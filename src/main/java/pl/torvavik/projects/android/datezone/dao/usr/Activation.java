/*
 * Holds a user's activation state as a map from packet id to Validatable and decides from it
 * whether the application may run. Every constructor ends in setActivationMap, which copies the
 * given map or seeds a default one, so construction never leaves the map null. The full
 * constructor records the server reply and, when authorization succeeded, adds the packets that
 * belong to the activated id. Later updates arrive through addPacketFromResponse, addDailyPacket
 * or addActivationMap. Read-side checks such as isValid, forceNoMailLimit and isValidAdvertPacket
 * look up packets by id and ask whether each is valid.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.json.UtilsJSON;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public abstract class Activation<C extends IContainer<C>>
        extends Container<C>
        implements Serializable, ActivationRepository<C> {

    public static final String DEFAULT_FILE_NAME = "user.activation";

    /**
     * Built by the no-argument constructor, so its map holds only the default entry under id 100.
     * Its read and save methods only call settings.getAppContext() and persist nothing.
     */
    public static final ActivationRepository EMPTY_STANDARD = new Activation() {
        @Override
        public void readActivation(SessionManager2 settings) throws InstantiationException {
            settings.getAppContext();
        }

        @Override
        public void saveActivation(SessionManager2 settings, ActivationRepository repository) throws InstantiationException {
            settings.getAppContext();
        }
    };

    public @interface RequestType {
        int ACTIVATION = 1;
        int VALIDATION = 2;
    }

    private @RequestType
    int _requestType;
    /**
     * Transient fields are skipped by standard Java serialization. After deserialization the
     * packet id and response code read 0, the authorized flag false and the login null; only the
     * request type and the packet map are written.
     */
    private @Validatable.ResultCode
    transient int _packetId;
    private Map<Integer, Validatable> _packetMap;
    private @ResponseCodes
    transient int _last_response_code;
    private transient boolean _is_authorized;
    private transient String _user_login_set;

    /**
     * uniwersalna metoda "tworzącego aktywacji z definicji klasy
     * oraz z innych danych
     */
    public static <C extends IContainer<C>> Activation<C> get(
            Class<? extends C> cClass,
            int request_type,
            Map<Integer, ? extends Validatable> prev_activation_packet_map,
            @Validatable.ResultCode int packet_id,
            String sms_otp_set,
            String user_login_set,
            boolean is_authorised,
            @ResponseCodes int response_code,
            String messageWhat,
            Long dateAsLong
    ) {
        // The anonymous subclass's read and save methods only call settings.getAppContext().
        // dateAsLong is unboxed into a long parameter, so a null value throws
        // NullPointerException.
        return new Activation<C>(
                request_type,                   // typ requestu
                prev_activation_packet_map,     // poprzedni zestaw aktywacji
                packet_id,                      // id pakeitu, jaki aktywuje request
                sms_otp_set,                    // otp zestawu jezeli byl uzywany
                user_login_set,                 // login zestawu jezeli byl uzywany
                is_authorised,                  // czy udana autoryzacja?
                response_code,                  // kod odpowiedzi z servera
                messageWhat,                    //  wiadomość dla takiego kodu
                dateAsLong                      // czas dla tej daty naliczenia aktywacji
        ) {
            @Override
            public void readActivation(SessionManager2 settings) throws InstantiationException {
                settings.getAppContext();
            }

            @Override
            public void saveActivation(SessionManager2 settings, ActivationRepository activation) throws InstantiationException {
                settings.getAppContext();
            }
        };
    }

    public static <C extends IContainer<C>> Activation onError(
            Class<C> cClass,
            int request_type,
            Map<Integer, ? extends Validatable> prev_activation_packet_map,
            @Validatable.ResultCode int packet_id,
            String sms_otp_set,
            String user_login_set,
            String message
    ) {
        // is_authorised is passed as false, so the constructor adds no packets. The result holds
        // only a copy of the previous map, or the default map when that is null, with response
        // code -98 and date DATE_NON_SET.
        return
                get(
                        cClass,
                        request_type,
                        prev_activation_packet_map,
                        packet_id,
                        sms_otp_set,
                        user_login_set,
                        false,
                        -98,
                        message,
                        DATE_NON_SET
                );
    }

    private static final long DATE_NON_SET = 0;

    @Override
    public boolean isValid(AppConfig settings) {
        /*
            Tu logika stojąca za tym czy aplikacja się uruchomi czy nie!*/
        String packageName = settings.getProjectName(settings.getContext());
        String variant = settings.getVariantWithVersion();
        // The package-name check runs first, so a project named FELLOW in any letter case passes
        // without any packet; otherwise the variant string decides.
        return isValidByApplication(packageName) || isValidByVariant(variant);
    }

    protected boolean isValidByVariant(String variant) {
        boolean ret = false;
        // variant must not be null, because a switch on a null String throws NullPointerException.
        // For example, "beta.v1" passes if packet 103 or 23 exists and is valid, while an unlisted
        // variant such as "pro.v2" always yields false.
        switch (variant) {
            case "standard.v1":
            case "standard.v2":
            case "lite.v1":
            case "uncut": {
                ret = existAndIsValid(100);
                break;
            }
            case "beta.v1": {
                ret = existAndIsValid(103) || existAndIsValid(23);
                break;
            }
            case "pro.v1": {
                ret = existAndIsValid(102) || existAndIsValid(22);
                break;
            }
        }
        return ret;
    }

    protected boolean isValidByApplication(String packageName) {
        return (packageName != null) &&
                packageName.equalsIgnoreCase("FELLOW");
    }

    @Override
    public int addPacketFromResponse(IHttpRawResponse response) {
        int responseCode;
        // Reads valid_from_unix, packet and valid_period_days from the JSON array under result,
        // and a missing period falls back to 31 days. Date and packet are both required. The
        // method returns -139 after storing the packet and its related ones, or -136 when the map
        // is missing, a field is absent or any parse step throws.
        HashMap<String, String> map = JsonMap.tryGetFromHttpRawResponse(response);
        final int ON_ERROR = -136;
        if (map != null) {
            try {
                String result = map.get("result");
                final JSONArray resultArray = UtilsJSON.getAsArray(result);
                Integer unixDate = UtilsJSON.getFromArray(Integer.class, resultArray, "valid_from_unix");
                Integer packetId = UtilsJSON.getFromArray(Integer.class, resultArray, "packet");
                Integer daysValid = UtilsJSON.getFromArray(Integer.class, resultArray, "valid_period_days");
                int retryDays = daysValid != null ? daysValid : 31;
                if (unixDate != null && packetId != null) {
                    // The date is converted to milliseconds here and back to Unix time inside
                    // addPacket, so the stored value passes through both UtilsTime conversions.
                    long ms = UtilsTime.unixToMillis(unixDate);
                    addAllAndSelf(packetId, retryDays, ms);
                    responseCode = -139;
                } else {
                    responseCode = ON_ERROR;
                }
            } catch (Exception e) {
                responseCode = ON_ERROR;
            }
        } else {
            responseCode = ON_ERROR;
        }
        return responseCode;
    }

    @Override
    public void addActivationMap(Map<Integer, ? extends Validatable> map) {
        // A null argument is ignored. Otherwise the entries are merged into the current map,
        // replacing any packet already stored under the same id.
        if (map != null) {
            if (_packetMap != null) {
                _packetMap.putAll(map);
            } else {
                setActivationMap(map);
            }
        }
    }

    @Override
    public @Nullable
    Validatable firstValidPacket() {
        Validatable ret = null;
        // HashMap iteration order is unspecified, so when several packets are valid and not yet
        // validated, which one is returned is not fixed. Null means that none qualify.
        for (Map.Entry<Integer, Validatable> packet : _packetMap.entrySet()) {
            Validatable validatable = packet.getValue();
            if (validatable.isValid() && !validatable.isValidated()) {
                ret = validatable;
                break;
            }
        }
        return ret;
    }

    public @NonNull
    List<Validatable> getInvalidPacketsList() {
        // A new list is built on each call, and it is empty when every packet is valid.
        List<Validatable> ret = new ArrayList<>();
        for (Map.Entry<Integer, Validatable> packet : _packetMap.entrySet()) {
            Validatable validatable = packet.getValue();
            if (!validatable.isValid()) {
                ret.add(validatable);
            }
        }
        return ret;
    }

    @Override
    public void invalidateAllPackets() {
        // firstValidPacket only returns packets whose isValidated() is false, and this loop calls
        // validated(false) on every packet.
        for (Map.Entry<Integer, Validatable> packet : _packetMap.entrySet()) {
            packet.getValue().validated(false);
        }
    }

    @Override
    public boolean forceNoMailLimit() {
        // Presence alone is not enough: packet 310 must also report isValid(). isValidAdvertPacket
        // follows the same pattern with 330.
        Validatable validatable = getPacket(310);
        return validatable != null && validatable.isValid();
    }

    @Override
    public <U extends IContainer<U>> boolean isValidAdvertOrForced(U app) {
        VirtualCurrencyAccount account = null;
        // wymuszanie reklamy przez konto jest wyłączone
        boolean forceAdvert = false && account.isForceAdWithPacketValid();
        // Because && short-circuits on the literal false, account is never dereferenced,
        // forceAdvert is always false, and this returns exactly isValidAdvertPacket().
        return isValidAdvertPacket() && !forceAdvert;
    }

    @Override
    public boolean isValidAdvertPacket() {
        Validatable validatable = getPacket(330);
        return validatable != null && validatable.isValid();
    }

    public
    boolean
    authorized() {
        return _is_authorized;
    }

    @Override
    @ResponseCodes
    public
    int getLastResponseCode() {
        return _last_response_code;
    }

    @Override
    @RequestType
    public int getRequestType() {
        return _requestType;
    }

    @Override
    public Map<Integer, Validatable> getActivationMap() {
        return _packetMap;
    }

    @Override
    public @Nullable
    Validatable getPacket(@Validatable.ResultCode int packetId) {
        Validatable ret = null;
        if (hasActivationMap()) {
            ret = _packetMap.get(packetId);
        }
        return ret;
    }

    @Override
    public boolean isInPacket(@Validatable.ResultCode int packetId) {
        // Checks only that the id is a key, unlike existAndIsValid, which also requires isValid().
        return hasActivationMap() && _packetMap.containsKey(packetId);
    }

    protected boolean hasActivationMap() {
        // Goes through the overridable getActivationMap() rather than the field, so a subclass
        // override decides what counts as having a map.
        return getActivationMap() != null;
    }

    public Activation(C inContainer) {
        super(inContainer);
        ActivationRepository in = null;
        // If the container is itself an ActivationRepository, its packet map is copied. Otherwise,
        // or when that map is null, the default single-entry map is used.
        if (inContainer != null && ActivationRepository.class.isAssignableFrom(inContainer.getClass())) {
            in = (ActivationRepository) inContainer;
        }
        setActivationMap(in != null ? in.getActivationMap() : null);
    }


    public Activation() {
        this((C) null);
    }

    public Activation(Map<Integer, ? extends Validatable> activation_packet_map) {
        // Here the superclass is built through its implicit no-argument constructor, unlike
        // Activation(C), which passes the container on.
        setActivationMap(activation_packet_map);
    }


    @Override
    public
    boolean existAndIsValid(@Validatable.ResultCode int packetId) {
        Validatable vp = getPacket(packetId);
        return vp != null && vp.isValid();
    }

    protected void setActivationMap(Map<Integer, ? extends Validatable> activation_packet_map) {
        if (activation_packet_map == null) {
            // A null map yields a fresh map holding only Packet.P_STANDART under id 100. A
            // non-null map is copied into a new HashMap, so later changes here do not reach the
            // caller's map.
            _packetMap = new HashMap<>();
            _packetMap.put(100, Packet.P_STANDART);
        } else {
            _packetMap = new HashMap<>(activation_packet_map);
        }
    }

    public Activation(
            @RequestType
            int request_type,
            Map<Integer, ? extends Validatable> prev_activation_packet_map,
            @Validatable.ResultCode int packet_id,
            String sms_otp_set,
            String user_login_set,
            boolean is_authorised,
            @ResponseCodes int response_code,
            String messageWhat,
            long date_as_long
    ) {
        // The previous map is copied first, so the packets added below overwrite any entries with
        // the same id.
        this(prev_activation_packet_map);
        _requestType = request_type;
        _user_login_set = user_login_set;
        _packetId = packet_id;
        _is_authorized = is_authorised;
        _last_response_code = response_code;
        // Packets are added only when authorized. For example, packet id 99 adds 310 and 311
        // through addMAIL, 320 and 330 through addPWR, then 340 through addPC. An authorized reply
        // with an unlisted id such as 103 stores the fields but adds nothing.
        if (_is_authorized) {
            switch (_packetId) {
                case 310: {
                    addMAIL(sms_otp_set, response_code, messageWhat, date_as_long);
                    break;
                }
                case 101: {
                    addPWR(sms_otp_set, response_code, messageWhat, date_as_long);
                    break;
                }
                case 99: {
                    addPWR(sms_otp_set, response_code, messageWhat, date_as_long);
                    addPC(sms_otp_set, response_code, messageWhat, date_as_long);
                    break;
                }
                case 102: {
                    addPro(sms_otp_set, response_code, messageWhat, date_as_long);
                    break;
                }
                case 320: {
                    addPacket(320, sms_otp_set, response_code, messageWhat, date_as_long);
                    break;
                }
                case 330: {
                    addPacket(330, sms_otp_set, response_code, messageWhat, date_as_long);
                    break;
                }
                case 200: {
                    addPacket(200, sms_otp_set, response_code, messageWhat, date_as_long);
                    break;
                }
                case 340: {
                    addPacket(340, sms_otp_set, response_code, messageWhat, date_as_long);
                    break;
                }
                case 500: {
                    addPromo(sms_otp_set, response_code, messageWhat, date_as_long);
                    break;
                }
                case 0: {
                    // Packet id 0 turns the reply into an unauthorized one with response code -97,
                    // overriding the values assigned above.
                    _is_authorized = false;
                    _last_response_code = -97;
                    break;
                }
            }
        }
    }

    protected void addPacket(@Validatable.ResultCode int packetId,
                             String sms_otp_set,
                             @ResponseCodes int response_code,
                             String messageWhat,
                             long date_as_long) {
        // Each put replaces any packet already stored under that id.
        if (hasActivationMap()) {
            _packetMap
                    .put(
                            packetId,
                            new Packet(
                                    packetId,
                                    sms_otp_set,
                                    response_code,
                                    messageWhat,
                                    date_as_long
                            )
                    );
        }
    }


    protected void addPromo(String sms_otp_set,
                            @ResponseCodes int response_code,
                            String messageWhat,
                            long date_as_long) {
        if (hasActivationMap()) {
            // Packet.createCollectionUnchecked builds the promo packets from the reply fields, and
            // they are merged into the map, replacing entries with the same id.
            Map<? extends Integer, ? extends Packet> map = Packet.createCollectionUnchecked(sms_otp_set,
                    response_code,
                    messageWhat,
                    date_as_long);
            _packetMap.putAll(map);
        }
    }


    @Override
    public
    void addDailyPacket(@Validatable.ResultCode int packetId) {
        // Unlike addAllAndSelf, this adds only the one id, not the packets that
        // Packet.getAllApplicable lists for it.
        addPacket(packetId, 1, System.currentTimeMillis()); //daily packety zawsze +1dzień
    }


    public
    void addAllAndSelf(@Validatable.ResultCode int packetId,
                       @Period int period_days,
                       long date_as_long
    ) {
        // The packet's own entry is stored before the related ids from Packet.getAllApplicable,
        // and all of them share the same period and start date.
        addPacket(packetId, period_days, date_as_long); // dodajemy packet własny
        addAllApplicable(period_days, date_as_long, packetId);   // dodajemy pakiety powiązane

    }


    protected void addPacket(@Validatable.ResultCode int packetId,
                             @Period int period_days,
                             long date_as_long) {
        if (hasActivationMap()) {
            // date_as_long is in milliseconds and is stored as Unix time. The packet gets no OTP,
            // response code 0 and no message.
            long unix_date = UtilsTime.millisToUnix(date_as_long);
            _packetMap
                    .put(
                            packetId,
                            new Packet(packetId, period_days, null, 0, null, unix_date)
                    );
        }
    }

    protected void addAllApplicable(String sms_otp_set,
                                    @ResponseCodes int response_code,
                                    String messageWhat,
                                    long date_as_long,
                                    @Validatable.ResultCode int _packetId) {
        // The parameter _packetId shadows the field of the same name, so related ids are looked up
        // for the argument, not for the stored packet id.
        final int[] allApplicable = Packet.getAllApplicable(_packetId);
        for (int packetId : allApplicable) {
            addPacket(packetId, sms_otp_set, response_code, messageWhat, date_as_long);
        }
    }

    protected void addAllApplicable(@Period int period_days,
                                    long date_as_long,
                                    @Validatable.ResultCode int _packetId) {
        final int[] allApplicable = Packet.getAllApplicable(_packetId);
        for (int packetId : allApplicable) {
            addPacket(packetId, period_days, date_as_long);
        }
    }

    protected void addPWR(String sms_otp_set,
                          @ResponseCodes int response_code,
                          String messageWhat,
                          long date_as_long) {
        addMAIL(sms_otp_set, response_code, messageWhat, date_as_long);
        addPacket(320, sms_otp_set, response_code, messageWhat, date_as_long);
        addPacket(330, sms_otp_set, response_code, messageWhat, date_as_long);
    }


    protected void addPC(String sms_otp_set,
                         int response_code,
                         String messageWhat,
                         long date_as_long) {
        addPacket(340, sms_otp_set, response_code, messageWhat, date_as_long);
    }

    protected void addMAIL(String sms_otp_set,
                           int response_code,
                           String messageWhat,
                           long date_as_long
    ) {
        addPacket(310, sms_otp_set, response_code, messageWhat, date_as_long);
        addPacket(311, sms_otp_set, response_code, messageWhat, date_as_long);
    }

    protected void addPro(String sms_otp_set,
                          @ResponseCodes int response_code,
                          String messageWhat,
                          long date_as_long) {
        addPacket(102, sms_otp_set, response_code, messageWhat, date_as_long);
        // Besides 102 itself, every id that Packet.getAllApplicable returns for 102 is added with
        // the same reply fields.
        addAllApplicable(sms_otp_set, response_code, messageWhat, date_as_long, 102);
    }

}
