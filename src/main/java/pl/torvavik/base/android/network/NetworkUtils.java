package pl.torvavik.base.android.network;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the device and its network interfaces.
 */
public class NetworkUtils {

    /**
     * @return the device's Android id, null without a context
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return context != null
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                : null;
    }

    /**
     * @return maker and model, e.g. "Samsung SM-G930F"; the model alone when it already starts
     * with the maker
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        if (model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        return s == null || s.isEmpty() ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * @param ipv4 true for the first IPv4 address, false for the first IPv6 one
     * @return the first address of an interface that is not a loopback one, null when none
     */
    public static String getFirstNonLocalIPAddress(boolean ipv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (ipv4 && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                    if (!ipv4 && address instanceof Inet6Address) {
                        String host = address.getHostAddress();
                        // without the zone suffix (%wlan0)
                        int zone = host.indexOf('%');
                        return zone < 0 ? host.toUpperCase(Locale.ROOT) : host.substring(0, zone).toUpperCase(Locale.ROOT);
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces
        }
        return null;
    }

    /**
     * @param interfaceName name of the interface (e.g. "wlan0"); null for the first one that has
     *                      a hardware address
     * @return the MAC address as "AA:BB:CC:DD:EE:FF", empty when none can be read
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (interfaceName != null && !networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : mac) {
                    if (buf.length() > 0) {
                        buf.append(':');
                    }
                    buf.append(String.format("%02X", b));
                }
                return buf.toString();
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces
        }
        return "";
    }

    /**
     * @return true when the app runs on a TV
     */
    public static boolean isTv(Context context) {
        UiModeManager uiModeManager = context != null
                ? (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE) : null;
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
