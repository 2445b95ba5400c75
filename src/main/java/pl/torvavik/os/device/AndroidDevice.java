/*
 * Implements DeviceInfo on Android from a weakly held Context. Identity comes from NetworkUtils,
 * language and country from the default Locale, and the external address from a blocking HTTP
 * request. Construction starts a background thread that reads the advertising id and hands it to
 * setGAID, so getGAID can still be empty right after construction. Static helpers read and write
 * the activation repository in the user directory under a key built from a variant string and the
 * device id. They fall back to ActivationFactory.DEFAULT_ACTIVATION when nothing is stored or the
 * device is not an AndroidDevice.
 */
package pl.torvavik.os.device;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Locale;

import pl.torvavik.base.android.network.NetworkUtils;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.base.common.annotations.Blocking;
import android.support.annotation.NonNull;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.android.DeviceInfoBase;
import pl.torvavik.os.android.google.AdvertisingIdReader;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.activation.ActivationFactory;
import pl.torvavik.projects.android.datezone.network.URLS;

@SuppressWarnings("All")
public class AndroidDevice extends DeviceInfoBase {
    private static final String ACTIVATION_KEY_PREFIX = "activation.";
    /**
     * The weak reference keeps the Context from being held alive by the device. After collection,
     * getContext returns null and getId passes that null on.
     */
    private final WeakReference<Context> contextRef;

    protected Context getContext() {
        return this.contextRef!= null ? this.contextRef.get() : null;
    }

    /**
     * Android Device.
     *
     * */
    public AndroidDevice(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        // Runs on a separate thread, so the constructor returns before the advertising id is
        // known.
        getAdvertiserId(context);
    }

    @Override
	public String getId() {
        return NetworkUtils.getDeviceId(getContext());
	}

    @Override
    public String getName() {
        return NetworkUtils.getDeviceName();
    }

    @Override
    public String getMAC() {
        return NetworkUtils.getMACAddress(null);
    }

    @Override
    @Blocking
    public String getExternalIP() {
        // Any exception from the request, or a failing get, leaves null as the result. Callers
        // can't tell a network failure from an empty answer.
        String ip = null;
        try {
            ip = HttpClient.getClient().get(URLS.App.GET_EXTERNAL_IP).getBody();
        } catch (Exception e) {

        }
        return ip;
    }

    @Override
    public String getExternalVersionIP() {
        // Fixed label, reported whatever address getExternalIP returns.
        return "IPv4";
    }

    @Override
	public String getIP() {
        return getIPv4();
    }

    @Override
    public String getIPversion() {
        return "IPv4";
    }

    @Override
    public String getIPv4() {
        return NetworkUtils.getFirstNonLocalIPAddress(true);//first ipv4
    }

    @Override
    public String getIPv6() {
        // There is no IPv6 lookup here, so this is always null and getIP uses getIPv4.
        return null;
    }

    @Override
    public String getDeviceLang() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getDeviceCountry() {
        return Locale.getDefault().getCountry();
    }

    @SuppressWarnings("ConstantConditions")
    public ActivationRepository<DeviceInfo> getActivation(Context context, String key) {
        String id = getId();
        UserDirectoryController<ActivationRepository<DeviceInfo>> controller = new UserDirectoryController<>(context);
        String activationKey =getActivationKey(key, id);
        // Reads the stored object under the composed key. A miss gives null, which the next step
        // replaces with the shared default, so this method never returns null.
        ActivationRepository<DeviceInfo> activation = controller.readObjectData(activationKey);
        if(activation==null){
            activation= ActivationFactory.DEFAULT_ACTIVATION;
        }
        return activation;
    }

    public static boolean saveActivation(Context context, String key, ActivationRepository activation) {
        // Takes the id straight from NetworkUtils with the given context, matching what getId
        // produces from the held context. Writes and reads therefore use the same key only while
        // both contexts yield the same device id.
        String id = NetworkUtils.getDeviceId(context);
        UserDirectoryController<ActivationRepository> controller = new UserDirectoryController<>(context);
        String activationKey = getActivationKey(key, id);
        controller.saveData(activation, activationKey);
        // Counts an error code of -1 as success, so any other code makes this return false.
        return controller.getErrorCode() == -1;

    }
    @NonNull
    public static ActivationRepository<DeviceInfo> getAppActivation(AppConfig config) {
        ActivationRepository<DeviceInfo> activation;
        Context context = config.getContext();
        DeviceInfo device = config.getDeviceSafe();
        // isAssignableFrom also accepts subclasses of AndroidDevice. A null device, or any other
        // DeviceInfo, gets the default repository.
        if(device!= null && AndroidDevice.class.isAssignableFrom(device.getClass())){
            AndroidDevice androidBaseDevice = (AndroidDevice) device;
            activation = androidBaseDevice.getActivation(context, config.getVariantWithVersion());
        }else{
            activation = ActivationFactory.DEFAULT_ACTIVATION;
        }
        return activation;
    }
    private static String getActivationKey(String key, String id) {
        // Joins the prefix, the key, ByteSymbols.DOT_STRING and the id, so one key gives a
        // separate entry per device id.
        return ACTIVATION_KEY_PREFIX +key+ ByteSymbols.DOT_STRING +id;
    }


    protected void getAdvertiserId(Context context) {
        new Thread(getDeviceGAIDRunnable(context), "GET_GAID").start();
    }

    @NonNull
    private Runnable getDeviceGAIDRunnable(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                String id;
                AdvertisingIdReader.AdvertisingInfo adInfo;
                try {
                    // Any failure while reading the advertising info is swallowed, which leaves
                    // the GAID unset.
                    adInfo = AdvertisingIdReader.getAdvertisingIdInfo(context);
                    id = adInfo.getId();
                    setGAID(id);
                    adInfo.isLimitAdTrackingEnabled();
                } catch (Exception e) {
                }
            }
        };
    }
}
