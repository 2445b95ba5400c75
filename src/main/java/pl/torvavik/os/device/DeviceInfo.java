/*
 * Describes a device as a Container: its id and name, local and external addresses with version
 * labels, language and country, a MAC value, and an advertising id that is set from outside
 * through setGAID.
 */
package pl.torvavik.os.device;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public interface DeviceInfo extends IContainer<DeviceInfo> {
    String getId();
    String getName();
    String getIP();
    String getIPv4();
    String getIPv6();
    String getIPversion();
    String getExternalIP();
    String getExternalVersionIP();
    String getDeviceLangAndCountry();
    String getDeviceLang();
    String getDeviceCountry();
    void setGAID(String id);
    String getGAID();
    String getMAC();
}
