/*
 * Models a packet with an id, a validity length in days, a start time, an OTP string, a response
 * code and a message. It also holds two class-wide tables of prices and exchange rates keyed by
 * packet id. Static helpers turn ids into display names and price strings, using Android resources
 * when a Context is given and fixed fallbacks otherwise. Other helpers parse packet lists from a
 * '|' and '^' delimited string and refresh both tables from the config object given to setPrices
 * and setExchangeRatesPrices. The exchange table stays empty until setExchangeRatesPrices finds
 * ids. An instance is valid while its start plus its days lies in the future.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.R;
import android.support.annotation.NonNull;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.android.firebase.firebaseconf.FirebaseConfParams;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.client.Validatable.ResultCode;
import com.google.firebase.d.a_2;

@SuppressWarnings("WeakerAccess")
public class Packet
        implements Serializable,
        Validatable
{

    /**
     * Static price table, where FREE is 0 and DISABLED is -1. Its keys are seeded below, and
     * setPrices later refreshes only the values of those same keys.
     */
    private final static class Price {

        public static final float FREE=0.0f;
        public static final float DISABLED=-1.0f;

        /**
         * setPrices asks the config only for ids already present here, so an id left out of this
         * seed (such as 22 or 23) never gets a configured price.
         */
        private static final Map<Integer ,Float> PACKET_PRICE_MAP = new HashMap<>();
        static {
            PACKET_PRICE_MAP.put(500,FREE);
            PACKET_PRICE_MAP.put(99,DISABLED);
            PACKET_PRICE_MAP.put(0,FREE);
            PACKET_PRICE_MAP.put(100,FREE);
            PACKET_PRICE_MAP.put(102,DISABLED);
            PACKET_PRICE_MAP.put(103,DISABLED);
            PACKET_PRICE_MAP.put(200,DISABLED);
            PACKET_PRICE_MAP.put(610,DISABLED);
            PACKET_PRICE_MAP.put(330,DISABLED);
            PACKET_PRICE_MAP.put(311,DISABLED);
            PACKET_PRICE_MAP.put(310,DISABLED);
            PACKET_PRICE_MAP.put(340,DISABLED);
            PACKET_PRICE_MAP.put(320,DISABLED);
            PACKET_PRICE_MAP.put(620,DISABLED);
            PACKET_PRICE_MAP.put(101,DISABLED);
        }

        protected static final float getPriceFloat(@ResultCode int packetId) {
            // The id must be a key of the table, because the looked-up Float is unboxed into the
            // float result.
            return PACKET_PRICE_MAP!=null?PACKET_PRICE_MAP.get(packetId):DISABLED;
        }

        /**
         * Adds or overwrites one entry and returns true while the table exists.
         */
        protected static final boolean setPriceFloat(@ResultCode int packetId, float value) {
            if(PACKET_PRICE_MAP!=null) {
                PACKET_PRICE_MAP.put(packetId,value);
                return true;
            }
            return false;
        }

        /**
         * Clears and then refills under the map's lock, so the table is replaced, not merged; ids
         * missing from priceMap disappear.
         */
        public static void setPricesFloat(Map<Integer, Float> priceMap) {
            if(PACKET_PRICE_MAP!=null)
                synchronized (PACKET_PRICE_MAP) {
                    PACKET_PRICE_MAP.clear();
                    PACKET_PRICE_MAP.putAll(priceMap);
                }
        }
    }

    /**
     * Exchange-rate table that starts empty and is filled only through setExchangeRatesFloat or
     * addExchangeFloatValue.
     */
    private final static class Exchange {
        public static final float DISABLED=-1.0f;
        private static final Map<Integer ,Float> ENABLED_EXCHANGE_PACKETS_MAP = new HashMap<>();

        /**
         * Same rule as the price lookup: the id must already be a key, since the stored Float is
         * unboxed.
         */
        protected static final float getExchangeRateFloat(@ResultCode int packetId) {
            return ENABLED_EXCHANGE_PACKETS_MAP!=null?ENABLED_EXCHANGE_PACKETS_MAP.get(packetId):DISABLED;
        }

        protected static final boolean addExchangeFloatValue(@ResultCode int packetId, float value) {
            if(ENABLED_EXCHANGE_PACKETS_MAP!=null) {
                ENABLED_EXCHANGE_PACKETS_MAP.put(packetId,value);
                return true;
            }
            return false;
        }

        public static void setExchangeRatesFloat(Map<Integer, Float> priceMap) {
            if(ENABLED_EXCHANGE_PACKETS_MAP!=null)
                synchronized (ENABLED_EXCHANGE_PACKETS_MAP) {
                    ENABLED_EXCHANGE_PACKETS_MAP.clear();
                    ENABLED_EXCHANGE_PACKETS_MAP.putAll(priceMap);
                }
        }

        /**
         * Returns a new HashMap, so callers cannot change the shared table through the result.
         */
        protected static Map<Integer, Float> getMapCopy() {
            return new HashMap<>(ENABLED_EXCHANGE_PACKETS_MAP);
        }
    }



    /**
     * 24 * 60 * 60 * 1000 = 86400000 milliseconds.
     */
    private static final long MILIS_PER_DAY = 86400000L;
    /**
     * Transient, so a deserialized packet comes back with false and must be marked validated
     * again.
     */
    private transient boolean _validated;
    private final int _packed_id;
    private final int _valid_period_in_days;
    private String _sms_otp_set;
    private int _response_code;
    private String _message;

    private static Map<Integer, Float> avaliablePacketsForExchange;

    /* datetime in milis */
    private long _dateInMilis;
    /**
     * default packet
     */
    public static Packet P_STANDART =
                new Packet(100,
                        365,
                        "StandardNonOTP",
                        1,
                        "Default packet was Activated",
                        UtilsTime.millisToUnix(System.currentTimeMillis()));

    /**
     * Converts a packetId into a String object
     * @param packetId a packet id
     * @return a presentation in a String object
     */
    public static String toString(@ResultCode final int packetId) {
        // Passing no context makes the switch use the built-in English names.
        return Packet.toString(packetId,null);
    }


    /**
     * Zamienia packetId na zrozumiale dla użytkownika informacje
     * @param packetId identyfikator pakietu
     * @param context kontekst do pobrania zasobów, może być null
     * @return zwraca tytuł dla okreslonego pakietu
     */
    @NonNull
    public static String toString(@ResultCode final int packetId, Context context) {
        // A null context leaves res null, and each case then falls back to its literal name.
        final Resources res = context!=null? context.getResources():null;
        final boolean resNotNull = res!=null;
        String result;
        switch (packetId) {
            case 100:
                result = resNotNull? res.getString(R.string.p_standard):"Standard";
                break;
            case 0:
                result = resNotNull? res.getString(R.string.p_none):"None";
                break;
            case 22:
                result = resNotNull? res.getString(R.string.p_pro_lic):"Pro Lic";
                break;
            case 23:
                result = resNotNull? res.getString(R.string.p_beta_lic):"Beta Lic";
                break;
            case 102:
                result = resNotNull? res.getString(R.string.p_pro):"Pro";
                break;
            case 101:
                result = resNotNull? res.getString(R.string.p_pwr):"Bundle PWR";
                break;
            case 99:
                result = resNotNull? res.getString(R.string.p_test):"Test";
                break;
            case 200:
                result = resNotNull? res.getString(R.string.p_accounting):"Accounting";
                break;
            case 310:
                result = resNotNull? res.getString(R.string.p_mail):"Mail";
                break;
            case 311:
                result = resNotNull? res.getString(R.string.p_emoji):"Emoji";
                break;
            case 320:
                result = resNotNull? res.getString(R.string.p_save_search):"Save search";
                break;
            case 330:
                result = resNotNull? res.getString(R.string.p_advert):"Advertisement";
                break;
            case 340:
                result = resNotNull? res.getString(R.string.p_save_content):"Save content";
                break;
            case 610:
                result = resNotNull? res.getString(R.string.p_activate_browser):"Activate browser";
                break;
            case 620:
                result = resNotNull? res.getString(R.string.p_single_registration):"Single Registration";
                break;
            case 500:
                result = resNotNull? res.getString(R.string.p_promo):"Promo";
                break;
            case 103:
                result = resNotNull? res.getString(R.string.p_beta):"Beta";
                break;
            default:
                // Unknown ids yield a descriptive text instead of an exception, and no resource is
                // read.
                result = "Unknown Packet.Id "+packetId+" was passed toString in Packet!";
        }
        return result;
    }


    protected static float getPriceFloat(Context context, int packetId,
                                         boolean onContext) {
        // With onContext true the resource price is tried first, with the table as fallback; with
        // false only the table is read and context is ignored.
        return onContext?toFloatFromResOrMap(packetId,context,true):Price.getPriceFloat(packetId);
    }

    public static float getPriceFloatFromMap(int packetId) {
        return getPriceFloat(null,packetId,false);
    }

    public static float getPriceFloatFromResThenMap(Context context, int packetId) {
        return getPriceFloat(context,packetId,true);
    }

    public static float toFloatFromResOrMap(int packetId, Context context,
                                            boolean onExcepThenGetFromApp) {
        float result;
        try {
            final String price;
            price = toPrice(packetId, context);
            // With a null context, known ids give fallback strings such as "-1" that parse
            // cleanly. For example, id 310 yields -1.0 and the table is not consulted.
            result = Float.parseFloat(price);
        } catch (Exception e) {
            // Reached when the price text does not parse, such as the "Unknown Packet.Id" message
            // or an odd resource value. The flag picks the table price or -1.
            result = onExcepThenGetFromApp?Price.getPriceFloat(packetId):-1;
        }
        return result;
    }

    @NonNull
    protected static String toPrice(@ResultCode int packetId, Context context) {
        final Resources res = context!=null? context.getResources():null;
        final boolean resNotNull = res!=null;
        String result;
        // Resource keys end in _p. Without resources, every known id gives "-1" except 0, which
        // gives "0". Id 22 reuses id 102's resource, and ids 23 and 103 fall to the default text.
        switch (packetId) {
            case 100:
                result = resNotNull? res.getString(R.string.p_standard_p):"-1";
                break;
            case 0:
                result = resNotNull? res.getString(R.string.p_none_p):"0";
                break;
            case 102:
                result = resNotNull? res.getString(R.string.p_pro_p):"-1";
                break;
            case 101:
                result = resNotNull? res.getString(R.string.p_pwr_p):"-1";
                break;
            case 99:
                result = resNotNull? res.getString(R.string.p_test_p):"-1";
                break;
            case 200:
                result = resNotNull? res.getString(R.string.p_accounting_p):"-1";
                break;
            case 310:
                result = resNotNull? res.getString(R.string.p_mail_p):"-1";
                break;
            case 311:
                result = resNotNull? res.getString(R.string.p_emoji_p):"-1";
                break;
            case 320:
                result = resNotNull? res.getString(R.string.p_save_search_p):"-1";
                break;
            case 330:
                result = resNotNull? res.getString(R.string.p_advert_p):"-1";
                break;
            case 340:
                result = resNotNull? res.getString(R.string.p_save_content_p):"-1";
                break;
            case 610:
                result = resNotNull? res.getString(R.string.p_activate_browser_p):"-1";
                break;
            case 620:
                result = resNotNull? res.getString(R.string.p_single_registration_p):"-1";
                break;
            case 500:
                result = resNotNull? res.getString(R.string.p_promo_p):"-1";
                break;
            case 22:
                result = resNotNull? res.getString(R.string.p_pro_p):"-1";
                break;
            default:
                result = "Unknown Packet.Id "+packetId+" was passed toPrice(...) in Packet!";
        }
        return result;
    }



    public static CharSequence[] getValues() {
        // Parallel to getEntries: the same ids in the same order, so index i in one matches index
        // i in the other. Ids 22, 23 and 100 are left out.
        return new CharSequence[]{
                String.valueOf(0),
                String.valueOf(200),
                String.valueOf(310),
                String.valueOf(320),
                String.valueOf(311),
                String.valueOf(330),
                String.valueOf(340),
                String.valueOf(610),
                String.valueOf(620),
                String.valueOf(101),
                String.valueOf(102),
                String.valueOf(103),
                String.valueOf(500),
                String.valueOf(99)
        };
    }

    public static CharSequence[] getEntries() {
        // Built with no context, so the names are the fixed English fallbacks rather than
        // localized strings.
        CharSequence[] entries = new CharSequence[] {
                Packet.toString(0),
                Packet.toString(200),
                Packet.toString(310),
                Packet.toString(320),
                Packet.toString(311),
                Packet.toString(330),
                Packet.toString(340),
                Packet.toString(610),
                Packet.toString(620),
                Packet.toString(101),
                Packet.toString(102),
                Packet.toString(103),
                Packet.toString(500),
                Packet.toString(99)
        };
        return entries;
    }

    /*
     * Packet definitions are separated by '|', each holding a packet id
     * and a number of valid days separated by '^'
     */
    //["<PACKET_ID>\\^<NUMBER_OF_VALID_DAYS>"\\|]
    private static final int CDH_PACKET_DEF_SPLIT_ID=0;
    private static final int CDH_PACKET_DEF_SPLIT_DURATION=1;
    /**
     * String.split takes a regex, and '^' and '|' are regex metacharacters, so both separators are
     * escaped.
     */
    private static final String CDH_PACKET_DEF_SPLIT = "\\^";
    private static final String CDH_PACKETS_DEF_SPLIT = "\\|";
    private static final String CDH_PACKET_MESSAGE = "PromoPacket";

    public static Map<? extends Integer ,? extends Packet>
                        createCollectionUnchecked(final String otp_sms_set, final int code,
                                                    String collextionDataHashed,final long dateMillis){
        // For example, "310^30|320^7" gives two definitions: packet 310 valid 30 days and packet
        // 320 valid 7 days.
        final String sets[] = collextionDataHashed.split(CDH_PACKETS_DEF_SPLIT);
        // Anonymous HashMap sized to the number of definitions and filled by putDef right after
        // construction. All packets share the OTP, code, "PromoPacket" message and dateMillis,
        // which becomes each constructor's start time.
        return new HashMap<Integer,Packet>(sets.length){
            private HashMap<Integer,Packet> putDef() {
                try {
                    for(String desc:sets) {
                        String[] codeDur = desc.split(CDH_PACKET_DEF_SPLIT);
                        int id = Integer.parseInt(codeDur[CDH_PACKET_DEF_SPLIT_ID]);
                        int duration = Integer.parseInt(codeDur[CDH_PACKET_DEF_SPLIT_DURATION]);
                        this.put(id, new Packet(id,duration, otp_sms_set, code, CDH_PACKET_MESSAGE, dateMillis));
                    }
                } catch (Exception e) { /* failed*/ }
                return this;
            }
        }.putDef();
    }

    public static  long computeBackward(long millis, long backwardMillis) {
        return millis-backwardMillis;
    }

    public static  long computeBackward(long millis, String backwardMillis) {
        // -1 marks a string that is not a long, though a real difference of -1 reads the same.
        long result = -1;
        try {
            result = computeBackward(millis, Long.parseLong(backwardMillis));
        } catch (NumberFormatException e) { }
        return result;
    }

    public static int toId(String packetCodeAsString) {
        // Non-numeric or null input returns 0, the same id that toString names "None".
        int result = 0;
        try{
            result=Integer.parseInt(packetCodeAsString);
        } catch(Exception e){

        }
        return result;
    }

    public static  int[] getAllApplicable(@ResultCode int packetId)
    {
        int result[];
        // Ids 22 and 102 share the Pro list, 23 and 103 the Beta list, and 100 the Standard list.
        // Any other id gets an empty array, never null.
        switch (packetId) {
            case 22:
            case 102:
                result = getAllApplicablePro();
                break;
            case 100:
                result = getAllApplicableStandard();
                break;
            case 23:
            case 103:
                result = getAllApplicableBeta();
                break;
            default:
                result = new int[0];
                break;
        }
        return result;
    }

    public static int[] getAllApplicablePro()  {
        return new int[]{
                200,
                310,
                320,
                311,
                330,
                340,
                610,
        };
    }

    public static int[] getAllApplicableBeta()  {
        // The same ids as the Pro list except 330.
        return new int[]{
                200,
                310,
                320,
                311,
                340,
                610,
        };
    }

    public static int[] getAllApplicableStandard()  {
        return new int[]{
                340,
                610,
        };
    }

    public static void setPrices(a_2 firebaseConfig) {
        // The current table is passed in only for its keys. Each id is looked up as
        // "packet_<id>_price", for example "packet_310_price". The new map is built in full before
        // setPricesFloat clears the table, so clearing cannot empty it.
        Map<Integer,Float> pricesMap = Packet.getMapFloat(firebaseConfig, Price.PACKET_PRICE_MAP,"packet_","_price");
        // getMapFloat adds an entry for each key it reads, so an empty result here only means
        // there were no keys to read.
        if(pricesMap!=null && pricesMap.size()>0) {
            Price.setPricesFloat(pricesMap);
        }
    }

    public static void setExchangeRatesPrices(a_2 firebaseConfig) {
         // Ids come from the "packet_enabled_4exchange" list. If it is missing or holds no numeric
         // ids, nothing is replaced and the old rates remain.
         Map<Integer,Float> exchangePackets = getExchangeMap(firebaseConfig);
        Map<Integer,Float> pricesMap = Packet.getMapFloat(firebaseConfig, exchangePackets,"packet_","_exchange_rate");
        if(pricesMap!=null && pricesMap.size()>0) {
            Exchange.setExchangeRatesFloat(pricesMap);
        }
    }

    private static Map<Integer, Float> getExchangeMap(a_2 firebaseConfig) {
        Map<Integer,Float> exchangePackets = new HashMap<>();
        String exchangePacketIdList = firebaseConfig.c("packet_enabled_4exchange");
        if(exchangePacketIdList!=null) {
            // The separator goes through String.split, so it is read as a regex.
            String[] packetsId = exchangePacketIdList.split(FirebaseConfParams.CONFIG_PACKET_ENABLED_4EXCHANGE_SEPARATOR);
            if(packetsId!=null) {
                for(String potentialId:packetsId) {
                    try {
                        int id = Integer.parseInt(potentialId);
                        // Only the key matters; getMapFloat reads the rate for it from the config.
                        exchangePackets.put(id,Exchange.DISABLED);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return exchangePackets;
    }

    public static Map<Integer, Float> getMapFloat(a_2 firebaseConfig, Map<Integer, Float> packetsPriceDefaultMap, String keyPrefix, String keySuffix) {
        Map<Integer,Float> priceMap = new HashMap<>();
        // A null default map leaves both the set and the iterator null, so an empty map is
        // returned.
        Set<Map.Entry<Integer, Float>> priceEntrySet = packetsPriceDefaultMap!=null?packetsPriceDefaultMap.entrySet():null;
        Iterator<Map.Entry<Integer, Float>> priceIterator = priceEntrySet!=null?priceEntrySet.iterator():null;
        if(priceIterator!=null) {
            while (priceIterator.hasNext()) {
                Map.Entry<Integer, Float> priceKv = priceIterator.next();
                Integer currentPriceKey = priceKv.getKey();
                // The key is prefix + id + suffix, for example "packet_102_exchange_rate".
                String currentPrice = firebaseConfig.c(keyPrefix+currentPriceKey+keySuffix);
                try {
                    float priceFloat = Float.valueOf(currentPrice);
                    priceMap.put(currentPriceKey,priceFloat);
                } catch (NumberFormatException e) {
                    // A value that does not parse is kept as DISABLED (-1) instead of being
                    // dropped. For example, "4.99" stores 4.99, while "abc" stores -1.
                    priceMap.put(currentPriceKey,Price.DISABLED);
                }
            }
        }
        return priceMap;
    }

    public static Map<Integer, Float> getAvailablePacketsForExchange() {
        return Exchange.getMapCopy();
    }

    /**
     * Start of validity in milliseconds, as stored by the constructor.
     */
    public long getValidFrom() {
        return _dateInMilis;
    }

    public long getValidThrough() {
        // For example, 31 days adds 31 * 86400000 = 2678400000 milliseconds to the start.
        return _dateInMilis + daysToMillis(_valid_period_in_days);
    }

    public Packet(int localPacketId, String otp_num, int ver_code,
                  String message, long dateInSec) {
        // Without a given duration, a packet is valid for 31 days.
        this(localPacketId,31,otp_num,ver_code,message,dateInSec);
    }

    public Packet(int localPacketId, int durationInDays, String otp_num, int responseCode,
                  String message, long dateInSec) {
        _valid_period_in_days = durationInDays;
        _packed_id = localPacketId;
        _sms_otp_set = otp_num;
        _response_code = responseCode;
        _message = message;
        // The time passes through UtilsTime.unixToMillis before being stored, and getValidFrom
        // returns the stored value.
        _dateInMilis = UtilsTime.unixToMillis(dateInSec);
    }

    public int getResponseCode() {
        return _response_code;
    }

    public String getOtp() { return _sms_otp_set; }

    @Override
    public boolean isValid() {
        boolean result;
        // Valid only while the end lies strictly after now; a packet exactly at its end counts as
        // expired.
        result = (getValidThrough() - Calendar.getInstance().getTimeInMillis()) > 0;
        return result;
    }

    private long daysToMillis(long days) {
        return days*MILIS_PER_DAY;
    }

    @Override
    public int getId() {
        return _packed_id;
    }

    @Override
    public boolean isValidated() {
        // Set through validated, separately from isValid, so a packet can be marked validated
        // after it has expired.
        return _validated;
    }

    @Override
    public void validated(boolean validated) {
        _validated = validated;
    }
    //----------------- to string
    @Override
    public String toString() {
        // Uses the English fallback name, since no Context is available here.
        return toString(getId());
    }

    public String toString(Context context) {
        return toString(getId(),context);
    }

    public float getPriceFloatFavoriteRes(Context context) {
        // The resource price comes first, with the table price as fallback when it fails to parse.
        return getPriceFloatFromResThenMap(context,getId());
    }

     public float getPriceStringFavoriteRes(Context context) {
         // Returns the same float as getPriceFloatFavoriteRes.
         return getPriceFloatFavoriteRes(context);
     }

    public float getPriceFloatFromMap() {
        return Packet.getPriceFloatFromMap(getId());
    }

     public String getPriceStringFromMap() {
         // A disabled price prints as "-1.0" and a free one as "0.0".
         return String.valueOf(getPriceFloatFromMap());
     }
}
